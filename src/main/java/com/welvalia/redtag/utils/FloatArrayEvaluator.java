/*
 * Interpolates float arrays element by element for Android property animations and returns a new
 * array on each call. Arrays whose length differs from the size fixed at construction give null.
 */
package com.welvalia.redtag.utils;

import android.animation.TypeEvaluator;

public class FloatArrayEvaluator implements TypeEvaluator<float[]> {

    private int mArraySize;

    public FloatArrayEvaluator(int mArraySize) {
        this.mArraySize = mArraySize;
    }

    @Override
    public float[] evaluate(float fraction, float[] startValue,
            float[] endValue) {

        if (startValue.length != mArraySize || endValue.length != mArraySize) {
            return null;
        }

        float[] result = new float[startValue.length];

        for (int i = 0; i < mArraySize; i++) {
            // Linear blend for each element: at fraction 0.25 from 4 to 12, the result is 4 + (12
            // - 4) × 0.25 = 6.
            result[i] = startValue[i]
                    + (endValue[i] - startValue[i]) * fraction;
        }
        return result;

    }
}

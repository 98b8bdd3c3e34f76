// Stand-in for the Mobile Vision API (com.google.android.gms:play-services-vision), which does its
// work through the Google Play services app, which these machines lack. There is no text recognition here:
// it finds nothing and says so with isOperational() false.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        return new SparseArray<>();
    }

    @Override
    public boolean isOperational() {
        return false;
    }
}

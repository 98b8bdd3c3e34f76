// Stand-in for the Mobile Vision API (com.google.android.gms:play-services-vision), which does its
// work through the Google Play services app, which these machines lack. It hands every frame to each
// of its detectors, which report to their own processors.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MultiDetector extends Detector<Object> {

    private final List<Detector<?>> detectors;

    private MultiDetector(List<Detector<?>> detectors) {
        this.detectors = detectors;
    }

    public static class Builder {
        private final List<Detector<?>> detectors = new ArrayList<>();

        public Builder add(Detector<?> detector) {
            detectors.add(detector);
            return this;
        }

        public MultiDetector build() {
            // An empty list is allowed here and gives a detector that does nothing, whereas the
            // real builder throws when no detector was added.
            return new MultiDetector(new ArrayList<>(detectors));
        }
    }

    /** All detectors' items, numbered in order. */
    @Override
    public SparseArray<Object> detect(Frame frame) {
        SparseArray<Object> all = new SparseArray<>();
        for (Detector<?> detector : detectors) {
            SparseArray<?> items = detector.detect(frame);
            for (int i = 0; i < items.size(); i++) {
                all.append(all.size(), items.valueAt(i));
            }
        }
        return all;
    }

    @Override
    public void receiveFrame(Frame frame) {
        for (Detector<?> detector : detectors) {
            detector.receiveFrame(frame);
        }
    }

    @Override
    public void release() {
        for (Detector<?> detector : detectors) {
            detector.release();
        }
    }
}

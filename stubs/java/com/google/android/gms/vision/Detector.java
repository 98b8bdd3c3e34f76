// Stand-in for the Mobile Vision API (com.google.android.gms:play-services-vision), which does its
// work through the Google Play services app, which these machines lack. A detector finds items in
// a Frame (detect) and hands them to its Processor (receiveFrame).
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    private volatile Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        // Always true here; the real detector reports false until its native library is ready.
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Detects in the frame and hands the result, empty or not, to the processor if one is set. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<T>(items));
        }
    }

    public void release() {
        Processor<T> current = processor;
        if (current != null) {
            current.release();
        }
    }
}

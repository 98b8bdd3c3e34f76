/*
 * Receives each batch of text blocks from a vision Detector and replaces the overlay's graphics
 * with one RTOcrGraphic per block that has text. The text size is worked out once, in pixels, from
 * 18 scaled pixels on the given context's display.
 */
package com.welvalia.redtag.scan;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

/**
 * Shows the text blocks of each detection on the overlay, replacing those of the previous one.
 */
public class RTOcrDetectorProcessor implements Detector.Processor<TextBlock> {

    private final RTGraphicOverlay<RTOcrGraphic> graphicOverlay;
    private final float textSize;

    public RTOcrDetectorProcessor(RTGraphicOverlay<RTOcrGraphic> graphicOverlay, Context context) {
        this.graphicOverlay = graphicOverlay;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        // Clearing first makes each batch replace the last; since clear and each add post their
        // own invalidate, a draw in between may show only part of a batch.
        graphicOverlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            TextBlock item = items.valueAt(i);
            if (item != null && item.getValue() != null) {
                graphicOverlay.add(new RTOcrGraphic(graphicOverlay, item, textSize));
            }
        }
    }

    @Override
    public void release() {
        graphicOverlay.clear();
    }
}

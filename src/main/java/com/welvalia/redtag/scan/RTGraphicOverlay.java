/*
 * Holds a list of graphics and draws them over the camera preview, mapping camera-preview
 * coordinates to view pixels. Callers set the shown preview size and facing, then add or clear
 * graphics from any thread. Every change posts an invalidate, and onDraw recomputes the scale
 * factors and draws each graphic under the same lock. Graphics read those factors through their
 * helpers, so the helpers give correct results only while the overlay draws, after the preview
 * size is set.
 */
package com.welvalia.redtag.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws graphics over the camera preview. Graphics give their positions in camera preview
 * coordinates; {@link Graphic} turns them into view coordinates. Graphics may be added and cleared
 * from any thread.
 */
public class RTGraphicOverlay<T extends RTGraphicOverlay.Graphic> extends View {

    private final Object lock = new Object();
    private final List<T> graphics = new ArrayList<>();
    private int previewWidth;
    private int previewHeight;
    /**
     * Both stay at 1 until onDraw sees a non-zero preview size, so graphics drawn before that use
     * raw preview coordinates.
     */
    private float widthScaleFactor = 1.0f;
    private float heightScaleFactor = 1.0f;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * A drawing over the preview. The helpers map preview coordinates to the overlay's.
     */
    public static abstract class Graphic {

        private final RTGraphicOverlay<?> overlay;

        public Graphic(RTGraphicOverlay<?> overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScaleFactor;
        }

        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor;
        }

        /** Mirrored for the front camera, whose preview is shown mirrored. */
        public float translateX(float x) {
            if (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Example: a 1080-pixel-wide overlay showing a 480-wide preview has a factor of
                // 2.25, so x = 100 maps to 225, and to 1080 - 225 = 855 for the front camera.
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public RectF translateRect(RectF rect) {
            float left = translateX(rect.left);
            float right = translateX(rect.right);
            // Mirroring swaps the edges, so min and max keep left below right.
            return new RectF(Math.min(left, right), translateY(rect.top), Math.max(left, right), translateY(rect.bottom));
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public RTGraphicOverlay(Context context) {
        super(context);
    }

    public RTGraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Size of the camera preview as shown (width and height already swapped for a portrait
     * display) and the camera's facing.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // A zero size means setCameraInfo has not run yet; the previous factors are kept
            // rather than becoming infinite from the float division.
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) getWidth() / previewWidth;
                heightScaleFactor = (float) getHeight() / previewHeight;
            }
            // Drawing while holding the lock keeps add and clear from changing the list during
            // iteration.
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}

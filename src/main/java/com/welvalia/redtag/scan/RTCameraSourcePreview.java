/*
 * Hosts a SurfaceView that always fills this view and runs an RTCameraSource on it. start hands
 * the camera the surface holder and tells the overlay the preview size in display orientation.
 * When the surface is created, the private callback asks the camera to show its preview on it. The
 * camera source sits in a field shared by start, stop, release and that callback, so once release
 * has nulled it a newly created surface shows nothing.
 */
package com.welvalia.redtag.scan;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.welvalia.redtag.utils.RTLog;

import java.io.IOException;

/**
 * Shows the camera preview of an {@link RTCameraSource} on a SurfaceView that fills this view,
 * and tells the overlay the size of the frames.
 */
public class RTCameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    private RTCameraSource cameraSource;
    private RTGraphicOverlay<?> overlay;

    public RTCameraSourcePreview(Context context) {
        this(context, null);
    }

    public RTCameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        // The callback is attached before the view is added to this group, so the first surface
        // creation cannot be missed.
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Starts the camera source; its preview shows once the surface exists.
     *
     * @throws IOException when the camera cannot be started
     */
    public void start(RTCameraSource cameraSource, RTGraphicOverlay<?> overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        cameraSource.start(surfaceView.getHolder());
        if (overlay != null) {
            boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Example: a 640 by 480 preview on a portrait display gives the overlay 480 by 640, so
            // its scale factors compare widths with widths.
            int width = cameraSource.getPreviewWidth();
            int height = cameraSource.getPreviewHeight();
            // The frames are landscape; on a portrait display they show turned a quarter.
            overlay.setCameraInfo(portrait ? height : width, portrait ? width : height, cameraSource.getFacing());
            // Drops graphics drawn for an earlier camera so none linger at the new scale.
            overlay.clear();
        }
        requestLayout();
    }

    /** Stops the camera source; start may be called again. */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /** Releases the camera source for good. */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            // Nulling the field makes stop and the surface callback do nothing afterwards.
            cameraSource = null;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (cameraSource != null) {
                try {
                    cameraSource.showPreview(holder);
                } catch (IOException e) {
                    RTLog.logError("Could not show the camera preview: " + e);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /** The surface fills this view. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Measured and laid out at exactly this view's size with no aspect correction, so frames
        // whose shape differs from the view's are stretched to fit.
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        surfaceView.layout(0, 0, width, height);
    }
}

/*
 * Hosts a camera preview on a SurfaceView and ties the camera's preview to the surface's
 * lifecycle. The constructor registers this object as the holder's callback. setCamera and
 * surfaceCreated each start the preview once both a camera and a live surface exist, whichever of
 * them arrives second. surfaceChanged restarts the preview and surfaceDestroyed stops it. The
 * surfaceReady flag is the state these paths share, and measuring and layout give every child the
 * group's full size.
 */
package com.welvalia.redtag.views;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview on a SurfaceView. The SurfaceView may already sit in the screen's
 * layout (RTCameraPickActivity passes one found in its layout); only one without a parent is
 * added to this group. The preview starts when the surface is created, or at once when a camera
 * is set on a surface that already exists.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    /**
     * The holder of the given SurfaceView, which startPreview hands to the camera as its display
     * target.
     */
    private final SurfaceHolder holder;
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so setCamera starts a preview only on
     * a surface that exists.
     */
    private boolean surfaceReady;

    @SuppressWarnings("deprecation")
    public CameraPreview(Activity activity, SurfaceView surfaceView) {
        super(activity);
        // A view can have only one parent, and adding one that already has a parent throws
        // IllegalStateException, so only a detached view is adopted here.
        if (surfaceView.getParent() == null) {
            addView(surfaceView);
        }
        holder = surfaceView.getHolder();
        // Registering on the holder means surface events reach this object even when the
        // SurfaceView sits in another layout.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * The camera to show; null detaches the current one (the caller stops and releases it).
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        // Without a surface yet, surfaceCreated starts the preview later; a null camera starts
        // nothing.
        if (camera != null && surfaceReady) {
            startPreview();
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the spec size under EXACTLY, the smaller of the suggested minimum
        // and the spec size under AT_MOST, and the minimum under UNSPECIFIED.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each child is measured to exactly the group's size, which matches the bounds onLayout
        // gives it.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds are relative to this group, so with l=0 and r=1080 each child spans 0
            // to 1080 across.
            child.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Without a camera or a surface there is no preview to restart.
        if (camera == null || surfaceHolder.getSurface() == null) {
            return;
        }
        // The surface changed size: restart the preview on it.
        try {
            // A RuntimeException from stopping is only printed, so the restart below still runs.
            camera.stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared first so that a later setCamera waits for the next surfaceCreated.
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Precondition: camera is non-null, which every caller checks first. Failures from either call
     * are printed and swallowed, so a failed start leaves no preview and no error reaches the
     * caller.
     */
    private void startPreview() {
        try {
            // The display has to be set before startPreview so that frames go to this holder.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}

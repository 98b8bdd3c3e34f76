/*
 * Owns one android.hardware.Camera under cameraLock. start() opens and configures the camera,
 * launches a daemon thread running FrameProcessor, and routes each preview callback's byte array
 * into it. The processor wraps each array as an NV21 Frame of the granted preview size and passes
 * it to detector.receiveFrame. showPreview attaches the surface once it is valid, stop() tears
 * everything down and joins the worker outside the lock, and release() also releases the detector.
 */
package com.welvalia.redtag.scan;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.welvalia.redtag.utils.RTLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the camera and feeds its preview frames (NV21) to a detector on a worker thread. When the
 * detector is busy, only the newest waiting frame is kept. Built with {@link Builder}; requested
 * settings are applied where the camera supports them.
 */
public class RTCameraSource {

    private final Context context;
    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Requested values only; configure picks the closest supported preview size and fps range.
     */
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    private String flashMode;
    private String focusMode;

    /**
     * Guards camera, previewing, frameProcessor and processingThread; the frame worker never takes
     * it.
     */
    private final Object cameraLock = new Object();
    private Camera camera;
    /**
     * The size actually granted, read back after setParameters. FrameProcessor is built with it,
     * and it is kept after stop.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean previewing;
    private FrameProcessor frameProcessor;
    private Thread processingThread;

    private RTCameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public static class Builder {

        /**
         * build returns this same instance, so setters called after build still change it.
         */
        private final RTCameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new RTCameraSource(context, detector);
        }

        /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        /** A Camera.Parameters flash mode, or null to leave the camera's own. */
        public Builder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        /** A Camera.Parameters focus mode, or null to leave the camera's own. */
        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public RTCameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera and starts handing its frames to the detector. The preview is shown on the
     * holder's surface now if it exists, otherwise once {@link #showPreview} is called for it.
     * Does nothing when already started.
     *
     * @throws IOException when there is no camera with the requested facing or it cannot be used
     */
    public RTCameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            // openCamera sets previewWidth and previewHeight, so it must run before the
            // FrameProcessor is built with them.
            camera = openCamera();
            frameProcessor = new FrameProcessor(previewWidth, previewHeight);
            processingThread = new Thread(frameProcessor, "RTCameraSource frames");
            // A source the app never stops must not keep the process alive.
            processingThread.setDaemon(true);
            processingThread.start();
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Reads the field once into a local, so stop can clear it at any moment
                    // without the check and the call seeing different values.
                    FrameProcessor processor = frameProcessor;
                    if (processor != null && data != null) {
                        processor.offer(data);
                    }
                }
            });
            Surface surface = holder.getSurface();
            // Without a valid surface yet, the camera runs without a preview, and showPreview must
            // be called once the surface is created.
            if (surface != null && surface.isValid()) {
                showPreview(holder);
            }
        }
        return this;
    }

    /** Shows the running camera's preview on the holder's surface, once it has been created. */
    void showPreview(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // The previewing flag makes repeated calls harmless, and a call after stop does
            // nothing.
            if (camera == null || previewing) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        }
    }

    /** Stops the preview and the frames and closes the camera; start may be called again. */
    public void stop() {
        Thread thread;
        synchronized (cameraLock) {
            if (frameProcessor != null) {
                // Ending the worker first makes it exit without taking any frame still pending.
                frameProcessor.finish();
                frameProcessor = null;
            }
            thread = processingThread;
            processingThread = null;
            if (camera != null) {
                // The callback is removed before release so no further frames arrive for the
                // discarded processor.
                camera.setPreviewCallback(null);
                if (previewing) {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            previewing = false;
        }
        // Joined outside the lock, so waiting for the worker does not block start, showPreview or
        // doZoom. A thread cannot join itself, so a stop from the worker skips the wait.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller; the worker may then still be
                // running.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stops, and releases the detector. */
    public void release() {
        stop();
        // Comes after stop, so when stop has joined the worker, no receiveFrame call overlaps the
        // release.
        detector.release();
    }

    /**
     * Zooms in for a scale above 1 and out below it, by (scale - 1) of the camera's whole zoom
     * range. Returns the new zoom index, or 0 when the camera is not running or cannot zoom.
     */
    public int doZoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            // Example: maxZoom 60, current zoom 10 and scale 1.5 give 10 + round(0.5 * 60) = 40;
            // scale 0.5 gives -20, which is clamped to 0.
            int zoom = parameters.getZoom() + Math.round((scale - 1.0f) * maxZoom);
            zoom = Math.max(0, Math.min(maxZoom, zoom));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return zoom;
        }
    }

    /** Width of the preview frames as the camera gives them (landscape), 0 before start. */
    int getPreviewWidth() {
        return previewWidth;
    }

    int getPreviewHeight() {
        return previewHeight;
    }

    int getFacing() {
        return facing;
    }

    private Camera openCamera() throws IOException {
        int cameraId = -1;
        // The first camera whose facing matches is used; the loop breaks there, so info holds that
        // camera's details for configure.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            throw new IOException("No camera with facing " + facing);
        }
        Camera opened;
        try {
            opened = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // Camera.open reports a busy or missing camera as a RuntimeException; it is wrapped as
            // an IOException so start's callers handle one type.
            throw new IOException("Cannot open camera " + cameraId, e);
        }
        try {
            configure(opened, info);
        } catch (RuntimeException e) {
            // The opened camera is released on a setup failure so this process does not keep
            // holding it.
            opened.release();
            throw new IOException("Cannot set up camera " + cameraId, e);
        }
        return opened;
    }

    private void configure(Camera opened, Camera.CameraInfo info) {
        Camera.Parameters parameters = opened.getParameters();

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            // Chosen by the smallest sum of width and height differences; on a tie, the earlier
            // size is kept. Example for 1024x768: 1280x720 scores 256 + 48 = 304 and 960x720
            // scores 64 + 48 = 112, so 960x720 wins.
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight)
                        < Math.abs(best.width - requestedPreviewWidth) + Math.abs(best.height - requestedPreviewHeight)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
        }

        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
        if (fpsRanges != null && !fpsRanges.isEmpty()) {
            // Fps ranges are in thousandths of a frame per second, so 30 becomes 30000. [15000,
            // 30000] scores 15000 and [30000, 30000] scores 0.
            int wanted = (int) (requestedFps * 1000.0f);
            int[] best = fpsRanges.get(0);
            for (int[] range : fpsRanges) {
                if (Math.abs(range[0] - wanted) + Math.abs(range[1] - wanted)
                        < Math.abs(best[0] - wanted) + Math.abs(best[1] - wanted)) {
                    best = range;
                }
            }
            parameters.setPreviewFpsRange(best[0], best[1]);
        }

        // NV21 matches the format FrameProcessor declares when it wraps each buffer.
        parameters.setPreviewFormat(ImageFormat.NV21);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashMode != null && flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }

        opened.setParameters(parameters);
        // Read back from the camera after setParameters; these are the dimensions every frame
        // buffer is wrapped with.
        Camera.Size previewSize = opened.getParameters().getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;

        // Uses the display rotation at open time; a later rotation is not followed until the
        // camera is opened again.
        opened.setDisplayOrientation(displayOrientation(info));
    }

    /** Turns the preview so that it shows upright on the display as it is rotated now. */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
        if (display != null) {
            switch (display.getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: orientation 270 with the display at 90 degrees gives (270 + 90) % 360
            // = 0, then (360 - 0) % 360 = 0. The extra step undoes the front camera's mirroring.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back example: orientation 90 gives 90 with the display at 0 degrees and 0 with it at 90.
        return (info.orientation - degrees + 360) % 360;
    }

    /** Hands the newest waiting frame to the detector, one at a time. */
    private class FrameProcessor implements Runnable {

        private final Object lock = new Object();
        private final int width;
        private final int height;
        private boolean active = true;
        /**
         * Holds only the newest unprocessed frame; each offer replaces it, dropping any frame the
         * worker has not yet taken.
         */
        private byte[] pending;

        FrameProcessor(int width, int height) {
            this.width = width;
            this.height = height;
        }

        void offer(byte[] data) {
            synchronized (lock) {
                pending = data;
                lock.notifyAll();
            }
        }

        void finish() {
            synchronized (lock) {
                active = false;
                // Clearing pending drops a waiting frame; a detector call already under way still
                // finishes.
                pending = null;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (lock) {
                    // Looping on the condition covers spurious wakeups; an interrupt ends the
                    // worker.
                    while (active && pending == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Checked after waking, so finish ends the worker even if a frame was offered
                    // afterwards.
                    if (!active) {
                        return;
                    }
                    data = pending;
                    pending = null;
                }
                // The detector runs outside lock, so the camera callback can keep offering newer
                // frames meanwhile.
                try {
                    Frame frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                            .build();
                    detector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    RTLog.logError("Frame not processed: " + e);
                }
            }
        }
    }
}

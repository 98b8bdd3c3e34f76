/*
 * Full-screen camera screen that shows a live preview, lets the user switch between camera ids 0
 * and 1, and takes one JPEG picture. The camera is opened in onResume and released in onPause, and
 * switching releases it and reopens the other id. A taken picture is written to a timestamped file
 * under external storage by SaveImageTask. Then returnCapturedImage decodes it downsampled,
 * rotates it with RTExifUtils, saves the result through RTUtils, stores its Uri with
 * RTUtils.setCapturedBitmapUri and finishes with RESULT_OK. Failures along that path are printed
 * and end the screen.
 */
package com.welvalia.redtag.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welvalia.redtag.R;
import com.welvalia.redtag.utils.RTExifUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.welvalia.redtag.views.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RTCameraPickActivity extends RTBaseActivity implements View.OnClickListener {
    /**
     * Null whenever no camera is open: before onResume, after onPause, or when opening failed.
     */
    private Camera camera;
    private CameraPreview preview;
    private Button buttonClick;
    /**
     * Camera id to open; the switch button toggles it between 0 and 1, and it is kept across a
     * pause so onResume reopens the same camera.
     */
    private int cameraId = 0;
    private int mCameraPreviewWidth, mCameraPreviewHeight;
    private static final String TAG = "CamTestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_pick);
        initViews();
        setOnClickListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_takepicture:
                // No camera when opening it failed in onResume.
                if (camera == null) {
                    break;
                }
                // The button is disabled so a second takePicture call cannot be made while a
                // capture is running; the screen finishes once the picture is saved, so the button
                // stays disabled.
                findViewById(R.id.btn_takepicture).setEnabled(false);
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                break;
            case R.id.switch_camera_btn:
                if (cameraId == 0) {
                    cameraId = 1;
                } else {
                    cameraId = 0;
                }
                // The open camera must be released before another id can be opened.
                releaseCamera();
                startCamera(cameraId);
                break;
            default:
                break;
        }
    }

    /**
     * Passed to takePicture together with the raw callback; both do nothing, and only the JPEG
     * callback acts.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {

        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    /**
     * Receives the JPEG bytes, hands them to a background task for writing, and restarts the
     * preview, which the camera stops after taking a picture.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            new SaveImageTask().execute(data);
            resetCam();
        }
    };

    /**
     * Runs the file write and the decode in returnCapturedImage off the main thread; the JPEG
     * bytes come in as its single parameter.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, Void> {
        @Override
        protected Void doInBackground(byte[]... data) {
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/camtest");
                file.mkdirs();
                // The file is named after the current time in milliseconds, so each capture gets a
                // new name unless two happen in the same millisecond.
                file = new File(file, String.format("%d.jpg", System.currentTimeMillis()));
                try (FileOutputStream outStream = new FileOutputStream(file)) {
                    outStream.write(data[0]);
                    outStream.flush();
                }
                Log.d(TAG, "onPictureTaken - wrote bytes: " + data[0].length + " to " + file.getAbsolutePath());
                returnCapturedImage(file);
            } catch (IOException e) {
                e.printStackTrace();
                finish();
            }
            return null;
        }
    }

    private void setOnClickListener() {
        findViewById(R.id.switch_camera_btn).setOnClickListener(this);
        findViewById(R.id.btn_takepicture).setOnClickListener(this);
    }

    private void initViews() {
        findViewById(R.id.btn_takepicture).setEnabled(true);
        // CameraPreview wraps the layout's SurfaceView and is added to the RelativeLayout so that
        // it fills it.
        preview = new CameraPreview(this, (SurfaceView) findViewById(R.id.camera_surface));
        preview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
             ((RelativeLayout) findViewById(R.id.layout)).addView(preview); //Add camera preview

        preview.setKeepScreenOn(true);
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped and detached from the view before release, so nothing uses
            // the camera after it is freed.
            camera.stopPreview();
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Orientation is fixed at 90 degrees, which matches a portrait layout. Camera.open throws a
     * RuntimeException when the camera is busy or missing (a phone with one camera has no id 1).
     * Catching it keeps the screen up without a preview.
     */
    private void startCamera(int cameraId) {
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            camera.startPreview();
            preview.setCamera(camera);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera(cameraId);
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    /**
     * Restarts the preview and reattaches the camera after a capture.
     */
    private void resetCam() {
        camera.startPreview();
        preview.setCamera(camera);
    }

    private void returnCapturedImage(File imageFile) {
        try {
            String imagePath = imageFile.getAbsolutePath();
            Uri capturedImageUri;
            // Target size in pixels that both sides should stay at or above after downsampling.
            int IMAGE_MAX_SIZE = 200;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight, without
            // allocating pixels.
            bitmapOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imagePath, bitmapOptions);


            // The sample size doubles while halving once more would still leave both sides at
            // least 200. For 4000x3000 the checked halves are 2000x1500, 1000x750, 500x375, then
            // 250x187, which fails, so scale ends at 8 and the picture decodes at about 500x375.
            int scale = 1;
            while ((bitmapOptions.outWidth / scale / 2) >= IMAGE_MAX_SIZE &&
                    (bitmapOptions.outHeight / scale / 2) >= IMAGE_MAX_SIZE) {
                scale *= 2;
            }


            bitmapOptions.inSampleSize = scale;
            bitmapOptions.inJustDecodeBounds = false;
            Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
            Bitmap originalRotatedBitmap = RTExifUtils.rotateBitmap(imagePath, scaledBitmap);
            capturedImageUri = Uri.fromFile(RTUtils.saveImageBitmap(originalRotatedBitmap));
            // The Uri is handed over through RTUtils, not through an Intent, so setResult carries
            // only RESULT_OK.
            RTUtils.setCapturedBitmapUri(capturedImageUri);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}

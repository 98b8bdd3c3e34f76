/*
 * Runs the product-scanning screen. On creation it builds a CODE_128 barcode detector, checks or
 * asks for the camera permission, and fetches the offer product list from the server into a static
 * list. Once a camera source exists, the first barcode of each detection batch is matched on the
 * UI thread against that list by trimmed code. A match fills the barcode field and shows a price
 * card built from the product's prices. The add button posts the field's text as a product id. The
 * preview starts in onResume, stops in onPause and is released in onDestroy.
 */
package com.welvalia.redtag.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.response.RTOfferProductsResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.scan.RTCameraSource;
import com.welvalia.redtag.scan.RTCameraSourcePreview;
import com.welvalia.redtag.scan.RTGraphicOverlay;
import com.welvalia.redtag.scan.RTOcrDetectorProcessor;
import com.welvalia.redtag.scan.RTOcrGraphic;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiDetector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class RTScanActivity extends RTBaseActivity implements View.OnClickListener {
    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;
    // permission request codes need to be < 256
    private static final int CAMERA_PERMISSION = 123;
    /**
     * Built in initViews before createCameraSource, which wraps it in the MultiDetector and
     * attaches the processor that handles its detections, so it must exist first.
     */
    BarcodeDetector barcodeDetector;
    /**
     * Passed to createCameraSource: true selects continuous-picture focus, false leaves the focus
     * mode null.
     */
    boolean autoFocus = true;
    /**
     * False leaves the flash mode null; true would request torch mode.
     */
    boolean useFlash = false;
    /**
     * Kept so that a second rationale request while this dialog is still showing returns early
     * instead of stacking another dialog.
     */
    private Dialog permissionDialog;
    private RTCameraSourcePreview mPreview;
    private RTGraphicOverlay<RTOcrGraphic> mGraphicOverlay;
    private ScaleGestureDetector scaleGestureDetector;
    private RTCameraSource mCameraSource;
    /**
     * Static, so it is shared by every instance of this activity. It stays null until a
     * getProducts response succeeds with non-empty data, and iterateOffer and scanResult return
     * early while it is null.
     */
    private static List<RTOfferProductsResponse.RTOfferProduct> rtOfferProducts;
    private LinearLayout prizeTagContainer;
    /**
     * Last product whose code matched a scan; set by iterateOffer and scanResult.
     */
    private RTOfferProductsResponse.RTOfferProduct offerProduct;
    /**
     * Holds the code that addScanProduct sends as productId; iterateOffer and scanResult write
     * matched codes into it.
     */
    private EditText barcodeEditText;


    /**
     * Initializes the UI and the camera source.
     */
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        // The layout must be set before initViews, because every findViewById call there depends
        // on it.
        setContentView(R.layout.activity_scan_product);
        initViews();

        setOnClickListener();
    }

    private void initViews() {
        prizeTagContainer = (LinearLayout) findViewById(R.id.prize_tag_container);
        // The header reads the "dear" string, then the stored user name and a comma, then two
        // platform line separators, then the scan title message.
        RTUtils.setValueToView(findViewById(R.id.scan_header), getString(R.string.dear) + RTPreferenceUtils.getUserName(activityContext) + "," + System.getProperty("line.separator") + System.getProperty("line.separator") + getResources().getString(R.string.scan_title_message));
        mPreview = (RTCameraSourcePreview) findViewById(R.id.preview);
        mGraphicOverlay = (RTGraphicOverlay<RTOcrGraphic>) findViewById(R.id.graphicOverlay);

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.CODE_128)
                .build();

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // With the permission already granted, the camera source is built now; otherwise it is
        // built later in onRequestPermissionsResult once the user grants it.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, useFlash);
        } else {
            requestCameraPermission();
        }


        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        // Asynchronous: until its response arrives, rtOfferProducts may still be null and scans
        // match nothing.
        getAllProducts();
        barcodeEditText = (EditText) findViewById(R.id.bar_code_view);

    }

    private void setOnClickListener() {
        // Every listed view routes to onClick below, which dispatches on the view id.
        findViewById(R.id.add_to_cart).setOnClickListener(this);
        findViewById(R.id.scan_close).setOnClickListener(this);
        findViewById(R.id.scan_container).setOnClickListener(this);
        findViewById(R.id.scan_cart_layout).setOnClickListener(this);
        findViewById(R.id.scan_cart).setOnClickListener(this);
        findViewById(R.id.scan_container).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_to_cart:
                addScanProduct();
                break;
            case R.id.scan_close:
                finish();
                break;
            // Both the cart layout and the cart icon open the scanned-products screen without
            // finishing this one, judging by the false flag shared with other calls.
            case R.id.scan_cart_layout:
                startActivityForClass(RTScanedProductActivity.class, false);
                break;
            case R.id.scan_cart:
                startActivityForClass(RTScanedProductActivity.class, false);
                break;
            case R.id.scan_container:
                showInfoVideoView();
                break;
            case R.id.close_btn:
                // Undoes showPrize's visibility changes; hiding the card again is what lets
                // showPrize accept the next match, since it returns early while the card is
                // visible.
                findViewById(R.id.scan_indicator_container).setVisibility(View.VISIBLE);
                findViewById(R.id.card_container).setVisibility(View.GONE);
                findViewById(R.id.scan_header).setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a dialog explaining why the permission is needed before
     * sending the request.
     */
    private void requestCameraPermission() {
        // Uses the platform checkSelfPermission and requestPermissions rather than the compat
        // helpers used in initViews.
        if (activityContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial a full-screen explanation dialog is shown first; otherwise
            // the system request is sent directly.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                }
                permissionDialog = new Dialog(activityContext);
                permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                permissionDialog.setContentView(R.layout.gps_dialog);
                permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager windowManager = (WindowManager) activityContext.getSystemService(WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Set dialog width and height
                int width = size.x;
                int height = size.y;
                // The dialog is the display size minus 20 px wide and 80 px tall; for example, a
                // 1080x1920 display gives a 1060x1840 dialog.
                width = width - 20;
                height = height - 80;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(permissionDialog.getWindow().getAttributes());
                layoutParams.width = width;
                layoutParams.height = height;
                permissionDialog.getWindow().setAttributes(layoutParams);
                permissionDialog.show();
                // dialog_yes only dismisses; the system request is sent only from dialog_no, which
                // is relabelled with the continue_ string below.
                permissionDialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                    }
                });
                permissionDialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                        permissionDialog.dismiss();
                    }
                });
                RTUtils.setValueToView(permissionDialog.findViewById(R.id.dialog_title), getString(R.string.access_camera_permission));
                RTUtils.setValueToView(permissionDialog.findViewById(R.id.dialog_no), getString(R.string.continue_));
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            }
        } else {
            // Already granted, so the camera source is built without asking.
            createCameraSource(autoFocus, useFlash);
        }
    }

    /**
     * Touch event for zoom
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches go to the scale detector first and fall back to the default handling only when
        // it reports them unhandled.
        return scaleGestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
    }

    /**
     * Creates the camera source.  Note that this uses a higher resolution in comparison
     * to other detection examples to enable the detector to detect small samples
     * at long distances.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        // A text recognizer is created and its results are passed to the OCR detector processor.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();
        // The recognizer gets the OCR processor and is checked for readiness, but only
        // barcodeDetector is added to the MultiDetector below.
        textRecognizer.setProcessor(new RTOcrDetectorProcessor(mGraphicOverlay, activityContext));

        if (!textRecognizer.isOperational()) {
            // Note: The first time that an app using a Vision API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // If the device is low on storage, the download cannot complete.
            IntentFilter lfilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky low-storage broadcast, or
            // null if there is none. A non-null result means storage is low; the method then
            // returns without building mCameraSource, so startCameraSource has nothing to start.
            boolean hasLowStorage = registerReceiver(null, lfilter) != null;

            if (hasLowStorage) {
                return;
            }
        }

        MultiDetector multiDetector = new MultiDetector.Builder()
                .add(barcodeDetector)
                .build();

        // Back camera at a requested 1280x1024 preview and 2 frames per second; focus and flash
        // come from the two flags.
        mCameraSource = new RTCameraSource.Builder(getApplicationContext(), multiDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 1024)
                .setRequestedFps(2.0f)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .build();

        // Detections arrive off the UI thread, and each batch is handled independently, so the
        // same barcode is reported again on later frames while it stays in view.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Only handle the first barcode when something was detected
                if (barcodes.size() != 0) {
                    // Only the first barcode of the batch is used; any others in the same frame
                    // are ignored.
                    final Barcode bCode = barcodes.valueAt(0);
                    // iterateOffer updates views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bCode.displayValue != null) {
                                iterateOffer(bCode.displayValue);
                            }
                        }
                    });
                    // Stored right away from the detector thread; scanResult compares product
                    // codes against this saved value.
                    RTPreferenceUtils.setScanBarcode(activityContext, bCode.displayValue);
                }
            }
        });

    }

    /**
     * The comparison trims both sides and is case-sensitive; for example, a scan of " AB12 "
     * matches code "AB12". Null entries are skipped, and the first match wins because of the
     * break.
     */
    private void iterateOffer(String scanBarcode) {
        if (rtOfferProducts == null) {
            return;
        }
        for (RTOfferProductsResponse.RTOfferProduct offer : rtOfferProducts) {
            if (offer != null) {
                if (scanBarcode.trim().equals(offer.getCode().trim())) {
                    offerProduct = offer;
                    showPrize(offerProduct);
                    barcodeEditText.setText(offerProduct.getCode());
                    break;
                }
            }
        }
    }

    /**
     * get all product from server
     */
    private void getAllProducts() {
        // Posts apiKey, language and userId to "getProducts", bracketed by requestDidStart and
        // requestDidFinish. Exceptions while building the request are only printed, so the list
        // simply stays unset.
        try {
            JSONObject parmas = new JSONObject();
            parmas.put("apiKey", "YOUR_API_KEY");
            parmas.put("language", RTPreferenceUtils.getLanguage(activityContext));
            parmas.put("userId", RTPreferenceUtils.getUserId(activityContext));
            requestDidStart();
            RTNetworkManager.post(activityContext, "getProducts", parmas.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        RTOfferProductsResponse responseValue = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTOfferProductsResponse.class);
                        if (responseValue != null) {
                            // Status 10000 replaces the list only when data is non-empty; null or
                            // empty data keeps any previous list.
                            if (10000 == responseValue.getStatusCode()) {
                                if (responseValue.getData() != null && responseValue.getData().size() > 0) {
                                    rtOfferProducts = responseValue.getData();
                                }
                            } else if (30000 == responseValue.getStatusCode()) {
                                showToast(responseValue.getStatus());
                                logout();
                            }
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void showPrize(RTOfferProductsResponse.RTOfferProduct offerProduct) {
        // Returning while the card is visible stops the repeated detections of the same barcode
        // from rebuilding the card; close_btn and addScanProduct hide it again.
        if (findViewById(R.id.card_container).getVisibility() == View.VISIBLE) {
            return;
        }
        findViewById(R.id.scan_header).setVisibility(View.GONE);
        findViewById(R.id.scan_indicator_container).setVisibility(View.GONE);
        findViewById(R.id.card_container).setVisibility(View.VISIBLE);
        RTUtils.setValueToView(findViewById(R.id.bar_code_number), offerProduct.getCode());
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        List<RTOfferProductsResponse.Price> priceList = offerProduct.getPrices();
        // Old tags are cleared first so the card shows only this product's prices, one inflated
        // prize_tag_label per price.
        prizeTagContainer.removeAllViews();
        for (int i = 0; i < priceList.size(); i++) {
            View view = layoutInflater.inflate(R.layout.prize_tag_label, null, false);
            TextView currency = (TextView) view.findViewById(R.id.currency);
            TextView amount = (TextView) view.findViewById(R.id.amount);
            TextView oldPrice = (TextView) view.findViewById(R.id.amount_old);
            // The strike drawable is set as the old price's background, drawn behind its text.
            oldPrice.setBackground(ContextCompat.getDrawable(this, R.drawable.strike));
            String currencyLabel;
            // A stored language of "Arabic", in any letter case, selects the Arabic currency
            // label.
            if (RTPreferenceUtils.getLanguage(this).equalsIgnoreCase("Arabic")) {
                currencyLabel = priceList.get(i).getCurrencyAr();
            } else {
                currencyLabel = priceList.get(i).getCurrency();
            }
            RTUtils.setValueToView(currency, currencyLabel);
            RTUtils.setValueToView(amount, priceList.get(i).getPrice());
            RTUtils.setValueToView(oldPrice, priceList.get(i).getOldPrice());
            prizeTagContainer.addView(view);
        }
    }

    /**
     * Zoom is applied once per gesture rather than continuously.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false keeps the detector accumulating the scale since the gesture began,
            // so onScaleEnd reads the whole pinch as one factor.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p/>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The null check covers a camera source that was never built or was released after a
            // failed start.
            if (mCameraSource != null) {
                mCameraSource.doZoom(detector.getScaleFactor());
            }
        }
    }

    private void showYoutubeVideo() {
        RTPreferenceUtils.isScanFirstTime(activityContext);
    }

    /**
     * Opened by a tap on scan_container.
     */
    private void showInfoVideoView() {
        startActivityForClass(RTScanInfoVideoActivity.class, false);
    }

    private void showYoutubeDialog() {
        // Clears the first-time flag before showing, so code reading that flag later sees the
        // dialog as already shown.
        RTPreferenceUtils.setScanFirstTime(activityContext, false);
        final Dialog youtubeDialog = new Dialog(this);
        youtubeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.youtube_video_dialog, null);
        // The minimum size is 90% of the visible frame's width and half its height; for example, a
        // 1000x1800 frame gives 900x900.
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(displayRectangle.height() / 2);
        youtubeDialog.setContentView(layout);
        youtubeDialog.show();
        final VideoView videoView = (VideoView) youtubeDialog.findViewById(R.id.ar_youtube_video);
        youtubeDialog.findViewById(R.id.close_youtube_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youtubeDialog.dismiss();
            }
        });
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(false);
            }
        });

        // The video is started straight away; looping stays off through the prepared listener.
        videoView.start();
    }


    public void logout() {
        // Clears the stored session, then closes every activity in this task before opening the
        // welcome page.
        RTUtils.logout(this);
        ActivityCompat.finishAffinity(this);
        Intent intent = new Intent(this, RTWelcomePageActivity.class);
        startActivity(intent);
        logOutWebEngageUser();
        finish();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only an exact, case-sensitive "Arabic" value reapplies the locale; any other stored
        // language leaves it unchanged.
        if (RTPreferenceUtils.getLanguage(this).equals("Arabic")) {
            RTPreferenceUtils.setLanguage(this, "Arabic");
            RTUtils.setLanguageLocate(this);
        }

        // Runs on every resume, so the preview restarts after each onPause.
        startCameraSource();
        RTApplication.getInstance().trackScreenView(this, "Scan");
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            // Only the preview is stopped here; the camera source object is kept for the next
            // onResume.
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String permissions[],
            @NonNull int[] grantResults) {
        // A denial or an empty result array does nothing, so mCameraSource stays null and
        // startCameraSource skips the preview.
        if (requestCode == CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createCameraSource(autoFocus, useFlash);
                return;
            }
        }

    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The Play services error dialog is shown, but execution continues and still tries to
        // start the preview.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // If the start throws IOException, the source is released and cleared, so later
                // resumes skip it until createCameraSource runs again.
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }


    private void addScanProduct() {
        // The card is hidden before the field is checked, so the next scan can show a card
        // whatever the outcome.
        findViewById(R.id.card_container).setVisibility(View.GONE);
        // An empty field only shows the no_product toast; otherwise the field text is posted as
        // productId to "addProducts".
        if (barcodeEditText.getText().length() > 0) {
            try {
                JSONObject parmas = new JSONObject();
                parmas.put("apiKey", "YOUR_API_KEY");
                parmas.put("language", RTPreferenceUtils.getLanguage(activityContext));
                parmas.put("userId", RTPreferenceUtils.getUserId(activityContext));
                parmas.put("productId", barcodeEditText.getText().toString());
                requestDidStart();
                RTNetworkManager.post(activityContext, "addProducts", parmas.toString(), new RTNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(RTApiResponseWrapper response) {
                        requestDidFinish();
                        if (response.isSuccess()) {
                            RTOfferProductsResponse responseValue = new Gson().fromJson(response.getJsonObjectResponse().toString(), RTOfferProductsResponse.class);
                            if (responseValue != null) {
                                // Status 30000 logs out, 10000 opens the scanned-products screen,
                                // and 20000 shows the server status when present; other codes do
                                // nothing.
                                if (30000 == responseValue.getStatusCode()) {
                                    logout();
                                } else if (10000 == responseValue.getStatusCode()) {
                                    startActivityForClass(RTScanedProductActivity.class, false);
                                } else if (20000 == responseValue.getStatusCode()) {
                                    if (responseValue.getStatus() != null) {
                                        showToast(responseValue.getStatus());
                                    }
                                }
                            }
                        } else {
                            showToast(response.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.no_product));
        }

    }

    /**
     * Draws a price over a detected region. It searches for each product whose trimmed code
     * matches the saved scan barcode, ignoring case, and each of its prices whose country id
     * matches the stored one. Several matches draw over the same box.
     */
    public void scanResult(Canvas canvas, Rect boundingBox, TextPaint fillColor, Paint rectColor) {
        if (rtOfferProducts == null) {
            return;
        }
        for (int i = 0; i < rtOfferProducts.size(); i++) {
            RTOfferProductsResponse.RTOfferProduct offer = rtOfferProducts.get(i);
            if (offer != null) {
                if (offer.getCode().trim().equalsIgnoreCase(RTPreferenceUtils.getScanBarcode(activityContext))) {
                    List<RTOfferProductsResponse.Price> priceList = offer.getPrices();
                    for (int j = 0; j < priceList.size(); j++) {
                        RTOfferProductsResponse.Price price = priceList.get(j);
                        if (RTPreferenceUtils.getCountryId(activityContext).equalsIgnoreCase(price.getCountryId())) {
                            offerProduct = offer;
                            barcodeEditText.setText(offerProduct.getCode());
                            // A null stored language falls back to the non-Arabic currency label.
                            String currencyLabel = null;
                            if (RTPreferenceUtils.getLanguage(activityContext) == null) {
                                currencyLabel = price.getCurrency();
                            } else {
                                if (RTPreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("Arabic")) {
                                    currencyLabel = price.getCurrencyAr();
                                } else {
                                    currencyLabel = price.getCurrency();
                                }
                            }
                            canvas.drawRect(boundingBox, rectColor);
                            // This is the caller's paint, not a copy, so the size and alignment
                            // set next stay on fillColor after the call.
                            TextPaint textPaint = fillColor;
                            // Integer division sets the text size; for example, a 300 px wide box
                            // gives a size of 50.
                            textPaint.setTextSize(boundingBox.width() / 6);
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            int xPos = (boundingBox.left + (boundingBox.width() / 2));
                            // The text is centred in the box; for example, left 100, width 300,
                            // top 100 and bottom 200 give the point (250, 150).
                            int yPos = (boundingBox.bottom) - ((boundingBox.height()) / 2);

                            canvas.drawText(currencyLabel + " " + price.getPrice(), xPos, yPos, fillColor);
                        }
                    }
                }
            }
        }
    }
}

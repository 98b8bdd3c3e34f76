/*
 * Exercises the barcode scanner screen without a real camera. Before each test a back-facing
 * camera is registered with ShadowCamera and the camera permission is granted. The test then uses
 * reflection to reach the activity's private camera and feeds it synthetic NV21 frames that hold a
 * CODE_128 barcode, until the product card shows. Product lookups go to the test server from
 * RTTestBase, so prices, currency and toasts follow its seeded data for the signed-in UAE member.
 * Further tests cover the delayed permission grant, a typed code, pinch zoom read back from the
 * camera parameters, and the info video.
 */
package com.welvalia.redtag.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RTScanActivityTest extends RTTestBase {

    /**
     * Runs before every test: camera id 0 is registered as back-facing with orientation 90, so the
     * camera source has a back camera to open.
     */
    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Granted by default; the permission test denies it again before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Signs the UAE member in, opens scan from home and waits for its products to load. */
    private RTScanActivity openScan() {
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_scan).performClick();
        RTScanActivity scan = launch(nextStarted(home));
        // The progress dialog field turns null once the screen's first load has finished, so
        // scanning starts against loaded data.
        waitFor(() -> scan._progressDialogue == null);
        return scan;
    }

    /**
     * getDeclaredField does not search superclasses, so declaring must be the exact class that
     * declares the field, or NoSuchFieldException is thrown.
     */
    private static Object field(Object owner, Class<?> declaring, String name) throws Exception {
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Camera camera(RTScanActivity scan) throws Exception {
        // mCameraSource stays null until the permission is granted; its own class is looked up at
        // run time and must declare a field named camera.
        Object cameraSource = field(scan, RTScanActivity.class, "mCameraSource");
        return (Camera) field(cameraSource, cameraSource.getClass(), "camera");
    }

    /** A 640x480 NV21 camera frame showing a CODE_128 barcode of the code. */
    private static byte[] frame(String code) throws Exception {
        int width = 640, height = 480;
        // A 480x160 barcode fits inside the 640-pixel-wide frame with room on both sides.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 480, 160);
        // NV21 is a full luma plane of width*height bytes followed by interleaved chroma at a
        // quarter of that size each, so 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites only the luma plane, so the colour
        // bytes stay grey.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The barcode is offset by 80 and 160, so it fills x 80 to 559 and y 160 to 319,
                // centred horizontally because 80+480+80 = 640.
                int bx = x - 80, by = y - 160;
                boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
                // Luma 16 and 235 are the video-range black and white, giving the decoder full
                // contrast between bars and gaps.
                nv21[y * width + x] = (byte) (black ? 16 : 235);
            }
        }
        return nv21;
    }

    private static boolean cardShown(RTScanActivity scan) {
        // isShown is true only if the card and all of its ancestors are visible.
        return scan.findViewById(R.id.card_container).isShown();
    }

    @Test
    public void scannedProductShowsItsPriceInTheMembersCurrencyAndIsAdded() throws Exception {
        RTScanActivity scan = openScan();
        Camera camera = camera(scan);
        byte[] frame = frame("RT1000001");
        // The decoder may miss a single frame, so waitFor keeps feeding the same frame until the
        // card appears.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return cardShown(scan);
        });
        assertEquals("RT1000001", text(scan, R.id.bar_code_number));
        ViewGroup tags = (ViewGroup) scan.findViewById(R.id.prize_tag_container);
        assertEquals(1, tags.getChildCount());
        assertEquals("AED", text(scan, R.id.currency));
        // The card shows the offer price 79 and the old price 99, both in the member's currency,
        // AED.
        assertEquals("79", text(scan, R.id.amount));
        assertEquals("99", text(scan, R.id.amount_old));

        scan.findViewById(R.id.add_to_cart).performClick();
        Intent list = nextStarted(scan);
        assertEquals(RTScanedProductActivity.class.getName(), list.getComponent().getClassName());
        RTScanedProductActivity scanned = launch(list);
        RecyclerView rows = (RecyclerView) scanned.findViewById(R.id.scanned_product_list);
        // The list's rows arrive from the server later, so the test waits for one row to be bound.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Men's slim fit jeans", text(scanned, R.id.cart_product_name));
        assertEquals("AED 79", text(scanned, R.id.cart_product_offer_price));
    }

    @Test
    public void cameraStartsOnceThePermissionIsGranted() throws Exception {
        // Denied before the screen starts, so it must ask for the permission and not open the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_scan).performClick();
        ActivityController<RTScanActivity> controller = Robolectric.buildActivity(RTScanActivity.class, nextStarted(home)).setup();
        RTScanActivity scan = controller.get();
        // No camera source exists while the permission is missing.
        assertNull(field(scan, RTScanActivity.class, "mCameraSource"));
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Granted on the application before the result arrives, so any permission check inside the
        // result handler or resume passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Pausing before the result and resuming after it copies what happens when the system
        // dialog covers the activity, so the resume path runs again with the permission in place.
        controller.pause();
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        Camera camera = camera(scan);
        byte[] frame = frame("RT1000002");
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return cardShown(scan);
        });
        // The second seeded product is priced 119, which shows the camera now decodes frames.
        assertEquals("119", text(scan, R.id.amount));
    }

    @Test
    public void unknownCodeShowsNoProduct() throws Exception {
        RTScanActivity scan = openScan();
        Camera camera = camera(scan);
        // A single frame is enough here because the test waits on the saved code and not on the
        // card.
        shadowOf(camera).invokePreviewCallback(frame("RT9999999"));
        // The scanned code is saved to preferences even for an unknown product, which shows the
        // frame was decoded.
        waitFor(() -> "RT9999999".equals(RTPreferenceUtils.getScanBarcode(scan)));
        // Lets the lookup's reply finish its UI work before the test checks that no card appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cardShown(scan));
        // A camera scan leaves the manual code field empty.
        assertEquals("", text(scan, R.id.bar_code_view));

        scan.findViewById(R.id.add_to_cart).performClick();
        // With no product and an empty field, the screen shows no_product itself and starts
        // nothing.
        assertEquals(scan.getString(R.string.no_product), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void typedCodeOfNoProductIsRefusedByTheServer() {
        RTScanActivity scan = openScan();
        ((TextView) scan.findViewById(R.id.bar_code_view)).setText("RT9999999");
        scan.findViewById(R.id.add_to_cart).performClick();
        waitFor(() -> "No product has the code RT9999999.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void pinchOutZoomsTheCameraIn() throws Exception {
        RTScanActivity scan = openScan();
        Camera camera = camera(scan);
        Camera.Parameters parameters = camera.getParameters();
        // The camera is told it supports zoom up to 10 and starts at 0, so any rise in zoom
        // afterwards comes from the gesture.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        parameters.setZoom(0);
        camera.setParameters(parameters);

        long downTime = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // Gesture order: first finger down, second finger down (pointer index 1 encoded in the
        // action), two moves spreading the fingers from 100 to 200 to 300 pixels apart, then the
        // second finger up.
        scan.dispatchTouchEvent(pinch(downTime, MotionEvent.ACTION_DOWN, props, 1, 100));
        scan.dispatchTouchEvent(pinch(downTime, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 2, 100));
        scan.dispatchTouchEvent(pinch(downTime, MotionEvent.ACTION_MOVE, props, 2, 200));
        scan.dispatchTouchEvent(pinch(downTime, MotionEvent.ACTION_MOVE, props, 2, 300));
        scan.dispatchTouchEvent(pinch(downTime, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 2, 300));
        assertTrue(camera.getParameters().getZoom() > 0);
    }

    /** Two fingers at x 180, spread apart vertically by the given distance around y 320. */
    private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] props, int count, float spread) {
        // Both fingers sit at x 180, placed evenly around y 320; a spread of 100 puts them at y
        // 270 and 370.
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 180;
        coords[0].y = 320 - spread / 2;
        coords[1].x = 180;
        coords[1].y = 320 + spread / 2;
        // The event time is downTime plus the spread, so the events are 100, 200 and 300 ms apart
        // and always move forward in time; count decides how many of the two pointers each event
        // carries.
        return MotionEvent.obtain(time, time + (long) spread, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void howItWorksOpensTheInfoVideo() {
        RTScanActivity scan = openScan();
        scan.findViewById(R.id.scan_container).performClick();
        RTScanInfoVideoActivity info = launch(nextStarted(scan));
        VideoView video = (VideoView) info.findViewById(R.id.ar_youtube_video);
        // START shows the video's start() was called while the info screen was created.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        info.findViewById(R.id.close_youtube_video).performClick();
        assertTrue(info.isFinishing());
    }
}

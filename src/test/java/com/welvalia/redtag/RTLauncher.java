/*
 * Launches the app the way the home screen would, then reports what a user would first see. It
 * starts the stub backend on the port given by the redtag.port system property, with 0 meaning any
 * free port, and points the app's URLs at it through system properties. It then builds the
 * launcher activity and follows each activity the front one starts, until three seconds pass with
 * no new start. Finally it walks the window of the front activity, or of a showing dialog, for
 * visible texts and draws it into a PNG. The server is stopped in finally even when a step throws.
 */
package com.welvalia.redtag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: starts the replacement backend, launches the app as the launcher would
 * (application class, then the MAIN/LAUNCHER activity), follows the screens it opens, then prints
 * the screen in front and writes it to target/start.png. Run with mvn test -Dtest=RTLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RTLauncher {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads a system property and falls back to 0 when it is unset, which
        // lets the server pick a free port.
        StubServer server = StubServer.start(Integer.getInteger("redtag.port", 0));
        // Set before any activity is built so the app's network code reads the stub's address.
        System.setProperty("redtag.base_url", server.baseUrl());
        System.setProperty("redtag.shop_url", server.baseUrl());
        try {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            // Resolves the activity with the MAIN/LAUNCHER filter in this package's manifest.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity front = show(intent);
            // Quiet-period loop: each new start resets the timer, so the loop ends only after 3000
            // ms with no new start. For example, a screen that forwards after one second keeps the
            // loop running for about four seconds.
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 3000) {
                // Runs posted main-thread work, such as delayed navigation and callbacks that
                // background threads delivered to the looper.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(front).getNextStartedActivity();
                if (next != null) {
                    front = show(next);
                    quietSince = System.currentTimeMillis();
                }
                // Gives background threads time to post their results before the next idle.
                Thread.sleep(20);
            }
            System.out.println("activity in front: " + front.getClass().getName());
            View root = front.getWindow().getDecorView();
            // A showing dialog covers the activity, so its window becomes the root for both texts
            // and screenshot.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog showing:");
                root = dialog.getWindow().getDecorView();
            }
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.print("texts on screen:\n" + texts);
            // The bitmap takes the root's laid-out size from setup(); createBitmap throws if the
            // width or height is zero.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The relative path resolves against the working directory, whose target directory has
            // to exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the named activity through create, start, resume and visible, as the system would
     * show it, and returns the instance.
     */
    private Activity show(Intent intent) throws ClassNotFoundException {
        System.out.println("starting " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void collect(View view, StringBuilder texts) {
        // Hidden or gone views are skipped along with everything under them, so only what is shown
        // gets listed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Each non-empty text becomes one line indented by two spaces, in depth-first layout
            // order.
            if (text != null && text.length() > 0) texts.append("  ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}

// Stand-in for Android-AdvancedWebView (im.delight.android.webview), which is not served by the
// package registry here. A plain WebView with the library's activity lifecycle hooks; it offers no
// file upload chooser, so there are no activity results to take.
package im.delight.android.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        // The library also removes the view from its parent before it calls destroy.
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}

/*
 * Shows a web page whose URL arrives in the intent, inside an AdvancedWebView. Before loading, it
 * deletes the app's WebView databases, web storage, cookies, cache, form data, history and SSL
 * choices, so each visit starts without earlier state. Links load inside the same view, and back
 * walks the page history before leaving the screen. Lifecycle and activity-result calls are
 * forwarded to the view.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvalia.redtag.R;

import im.delight.android.webview.AdvancedWebView;

public class RTWebActivity extends RTBaseActivity {

    private AdvancedWebView shopifyWebView;
    /**
     * Read in getExtra, which must run before init passes it to loadUrl.
     */
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getExtra();
        init();
    }

    private void getExtra() {
        url = getIntent().getStringExtra("SHOPIFY_URL");
    }

    /**
     * API 21 is needed for calls such as CookieManager.removeAllCookies and flush.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void init() {
        // Deletes the WebView database files by name before the view is bound.
        activityContext.deleteDatabase("webview.db");
        activityContext.deleteDatabase("webviewCache.db");
        shopifyWebView = findViewById(R.id.shopifyWebview);
        shopifyWebView.getSettings().setDomStorageEnabled(true);
        shopifyWebView.getSettings().setAllowContentAccess(true);
        // DOM storage is on for page scripts, while file access is turned off in all three forms.
        shopifyWebView.getSettings().setAllowFileAccess(false);
        shopifyWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        shopifyWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        shopifyWebView.getSettings().setSupportZoom(true);
        shopifyWebView.setClickable(true);
        WebStorage.getInstance().deleteAllData();
        // Passing null means no completion callback; flush writes the cleared cookie state to
        // storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        shopifyWebView.clearCache(true);
        shopifyWebView.clearFormData();
        shopifyWebView.clearHistory();
        shopifyWebView.clearSslPreferences();
        shopifyWebView.setWebChromeClient(new WebChromeClient());// to support JS
        ((TextView)findViewById(R.id.header_name)).setText(activityContext.getResources().getString(R.string.shop_online));
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shopifyWebView.setWebViewClient(new WebViewClient(){

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Forwards the newer error callback to the four-argument overload with the code,
                // the description text and the failing URL.
                onReceivedError(view,error.getErrorCode(),error.getDescription().toString(),request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Each link is loaded in this view and true is returned, so navigation stays in the
            // app.
            view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        shopifyWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is none.
        if (shopifyWebView.canGoBack()) {
            shopifyWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // The view is resumed before the base activity and, in onPause, paused before it.
        shopifyWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        shopifyWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        shopifyWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are also handed to the view so it can handle those for requests it started.
        shopifyWebView.onActivityResult(requestCode, resultCode, intent);
    }
}

/*
 * Tests the in-app shop screen and the shop banner on home. The shop screen loads the URL from the
 * SHOPIFY_URL extra, which the home button fills with the test server's base URL. Its WebView
 * client keeps tapped links inside the same view. The banner starts a browser intent. For a
 * customer the server knows, the server log supplies the multipass token that must appear in that
 * URL; otherwise the plain collection link is opened. Both URLs end with a t query parameter.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import im.delight.android.webview.AdvancedWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shop: in the app, and through the home's shop banner (type External). */
public class RTWebActivityTest extends RTTestBase {

    /**
     * Banner type passed to tapBanner; 10 picks the External shop banner from the test data.
     */
    private static final int SHOP_BANNER = 10;

    @Test
    public void webShopLoadsTheShop() {
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_shop).performClick();
        RTWebActivity shop = launch(nextStarted(home));
        assertEquals("Shop Online", text(shop, R.id.header_name));
        // The home button passes the test server's base URL, and the screen loads it unchanged.
        assertEquals(server.baseUrl(), shadowOf((AdvancedWebView) shop.findViewById(R.id.shopifyWebview)).getLastLoadedUrl());
    }

    @Test
    public void tappedLinkIsLoadedOnlyByTheShop() {
        RTWebActivity shop = launch(new Intent(RuntimeEnvironment.getApplication(), RTWebActivity.class)
                .putExtra("SHOPIFY_URL", server.baseUrl()));
        AdvancedWebView web = shop.findViewById(R.id.shopifyWebview);
        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(server.baseUrl() + "/collections/new"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // true means the client handled the link itself rather than letting WebView carry on, and
        // the loaded URL then shows it loaded the link in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(server.baseUrl() + "/collections/new", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shopBannerOpensTheMultipassUrlForAKnownCustomer() {
        RTHomeActivity home = launch(signInAsMember());
        Intent browser = tapBanner(home, SHOP_BANNER);
        // The server logs each token it issues together with the customer and the return path, and
        // the token is the text after the last space.
        String logged = server.log().stream().filter(l -> l.startsWith("Multipass token for mp-1001-amal (return_to https://store.example/collections/new): ")).findFirst().get();
        String token = logged.substring(logged.lastIndexOf(' ') + 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The token is followed directly by the t query parameter.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://store.example/account/login/multipass/" + token + "?t="));
    }

    @Test
    public void shopBannerOpensThePlainLinkForAnUnknownCustomer() {
        RTHomeActivity home = launch(signInAsMember());
        // An email the server does not know means no token is issued, so the plain link is used.
        RTPreferenceUtils.setEmail(RuntimeEnvironment.getApplication(), "nobody@example.com");
        Intent browser = tapBanner(home, SHOP_BANNER);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://store.example/collections/new?t="));
    }
}

package com.welvalia.redtag.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import im.delight.android.webview.AdvancedWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shop: in the app, and through the home's shop banner (type External). */
public class RTWebActivityTest extends RTTestBase {

    private static final int SHOP_BANNER = 10;

    @Test
    public void webShopLoadsTheShop() {
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_shop).performClick();
        RTWebActivity shop = launch(nextStarted(home));
        assertEquals("Shop Online", ((TextView) shop.findViewById(R.id.header_name)).getText().toString());
        assertEquals(server.baseUrl(), shadowOf((AdvancedWebView) shop.findViewById(R.id.shopifyWebview)).getLastLoadedUrl());
    }

    /** Taps the shop banner on the home pager and returns what it opened. */
    private Intent tapShopBanner(RTHomeActivity home) {
        ViewPager banners = home.findViewById(R.id.home_banner_pager);
        waitFor(() -> banners.getAdapter() != null);
        banners.setCurrentItem(SHOP_BANNER, false);
        Fragment page = (Fragment) banners.getAdapter().instantiateItem(banners, SHOP_BANNER);
        waitFor(() -> page.getView() != null);
        page.getView().findViewById(R.id.home_pager_image).performClick();
        return nextStarted(home);
    }

    @Test
    public void shopBannerOpensTheMultipassUrlForAKnownCustomer() {
        RTHomeActivity home = launch(signInAsMember());
        Intent browser = tapShopBanner(home);
        String logged = server.log().stream().filter(l -> l.startsWith("Multipass token for mp-1001-amal (return_to https://store.example/collections/new): ")).findFirst().get();
        String token = logged.substring(logged.lastIndexOf(' ') + 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://store.example/account/login/multipass/" + token + "?t="));
    }

    @Test
    public void shopBannerOpensThePlainLinkForAnUnknownCustomer() {
        RTHomeActivity home = launch(signInAsMember());
        RTPreferenceUtils.setEmail(RuntimeEnvironment.getApplication(), "nobody@example.com");
        Intent browser = tapShopBanner(home);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://store.example/collections/new?t="));
    }
}

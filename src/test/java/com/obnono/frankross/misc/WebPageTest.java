/*
 * Hosts WebViewFragment on pages served by the local backend and drives its WebViewClient
 * directly. The shadow WebView's last loaded URL shows where a page or link ended up.
 */
package com.obnono.frankross.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.common.WebViewFragment;

import org.junit.Test;

/**
 * A web page loads its URL inside the app, its links stay inside, and a tel: link
 * dials once the call permission is granted.
 */
public class WebPageTest extends ScreenTestCase {

    private HostActivity page(String url) {
        return host(WebViewFragment.newInstance(url, app().getString(R.string.drawer_menu_health_articles)));
    }

    @Test
    public void pageLoadsItsUrlAndKeepsLinksInside() {
        String url = "http://localhost:" + server.port() + "/pages/health-articles";
        HostActivity activity = page(url);
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        String link = "http://localhost:" + server.port() + "/pages/emergency";
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A true return together with the link as the last loaded URL shows the client loaded the
        // link in this same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void phoneLinkDialsAfterTheCallPermissionIsGranted() {
        HostActivity activity = page("http://localhost:" + server.port() + "/pages/emergency");
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:1800-200-0000");
        // The return value is not checked; idling runs whatever the tel: link queued on the main
        // looper before the call is confirmed.
        idle();
        confirmAndCall(activity, "1800-200-0000");
    }
}

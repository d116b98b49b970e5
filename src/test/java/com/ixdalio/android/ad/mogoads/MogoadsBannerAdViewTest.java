/*
 * Drives a Mogoads banner's WebViewClient by hand to check that a load error, followed by the
 * page-finished callback, ends as one failure and no loaded ad.
 */
package com.ixdalio.android.ad.mogoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdalio.testing.RecordingAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MogoadsBannerAdViewTest {

    /** A page that fails, and then finishes as a WebView's pages do, is reported once, as failed. */
    @Test
    public void failedPageIsNotAlsoReportedLoaded() {
        RecordingAdListener listener = new RecordingAdListener();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MogoadsBannerAdView banner = new MogoadsBannerAdView(activity, 12, 1, "de");
        banner.setAdListener(listener);
        banner.load();
        // The WebView is the first child of the banner's first child; the test depends on that
        // nesting.
        WebView webView = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The URL that the banner's load() asked the WebView for, reused so that both callbacks
        // concern the same page.
        String url = shadowOf(webView).getLastLoadedUrl();

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
        client.onPageFinished(webView, url);
        assertNull(listener.loaded);
        assertEquals(1, listener.failures);
    }
}

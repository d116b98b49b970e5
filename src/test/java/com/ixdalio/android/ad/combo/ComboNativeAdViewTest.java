package com.ixdalio.android.ad.combo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.testing.RecordingAdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComboNativeAdViewTest {

    private final RecordingAdListener listener = new RecordingAdListener();

    @After
    public void fillAgain() {
        MobileAds.setNoFillForTests(false);
        // Both switches are static and are reset for later tests.
        AdLoader.setNoMediaForTests(false);
    }

    /** Lays out a combo native view over DFP, then NONE, a network the factory has no native for. */
    private void loadDfpThenNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFactory factory = new AdFactory();
        factory.addId(AdType.NATIVE, AdNetwork.DFP, "dfp-unit");
        // No load() is called on this view; the ad is expected to come from construction or
        // layout.
        ComboNativeAdView view = new ComboNativeAdView(activity, factory, Arrays.asList(AdNetwork.DFP, AdNetwork.NONE),
                null, "de_DE", "AT", null);
        view.setAdListener(listener);
        // A size of 720 by 1000 and a layout come before the looper runs, so the view is laid out
        // when the load begins.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1000);
        ShadowLooper.idleMainLooper();
    }

    /** DFP has no fill and the factory has no native for NONE: one failure, no crash. */
    @Test
    public void noNativeForNextNetworkIsReportedAsFailure() {
        MobileAds.setNoFillForTests(true);
        loadDfpThenNone();

        assertEquals(1, listener.failures);
    }

    /** A DFP native ad without media content is shown and reported as loaded. */
    @Test
    public void dfpAdWithoutMediaIsShown() {
        // Fill stays on, so DFP loads an ad that simply has no media and NONE is never tried.
        AdLoader.setNoMediaForTests(true);
        loadDfpThenNone();

        assertEquals(AdNetwork.DFP, listener.loaded.getAdNetwork());
    }
}

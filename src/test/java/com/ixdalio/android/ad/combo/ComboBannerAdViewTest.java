package com.ixdalio.android.ad.combo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
public class ComboBannerAdViewTest {

    private final RecordingAdListener listener = new RecordingAdListener();

    @After
    public void fillAgain() {
        // The no-fill switch is static, so it is reset for the tests that follow.
        MobileAds.setNoFillForTests(false);
    }

    /** Loads a combo banner over AdMob, then NONE, a network the factory has no banner for. */
    private void loadAdmobThenNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFactory factory = new AdFactory();
        factory.addId(AdType.BANNER, AdNetwork.ADMOB, "admob-unit");
        ComboBannerAdView banner = new ComboBannerAdView(activity);
        // NONE is tried only once AdMob has failed to fill.
        banner.setup(activity, factory, Arrays.asList(AdNetwork.ADMOB, AdNetwork.NONE), "BANNER", null, "de_DE");
        banner.setAdListener(listener);
        banner.load();
        // Load callbacks are posted to the main looper; running it delivers them before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The caller hears of the inner banner that loaded. */
    @Test
    public void loadedBannerIsReported() {
        loadAdmobThenNone();

        // With fill on, AdMob loads and NONE is never tried.
        assertEquals(AdNetwork.ADMOB, listener.loaded.getAdNetwork());
    }

    /** AdMob has no fill and the factory has no banner for NONE: one failure, no crash. */
    @Test
    public void noBannerForNextNetworkIsReportedAsFailure() {
        MobileAds.setNoFillForTests(true);
        loadAdmobThenNone();

        // Exactly one failure: AdMob's no-fill is not reported on its own, only the end of the
        // cascade.
        assertEquals(1, listener.failures);
    }
}

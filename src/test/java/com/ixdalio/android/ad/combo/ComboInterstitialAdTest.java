package com.ixdalio.android.ad.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkAds;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.util.PrivacyDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComboInterstitialAdTest {

    @After
    public void fillAgain() {
        AudienceNetworkAds.setNoFillForTests(false);
    }

    /** Facebook has no fill, so the combo falls back to AdMob and reports AdMob's ad as loaded. */
    @Test
    public void fallsBackToNextNetworkWhenFirstHasNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PrivacyDao(activity).setUseLocation(false);
        AudienceNetworkAds.setNoFillForTests(true);

        AdFactory factory = new AdFactory();
        factory.addId(AdType.INTERSTITIAL, AdNetwork.FACEBOOK, "fb-placement");
        factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB, "admob-unit");
        final Ad[] loaded = new Ad[1];
        final int[] failures = new int[1];
        ComboInterstitialAd combo = new ComboInterstitialAd(activity, factory,
                Arrays.asList(AdNetwork.FACEBOOK, AdNetwork.ADMOB), null, "de_DE");
        combo.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                loaded[0] = ad;
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                failures[0]++;
            }

            @Override
            public void onAdSkipped(Ad ad) {}

            @Override
            public void onAdEnded(Ad ad) {}
        });

        combo.load();
        assertNull(loaded[0]);
        ShadowLooper.idleMainLooper();

        assertEquals(AdNetwork.ADMOB, loaded[0].getAdNetwork());
        assertEquals(AdNetwork.ADMOB, combo.getAdNetwork());
        assertEquals(0, failures[0]);
    }
}

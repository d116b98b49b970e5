package com.ixdalio.android.ad.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.media.AudioManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.testing.RecordingAdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComboInterstitialAdTest {

    private RecordingAdListener listener;
    private Activity activity;
    /**
     * Read inside the listener: when set, the combo destroys itself from its own onAdLoaded
     * callback.
     */
    private boolean destroyWhenLoaded;

    @After
    public void fillAgain() {
        AudienceNetworkAds.setNoFillForTests(false);
        MobileAds.setNoFillForTests(false);
    }

    private ComboInterstitialAd load(AdNetwork... cascade) {
        return load(false, cascade);
    }

    /**
     * Loads a combo interstitial over the cascade, with ids for AdMob, its app-open ads, DFP and
     * Facebook only, and the music at volume 5; with showFirst, show() is called while it loads.
     */
    private ComboInterstitialAd load(boolean showFirst, AdNetwork... cascade) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A known volume of 5 lets the checks tell whether an ad left the music changed.
        music().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        new PrivacyDao(activity).setUseLocation(false);
        AdFactory factory = new AdFactory();
        // No id is added for NONE, which keeps it a network without ids.
        factory.addId(AdType.INTERSTITIAL, AdNetwork.FACEBOOK, "fb-placement");
        factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB, "admob-unit");
        factory.addId(AdType.INTERSTITIAL, AdNetwork.DFP, "dfp-unit");
        factory.addId(AdType.INTERSTITIAL, AdNetwork.ADMOB_APPOPENAD, "admob-app-open-unit");
        ComboInterstitialAd combo = new ComboInterstitialAd(activity, factory, Arrays.asList(cascade), null, "de_DE");
        // A fresh listener per load, so each load counts only its own reports.
        listener = new RecordingAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                if (destroyWhenLoaded) {
                    combo.destroy();
                }
            }
        };
        combo.setAdListener(listener);
        combo.load();
        if (showFirst) {
            combo.show();
        }
        // Nothing loads synchronously; callbacks arrive only once the main looper runs.
        assertNull(listener.loaded);
        ShadowLooper.idleMainLooper();
        return combo;
    }

    /** Facebook has no fill, so the combo falls back to AdMob and reports AdMob's ad as loaded. */
    @Test
    public void fallsBackToNextNetworkWhenFirstHasNoFill() {
        AudienceNetworkAds.setNoFillForTests(true);
        ComboInterstitialAd combo = load(AdNetwork.FACEBOOK, AdNetwork.ADMOB);

        assertEquals(AdNetwork.ADMOB, listener.loaded.getAdNetwork());
        assertEquals(AdNetwork.ADMOB, combo.getAdNetwork());
        // Facebook's no-fill is not passed on as a failure while the cascade still has a network
        // to try.
        assertEquals(0, listener.failures);
    }

    /** A DFP load failure also moves the cascade on. */
    @Test
    public void fallsBackAfterDfpFailure() {
        // The MobileAds switch makes DFP fail as well, while Facebook still fills.
        MobileAds.setNoFillForTests(true);
        load(AdNetwork.DFP, AdNetwork.FACEBOOK);

        assertEquals(AdNetwork.FACEBOOK, listener.loaded.getAdNetwork());
    }

    /** A DFP ad that the listener destroys as soon as it hears of the load does not crash. */
    @Test
    public void dfpAdDestroyedOnLoadDoesNotCrash() {
        destroyWhenLoaded = true;
        load(AdNetwork.DFP);

        assertEquals(AdNetwork.DFP, listener.loaded.getAdNetwork());
    }

    /** A cascade moving on to NONE, a network without ids, ends with no ad and one failure instead of crashing. */
    @Test
    public void cascadeMovingOnToNoneEndsWithoutAd() {
        MobileAds.setNoFillForTests(true);
        load(AdNetwork.ADMOB, AdNetwork.NONE);

        assertNull(listener.loaded);
        assertEquals(1, listener.failures);
    }

    /** The audio manager of the activity the last combo was loaded for. */
    private AudioManager music() {
        return activity.getSystemService(AudioManager.class);
    }

    /** Whether shown while loading (muted) or once loaded, an interstitial or app-open ad leaves the music as it found it. */
    @Test
    public void musicIsAsBeforeOnceTheAdIsDismissed() {
        for (AdNetwork network : new AdNetwork[] {AdNetwork.ADMOB, AdNetwork.ADMOB_APPOPENAD}) {
            // Shown once loaded; idling the looper runs the show and dismissal before the volume
            // is read.
            load(network).show();
            ShadowLooper.idleMainLooper();
            assertEquals(network.name(), 5, music().getStreamVolume(AudioManager.STREAM_MUSIC));

            // show() during loading mutes the music; once the load ends, the music must be unmuted
            // at 5.
            load(true, network);
            assertEquals(network.name(), 5, music().getStreamVolume(AudioManager.STREAM_MUSIC));
            assertFalse(network.name(), music().isStreamMute(AudioManager.STREAM_MUSIC));
        }
    }
}

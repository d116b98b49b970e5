/*
 * Checks that calling show() right after reloading a Facebook interstitial shows nothing, judged
 * by the analytics events logged after the second load. The first load is let finish, so an ad had
 * already loaded once before the reload.
 */
package com.ixdalio.android.ad.facebook;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdalio.android.analytics.Analytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookInterstitialAdTest {

    @After
    public void collectNoMore() {
        // Switches off the collection that the test switched on.
        Analytics.setAnalyticsCollectionEnabled(false);
    }

    /** show() right after a second load() does not show the new ad, which has not loaded yet. */
    @Test
    public void showWhileReloadingShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Analytics.getInstance(activity);
        Analytics.setAnalyticsCollectionEnabled(true);
        FacebookInterstitialAd ad = new FacebookInterstitialAd(activity, "fb-placement");
        ad.load();
        ShadowLooper.idleMainLooper();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Counts the events logged so far, so that only those after the reload are checked.
        int before = analytics.getLoggedEvents().size();

        ad.load();
        // Called before the looper runs, so the second load has not finished yet.
        ad.show();
        ShadowLooper.idleMainLooper();
        String events = analytics.getLoggedEvents().subList(before, analytics.getLoggedEvents().size()).toString();
        assertFalse(events, events.contains("facebook-interstitial-shown"));
    }
}

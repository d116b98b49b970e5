// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// loadAd posts onAdLoaded or, after AudienceNetworkAds.setNoFillForTests(true), onError "No fill".
// show() on a loaded ad posts onInterstitialDisplayed then onInterstitialDismissed; nothing is drawn.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd marks the ad loaded through StandInLoad, show() clears that mark so each load allows one
 * show, and destroy() stops pending callbacks.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config instanceof Config ? ((Config) config).listener : null;
        StandInLoad.post(this, listener, () -> destroyed, () -> loaded = true);
    }

    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener shown = listener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (shown != null && !destroyed) {
                shown.onInterstitialDisplayed(this);
            }
        });
        // Dismissal is posted right after display, with no user action, unlike the Audience
        // Network SDK, where it follows the user closing the full-screen ad.
        handler.post(() -> {
            if (shown != null && !destroyed) {
                shown.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    public String toString() {
        return "InterstitialAd{" + placementId + "}";
    }

    public interface InterstitialAdLoadConfigBuilder {

        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialLoadAdConfig build();
    }

    public interface InterstitialLoadAdConfig {
    }

    private static final class Config implements InterstitialAdLoadConfigBuilder, InterstitialLoadAdConfig {

        private InterstitialAdListener listener;

        @Override
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}

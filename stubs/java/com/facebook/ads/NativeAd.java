// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// loadAd posts onAdLoaded or, after AudienceNetworkAds.setNoFillForTests(true), onError "No fill".
// A loaded ad has fixed texts ("Ad" as advertiser name); registerViewForInteraction makes the
// media view show its "Ad" placeholder.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    private final String placementId;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(NativeLoadAdConfig config) {
        NativeAdListener listener = config instanceof Config ? ((Config) config).listener : null;
        StandInLoad.post(this, listener, () -> destroyed, null);
    }

    public void unregisterView() {}

    public void destroy() {
        destroyed = true;
    }

    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Ad body";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * Here no click handling is set up on the given views; the SDK makes them open the ad.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.showPlaceholder();
        }
    }

    @Override
    public String toString() {
        return "NativeAd{" + placementId + "}";
    }

    public interface NativeAdLoadConfigBuilder {

        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeLoadAdConfig build();
    }

    public interface NativeLoadAdConfig {
    }

    private static final class Config implements NativeAdLoadConfigBuilder, NativeLoadAdConfig {

        private NativeAdListener listener;

        @Override
        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public NativeLoadAdConfig build() {
            return this;
        }
    }
}

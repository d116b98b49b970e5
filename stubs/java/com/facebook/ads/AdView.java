// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// A banner: loadAd posts onAdLoaded (a grey box with the word "Ad", of the banner size, then fills
// the view) or, after AudienceNetworkAds.setNoFillForTests(true), onError "No fill".
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(AdViewLoadConfig config) {
        AdListener listener = config instanceof Config ? ((Config) config).listener : null;
        // Without a listener no placeholder is shown here, while the SDK's banner still loads and
        // shows its ad.
        StandInLoad.post(this, listener, () -> destroyed, this::showPlaceholder);
    }

    private void showPlaceholder() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density);
        addView(StandInLoad.placeholder(getContext()),
                new LayoutParams(width, Math.round(adSize.getHeight() * density), Gravity.CENTER));
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    public String toString() {
        return "AdView{" + placementId + "}";
    }

    public interface AdViewLoadConfigBuilder {

        AdViewLoadConfigBuilder withAdListener(AdListener listener);

        AdViewLoadConfig build();
    }

    public interface AdViewLoadConfig {
    }

    private static final class Config implements AdViewLoadConfigBuilder, AdViewLoadConfig {

        private AdListener listener;

        @Override
        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public AdViewLoadConfig build() {
            return this;
        }
    }
}

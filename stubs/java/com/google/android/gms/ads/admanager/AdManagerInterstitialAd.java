// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// load and show behave as StandInFullScreenAds says.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandInFullScreenAds;

public abstract class AdManagerInterstitialAd {

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            final AdManagerInterstitialAdLoadCallback callback) {
        StandInFullScreenAds.postLoad(() -> callback.onAdLoaded(new Loaded()), callback::onAdFailedToLoad);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    private static final class Loaded extends AdManagerInterstitialAd {

        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            // The activity is ignored; the SDK shows the ad over it.
            StandInFullScreenAds.postShow(() -> callback);
        }
    }
}

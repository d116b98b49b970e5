/*
 * Loads and shows one Admob app-open ad at a time through the InterstitialAd interface. The cached
 * ad and two flags form the state. load returns early while a load is running or an ad is cached,
 * and show displays the cached ad. Dismissing the ad or failing to show it clears the cache, so
 * the next load fetches a fresh one. Results reach the inherited listener without a null check, so
 * it must be set before load or show is called.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class AdmobAppOpenInterstitialAd extends InterstitialAd {

    /**
     * The single cached ad; non-null means an ad is ready for show.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Prevents overlapping loads; both load callbacks clear it.
     */
    private boolean isLoadingAd = false;
    /**
     * Set just before the ad is shown and cleared when it is dismissed or fails to show.
     */
    private boolean isShowingAd = false;
    private final String adUnitId;

    public AdmobAppOpenInterstitialAd(Activity activity, String admobAdUnitId) {
        super(activity);
        if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobAppOpenInterstitialAd.new: adUnitId:" + admobAdUnitId);
        this.adUnitId = admobAdUnitId;
    }

    private boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void load() {
        // A repeated load call returns quietly, and the listener gets no callback for it.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        PrivacyDao privacyDao = new PrivacyDao(context);
        // Unlike the banner views, this class does not consult the stored location preference.
        boolean optOut = privacyDao.getOptOut();
        // An opted-out user gets non-personalized ads.
        AdRequest adRequest = Google.getAdRequest(optOut);
        // The SDK reports the result asynchronously through one of the two callbacks below.
        AppOpenAd.load(context, adUnitId, adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobAppOpenInterstitialAd.onAdLoaded: adUnitId:" + adUnitId);
                appOpenAd = ad;
                isLoadingAd = false;
                Analytics.getInstance(context).onEvent("admob-appopen-loaded");
                listener.onAdLoaded(AdmobAppOpenInterstitialAd.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("IDMOBILE", "AdmobAppOpenInterstitialAd.onAdLoaded: adUnitId:" + adUnitId + " message:" + loadAdError.getMessage());
                // Clearing the flag lets a later load retry; appOpenAd stays null.
                isLoadingAd = false;
                Analytics.getInstance(context).onEvent("admob-appopen-failed");
                listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
            }
        });
    }

    @Override
    public void show() {
        // A second show while an ad is on screen is ignored.
        if (isShowingAd) {
            if (AdFactory.LOG) Log.e("IDMOBILE", "AdmobAppOpenInterstitialAd.show: already showing");
            return;
        }
        if (isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // With appOpenAd already null, the next load fetches a new ad instead
                            // of returning early.
                            isShowingAd = false;
                            Analytics.getInstance(context).onEvent("admob-appopen-closed");
                            listener.onAdEnded(AdmobAppOpenInterstitialAd.this);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e("IDMOBILE", "AdmobAppOpenInterstitialAd.onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            // A show failure also discards the ad and reaches the listener through
                            // onAdFailedToLoad, carrying the show error's code and message.
                            appOpenAd = null;
                            isShowingAd = false;
                            Analytics.getInstance(context).onEvent("admob-appopen-failed");
                            listener.onAdFailedToLoad(adError.getCode(), adError.getMessage());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.e("IDMOBILE", "AdmobAppOpenInterstitialAd.onAdShowedFullScreenContent");
                            Analytics.getInstance(context).onEvent("admob-appopen-shown");
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // The flag is set before show() so that a call made before the ad is dismissed returns
            // early.
            isShowingAd = true;
            // The cast needs the inherited context to be an Activity; the constructor receives
            // one.
            appOpenAd.show((Activity) context);
        } else {
            if (AdFactory.LOG) Log.e("IDMOBILE", "AdmobAppOpenInterstitialAd.show: not ready");
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB_APPOPENAD;
    }

    /**
     * Empty: the cached ad is not paused, resumed or released by these lifecycle calls.
     */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }

}

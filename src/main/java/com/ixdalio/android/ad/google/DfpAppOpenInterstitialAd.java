/*
 * Loads and shows one Ad Manager app-open ad at a time as a full-screen interstitial. load fetches
 * an ad and keeps it until show displays it; the show callbacks clear the cached ad, so a later
 * load can fetch a fresh one. Two flags, one for an outstanding load and one for an ad on screen,
 * block overlapping loads and repeated shows. Every outcome goes both to analytics and to the
 * inherited listener. destroy, pause and resume do nothing.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class DfpAppOpenInterstitialAd extends InterstitialAd {

    private final String adUnitId;
    /**
     * Cached ad, held from a successful load until its display ends; null means load may fetch
     * again.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * True from the start of load until either load callback runs, so a concurrent load call
     * returns without a second request.
     */
    private boolean isLoadingAd = false;
    /**
     * True from the moment show hands the ad to the SDK until it is dismissed or fails to show.
     */
    private boolean isShowingAd = false;

    public DfpAppOpenInterstitialAd(Activity context, String adUnitId) {
        super(context);
        if (AdFactory.LOG) Log.i("IDMOBILE", "DfpAppOpenInterstitialAd.new: adUnitId:" + adUnitId);
        this.adUnitId = adUnitId;
    }

    private boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void load() {
        // Calling load again before the cached ad has been shown, or while a request is pending,
        // has no effect.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        // An opted-out user gets non-personalized ads; no explicit location preference is consulted
        // here.
        AdManagerAdRequest request = Google.getAdManagerAdRequest(new PrivacyDao(context).getOptOut());
        AppOpenAd.load(context, adUnitId, request,
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        if (AdFactory.LOG) Log.i("IDMOBILE", "DfpAppOpenInterstitialAd.onAdLoaded: adUnitId:" + adUnitId);
                        appOpenAd = ad;
                        isLoadingAd = false;
                        Analytics.getInstance(context).onEvent("dfp-appopen-loaded");
                        // The inherited listener is called directly here and in the other
                        // callbacks, so it has to be set before load or show is called.
                        listener.onAdLoaded(DfpAppOpenInterstitialAd.this);
                        super.onAdLoaded(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("IDMOBILE", "DfpAppOpenInterstitialAd.onAdLoaded: adUnitId:" + adUnitId + " message:" + loadAdError.getMessage());
                        // A failed load leaves appOpenAd null and clears the loading flag, so the
                        // next load call retries.
                        isLoadingAd = false;
                        Analytics.getInstance(context).onEvent("dfp-appopen-failed");
                        listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    @Override
    public void show() {
        // A second show while an ad is on screen returns early instead of replacing the callback
        // of the visible ad.
        if (isShowingAd) {
            if (AdFactory.LOG) Log.e("IDMOBILE", "DfpAppOpenInterstitialAd.show: already showing");
            return;
        }
        if (isAdAvailable()) {

            // The callback is attached before show, so dismissal and failure events are not
            // missed; both clear the cached ad, which makes each ad single-use.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            Analytics.getInstance(context).onEvent("dfp-appopen-closed");
                            listener.onAdEnded(DfpAppOpenInterstitialAd.this);
                            super.onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e("IDMOBILE", "DfpAppOpenInterstitialAd.onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            appOpenAd = null;
                            isShowingAd = false;
                            Analytics.getInstance(context).onEvent("dfp-appopen-failed");
                            // A show failure is reported through the same listener method as a
                            // load failure, with the show error's code and message.
                            listener.onAdFailedToLoad(adError.getCode(), adError.getMessage());
                            super.onAdFailedToShowFullScreenContent(adError);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.e("IDMOBILE", "DfpAppOpenInterstitialAd.onAdShowedFullScreenContent");
                            Analytics.getInstance(context).onEvent("dfp-appopen-shown");
                            super.onAdShowedFullScreenContent();
                        }
                    });
            // The flag is set before calling show, so a show request that arrives while the SDK
            // presents the ad is rejected.
            isShowingAd = true;
            appOpenAd.show((Activity) context);
        } else {
            if (AdFactory.LOG) Log.e("IDMOBILE", "DfpAppOpenInterstitialAd.show: not ready");
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP_APPOPENAD;
    }

    @Override
    public void destroy() {
        // nothing to do
    }

    @Override
    public void pause() {
        // nothing to do
    }

    @Override
    public void resume() {
        // nothing to do
    }
}

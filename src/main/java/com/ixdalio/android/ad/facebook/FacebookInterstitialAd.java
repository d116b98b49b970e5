/*
 * Wraps a Facebook interstitial in the app's InterstitialAd type. load builds a new SDK ad with a
 * listener that sets readiness, sends analytics events and forwards load, failure and dismissal to
 * the app listener. show displays the ad only once it has loaded; otherwise it only records the
 * request in doShow. destroy releases the SDK ad and clears context, readiness and listener.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class FacebookInterstitialAd extends InterstitialAd {

    private InterstitialAdListener adListener;
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * True only between the current ad's onAdLoaded and the next load or destroy; show checks it.
     */
    private boolean ready = false;
    private boolean doShow = false;
    private String placementId;


    public FacebookInterstitialAd(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        Facebook.initialize(context);
        if (AdFactory.TEST_ADS) {
            Facebook.registerFacebookTestDevices();
        }
    }

    @Override
    public void load() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "FacebookInterstitialAd.load()");
        }

        // The new ad is not ready until its own onAdLoaded, whatever the previous one was.
        ready = false;
        // Each load creates a new SDK ad, so the listener built below belongs to this ad alone.
        interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);

        adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) {
                    listener.onAdSkipped(FacebookInterstitialAd.this);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "FacebookInterstitialAd.onError: errorCode=" + adError.getErrorCode()+" errorMessage="+adError.getErrorMessage());
                }
                // Builds an analytics key from the error text, e.g. a message "No Fill" gives
                // facebook-interstitial-failed-no_fill.
                String errorMessageForKey = adError.getErrorMessage().toLowerCase().replace(" ", "_");
                // context is null after destroy, so analytics is skipped for callbacks that arrive
                // later.
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-failed-"+errorMessageForKey);
                }

                if (listener != null) {
                    listener.onAdFailedToLoad(adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "FacebookInterstitialAd.onAdLoaded: ad="+ad);
                }
                // Set before notifying the listener, so a show() made from onAdLoaded goes ahead.
                ready = true;
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-loaded");
                }
                if (listener != null) {
                    if (AdFactory.LOG) {
                        Log.e("IDMOBILE", "FacebookInterstitialAd.onAdLoaded: triggering listener");
                    }
                    listener.onAdLoaded(FacebookInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (context != null) {
                    Analytics.getInstance(context).onEvent("facebook-interstitial-clicked");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        if (interstitialAd != null) {
            // withAdListener attaches the listener to this load request.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
        }
        if (context != null) {
            Analytics.getInstance(context).onEvent("facebook-interstitial-loading");
        }
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void show() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "FacebookInterstitialAd.show: ready="+ready+" doShow="+doShow);
        }
        // Needs a loaded ad and a live context. An earlier call, or one after destroy, only sets
        // doShow and shows nothing.
        if (ready && interstitialAd != null && context != null) {
            doShow = false;
            Log.d("IDMOBILE","SHOW INTER HERE1");

            interstitialAd.show();
            Analytics.getInstance(context).onEvent("facebook-interstitial-shown");
        } else {
            doShow = true;
        }
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "FacebookInterstitialAd.destroy");
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        // Clearing context also stops the analytics calls in late callbacks, which check it.
        context = null;
        ready = false;
        listener = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

}

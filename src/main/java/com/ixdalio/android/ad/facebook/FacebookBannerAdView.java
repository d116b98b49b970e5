/*
 * Wraps an Audience Network AdView, which fills the width and is centred horizontally. The
 * constructor starts the SDK and builds the AdView; load() attaches a fresh listener and requests
 * an ad. Each SDK callback records an analytics event, and only errors and loads are passed on to
 * the library listener. destroy() releases the AdView and nulls it, which turns any later load()
 * or destroy() into a no-op. pause() and resume() do nothing for this network.
 */
package com.ixdalio.android.ad.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

/**
 * Audience Network banner; load() requests the ad, the size name goes through
 * {@link Facebook#parseFacebook(String)}.
 */
public class FacebookBannerAdView extends BannerAdView {

    /**
     * Returned by getAdId.
     */
    private final String placementId;
    /**
     * Null after destroy; load and destroy check it.
     */
    private AdView adView;

    public FacebookBannerAdView(Activity activity, String placementId, String sizeName) {
        super(activity);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: placementId=" + placementId + " size=" + sizeName);
        }
        this.placementId = placementId;

        // The SDK is initialised here, before this banner's AdView is created.
        Facebook.initialize(activity);
        if (AdFactory.TEST_ADS) {
            // Test devices are registered only when AdFactory.TEST_ADS is set.
            Facebook.registerFacebookTestDevices();
        }

        setGravity(Gravity.CENTER_HORIZONTAL);
        // The size name is passed through Facebook.parseFacebook to get the AdView size.
        adView = new AdView(activity, placementId, Facebook.parseFacebook(sizeName));
        adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(adView);
    }

    @Override
    public String getAdId() {
        return placementId;
    }

    @Override
    public void load() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".load");
        }
        // After destroy there is no view to load into, so the call is ignored.
        if (adView == null) {
            return;
        }
        // A new listener is built for each load and bound only to that request.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", FacebookBannerAdView.this + ".onError: errorCode=" + adError.getErrorCode() + " errorMessage=" + adError.getErrorMessage());
                }
                // Same event key as the other Facebook formats, e.g. "No fill" becomes "no_fill".
                String errorMessageForKey = adError.getErrorMessage().toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("facebook-banner-failed-" + errorMessageForKey);
                if (listener != null) {
                    // The SDK's error code and message are passed on unchanged.
                    listener.onAdFailedToLoad(adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", FacebookBannerAdView.this + ".onAdLoaded");
                }
                Analytics.getInstance(getContext()).onEvent("facebook-banner-loaded");
                if (listener != null) {
                    // The listener receives this view, which is the library's Ad, not the SDK's ad
                    // object.
                    listener.onAdLoaded(FacebookBannerAdView.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks and impressions are only counted and are not reported to the listener.
                Analytics.getInstance(getContext()).onEvent("facebook-banner-clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Analytics.getInstance(getContext()).onEvent("facebook-banner-shown");
            }
        };
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        // The loading event is recorded after the request has been handed to the SDK.
        Analytics.getInstance(getContext()).onEvent("facebook-banner-loading");
    }

    /**
     * This network needs no pause or resume handling.
     */
    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".destroy");
        }
        if (adView != null) {
            // The view is detached before it is destroyed, and the field is then nulled, so a
            // second destroy does nothing.
            removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    public String toString() {
        // Class name plus identity hash, so the log lines of different banners can be told apart.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}

/*
 * Wraps a Google Mobile Ads AdView in a native ad slot and loads an inline adaptive banner once
 * the slot first gets a real size. The constructor creates the AdView and reserves a minimum
 * height. It also attaches a listener that turns each ad callback into an analytics event and
 * reports load success or failure to the inherited listener. onSizeChanged builds the single ad
 * request from the measured width and the stored privacy choices. destroy, pause and resume
 * forward to the AdView until destroy clears it.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class AdmobInlineAdaptiveBannerNativeAdView extends NativeAdView {

    /**
     * Ad unit identifier given to the AdView and repeated in every log line.
     */
    private final String adUnitId;
    /**
     * Set to null by destroy; every later method checks for null, so a destroyed view neither
     * loads nor forwards pause and resume.
     */
    private AdView adView;

    public AdmobInlineAdaptiveBannerNativeAdView(Context context, String unitId) {
        super(context);

        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: adUnitId=" + unitId);

        adUnitId = unitId;

        adView = new AdView(getContext());

        // The listener is attached before any load is issued, so no callback is missed; each
        // callback records an analytics event prefixed with admob-inline-adaptive-banner-native.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdClicked: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdClosed: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-closed");
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int errorCode = loadAdError.getCode();
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) Log.e("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdFailedToLoad: errorCode=" + errorCode + " message=" +  message + " adUnitId:" + adUnitId);
                // The message becomes part of the event name: a message such as "No fill" yields
                // the tag "no_fill" and the event
                // admob-inline-adaptive-banner-native-failed-no_fill; only spaces are replaced,
                // other characters pass through unchanged.
                String tag = message.toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-failed-" + tag);
                // The inherited listener may be absent, so load results are reported only when one
                // is set.
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, message);
                }
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdImpression: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-impression");
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdLoaded: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-loaded");
                if (listener != null) {
                    listener.onAdLoaded(AdmobInlineAdaptiveBannerNativeAdView.this);
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) Log.d("IDMOBILE", AdmobInlineAdaptiveBannerNativeAdView.this + ".onAdOpened: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-opened");
                super.onAdOpened();
            }
        });
        adView.setAdUnitId(adUnitId);

        // The slot fills its parent and centers its content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        addView(adView);

        // Reserves 250 dp converted to pixels, so space is held before the ad arrives; with a
        // density of 2.0 the minimum height is 500 px.
        setMinimumHeight((int) Math.round(getResources().getDisplayMetrics().density * 250.0));

        // The width and height logged here are normally zero, because the view has not been laid
        // out during construction.
        if (AdFactory.LOG)
            Log.v("IDMOBILE", this + ".init: width=" + getWidth() + " height=" + getHeight() + " adUnitId:" + adUnitId);
    }

    /**
     * Stays null until the first load and is cleared only by destroy, so it acts as a once-only
     * guard that keeps later size changes from requesting another ad.
     */
    private AdRequest adRequest = null;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh + " adUnitId:" + adUnitId);

        super.onSizeChanged(w, h, oldw, oldh);

        // Zero width or height means the view is not laid out yet; requesting then would give a
        // zero-width ad size. A destroyed view loads nothing.
        if ((h > 0) && (w > 0) && (adRequest == null) && (adView != null)) {
            // Converts pixels to dp by rounding down: a width of 1080 px at density 2.75 gives
            // floor(392.7) = 392 dp, which sizes the banner; the height in dp is only logged.
            double density = getResources().getDisplayMetrics().density;
            int widthDp = (int) Math.floor(w/density);
            int heightDp = (int) Math.floor(h/density);
            if (AdFactory.LOG) Log.d("IDMOBILE", this + ".onSizeChanged: dpi, width=" + widthDp + " height=" + heightDp);

            // The adaptive size depends on the current orientation and on the width alone; a
            // rotation after the first load yields no new size, because the request guard is
            // already set.
            AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getContext(), widthDp);
            if (AdFactory.LOG) Log.d("IDMOBILE", this + ".onSizeChanged: adSize=" + adSize);

            AdManagerAdView sampleAdView = new AdManagerAdView(getContext());
            sampleAdView.setAdUnitId(adUnitId);

            // The size is set before loadAd, since the request below is issued with whatever size
            // the AdView holds.
            adView.setAdSize(adSize);

            // A stored location preference wins; when none is stored, location use is the inverse
            // of the opt-out flag, so a user who has not opted out is treated as allowing it.
            PrivacyDao privacyDao = new PrivacyDao(getContext());
            Boolean useLocation = privacyDao.getUseLocation();
            if (useLocation == null) {
                useLocation = !privacyDao.getOptOut();
            }
            // The flag passed here is the negation of useLocation, as in
            // DfpAdaptiveBannerAdView.load.
            adRequest = Google.getAdManagerAdRequest(null, !useLocation);
            adView.loadAd(adRequest);

            Analytics.getInstance(getContext()).onEvent("admob-inline-adaptive-banner-native-loading");
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB_ADAPTIVE;
    }

    /**
     * Clears both the AdView and the request, leaving resume, pause and onSizeChanged with nothing
     * to act on.
     */
    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adRequest != null) {
            adRequest = null;
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}

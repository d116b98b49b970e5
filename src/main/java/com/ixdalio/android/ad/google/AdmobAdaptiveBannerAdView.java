/*
 * Wraps a Google Mobile Ads AdView as an adaptive banner that is sized from this view's width, or
 * from the window width when the view has not been laid out yet. The constructor calls init, which
 * creates the AdView and fixes its unit id, size and listener once. load then reads stored privacy
 * preferences, builds a request and starts loading. The AdListener logs analytics events and
 * forwards load success or failure to the listener field inherited from BannerAdView. destroy
 * nulls adView, and load, pause and resume check for that null, so they do nothing after destroy.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

/**
 * A BannerAdView wrapping an adaptive Admob banner AdView
 */
public class AdmobAdaptiveBannerAdView extends BannerAdView {

    /**
     * Null once destroy has run; every method here checks it first, and onAdLoaded uses it to tell
     * a destroyed banner from a live one.
     */
    private AdView adView = null;
    private final String adUnitId;
    /**
     * True picks the anchored adaptive size and false picks the inline one in getAdSize; it is
     * read only once, during init.
     */
    private final boolean anchored;

    /**
     * The fields are assigned before init because init reads adUnitId, and getAdSize reads
     * anchored through it.
     */
    public AdmobAdaptiveBannerAdView(Context context, String adUnitId, boolean anchored) {
        super(context);
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId + " anchored=" + anchored);
        this.adUnitId = adUnitId;
        this.anchored = anchored;
        init();
    }

    /**
     * This runs from the constructor, before any layout pass, so getWidth() is still 0 and
     * getAdWidth falls back to the window width.
     */
    private void init() {
        adView = new AdView(getContext());
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Centres the AdView in this container, so a banner narrower than the container sits in
        // the middle.
        setGravity(Gravity.CENTER);
        addView(adView);
        adView.setAdUnitId(adUnitId);
        // The size is set once here and never recomputed, so a later width change or rotation does
        // not resize the banner.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) Log.d("IDMOBILE", AdmobAdaptiveBannerAdView.this + ".onAdClicked: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) Log.d("IDMOBILE", AdmobAdaptiveBannerAdView.this + ".onAdClosed: adUnitId:" + adUnitId);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int errorCode = loadAdError.getCode();
                String reason = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) Log.e("IDMOBILE", AdmobAdaptiveBannerAdView.this + ".onAdFailedToLoad: errorCode:" + errorCode + " message:" + reason + " adUnitId:" + adUnitId);
                // Turns the readable message into an analytics event suffix; for example a message
                // such as "Network Error" becomes "admob-adaptive-banner-failed-network_error".
                String alternativeReason = reason.toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-failed-" + alternativeReason);
                // The listener may be unset, so failures are still logged and counted without one.
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, reason);
                }
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) Log.d("IDMOBILE", AdmobAdaptiveBannerAdView.this + ".onAdImpression: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-impression");
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) Log.i("IDMOBILE", AdmobAdaptiveBannerAdView.this + ".onAdLoaded: adUnitId:" + adUnitId);
                // A null adView means destroy ran while a load was in flight; the result is
                // counted as "destroyed" and the listener is not told about it.
                if (adView == null) {
                    Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-destroyed");
                } else {
                    Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-loaded");
                    if (listener != null) {
                        listener.onAdLoaded(AdmobAdaptiveBannerAdView.this);
                    }
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) Log.i("IDMOBILE", AdmobAdaptiveBannerAdView.this + ".onAdOpened: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-opened");
                super.onAdOpened();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                if (AdFactory.LOG) Log.i("IDMOBILE", AdmobAdaptiveBannerAdView.this + ".onAdSwipeGestureClicked: adUnitId:" + adUnitId);
                Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-swiped");
                super.onAdSwipeGestureClicked();
            }
        });
    }


    /**
     * Only logs the new size in dp and does not resize the ad; for example 1080 px at density 2.75
     * rounds to 393 dp.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobAdaptiveBannerAdView.onSizeChanged: w=" + width + " h=" + height + " oldw=" + oldWidth + " oldh=" + oldHeight + " adUnitId:" + adUnitId);
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (height > 0 && width > 0) {
            double density = getResources().getDisplayMetrics().density;
            int dpWidth = (int) Math.round(width / density);
            int dpHeight = (int) Math.round(height / density);
            if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobAdaptiveBannerAdView.onSizeChanged: dpi, width=" + dpWidth + " height=" + dpHeight);
        }
    }

    @Override
    public void load() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".load: adView:" + adView + " adUnitId:" + adUnitId);
        // After destroy, load only logs and returns.
        if (adView != null) {
            PrivacyDao privacyDao = new PrivacyDao(getContext());
            Boolean useLocation = privacyDao.getUseLocation();
            Boolean optOut;
            // A stored location preference takes precedence. Only when it is unset is the opt-out
            // flag used.
            if (useLocation != null) {
                // A stored true means no opt-out and a stored false means opt-out, whatever the
                // separate opt-out flag holds.
                optOut = !useLocation;
            } else {
                optOut = privacyDao.getOptOut();
            }
            // No location is passed here, while AdmobBannerNativeAdView passes its Location to the
            // same method.
            AdRequest adRequest = Google.getAdRequest(null, optOut);
            adView.loadAd(adRequest);
            // The loading event fires as soon as the request is issued; the outcome arrives later
            // through the AdListener.
            Analytics.getInstance(getContext()).onEvent("admob-adaptive-banner-loading");
        } else {
            if (AdFactory.LOG) Log.i("IDMOBILE", this + ".load: already destroyed");
        }
    }


    /**
     * Returns the width in dp, truncated by the int cast; for example 1080 px at density 2.625
     * gives 411.4, so 411. Before Android R the default display width is used, and from R onward
     * the current window bounds are used.
     */
    private int getAdWidth() {
        float adWidthPixels = getWidth();
        if (adWidthPixels == 0.0f) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                adWidthPixels = displayMetrics.widthPixels;
            } else {
                WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                Rect bounds = windowMetrics.getBounds();
                if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getAdSize: adWidthPixels:" + adWidthPixels);
                if (adWidthPixels == 0.0f) {
                    adWidthPixels = bounds.width();
                    if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getAdSize: this has no size, using bounds, adWidthPixels:" + adWidthPixels);
                }
            }
        }
        int adWidth = (int) (adWidthPixels / getResources().getDisplayMetrics().density);
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getAdWidth: adWidth:" + adWidth);
        return adWidth;
    }

    /*
     * Determine the size to use based on the AdView width
     */
    private AdSize getAdSize() {
        // Both SDK helpers take the width in dp and size the banner for the current orientation.
        int adWidth = getAdWidth();
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getAdSize: adWidth:" + adWidth);
        AdSize size;
        if (anchored) {
            size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
        } else {
            size = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getContext(), adWidth);
        }
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getAdSize: size:" + size);
        return size;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB_ADAPTIVE;
    }

    /**
     * The AdView is detached before it is destroyed, and nulling it makes a second destroy and
     * later lifecycle calls do nothing.
     */
    @Override
    public void destroy() {
        if (adView != null) {
            removeAllViews();
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Forwards the host's lifecycle to the SDK view until destroy has run.
     */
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

    /**
     * The ad unit id given at construction serves as this ad's id.
     */
    @Override
    public String getAdId() {
        return adUnitId;
    }

    /**
     * Class name plus identity hash in hex, used in the log lines so separate instances can be
     * told apart.
     */
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}

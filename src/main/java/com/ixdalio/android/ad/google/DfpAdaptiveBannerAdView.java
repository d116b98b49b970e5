/*
 * Hosts an Ad Manager adaptive banner, anchored or inline, that is sized once at construction and
 * loaded on demand. The constructor creates the AdManagerAdView and fixes its unit id and its size
 * through getAdSize and getAdWidth. It also attaches a listener that maps every ad callback to an
 * analytics event and forwards load results to the inherited listener. load builds a request from
 * the stored privacy choices and issues a new loadAd on each call. destroy detaches and releases
 * the AdView, after which load, pause and resume do nothing.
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
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class DfpAdaptiveBannerAdView extends BannerAdView {

    private final String adUnitId;
    /**
     * Chooses between the anchored and the inline adaptive size in getAdSize; it is read only
     * during construction.
     */
    private final boolean anchored;
    /**
     * Set to null by destroy; the null check in onAdLoaded also uses it to detect a load that
     * finishes after destruction.
     */
    private AdManagerAdView adView;

    public DfpAdaptiveBannerAdView(Context context, String unitId, boolean anchored) {
        super(context);

        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: adUnitId=" + unitId);

        adUnitId = unitId;
        this.anchored = anchored;

        adView = new AdManagerAdView(context);
        // Full width with wrap-content height, so the ad's height follows its content, while the
        // container centers it through its gravity.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        addView(adView);

        // The unit id and size are both set before the listener and before any load call, so the
        // AdManagerAdView has them when loadAd runs.
        adView.setAdUnitId(adUnitId);
        // During construction the container has not been laid out, so getAdWidth falls back to the
        // display or window width rather than the final slot width.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) Log.d("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdClicked");
                Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) Log.d("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdClosed");
                Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-closed");
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int errorCode = loadAdError.getCode();
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) Log.e("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdFailedToLoad: errorCode:" + errorCode + " message:" + message);
                // The analytics tag is the message in lower case with spaces replaced by
                // underscores; for example, "Internal error" becomes
                // dfp-adaptive-banner-failed-internal_error.
                String tag = message.toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-failed-" + tag);
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, message);
                }
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) Log.d("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdImpression");
                Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-impression");
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) Log.i("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdLoaded");
                // A load can complete after destroy has cleared adView; that case is counted as a
                // separate event, and the listener is not told about an ad whose view is gone.
                if (adView == null) {
                    Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-destroyed");
                } else {
                    Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-loaded");
                    if (listener != null) {
                        listener.onAdLoaded(DfpAdaptiveBannerAdView.this);
                    }
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) Log.i("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdOpened");
                Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-opened");
                super.onAdOpened();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                if (AdFactory.LOG) Log.i("IDMOBILE", DfpAdaptiveBannerAdView.this + ".onAdSwipeGestureClicked");
                Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-swiped");
                super.onAdSwipeGestureClicked();
            }
        });
    }

    /**
     * The AdView is removed from this container before it is destroyed, so no released view stays
     * in the hierarchy; setting it to null makes a second call a no-op.
     */
    @Override
    public void destroy() {
        if (adView != null) {
            removeAllViews();
            adView.destroy();
            adView = null;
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
    public String getAdId() {
        return adUnitId;
    }

    /**
     * Each call sends a new request to the same AdManagerAdView; after destroy it only logs.
     */
    @Override
    public void load() {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".load: adView:" + adView);
        if (adView != null) {
            // A stored location preference is used as is; if none exists, the opt-out flag
            // decides, and opting out means no location use.
            PrivacyDao privacyDao = new PrivacyDao(getContext());
            Boolean useLocation = privacyDao.getUseLocation();
            if (useLocation == null) {
                useLocation = !privacyDao.getOptOut();
            }
            // Without the location consent the ads are non-personalized, as in the inline native
            // view.
            AdManagerAdRequest adRequest = Google.getAdManagerAdRequest(null, !useLocation);
            adView.loadAd(adRequest);
            Analytics.getInstance(getContext()).onEvent("dfp-adaptive-banner-loading");
        } else {
            if (AdFactory.LOG) Log.i("IDMOBILE", this + ".load: already destroyed");
        }
    }

    /**
     * Returns the width in dp used for the adaptive size. The view's own pixel width is preferred;
     * when it is zero, the screen width is used instead. Before Android R it is read from the
     * deprecated display metrics, and on R and later from the current window bounds.
     */
    private int getAdWidth() {
        float adWidthPixels = getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            // getCurrentWindowMetrics exists only from API level 30 (R), hence the version branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                @SuppressWarnings("deprecation")
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                adWidthPixels = displayMetrics.widthPixels;
            } else {
                Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
                if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getAdSize: adWidthPixels:" + adWidthPixels);
                if (adWidthPixels == 0) {
                    adWidthPixels = bounds.width();
                    if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getAdSize: this has no size, using bounds, adWidthPixels:" + adWidthPixels);
                }
            }
        }
        // The cast truncates toward zero: 1080 px at density 2.625 gives 411.4, returned as 411
        // dp.
        int adWidth = (int) (adWidthPixels / getResources().getDisplayMetrics().density);
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".getAdWidth: adWidth:" + adWidth);
        return adWidth;
    }

    /**
     * Anchored banners get the anchored adaptive size and the others get the inline adaptive size;
     * both follow the current orientation and take their width from getAdWidth.
     */
    private AdSize getAdSize() {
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
        return AdNetwork.DFP_ADAPTIVE;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}

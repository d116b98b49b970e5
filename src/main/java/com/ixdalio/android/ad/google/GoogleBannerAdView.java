/*
 * Banner view that wraps one SDK AdView, centred horizontally inside this layout, and reports its
 * lifecycle to analytics and to the inherited listener. The constructor builds the AdView at once,
 * with a size from Google.parse. load() then requests an ad based on the stored privacy choice,
 * and destroy() detaches and releases the AdView. The adView field is the shared state: it is
 * non-null from construction until destroy(), and resume, pause and the loaded callback all check
 * it before use.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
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
 * Google banner.
 *
 */
public class GoogleBannerAdView extends BannerAdView {

    private String adUnitId;
    /**
     * Only forwarded to Google.getAdRequest, which ignores it.
     */
    private Location location;
    /**
     * Null after destroy(). resume, pause and onAdLoaded check for that, but load dereferences it
     * directly, so load must come before destroy.
     */
    private AdView adView;

    /**
     * Constructor.
     *
     * @param adId     AdMob ad unit id.
     * @param size     Size (String delegate to {@link Google#parse(String)}).
     */
    public GoogleBannerAdView(Context context, String adId, String size, Location location) {
        super(context);

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: adUnitId=" + adId);
        }

        this.adUnitId = adId;
        this.location = location;

        // Runs during construction, so the AdView exists and is attached before any caller can
        // reach load().
        init(size);
    }

    @Override
    public String getAdId() {
        return adUnitId;
    }

    /**
     * Initializes this adView.
     */
    private void init(String size) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".init: size=" + size);
        }

        setGravity(Gravity.CENTER_HORIZONTAL);

        adView = new AdView(getContext());
        adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An unknown size name falls back to BANNER inside Google.parse, so setAdSize always gets
        // a value.
        AdSize adSize = Google.parse(size);

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".init: adSize=" + adSize);
        }

        // Size and unit id are set before any load, since the SDK needs both to make a request.
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);

        addView(adView);

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".init: size=" + adSize + " adId=" + adUnitId);
        }

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", GoogleBannerAdView.this + ".onAdClicked");
                }

                Analytics.getInstance(getContext()).onEvent("admob-banner-clicked");

                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", GoogleBannerAdView.this + ".onAdClosed");
                }

                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int code = loadAdError.getCode();
                String error = Google.getAdmobErrorMessage(code);

                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", GoogleBannerAdView.this + ".onAdFailedToLoad: errorCode=" + code);
                }

                // The phrase becomes an event suffix with spaces turned into underscores; for
                // example, "no fill" gives admob-banner-failed-no_fill.
                String tag = error.toLowerCase().replace(" ", "_");

                Analytics.getInstance(getContext()).onEvent("admob-banner-failed-" + tag);
                if (listener != null) {
                    listener.onAdFailedToLoad(code, error);
                }

                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", GoogleBannerAdView.this + ".onAdImpression");
                }

                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdLoaded");
                }

                // A load that completes after destroy() finds adView null; it is counted as
                // admob-banner-destroyed and the listener is not told.
                if (adView == null) {
                    Analytics.getInstance(getContext()).onEvent("admob-banner-destroyed");
                } else {
                    Analytics.getInstance(getContext()).onEvent("admob-banner-loaded");
                    if (listener != null) {
                        listener.onAdLoaded(GoogleBannerAdView.this);
                    }
                }

                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdOpened");
                }

                Analytics.getInstance(getContext()).onEvent("admob-banner-opened");

                super.onAdOpened();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", GoogleBannerAdView.this + ".onAdSwipeGestureClicked");
                }

                Analytics.getInstance(getContext()).onEvent("admob-banner-swiped");

                super.onAdSwipeGestureClicked();
            }
        });
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".destroy: adView=" + adView);
        }

        // Views are removed before the AdView is destroyed. The field is then cleared, so later
        // resume, pause and late callbacks treat the ad as gone, and a second destroy does
        // nothing.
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
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB;
    }

    @Override
    public void load() {
        // The location preference decides personalization; when no preference is stored (null),
        // the inverse of the opt-out flag is used. For example, no stored choice with opt-out true
        // gives useLocation false, so the request carries npa=1.
        PrivacyDao privacyDao = new PrivacyDao(getContext());
        Boolean useLocation = privacyDao.getUseLocation();
        if (useLocation == null) {
            useLocation = !privacyDao.getOptOut();
        }

        // location is passed here but the deprecated overload discards it; loadAd returns at once
        // and the result arrives on the listener set in init.
        AdRequest adRequest = Google.getAdRequest(location, !useLocation);
        adView.loadAd(adRequest);
        Analytics.getInstance(getContext()).onEvent("admob-banner-loading");
    }

    @Override
    public String toString() {
        // Class name plus hex identity hash, which tells instances apart in the log lines.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

}

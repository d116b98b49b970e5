/*
 * Fills a native ad slot with an Admob banner of a fixed size chosen from the space the view is
 * given. The constructor only creates the AdView with its listener and unit id. The first
 * onSizeChanged with positive dimensions picks a size through Google.getBiggestSize, builds a
 * request from the location and the privacy preferences, and starts the load. A non-null adRequest
 * marks that the load has started, so later size changes do not reload. Load results and the
 * no-size case reach the inherited listener when one is set.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

/**
 * A NativeAdView wrapping an Admob banner AdView
 */
public class AdmobBannerNativeAdView extends NativeAdView {

    private AdView adView = null;
    private String adUnitId = null;
    /**
     * Doubles as the "load started" marker checked in onSizeChanged; destroy clears it.
     */
    private AdRequest adRequest = null;
    /**
     * The size is chosen once, from the first usable layout size.
     */
    private AdSize adSize = null;
    /**
     * Passed unchanged into the ad request built in onSizeChanged.
     */
    private Location location;

    public AdmobBannerNativeAdView(Context context, String adUnitId, Location location) {
        super(context);

        if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobBannerNativeAdView: new instance: adUnitId=" + adUnitId);
        this.adUnitId = adUnitId;
        this.location = location;
        // The AdView is created here, so it exists when the first onSizeChanged arrives.
        adView = new AdView(getContext());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdClicked");
                Analytics.getInstance(getContext()).onEvent("admob-native-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdClosed");
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int errorCode = loadAdError.getCode();
                String reason = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) Log.e("IDMOBILE", "AdmobBannerNativeAdView.onAdFailedToLoad: errorCode=" + errorCode + " message=" + reason);
                String alternativeReason = reason.toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("admob-native-failed-" + alternativeReason);
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, reason);
                }
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdImpression");
                Analytics.getInstance(getContext()).onEvent("admob-native-impression");
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdLoaded");
                Analytics.getInstance(getContext()).onEvent("admob-native-loaded");
                if (listener != null) {
                    listener.onAdLoaded(AdmobBannerNativeAdView.this);
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdOpened");
                Analytics.getInstance(getContext()).onEvent("admob-native-opened");
                super.onAdOpened();
            }

        });
        // The unit id must be on the AdView before loadAd runs in onSizeChanged.
        adView.setAdUnitId(adUnitId);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Asks the parent to give this view all its space, centred, which is what the size chosen
        // later is fitted to.
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        addView(adView);

        //minimum height of 250dp
        setMinimumHeight((int) Math.round(getResources().getDisplayMetrics().density * 250.0));

        if (AdFactory.LOG) Log.v("IDMOBILE", "AdmobBannerNativeAdView.init: width=" + getWidth() + " height=" + getHeight());
    }


    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        if (AdFactory.LOG) Log.i("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: w=" + width + " h=" + height + " oldw=" + oldWidth + " oldh=" + oldHeight);
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        //determine the width and height in density independent pixels
        if (height > 0 && width > 0 && adRequest == null) {
            // Floor keeps the dp size no larger than the real space; for example 1080x800 px at
            // density 2.75 gives 392x290 dp.
            double density = getResources().getDisplayMetrics().density;
            int dpWidth = (int) Math.floor(width / density);
            int dpHeight = (int) Math.floor(height / density);

            if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: dpi, width=" + dpWidth + " height=" + dpHeight);

            // A null result means no size was resolved for these dp dimensions.
            adSize = Google.getBiggestSize(dpWidth, dpHeight);
            if (AdFactory.LOG) Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: adSize=" + adSize);

            // adRequest stays null in this branch, so a later larger size change tries again and
            // fires this event again.
            if (adSize == null) {
                Analytics.getInstance(getContext()).onEvent("admob-native-failed-toosmall");
                if (listener != null) {
                    // Code 0 and a text message are used here because no SDK error exists for this
                    // case.
                    listener.onAdFailedToLoad(0, "no size resolved for " + dpWidth + "x" + dpHeight);
                }
            } else {
                adView.setAdSize(adSize);

                PrivacyDao privacyDao = new PrivacyDao(getContext());
                Boolean useLocation = privacyDao.getUseLocation();
                Boolean allowPersonalAds;
                // A stored location preference wins; only when it is unset does the opt-out flag
                // decide, as in AdmobAdaptiveBannerAdView.load.
                if (useLocation != null) {
                    allowPersonalAds = useLocation;
                } else {
                    allowPersonalAds = !privacyDao.getOptOut();
                }
                // The value passed is the negation of allowPersonalAds computed above.
                adRequest = Google.getAdRequest(location, !allowPersonalAds);
                // adRequest is assigned before loadAd, so any further size change skips this
                // block.
                adView.loadAd(adRequest);
                Analytics.getInstance(getContext()).onEvent("admob-native-loading");
            }
        }

    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    @Override
    public void destroy() {
        // Destroys the SDK view and drops the stored request.
        if (adView != null) {
            adView.destroy();
        }
        if (adRequest != null) {
            adRequest = null;
        }
    }

    /**
     * Forwards the host's lifecycle to the SDK view.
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

    @Override
    public AdNetwork getAdNetwork() {
        // Reported as plain ADMOB, not the adaptive or app-open network values.
        return AdNetwork.ADMOB;
    }
}

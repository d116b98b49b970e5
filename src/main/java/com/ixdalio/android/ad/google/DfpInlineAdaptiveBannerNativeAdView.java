/*
 * Shows an inline adaptive Ad Manager banner whose load is delayed until the view first gets a
 * non-zero size. The constructor builds the child, sets its ad unit ID and listener, and sets a
 * 250dp minimum height. On the first valid size, the width is floored to dp. Two sizes are
 * offered: the SDK's inline adaptive size for the current orientation at that width, and the
 * largest supported fixed size that fits. The stored adRequest stops further loads, and destroy
 * nulls adView so that pause, resume and size changes do nothing afterwards. Load results are sent
 * to the listener and logged as analytics events.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class DfpInlineAdaptiveBannerNativeAdView extends NativeAdView {

	private AdManagerAdView adView = null;
	private String adUnitId = null;
	/**
	 * Non-null once a request has been issued.
	 */
	private AdManagerAdRequest adRequest = null;
	
	public DfpInlineAdaptiveBannerNativeAdView(final Context context, String adUnitId) {
		super(context);
		// Log lines print "this", which toString renders as the class name plus a hex hash, so
		// separate instances can be told apart.
		if (AdFactory.LOG) Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId);
		this.adUnitId = adUnitId;
		
		adView = new AdManagerAdView(getContext());
		adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdLoaded");
                Analytics.getInstance(getContext()).onEvent("dfp-inline-adaptive-banner-native-loaded");
                if (listener != null) {
                	listener.onAdLoaded(DfpInlineAdaptiveBannerNativeAdView.this);
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                int errorCode = adError.getCode();
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) Log.e("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdFailedToLoad: " +
                        "errorCode=" + errorCode + " message=" + message);
                // Spaces become underscores here, e.g. "No fill" becomes "no_fill". The listener
                // gets the unformatted message.
                String errorCause = message.toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("dfp-inline-adaptive-banner-native-failed-" + errorCause);
                if (listener != null) {
                	listener.onAdFailedToLoad(errorCode, message);
                }
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdClicked");
                Analytics.getInstance(getContext()).onEvent("dfp-inline-adaptive-banner-native-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdImpression");
                Analytics.getInstance(getContext()).onEvent("dfp-inline-adaptive-banner-native-impression");
                super.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdOpened");
                Analytics.getInstance(getContext()).onEvent("dfp-inline-adaptive-banner-native-opened");
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) Log.d("IDMOBILE", DfpInlineAdaptiveBannerNativeAdView.this + ".onAdClosed");
                Analytics.getInstance(getContext()).onEvent("dfp-inline-adaptive-banner-native-closed");
                super.onAdClosed();
            }
        });
		// The unit ID is set once, at construction, before the child is attached. Sizes are set
		// later.
		adView.setAdUnitId(adUnitId);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        // This view fills its parent and centres its content.
        setLayoutParams(frameLayoutParams);
		addView(adView);
		// Default minimum height of 250dp
		setMinimumHeight((int) Math.round(getResources().getDisplayMetrics().density * 250.0));
		if (AdFactory.LOG) Log.v("IDMOBILE", this + ".init: width=" + getWidth() + " height=" + getHeight());
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) Log.i("IDMOBILE", this + ".onSizeChanged: " +
                "w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);

        if (h <= 0 || w <= 0) {
            return;
        }

        // Only the first valid size triggers a load; later resizes keep the ad already requested,
        // and a destroyed view loads nothing.
        if (adRequest != null || adView == null) {
        	return;
        }
        
        double density = getResources().getDisplayMetrics().density;
        // Floor, not round, keeps the dp width within the space available. For example, w=1079 at
        // density 3.0 gives 359.67, which floors to 359, while rounding would give 360.
        int width_dpi = (int) Math.floor(w / density);
        int height_dpi = (int) Math.floor(h / density);
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".onSizeChanged: dpi, width=" + width_dpi + " height=" + height_dpi);
        
        // The width is fixed by width_dpi and the SDK chooses the height for the current
        // orientation. The height_dpi value is not used for this size.
        final AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getContext(), width_dpi);
        if (AdFactory.LOG) Log.d("IDMOBILE", this + ".onSizeChanged: adSize=" + adSize);
        
        if (adSize == null) {
        	Analytics.getInstance(getContext()).onEvent("dfp-inline-adaptive-banner-native-failed-toosmall");
            if (listener != null) {
            	listener.onAdFailedToLoad(0, "no size resolved for " + width_dpi + "x" + height_dpi);
            }
        } else {
       		AdManagerAdView resolveAdSizeView = new AdManagerAdView(getContext());
       		resolveAdSizeView.setAdUnitId(adUnitId);
       		final AdSize largestSupportedAdSize = Google.getBiggestSize(width_dpi, height_dpi);
       		// Passing both sizes lets the ad be served at either the adaptive size or the fixed
       		// size that fits.
       		adView.setAdSizes(adSize, largestSupportedAdSize);
    		
    		PrivacyDao dao = new PrivacyDao(getContext());
            Boolean allowPersonalAds = dao.getUseLocation();
            if (allowPersonalAds == null) {
                allowPersonalAds = !dao.getOptOut();
            }
            // Location is passed as null, so no location goes into this request. Personalisation
            // follows the same preference rules as the other DFP views.
            adRequest = Google.getAdManagerAdRequest(null, !allowPersonalAds);
    		new AdManagerAdRequest.Builder().build();
    		adView.loadAd(adRequest);
    		Analytics.getInstance(getContext()).onEvent("dfp-inline-adaptive-banner-native-loading");
        }
    }
    
	@Override
	public AdNetwork getAdNetwork() {
		// Reports a network value separate from the fixed-size DFP views.
		return AdNetwork.DFP_ADAPTIVE;
	}
	
    @Override
    public void destroy() {
    	if (adView != null) {
			adView.destroy();
			// Nulled so pause, resume and a later size change become no-ops afterwards.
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

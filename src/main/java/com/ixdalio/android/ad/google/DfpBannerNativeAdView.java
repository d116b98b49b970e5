/*
 * Holds one Ad Manager ad view for a single ad unit ID and starts loading on its own once layout
 * gives it a non-zero size. On the first such size it converts the size to dp and asks
 * Google.getBiggestSize for the largest supported banner that fits. It then sets the unit ID and
 * size and sends one request. The stored adRequest marks that a load has started, so later size
 * changes do nothing. Failures are passed to the listener in three ways: an SDK load error with
 * its code, no size fitting, or an IllegalStateException while configuring. The last two use code
 * 0.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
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

public class DfpBannerNativeAdView extends NativeAdView {

	/**
	 * Created once in init and kept for the life of this view.
	 */
	private AdManagerAdView adView = null;
	private AdSize adSize;
	/**
	 * Non-null once a request has been built. onSizeChanged checks it so that only one load is
	 * made.
	 */
	private AdManagerAdRequest adRequest = null;
	private String adUnitId;
	private Location location = null;
	
	public DfpBannerNativeAdView(Context context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.new: adUnitId=" + adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
		init();
	}
	
	/**
	 * Builds the child and its listener only. The unit ID and size are set later, in
	 * onSizeChanged, because the size depends on the measured layout.
	 */
	private void init() {
		adView = new AdManagerAdView(getContext());
		adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
        		// The ad's pixel size is converted to dp, rounded, only for logging.
        		double density = getResources().getDisplayMetrics().density;
            	int width_dpi = (int) Math.round(adView.getWidth() / density);
            	int height_dpi = (int) Math.round(adView.getHeight() / density);
            	if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdLoaded: width=" + width_dpi + " height=" + height_dpi);
                Analytics.getInstance(getContext()).onEvent("dfp-native-loaded");
                if (listener != null) {
                	listener.onAdLoaded(DfpBannerNativeAdView.this);
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                int errorCode = adError.getCode();
                // The message is lowercased with hyphens for spaces, e.g. "No fill" becomes
                // "no-fill". That cause is both the event suffix and the message given to the
                // listener.
                String errorCause = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
                if (AdFactory.LOG) Log.e("IDMOBILE", "DfpBannerNativeAdView.onAdFailedToLoad: " +
                        "errorCode=" + errorCode + " cause=" + errorCause);
                Analytics.getInstance(getContext()).onEvent("dfp-native-failed-" + errorCause);
                if (listener != null) {
                	listener.onAdFailedToLoad(errorCode, errorCause);
                }
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdClicked");
                Analytics.getInstance(getContext()).onEvent("dfp-native-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdImpression");
                Analytics.getInstance(getContext()).onEvent("dfp-native-shown");
                super.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdOpened");
                Analytics.getInstance(getContext()).onEvent("dfp-native-opened");
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdClosed");
                Analytics.getInstance(getContext()).onEvent("dfp-native-closed");
                super.onAdClosed();
            }
        });
		
        // The child fills this view and is centred in it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        adView.setLayoutParams(layoutParams);
        
        FrameLayout.LayoutParams centeredLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        centeredLayoutParams.gravity = Gravity.CENTER;
		// This view fills its parent, so its size comes from the space it is given.
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		addView(adView);
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) Log.i("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);

        if (h <= 0 || w <= 0) {
            return;
        }

        // Only the first valid size triggers a load. Any later resize keeps the ad already
        // requested.
        if (adRequest != null) {
        	return;
        }
        
        // Pixels become dp by dividing by density and rounding. For example, w=1080 at density 3.0
        // gives 360, and w=1081 gives 360.33, which rounds to 360.
        double density = getResources().getDisplayMetrics().density;
        int width_dpi = (int) Math.round(w / density);
        int height_dpi = (int) Math.round(h / density);
        if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: dpi, width=" + width_dpi + " height=" + height_dpi);
        
        // Returns null when no supported size fits, which leads to the "toosmall" branch.
        adSize = Google.getBiggestSize(width_dpi, height_dpi);
        if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: adSize=" + adSize);
        
        if (adSize != null) {
        	// An IllegalStateException here is reported as a failure with code 0 instead of
        	// escaping layout. If it is thrown before adRequest is assigned, the guard stays open
        	// and a later size change tries again.
        	try {
        		adView.setAdUnitId(adUnitId);
        		adView.setAdSizes(adSize);
        		PrivacyDao dao = new PrivacyDao(getContext());
                Boolean allowPersonalAds = dao.getUseLocation();
                if (allowPersonalAds == null) {
                    allowPersonalAds = !dao.getOptOut();
                }
                adRequest = Google.getAdManagerAdRequest(location, !allowPersonalAds);
        		adView.loadAd(adRequest);
        		Analytics.getInstance(getContext()).onEvent("dfp-native-loading");
			} catch (IllegalStateException e) {
				if (AdFactory.LOG) Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: IllegalStateException setting adUnitId", e);
        		Analytics.getInstance(getContext()).onEvent("dfp-native-failed-exception");
				if (listener != null) {
					listener.onAdFailedToLoad(0, "IllegalStateException setting adUnitId, adUnitId=" + adUnitId);
				}
			}
        } else {
            // The listener receives code 0 and the dp size that failed, e.g. "no size resolved for
            // 200x30".
            Analytics.getInstance(getContext()).onEvent("dfp-native-failed-toosmall");
            if (listener != null) {
            	listener.onAdFailedToLoad(0, "no size resolved for " + width_dpi + "x" + height_dpi);
            }
        }

    }
    
	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}
	
    @Override
    public void destroy() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "DfpBannerNativeAdView.destroy");
    	if (adView != null) {
			adView.destroy();
		}
		// Clearing adRequest reopens the guard in onSizeChanged.
		if (adRequest != null) {
			adRequest = null;
		}
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "DfpBannerNativeAdView.resume");
    	if (adView != null) {
			adView.resume();
		}
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "DfpBannerNativeAdView.pause");
    	if (adView != null) {
			adView.pause();
		}
    }

}

/*
 * Loads an Ad Manager interstitial for one ad unit, holds it until it is shown, and reports load,
 * show, click, impression, dismissal and failure to the inherited listener and to Analytics.
 * load() builds the request from the stored privacy choices and the location given to the
 * constructor. Its load callback keeps the ad in the interstitial field and attaches a full-screen
 * callback, and show() displays only an ad that is still held. Dismissal, a failed show, a failed
 * load and destroy() all clear the field, so another load() must finish before the next show()
 * does anything.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class DfpInterstitialAd extends InterstitialAd {

	private String adUnitId;
	private Location location;
	/**
	 * The loaded ad, or null when nothing is ready; show() checks it rather than any separate
	 * loaded flag.
	 */
	private AdManagerInterstitialAd interstitial = null;

	public DfpInterstitialAd(Context context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.new: adUnitId=" + adUnitId);
		}
		this.adUnitId = adUnitId;
		this.location = location;
	}

	/**
	 * The shown code holds nothing that needs pausing or resuming, so both lifecycle calls do
	 * nothing.
	 */
	@Override
	public void pause() {
		// NOP
	}

	@Override
	public void resume() {
		// NOP
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}

	@Override
	public void load() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.load");
		}
		// A stored location choice wins; when none is stored (null), location use follows the
		// opt-out flag, so an opted-out user gets useLocation false.
		PrivacyDao privacyDao = new PrivacyDao(context);
		Boolean useLocation = privacyDao.getUseLocation();
		if (useLocation == null) {
			useLocation = !privacyDao.getOptOut();
		}
		// The second argument is the negation of useLocation, so useLocation true passes false and
		// false passes true.
		AdManagerAdRequest adRequest = Google.getAdManagerAdRequest(location,
				!useLocation.booleanValue());
		AdManagerInterstitialAd.load(context,
				adUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
						// The ad is stored, and its content callback attached, before the listener
						// hears of it, so a show() made from the listener's onAdLoaded finds it
						// and reports its events.
						DfpInterstitialAd.this.interstitial = interstitialAd;
						if (AdFactory.LOG) {
							Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdLoaded: listener="
									+ listener);
						}
						Analytics.getInstance(context).onEvent("dfp-interstitial-loaded");
						interstitial.setFullScreenContentCallback(
								new FullScreenContentCallback() {

								@Override
								public void onAdClicked() {
									if (AdFactory.LOG) {
										Log.i("IDMOBILE", "DfpInterstitialAd.load.onAdClicked");
									}
									Analytics.getInstance(context).onEvent("dfp-interstitial-clicked");
									super.onAdClicked();
								}

								@Override
								public void onAdDismissedFullScreenContent() {
									if (AdFactory.LOG) {
										Log.i("IDMOBILE", "DfpInterstitialAd.onAdDismissedFullScreenContent");
									}
									// Dropping the ad here keeps a second show() from replaying an
									// ad that was already closed; the listener hears a dismissal
									// as onAdSkipped.
									DfpInterstitialAd.this.interstitial = null;
									if (listener != null) {
										listener.onAdSkipped(DfpInterstitialAd.this);
									}
									Analytics.getInstance(context).onEvent("dfp-interstitial-closed");
									super.onAdDismissedFullScreenContent();
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									if (AdFactory.LOG) {
										Log.e("IDMOBILE", "DfpInterstitialAd.onAdFailedToShowFullScreenContent: adError="
												+ adError);
									}
									DfpInterstitialAd.this.interstitial = null;
									int errorCode = adError.getCode();
									// The message is lower-cased and its spaces turned into
									// hyphens so it fits an event name; a message "Ab Cd" gives
									// the event "dfp-interstitial-failed-ab-cd".
									String cause = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
									Log.e("IDMOBILE", "DfpInterstitialAd.onAdFailedToShowFullScreenContent: cause="
											+ cause);
									Analytics.getInstance(context).onEvent("dfp-interstitial-failed-" + cause);
									if (listener != null) {
										// A failed show goes to the listener through the same
										// onAdFailedToLoad method as a failed load, with the same
										// code and cause.
										listener.onAdFailedToLoad(errorCode, cause);
									}
									super.onAdFailedToShowFullScreenContent(adError);
								}

								@Override
								public void onAdImpression() {
									if (AdFactory.LOG) {
										Log.i("IDMOBILE", "DfpInterstitialAd.onAdImpression");
									}
									Analytics.getInstance(context).onEvent("dfp-interstitial-impression");
									super.onAdImpression();
								}

								@Override
								public void onAdShowedFullScreenContent() {
									if (AdFactory.LOG) {
										Log.i("IDMOBILE", "DfpInterstitialAd.onAdShowedFullScreenContent");
									}
									Analytics.getInstance(context).onEvent("dfp-interstitial-shown");
									super.onAdShowedFullScreenContent();
								}
									});
						if (listener != null) {
							listener.onAdLoaded(DfpInterstitialAd.this);
						}
						super.onAdLoaded(interstitialAd);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						Log.e("IDMOBILE", "DfpInterstitialAd.onAdFailedToLoad: loadAdError:" + adError.toString());
						DfpInterstitialAd.this.interstitial = null;
						// Load failures build their cause the same way as show failures, so both
						// share one family of analytics event names.
						String cause = Google.getAdmobErrorMessage(adError.getCode()).toLowerCase().replace(" ", "-");
						Analytics.getInstance(context).onEvent("dfp-interstitial-failed-" + cause);
						if (listener != null) {
							listener.onAdFailedToLoad(adError.getCode(), cause);
						}
						super.onAdFailedToLoad(adError);
					}

				});
	}

	@Override
	public void show() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "GoogleInterstitialAd.show: interstitial=" + interstitial);
		}
		if (interstitial != null) {
			// The context must be an Activity or this cast throws ClassCastException; the
			// "showing" event is sent after show returns, not when the ad appears.
			interstitial.show((Activity) context);
			Analytics.getInstance(context).onEvent("dfp-interstitial-showing");
		} else {
			if (AdFactory.LOG) {
				Log.e("IDMOBILE", "GoogleInterstitialAd.show: not ready");
			}
		}
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) {
			Log.i("IDMOBILE", "DfpInterstitialAd.destroy");
		}
		// Only the reference is dropped; show() then logs "not ready" until load() succeeds again.
		interstitial = null;
	}

}

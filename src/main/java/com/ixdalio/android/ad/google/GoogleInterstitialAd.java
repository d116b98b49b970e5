/*
 * Full-screen ad that loads an SDK interstitial on request and shows it later on the same context.
 * load() builds a request from the stored privacy choice and starts an asynchronous load. The load
 * callback stores the ad in the interstitial field, attaches a full-screen callback and then
 * notifies the inherited listener. show() acts only while that field holds an ad. The field is
 * cleared again on dismissal, on a failure to load or show, and by destroy(), after which show()
 * only logs until the next successful load. Each step is also recorded as an analytics event.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

import java.util.Locale;

/**
 * Google interstitial.
 *
 */
public class GoogleInterstitialAd extends InterstitialAd {

    /**
     * Only forwarded to Google.getAdRequest, which ignores it.
     */
    private Location location;
    private String adUnitId;
    /**
     * The loaded ad, or null when none is ready; the SDK callbacks write it and show() reads it.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitial = null;

    /**
     * Constructor.
     *
     * @param adUnitId AdMob id.
     */
    public GoogleInterstitialAd(Activity activity, String adUnitId,
                                Location location) {
        super(activity);

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "GoogleInterstitialAd.new: adUnitId=" + adUnitId);
        }

        this.adUnitId = adUnitId;
        this.location = location;
    }

    @Override
    public void load() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "GoogleInterstitialAd.load()");
        }

        // Same rule as the banner: a stored location preference wins, otherwise the inverse of the
        // opt-out flag is used. When location is not used, the request asks for non-personalized
        // ads.
        PrivacyDao privacyDao = new PrivacyDao(context);
        Boolean useLocation = privacyDao.getUseLocation();
        if (useLocation == null) {
            useLocation = !privacyDao.getOptOut();
        }

        AdRequest adRequest = Google.getAdRequest(location, !useLocation);

        // The SDK load is asynchronous: this call returns at once and the outcome arrives on the
        // callback below.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                context,
                adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        // Stored first so the ad is already in place when the listener is notified
                        // and may call show().
                        interstitial = ad;

                        if (AdFactory.LOG) {
                            Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdLoaded: listener=" + listener);
                        }

                        Analytics.getInstance(context).onEvent("admob-interstitial-loaded");

                        ad.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if (AdFactory.LOG) {
                                            Log.i("IDMOBILE", "GoogleInterstitialAd.onAdDismissedFullScreenContent");
                                        }

                                        // A dismissed ad is spent, so the reference is dropped and
                                        // show() stays idle until load() succeeds again; the
                                        // listener learns of the dismissal through onAdSkipped.
                                        interstitial = null;
                                        if (listener != null) {
                                            listener.onAdSkipped(GoogleInterstitialAd.this);
                                        }

                                        super.onAdDismissedFullScreenContent();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        if (AdFactory.LOG) {
                                            Log.e("IDMOBILE", "GoogleInterstitialAd.onAdFailedToShowFullScreenContent: adError=" + adError);
                                        }

                                        // Cleared for the same reason as on dismissal: this ad
                                        // cannot be shown.
                                        interstitial = null;

                                        // The show error becomes a phrase with spaces turned into
                                        // hyphens; for example, an internal error gives
                                        // admob-interstitial-failed-internal-error, and a code
                                        // outside the four known ones gives unknown-error. It is
                                        // reported through the listener's load-failure method.
                                        String error = Google.getAdmobErrorMessage(adError.getCode());
                                        String cause = error.toLowerCase().replace(" ", "-");
                                        if (AdFactory.LOG) {
                                            Log.d("IDMOBILE", "GoogleInterstitialAd.onAdFailedToShowFullScreenContent: cause=" + cause);
                                        }

                                        Analytics.getInstance(context).onEvent(
                                                "admob-interstitial-failed-" + cause);

                                        if (listener != null) {
                                            listener.onAdFailedToLoad(adError.getCode(), cause);
                                        }

                                        super.onAdFailedToShowFullScreenContent(adError);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        if (AdFactory.LOG) {
                                            Log.i("IDMOBILE", "GoogleInterstitialAd.onAdShowedFullScreenContent");
                                        }

                                        Analytics.getInstance(context).onEvent("admob-interstitial-shown");

                                        super.onAdShowedFullScreenContent();
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        if (AdFactory.LOG) {
                                            Log.i("IDMOBILE", "GoogleInterstitialAd.onAdImpression");
                                        }

                                        Analytics.getInstance(context).onEvent("admob-interstitial-impression");

                                        super.onAdImpression();
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        if (AdFactory.LOG) {
                                            Log.i("IDMOBILE", "GoogleInterstitialAd.onAdClicked");
                                        }

                                        Analytics.getInstance(context).onEvent("admob-interstitial-clicked");

                                        super.onAdClicked();
                                    }
                                });

                        if (listener != null) {
                            // The listener is notified after the full-screen callback is
                            // attached, so a show() it calls synchronously reports its events.
                            listener.onAdLoaded(GoogleInterstitialAd.this);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (AdFactory.LOG) {
                            Log.e("IDMOBILE", "GoogleInterstitialAd.onAdFailedToLoad: loadAdError=" + loadAdError);
                        }

                        interstitial = null;
                        // Domain, code and message are formatted with a fixed English locale so
                        // the %d digits do not vary with the device locale; this string is only
                        // logged.
                        String errorDetail = String
                                .format(
                                        Locale.ENGLISH,
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(),
                                        loadAdError.getCode(),
                                        loadAdError.getMessage());

                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "GoogleInterstitialAd.onAdFailedToLoad: error=" + errorDetail);
                        }

                        String error = Google.getAdmobErrorMessage(loadAdError.getCode());
                        // Hyphens here, unlike the banner's underscores: "no fill" becomes
                        // admob-interstitial-failed-no-fill.
                        String cause = error.toLowerCase().replace(" ", "-");
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "GoogleInterstitialAd.onAdFailedToLoad: cause=" + cause);
                        }

                        Analytics.getInstance(context).onEvent(
                                "admob-interstitial-failed-" + cause);

                        if (listener != null) {
                            listener.onAdFailedToLoad(loadAdError.getCode(), cause);
                        }

                        super.onAdFailedToLoad(loadAdError);
                    }
                });

        // Recorded as soon as the request starts, before the asynchronous callbacks report the
        // result.
        Analytics.getInstance(context).onEvent("admob-interstitial-loading");
    }

    @Override
    public void show() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "GoogleInterstitialAd.show");
        }

        // The cast requires context to be an Activity, which the SDK's show call takes. The
        // showing event is recorded right after the call, while the shown event comes later from
        // the full-screen callback. With nothing loaded, the call only logs.
        if (interstitial != null) {
            interstitial.show((Activity) context);
            Analytics.getInstance(context).onEvent("admob-interstitial-showing");
        } else {
            if (AdFactory.LOG) {
				Log.e("IDMOBILE", "GoogleInterstitialAd.show: not ready");
			}
        }
    }

    @Override
    public void resume() {
        // no-op
    }

    @Override
    public void pause() {
        // no-op
    }

    /**
     * Only drops the reference. It does not cancel a load already in flight, whose onAdLoaded
     * would still store a new ad afterwards.
     */
    @Override
    public void destroy() {
        interstitial = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB;
    }

}

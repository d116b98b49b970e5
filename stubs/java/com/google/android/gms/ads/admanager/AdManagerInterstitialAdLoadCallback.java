// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// Result of AdManagerInterstitialAd.load; both methods are empty so subclasses may call super.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {

    public void onAdLoaded(AdManagerInterstitialAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}

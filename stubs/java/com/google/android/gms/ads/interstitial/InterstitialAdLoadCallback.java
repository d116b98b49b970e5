// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// Result of InterstitialAd.load; both methods are empty so subclasses may call super.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}

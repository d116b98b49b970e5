// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// Events of a shown interstitial or app-open ad; every method is empty so subclasses may call super.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdImpression() {}

    public void onAdFailedToShowFullScreenContent(AdError error) {}

    public void onAdShowedFullScreenContent() {}
}

// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// Events of a banner or native load; every method is empty so subclasses may call super.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdSwipeGestureClicked() {}
}

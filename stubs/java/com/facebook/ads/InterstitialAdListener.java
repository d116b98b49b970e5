// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// Events of an interstitial: those of AdListener plus display and dismissal.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

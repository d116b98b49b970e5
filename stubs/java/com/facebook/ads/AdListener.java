// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// Events of an ad load, shared by banners, interstitials and native ads.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

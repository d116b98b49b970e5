package com.ixdalio.android.ad.common;

/**
 * Events of an ad, whatever its network.
 */
public interface AdListener {

    void onAdLoaded(Ad ad);

    /**
     * Code and message are the network's own, passed through as received.
     */
    void onAdFailedToLoad(int errorCode, String errorMessage);

    /**
     * An interstitial was dismissed.
     */
    void onAdSkipped(Ad ad);

    /**
     * An app-open ad was dismissed.
     */
    void onAdEnded(Ad ad);

}

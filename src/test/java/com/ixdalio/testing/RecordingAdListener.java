package com.ixdalio.testing;

import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;

/** An ad listener that keeps the last loaded ad and counts the failures to load. */
public class RecordingAdListener implements AdListener {

    public Ad loaded;
    public int failures;

    @Override
    public void onAdLoaded(Ad ad) {
        // A later load replaces the kept ad.
        loaded = ad;
    }

    @Override
    public void onAdFailedToLoad(int errorCode, String errorMessage) {
        // The error code and message are dropped; only the count is kept.
        failures++;
    }

    @Override
    public void onAdSkipped(Ad ad) {}

    @Override
    public void onAdEnded(Ad ad) {}
}

// Part of the stand-in for the Google Mobile Ads SDK (not an SDK class): the load and show
// behaviour that the stand-in's interstitial, Ad Manager interstitial and app-open ads share.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class StandInFullScreenAds {

    private StandInFullScreenAds() {}

    /** Posts onLoaded, or onFailed with "No fill" when MobileAds.setNoFillForTests(true) was called. */
    public static void postLoad(final Runnable onLoaded, final Consumer<LoadAdError> onFailed) {
        final boolean noFill = MobileAds.isNoFillForTests();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    onFailed.accept(LoadAdError.noFill());
                } else {
                    onLoaded.run();
                }
            }
        });
    }

    /**
     * Posts onAdShowedFullScreenContent, then onAdDismissedFullScreenContent, to the ad's callback
     * as set when each runs (callers may set it right after show); nothing is drawn.
     */
    public static void postShow(final Supplier<FullScreenContentCallback> callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback.get() != null) {
                    callback.get().onAdShowedFullScreenContent();
                }
            }
        });
        // Dismissal follows straight after showing, where the SDK waits for the user to close the
        // ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback.get() != null) {
                    callback.get().onAdDismissedFullScreenContent();
                }
            }
        });
    }
}

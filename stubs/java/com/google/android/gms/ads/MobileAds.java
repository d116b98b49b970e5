// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// initialize posts onInitializationComplete with an empty adapter map. It also holds the no-fill switch
// of the Google ad stand-ins: setNoFillForTests(true), which only a test calls, makes every later
// load (banner, native, interstitial, app-open) fail with code 3 "No fill"; by default loads succeed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    private static volatile boolean noFillForTests = false;
    private static RequestConfiguration requestConfiguration;
    private static boolean appMuted;

    private MobileAds() {}

    /** Test hook: true makes the Google ad loads fail with "No fill", false (the default) fills them. */
    public static void setNoFillForTests(boolean noFill) {
        noFillForTests = noFill;
    }

    public static boolean isNoFillForTests() {
        return noFillForTests;
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // With no listener nothing happens here; the SDK still initializes.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return Collections.emptyMap();
                    }
                });
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // Only stored here; the SDK applies it to later requests.
        requestConfiguration = configuration;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}

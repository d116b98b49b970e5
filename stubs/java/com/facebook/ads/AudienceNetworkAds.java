// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// initialize does nothing. This class also holds the one switch of the Facebook stand-ins:
// setNoFillForTests(true), which only a test calls, makes every later load (banner, native,
// interstitial) fail with AdError 1001 "No fill"; by default loads succeed.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private static volatile boolean noFillForTests = false;

    private AudienceNetworkAds() {}

    public static void initialize(Context context) {}

    /** Test hook: true makes the Facebook ad loads fail with "No fill", false (the default) fills them. */
    public static void setNoFillForTests(boolean noFill) {
        noFillForTests = noFill;
    }

    public static boolean isNoFillForTests() {
        return noFillForTests;
    }
}

// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// Test mode and test devices are only remembered.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {

    private static boolean testMode;
    private static final Set<String> testDevices = new LinkedHashSet<>();

    private AdSettings() {}

    public static void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}

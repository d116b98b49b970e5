// Stand-in for the Google User Messaging Platform SDK (written from its callers in this project, not from the SDK).
// Debug settings; the stand-in ignores them.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    private ConsentDebugSettings() {}

    public static class Builder {

        public Builder(Context context) {}

        public Builder setDebugGeography(int debugGeography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }

    public static class DebugGeography {

        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }
}

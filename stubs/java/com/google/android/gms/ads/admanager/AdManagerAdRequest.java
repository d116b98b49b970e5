// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// An Ad Manager request: an AdRequest built by its own builder.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest(Map<Class<?>, Bundle> extras) {
        super(extras);
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder() {}

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(extras);
        }
    }
}

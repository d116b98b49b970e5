package com.ixdalio.android.ad.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of ad providers to try for one ad place.
 */
public class Cascade {

    private final List<AdvertProvider> providers = new ArrayList<>();

    public Cascade() {
    }

    public void addProvider(AdvertProvider provider) {
        // Providers are tried in the order added; duplicates are kept.
        providers.add(provider);
    }

    public List<AdvertProvider> getProviders() {
        // The live list, not a copy: changing it changes the cascade.
        return providers;
    }

    /**
     * Used for the places the server config does not list: AdMob only.
     */
    public static Cascade getDefaultCascade() {
        Cascade cascade = new Cascade();
        cascade.addProvider(AdvertProvider.ADMOB);
        return cascade;
    }

    @Override
    public String toString() {
        return "Cascade" + providers;
    }

}

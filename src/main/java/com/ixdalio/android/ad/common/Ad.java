package com.ixdalio.android.ad.common;

/**
 * Any ad this library shows: native views, banners and interstitials.
 */
public interface Ad {

    /**
     * Each implementation returns its own fixed network.
     */
    AdNetwork getAdNetwork();

}

/*
 * Ad formats; ad ids and cascades are chosen per format.
 */
package com.ixdalio.android.ad.common;

public enum AdType {

    NATIVE,
    BANNER,
    INTERSTITIAL;

}

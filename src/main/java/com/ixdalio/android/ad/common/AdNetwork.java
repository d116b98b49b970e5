/*
 * Identifiers of the ad networks that an ad view or provider code can resolve to;
 * ComboNativeAdView reports COMBO until it hosts a network-specific inner view.
 */
package com.ixdalio.android.ad.common;

/**
 * All the possible ad type (i.e. providers).
 */
public enum AdNetwork {

    NONE,
    COMBO,

    MOGOADS,
    ADMOB,
    ADMOB_ADVANCED,
    DFP,
    AMAZON,
    FACEBOOK,
    DFP_APPOPENAD,
    ADMOB_APPOPENAD,
    HUAWEI,
    @Deprecated LEADBOLT,
    @Deprecated SMAATO,
    @Deprecated TEADS,
    @Deprecated YEAHMOBI,
    @Deprecated TENCENT,
    @Deprecated INNERACTIVE,
    @Deprecated MOPUB,
    @Deprecated OGURY,
    @Deprecated ADINCUBE,
    @Deprecated ADX,
    @Deprecated INMOBI,
    @Deprecated MOBFOX,
    @Deprecated DFP_ADVANCED,
    INAPP,
    ADMOB_ADAPTIVE,
    DFP_ADAPTIVE;

}

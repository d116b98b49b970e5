package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.ixdalio.android.ad.common.AdNetwork;

/**
 * AdMob twin of {@link DfpNativeAdView}: the same sizes, view_google_native layouts and events, with
 * an AdMob request.
 */
public class AdmobNativeAdvancedAdView extends DfpNativeAdView {

    /**
     * The location is only logged; requests carry none.
     */
    public AdmobNativeAdvancedAdView(Activity activity, String adUnitId, Location location) {
        super(activity, adUnitId, location);
    }

    @Override
    protected AdRequest getAdRequest(boolean optOut) {
        // AdMob request instead of the DFP one; optOut is passed on unchanged.
        return Google.getAdRequest(optOut);
    }

    @Override
    protected String getEventPrefix() {
        // Keeps this class's analytics events apart from the parent's.
        return "admob-native-advanced";
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB_ADVANCED;
    }
}

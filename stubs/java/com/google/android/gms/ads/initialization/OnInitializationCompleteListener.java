// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// Called once MobileAds.initialize is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}

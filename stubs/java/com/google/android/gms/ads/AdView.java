// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// An AdMob banner; loading and the "Ad" placeholder are in BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}

// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// An Ad Manager banner; setAdSizes keeps the first non-null size. Loading and the "Ad" placeholder
// are in BaseAdView.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class AdManagerAdView extends BaseAdView {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        if (sizes == null) {
            return;
        }
        for (AdSize size : sizes) {
            if (size != null) {
                setAdSize(size);
                return;
            }
        }
    }
}

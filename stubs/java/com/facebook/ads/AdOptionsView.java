// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// The ad choices icon of a native ad; the stand-in's is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}

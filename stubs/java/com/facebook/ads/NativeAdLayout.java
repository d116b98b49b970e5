// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// The container of a native ad's views.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }
}

// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// The media or icon of a native ad: a grey box with the word "Ad" once the ad is registered.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showPlaceholder() {
        removeAllViews();
        addView(StandInLoad.placeholder(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}

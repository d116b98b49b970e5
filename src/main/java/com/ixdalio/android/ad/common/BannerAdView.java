package com.ixdalio.android.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base class for banners; subclasses add their network's view as a child.
 */
public abstract class BannerAdView extends RelativeLayout implements Ad {

    /**
     * Null until setAdListener; subclasses check it before each callback.
     */
    protected AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The network's id of this ad place, e.g. the Audience Network placement id.
     */
    public abstract String getAdId();

    /**
     * The outcome arrives through the listener, not as a return value.
     */
    public abstract void load();

    /**
     * This should be called when the activity is paused
     */
    public abstract void pause();

    /**
     * This should be called when the activity is resumed
     */
    public abstract void resume();

    /**
     * This should be called when the activity is destroyed
     */
    public abstract void destroy();

}

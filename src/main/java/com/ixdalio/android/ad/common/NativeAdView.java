package com.ixdalio.android.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This is the base class for ads that are embedded into the app view
 */
public abstract class NativeAdView extends FrameLayout implements Ad {

    /**
     * Normal layout
     */
    public final static int LAYOUT_NORMAL = 0;

    /**
     * Smaller layout
     */
    public final static int LAYOUT_SMALL = -1;

    /**
     * Taller layout
     */
    public final static int LAYOUT_TALL = 1;

    /**
     * Set by subclasses' owners; may stay null, so callers must check before use.
     */
    protected AdListener listener;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyle and defStyleRes are accepted but not passed on, so every constructor builds the
     * view with context and attrs only.
     */
    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the text color of the ad; does nothing by default.
     */
    public void setTextColor(int textColor) {}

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

package com.ixdalio.android.ad.common;

import android.content.Context;

/**
 * Base class for full screen ads: load() first, then show() once loaded.
 */
public abstract class InterstitialAd implements Ad {

    protected Context context;

    /**
     * Null until setAdListener.
     */
    protected AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    /**
     * Meant for after the listener's onAdLoaded; onAdSkipped follows when the ad is dismissed.
     */
    public abstract void show();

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

/*
 * Shows a native ad by walking an ordered cascade of ad networks, hosting one network-specific
 * NativeAdView at a time as its child. The constructors keep only the networks the factory can
 * serve as native ads. init then builds a forwarding listener and loads the first network. Each
 * failure reported by the inner view advances the cascade index and swaps in a view for the next
 * network, and a failure of the last network reaches the caller's listener. Lifecycle calls are
 * passed on to the current inner view.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboNativeAdView extends NativeAdView {

    private Activity activity;
    private AdFactory factory;
    /**
     * Null unless the color constructor is used; the value is passed as is to the factory for
     * every inner view.
     */
    private Integer backgroundColor = null;
    private Integer textColor = null;

    /**
     * The child view currently shown; it is replaced on fallback and set to null by destroy.
     */
    private NativeAdView innerNative = null;
    private List<AdNetwork> cascade = null;

    private Location location = null;
    private String language = null;

    private String countryIso2 = null;
    private String region = null;

    /**
     * Position in cascade of the network in use, -1 before the first pick; it only grows and stops
     * at the last index.
     */
    private int currentCascadeIndex = -1;
    /**
     * Wraps the inherited listener: skip, load and end events are forwarded directly, while
     * failures drive the fallback.
     */
    private AdListener fallbackListener = null;
    private AdNetwork currentNetwork = null;

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language,
                             String countryIso2, String region) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        // Only networks the factory reports as implemented for NATIVE are kept, so the fallback
        // never asks for an unsupported one; the log shows both lists.
        this.cascade = factory.getImplementedCascade(AdType.NATIVE,cascade);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".new: cascade=" + cascade + ", implemented cascade=" + this.cascade);
        }
        this.location = location;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;

        // Must run after every field is set, since it asks the factory for the first inner view
        // right away.
        init();
    }

    public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language,
                             String countryIso2, String region, int backgroundColor, int textColor) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.NATIVE,cascade);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".new: cascade=" + cascade + ", implemented cascade=" + this.cascade);
        }
        this.location = location;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;
        // The int colors are boxed here; the first constructor leaves them null.
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;

        init();

    }

    private void init() {

        fallbackListener = new AdListener() {

            @Override
            public void onAdSkipped(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", ComboNativeAdView.this + ".onAdSkipped: ad:" + ad + " listener=" + listener);
                }
                if (listener != null)
                    listener.onAdSkipped(ad);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", ComboNativeAdView.this + ".onAdLoaded: ad=" + ad + " listener=" + listener + " cascade=" + cascade);
                }
                if (listener != null)
                    listener.onAdLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(int reason, String errorMessage) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", ComboNativeAdView.this + ".onAdFailedToLoad: cascade=" + cascade + " listener:" + listener);
                }
                // destroy sets cascade to null, so a failure that the old inner view reports later
                // is ignored here.
                if (cascade != null) {
                    // Example with cascade [A, B, C]: index 0 fails and 0 < 2, so B is loaded;
                    // index 1 fails and C is loaded; index 2 fails, 2 < 2 is false, so the failure
                    // is reported.
                    if (currentCascadeIndex < cascade.size() - 1) {
                        currentNetwork = getNextAdNetwork();
                        if (AdFactory.LOG) {
                            Log.i("IDMOBILE", ComboNativeAdView.this + ".onAdFailedToLoad: setting fallback network " + currentNetwork);
                        }
                        // The failed view is destroyed and one for the new network is added, and
                        // that view reports back through this same listener.
                        setInnerNative();
                    } else {
                        if (AdFactory.LOG) {
                            Log.i("IDMOBILE", ComboNativeAdView.this + ".onAdFailedToLoad: no more network to try listener=" + listener);
                        }
                        Analytics.getInstance(activity).onEvent("combo-native-failed");
                        if (listener != null)
                            listener.onAdFailedToLoad(reason, errorMessage);
                    }
                }
            }

            @Override
            public void onAdEnded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", ComboNativeAdView.this + ".onAdEnded: ad=" + ad + " listener=" + listener + " cascade=" + cascade);
                }
                if (listener != null)
                    listener.onAdEnded(ad);
            }

        };

        // currentNetwork is still null during construction, so this picks the first cascade entry;
        // it stays null when the implemented cascade is empty.
        if (currentNetwork == null) {
            currentNetwork = getNextAdNetwork();
        }
        setInnerNative();
    }

    /**
     * Advances the index by one unless it is already at the last entry, where it keeps returning
     * the last network; returns null for a null or empty cascade.
     */
    private AdNetwork getNextAdNetwork() {
        if (cascade == null || cascade.size() == 0)
            return null;
        if (currentCascadeIndex < cascade.size() - 1) {
            currentCascadeIndex++;
        }
        if (AdFactory.LOG) {
            Log.d("IDMOBILE",
                    this + ".getNextAdNetwork: currentNetwork=" + currentNetwork + ", returns " + cascade.get(currentCascadeIndex));
        }
        return cascade.get(currentCascadeIndex);
    }

    /**
     * Creates the first inner view, or replaces the current one only when its network differs from
     * currentNetwork, so a repeated call for the same network keeps the loaded view.
     */
    private void setInnerNative() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".setInnerNative: innerNative=" + innerNative + " paddingLeft=" + paddingLeft
                    + " paddingTop=" + paddingTop + " paddingRight=" + paddingRight + " paddingBottom=" + paddingBottom);
        }
        if (innerNative == null) {
            if (AdFactory.LOG) {
                Log.v("IDMOBILE", this + ".setInnerNative: getting new innerNative");
            }
            addNewInnerNative();
        } else {
            AdNetwork currentAdNetwork = innerNative.getAdNetwork();
            if (currentAdNetwork != currentNetwork) {
                // The old view is destroyed and detached before the new one is added, so at most
                // one child is hosted.
                innerNative.destroy();
                this.removeAllViews();
                addNewInnerNative();
            }
        }
        if (AdFactory.LOG) {
            Log.v("IDMOBILE", this + ".setInnerNative: calling postInvalidate");
        }
        postInvalidate();
    }

    private void addNewInnerNative() {
        // The fallback listener goes to every inner view, which is how their failures come back to
        // this class.
        innerNative = factory.getNewNativeAdView(activity, currentNetwork, true, language, location, countryIso2, region,
                backgroundColor, textColor, fallbackListener);
        // A null from the factory is reported straight to the caller with reason 0, without moving
        // on to the next network.
        if(innerNative == null) {
            if (listener != null)
                listener.onAdFailedToLoad(0, "no native for network " + currentNetwork);
        } else {
            // The child fills this view and is centered in it.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            innerNative.setLayoutParams(lp);
            addView(innerNative);
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        // Before any inner view exists the combo itself is reported; after that, the network of
        // the view actually shown.
        if (innerNative == null)
            return AdNetwork.COMBO;
        return innerNative.getAdNetwork();
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".destroy: innerNative=" + innerNative);
        }
        if (innerNative != null) {
            innerNative.destroy();
            this.removeAllViews();
        }
        // References are dropped and the index is reset, so callbacks that arrive later find a
        // null cascade and do nothing.
        innerNative = null;
        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;

        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".resume: innerNative=" + innerNative);
        }
        if (innerNative != null) {
            innerNative.resume();
        }
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".pause: innerNative=" + innerNative);
        }
        if (innerNative != null) {
            innerNative.pause();
        }
    }

    @Override
    public String toString() {
        // Short identity string used as the prefix of every log line in this class.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        // Only logs the new size; the parent class handles the change.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onAttachedToWindow: width=" + getWidth() + " height=" + getHeight());
        }
    }

}

// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// What AdView and AdManagerAdView share: a load posts one callback on the main looper, onAdLoaded
// (then a grey box with the word "Ad", of the ad size, fills the view) or onAdFailedToLoad with
// "No fill" when MobileAds.setNoFillForTests(true) was called.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean noFill = MobileAds.isNoFillForTests();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (noFill) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                } else {
                    showPlaceholder();
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Here a null size becomes BANNER; the SDK's loadAd throws IllegalStateException when size
        // or unit id is unset.
        AdSize size = adSize != null ? adSize : AdSize.BANNER;
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.DKGRAY);
        box.setBackgroundColor(Color.LTGRAY);
        addView(box, new LayoutParams(Math.round(size.getWidth() * density),
                Math.round(size.getHeight() * density), Gravity.CENTER));
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public void pause() {}

    public void resume() {}

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + adUnitId + " " + adSize + "}";
    }
}

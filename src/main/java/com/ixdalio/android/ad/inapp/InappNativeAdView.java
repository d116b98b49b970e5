/*
 * Fills a native-ad slot with an in-app no-ads offer instead of a network ad. Construction stores
 * billing, the two SKUs, an optional layout and an optional click runnable. It then inflates the
 * layout and attaches a click listener to the icon and button when both prices are known.
 * onMeasure sizes the view to the largest Google ad size that fits the space offered, and
 * onSizeChanged then reports success or failure to the inherited listener, so a result arrives
 * only once the view is laid out.
 */
package com.ixdalio.android.ad.inapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.ad.google.Google;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;

public class InappNativeAdView extends NativeAdView {
    private Billing billing;
    private String inappNoads;
    private String subsNoads;
    private ViewGroup adView;
    private Integer layoutResId;

    private Runnable runnable;

    /**
     * The runnable can be given here, set later through setOnClickListenerRunnable, or left out,
     * in which case clicks open InappBannerDialog.
     */
    public InappNativeAdView(Activity activity, Billing billing,
                             String inappNoads, String subsNoads, Integer layoutResId){
        this(activity,billing,inappNoads,subsNoads,layoutResId,null);
    }

    public InappNativeAdView(Activity activity, Billing billing,
                              String inappNoads, String subsNoads) {
        this(activity, billing, inappNoads, subsNoads, null,null);
    }

    public InappNativeAdView(Activity activity, Billing billing, String inappNoads,
                             String subsNoads, Integer layoutResId, Runnable runnable) {
        super(activity);
        this.billing = billing;
        this.inappNoads = inappNoads;
        this.subsNoads = subsNoads;
        this.layoutResId = layoutResId;
        this.runnable = runnable;
        if(AdFactory.LOG){
            Log.d("IDMOBILE", "InappNativeAdView.new: billing:" + billing + " skus:" + inappNoads + "+" + subsNoads);
        }
        init(activity);
    }

    private void init(Context context) {
        // Both prices must already be known; otherwise the listener stays null and taps on the
        // icon and button do nothing.
        View.OnClickListener onClickListener = null;
        if(billing != null){
            String inappPrice = billing.getPrice(inappNoads);
            String subsPrice = billing.getPrice(subsNoads);
            if(inappPrice != null && subsPrice != null) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AdFactory.LOG) {
                            Log.d("IDMOBILE", "InappNativeAdView.onClick: billing:" + billing + " skus:" + inappNoads + "+" + subsNoads + " runnable=" + runnable);
                        }
                        // runnable is read on each click, so a later setOnClickListenerRunnable
                        // call still applies.
                        if(runnable == null) {
                            if (AdFactory.LOG) {
                                Log.d("IDMOBILE", "InappNativeAdView.onClick: no runnable defined, showing default dialog");
                            }
                            new InappBannerDialog((Activity) getContext(), billing, inappNoads, subsNoads).show();
                        }else {
                            if (AdFactory.LOG) {
                                Log.d("IDMOBILE", "InappNativeAdView.onClick: running defined runnable");
                            }
                            runnable.run();
                        }
                    }
                };
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutResId == null){
            if(AdFactory.LOG){
                Log.d("IDMOBILE", "InappNativeAdView.init: no layout defined, using default: inapp_native");
            }
            layoutResId =  R.layout.inapp_native;
        }
        adView = (ViewGroup) inflater.inflate(layoutResId, this, false);

        // The inflated child fills this view and is centred, so it takes whatever exact size
        // onMeasure picks.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);

        // Any supplied layout must contain banner_app_icon and banner_button, because both are
        // looked up and used without a null check.
        adView.findViewById(R.id.banner_app_icon).setOnClickListener(onClickListener);
        adView.findViewById(R.id.banner_button).setOnClickListener(onClickListener);
        addView(adView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Pixels are converted to dp and truncated before being passed to Google.getBiggestSize;
        // for example, 721 px at density 2.0 gives 360 dp.
        final int availableWidthDp = (int) (availableWidth / density);
        final int availableHeightDp = (int) (availableHeight / density);
        if(AdFactory.LOG){
            Log.d("IDMOBILE", "InappNativeAdView.onMeasure: availableWidth=" + availableWidth + " availableHeight=" + availableHeight);
        }
        if(AdFactory.LOG){
            Log.d("IDMOBILE", "InappNativeAdView.onMeasure: availableWidthDp=" + availableWidthDp + " availableHeightDp=" + availableHeightDp );
        }
        AdSize adSize = Google.getBiggestSize(availableWidthDp, availableHeightDp);
        // When no size fits, measuring falls back to the default rules using the parent's specs.
        if(adSize == null){
            if(AdFactory.LOG){
                Log.d("IDMOBILE", "InappNativeAdView.onMeasure: calling super cause adSize is null");
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // AdSize dimensions are in dp and are scaled back to pixels. For example, a 320x50
            // size at density 2.0 gives an exact 640x100 px view and child.
            final int viewWidth = Math.round(adSize.getWidth() * density);
            final int viewHeight = Math.round(adSize.getHeight() * density);

            final int widthSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
            final int heightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
            measureChild(adView, widthSpec, heightSpec);

            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        if(AdFactory.LOG){
            Log.i("IDMOBILE", "InappNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
        AdSize adSize = null;
        final float density = getContext().getResources().getDisplayMetrics().density;

        // The size is recomputed from the final dimensions rather than taken from onMeasure. This
        // runs on every size change, so the listener can be told more than once.
        adSize = Google.getBiggestSize((int) (w / density), (int) (h / density));
        if(AdFactory.LOG){
            Log.d("IDMOBILE", "InappNativeAdView.onSizeChanged: adSize=" + adSize);
        }

        // Checks run in order: billing, then both prices, then size. The first failure logs its
        // own analytics event and reports error code 0 with a reason, and onAdLoaded is sent only
        // when all three pass.
        if(billing == null){
            Analytics.getInstance(getContext()).onEvent("inapp-native-nobilling");
            if(listener != null) {
                listener.onAdFailedToLoad(0, "no billing");
            }
        } else {

            String inappPrice = billing.getPrice(inappNoads);
            String subsPrice = billing.getPrice(subsNoads);
            if(inappPrice == null || subsPrice == null) {
                Analytics.getInstance(getContext()).onEvent("inapp-native-noprices");
                if(listener != null){
                    listener.onAdFailedToLoad(0, "no prices");
                }
            }else {
                if (adSize == null) {
                    Analytics.getInstance(getContext()).onEvent("inapp-native-failed-toosmall");
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "parent too small to display ad");
                    }
                } else {
                    Analytics.getInstance(getContext()).onEvent("inapp-native-loaded");
                    if (listener != null) {
                        listener.onAdLoaded(this);
                    }
                }
            }
        }
    }

    public void setOnClickListenerRunnable(Runnable runnable){
        this.runnable = runnable;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.INAPP;
    }

    /**
     * No resources are held, so pause, resume and destroy have nothing to release.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
    }
}

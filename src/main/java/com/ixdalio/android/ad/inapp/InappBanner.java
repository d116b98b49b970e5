/*
 * Shows an in-app banner that offers ad removal instead of a network ad. The constructor stores
 * the billing object and the one-time and subscription SKUs. init then inflates the banner and
 * wires one click listener to it, but only when billing already has prices for both SKUs. A click
 * runs the runnable set through setOnClickListenerRunnable if there is one; otherwise it opens
 * InappBannerDialog for the two SKUs. The adUnitId picks the banner background, and because
 * nothing is fetched the lifecycle methods do no work.
 */
package com.ixdalio.android.ad.inapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.billing.Billing;

public class InappBanner extends BannerAdView {
    private ViewGroup adView;
    private final String adUnitId;
    private final Billing billing;
    private final String noadsOtSku;
    private final String noadsSubSku;
    private final Integer layoutResId;

    private Runnable runnable;
    private LinearLayout bannerInnerLayout;

    /**
     * A null layout id takes the default path in init, which also picks the background from
     * adUnitId.
     */
    public InappBanner(Activity activity, String adUnitId,
                       Billing billing, String noadsOtSku, String noadsSubSku) {
        this(activity, adUnitId, billing, noadsOtSku, noadsSubSku, null);
    }

    public InappBanner(Activity activity, String adUnitId,
                       Billing billing, String noadsOtSku, String noadsSubSku, Integer layoutResId) {
        super(activity);
        this.adUnitId = adUnitId;
        this.billing = billing;
        this.noadsOtSku = noadsOtSku;
        this.noadsSubSku = noadsSubSku;
        this.layoutResId = layoutResId;

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "InappBanner: new instance, id: " + adUnitId +
                    " billing=" + billing + " skus: " + noadsOtSku + " " + noadsSubSku);
        }
        init(activity);
    }

    private void init(Context context) {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "InappBanner.init context: " + context);
        }
        // Prices are read only once, here. If billing has no price yet for either SKU, the
        // listener stays null and clicks do nothing, even if prices arrive later.
        View.OnClickListener onClickListener = null;
        if (billing != null &&
                billing.getPrice(noadsOtSku) != null &&
                billing.getPrice(noadsSubSku) != null) {

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE",
                                "InappBanner clicked: billing: " + billing
                                + " skus: " + noadsOtSku + " " + noadsSubSku + " runnable=" + runnable);
                    }
                    // runnable is read at click time, so a runnable set after construction still
                    // takes effect.
                    if (runnable == null) {
                        // getContext returns the Activity passed to super in the constructor, so
                        // this cast holds.
                        new InappBannerDialog((Activity) getContext(),
                                billing, noadsOtSku, noadsSubSku).show();
                    } else {
                        runnable.run();
                    }
                }
            };
        } else {
            Log.e("IDMOBILE", "InappBanner.init: prices are not defined, not setting click listener");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // On the default path both the content and the button get the listener. adUnitId must be
        // non-null here, because selectBannerLayout switches on it and a switch on a null String
        // throws NullPointerException.
        if (layoutResId == null) {
            adView = (ViewGroup) inflater.inflate(
                    R.layout.inapp_banner, this, false);

            adView.findViewById(R.id.banner_content).setOnClickListener(onClickListener);
            adView.findViewById(R.id.banner_button).setOnClickListener(onClickListener);
            addView(adView);
            selectBannerLayout(adUnitId);
        }else {
            adView = (ViewGroup) inflater.inflate(
                    R.layout.inapp_banner, this, false);
            addView(adView);

        }
        // The outer view also gets the listener so that taps outside the child views act the same
        // way; a null listener leaves them with no action.
        this.setOnClickListener(onClickListener);

    }

    public void setOnClickListenerRunnable(Runnable runnable){
        this.runnable = runnable;
    }
    @Override
    public String getAdId() {
        return adUnitId;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.INAPP;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
    }

    /**
     * The banner content is local, so loading only logs and notifies no listener.
     */
    @Override
    public void load() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "InappBanner.load ");
        }

    }

    private void selectBannerLayout(String adUnitId){
        switch(adUnitId){
            case "women-horoscope":
                adView.setBackgroundResource(R.drawable.womenhoroscope_inapp_banner);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "InappBanner.selectBannerLayout: case women-horoscope, adUnitId: " + adUnitId);
                }
                break;
            case "my-horoscope":
                adView.setBackgroundResource(R.drawable.myhoroscope_inapp_banner);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "InappBanner.selectBannerLayout: case my-horoscope, adUnitId: " + adUnitId);
                }
                break;

            // Any other id gets the purple background and reveals banner_inner_layout. The two
            // named ids only change the background and leave that layout's visibility as the XML
            // sets it.
            default:
                bannerInnerLayout = (LinearLayout) adView.findViewById(R.id.banner_inner_layout);
                adView.setBackgroundResource(R.drawable.purple_horoscope_inapp_banner_background);
                bannerInnerLayout.setVisibility(View.VISIBLE);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "InappBanner.selectBannerLayout: default case, layout file , adUnitId: " + adUnitId);
                }

        }


    }
}

/*
 * Shows a banner ad inside a WebView and reports the outcome to a listener and to Analytics. The
 * constructor stores the product, place and language, then builds a 50 dp tall view holding a
 * vertical LinearLayout with a transparent WebView. load() assembles a query URL from the stored
 * values and loads it. The WebViewClient callbacks then raise either onAdLoaded or
 * onAdFailedToLoad. The failed flag ties these steps together: load() clears it, onReceivedError
 * sets it, and onPageFinished reads it. A listener should therefore be set before load() is
 * called, or the result is only counted in Analytics.
 */
package com.ixdalio.android.ad.mogoads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

public class MogoadsBannerAdView extends BannerAdView {

    private int productId;
    private int placeId;
    private String language;

    private WebView webView;
    /**
     * True once the current load has reported an error; it stops the later onPageFinished from
     * also reporting success.
     */
    private boolean failed = false;

    public MogoadsBannerAdView(Activity activity, int productId, int placeId, String language) {
        super(activity);

        this.productId = productId;
        this.placeId = placeId;
        this.language = language;

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MogoadsBannerAdView: new instance: productId=" + productId + " placeId=" + placeId);
        }

        init();
    }

    @Override
    public String getAdId() {
        return "mogoads";
    }

    private void init() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MogoadsBannerAdView.init");
        }

        double density = getResources().getDisplayMetrics().density;
        // Banner height in pixels is 50 dp times the screen density, so density 2.0 gives 100 px
        // and density 1.5 gives 75 px after the rounding below.
        double mogoadsHeight = 50 * density;

        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Math.round(mogoadsHeight)));

        LinearLayout holder = new LinearLayout(getContext());
        holder.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder.setOrientation(LinearLayout.VERTICAL);

        // web view
        webView = new WebView(getContext());
        webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A transparent background lets the host layout show through until the ad content draws.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MogoadsBannerAdView.shouldOverrideUrlLoading: view=" + view + " url=" + url);
                }

                String prefix = "mogo:extlink:";

                if (url.startsWith(prefix)) {
                    String externalUrl = url.substring(prefix.length());
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE", "MogoadsBannerAdView.shouldOverrideUrlLoading: externalUrl=" + externalUrl);
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves the system to pick the handler
                    // from the action, the browsable category and the data URI alone.
                    browserIntent.setComponent(null);
                    browserIntent.setSelector(null);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is
                    // not an Activity.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.setData(Uri.parse(externalUrl));
                    getContext().startActivity(browserIntent);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MogoadsBannerAdView.onPageFinished: view=" + view + " url=" + url);
                }

                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "MogoadsBannerAdView.onPageFinished: width=" + getWidth() + " height=" + getHeight());
                }

                // A page that failed still finishes; its failure has already been reported.
                if (failed) {
                    return;
                }

                Analytics.getInstance(getContext()).onEvent("mogoads-banner-loaded");

                // The web view becomes visible only after a load that reported no error.
                webView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAdLoaded(MogoadsBannerAdView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MogoadsBannerAdView.onReceivedError: errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag is set before the listener is told, so the onPageFinished that follows
                // a failed page returns early instead of reporting a load.
                failed = true;

                Analytics.getInstance(getContext()).onEvent("mogoads-banner-failed");
                if (listener != null) {
                    // The message passed on joins the WebView's description with the failing URL.
                    listener.onAdFailedToLoad(errorCode, description + " | failingUrl=" + failingUrl);
                }
            }
        });

        holder.addView(webView);
        this.addView(holder);
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MogoadsBannerAdView.destroy: wv=" + webView);
        }
        // The null check lets destroy run more than once; removeAllViews detaches the holder
        // layout along with the web view.
        if (webView != null) {
            webView.destroy();
            removeAllViews();
            webView = null;
        }
        language = null;
        // The ids are set to -1 once the view is destroyed.
        productId = -1;
        placeId = -1;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOGOADS;
    }

    @Override
    public void load() {
        // Query parameters are product id, place id, a fixed platform value of 2, the app version
        // name from AppUtil, and the language.
        StringBuilder builder = new StringBuilder();
        builder.append("http://www.adserver.example/webapps/webapps_ads.php?");
        builder.append("prod_id=").append(productId);
        builder.append("&sub_prod=").append(placeId);
        builder.append("&plateform=2");
        builder.append("&version=").append(AppUtil.getVersionName(getContext()));
        builder.append("&lang=").append(language);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "MogoadsBannerAdView.load: url=" + builder);
        }
        // Clearing the flag before loadUrl stops an error from an earlier load from hiding the
        // success of this one.
        failed = false;
        webView.loadUrl(builder.toString());

        Analytics.getInstance(getContext()).onEvent("mogoads-banner-loading");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "MogoadsBannerAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }

        super.onSizeChanged(w, h, oldw, oldh);

        if (h > 0 && w > 0) {
            double density = getResources().getDisplayMetrics().density;
            // Pixels are converted to dp by rounding down, so w=1080 at density 3.0 gives 360. The
            // results are used only for logging.
            int width = (int) Math.floor(w / density);
            int height = (int) Math.floor(h / density);

            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "MogoadsBannerAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
            }
        }
    }

    @Override
    public void pause() {
        // nothing to do
    }

    @Override
    public void resume() {
        // nothing to do
    }
}

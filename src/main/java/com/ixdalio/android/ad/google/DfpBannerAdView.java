/*
 * Shows a Google Ad Manager banner inside this view and works through a list of ad unit IDs in
 * order. The constructor builds a child ad view for the first ID, but nothing is requested until
 * load() is called. When a load fails, the shared listener moves index forward, builds a fresh
 * child for the next ID and loads again. Only a failure on the last ID reaches the listener. The
 * fields adUnitIds, index, adSize and adListener are shared by every child built this way. When
 * there is more than one ID, each analytics event name ends with the current index.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DfpBannerAdView extends BannerAdView {

    private static final boolean LOG = AdFactory.LOG;

    private AdManagerAdView adView = null;
    /**
     * Ad unit IDs are tried in list order. index selects the one currently in use.
     */
    private List<String> adUnitIds = null;
    /**
     * index starts at 0 and only goes up. It stays inside the list because it is incremented only
     * while it is below the last position.
     */
    private int index = 0;
    private AdSize adSize;
    /**
     * One listener instance is attached to every child ad view. It must exist before
     * setupAdManagerAdView runs, which init guarantees.
     */
    private AdListener adListener;
    private Location location = null;
    
    public DfpBannerAdView(Context context, String adUnitId, String adSize, Location location) {
        super(context);
        if (LOG) Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitId=" + adUnitId);
        this.adUnitIds = new ArrayList<String>();
        this.adUnitIds.add(adUnitId);
        this.location = location;
        init(adSize);
    }

    public DfpBannerAdView(Context context, List<String> adUnitIds, String adSize, Location location) {
        super(context);
        if (LOG) Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitIds=" + adUnitIds);
        // The list must hold at least one ID, because init reaches setupAdManagerAdView, which
        // reads adUnitIds.get(index) with index 0.
        this.adUnitIds = adUnitIds;
        this.location = location;
        init(adSize);
    }

    @Override
    public String getAdId() {
        // Returns the ID currently being tried, or null when there is no list or the list is
        // empty.
        return adUnitIds == null || adUnitIds.size() == 0 ? null : adUnitIds.get(index);
    }

    /**
     * Replaces any existing child with a new ad view for adUnitIds[index], reusing the same size
     * and listener. A new view is needed because each view gets its ad unit ID set once, here.
     */
    private void setupAdManagerAdView() {
        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.setupAdManagerAdView: adSize=" + adSize);
        // This method leaves at most one child, so child 0 is the previous ad view. It is
        // destroyed before removal so its ad is released.
        if (getChildCount() > 0) {
            if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.setupAdManagerAdView: destroying and removing existing AdManagerAdView");
            AdManagerAdView adManagerAdView = (AdManagerAdView) getChildAt(0);
            adManagerAdView.destroy();
            removeAllViews();
        }
        adView = new AdManagerAdView(getContext());
        adView.setId(ViewUtil.generateViewId());
        adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        adView.setAdSizes(adSize);
        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.setupAdManagerAdView: index=" + index + " adUnitId=" + adUnitIds.get(index));
        adView.setAdUnitId(adUnitIds.get(index));
        adView.setAdListener(adListener);
        addView(adView);
    }

    private void init(String size) {

        // The size string is parsed once and reused by every child that fallback builds.
        this.adSize = Google.parse(size);
        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.init: adSize=" + adSize);

        adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded: index=" + index + " adUnitId=" + adUnitIds.get(index));
                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded: width=" + getWidth() + " height=" + getHeight());
                // With 3 IDs, a load at index 1 logs "dfp-banner-loaded-#1". With a single ID the
                // suffix is dropped.
                String eventName = adUnitIds.size() > 1 ? "dfp-banner-loaded-#" + index : "dfp-banner-loaded";
                Analytics.getInstance(getContext()).onEvent(eventName);
                if (listener != null) {
                    listener.onAdLoaded(DfpBannerAdView.this);
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (LOG) Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: error=" + adError);
                int errorCode = adError.getCode();
                String message = Google.getAdmobErrorMessage(errorCode);
                if (LOG) Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: index=" + index + " errorCode=" + errorCode + " message=" + message);

                String eventName = adUnitIds.size() > 1 ? "dfp-banner-failed-#" + index : "dfp-banner-failed";
                // The cause is the message lowercased with spaces turned into hyphens, e.g. "No
                // fill" at index 0 of two IDs gives "dfp-banner-failed-#0-no-fill".
                String errorCause = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
                Analytics.getInstance(getContext()).onEvent(eventName + "-" + errorCause);

                // Example with 2 IDs: a failure at index 0 moves to index 1, rebuilds the child
                // and loads again. A failure at index 1 is reported to the listener.
                if (index == adUnitIds.size() - 1) {
                    if (LOG) Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: last index reached, listener=" + listener);
                    if (listener != null) {
                        listener.onAdFailedToLoad(errorCode, message);
                    }
                } else {
                    index++;
                    setupAdManagerAdView();
                    load();
                }
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdOpened() {
                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdOpened");
                Analytics.getInstance(getContext()).onEvent("dfp-banner-opened");
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onAdClosed");
                Analytics.getInstance(getContext()).onEvent("dfp-banner-closed");
                super.onAdClosed();
            }

        };

        setupAdManagerAdView();
    }

    @Override
    public void destroy() {
        // The null check makes a second destroy do nothing. load() uses adView directly, so it
        // must not be called after destroy.
        if (adView != null) {
            adView.destroy();
            adView = null;
            this.removeAllViews();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void load() {
        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.load: " + adUnitIds.size() + " ids");
        PrivacyDao dao = new PrivacyDao(getContext());
        // A stored location preference decides personalisation. When it is unset (null), personal
        // ads are allowed unless the user opted out.
        Boolean allowPersonalAds = dao.getUseLocation();
        if (allowPersonalAds == null) {
            allowPersonalAds = !dao.getOptOut();
        }
        // The second argument is the negated flag. For example, opt-out true with no location
        // preference gives allowPersonalAds false, so true is passed here.
        AdManagerAdRequest admobRequest = Google.getAdManagerAdRequest(location, !allowPersonalAds);
        adView.loadAd(admobRequest);
        String eventName = adUnitIds.size() > 1 ? "dfp-banner-loading-#" + index : "dfp-banner-loading";
        Analytics.getInstance(getContext()).onEvent(eventName);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (LOG) Log.i("IDMOBILE", "DfpBannerAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes occur during layout and are ignored.
        if (h <= 0 || w <= 0) {
            return;
        }

        // The dp values are computed only for the log line.
        double density = getResources().getDisplayMetrics().density;
        int width_dpi = (int) Math.round(w / density);
        int height_dpi = (int) Math.round(h / density);
        if (LOG) Log.d("IDMOBILE", "DfpBannerAdView.onSizeChanged: dpi, width=" + width_dpi + " height=" + height_dpi);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP;
    }

}

package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

/**
 * AdMob twin of {@link DfpNativeAdView}: the first non-zero size picks an ad size and one of the
 * view_google_native layouts, then an AdMob native ad is loaded and inflated into this view.
 */
public class AdmobNativeAdvancedAdView extends NativeAdView {

    private final String adUnitId;
    private AdSize adSize;
    private NativeAd nativeAd;
    private com.google.android.gms.ads.nativead.NativeAdView nativeAdView;
    private int viewHeightDp;
    private int viewWidthDp;

    /**
     * The location is only logged; requests carry none.
     */
    public AdmobNativeAdvancedAdView(Activity activity, String adUnitId, Location location) {
        super(activity);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId + " location:" + location);
        }
        this.adUnitId = adUnitId;
    }

    private void load() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".load: adUnitId:" + adUnitId);
        }
        AdLoader adLoader = new AdLoader.Builder(getContext(), adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "onNativeAdLoaded");
                }
                showNative(ad);
                if (listener != null) {
                    listener.onAdLoaded(AdmobNativeAdvancedAdView.this);
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-advanced-loaded");
            }
        })
        .withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "onAdLoaded");
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("IDMOBILE", "onNativeAdLoaded: adError:" + adError);
                if (listener != null) {
                    listener.onAdFailedToLoad(adError.getCode(), adError.getMessage());
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-advanced-failed");
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdImpression");
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-advanced-impression");
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdClicked");
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-advanced-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdSwipeGestureClicked");
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-advanced-swiped");
                super.onAdSwipeGestureClicked();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdOpened");
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-advanced-opened");
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdClosed");
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-advanced-closed");
                super.onAdClosed();
            }
        })
        .withNativeAdOptions(new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .build())
        .build();

        PrivacyDao privacyDao = new PrivacyDao(getContext());
        adLoader.loadAd(Google.getAdRequest(privacyDao.getOptOut()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);

        if (h > 0 && w > 0 && adSize == null) {
            final double scale = getResources().getDisplayMetrics().density;
            viewWidthDp = (int) Math.round(w / scale);
            viewHeightDp = (int) Math.round(h / scale);
            adSize = Google.getBiggestSize(viewWidthDp, viewHeightDp);

            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".onSizeChanged: dpi, widthDp=" + viewWidthDp + " heightDp=" + viewHeightDp
                        + " adSize=" + adSize);
            }

            Resources resources = getContext().getResources();
            int bannerImageSizeDp = resources.getDimensionPixelSize(R.dimen.dfp_native_banner_image_size);

            if (adSize == null || h < bannerImageSizeDp) {
                Log.e("IDMOBILE", this + ".onSizeChanged: no size resolved for " + viewWidthDp + "x"
                        + viewHeightDp);
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no size resolved for " + viewWidthDp + "x" + viewHeightDp);
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-advanced-failed-toosmall");
                return;
            }
            this.load();
            Analytics.getInstance(getContext()).onEvent("admob-native-advanced-loading");
        }
    }

    private void showNative(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        float aspectRatio = 1.0f;
        if (nativeAd.getMediaContent() != null) {
            aspectRatio = nativeAd.getMediaContent().getAspectRatio();
        }
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".showNative: aspectRatio=" + aspectRatio + " viewHeightDp:" + viewHeightDp);
        }

        int layoutId;
        if (viewHeightDp < 250) {
            layoutId = R.layout.view_google_native_horizontal_nomedia;
        } else if (viewHeightDp < 338) {
            layoutId = R.layout.view_google_native_small;
        } else {
            layoutId = R.layout.view_google_native;
        }
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".showNative: layoutId=" + layoutId);
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        com.google.android.gms.ads.nativead.NativeAdView adView = (com.google.android.gms.ads.nativead.NativeAdView) inflater
                .inflate(
                layoutId, this, false);

        FrameLayout wrapper = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        wrapper.setLayoutParams(params);
        wrapper.setForegroundGravity(Gravity.CENTER);

        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);
        adView.setForegroundGravity(Gravity.CENTER);

        wrapper.addView(adView);
        this.addView(wrapper);
        nativeAdView = adView;

        populateNativeAdView(nativeAd, adView);
    }

    /**
     * Populates a {@link com.google.android.gms.ads.nativead.NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView the view to be populated
     */
    private void populateNativeAdView(NativeAd nativeAd, com.google.android.gms.ads.nativead.NativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        if (adView.findViewById(R.id.ad_stars) != null) {
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        }
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        if (adView.findViewById(R.id.ad_advertiser) != null) {
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }

        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (mediaView != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }

        if (adView.getBodyView() != null) {
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (adView.getIconView() != null) {
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon()
                        .getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }
        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }
        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }
        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        adView.setNativeAd(nativeAd);

        VideoController videoController = nativeAd.getMediaContent().getVideoController();

        if (videoController.hasVideoContent()) {
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".populateNativeAdView: aspectRatio="
                        + nativeAd.getMediaContent().getAspectRatio());
            }

            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    if (AdFactory.LOG) {
                        Log.d("IDMOBILE", this + ".onVideoEnd");
                    }
                    super.onVideoEnd();
                }
            });
        }
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".destroy");
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".resume");
        }
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".pause");
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB_ADVANCED;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}

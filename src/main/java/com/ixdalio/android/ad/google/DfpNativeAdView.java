/*
 * Displays an Ad Manager native ad sized to whatever space the view is given. The first positive
 * size from onSizeChanged is converted to dp, checked against Google.getBiggestSize and a minimum
 * pixel height, and only then does load() request an ad. The loaded ad goes to showNative, which
 * picks a layout by height, inflates it into a wrapper, fills it with populateNativeAdView and
 * keeps nativeAd and nativeAdView so that destroy() can release them. Every outcome is reported to
 * the inherited listener and to Analytics under getEventPrefix(); subclasses can override that
 * prefix and getAdRequest.
 */
package com.ixdalio.android.ad.google;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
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

public class DfpNativeAdView extends NativeAdView {

    private final String adUnitId;
    /**
     * Set once, on the first positive size; while it stays non-null, later size changes start no
     * new load.
     */
    private AdSize adSize;
    private NativeAd nativeAd;
    private com.google.android.gms.ads.nativead.NativeAdView nativeAdView;
    /**
     * Both dp values are written in onSizeChanged before load() runs, and showNative reads
     * viewHeightDp to pick its layout.
     */
    private int viewHeightDp;
    private int viewWidthDp;

    /**
     * Nothing is requested here; loading waits until the view has a positive size.
     */
    public DfpNativeAdView(Context context, String adUnitId) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId);
        }
        this.adUnitId = adUnitId;
    }

    @Deprecated
    public DfpNativeAdView(Context context, String adUnitId, Location location) {
        // Location is only logged, it is not used for the request
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: adUnitId=" + adUnitId + " location:" + location);
        }
        this.adUnitId = adUnitId;
    }

    /**
     * The loader combines three parts: the native-ad listener that fills this view, an AdListener
     * that only reports events, and options asking for landscape media; only the opt-out flag
     * shapes the request.
     */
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
                // The view is filled before the listener hears onAdLoaded, so the listener finds a
                // populated view.
                showNative(ad);
                if (listener != null) {
                    listener.onAdLoaded(DfpNativeAdView.this);
                }
                Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-loaded");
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
                    // Here the listener gets the SDK's own code and message, and the analytics
                    // event carries no cause.
                    listener.onAdFailedToLoad(adError.getCode(), adError.getMessage());
                }
                Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-failed");
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdImpression() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdImpression");
                }
                Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-impression");
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdClicked");
                }
                Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-clicked");
                super.onAdClicked();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdSwipeGestureClicked");
                }
                Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-swiped");
                super.onAdSwipeGestureClicked();
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdOpened");
                }
                Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-opened");
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "onAdClosed");
                }
                Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-closed");
                super.onAdClosed();
            }
        })
        .withNativeAdOptions(new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .build())
        .build();

        PrivacyDao privacyDao = new PrivacyDao(getContext());
        adLoader.loadAd(getAdRequest(privacyDao.getOptOut()));
    }

    /** The request of the ad network; an opted-out user gets non-personalized ads. */
    protected AdRequest getAdRequest(boolean optOut) {
        return Google.getAdManagerAdRequest(optOut);
    }

    /** The start of this view's analytics event names. */
    protected String getEventPrefix() {
        return "dfp-native";
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);

        // The adSize == null guard makes the load start at most once per view; if getBiggestSize
        // returns null, adSize stays null and a later size change tries again.
        if (h > 0 && w > 0 && adSize == null) {
            final double scale = getResources().getDisplayMetrics().density;
            // Pixels are divided by the screen density to get dp; for example, w=1080 and h=750 at
            // density 3.0 give 360x250 dp.
            viewWidthDp = (int) Math.round(w / scale);
            viewHeightDp = (int) Math.round(h / scale);
            adSize = Google.getBiggestSize(viewWidthDp, viewHeightDp);

            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".onSizeChanged: dpi, widthDp=" + viewWidthDp + " heightDp=" + viewHeightDp
                        + " adSize=" + adSize);
            }

            Resources resources = getContext().getResources();
            int bannerImageSizePx = resources.getDimensionPixelSize(R.dimen.dfp_native_banner_image_size);

            // A resolved ad size is not enough: the pixel height must also reach the banner image
            // dimension. The failure goes to the listener with code 0. If adSize was resolved but
            // the height is too small, adSize stays set, so no later resize retries the load.
            if (adSize == null || h < bannerImageSizePx) {
                Log.e("IDMOBILE", this + ".onSizeChanged: no size resolved for " + viewWidthDp + "x"
                        + viewHeightDp);
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no size resolved for " + viewWidthDp + "x" + viewHeightDp);
                }
                Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-failed-toosmall");
                return;
            }
            this.load();
            // The "loading" event is sent right after the request is made, before any callback.
            Analytics.getInstance(getContext()).onEvent(getEventPrefix() + "-loading");
        }
    }

    private void showNative(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        // Without media content the ratio stays 1.0, which counts as square in every test below.
        float aspectRatio = 1.0f;
        if (nativeAd.getMediaContent() != null) {
            aspectRatio = nativeAd.getMediaContent().getAspectRatio();
        }
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".showNative: aspectRatio=" + aspectRatio + " viewHeightDp:" + viewHeightDp);
        }

        int layoutId = R.layout.view_google_native;
        // The height in dp picks the layout: below 250 gives the horizontal layout with no media,
        // 250 to 337 gives the small layout, and 338 or more gives view_google_native whatever the
        // aspect ratio. For example, 250 dp picks small and 338 dp picks the full layout.
        if (viewHeightDp < 250) {
            layoutId = R.layout.view_google_native_horizontal_nomedia;
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".showNative: using view_google_native_horizontal_nomedia");
            }
        } else if (viewHeightDp < 338) {
            layoutId = R.layout.view_google_native_small;
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".showNative: using view_google_native_small");
            }
        } else {
            if (aspectRatio < 0.9) {
                layoutId = R.layout.view_google_native;
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", this + ".showNative: using view_google_native");
                }
            } else {
                layoutId = R.layout.view_google_native;
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", this + ".showNative: using view_google_native");
                }
            }
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as parent but attachToRoot false lets layout attributes resolve
        // while leaving the view free to be placed in the wrapper below.
        com.google.android.gms.ads.nativead.NativeAdView adView = (com.google.android.gms.ads.nativead.NativeAdView) inflater
                .inflate(
                layoutId, this, false);

        // The wrapper fills this view, and the ad view inside it spans the width and wraps its
        // height, centered, so a shorter ad sits in the middle of the slot.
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
        // Kept so that destroy() can release the SDK view as well as the ad.
        nativeAdView = adView;

        populateNativeAdView(nativeAd, adView);

        // The three adjustments run only when the chosen layout is view_google_native_resizing;
        // they rely on that layout's main_layout, ad_media, ad_body and ad_stars ids.
        if (layoutId == R.layout.view_google_native_resizing) {
            adjustMediaViewAspectRatio(adView, aspectRatio);
            adjustLayoutConstraints(adView, aspectRatio);
            adjustLayoutVisibility(adView);
        }
    }

    private void adjustLayoutConstraints(com.google.android.gms.ads.nativead.NativeAdView adView, float aspectRatio) {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".adjustLayoutConstraints: aspectRatio:" + aspectRatio);
        }
        // Wide media: put the icon and headline in a row above ad_media
        if (aspectRatio >= 1.2f) {
            ConstraintLayout mainLayout = adView.findViewById(R.id.main_layout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mainLayout);
            // The old top and start anchors are cleared first so they cannot compete with the new
            // connections.
            constraintSet.clear(R.id.ad_app_icon, ConstraintSet.TOP);
            constraintSet.clear(R.id.ad_headline, ConstraintSet.TOP);
            constraintSet.clear(R.id.ad_headline, ConstraintSet.START);
            // ad_app_icon sits at the top start of the parent, above ad_media
            constraintSet.connect(R.id.ad_app_icon, ConstraintSet.START, ConstraintSet.PARENT_ID,
                    ConstraintSet.START);
            constraintSet.connect(R.id.ad_app_icon, ConstraintSet.BOTTOM, R.id.ad_media, ConstraintSet.TOP);
            constraintSet.connect(R.id.ad_app_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

            // ad_headline starts with ad_app_icon and ends with the parent
            constraintSet.connect(R.id.ad_headline, ConstraintSet.START, R.id.ad_app_icon, ConstraintSet.END);
            constraintSet.connect(R.id.ad_headline, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(R.id.ad_headline, ConstraintSet.TOP, R.id.ad_app_icon, ConstraintSet.TOP);
            constraintSet.connect(R.id.ad_headline, ConstraintSet.BOTTOM, R.id.ad_app_icon, ConstraintSet.BOTTOM);

            // ad_media starts below ad_app_icon
            constraintSet.connect(R.id.ad_media, ConstraintSet.TOP, R.id.ad_app_icon, ConstraintSet.BOTTOM);
            // Changes made to the ConstraintSet have no effect on the layout until applyTo runs.
            constraintSet.applyTo(mainLayout);
        }
    }

    private void adjustLayoutVisibility(com.google.android.gms.ads.nativead.NativeAdView adView) {
        TextView bodyView = adView.findViewById(R.id.ad_body);
        // An empty body and a rating of exactly 0.0 are both treated as missing and collapsed with
        // GONE; this step expects both views to exist in the layout.
        if (bodyView.getText().toString().isEmpty()) {
            bodyView.setVisibility(View.GONE);
        }
        RatingBar ratingBar = adView.findViewById(R.id.ad_stars);
        if (ratingBar.getRating() == 0.0f) {
            ratingBar.setVisibility(View.GONE);
        }
    }

    private void adjustMediaViewAspectRatio(com.google.android.gms.ads.nativead.NativeAdView adView,
                                            float aspectRatio) {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", this + ".adjustMediaViewAspectRatio: aspectRatio:" + aspectRatio);
        }
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mediaView.getLayoutParams();
        // The "H," prefix has ConstraintLayout compute the height from the width; a ratio of 1.5
        // gives "H,1.5:1", and a ratio of zero or below falls back to a square.
        if (aspectRatio > 0) {
            // Ratio given as width:height
            layoutParams.dimensionRatio = "H," + aspectRatio + ":1";
        } else {
            layoutParams.dimensionRatio = "H,1:1";
        }
        mediaView.setLayoutParams(layoutParams);
    }

    /**
     * Populates a {@link com.google.android.gms.ads.nativead.NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView the view to be populated
     */
    private void populateNativeAdView(NativeAd nativeAd, com.google.android.gms.ads.nativead.NativeAdView adView) {

        // Find media view and set MediaContent on a media view
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // The media view is registered even when it is null, as it is in layouts without media;
        // setMediaContent below is guarded for that case.
        adView.setMediaView(mediaView);

        // Map single asset views to the native ad view
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        // Stars and advertiser are registered only when the layout contains them, so
        // getStarRatingView and getAdvertiserView stay null otherwise and the later visibility
        // steps skip them.
        if (adView.findViewById(R.id.ad_stars) != null) {
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        }
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        if (adView.findViewById(R.id.ad_advertiser) != null) {
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }

        // Set other ad assets
        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (mediaView != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }

        // Hide the views for other assets if there are no corresponding data in the ad.
        if (adView.getBodyView() != null) {
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
        }
        // Unlike the other assets, the call-to-action view is used without a null check, so every
        // layout used here must contain ad_call_to_action.
        if (nativeAd.getCallToAction() == null) {
            // Missing body and icon use GONE and collapse, while a missing call to action, price,
            // store, rating or advertiser uses INVISIBLE and keeps its space.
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

        // Register the populated view with the native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad; an ad without media content has none.
        VideoController videoController = nativeAd.getMediaContent() == null ? null : nativeAd.getMediaContent().getVideoController();

        // An ad without media content has no controller, so the lifecycle callback is attached
        // only to ads that actually carry video, and it only logs the end.
        if (videoController != null && videoController.hasVideoContent()) {
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", this + ".populateUnifiedNativeAdView: aspectRatio="
                        + nativeAd.getMediaContent().getAspectRatio());
            }

            // Listen to video lifecycle events.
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

    /**
     * Each reference is released and nulled, so calling destroy() twice does nothing the second
     * time.
     */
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
        return AdNetwork.DFP;
    }

    @Override
    public String toString() {
        // The class name plus the hash code in hex is used as the prefix in every log line, which
        // tells instances apart when several views are on screen.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}

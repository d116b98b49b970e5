/*
 * Embeds a Facebook native ad in a NativeAdView. The constructor adds a NativeAdLayout that fills
 * the view and starts loading at once. When the SDK reports the held ad as loaded, inflateAd
 * inflates the chosen layout into that NativeAdLayout, fills its text and button, and registers
 * views for clicks and impressions. Background and text colours may be set before or after the ad
 * arrives: they are stored, applied at inflation, and also applied at once when an ad view already
 * exists. Analytics events track loading, failure, load, click and impression.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdView extends NativeAdView {

    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    private String placementId;

    /**
     * Null means the layout's own text colours are kept.
     */
    private Integer textColor = null;
    /**
     * Applied to each inflated ad view; white unless setBackgroundColor is called.
     */
    private Integer backgroundColor = Color.WHITE;
    private int layoutResId = R.layout.layout_facebook_native_ad;

    public FacebookNativeAdView(Context context, String placementId) {
        super(context);

        Facebook.initialize(getContext());

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this+".new: placementId="+placementId);
        }

        this.placementId = placementId;

        nativeAdLayout = new NativeAdLayout(context);
        nativeAdLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated ad views go inside this layout, not directly into the FrameLayout.
        addView(nativeAdLayout);

        // Loading starts in the constructor, so a listener set afterwards is only told of
        // callbacks that arrive after it is set.
        loadNativeAd();
    }

    /**
     * Read only in inflateAd, so it affects an ad only if set before that ad loads.
     */
    public void setLayoutResourceId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this+".setBackgroundColor: color="+backgroundColor+" adView="+adView);
        }

        // Colours the outer FrameLayout too, and stores the value for ad views inflated later.
        super.setBackgroundColor(backgroundColor);
        this.backgroundColor = backgroundColor;
        if (adView != null) {
            adView.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void setTextColor(int textColor) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this+".setTextColor: textColor="+textColor);
        }

        this.textColor = textColor;
        if (adView != null) {
            // Applied at once only when an ad view exists; otherwise inflateAd applies the stored
            // colour.
            setAdViewTextColor();
        }
    }

    private void setAdViewTextColor() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this+".setAdViewTextColor");
        }
        // With no colour set, the four text views keep the colours from the layout.
        if (textColor != null) {
            ((TextView) adView.findViewById(R.id.native_ad_title)).setTextColor(textColor);
            ((TextView) adView.findViewById(R.id.native_ad_body)).setTextColor(textColor);
            ((TextView) adView.findViewById(R.id.native_ad_social_context)).setTextColor(textColor);
            ((TextView) adView.findViewById(R.id.native_ad_sponsored_label)).setTextColor(textColor);
        }
    }

    private void loadNativeAd() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this+".loadNativeAd");
        }

        nativeAd = new NativeAd(getContext(), placementId);

        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                if (AdFactory.LOG) {
                    // Inside the anonymous listener, this is the listener object, so these log
                    // lines show its default toString, not the view's.
                    Log.i("IDMOBILE", this+".onMediaDownloaded");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", this+".onError: " + adError.getErrorMessage());
                }
                // E.g. a message "No Fill" gives the event facebook-native-failed-no_fill.
                String errorMessageForKey = adError.getErrorMessage().toLowerCase().replace(" ", "_");
                Analytics.getInstance(getContext()).onEvent("facebook-native-failed-" + errorMessageForKey);
                if (listener != null) {
                    listener.onAdFailedToLoad(adError.getErrorCode(), adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", this+".onAdLoaded");
                }
                // After destroy nativeAd is null, so a late load callback inflates nothing.
                if (nativeAd != null) {
                    // only the ad currently held by this view is shown
                    if (nativeAd == ad) {
                        Analytics.getInstance(getContext()).onEvent("facebook-native-loaded");
                        if (listener != null) {
                            listener.onAdLoaded(FacebookNativeAdView.this);
                        }
                        // The listener hears of the load before the views are filled.
                        inflateAd(nativeAd);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", this+".onAdClicked");
                }
                Analytics.getInstance(getContext()).onEvent("facebook-native-clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", this+".onLoggingImpression");
                }
                Analytics.getInstance(getContext()).onEvent("facebook-native-shown");
            }
        };

        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(adListener).build());
        Analytics.getInstance(getContext()).onEvent("facebook-native-loading");
    }

    private void inflateAd(NativeAd nativeAd) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this+".inflateAd");
        }
        // Detaches any views registered earlier before new ones are registered at the end of this
        // method.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot false the inflated root itself is returned and then added explicitly;
        // the resource's root must be a LinearLayout for the cast.
        adView = (LinearLayout) inflater.inflate(layoutResId, nativeAdLayout, false);
        adView.setBackgroundColor(backgroundColor);
        nativeAdLayout.addView(adView);

        // removeAllViews clears the container before the AdOptionsView is placed at index 0.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // Without a call to action the button is made INVISIBLE, so it still takes its space.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // adView is assigned above, which this method needs before it can find the text views.
        setAdViewTextColor();

        // Only the title and the button are registered as clickable; media and icon are passed to
        // the SDK separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    @Override
    public void resume() {}

    @Override
    public void pause() {}

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this+".destroy");
        }

        // unregisterView runs before destroy to detach the views from the SDK ad. Clearing
        // nativeAd turns later onAdLoaded calls into no-ops.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
        nativeAdLayout = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    public String toString() {
        // Class name plus hash in hex, e.g. FacebookNativeAdView@1a2b3c, used as the prefix of
        // this view's log lines.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}

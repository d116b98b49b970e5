// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// Loads one native ad: loadAd posts onNativeAdLoaded with a fixed ad (texts such as the headline
// "Ad", a grey icon, 16:9 media without video), or the AdListener's onAdFailedToLoad with
// "No fill" when MobileAds.setNoFillForTests(true) was called. After setNoMediaForTests(true),
// which only a test calls, the loaded ad has no media content.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

    private static volatile boolean noMediaForTests = false;

    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    /** Test hook: true makes the loaded native ads carry no media content, false (the default) gives them media. */
    public static void setNoMediaForTests(boolean noMedia) {
        noMediaForTests = noMedia;
    }

    public void loadAd(AdRequest request) {
        final boolean noFill = MobileAds.isNoFillForTests();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(LoadAdError.noFill());
                    }
                } else if (nativeListener != null) {
                    nativeListener.onNativeAdLoaded(new PlaceholderNativeAd());
                }
            }
        });
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * The ad unit id is ignored here; the SDK loads from that unit.
         */
        public Builder(Context context, String adUnitId) {}

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are dropped here; the SDK applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener, adListener);
        }
    }

    private static final class PlaceholderNativeAd extends NativeAd {

        private final boolean noMedia = noMediaForTests;

        private final VideoController videoController = new VideoController();

        private final MediaContent mediaContent = new MediaContent() {
            @Override
            public float getAspectRatio() {
                return 16f / 9f;
            }

            @Override
            public VideoController getVideoController() {
                return videoController;
            }
        };

        @Override
        public MediaContent getMediaContent() {
            return noMedia ? null : mediaContent;
        }

        @Override
        public String getHeadline() {
            return "Ad";
        }

        @Override
        public String getBody() {
            return "Ad body";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public String getPrice() {
            return "Free";
        }

        @Override
        public String getStore() {
            return "Store";
        }

        @Override
        public String getAdvertiser() {
            return "Advertiser";
        }

        @Override
        public Image getIcon() {
            return new Image() {
                @Override
                public Drawable getDrawable() {
                    return new ColorDrawable(Color.LTGRAY);
                }
            };
        }

        @Override
        public Double getStarRating() {
            return 4.0;
        }

        @Override
        public void destroy() {}
    }
}

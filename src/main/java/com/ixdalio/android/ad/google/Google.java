/*
 * Static helpers that connect the app to the Google Mobile Ads SDK. initialize starts the SDK,
 * first setting test devices when AdFactory.TEST_ADS is on. getAdRequest and getAdManagerAdRequest
 * build requests with an optional non-personalized flag, while parse and getBiggestSize turn a
 * size name or a pixel box into an AdSize. getAdmobErrorMessage turns SDK error codes into short
 * phrases, which the banner and interstitial classes reuse to build analytics event names.
 * checkPlayServices checks for Google Play services and records the result as an analytics event;
 * the class holds no state beyond one constant.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Google {

    /**
     * Request code passed to the Play services error dialog, so the activity's result for that
     * resolution flow comes back with this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns an anchored adaptive banner as wide as the screen in the current orientation. The
     * SDK wants density-independent pixels, so the pixel width is divided by the density: 1080 px
     * at density 2.625 gives 411.4, truncated to 411 by the int cast.
     */
    private static AdSize getFullWidthAdaptiveSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // the ad takes the full screen width
        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Collects each fixed size below whose width and height both fit inside the given box. The
     * list is not ordered by area, so getBiggestSize must scan it. For width=320 and height=100
     * only 300x50 and 320x50 pass. Zero or negative inputs give an empty array.
     */
    private static AdSize[] getAllSizes(int width, int height) {
        List<AdSize> result = new ArrayList<AdSize>();

        if (width >= 768 && height >= 1024) {
            result.add(new AdSize(768, 1024));
        }
        if (width >= 1024 && height >= 768) {
            result.add(new AdSize(1024, 768));
        }
        if (width >= 1024 && height >= 90) {
            result.add(new AdSize(1024, 90));
        }
        if (width >= 250 && height >= 250) {
            result.add(new AdSize(250, 250));
        }
        if (width >= 300 && height >= 50) {
            result.add(new AdSize(300, 50));
        }
        if (width >= 300 && height >= 250) {
            result.add(new AdSize(300, 250));
        }
        if (width >= 300 && height >= 600) {
            result.add(new AdSize(300, 600));
        }
        if (width >= 480 && height >= 320) {
            result.add(new AdSize(480, 320));
        }
        if (width >= 320 && height >= 480) {
            result.add(new AdSize(320, 480));
        }
        if (width >= 320 && height >= 50) {
            result.add(new AdSize(320, 50));
        }
        if (width >= 336 && height >= 280) {
            result.add(new AdSize(336, 280));
        }
        if (width >= 480 && height >= 60) {
            result.add(new AdSize(480, 60));
        }
        if (width >= 728 && height >= 90) {
            result.add(new AdSize(728, 90));
        }
        if (width >= 768 && height >= 90) {
            result.add(new AdSize(768, 90));
        }
        if (width >= 970 && height >= 90) {
            result.add(new AdSize(970, 90));
        }

        AdSize[] array = new AdSize[result.size()];
        result.toArray(array);

        return array;
    }

    /**
     * Choose the biggest size that fits inside the given width/height.
     *
     * @return the biggest fitting size, or null if none fits
     */
    public static AdSize getBiggestSize(int width, int height) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Google.getBiggestSize: width=" + width + " height=" + height);
        }

        AdSize[] sizes = getAllSizes(width, height);

        // biggest holds the largest area seen so far and index its position; index stays -1 when
        // the candidate array is empty, which leads to the null return.
        int biggest = 0;
        int index = -1;

        for (int i = 0; i < sizes.length; i++) {
            int w = sizes[i].getWidth();
            int h = sizes[i].getHeight();

            // Areas are compared with a strict greater-than, so of two sizes with equal area the
            // earlier one in getAllSizes wins. For width=800 and height=100 the fitting areas are
            // 15000, 16000, 28800, 65520 and 69120, so 768x90 is returned.
            if (width >= w && height >= h) {
                int size = w * h;
                if (size > biggest) {
                    biggest = size;
                    index = i;
                }
            }
        }

        if (index >= 0) {
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "Google.getBiggestSize: returns #" + index + " " + sizes[index]);
            }
            return sizes[index];
        } else {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Google.getBiggestSize: no size resolved for width=" + width + " height=" + height + ", returns null");
            }
            return null;
        }
    }

    /**
     * The test device configuration is applied before MobileAds.initialize so it governs every
     * request made afterwards; the SDK reports completion later, on the listener.
     */
    public static void initialize(Context context) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Google.initialize");
        }

        if (AdFactory.TEST_ADS) {
            List<String> testDeviceIds = Arrays.asList(AppUtil.getTestDeviceIds());
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }

        MobileAds.initialize(
                context,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        if (AdFactory.LOG) {
                            Log.i("IDMOBILE", "Google.onInitializationComplete");
                        }
                        // Once the SDK is ready, ad audio is muted app-wide, so video ads start
                        // silent.
                        MobileAds.setAppMuted(true);

                        // Logs each mediation adapter's description and latency; unlike the other
                        // log calls here, this one is not gated by AdFactory.LOG.
                        Map<String, AdapterStatus> statuses = initializationStatus.getAdapterStatusMap();
                        for (String adapter : statuses.keySet()) {
                            AdapterStatus adapterStatus = statuses.get(adapter);
                            Log.d(
                                    "IDMOBILE",
                                    "Google.onInitializationComplete: "
                                            + String.format(
                                            "Adapter name: %s, Description: %s, Latency: %d",
                                            adapter, adapterStatus.getDescription(), adapterStatus.getLatency()));
                        }
                    }
                });
    }

    /**
     * appId appears only in the log message; the call reduces to initialize(context).
     */
    @Deprecated
    public static void setAdMobAppId(Context context, String appId) {
        if (AdFactory.LOG) {
            Log.w("IDMOBILE", "Google.setAdMobAppId: initializing MobileAds, id=" + appId);
        }
        initialize(context);
    }

    /**
     * Maps the three supported names to fixed SDK sizes. Any other value is logged and falls back
     * to BANNER, and so is null, because the constant is the receiver of equals. Callers therefore
     * never get null.
     */
    public static AdSize parse(String size) {
        if ("BANNER".equals(size)) {
            return AdSize.BANNER;
        } else if ("FULL_BANNER".equals(size)) {
            return AdSize.FULL_BANNER;
        } else if ("LEADERBOARD".equals(size)) {
            return AdSize.LEADERBOARD;
        } else {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Google.parse: unsupported AdSize " + size + " ");
            }
            return AdSize.BANNER;
        }
    }

    /**
     * The location is ignored and the request is always non-personalized.
     */
    @Deprecated
    public static AdRequest getAdRequest(Location location) {
        return getAdRequest(true);
    }

    /**
     * The location is ignored; only nonPersonalized reaches the request.
     */
    @Deprecated
    public static AdRequest getAdRequest(Location location, boolean nonPersonalized) {
        return getAdRequest(nonPersonalized);
    }

    /**
     * When nonPersonalized is set, an extras bundle with npa=1 is attached for the AdMob adapter,
     * which is the SDK's signal to serve non-personalized ads. Otherwise a plain request is built.
     */
    public static AdRequest getAdRequest(boolean nonPersonalized) {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (nonPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }

    /**
     * Drops the location and delegates to the boolean overload.
     */
    @Deprecated
    public static AdManagerAdRequest getAdManagerAdRequest(Location location, boolean nonPersonalized) {
        return getAdManagerAdRequest(nonPersonalized);
    }

    /**
     * Same npa=1 handling as getAdRequest, but the result is an Ad Manager request.
     */
    public static AdManagerAdRequest getAdManagerAdRequest(boolean nonPersonalized) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        if (nonPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }

    /**
     * Maps the four known load error codes to short phrases; any other code becomes "unknown
     * error". Callers lower-case the phrase and replace its spaces to build analytics event
     * suffixes.
     */
    public static String getAdmobErrorMessage(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage = "network error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage = "no fill";
                break;
            default:
                errorMessage = "unknown error";
                break;
        }
        return errorMessage;
    }

    /**
     * Returns true only when Play services reports SUCCESS. Otherwise it shows the platform's
     * resolution dialog if the user can fix the error, and returns false in both cases. Each
     * outcome is also recorded as an analytics event.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            Analytics.getInstance(activity).onEvent("play-services-unavailable");
            return false;
        } else {
            Analytics.getInstance(activity).onEvent("play-services-available");
            return true;
        }
    }

}

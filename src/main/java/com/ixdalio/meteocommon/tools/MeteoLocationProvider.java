/*
 * Finds the device location once and passes it to a callback. The constructor gets the system
 * LocationManager and asks the activity for location permission, and the activity answers through
 * onPermissionGranted or onPermissionNotGranted. On grant, the code picks the most accurate last
 * known fix, requests live updates and starts a thread that waits up to five seconds. Whichever of
 * the first update or the timeout clears the shared mProcessing flag first reports; the other does
 * nothing. The manager, listener and flag are static, so clean() tears down the current request,
 * and a new instance overwrites the previous one's manager.
 */
package com.ixdalio.meteocommon.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.ArrayList;
import java.util.List;

public class MeteoLocationProvider implements BaseActivity.LocationPermissionRequester {

    private static final String TAG = "IDMOBILE";

    private static final boolean LOG = false;

    private final OnLocationFoundListener onLocationFoundListener;
    private final BaseActivity baseActivity;

    private static LocationManager mLocationManager;
    private static LocationListener mLocationListener;
    public static final int TIMOUT_MILLISEC = 5000;
    /**
     * Read by the timeout thread's loop without a lock, so it is volatile; it is set to true just
     * before updates are requested.
     */
    private static volatile boolean mProcessing;

    /**
     * Also clears mProcessing, so a waiting timeout thread leaves its loop, finds the flag false
     * and reports nothing.
     */
    public static synchronized void clean() {
        mProcessing = false;
        if (mLocationManager != null) {
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
            mLocationManager = null;
            mLocationListener = null;
        }
    }

    /**
     * Clears mProcessing and tells whether it was set, so only one of the update and the timeout
     * reports.
     */
    private static synchronized boolean stopProcessing() {
        boolean wasProcessing = mProcessing;
        mProcessing = false;
        return wasProcessing;
    }

    /**
     * Only the network provider is considered, and only with coarse-location permission granted;
     * otherwise the list is empty. mLocationManager must already be set by the constructor.
     */
    private List<String> getEnabledLocationProviders(Context context) {
        List<String> enabledProviders = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                enabledProviders.add(LocationManager.NETWORK_PROVIDER);
            }
        }
        return enabledProviders;
    }

    /**
     * Try to find the location of the user, and to save it
     */
    public MeteoLocationProvider
     (BaseActivity baseActivity, OnLocationFoundListener onLocationFoundListener) {
        this.baseActivity = baseActivity;
        this.onLocationFoundListener = onLocationFoundListener;

        mLocationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);

        Analytics.getInstance(baseActivity).onEvent("localization-request");
        // With no location service, the listener gets null straight away and no permission request
        // is made.
        if (mLocationManager == null) {
            onLocationFoundListener.onLocationFound(null);
            clean();
            Analytics.getInstance(baseActivity).onEvent("localization-unavailable");
            return;
        }

        // Processing continues in onPermissionGranted or onPermissionNotGranted, called back by
        // the activity.
        baseActivity.requestLocationPermission(this);
    }

    @Override
    public void onPermissionNotGranted() {
        if (onLocationFoundListener != null) {
            onLocationFoundListener.onLocationFound(null);
        }
    }

    @Override
    public void onPermissionGranted() {
        List<String>  enabledProviders = getEnabledLocationProviders(baseActivity);
        List<Location> locations = new ArrayList<Location>();
        if (enabledProviders.size() > 0) {
            for (int i = 0; i < enabledProviders.size(); i++) {

                if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // If the permission has been withdrawn since the provider check, the method
                    // returns without calling the listener.
                    return;
                }

                Location loc = mLocationManager.getLastKnownLocation(enabledProviders.get(i));
                if (loc != null) locations.add(loc);
            }
            String bestProvider = null;
            Location bestLoc = null;
            Float bestAccuracy = null;
            // Keeps the fix with the smallest accuracy radius among fixes that report one; for
            // example, fixes of 50 m and 20 m give the 20 m fix.
            for (int i = 0; i < locations.size(); i++) {
                if (locations.get(i).hasAccuracy()) {
                    float accuracy = locations.get(i).getAccuracy();
                    if (bestAccuracy == null || bestAccuracy > accuracy) {
                        bestAccuracy = accuracy;
                        bestLoc = locations.get(i);
                        bestProvider = bestLoc.getProvider();
                    }
                }
            }
            // When no fix has accuracy, updates are requested from the first enabled provider.
            if (bestProvider == null && enabledProviders.size() > 0) {
                bestProvider = enabledProviders.get(0);
            }
            // When fixes exist but none reports accuracy, the first one is used as the timeout
            // fallback.
            if (bestLoc == null && locations.size() > 0) {
                bestLoc = locations.get(0);
            }
            final Location lastKnownLocation = bestLoc;
            Analytics.getInstance(baseActivity).onEvent("localization-enabled");
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location loc) {
                    // Clearing the flag first stops the timeout thread from also reporting, so the
                    // listener is called once.
                    if (!stopProcessing()) {
                        return;
                    }
                    new AdDao(baseActivity).saveLastLocation(loc);
                    clean();
                    onLocationFoundListener.onLocationFound(loc);
                    Analytics.getInstance(baseActivity).onEvent("localization-updated");
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

            };
            // Result will be in LocationListener callback
            mProcessing = true;
            // Asks for updates at least 1000 ms and 1 m apart; only the first update is used,
            // because onLocationChanged cleans up after reporting.
            mLocationManager.requestLocationUpdates(bestProvider, 1000, 1, mLocationListener);
            // Created on the calling thread so that the timeout result is posted back to that
            // thread's looper.
            final Handler handler = new Handler();

            Thread t = new Thread() {
                public void run() {
                    long start = System.currentTimeMillis();
                    // Polls once per second, so an early update ends the wait within about a
                    // second, and the whole wait is capped near five seconds.
                    while (mProcessing && System.currentTimeMillis() - start < TIMOUT_MILLISEC)
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                        }

                    // True only when no update has cleared the flag, which makes this the timeout
                    // path.
                    if (stopProcessing()) {

                        // Timeout case: clean and use the last known location
                        clean();
                        Analytics.getInstance(baseActivity).onEvent("localization-timeout");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (lastKnownLocation == null) {
                                    Analytics.getInstance(baseActivity).onEvent(
                                            "localization-last-unavailable");
                                } else {
                                    Analytics.getInstance(baseActivity).onEvent(
                                            "localization-last-available");
                                }
                                // May be null when no provider had a last known location.
                                onLocationFoundListener.onLocationFound(lastKnownLocation);
                            }
                        });
                    }
                }
            };
            t.start();
        }
        else {
            clean();
            Analytics.getInstance(baseActivity).onEvent("localization-disabled");
            onLocationFoundListener.onLocationFound(null);
        }
    }

    public interface OnLocationFoundListener {
        void onLocationFound(Location loc);
    }
}

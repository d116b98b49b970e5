package com.ixdalio.android.ad.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.PreferencesUtil;

/**
 * Utility class to fetch templates/configurations files from the BO.
 * You should use it to fetch any configuration files managed/edited/packaged in the BO.
 * When the file is fetched from the BO, it is stored on the device (in shared preferences), and it is parsed.
 */
public abstract class ConfigUpdatedFromBO<K> {

    // Largest of the success and failure refresh intervals
    long MAX_INTERVAL;

    // Current parsing of the template file, can be null
    volatile K currentConfig;
    protected Context context;
    boolean stateRestored;
    SharedPreferences sharedPreferences;

    static String PREFERENCES_NAME = "server_defined_configs";
    // Suffix of the preferences key storing the next refresh timestamp
    static String KEY_PREFERENCES_TIMESTAMP = "timestamp";

    protected abstract K parseStringIntoConfig(String configurationAsFile);

    protected abstract String getUrlUpdateServer();

    protected abstract K getDefaultConfig();

    protected abstract long getIntervalSuccessRequestInMillis();

    protected abstract long getIntervalFailedRequestInMillis();

    //Preferences key under which the file is stored
    //The name must be different for configuration files and templates file
    protected abstract String getPreferencesKey();

    public ConfigUpdatedFromBO(Context context) {
        this.context = context;
        sharedPreferences = PreferencesUtil.getPreferences(context);
        stateRestored = false;
    }

    /**
     * Runs once per instance. The stored file is preferred over the default one, and a refresh is
     * started only when the saved refresh time has passed.
     */
    public void restoreStateIfNeeded() {
        if (!stateRestored) {
            stateRestored = true;
            // The helpers throw if an interval is not strictly positive, so a bad subclass fails
            // here on first use.
            MAX_INTERVAL = Math.max(getIntervalSuccessHelper(), getIntervalFailureHelper());

            // The stored string is null before any successful fetch; parseStringIntoConfig must
            // therefore accept null, and returning null selects the default config.
            K configFromPreferences = parseStringIntoConfig(retrieveConfigFromPreferences());
            if (configFromPreferences != null) {
                currentConfig = configFromPreferences;
            } else {
                currentConfig = getDefaultConfigHelper();
            }

            if (configNeedsUpdate()) {
                refreshConfigFromServer();
            }
        }
    }

    /**
     *
     * @return the current configuration, from the stored file or the default one, null if the state was not restored yet
     */
    public K getCurrentConfig() {
        return currentConfig;
    }

    /**
     *
     * @return true if the target file should be fetched from the BO
     */
    boolean configNeedsUpdate() {
        long now = System.currentTimeMillis();
        long nextRefreshTime = getNextRefreshTime();
        boolean result = now > nextRefreshTime;
        // A refresh time further ahead than the longest interval, for example after a clock
        // change, is pulled back to now plus MAX_INTERVAL.
        if (!result && nextRefreshTime > now + MAX_INTERVAL) { // caps the next refresh
            // when it is too far in the future
            setNextRefreshDelay(MAX_INTERVAL);
        }
        return result;
    }

    void refreshConfigFromServer() {
        // The request runs on a separate thread; currentConfig is volatile so readers on other
        // threads see the new parsing.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean ok = false;
                String configAsFile = NetworkUtil.makeHttpRequest(getUrlUpdateServer());
                K parsedConfig = parseStringIntoConfig(configAsFile);
                // Only a file that parses is stored and used, so a failed or garbled response
                // keeps the previous config and waits for the shorter failure interval.
                if (parsedConfig != null) {
                    ok = true;
                    storeConfigIntoPreferences(configAsFile);
                    currentConfig = parsedConfig;
                }
                setNextRefreshDelay(ok ? getIntervalSuccessHelper()
                        : getIntervalFailureHelper());
            }
        });
        t.start();
    }

    // delay in ms
    void setNextRefreshDelay(long delay) {
        if (delay < 0)
            throw new IllegalStateException();
        long nextTime = System.currentTimeMillis() + delay;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The timestamp key is the config key with a suffix, so each subclass keeps its own
        // refresh time.
        editor.putLong(getPreferencesKey() + KEY_PREFERENCES_TIMESTAMP, nextTime);
        // If the synchronous commit fails, the error is reported and an asynchronous apply is
        // tried as a second attempt.
        if (!editor.commit()) {
            Log.e("IDMOBILE", "ConfigUpdatedFromBO.setNextRefreshDelay: Exception saving config");
            Analytics.getInstance(context).onError("config_commit");
            editor.apply();
        }
    }

    long getNextRefreshTime() {
        // Defaults to 0 so that a config never fetched is always due for a refresh.
        return sharedPreferences.getLong(getPreferencesKey() + KEY_PREFERENCES_TIMESTAMP, 0);
    }

    String retrieveConfigFromPreferences() {
        return sharedPreferences.getString(getPreferencesKey(), null);
    }

    void storeConfigIntoPreferences(String configAsString) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getPreferencesKey(), configAsString);
        if (!editor.commit()) {
            Log.e("IDMOBILE", "ConfigUpdatedFromBO.storeConfigIntoPreferences: Exception saving config");
            Analytics.getInstance(context).onError("config_commit");
            editor.apply();
        }
    }

    long getIntervalSuccessHelper() {
        long interval = getIntervalSuccessRequestInMillis();
        if (interval <= 0) {
            throw new IllegalStateException("Interval should be strictly positive");
        }
        return interval;
    }

    long getIntervalFailureHelper() {
        long interval = getIntervalFailedRequestInMillis();
        if (interval <= 0) {
            throw new IllegalStateException("Interval should be strictly positive");
        }
        return interval;
    }

    K getDefaultConfigHelper() {
        K config = getDefaultConfig();
        if (config == null) {
            throw new IllegalStateException("The default config should not be null");
        }
        return config;
    }

}

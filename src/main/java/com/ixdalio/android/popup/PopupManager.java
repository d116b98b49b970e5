/*
 * Decides when to show an interstitial or a moreapps popup when the app starts, loads or the user
 * acts, using per-type rules fetched as JSON from a server and cached in SharedPreferences.
 * notifyStart and notifyLoad first bump a persisted counter. They then make sure rules are loaded,
 * through an AsyncTask that reads the cache and refetches once the cache is an hour old. Finally
 * they pick at most one triggered popup and park it in popupOnNextAction. notifyAction shows the
 * parked popup, through the host's Runnables for interstitials and through MoreappsManager for
 * moreapps. Once the aborted flag is set, by abort or by an explicit showMoreapps, no further
 * automatic popups are shown.
 */
package com.ixdalio.android.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.PreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances should be driven from a thread with a Looper, because showPopup and
 * onInterstitialLoaded create Handlers on the calling thread. The listener passed to load is
 * called back on the main thread through AsyncTask progress updates.
 */
public class PopupManager {

    /**
     * Global switch read by the constructors and by isReady. When it is set before construction,
     * popups is filled with one in-memory interstitial rule and isReady always answers true.
     */
    public static boolean USE_TEST_POPUPS;
    /**
     * Turns on verbose logging. Some error logs, such as commit failures, setApp and forced
     * loading, are written whether or not it is set.
     */
    public static boolean LOG_POPUPS;
    /**
     * When set, each load fetches from the network and saves the result, even if the cached rules
     * are less than VALIDITY_TIME old.
     */
    public static boolean DEBUG_FORCE_LOADING;

    /**
     * isOutOfDate compares the age in milliseconds against 1000 * VALIDITY_TIME = 3,600,000 ms.
     */
    public static final long VALIDITY_TIME = 3600L; // 1 hour, in seconds

    // Preferences
    public static final String PREFERENCE_CREATION_TIME = "popup_creation_time";
    public static final String PREFERENCE_COUNT_LOAD = "popup_count_load";
    public static final String PREFERENCE_COUNT_START = "popup_count_start";
    public static final String PREFERENCE_COUNT_FORALL = "popup_count_forall";
    public static final String PREFERENCE_COUNT_DAY = "popup_count_day";
    public static final String PREFERENCE_COUNT_WEEK = "popup_count_week";
    public static final String PREFERENCE_COUNT_MONTH = "popup_count_month";
    /**
     * Wall-clock millis of the last network fetch that returned a map. It is written only when a
     * fetched map is saved, and it is read by isOutOfDate.
     */
    public static final String PREFERENCE_LOAD_TIME = "popup_load_time";
    /**
     * Followed by the integer popup type, this forms the key of a cached rule stored as a JSON
     * string. With "_last_popup_time" appended as well, it forms the key of that type's last-shown
     * time in millis.
     */
    public static final String PREFERENCE_ITEM_PREFIX = "popup_item_";
    /**
     * The load and start keys hold running counters incremented by incrementPopupCount. The start
     * counter is also what FORALL rules compare against, and it is reset to 0 when a cached rule
     * switches to FORALL.
     */
    public static final String PREFERENCE_LOAD_COUNT = "popup_load_count";
    public static final String PREFERENCE_START_COUNT = "popup_start_count";

    private Context context;
    private int store = 0; // 0: Google Play

    private SharedPreferences preferences;
    /**
     * Millis of the first construction ever on this device, persisted so that later instances read
     * the same value. A stored 0 means it has not been recorded yet.
     */
    private long creationTime;
    private String language;
    /**
     * Package name sent in the network query; setApp can replace it.
     */
    private String app;

    private String version;

    //data
    private Map<Integer, Popup> popups; // loaded in background
    private boolean loadMoreapps; // must load moreapps on start
    /**
     * Non-null while a load is in flight. It is cleared by the background step just before
     * reporting, or by abort. While it is set, load refuses to start another load and isReady
     * answers false.
     */
    private AsyncTask task = null; // loading task

    /**
     * Created only when store equals AppUtil.GOOGLE_STORE. Every use checks it for null, so
     * moreapps features are silently off for other stores.
     */
    private MoreappsManager moreappsManager;

    /**
     * Set by onInterstitialLoaded and never cleared in this class. showPopup uses it to choose
     * between showing at once and asking the host to load first.
     */
    private boolean isInterstitialLoaded = false;
    /**
     * A value of 0 or below means no interstitial is waiting. Otherwise it holds the millis at
     * which showPopup asked for an interstitial that was not yet loaded, and onInterstitialLoaded
     * consumes it once.
     */
    private long interstitalTriggerTime = -1;

    /**
     * Once true it is never set back to false in this class. After abort, or after showMoreapps
     * during a popup, no automatic popup is shown again by this instance.
     */
    private boolean aborted = false;

    /**
     * Prevents popups from overlapping. It is set when a show starts and cleared by the completion
     * paths in showPopup, showMoreapps and onInterstitialLoaded, and by abort.
     */
    private boolean isShowing = false;
    /**
     * Kept only in memory, so automatic moreapps popups appear at most once per instance.
     * showMoreapps sets it but never checks it, so explicit calls are not limited.
     */
    private boolean moreappsPopupViewed = false;

    /**
     * The popup chosen by notifyStart or notifyLoad, held until notifyAction shows it. A later
     * notify that picks nothing leaves an earlier choice in place.
     */
    private Popup popupOnNextAction = null;

    /**
     * Does the same setup as the four-argument constructor below. In addition it sets the store
     * for Analytics, registers analyticsId under the FLURRY and GOOGLE networks, and passes the id
     * on to MoreappsManager.
     */
    public PopupManager(Context context,
                        int store,
                        String language,
                        String analyticsId,
                        boolean loadMoreapps) {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.new: analyticsId=" + analyticsId + " loadMoreappsAnyway=" + loadMoreapps);
        }

        this.context = context;
        this.loadMoreapps = loadMoreapps;

        this.language = language;
        this.store = store;

        // The version name is sent with each network fetch.
        version = AppUtil.getVersionName(context);

        Analytics.setAppStore(store);
        Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, analyticsId);
        Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, analyticsId);

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.new: packageName=" + context.getPackageName());
        }

        preferences = PreferencesUtil.getPreferences(context);

        // The first-ever creation time is recorded once; the default of 0 for a missing key means
        // it was never written. If commit reports failure, the error is logged and reported to
        // analytics, and the same editor is then written with apply, which saves asynchronously.
        creationTime = preferences.getLong(PREFERENCE_CREATION_TIME, 0);
        if (creationTime == 0) {
            creationTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(PREFERENCE_CREATION_TIME, creationTime);
            boolean saved = editor.commit();
            if (!saved) {
                Log.e("IDMOBILE", "PopupManager.new: Exception saving time");
                Analytics.getInstance(context).onError("popups_commit");
                editor.apply();
            }
        }

        app = context.getPackageName();

        if (store == AppUtil.GOOGLE_STORE) {
            moreappsManager = new MoreappsManager(context, store, analyticsId);
        }

        // get test popups
        if (USE_TEST_POPUPS) {
            popups = getTestPopups();
        }

    }
    /**
     * Same setup as the constructor above, except that the store is not passed to Analytics, no id
     * is registered, and MoreappsManager is built without an id.
     */
    public PopupManager(Context context,
                        int store,
                        String language,
                        boolean loadMoreapps) {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.new: loadMoreappsAnyway=" + loadMoreapps);
        }

        this.context = context;
        this.loadMoreapps = loadMoreapps;

        this.language = language;
        this.store = store;

        version = AppUtil.getVersionName(context);

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.new: packageName=" + context.getPackageName());
        }

        preferences = PreferencesUtil.getPreferences(context);

        creationTime = preferences.getLong(PREFERENCE_CREATION_TIME, 0);
        if (creationTime == 0) {
            creationTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(PREFERENCE_CREATION_TIME, creationTime);
            boolean saved = editor.commit();
            if (!saved) {
                Log.e("IDMOBILE", "PopupManager.new: Exception saving time");
                Analytics.getInstance(context).onError("popups_commit");
                editor.apply();
            }
        }

        app = context.getPackageName();

        if (store == AppUtil.GOOGLE_STORE) {
            moreappsManager = new MoreappsManager(context, store);
        }

        // get test popups
        if (USE_TEST_POPUPS) {
            popups = getTestPopups();
        }

    }

    public void addAnalyticsId(Analytics.AnalyticsNetwork network, String analyticsId) {
        Analytics.addId(network, analyticsId);
    }

    private Map<Integer, Popup> getTestPopups() {

        Popup popup = new Popup();
        popup.setType("interstitial");
        // Count 1 with unit start makes (sessionCount + type) % 1 equal 0 on every start. A
        // minDelay of 5 requires at least 5000 ms between two shows.
        popup.setCount(1);
        popup.setUnit("start");
        popup.setMinDelay(5);
        popup.setTemporisation(0);

        Log.w("IDMOBILE", "PopupManager.getTestPopups: popup=" + popup);

        Map<Integer, Popup> testPopups = new HashMap<Integer, Popup>();

        testPopups.put(Popup.POPUP_TYPE_INTERSTITIAL, popup);

        return testPopups;

    }

    /**
     * Changes the package name used in network queries and forwards it to MoreappsManager. Cached
     * rules are not refetched here, so the new name only takes effect at the next network load.
     */
    public void setApp(String app) {

        Log.e("IDMOBILE", "PopupManager.setApp() for debug, app=" + app);

        this.app = app;

        if (moreappsManager != null) {
            moreappsManager.setApp(app);
        }

    }

    /**
     * Does nothing if the language is unchanged. If a popup is showing, the whole manager is
     * aborted for good. Otherwise only moreapps content is cancelled and reloaded for the new
     * language. Cached popup rules are kept in both cases.
     */
    public void changeLanguage(String newLanguage) {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.changeLanguage: newLanguage=" + newLanguage);
        }

        if (!newLanguage.equals(language)) {

            if (isShowing) {

                // cancel all
                if (LOG_POPUPS) {
                    Log.i("IDMOBILE", "PopupManager.changeLanguage: isShowing => abort");
                }
                abort();

            } else if (moreappsManager != null) {

                // reload moreapps
                moreappsManager.cancel();
                // newLanguage is passed explicitly because the language field is only updated
                // below.
                moreappsManager.load(newLanguage, null);

            }

            language = newLanguage;

        }
    }

    /**
     * Age is measured from the last saved fetch, not from creation. A missing load time reads as
     * 0, so the age equals the current epoch millis and the rules count as stale. Example: fetched
     * at T and checked at T + 3,600,001 ms gives true, while T + 3,600,000 ms gives false.
     */
    public boolean isOutOfDate() {

        // use last load time instead of creation time
        long time = preferences.getLong(PREFERENCE_LOAD_TIME, 0);

        long timeFromPreferences = time;
        time = System.currentTimeMillis() - time;

        if (LOG_POPUPS) {
            Log.v("IDMOBILE", "PopupManager.isOutOfDate: timeFromPreferences=" + timeFromPreferences + " time="+time+", returns " + (time > 1000 * VALIDITY_TIME));
        }

        return time > 1000 * VALIDITY_TIME;

    }

    /**
     * Apart from the test shortcut, all of these must hold: not aborted, no load running, at least
     * one rule held, and the last fetch under an hour old.
     */
    public boolean isReady() {

        // for debug mode, force test popups
        if (USE_TEST_POPUPS) {
            return true;
        }

        if (!aborted && task == null && popups != null && popups.size() > 0 && !isOutOfDate()) {
            return true;
        }
        return false;
    }

    /**
     * Reports false after abort, even though isShowing may still be set.
     */
    public boolean isShowing() {
        return !aborted && isShowing;
    }

    /**
     * The abort is permanent. Pending Handler posts still run later, but they check aborted and
     * skip showing.
     */
    public void abort() {

        if (LOG_POPUPS) {
            Log.w("IDMOBILE", "PopupManager.abort");
        }

        aborted = true;

        if (task != null) {
            // Cancels with interruption and drops the reference. load still refuses to run
            // afterwards because aborted is now set.
            task.cancel(true);
            task = null;
        }

        if (moreappsManager != null) {
            moreappsManager.cancel();
        }

        isShowing = false;

    }

    /**
     * The start is counted first, so the count passed on includes this start; the first start ever
     * gives 1. Selection runs at once when rules are in memory, and otherwise after an
     * asynchronous load. In the second case the choice reaches popupOnNextAction on the main
     * thread, which can be after notifyAction has already run.
     */
    public void notifyStart() {

        final int count = incrementPopupCount(Popup.POPUP_UNIT_START);

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.notifyStart: aborted=" + aborted + " new count=" + count + " popups=" + popups);
        }

        if (!aborted) {
            if (popups == null) {

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.notifyStart: popups is null, loading, loadMoreapps=" + loadMoreapps);
                }

                // load all + moreapps if needed so moreapps is ready to be shown
                load(loadMoreapps, new TaskListener() {
                    public void onSucceed(Object result) {

                        if (LOG_POPUPS) {
                            Log.v("IDMOBILE", "PopupManager.notifyStart.onSucceed: result=" + result + " aborted=" + aborted);
                        }

                        // Checked again because abort may have been called while the load ran.
                        if (!aborted) {
                            Popup startPopup = getStartPopup(count);
                            if (LOG_POPUPS) {
                                Log.v("IDMOBILE", "PopupManager.notifyStart.onSucceed: start popup=" + startPopup);
                            }
                            if (startPopup != null) {
                                popupOnNextAction = startPopup;
                            }
                        }

                    }
                });

            } else {

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.notifyStart: popups not null, getting start popup");
                }

                Popup startPopup = getStartPopup(count);

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.notifyStart: popup=" + startPopup);
                }

                if (startPopup != null) {
                    popupOnNextAction = startPopup;
                }

            }
        }

        if (LOG_POPUPS) {
            Log.d("IDMOBILE", "PopupManager.notifyStart: popupOnNextAction=" + popupOnNextAction);
        }

    }

    /**
     * Mirrors notifyStart, but with the load counter and getLoadPopup. As a result only LOAD, DAY,
     * WEEK and MONTH rules can fire here.
     */
    public void notifyLoad() {

        final int count = incrementPopupCount(Popup.POPUP_UNIT_LOAD);

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.notifyLoad: aborted=" + aborted + " new count=" + count);
        }

        if (!aborted) {
            if (popups == null) {
                load(loadMoreapps, new TaskListener() {
                    public void onSucceed(Object result) {

                        if (LOG_POPUPS) {
                            Log.i("IDMOBILE", "PopupManager.notifyLoad.onSucceed: result=" + result);
                        }

                        if (!aborted) {
                            Popup loadPopup = getLoadPopup(count);
                            if (loadPopup != null) {
                                popupOnNextAction = loadPopup;
                            }
                        }

                    }
                });
            } else {
                Popup loadPopup = getLoadPopup(count);
                if (loadPopup != null) {
                    popupOnNextAction = loadPopup;
                }
            }
        }

        if (LOG_POPUPS) {
            Log.d("IDMOBILE", "PopupManager.notifyLoad: popupOnNextAction=" + popupOnNextAction);
        }

    }

    /**
     * The parked popup is consumed even when showPopup ignores it because of aborted or isShowing.
     * A blocked popup is therefore dropped rather than retried.
     */
    public void notifyAction() {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.notifyAction: popupOnNextAction=" + popupOnNextAction);
        }

        if (popupOnNextAction != null) {

            showPopup(popupOnNextAction);

            // reset
            popupOnNextAction = null;

        }

    }

    /**
     * Handles an explicit request. It returns false only when no MoreappsManager exists, and true
     * otherwise, even if content still has to load. A popup that is showing at this moment makes
     * the abort permanent, and this happens before the null check.
     */
    public boolean showMoreapps() {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.showMoreapps: isShowing=" + isShowing);
        }

        // moreapps is shown explicitly
        // => mark current as aborted
        if (isShowing) {
            if (LOG_POPUPS) {
                Log.i("IDMOBILE", "PopupManager.showMoreapps: marking as aborted");
            }
            aborted = true;
        }

        // MoreappsManager is null when the store is not Google Play
        if (moreappsManager == null) {

            if (LOG_POPUPS) {
                Log.w("IDMOBILE", "PopupManager.showMoreapps: MoreappsManager is null, should not be on Google Play Store");
            }

            return false;
        }

        isShowing = true;

        // When content is ready it is shown synchronously, and the moreapps last-shown time that
        // getPriorityOnDateAndType compares is recorded.
        if (moreappsManager.isReady()) {

            if (LOG_POPUPS) {
                Log.v("IDMOBILE", "PopupManager.showMoreapps: MoreappsManager is ready");
            }

            // show immediately
            moreappsManager.showMoreapps();
            moreappsPopupViewed = true;
            updateLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);

            isShowing = false;

        } else {

            if (LOG_POPUPS) {
                Log.v("IDMOBILE", "PopupManager.showMoreapps: MoreappsManager is not ready");
            }

            // Otherwise content is loaded first. On failure MoreappsManager is still asked to
            // show, but moreapps is not marked as viewed and no time is recorded.
            moreappsManager.load(language, new TaskListener() {
                public void onSucceed(Object result) {

                    moreappsManager.showMoreapps();
                    moreappsPopupViewed = true;
                    updateLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);

                    isShowing = false;

                }

                public void onFailed(Object result) {

                    moreappsManager.showMoreapps();

                    isShowing = false;

                }
            });

        }

        return true;

    }

    /**
     * Runs the host's show Runnable only when isReady holds, a Runnable was set and nothing was
     * aborted, and returns whether it ran. Because isReady also needs fresh rules, a stale cache
     * blocks interstitials until the next successful fetch.
     */
    public boolean showInterstitial() {

        if (LOG_POPUPS) {
            Log.e("IDMOBILE", "PopupManager.showInterstitial: isReady=" + isReady());
        }

        if (isReady()) {
            if (showInterstitialRunnable == null) {
                if (LOG_POPUPS) {
                    Log.e("IDMOBILE", "PopupManager.showInterstitial: cannot show interstitial cause setShowInterstitial(Runnable) was not called");
                }
            } else {
                if (!aborted) {
                    showInterstitialRunnable.run();
                    return true;
                }
            }
        } else {
            if (LOG_POPUPS) {
                Log.e("IDMOBILE", "PopupManager.showInterstitial: cannot show interstitial cause not ready");
            }
        }

        return false;

    }
    /**
     * Supplied by the host through setShowInterstitial; this class never displays an interstitial
     * by itself.
     */
    private Runnable showInterstitialRunnable;
    public void setShowInterstitial(Runnable r) {
        showInterstitialRunnable = r;
    }

    /**
     * Starts at most one background load. It returns false, without ever calling the listener,
     * when aborted or when a load is running. doInBackground returns null and no onPostExecute is
     * defined, so results reach the listener only through publishProgress and onProgressUpdate on
     * the main thread.
     */
    public boolean load(final boolean loadMoreapps, final TaskListener listener) {

        if (aborted || task != null) {
            return false;
        }

        // create task
        task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {

                boolean changed = false;

                // Rules come from memory first, then from the cache, then from the network.
                // loadFromPreferences always returns a map, possibly empty, so once it has run the
                // network fetch is decided by isOutOfDate.
                if (!aborted && !isCancelled()) {

                    // get from preferences if we don't have them
                    if (popups == null) {
                        if (LOG_POPUPS) {
                            Log.d("IDMOBILE", "PopupManager.load: popups are null, loading from preferences");
                        }
                        popups = loadFromPreferences();
                    }

                    if (isOutOfDate() || popups == null) {
                        if (LOG_POPUPS) {
                            Log.d("IDMOBILE", "PopupManager.load: popups are null or out of date, loading from network");
                        }
                        // A failed fetch sets popups to null and drops the in-memory rules. Saving
                        // a null map writes nothing, so the load time stays old and the next load
                        // tries the network again.
                        popups = loadFromNetwork();
                        changed = true; // force save in preferences
                    } else if (DEBUG_FORCE_LOADING) {
                        Log.e("IDMOBILE", "PopupManager.load: Force loading popups from network for debug");
                        popups = loadFromNetwork();
                        changed = true; // force save in preferences
                    } else {
                        if (LOG_POPUPS) {
                            Log.v("IDMOBILE", "PopupManager.load: popups are recent enough");
                        }
                    }

                }

                if (LOG_POPUPS) {
                    Log.v("IDMOBILE", "PopupManager.load: aborted=" + aborted + " popups=" + popups + " isCancelled()=" + isCancelled());
                }

                // save in preferences when new data was retrieved
                if (!aborted && !isCancelled() && changed) {
                    saveInPreferences(popups);
                }

                // Prefetches moreapps content when the caller asked for it and it is not ready.
                // The call is made from the background thread.
                if (!aborted && !isCancelled() && loadMoreapps && moreappsManager != null && !moreappsManager.isReady()) {
                    if (LOG_POPUPS) {
                        Log.i("IDMOBILE", "PopupManager.load: loading moreapps");
                    }
                    moreappsManager.load(language, null);
                }

                // Cleared before reporting, so that isReady can already be true inside the
                // listener and a new load can be started from it.
                task = null;

                publishProgress();

                return null;

            }

            @Override
            protected void onProgressUpdate(Object... values) {

                if (LOG_POPUPS) {
                    Log.v("IDMOBILE", "PopupManager.onProgressUpdate: popups=" + popups);
                }

                // No callback is made if aborted. Otherwise the listener gets onCancelled for a
                // cancelled task, onFailed when no map is held, and onSucceed with the map in all
                // other cases; an empty map counts as success.
                if (!aborted && listener != null) {
                    if (isCancelled()) {
                        listener.onCancelled();
                    } else if (popups == null) {
                        listener.onFailed(null);
                    } else {
                        listener.onSucceed(popups);
                    }
                }

                super.onProgressUpdate(values);

            }

        };

        task.execute();

        return true;

    }

    /**
     * Passes the request through to MoreappsManager; when there is no manager the listener is
     * never called.
     */
    public void loadMoreapps(TaskListener listener) {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.loadMoreapps: listener=" + listener);
        }

        if (moreappsManager != null) {
            moreappsManager.load(language, listener);
        }

    }

    /**
     * Parses the cached form written by getStringForPopup, an object whose single key is the type
     * name and whose value holds the parameters. Returns null for a null string or when the reader
     * throws IOException.
     */
    private Popup getPopupFromPreferenceString(String string) {

        if (string == null) {
            return null;
        }

        JsonReader reader = new JsonReader(new StringReader(string));
        try {

            reader.beginObject(); // object

            Popup popup = nextItem(reader);

            reader.endObject(); // object

            return popup;

        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("IDMOBILE", "PopupManager.IOException reading string from preferences: " + string, e);
            }
        }

        return null;

    }

    /**
     * Writes the same shape the server uses for one popup entry, so nextItem can read both.
     * Returns null if writing fails.
     */
    private String getStringForPopup(Popup popup) {

        StringWriter sw = new StringWriter();

        JsonWriter writer = new JsonWriter(sw);

        try {

            writer.beginObject(); // interstitial or moreapps
            writer.name(popup.getTypeString());

            writer.beginObject(); // parameters

            writer.name("count").value(popup.getCount());
            writer.name("unit").value(popup.getUnitString());
            writer.name("again_min_delay").value(popup.getMinDelay());
            writer.name("temporisation").value(popup.getTemporisation());

            writer.endObject(); // parameters
            writer.endObject(); // interstitial or moreapps

            writer.flush();
            writer.close();

            return sw.toString();

        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("IDMOBILE", "PopupManager.IOException writing in StringWriter", e);
            }
        }

        return null;

    }

    /**
     * Writes or removes one type's cached rule in a single commit. A null rule, meaning the type
     * is absent from the fetched map, deletes the cached entry, so types the server stops sending
     * disappear from the cache.
     */
    private void saveInPreferences(int popupType, Popup popup) {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.saveInPreferences: popupType=" + popupType + " newPopup=" + popup);
        }

        SharedPreferences.Editor editor = preferences.edit();

        // popup is null, issue to get new config => remove
        if (popup == null) {

            if (LOG_POPUPS) {
                Log.w("IDMOBILE", "PopupManager.saveInPreferences: removing " + PREFERENCE_ITEM_PREFIX + popupType);
            }

            // remove
            editor.remove(PREFERENCE_ITEM_PREFIX + popupType);

        } else {

            // Compares the new rule with the previously cached one. If the unit changes from
            // anything else to FORALL, the start counter is reset to 0, so FORALL starts counting
            // from that point.
            String currentString = preferences.getString(PREFERENCE_ITEM_PREFIX + popupType, null);
            if (currentString != null) {
                Popup current = getPopupFromPreferenceString(currentString);

                if (LOG_POPUPS) {
                    Log.v("IDMOBILE", "PopupManager.saveInPreferences: currentPopup=" + current);
                }

                // unit 0: forall
                if (current.getUnit() != Popup.POPUP_UNIT_FORALL && popup.getUnit() == Popup.POPUP_UNIT_FORALL) {
                    // config change to forall => set popup count to 0 (forall counts the starts)
                    editor.putInt(PREFERENCE_START_COUNT, 0);
                }
            }

            editor.putString(PREFERENCE_ITEM_PREFIX + popupType, getStringForPopup(popup));
            // Writes the last-shown time read for the popup's own type under this slot's key, in
            // the same commit as the rule. When the two types match, the stored value is
            // unchanged.
            editor.putLong(PREFERENCE_ITEM_PREFIX + popupType + "_last_popup_time", getLastPopupTime(popup.getType()));
        }

        boolean saved = editor.commit();
        if (!saved) {
            Log.e("IDMOBILE", "PopupManager.saveInPreferences: Exception saving config");
            Analytics.getInstance(context).onError("popups_commit");
            editor.apply();
        }

    }
    /**
     * Saves both known types, then stamps PREFERENCE_LOAD_TIME with the current time, which is
     * what makes isOutOfDate false again. A null map writes nothing. Three separate commits are
     * made: one for each type and one for the time.
     */
    private void saveInPreferences(Map<Integer, Popup> popups) {

        if (LOG_POPUPS) {
            Log.e("IDMOBILE", "PopupManager.saveInPreferences: popups=" + popups);
        }

        if (popups != null) {
            saveInPreferences(Popup.POPUP_TYPE_INTERSTITIAL, popups.get(Popup.POPUP_TYPE_INTERSTITIAL));
            saveInPreferences(Popup.POPUP_TYPE_MOREAPPS, popups.get(Popup.POPUP_TYPE_MOREAPPS));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(PREFERENCE_LOAD_TIME, System.currentTimeMillis());
            boolean saved = editor.commit();
            if (!saved) {
                Log.e("IDMOBILE", "PopupManager.saveInPreferences: Exception saving time");
                Analytics.getInstance(context).onError("popups_commit");
                editor.apply();
            }
        }

    }

    /**
     * 0 means the type was never shown. The should-popup checks then see a delay equal to the
     * current epoch millis, which passes any realistic minimum delay and interval.
     */
    private long getLastPopupTime(int popupType) {
        return preferences.getLong(PREFERENCE_ITEM_PREFIX + popupType + "_last_popup_time", 0);
    }
    /**
     * Called after each show; getPriorityOnDateAndType compares these times across types.
     */
    public void updateLastPopupTime(int popupType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREFERENCE_ITEM_PREFIX + popupType + "_last_popup_time", System.currentTimeMillis());
        boolean saved = editor.commit();
        if (!saved) {
            Log.e("IDMOBILE", "PopupManager.updateLastPopupTime: Exception saving time");
            Analytics.getInstance(context).onError("popups_commit");
            editor.apply();
        }
    }

    /**
     * Any unit other than LOAD, including FORALL, reads the start counter.
     */
    private long getPopupCount(int popupUnit) {

        if (popupUnit == Popup.POPUP_UNIT_LOAD) {
            return preferences.getInt(PREFERENCE_LOAD_COUNT, 0);
        } else {
            return preferences.getInt(PREFERENCE_START_COUNT, 0);
        }

    }
    /**
     * Reads the persisted counter, increments it and writes it back, then returns the new value,
     * so the very first call returns 1. All units other than LOAD share the start counter.
     */
    public int incrementPopupCount(int popupUnit) {

        String key;
        if (popupUnit == Popup.POPUP_UNIT_LOAD) {
            key = PREFERENCE_LOAD_COUNT;
        } else {
            key = PREFERENCE_START_COUNT;
        }

        int count = preferences.getInt(key, 0);
        count++;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, count);
        boolean saved = editor.commit();
        if (!saved) {
            Log.e("IDMOBILE", "PopupManager.incrementPopupCount: Exception saving count");
            Analytics.getInstance(context).onError("popups_commit");
            editor.apply();
        }

        return count;

    }

    private Popup loadFromPreferences(int popupType) {

        String currentString = preferences.getString(PREFERENCE_ITEM_PREFIX + popupType, null);

        if (currentString != null) {

            if (LOG_POPUPS) {
                Log.v("IDMOBILE", "PopupManager.loadFromPreferences: popupType=" + popupType + " currentString=" + currentString);
            }

            return getPopupFromPreferenceString(currentString);

        }

        return null;

    }

    /**
     * Rebuilds the map from the two cached types. Missing or unparsable entries are left out, so
     * the result may be empty but is never null.
     */
    public Map<Integer, Popup> loadFromPreferences() {

        Map<Integer, Popup> popups = new HashMap<Integer, Popup>();

        Popup interstitial = loadFromPreferences(Popup.POPUP_TYPE_INTERSTITIAL);
        if (interstitial != null) {
            if (LOG_POPUPS) {
                Log.d("IDMOBILE", "PopupManager.loadFromPreferences: interstitial, popup=" + interstitial);
            }
            popups.put(Popup.POPUP_TYPE_INTERSTITIAL, interstitial);
        }

        Popup moreapps = loadFromPreferences(Popup.POPUP_TYPE_MOREAPPS);
        if (moreapps != null) {
            if (LOG_POPUPS) {
                Log.d("IDMOBILE", "PopupManager.loadFromPreferences: moreapps, popup=" + moreapps);
            }
            popups.put(Popup.POPUP_TYPE_MOREAPPS, moreapps);
        }

        if (LOG_POPUPS) {
            Log.d("IDMOBILE", "PopupManager.loadFromPreferences: returns " + popups.size() + " popup(s)");
        }

        return popups;

    }

    /**
     * Expects the reader to be positioned at a type name followed by a parameters object. Unknown
     * parameters are skipped. A null parameter value leaves that parameter at its default.
     */
    private Popup nextItem(JsonReader reader) {

        Popup popup = new Popup();

        try {

            // The key of this entry is its type name, and the parameters follow as a nested
            // object.
            popup.setType(reader.nextName()); // interstitial or moreapps

            reader.beginObject(); // parameters


            while (reader.hasNext()) {

                String name = reader.nextName();

                if (name.equals("count")) {

                    if (reader.peek() != JsonToken.NULL) {
                        // Read as a double and narrowed to float, so fractional counts such as 0.5
                        // are kept and can scale the DAY, WEEK and MONTH intervals.
                        float count = (float) reader.nextDouble();
                        popup.setCount(count);
                    } else {
                        reader.skipValue();
                    }

                } else if (name.equals("unit")) {

                    if (reader.peek() != JsonToken.NULL) {
                        String unit = reader.nextString();
                        popup.setUnit(unit);
                    } else {
                        reader.skipValue();
                    }

                } else if (name.equals("again_min_delay")) {

                    if (reader.peek() != JsonToken.NULL) {
                        // Given in seconds; the should-popup checks multiply it by 1000.
                        long minDelay = reader.nextLong();
                        popup.setMinDelay(minDelay);
                    } else {
                        reader.skipValue();
                    }

                } else if (name.equals("temporisation")) {

                    if (reader.peek() != JsonToken.NULL) {
                        int temporisation = reader.nextInt();
                        popup.setTemporisation(temporisation);
                    } else {
                        reader.skipValue();
                    }

                } else {

                    reader.skipValue();

                }

            }

            reader.endObject(); // parameters

            return popup;

        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("IDMOBILE", "PopupManager.moreapps item cannot be parsed", e);
            }
        }

        // Returns null on IOException. The reader's position is then unknown, which is why
        // loadFromNetwork abandons the whole response when an entry comes back null.
        return null;

    }

    /**
     * Fetches rules for this app, language, version and store, and returns them keyed by type.
     * Returns null when the stream cannot be opened, the JSON is malformed, any entry fails to
     * parse, or the response has no content field. A content field that is present but JSON null
     * gives an empty map.
     */
    private Map<Integer, Popup> loadFromNetwork() {

        String url = "http://popups.example/popups.php?app="+app+"&lang="+language+"&version="+version+"&store="+AppUtil.getStoreName(store);
        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.loadFromNetwork: url="+url);
        }

        InputStream is = null;
        try {
            is = NetworkUtil.getInputStreamForUrl(url);
        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("IDMOBILE", "PopupManager.cannot get InputStream for " + url, e);
            }
        }

        if (is == null) {
            return null;
        }

        JsonReader reader = null;
        try {

            reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // Expected shape: an object with success, error and content, where content.popups maps
            // each type name to its parameters. Unknown keys at every level are skipped, and
            // success and error are only logged.
            reader.beginObject();

            Map<Integer, Popup> popupsFromNetwork = null;

            while (reader.hasNext()) {

                String name = reader.nextName();

                if (name.equals("success")) {

                    boolean success = reader.nextBoolean();
                    if (LOG_POPUPS) {
                        Log.d("IDMOBILE", "PopupManager.loadFromNetwork: success="+success);
                    }

                } else if (name.equals("error")) {

                    if (reader.peek() != JsonToken.NULL) {
                        String error = reader.nextString();
                        if (LOG_POPUPS) {
                            Log.d("IDMOBILE", "PopupManager.loadFromNetwork: error="+error);
                        }
                    } else {
                        reader.skipValue();
                    }

                } else if (name.equals("content")) {

                    // Created as soon as content is seen, so a null content yields an empty map
                    // rather than null.
                    popupsFromNetwork = new HashMap<Integer, Popup>();

                    if (reader.peek() != JsonToken.NULL) {

                        reader.beginObject(); // content

                        while (reader.hasNext()) {

                            String contentName = reader.nextName();
                            if (contentName.equals("popups")) {

                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                } else {

                                    reader.beginObject(); // popups

                                    while (reader.hasNext()) {

                                        Popup popup = nextItem(reader);
                                        if (LOG_POPUPS) {
                                            Log.v("IDMOBILE", "PopupManager.loadFromNetwork: popup=" + popup);
                                        }
                                        // An entry that cannot be parsed fails the whole response.
                                        if (popup == null) {
                                            throw new IOException("popup cannot be parsed");
                                        }
                                        // nextItem has already consumed the entry, so continue
                                        // keeps the reader in step while dropping moreapps rules
                                        // for stores without a MoreappsManager.
                                        if (store != AppUtil.GOOGLE_STORE && popup.getType() == Popup.POPUP_TYPE_MOREAPPS) {
                                            if (LOG_POPUPS) {
                                                Log.w("IDMOBILE", "PopupManager.loadFromNetwork: ignoring moreapps popup cause not on Google Play");
                                            }
                                            continue;
                                        }
                                        // A later entry of the same type replaces an earlier one.
                                        popupsFromNetwork.put(popup.getType(), popup);

                                    }

                                    reader.endObject(); // popups

                                }
                            } else {
                                reader.skipValue();
                            }

                        }

                        reader.endObject(); // content

                    } else {
                        reader.skipValue();
                    }

                } else {

                    reader.skipValue();

                }

            }

            reader.endObject();

            if (LOG_POPUPS) {
                Log.i("IDMOBILE", "PopupManager.loadFromNetwork: popupsFromNetwork=" + popupsFromNetwork);
            }

            return popupsFromNetwork;

        } catch (UnsupportedEncodingException e) {
            if (LOG_POPUPS) {
                Log.e("IDMOBILE", "PopupManager.utf8 is not supported", e);
            }
        } catch (IOException e) {
            if (LOG_POPUPS) {
                Log.e("IDMOBILE", "PopupManager.error parsing moreapps json", e);
            }
        } finally {

            // Both the reader and the stream are closed here. is cannot be null at this point,
            // because a null stream returned earlier.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    if (LOG_POPUPS) {
                        Log.e("IDMOBILE", "PopupManager.error closing JsonReader", e);
                    }
                }
            }

            try {
                is.close();
            } catch (IOException e) {
                if (LOG_POPUPS) {
                    Log.e("IDMOBILE", "PopupManager.error closing InputStream", e);
                }
            }

        }

        return null;

    }

    /**
     * Checks the minimum delay first, then the unit rule. FORALL and START rules never fire on a
     * load, and an unknown unit throws IllegalStateException.
     */
    private boolean shouldPopupAtLoad(Popup popup, int sessionCount) {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.shouldPopupAtLoad: popup=" + popup + " count=" + sessionCount);
        }

        long lastPopupTime = getLastPopupTime(popup.getType());

        long delay = System.currentTimeMillis() - lastPopupTime;
        // Example: a minDelay of 30 with the last show 20,000 ms ago gives 20,000 < 30,000, so no
        // popup is shown.
        if (delay < 1000 * popup.getMinDelay()) {

            if (LOG_POPUPS) {
                Log.d("IDMOBILE", "PopupManager.shouldPopupAtLoad: false because minDelay not elapsed, delay="+delay+" popup.getMinDelay()*1000="+(1000 * popup.getMinDelay()));
            }

            // minDelay not elapsed from last triggered popup
            return false;

        }

        int typeOffset = popup.getType();

        switch (popup.getUnit()) {

            case Popup.POPUP_UNIT_FORALL:

                return false;

            case Popup.POPUP_UNIT_START:

                return false;

            case Popup.POPUP_UNIT_LOAD:

                // Count is a float, so the modulo is computed in float. With count 3 and a type
                // value of 0, loads 3, 6 and 9 fire; a non-zero type value shifts which loads
                // fire. A count of 0 yields NaN, which never equals 0.
                if ((sessionCount + typeOffset) % popup.getCount() == 0) {
                    return true;
                } else {
                    return false;
                }

            case Popup.POPUP_UNIT_DAY:

                // The int product, 86,400,000 ms per day, is multiplied by the float count before
                // the cast. Count 2 gives 172,800,000 ms, and count 0.5 gives 43,200,000 ms, which
                // is 12 hours.
                long popupInterval_DAY = (long)(3600 * 1000 * 24 * popup.getCount());

                return delay > popupInterval_DAY;

            case Popup.POPUP_UNIT_WEEK:

                long popupInterval_WEEK = (long)(3600 * 1000 * 24 * 7 * popup.getCount());

                return delay > popupInterval_WEEK;

            case Popup.POPUP_UNIT_MONTH:

                // The 30L makes this product a long, 2,592,000,000 ms per count, which would not
                // fit in an int.
                long popupInterval_MONTH = (long)(3600 * 1000 * 24 * 30L * popup.getCount());

                return delay > popupInterval_MONTH;

        }

        throw new IllegalStateException("cannot determine if shouldPopupAtLoad");

    }

    /**
     * Start-time counterpart of shouldPopupAtLoad. A null popup gives false, the minimum delay is
     * checked first, and LOAD rules never fire. START, DAY, WEEK and MONTH follow the same rules
     * as on load, but with the start count. An unknown unit throws.
     */
    public boolean shouldPopupAtStart(Popup popup, int sessionCount) {

        if (popup == null) {
            return false;
        }

        long lastPopupTime = getLastPopupTime(popup.getType());

        long delay = System.currentTimeMillis() - lastPopupTime;
        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.shouldPopupAtStart: popup=" + popup + " count=" + sessionCount + " lastPopupTime=" + lastPopupTime + " delay=" + delay + " minDelay=" + (1000 * popup.getMinDelay()));
        }
        if (delay < 1000 * popup.getMinDelay()) {

            if (LOG_POPUPS) {
                Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: false because minDelay not elapsed, delay="+delay+" popup.getMinDelay()*1000="+(1000 * popup.getMinDelay()));
            }

            // minDelay not elapsed from last triggered popup
            return false;

        }

        int typeOffset = popup.getType();

        switch (popup.getUnit()) {

            case Popup.POPUP_UNIT_FORALL:

                // Reads the start counter, since getPopupCount sends every non-LOAD unit there,
                // and fires while it is below count. With count 3, reached through notifyStart,
                // which has already incremented, starts 1 and 2 fire and later starts do not until
                // the counter is reset.
                long forall = getPopupCount(Popup.POPUP_UNIT_FORALL);
                if (LOG_POPUPS) {
                    if (forall < popup.getCount()) {
                        Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: FORALL, true because popupCount not reached");
                    } else {
                        Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: FORALL, false because popupCount reached");
                    }
                }
                return forall < popup.getCount();

            case Popup.POPUP_UNIT_LOAD:

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: LOAD, false because starting, not loading");
                }

                return false;

            case Popup.POPUP_UNIT_START:

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: START, count=" + sessionCount + " popup.getCount()=" + popup.getCount() + " modulo=" + ((sessionCount + typeOffset) % popup.getCount()));
                }

                // Same modulo as on load: with count 2 and a type value of 0, every even start
                // fires.
                return (sessionCount + typeOffset) % popup.getCount() == 0;

            case Popup.POPUP_UNIT_DAY:

                long popupInterval_DAY = (long)(3600 * 1000 * 24 * popup.getCount());

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: DAY, popupInterval=" + popupInterval_DAY + " delay=" + delay);
                }

                if (delay > popupInterval_DAY) {
                    if (LOG_POPUPS) {
                        Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: DAY, returns true");
                    }
                    return true;
                }

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: DAY, returns false");
                }

                return false;

            case Popup.POPUP_UNIT_WEEK:

                long popupInterval_WEEK = (long)(3600 * 1000 * 24 * 7 * popup.getCount());

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: WEEK, popupInterval=" + popupInterval_WEEK + " delay=" + delay);
                }

                // Example: WEEK with count 1 needs more than 604,800,000 ms since this type was
                // last shown.
                if (delay > popupInterval_WEEK) {
                    if (LOG_POPUPS) {
                        Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: WEEK, returns true");
                    }
                    return true;
                }

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: WEEK, returns false");
                }

                return false;

            case Popup.POPUP_UNIT_MONTH:

                long popupInterval_MONTH = (long)(3600 * 1000 * 24 * 30L * popup.getCount());

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: MONTH, popupInterval=" + popupInterval_MONTH + " delay=" + delay);
                }

                if (delay > popupInterval_MONTH) {
                    if (LOG_POPUPS) {
                        Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: MONTH, returns true");
                    }
                    return true;
                }

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.shouldPopupAtStart: MONTH, returns false");
                }

                return false;

        }

        throw new IllegalStateException("cannot determine if shouldPopupAtStart");

    }

    /**
     * Chooses between two triggered popups of different types. When the store does not match
     * AppUtil.GOOGLE_STORE, the interstitial always wins. When it does, moreapps is drawn with
     * odds of one in three, and is then forced if moreapps was never shown or the interstitial was
     * shown more recently; otherwise the draw stands. Throws if neither argument has the chosen
     * type.
     */
    private Popup getPriorityOnDateAndType(Popup popup, Popup other) {

        int priorityType = Popup.POPUP_TYPE_INTERSTITIAL;

        long interstitalLastTime = getLastPopupTime(Popup.POPUP_TYPE_INTERSTITIAL);
        long moreappsLastTime = getLastPopupTime(Popup.POPUP_TYPE_MOREAPPS);

        if (store == AppUtil.GOOGLE_STORE) {

            // one chance in three for moreapps
            if ((int)(Math.random() * 3) == 0) {
                priorityType = Popup.POPUP_TYPE_MOREAPPS;
            } else {
                priorityType = Popup.POPUP_TYPE_INTERSTITIAL;
            }

            if (LOG_POPUPS) {
                Log.d("IDMOBILE", "PopupManager.getPriorityOnDateAndType: priorityType=" + priorityType + " (" + (priorityType == Popup.POPUP_TYPE_MOREAPPS ? "moreapps" : "interstitial") + ") lastInterstitialTime=" + interstitalLastTime + " lastMoreappsTime=" + moreappsLastTime);
            }

            // moreapps not yet shown => force moreapps
            if (moreappsLastTime == 0) {

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.getPriorityOnDateAndType: lastMoreappsTime==0 => priorityType=Popup.POPUP_TYPE_MOREAPPS");
                }

                priorityType = Popup.POPUP_TYPE_MOREAPPS;
            } else if (interstitalLastTime > 0 && interstitalLastTime > moreappsLastTime) {

                if (LOG_POPUPS) {
                    Log.d("IDMOBILE", "PopupManager.getPriorityOnDateAndType: lastInterstitialTime>lastMoreappsTime => priorityType=Popup.POPUP_TYPE_MOREAPPS");
                }

                priorityType = Popup.POPUP_TYPE_MOREAPPS;
            }

        }

        if (popup.getType() == priorityType) {
            return popup;
        } else if (other.getType() == priorityType) {
            return other;
        } else {
            throw new IllegalStateException("popups have no priority");
        }

    }
    /**
     * One step of the pairwise reduction in getStartPopup and getLoadPopup. A null side yields the
     * other side, and two rules of the same type throw. A FORALL current rule beats a non-FORALL
     * newcomer; every other pairing, including a non-FORALL current rule against a FORALL
     * newcomer, is decided by getPriorityOnDateAndType.
     */
    private Popup getPriority(Popup current, Popup newPopup) {

        Popup priority;

        if (current == null) {

            priority = newPopup;

        } else {

            if (newPopup == null) {

                priority = current;

            } else {

                if (current.getType() == newPopup.getType()) {
                    throw new IllegalStateException("popups are same type");
                }

                if (current.getUnit() == Popup.POPUP_UNIT_FORALL) {

                    // if current popup unit is forall && new unit is not forall
                    // keep current popup
                    if (newPopup.getUnit() != Popup.POPUP_UNIT_FORALL) {
                        priority = current;
                    } else {
                        priority = getPriorityOnDateAndType(current, newPopup);
                    }

                } else {
                    priority = getPriorityOnDateAndType(current, newPopup);
                }

            }

        }

        return priority;

    }
    /**
     * Requires popups to be non-null. Collects every rule for which shouldPopupAtStart holds, then
     * reduces them to one. A single hit is returned directly, no hits give null, and several hits
     * are folded pairwise through getPriority in map iteration order.
     */
    public Popup getStartPopup(int count) {

        List<Popup> popupsTriggered = new ArrayList<Popup>();

        Set<Integer> keys = popups.keySet();

        if (LOG_POPUPS) {
            Log.d("IDMOBILE", "PopupManager.getStartPopup: keys=" + keys);
        }

        for (Integer popupType : keys) {

            Popup popup = popups.get(popupType);
            if (LOG_POPUPS) {
                Log.d("IDMOBILE", "PopupManager.getStartPopup: popup=" + popup);
            }
            if (popup != null && shouldPopupAtStart(popup, count)) {
                popupsTriggered.add(popup);
            }
        }

        Popup popupToTrigger = null;
        if (popupsTriggered.size() == 1) {

            popupToTrigger = popupsTriggered.get(0);

        } else {

            for (int i = 0; i < popupsTriggered.size(); i++) {
                popupToTrigger = getPriority(popupToTrigger, popupsTriggered.get(i));
            }

        }

        if (LOG_POPUPS) {
            Log.d("IDMOBILE", "PopupManager.getStartPopup: popupToTrigger=" + popupToTrigger);
        }

        return popupToTrigger;

    }
    /**
     * Same selection as getStartPopup, but using shouldPopupAtLoad; it also requires popups to be
     * non-null.
     */
    private Popup getLoadPopup(int count) {

        List<Popup> popupsTriggered = new ArrayList<Popup>();

        for (Integer popupType : popups.keySet()) {

            Popup popup = popups.get(popupType);
            if (popup != null && shouldPopupAtLoad(popup, count)) {
                popupsTriggered.add(popup);
            }
        }

        Popup popupToTrigger = null;
        if (popupsTriggered.size() == 1) {

            popupToTrigger = popupsTriggered.get(0);

        } else {

            for (int i = 0; i < popupsTriggered.size(); i++) {
                popupToTrigger = getPriority(popupToTrigger, popupsTriggered.get(i));
            }

        }

        if (LOG_POPUPS) {
            Log.d("IDMOBILE", "PopupManager.getLoadPopup: popupToTrigger=" + popupToTrigger);
        }

        return popupToTrigger;

    }

    /**
     * Runs the host's load Runnable; completion is reported separately through
     * onInterstitialLoaded. Returns false when no Runnable was set or the manager is aborted.
     */
    private boolean loadInterstitial() {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.loadInterstitial: aborted="+aborted+" loadInterstitialRunnable="+loadInterstitialRunnable);
        }

        if (loadInterstitialRunnable == null) {
            if (LOG_POPUPS) {
                Log.e("IDMOBILE", "PopupManager.loadInterstitial: cannot load interstitial cause setLoadInterstitial(Runnable) was not called");
            }
            return false;
        }

        if (!aborted) {
            if (LOG_POPUPS) {
                Log.i("IDMOBILE", "PopupManager.loadInterstitial: running loadInterstitialRunnable");
            }
            loadInterstitialRunnable.run();
            return true;
        }

        return false;

    }
    private Runnable loadInterstitialRunnable;
    public void setLoadInterstitial(Runnable r) {
        this.loadInterstitialRunnable = r;
    }

    /**
     * Marks the interstitial as loaded. If showPopup left a pending trigger time, it then shows
     * the interstitial once. It must be called on a thread with a Looper, because it creates a
     * Handler.
     */
    public void onInterstitialLoaded() {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.onInterstitialLoaded: aborted=" + aborted+" isShowing="+isShowing+" interstitalTriggerTime="+interstitalTriggerTime);
        }

        isInterstitialLoaded = true;

        if (aborted || interstitalTriggerTime <= 0 || popups == null) {
            return;
        }

        final Popup popup = popups.get(Popup.POPUP_TYPE_INTERSTITIAL);

        if (LOG_POPUPS) {
            Log.v("IDMOBILE", "PopupManager.onInterstitialLoaded: popup=" + popup);
        }

        if (popup != null) {

            isShowing = true;

            // do it in next frame, will display popup

            int delay = (int)(interstitalTriggerTime - System.currentTimeMillis());
            // Reset before posting, so that a second load callback does not show another
            // interstitial.
            interstitalTriggerTime = -1;
            // The trigger time was set to the current time when showPopup asked, so the delay is
            // normally negative and is clamped to 0. Asked at T and loaded at T + 800 gives -800,
            // which is posted with a delay of 0 ms.
            if (delay < 0) {
                delay = 0;
            }

            if (LOG_POPUPS) {
                Log.v("IDMOBILE", "PopupManager.onInterstitialLoaded: delay=" + delay);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (LOG_POPUPS) {
                        Log.v("IDMOBILE", "PopupManager.onInterstitialLoaded.postDelayed.run: aborted=" + aborted);
                    }

                    if (!aborted) {
                        // The show-interstitial event is sent only on this deferred path, in
                        // addition to the popup-interstitial event sent by showPopup.
                        Analytics.getInstance(context).onEvent("show-interstitial");
                        showInterstitial();
                        updateLastPopupTime(popup.getType());
                        isShowing = false;
                    }

                }

            }, delay);

        }

    }

    /**
     * Shows one popup at a time. It is ignored while aborted or while another popup is showing.
     * isShowing is cleared by the paths that finish showing, and by a moreapps load that fails or
     * ends not ready.
     */
    private void showPopup(final Popup popup) {

        if (LOG_POPUPS) {
            Log.i("IDMOBILE", "PopupManager.showPopup: aborted=" + aborted+" isShowing="+isShowing);
        }

        if (aborted || isShowing) {
            return;
        }

        isShowing = true;

        switch (popup.getType()) {

            case Popup.POPUP_TYPE_INTERSTITIAL:

                if (LOG_POPUPS) {
                    Log.v("IDMOBILE", "PopupManager.showPopup: POPUP_TYPE_INTERSTITIAL, isInterstitialLoaded=" + isInterstitialLoaded);
                }
                if (LOG_POPUPS) {
                    Log.v("IDMOBILE", "PopupManager.showPopup: isInterstitialLoaded="+isInterstitialLoaded);
                }
                Analytics.getInstance(context).onEvent("popup-interstitial");
                // An already loaded interstitial is shown on a later turn of the message loop,
                // where aborted is checked again.
                if (isInterstitialLoaded) {

                    // do it in next frame, will display popup

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {

                            if (LOG_POPUPS) {
                                Log.v("IDMOBILE", "PopupManager.showPopup.post.run: aborted=" + aborted);
                            }

                            if (!aborted) {
                                showInterstitial();
                                updateLastPopupTime(popup.getType());
                                isShowing = false;
                            }

                        }
                    });

                } else {


                    // Not loaded yet: the posted task asks the host to load and, if the Runnable
                    // ran, calls showInterstitial at once, which only succeeds when isReady holds.
                    // The trigger time is stamped after posting, so onInterstitialLoaded finds it
                    // pending. If no load Runnable was set, isShowing stays set until the
                    // onInterstitialLoaded path or abort clears it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {

                            if (LOG_POPUPS) {
                                Log.v("IDMOBILE", "PopupManager.showPopup.post.run: aborted=" + aborted);
                            }

                            if (!aborted) {
                                if (loadInterstitial()) {
                                    showInterstitial();
                                    updateLastPopupTime(popup.getType());
                                    isShowing = false;
                                }
                            }

                        }
                    });

                    // show it from onInterstitialLoaded
                    interstitalTriggerTime = System.currentTimeMillis();

                }

                break;

            case Popup.POPUP_TYPE_MOREAPPS:

                if (LOG_POPUPS) {
                    Log.v("IDMOBILE", "PopupManager.showPopup: POPUP_TYPE_MOREAPPS, moreappsPopupViewed=" + moreappsPopupViewed);
                }

                if (moreappsManager == null) {

                    if (LOG_POPUPS) {
                        Log.w("IDMOBILE", "PopupManager.showPopup: MoreappsManager is null, should not be on Google Play Store");
                    }
                    return;
                }

                // Limits automatic moreapps popups to one per instance; when it skips, isShowing
                // is cleared at once.
                if (moreappsPopupViewed) {

                    if (LOG_POPUPS) {
                        Log.w("IDMOBILE", "PopupManager.showPopup: not showing moreapps cause already viewed");
                    }

                    isShowing = false;

                } else {

                    if (LOG_POPUPS) {
                        Log.v("IDMOBILE", "PopupManager.showPopup: load");
                    }

                    Analytics.getInstance(context).onEvent("popup-moreapps");

                    // Loads content first, and the show happens 100 ms after a successful load.
                    // The delayed task clears isShowing even when the manager was aborted in the
                    // meantime.
                    moreappsManager.load(language, new TaskListener() {
                        @Override
                        public void onSucceed(Object result) {

                            if (LOG_POPUPS) {
                                Log.i("IDMOBILE", "PopupManager.showPopup.load.onSucceed: aborted=" + aborted + " result=" + result + " moreappsManager.isReady()=" + moreappsManager.isReady());
                            }

                            if (!aborted && moreappsManager.isReady()) {

                                // do it in next frame, will display popup

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (LOG_POPUPS) {
                                            Log.v("IDMOBILE", "PopupManager.showPopup.postDelayed.run: aborted=" + aborted);
                                        }

                                        if (!aborted) {
                                            // Checked again because an explicit showMoreapps may
                                            // have shown moreapps during the 100 ms wait.
                                            if (!moreappsPopupViewed) {
                                                Analytics.getInstance(context).onEvent("show-moreapps");
                                                moreappsManager.showMoreapps();
                                                moreappsPopupViewed = true;
                                                updateLastPopupTime(popup.getType());
                                            }
                                        }

                                        isShowing = false;

                                    }
                                }, 100);

                            } else {

                                if (LOG_POPUPS) {
                                    Log.w("IDMOBILE", "PopupManager.showPopup.load.onSucceed: not showing Moreapps cause aborted or not ready");
                                }

                                isShowing = false;

                            }

                        }

                        @Override
                        public void onFailed(Object result) {
                            isShowing = false;
                        }
                    });

                }

                break;

            default:

                // Only the two known types are handled. Any other type throws, after isShowing has
                // already been set.
                throw new IllegalArgumentException("showPopup: popup type is unknown " + popup.getType());

        }

    }

}

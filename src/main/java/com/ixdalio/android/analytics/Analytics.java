/*
 * Gives the app one shared entry point that forwards events to Firebase Analytics, gated by a
 * static collection flag. getInstance creates the singleton on its first call and obtains the
 * FirebaseAnalytics object. It then pushes the current flag to Firebase as both collection and
 * consent settings. Page views, sessions and errors all become event names passed to onEvent.
 * onEvent adds a category from the store name and hands both to the empty Flurry sender and to
 * sendFirebaseAnalyticsEvent. The flag, store id and Firebase handle are static, so every caller
 * shares them.
 */
package com.ixdalio.android.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PreferencesUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * Simplified handling of the different tracking systems
 */
public class Analytics {

    /**
     * Starts false, so nothing is sent until setAnalyticsCollectionEnabled(true) is called.
     */
    private static boolean ANALYTICS_COLLECTION_ENABLED = false;

    // adjustable level of logging. IMPORTANT: always initialize to false so the method calls are not performed in production app
    public static boolean LOG = false;

    public enum AnalyticsNetwork {
        FLURRY, GOOGLE, FACEBOOK, IDMOBILE, FIREBASE
    };

    /**
     * Store id turned into the category string by AppUtil.getStoreName; setAppStore and setStore
     * both write this same static.
     */
    private static int store = 0;

    private static Analytics instance;

    private static FirebaseAnalytics mFirebaseAnalytics;

    private Context context = null;

    private Analytics() {
    }

    /**
     * Only the context from the first call is kept; later context arguments are ignored once the
     * instance exists.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
            instance.context = context;

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Re-applies the flag, so a value stored by an earlier call, made while
            // mFirebaseAnalytics was still null, now reaches Firebase.
            Analytics.setAnalyticsCollectionEnabled(ANALYTICS_COLLECTION_ENABLED);
            // The stored consent string is only read for logging here.
            String UMP_consentModeValues = PreferencesUtil.getPreferences(instance.context).getString("UMP_consentModeValues", null);
            if(LOG) {
                Log.d("IDMOBILE", "Analytics.getInstance: UMP_consentModeValues:" + UMP_consentModeValues);
            }

        }
        return instance;
    }

    // ===============================================================================================
    //  NETWORKS INIT
    // ===============================================================================================

    public static void addId(AnalyticsNetwork network, String id) {
    }

    /**
     * Called before getInstance, this only records the flag; the Firebase settings follow when
     * getInstance runs.
     */
    public static void setAnalyticsCollectionEnabled(boolean enabled) {
        /* This static method set the boolean ANALYTICS_COLLECTION_ENABLED used by onEvent
         * and applies the matching consent status to Firebase.
         */
        if (LOG) {
            Log.d("IDMOBILE", "Analytics.setAnalyticsCollectionEnabled: enabled=" + enabled);
        }
        ANALYTICS_COLLECTION_ENABLED = enabled;
        if ( mFirebaseAnalytics != null) {
            if(LOG) {
                Log.d("IDMOBILE", "Analytics.setAnalyticsCollectionEnabled: setting values");
            }
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
            // One status is used for all four consent types: enabled gives GRANTED for analytics
            // storage, ad storage, ad user data and ad personalization, and disabled gives DENIED
            // for each.
            ConsentStatus status = enabled ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
            Map<ConsentType, ConsentStatus> m = new EnumMap<ConsentType, ConsentStatus>(ConsentType.class);
            m.put(ConsentType.ANALYTICS_STORAGE, status);
            m.put(ConsentType.AD_STORAGE, status);
            m.put(ConsentType.AD_USER_DATA, status);
            m.put(ConsentType.AD_PERSONALIZATION, status);
            mFirebaseAnalytics.setConsent(m);
         }
    }

    public static void setAppStore(int storeId) {
        store = storeId;
    }
    public static void setLogLevel(int debugLevel) {
    }

    /**
     * Always returns null.
     */
    public static String getId() {
        return null;
    }


    // ===============================================================================================
    //  PAGE VIEWS
    // ===============================================================================================


    public void onPageView(String pageName) {
        if(ANALYTICS_COLLECTION_ENABLED) {
            if (LOG) {
                Log.i("IDMOBILE", "Analytics.onPageView: " + pageName);
            }

            // For example, pageName "home" becomes the event "pageview_home".
            onEvent("pageview_" + pageName);
        }
    }

    // ===============================================================================================
    //  APP START
    // ===============================================================================================

    public void onStartSession() {
        if(ANALYTICS_COLLECTION_ENABLED) {
            // This overload calls the senders directly with action "start" instead of going
            // through onEvent.
            String storeName = AppUtil.getStoreName(store);

            // flurry
            sendFlurryAnalyticsEvent(storeName, "start", null, null);

            // firebase
            sendFirebaseAnalyticsEvent(storeName, "start", null, null);
        }
    }

    public void onStartSession(Uri uri) {
        onStartSession("start", uri);
    }

    public void onStartSession(String paramName) {
        onStartSession(paramName, null);
    }

    public void onStartSession(String paramName, Uri uri) {
        // The event name comes from paramName, so onStartSession(uri) sends "startsession-start".
        onEvent("startsession-" + paramName);
    }

    public void onEndSession() {
        onEvent("endsession");
    }

    // ===============================================================================================
    //  EVENT
    // ===============================================================================================

    public void onEvent(String action) {
        onEvent(action, (String) null);
    }

    public void onEvent(String action, String label) {
        onEvent(action, label, null);
    }

    public void onEvent(String action, String label, Integer value) {
        if(ANALYTICS_COLLECTION_ENABLED) {
            // The store name serves as the category for every event.
            String category = AppUtil.getStoreName(store);
            if (LOG) {
                Log.i("IDMOBILE", "Analytics.onEvent: category=" + category);
            }

            sendFlurryAnalyticsEvent(category, action, label, value);
            sendFirebaseAnalyticsEvent(category, action, label, value);
        }
    }

    public void onEvent(String action, Bundle bundle) {
        if(ANALYTICS_COLLECTION_ENABLED) {
            // The bundle is logged under the action's own name and is also sent as a generic event
            // labelled with its ITEM_ID. A null bundle throws here while collection is enabled.
            mFirebaseAnalytics.logEvent(action, bundle);

            sendFirebaseAnalyticsEvent(
                    AppUtil.getStoreName(store), action, bundle.getString(FirebaseAnalytics.Param.ITEM_ID), null);
        }
    }


    // ===============================================================================================
    //  FLURRY
    // ===============================================================================================

    private void sendFlurryAnalyticsEvent(String category, String action, String label, Integer value) {
    }

    // ===============================================================================================
    //  FIREBASE ANALYTICS
    // ===============================================================================================
    private void sendFirebaseAnalyticsEvent(String category, String action, String label, Integer value) {
        if (LOG) {
            Log.i("IDMOBILE", "Analytics.sendFirebaseAnalyticsEvent: " + category + "/" + action + "/" + label + "/" + value );
        }
        // The flag is checked again here because onStartSession calls this method directly.
        if(ANALYTICS_COLLECTION_ENABLED) {

            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);

            // Every event uses the single Firebase name "event", told apart only by the category
            // and action entries. The label and value are not put into the bundle.
            mFirebaseAnalytics.logEvent("event", bundle);

        }
    }

    public void setStore(int store) {
        Analytics.store = store;
    }

    // ===============================================================================================
    //  SPECIAL
    // ===============================================================================================

    public void onError(String errorCode) {
        // This line logs whatever the LOG setting is.
        Log.i("IDMOBILE", "Analytics.onError: error=" + errorCode + " ANALYTICS_COLLECTION_ENABLED=" + ANALYTICS_COLLECTION_ENABLED);
        // An error code such as "42" becomes the event "error-42", which is sent only while
        // collection is enabled.
        onEvent("error-" + errorCode);
    }
}

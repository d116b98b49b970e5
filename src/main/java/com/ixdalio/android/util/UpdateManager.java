/*
 * Checks a remote version endpoint at most once a day and, when it reports a newer version than
 * the one installed, hands the download URL to a caller callback on the calling thread. It also
 * shows a dialog that sends the user to the Google Play listing. checkForUpdate records the check
 * time in preferences, runs fetchApkUrl on a background thread, and posts the result back through
 * a Handler. The dialog made by install is kept in a field so that destroy can dismiss it.
 * handleOnActivityResult only recognizes INSTALL_PERMISSION_REQUEST_ID.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.analytics.Analytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    /**
     * When true, debug and version-parsing details are logged; errors from the network and JSON
     * steps are logged regardless.
     */
    public static boolean LOG = false;

    public static final String VERSION_BASE_URL = "http://moreapps.vendor.example/appversion.php?id=";
    public static final String PREFERENCE_VERSION_CHECK_DATE = "version_check_date";
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, well within int range.
     */
    public static final int VERSION_CHECK_MIN_DELAY = 1000 * 60 * 60 * 24;

    public static final int INSTALL_PERMISSION_REQUEST_ID = 10586;

    /**
     * Result of the last background fetch; it is written on the worker thread and read by the
     * callback posted from it.
     */
    private String url;
    /**
     * Dialog from the latest install call, kept so destroy can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Receives the download URL of a newer version; checkForUpdate passes null as the file
     * argument.
     */
    public interface OnUpdateAvailableCallback {
        void onUpdateAvailable(String url, File file);
    }

    public void checkForUpdate(final Activity activity, final OnUpdateAvailableCallback onUpdateAvailableCallback) {

        SharedPreferences prefs = PreferencesUtil.getPreferences(activity);
        long lastCheck = prefs.getLong(PREFERENCE_VERSION_CHECK_DATE, 0);
        if (LOG) Log.d("APPKIT", "UpdateManager.checkForUpdate: lastCheck=" + lastCheck +
                " elapsed=" + (System.currentTimeMillis() - lastCheck));
        // With no saved date, lastCheck is 0, so the first call checks; after that, a check runs
        // only once more than a day has passed.
        if (System.currentTimeMillis() > (lastCheck + VERSION_CHECK_MIN_DELAY)) {
            SharedPreferences.Editor editor = prefs.edit();
            // The time is stored before the fetch, so a failed or empty fetch still suppresses
            // checks for the next day.
            editor.putLong(PREFERENCE_VERSION_CHECK_DATE, System.currentTimeMillis());
            if (!editor.commit()) {
                Log.e("APPKIT", "UpdateManager.checkForUpdate: Exception saving date");
                Analytics.getInstance(activity).onError("update_commit");
                // commit writes synchronously and returns false on failure; apply then queues the
                // same edit to be written asynchronously as a second attempt.
                editor.apply();
            }
            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one, usually the main thread; the callback runs there.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    url = fetchApkUrl(activity);
                    if (LOG) Log.d("APPKIT", "UpdateManager.checkForUpdate: url=" + url);
                    // No callback is posted when the endpoint reports no newer version or the
                    // fetch fails.
                    if (url != null && onUpdateAvailableCallback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onUpdateAvailableCallback.onUpdateAvailable(url, null);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * cancelable decides what a back press or outside touch does: dismiss the dialog, or open the
     * store listing anyway.
     */
    public void install(final Activity activity, final boolean cancelable) {
        if (LOG) Log.d("APPKIT", "UpdateManager.install");

        dialog = new AlertDialog.Builder(activity).setTitle(R.string.update_title)
                .setMessage(R.string.update_gplay).setPositiveButton(R.string.update_action,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page built from the store rate URL plus this app's
                        // package name.
                        activity.startActivity(AppUtil.getUrlIntent(AppUtil.getRateUrl(AppUtil.GOOGLE_STORE) +
                                activity.getPackageName()));
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelable) {
                    dialog.dismiss();
                } else {
                    // The user must update
                    activity.startActivity(AppUtil.getUrlIntent(AppUtil.getRateUrl(AppUtil.GOOGLE_STORE) +
                            activity.getPackageName()));
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * Returns true only for INSTALL_PERMISSION_REQUEST_ID, telling the activity the result
     * belonged to this class; the result code and data are only logged.
     */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOG) Log.d("APPKIT", "UpdateManager.handleOnActivityResult: requestCode=" + requestCode +
                " resultCode=" + resultCode + " data=" + data);
        return requestCode == INSTALL_PERMISSION_REQUEST_ID;
    }

    /**
     * Call from the activity's teardown so a showing dialog does not outlive it; repeated calls do
     * nothing because the field is cleared.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private String fetchApkUrl(Activity activity) {
        String packageName = activity.getPackageName();
        String versionUrl = VERSION_BASE_URL + packageName + "&store="+AppUtil.getStoreName(AppUtil.GOOGLE_STORE);
        if (LOG) Log.e("APPKIT", "UpdateManager.fetchApkUrl: versionUrl=" + versionUrl);
        InputStream inputStream = null;
        String url = null;
        try {
            // On IOException, inputStream stays null and the method returns null.
            inputStream = NetworkUtil.getInputStreamForUrl(versionUrl);
        } catch (IOException e) {
            Log.e("APPKIT", "UpdateManager.fetchApkUrl: IOException, " + e, e);
        }
        if (inputStream != null) {
            try {
                JSONObject jsonObject = new JSONObject(StringUtil.getString(inputStream));
                // getString throws JSONException when the key is missing, and the outer catch
                // turns that into a null result.
                String version = jsonObject.getString("version");
                if (version == null || "".equals(version)) {
                    if (LOG) Log.i("APPKIT", "UpdateManager.fetchApkUrl: no version");
                } else {
                    // url is set before the comparison and cleared at the end unless a strict
                    // upgrade is found.
                    url = jsonObject.getString("url");
                    if (LOG) Log.e("APPKIT", "UpdateManager.fetchApkUrl: update=" + version +
                            " current=" + AppUtil.getVersionName(activity));
                    boolean update = false;
                    try {
                        // Only the first three dot-separated parts are compared. Fewer parts raise
                        // IndexOutOfBoundsException, and a non-numeric part such as "0-beta"
                        // raises NumberFormatException; both leave update false.
                        String[] versionsStr = version.split("\\.");

                        int newMajor = Integer.parseInt(versionsStr[0]);
                        int newMinor = Integer.parseInt(versionsStr[1]);
                        int newBuild = Integer.parseInt(versionsStr[2]);
                        if (LOG) Log.d("APPKIT", "UpdateManager.fetchApkUrl: newMajor=" + newMajor +
                                " newMinor=" + newMinor + " newBuild=" + newBuild);

                        versionsStr = AppUtil.getVersionName(activity).split("\\.");
                        int currentMajor = Integer.parseInt(versionsStr[0]);
                        int currentMinor = Integer.parseInt(versionsStr[1]);
                        int currentBuild = Integer.parseInt(versionsStr[2]);
                        if (LOG) Log.d("APPKIT", "UpdateManager.fetchApkUrl: currentMajor=" + currentMajor +
                                " currentMinor=" + currentMinor + " currentBuild=" + currentBuild);

                        // Compares major, then minor, then build. New 2.1.0 against current 2.0.5
                        // has equal majors and minor 1 > 0, so update is true; equal versions give
                        // false.
                        update = newMajor > currentMajor ||
                                (newMajor == currentMajor && newMinor > currentMinor) ||
                                (newMajor == currentMajor && newMinor == currentMinor && newBuild > currentBuild);
                    } catch (NumberFormatException e) {
                        if (LOG) Log.e("APPKIT", "UpdateManager.fetchApkUrl: NumberFormatException " +
                                "parsing version " + e, e);
                    } catch (IndexOutOfBoundsException e) {
                        if (LOG) Log.e("APPKIT", "UpdateManager.fetchApkUrl: IndexOutOfBoundsException " +
                                "parsing version " + e, e);
                    }
                    // Equal, older or unparsable versions yield null, which checkForUpdate treats
                    // as no update.
                    if (!update) url = null;
                }
            } catch (JSONException e) {
                Log.e("APPKIT", "UpdateManager.fetchApkUrl: JSONException parsing json, " + e, e);
            }
        }
        return url;
    }
}

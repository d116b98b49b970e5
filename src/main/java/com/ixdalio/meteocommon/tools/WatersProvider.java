/*
 * Loads water measurements for an address in the background, with a cache keyed by address and
 * language that is refreshed from the proxy when missing or more than an hour old. getWatersAsync
 * runs one AsyncTask at a time, and a call for a different address cancels the running task.
 * doInBackground fills the shared waters and error fields, fetchWaters overwrites them from the
 * network, and onPostExecute reports the outcome to the TaskListener. abort cancels the task, so
 * its listener gets onCancelled.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.WaterDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WatersProvider {

    private static final boolean LOG = false;

    private List<Water> waters;
    private LoadingError error;
    private MeteoAddress address;

    private AsyncTask<Integer, Integer, Integer> task;

    /**
     * A plain-text reply starting with an HTML or XML marker sets a captive-portal error, and a
     * parse or read failure sets waters to null while leaving error unchanged.
     */
    private void fetchWaters(final Context context, final MeteoAddress address) {
        try {
            String url = MeteoUtil.getProxyWatersUrl(context, address.getGeonameid());
            BufferedReader reader = new BufferedReader(MeteoUtil.getInputStreamReader(url));
            StringWriter sw = new StringWriter();
            String line;
            while ((line = reader.readLine()) != null) {
                sw.write(line);
            }
            JSONObject json;
            Object obj = new JSONTokener(sw.toString()).nextValue();
            if (obj.getClass() == String.class) {
                String str = (String) obj;
                if (str.toLowerCase(Locale.US).startsWith("<html")
                        || str.toLowerCase(Locale.US).startsWith("<?xml")
                        || str.toLowerCase(Locale.US).startsWith("<!doctype")) {
                    error =
                            new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
                    return;
                }
                throw new JSONException(
                        "String instead of JSONObject. url=" + url + " str(400)=[" + sw.toString().substring(0,
                                                                                                             Math.min(400, sw.toString()
                                                                                                                             .length())) + "]");
            } else if (obj instanceof JSONObject) {
                json = (JSONObject) obj;
            } else {
                throw new JSONException("No JSONObject. url=" + url);
            }
            sw.close();
            reader.close();
            // A missing "success" field counts as false, so it becomes an internal error.
            if (!json.optBoolean("success", false)) {
                waters = null;
                error = new LoadingError(LoadingError.ErrorType.INTERNAL, context.getString(R.string.error));
                return;
            }
            JSONArray array = json.optJSONArray("content");
            // Without a "content" array, waters keeps the value read from the cache.
            if (array != null) {
                waters = new ArrayList<Water>();
                for (int i = 0; i < array.length(); i++) {
                    Water w = Water.fromJSON((JSONObject) array.get(i));
                    // Entries that fail to parse or have no main measurement are dropped.
                    if(w != null && w.getMainMeasurement() != null)
                        waters.add(w);
                }
            }
        } catch (JSONException | IOException e) {
            // error stays null here, so onPostExecute calls onFailed(null).
            waters = null;
        }
    }

    /**
     * language is used only for the cache keys; the download URL depends on the address alone.
     */
    public void getWatersAsync(final Context context, final MeteoAddress address, final String language, final TaskListener listener) {
        // Addresses are compared by reference. A repeat call for the same address while a task
        // runs is ignored.
        if (task != null && this.address != address) {
            task.cancel(true);
            task = null;
        }
        if (task == null) {
            this.address = address;
            waters = null;
            error = null;
            task = new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... arg) {
                    WaterDao dao = new WaterDao(context);
                    Date watersDate = null;
                    if (!isCancelled()) {
                        // An earlier task cancelled mid-fetch ran on before this one and may have set it
                        error = null;
                        waters = dao.getWaters(address, language);
                        watersDate = dao.getWatersDate(address, language);
                    }
                    if (!isCancelled() && (waters == null || watersDate == null
                            || (watersDate.getTime() + 1L * 60L * 60L * 1000L) < System.currentTimeMillis())) {
                        fetchWaters(context, address);
                        // Saves whatever the fetch left in waters, including null.
                        dao.saveWaters(waters, address, language);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (isCancelled()) {
                        listener.onCancelled();
                        return;
                    }
                    // Clearing task lets the next call start a fresh load.
                    task = null;
                    if (error != null || waters == null) {
                        listener.onFailed(error);
                    } else {
                        listener.onSucceed(waters);
                    }
                }
            };
            task.execute();
        }
    }

    public void abort() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}

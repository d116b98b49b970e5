/*
 * Loads ski slope data for an address in the background, using a cached copy unless it is missing
 * or more than an hour old, in which case it downloads from the proxy. getSlopesAsync runs one
 * AsyncTask at a time, and a call for a different address cancels the running task. doInBackground
 * fills the shared slopes and error fields, fetchSlopes overwrites them from the network, and
 * onPostExecute reports them to the TaskListener. abort cancels the task, which then reports
 * onCancelled.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.SlopeDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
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

public class SlopesProvider {

    private static final boolean LOG = false;

    private List<Slope> slopes;
    private LoadingError error;
    private MeteoAddress address;

    private AsyncTask<Integer, Integer, Integer> task;

    /**
     * Joins the response lines without separators and parses the result. A plain-text reply
     * starting with an HTML or XML marker sets a captive-portal error. A parse or read failure
     * sets slopes to null and leaves error unchanged.
     */
    private void fetchSlopes(final Context context, final MeteoAddress address) {
        try {
            String url = MeteoUtil.getProxySlopesUrl(context, address.getGeonameid());
            BufferedReader reader = new BufferedReader(MeteoUtil.getInputStreamReader(url));
            StringWriter sw = new StringWriter();
            String line;
            while ((line = reader.readLine()) != null) {
                sw.write(line);
            }
            JSONObject json;
            Object obj = new JSONTokener(sw.toString()).nextValue();
            // JSONTokener returns a String for unquoted text, such as an HTML page, instead of
            // throwing.
            if (obj.getClass() == String.class) {
                String str = (String) obj;
                if (str.toLowerCase(Locale.US).startsWith("<html")
                        || str.toLowerCase(Locale.US).startsWith("<?xml")
                        || str.toLowerCase(Locale.US).startsWith("<!doctype")) {
                    error =
                            new LoadingError(LoadingError.ErrorType.CAPTIVE_PORTAL, context.getString(R.string.error_captive_portal));
                    return;
                }
                // Caught below like any other parse failure.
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
            // Any status other than "ok", or a missing status, is an internal error.
            if (!"ok".equals(json.getString("status"))) {
                slopes = null;
                error = new LoadingError(LoadingError.ErrorType.INTERNAL, context.getString(R.string.error));
                return;
            }
            JSONArray regions = json.getJSONArray("regions");
            slopes = new ArrayList<>();

            // A region is kept only if at least one of its lift, toboggan-run or prepared
            // cross-country track counts is above zero.
            for (int i = 0; i < regions.length(); i++) {
                Slope slope = Slope.fromJSON((JSONObject) regions.get(i));
                if (slope.getSkiInstallationsTotal() != null && slope.getSkiInstallationsTotal() > 0) {
                    slopes.add(slope);
                } else if (slope.getTobogganRunsTotal() != null && slope.getTobogganRunsTotal() > 0) {
                    slopes.add(slope);
                } else if (slope.getCrosscountryPreparedTracks() != null && slope.getCrosscountryPreparedTracks() > 0) {
                    slopes.add(slope);
                }
            }
        } catch (JSONException | IOException e) {
            // Because error stays null here, onPostExecute calls onFailed(null).
            slopes = null;
        }
    }

    public void getSlopesAsync(final Context context, final MeteoAddress address, final TaskListener listener) {
        // Addresses are compared by reference. A second call for the same address while a task
        // runs starts nothing new.
        if (task != null && this.address != address) {
            task.cancel(true);
            task = null;
        }
        if (task == null) {
            this.address = address;
            slopes = null;
            error = null;
            task = new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... arg) {
                    SlopeDao slopeDao = new SlopeDao(context);
                    Date slopeDate = null;
                    if (!isCancelled()) {
                        // An earlier task cancelled mid-fetch ran on before this one and may have set it
                        error = null;
                        slopes = slopeDao.getSlopes(address);
                        slopeDate = slopeDao.getDate(address);
                    }
                    if (!isCancelled() && (slopes == null || slopeDate == null
                            || (slopeDate.getTime() + 1L * 60L * 60L * 1000L) < System.currentTimeMillis())) {
                        fetchSlopes(context, address);
                        // Stores whatever the fetch left in slopes, including null or the cached
                        // list kept after a captive-portal error.
                        slopeDao.saveSlopes(slopes, address);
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
                    // An error takes precedence, even when slopes still holds cached data.
                    if (error != null || slopes == null) {
                        listener.onFailed(error);
                    } else {
                        listener.onSucceed(slopes);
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

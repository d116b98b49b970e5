/*
 * Downloads the hourly forecast series for one location and stores it as charts, one set per day.
 * doInBackground streams the JSON reply with a JsonReader, clears the stored charts through
 * ChartDao, then walks the weatherforecasts array. It groups the entries by the calendar day of
 * their start hour into six Chart objects: minimum and maximum temperature, sun, rain, wind and
 * gust. Each set is saved when the day changes, and the last set once more after the array ends.
 * The outcome is kept in success and handed to the TaskListener from onProgressUpdate on the UI
 * thread; onCancelled reports a cancellation instead.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.ChartDao;
import com.ixdalio.meteocommon.model.Chart;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetChartsDataTask extends AsyncTask implements MeteoTask {
    
    private static final boolean LOG = false;

    private Context context;
    /**
     * Taken from the address at construction; both the request parameters and every saved chart
     * are keyed by it.
     */
    private String geonameid;
    private TaskListener listener;
    /**
     * Set only after the whole weatherforecasts array has been read and saved, and read on the UI
     * thread in onProgressUpdate. A missing or null array, or an IOException or ParseException
     * before that point, ends in onFailed(0).
     */
    private boolean success = false;

    private ChartDao dao;

    public GetChartsDataTask(Context context, MeteoAddress address, TaskListener listener) {
        super();
        this.context = context;
        this.geonameid = address.getGeonameid();
        this.listener = listener;
        this.dao = new ChartDao(context);
    }

    @Override
    public void execute() {
        // Runs doInBackground on AsyncTask's executor; like any AsyncTask, an instance can be
        // executed only once.
        super.execute();
    }

    @Override
    public void cancel() {
        // Passing true interrupts the worker thread if it is running; afterwards onProgressUpdate
        // stays silent and onCancelled notifies the listener.
        super.cancel(true);
    }

    private void saveChart(Chart chart) {
        dao.saveChart(geonameid, chart);
    }

    private void deleteCharts() {
        dao.deleteCharts();
    }

    @Override
    protected Object doInBackground(Object... params) {
        
        // Returns early if cancel() came before the task started; onCancelled still reports it.
        if (isCancelled()) return null;

        String path = MeteoUtil.getChartsParams(context, geonameid, 1);
        
        try {
            InputStreamReader reader = MeteoUtil.getInputStreamReader(context, path, Config.SECURE_REQUESTS);
            JsonReader jr = new JsonReader(reader);
            jr.beginObject();

            String name;
            boolean isNull;
            while (jr.hasNext()) {
                name = jr.nextName();
                // The token is peeked before the value is consumed, so the null branches below can
                // call nextNull instead of failing on a typed read.
                isNull = jr.peek() == JsonToken.NULL;
                
                if (name.equals("success")) {
                    // The reply's own success and status values are read and discarded; the task's
                    // success flag depends only on the forecast array.
                    jr.nextBoolean();

                } else if (name.equals("status")) {
                    jr.nextString();
                    
                } else if (name.equals("weatherforecasts")) {
                    if (!isNull) {

                        jr.beginArray();

                        Date beginDate;
                        Date endDate;

                        // -2 never matches a day of month, so the first entry always starts new charts
                        int currentDay = -2;
                        int startHour = -1;
                        
                        Chart tempMinChart = null;
                        Chart tempMaxChart = null;
                        Chart sunChart = null;
                        Chart rainChart = null;
                        Chart windChart = null;
                        Chart gustChart = null;
                        
                        Integer tempMin;
                        Integer tempMax;
                        Integer windForce;
                        Integer gust;
                        Integer sun;
                        Integer rain;
                        
                        boolean isValid;
                        int day;
                    
                        // Parses in the device's default time zone, which is also the zone
                        // getHours and getDate use below, so hour and day come out exactly as
                        // written in the string.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        
                        // Stored charts are cleared only once a non-null array has arrived, so a
                        // reply with no array, or a null one, leaves the previous data in place.
                        deleteCharts();
                        
                        while (jr.hasNext()) {
                            jr.beginObject();

                            // Reset for every entry, so a field missing from this entry is stored
                            // as null rather than carrying over the previous hour's value.
                            tempMin = null;
                            tempMax = null;
                            windForce = null;
                            gust = null;
                            sun = null;
                            rain = null;
                            
                            while (jr.hasNext()) {
                                name = jr.nextName();
                                isNull = jr.peek() == JsonToken.NULL;
                                
                                if (name.equals("endDate")) {
                                    // The slot is filed under the hour it begins, one hour before endDate
                                    endDate = sdf.parse(jr.nextString());
                                    beginDate = new Date(endDate.getTime() - 3600000);

                                    // Example: endDate 01:00:00 gives beginDate 00:00, which is
                                    // hour 0 of the same day. endDate 00:00:00 gives 23:00 of the
                                    // previous day, so that slot lands at hour 23 in the previous
                                    // day's charts.
                                    startHour = beginDate.getHours();
                                    day = beginDate.getDate();
                                    // A new day flushes the six finished charts of the previous
                                    // day and starts six new ones dated from this entry's start
                                    // hour. The old charts are null only before the first entry.
                                    // Entries of one day must be consecutive, because any change
                                    // of day, forward or back, starts a new set.
                                    if (day != currentDay) {
                                        currentDay = day;
                                        
                                        if (tempMinChart != null) {
                                            saveChart(tempMinChart);
                                        }
                                        if (tempMaxChart != null) {
                                            saveChart(tempMaxChart);
                                        }
                                        if (sunChart != null) {
                                            saveChart(sunChart);
                                        }
                                        if (rainChart != null) {
                                            saveChart(rainChart);
                                        }
                                        if (windChart != null) {
                                            saveChart(windChart);
                                        }
                                        if (gustChart != null) {
                                            saveChart(gustChart);
                                        }

                                        tempMinChart = new Chart(0, beginDate, 0);
                                        tempMaxChart = new Chart(0, beginDate, 1);
                                        sunChart = new Chart(1, beginDate, 2);
                                        rainChart = new Chart(2, beginDate, 2);
                                        windChart = new Chart(4, beginDate, 2);
                                        gustChart = new Chart(4, beginDate, 1);
                                    }
                                    
                                } else if (isNull) {
                                    // A null value leaves its field null
                                    jr.nextNull();

                                } else if (name.equals("gust")) {
                                    gust = jr.nextInt();
                                    
                                } else if (name.equals("tempMax")) {
                                    tempMax = jr.nextInt();

                                } else if (name.equals("windForce")) {
                                    windForce = jr.nextInt();

                                } else if (name.equals("sun")) {
                                    sun = jr.nextInt();

                                } else if (name.equals("tempMin")) {
                                    tempMin = jr.nextInt();

                                } else if (name.equals("rain")) {
                                    rain = jr.nextInt();

                                } else {
                                    // Unknown keys are skipped so extra fields in an entry do not
                                    // break parsing.
                                    jr.skipValue();
                                }
                            }
                            jr.endObject();
                            
                            // Each entry writes one hour slot, indexed by startHour, into all six
                            // charts.
                            tempMinChart.setValue(startHour, tempMin);
                            tempMaxChart.setValue(startHour, tempMax);
                            windChart.setValue(startHour, windForce);
                            gustChart.setValue(startHour, gust);
                            sunChart.setValue(startHour, sun);
                            // Only rain has a fallback: a missing or null rain value is stored as
                            // 0, while the other series keep null.
                            rainChart.setValue(startHour, rain != null ? rain : 0);
                        }
                        
                        // The last day never sees a day change, so its charts are saved here. If
                        // the array was empty, all six are still null and nothing is saved.
                        if (tempMinChart != null) {
                            saveChart(tempMinChart);
                        }
                        if (tempMaxChart != null) {
                            saveChart(tempMaxChart);
                        }
                        if (sunChart != null) {
                            saveChart(sunChart);
                        }
                        if (rainChart != null) {
                            saveChart(rainChart);
                        }
                        if (windChart != null) {
                            saveChart(windChart);
                        }
                        if (gustChart != null) {
                            saveChart(gustChart);
                        }

                        jr.endArray();
                        success = true;
                    } else {
                        jr.nextNull();
                    }
                
                } else if (name.equals("error")) {
                    if (!isNull) {
                        // An error text is only logged; success stays false unless a
                        // weatherforecasts array was also processed.
                        Log.e("IDMOBILE", "GetChartDataTask.doInBackground: error="+jr.nextString());
                    } else {
                        jr.nextNull();
                    }
                } else {
                    jr.skipValue();
                }
            }
            
            jr.endObject();
            jr.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IDMOBILE", "GetChartDataTask.IOException", e);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("IDMOBILE", "GetChartDataTask.ParseException", e);
        }

        // The result goes through publishProgress so the listener is called from onProgressUpdate
        // on the UI thread; publishProgress posts nothing once the task is cancelled.
        publishProgress();
        return null;
    }

    @Override
    protected void onCancelled() {
        // Called on the UI thread in place of a result when cancel() took effect.
        listener.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Object... params) {

        if (!isCancelled()) {
            if (success) {
                // The listener gets no payload, and every failure is reported with the same code
                // 0.
                listener.onSucceed(null);
            } else {
                listener.onFailed(0);
            }
        }
    }
}

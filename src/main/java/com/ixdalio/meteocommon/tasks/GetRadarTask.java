/*
 * Loads the radar of one type for an address on a single-thread executor owned by each instance,
 * without AsyncTask. execute() queues one job that builds the proxy URL, reads the JSON reply into
 * a Radar, stamps it with the address and load time and saves it through RadarDao. Every outcome
 * is posted to the main looper. There onRadarLoaded maps a null radar to onFailed(null) and any
 * other radar to onSucceed. cancel() shuts the executor down.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnRadarLoadedListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetRadarTask implements MeteoTask, OnRadarLoadedListener {

    private static final boolean LOG = false;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();  // Single thread for background ops
    private final Context context;
    private final MeteoAddress address;
    private final TaskListener listener;
    private final String radarType;

    public GetRadarTask(Context context, MeteoAddress address, String radarType, TaskListener listener) {
        this.context = context;
        this.address = address;
        this.listener = listener;
        this.radarType = radarType;
    }

    @Override
    public void onFrameLoaded(int position) {
    }

    /**
     * Runs on the main thread, because each call in this class is posted through a Handler on the
     * main looper.
     */
    @Override
    public void onRadarLoaded(Radar rd) {
        if (rd == null) {
            this.listener.onFailed(null);
        } else {
            this.listener.onSucceed(rd);
        }
    }

    @Override
    public void execute() {
        loadRadarWithNames();
    }

    /**
     * Must be called before cancel(): once the executor is shut down, executor.execute rejects new
     * jobs with a RejectedExecutionException.
     */
    public void loadRadarWithNames() {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                // Nothing to do once the task has been cancelled
                if (executor.isShutdown()) {
                    return;
                }

                if (radarType == null) {
                    // Report the failure on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onRadarLoaded(null);
                        }
                    });
                    return;
                }
                try {
                    String sURL = getProxyRadarNamesUrl();
                    InputStream is = NetworkUtil.getInputStreamForUrl(sURL);
                    final Radar rd;
                    try (JsonReader jr = new JsonReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                        // A null result is neither saved nor given an address, and is reported as
                        // a failure; try-with-resources closes the reader right after parsing.
                        rd = Radar.getRadarFromJsonReader(context, jr, radarType);
                    }
                    if (rd != null) {
                        rd.setAddress(address);
                        // The load time is the device clock at the moment of saving.
                        rd.setLoadDate(Calendar.getInstance());
                        new RadarDao(context).saveRadar(rd);
                    }

                    // Deliver the result on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onRadarLoaded(rd);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.e("IDMOBILE", "GetRadarTask.loadRadarWithNames: exception loading radar", e);
                    // Report the failure on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onRadarLoaded(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Example query: cmd=mapradar&format=url&id=<geonameid>&country=FR&type=precip, followed by
     * the parameters from getChecksumAppVersionLangParams. country is left out when the address
     * has none. Returns null if MeteoUtil.getMeteoURI returns null.
     */
    private String getProxyRadarNamesUrl() {
        String simpleType = getShortRadarTypeString();
        String lang = MeteoUtil.getLanguage(context);
        String params = MeteoUtil.getChecksumAppVersionLangParams(context, lang);

        StringBuilder sb = new StringBuilder();
        sb.append("cmd=mapradar&format=url");
        sb.append("&id=").append(address.getGeonameid());
        if (address.getCountryISO2() != null) {
            sb.append("&country=").append(address.getCountryISO2());
        }
        sb.append("&type=").append(simpleType);
        sb.append("&").append(params);

        URI url = MeteoUtil.getMeteoURI(sb.toString());
        if (url ==null){
            return null;
        }
        return url.toASCIIString();
    }

    /**
     * Maps the three known radar constants to the short type names used in the request; any other
     * value throws.
     */
    private String getShortRadarTypeString() {
        if (radarType.equals(Radar.RADAR_RADAR)) {
            return "radar";
        } else if (radarType.equals(Radar.PRECIPITATION_RADAR)) {
            return "precip";
        } else if (radarType.equals(Radar.SATELLITE_RADAR)) {
            return "sat";
        }
        throw new IllegalStateException("Illegal radar type: " + radarType);
    }

    @Override
    public void cancel() {
        // shutdown() does not interrupt. A job still queued returns at its isShutdown check, but
        // one already past that check still posts its result to the listener.
        executor.shutdown();
    }
}

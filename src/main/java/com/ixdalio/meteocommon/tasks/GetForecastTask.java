/*
 * Runs a ForecastProvider load for an address and turns its callback into a TaskListener result.
 * doInBackground clears the previous state and starts the load with this task as the
 * OnForecastLoadedListener. Either callback stores its outcome and calls publishProgress, so
 * onProgressUpdate delivers the result on the UI thread.
 */
package com.ixdalio.meteocommon.tasks;

import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.ForecastProvider;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

public class GetForecastTask extends AsyncTask implements MeteoTask, OnForecastLoadedListener {
    
    private static final boolean LOG = false;

    private BaseActivity activity;
    private MeteoAddress address;
    private TaskListener listener;
    private Forecasts forecasts;
    private LoadingError error;
    
    public GetForecastTask(BaseActivity activity, MeteoAddress address, TaskListener listener) {
        super();
        this.address = address;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void cancel() {
        super.cancel(true);
    }

    @Override
    protected Object doInBackground(Object... params) {

        if (isCancelled()) return null;

        // Cleared so a result from an earlier run cannot be reported for this one.
        this.error = null;
        this.forecasts = null;
        ForecastProvider loader = new ForecastProvider();
        loader.loadForecasts(activity, address, this);
        return null;
    }

    @Override
    public void onForecastLoaded(Forecasts fc) {
        this.forecasts = fc;
        publishProgress();
    }

    @Override
    public void onForecastFailedToLoad(LoadingError error) {
        this.forecasts = null;
        this.error = error;
        publishProgress();
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Object... params) {

        if (!isCancelled() && listener != null) {
            // Success needs a non-null forecast and no error, so onForecastLoaded(null) reaches
            // onFailed with a null error.
            if (error == null && forecasts != null) {
                listener.onSucceed(forecasts);
            } else {
                listener.onFailed(error);
            }
        }
    }
}

package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.util.Log;

import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads forecasts from the weather server on a worker thread, saves them as the current forecasts
 * and tells the listener once, from that thread.
 */
public class ForecastProvider {

	/**
	 * By geonames id when the address has one, else by its position.
	 */
	public void loadForecasts(Context context, MeteoAddress address, OnForecastLoadedListener listener) {
		// Same test as MeteoAddress.hasGeonameid: an empty id counts as none.
		if (address.getGeonameid() != null && !address.getGeonameid().isEmpty()) {
			loadForecastsByGeonameid(context, address, listener);
		} else {
			loadForecastsByReversegeoloc(context, address, listener);
		}
	}

	public void loadForecastsByGeonameid(Context context, MeteoAddress address, OnForecastLoadedListener listener) {
		load(context, "cmd=forecasts&id=" + address.getGeonameid(), listener);
	}

	/**
	 * The forecasts of the city nearest to the address's position.
	 */
	public void loadForecastsByReversegeoloc(Context context, MeteoAddress address, OnForecastLoadedListener listener) {
		// Latitude and longitude are written as Float text, e.g. 46.2 and 6.15.
		load(context, "cmd=forecasts&lat=" + address.getLatitude() + "&lon=" + address.getLongitude(), listener);
	}

	private void load(final Context context, final String query, final OnForecastLoadedListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Forecasts forecasts;
				try {
					forecasts = new Forecasts((JSONObject) MeteoUtil.loadProxyContent(context, query));
				} catch (IOException e) {
					Log.e("IDMOBILE", "ForecastProvider.load: IOException for " + query, e);
					listener.onForecastFailedToLoad(new LoadingError(LoadingError.ErrorType.NETWORK, e.getMessage()));
					return;
				} catch (JSONException | ClassCastException e) {
					Log.e("IDMOBILE", "ForecastProvider.load: bad answer for " + query, e);
					listener.onForecastFailedToLoad(new LoadingError(LoadingError.ErrorType.INTERNAL, e.getMessage()));
					return;
				}
				// Saved before the listener is told, so a listener reading the stored forecasts
				// gets these. A failure saves nothing.
				new ForecastDao(context).saveForecasts(forecasts);
				listener.onForecastLoaded(forecasts);
			}
		}).start();
	}
}

/*
 * Keeps a single forecast record as JSON under the "forecast" preference key and ties it to the
 * stored addresses through AddressDao. Saving a forecast that has an address also moves that
 * address to the first position and saves it as the current city. Reading fills in a missing
 * address from the current city.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForecastDao {
	
	@SuppressWarnings("unused")
	private static final boolean LOG = false;
	private static final String FORECAST_PREFERENCE = "forecast";
	
	private SharedPreferences preferences;
	private AddressDao addressDao;
	
	public ForecastDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
		addressDao = new AddressDao(context);
	}
	
	/**
	 * Save forecast data
	 * @param forecasts
	 */
	public void saveForecasts(Forecasts forecasts) {
		Editor editor = preferences.edit();
		// Passing null clears the stored forecast without touching the saved addresses.
		if (forecasts == null) {
			editor.remove(FORECAST_PREFERENCE);
			if (!editor.commit()) {
				Log.e("IDMOBILE", "ForecastDao.saveForecasts: error committing preferences, trying using apply()");
				editor.apply();
			}
		} else {
			try {
				// If getJson throws, nothing is written and the address updates below are skipped
				// as well.
				String data = forecasts.getJson().toString();
				editor.putString(FORECAST_PREFERENCE, data);
				if (!editor.commit()) {
					Log.e("IDMOBILE", "ForecastDao.saveForecasts: error committing preferences, trying using apply()");
					editor.apply();
				}
				
				// set forecast address to current city address
				MeteoAddress address = forecasts.getAddress();
				if (address != null) {
					addressDao.saveAddressInFirstPosition(address);
					addressDao.saveCurrentCity(address);
				}
			} catch (JSONException e) {
				
			}
		}
	}
	
	/**
	 * Get saved forecast data
	 * @return forecasts or null
	 */
	public Forecasts getForecasts() {
		String data = preferences.getString(FORECAST_PREFERENCE, null);
		if (data == null) {
			return null;
		}
		try {
			// The cast expects the stored value to be a JSON object, in the form saveForecasts
			// writes it.
			JSONObject json = (JSONObject) new JSONTokener(data).nextValue();
			Forecasts forecasts = new Forecasts(json);
			// A forecast stored without an address is given the address AddressDao holds as the
			// current city before it is returned.
			if (forecasts.getAddress() == null) {
				MeteoAddress address = addressDao.getCurrentCity();
				forecasts.setAddress(address);
			}
			return forecasts;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}

package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores live data per geonameid and appwidget addresses per widget id.
 */
public class LiveDao {
	
	/**
	 * Used to save AppWidget address using widgetId as suffix.
	 * This way the widget will keep showing forecast for the same address
	 */
	public static final String PREFIX_APPWIDGET = "appwidget_";
	
	private static final String PREFIX_LIVE = "live_";
	
	private SharedPreferences preferences;
	
	public LiveDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
	}
	
	private String getKey(MeteoAddress address) {
		return PREFIX_LIVE + address.getGeonameid();
	}
	
	/**
	 * Get saved live data
	 * @param address
	 * @return live or null
	 */
	public Live getLive(MeteoAddress address) {
		final String key = getKey(address);
		Live foundlive = null;
		Map<String, ?> map = preferences.getAll();
		Set<String> keys = map.keySet();

		// Scans all keys for an exact match, so the result is the same as a direct lookup by key.
		for (String k : keys) {
			if (k.equals(key)) {
				final String data = preferences.getString(k, null);
				try {
					JSONObject obj = new JSONObject(data);
					foundlive = new Live(obj);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "LiveDao.JSONException getting live", e);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "LiveDao.ParseException getting live", e);
				}
			}
		}
		return foundlive;
	}
	
	
	/**
	 * Save live data
	 * @param live
	 */
	public void saveLive(Live live) {
		Editor editor = preferences.edit();
		String key = getKey(live.getAddress());

		try {
			editor.putString(key, live.getJson().toString());
		} catch (JSONException e) {
			Log.e("IDMOBILE", "LiveDao.JSONException saving live", e);
			e.printStackTrace();
		}

		if (!editor.commit()) {
			Log.e("IDMOBILE", "LiveDao.saveLive: error committing preferences, trying using apply()");
			editor.apply();
		}
	}
	
	/**
	 * Delete live data
	 */	
	public void deleteLive(MeteoAddress address) {
		Editor editor = preferences.edit();
		Map<String, ?> map = preferences.getAll();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			// Only this address's key: another id sharing the digits (12 and "live_123") stays.
			if (key.equals(getKey(address))) {
				editor.remove(key);
			}
		}
		if (!editor.commit()) {
			Log.e("IDMOBILE", "LiveDao.deleteLive: error committing preferences, trying using apply()");
			editor.apply();
		}
	}
	
	
	/**
	 * Get the address used by an appWidget
	 * @param appWidgetId
	 * @return address or null
	 */
	public MeteoAddress getAppwidgetAddress(int appWidgetId) {
		String key, data;
		MeteoAddress address = null;
		
		key = PREFIX_APPWIDGET + appWidgetId;
		data = preferences.getString(key, null);
		if (data != null) {
			try {
				JSONObject obj = new JSONObject(data);
				address = MeteoAddress.fromJSONObject(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Legacy entries are keyed by the bare widget id. They are moved to "appwidget_<id>" and
		// the old key is removed, so the move happens once.
		if (address == null) {
			// try legacy stuff
			data = preferences.getString(String.valueOf(appWidgetId), null);
			if (data != null) {
				// Its result is saved without a null check; saveAppwidgetAddress would throw if it
				// returned null.
				address = MeteoAddress.fromSavedAddress(data);
				saveAppwidgetAddress(appWidgetId, address);
				Editor edit = preferences.edit().remove(String.valueOf(appWidgetId));
				if (!edit.commit()) {
					Log.e("IDMOBILE", "LiveDao.getAppWidgetAddress: error committing preferences, trying using apply()");
					edit.apply();
				}
			}
		}
		return address;
	}
	
	/**
	 * Save the address used by an appWidget
	 * @param appWidgetId
	 * @param address
	 */
	public void saveAppwidgetAddress(int appWidgetId, MeteoAddress address) {
		String key;
		
		key = PREFIX_APPWIDGET + appWidgetId;
		try {
			// The commit runs only if serializing succeeds; on JSONException nothing is written.
			Editor edit = preferences.edit().putString(key, address.getJson().toString());
			if (!edit.commit()) {
				Log.e("IDMOBILE", "LiveDao.saveAppWidgetAddress: error committing preferences, trying using apply()");
				edit.apply();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Use this to delete widget address when deleting the widget
	 * @param appWidgetId
	 */
	public void deleteAppwidgetAddress(int appWidgetId) {
		String key;
		
		key = PREFIX_APPWIDGET + appWidgetId;
		Editor edit = preferences.edit().remove(key);
		if (!edit.commit()) {
			Log.e("IDMOBILE", "LiveDao.deleteAppwidgetAddress: error committing preferences, trying using apply()");
			edit.apply();
		}
	}

}

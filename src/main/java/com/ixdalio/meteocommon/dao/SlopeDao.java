/*
 * Caches a list of Slope objects per location in SharedPreferences, keyed by the address's geoname
 * id. Each slope is stored as a JSON string under slopes_data_<id>_<index>, and the time of the
 * last save is stored as a formatted string under slopes_date_<id>. saveSlopes first removes the
 * location's old entries, then writes slopes at consecutive indexes from 0, then writes the date.
 * getSlopes reads indexes upward until the first missing one. Writing methods assert a background
 * thread because they call commit, which writes synchronously.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SlopeDao {

	private static final boolean LOG = false;
	
	private static final String PREFERENCE_ROOT = "slopes_";
	private static final String PREFERENCE_DATA = PREFERENCE_ROOT + "data_";
	private static final String PREFERENCE_DATE = PREFERENCE_ROOT + "date_";
	
	private SharedPreferences preferences;
	
	public SlopeDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
	}
	
	/**
	 * With id 12 and index 3 this gives slopes_data_12_3; the underscore added in getDataKey keeps
	 * id 1 index 23 (slopes_data_1_23) apart from id 12 index 3.
	 */
	private String getDataItemKey(MeteoAddress address, int index) {
		return getDataKey(address) + index;
	}

	private String getDataKey(MeteoAddress address) {
		return PREFERENCE_DATA + address.getGeonameid() + "_";
	}
	
	private String getDateKey(MeteoAddress address) {
		return PREFERENCE_DATE + address.getGeonameid();
	}
	
	/**
	 * Remove all slopes for all locations
	 */
	private void cleanup() {
		DebugUtil.assertBackgroundThread();
		List<String> keysToRemove = new ArrayList<String>();
		// Matches the shared slopes_ root, so the data and date keys of every location are
		// collected, then removed in one editor with a single commit.
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(PREFERENCE_ROOT)) {
				keysToRemove.add(key);
			}
		}
		if (keysToRemove.size() > 0) {
			Editor editor = preferences.edit();
			for (int i = 0; i < keysToRemove.size(); i++) {
				editor.remove(keysToRemove.get(i));
			}
			if(!editor.commit()){
				Log.e("IDMOBILE", "SlopeDao.cleanup: error committing preferences, trying using apply()");
			    editor.apply();
			}
		}
	}

	public void deleteSlopes(MeteoAddress address) {
		DebugUtil.assertBackgroundThread();
		List<String> keysToRemove = new ArrayList<String>();
		String dataKey = getDataKey(address);
		String dateKey = getDateKey(address);
		for (String key : preferences.getAll().keySet()) {
			// The date key has no trailing separator, so it must match whole; otherwise deleting
			// id 12 would also remove the date entry of id 123.
			if (key.startsWith(dataKey) || key.equals(dateKey)) {
				keysToRemove.add(key);
			}
		}
		if (keysToRemove.size() > 0) {
			Editor editor = preferences.edit();
			for (int i = 0; i < keysToRemove.size(); i++) {
				editor.remove(keysToRemove.get(i));
			}
			if(!editor.commit()){
				Log.e("IDMOBILE", "SlopeDao.deleteSlopes: error committing preferences, trying using apply()");
			    editor.apply();		
			}
		}
	}

	public Slope getSlope(String key) {
		// A missing key or a value that fails to parse as JSON yields null, which getSlopes treats
		// as the end of the list.
		String value = preferences.getString(key, null);
		if (value != null) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(value).nextValue();
				return Slope.fromJSON(json);
			} catch (JSONException e) {
			}
		}
		return null;
	}
	
	public List<Slope> getSlopes(MeteoAddress address) {
		boolean noSlope = false;
		int index = 0;
		List<Slope> results = null;
		// Stops at the first index with no readable slope, so entries after a gap are not
		// returned; with nothing at index 0 the result is null, not an empty list.
		while (!noSlope) {
			String key = getDataItemKey(address, index);
			Slope slope = getSlope(key);
			if (slope != null) {
				if (results == null) {
					results = new ArrayList<Slope>();
				}
				results.add(slope);
			} else {
				noSlope = true;
			}
			index ++;
		}
		return results;
	}
	
	public Date getDate(MeteoAddress address) {
		String value = preferences.getString(getDateKey(address), null);
		if (value != null) {
			// Parses with the same pattern and Locale.US that saveDate writes with; an unparsable
			// string gives null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				return sdf.parse(value);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	private void saveDate(Date date, MeteoAddress address) {
		DebugUtil.assertBackgroundThread();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Editor editor = preferences.edit();
		editor.putString(getDateKey(address), sdf.format(date));
		if(!editor.commit()){
			Log.e("IDMOBILE", "SlopeDao.saveDate: error committing preferences, trying using apply()");
		    editor.apply();		
		}
	}

	public void saveSlopes(List<Slope> slopes, MeteoAddress address) {
		DebugUtil.assertBackgroundThread();
		// Deleting first matters: saving 2 slopes over 5 old ones would otherwise leave indexes 2
		// to 4 in place, and getSlopes would append them.
		deleteSlopes(address);
		if (slopes != null) {
			for (int i = 0; i < slopes.size(); i++) {
				saveSlope(slopes.get(i), i, address);
			}
		}
		// The date is written even for a null or empty list, so getDate can be non-null while
		// getSlopes returns null.
		saveDate(new Date(), address);
	}
	
	private void saveSlope(Slope slope, int index, MeteoAddress address) {
		DebugUtil.assertBackgroundThread();
		String key = getDataItemKey(address, index);
		try {
			Editor editor = preferences.edit();
			// Each slope gets its own commit; if getJSON throws, this index stays empty and
			// getSlopes stops reading there.
			editor.putString(key, slope.getJSON().toString());
			if(!editor.commit()){
				Log.e("IDMOBILE", "SlopeDao.saveSlope: error committing preferences, trying using apply()");
				editor.apply();		
			}
		} catch (JSONException e) {
		}
	}

}

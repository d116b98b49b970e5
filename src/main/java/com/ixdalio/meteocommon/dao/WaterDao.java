/*
 * Caches lists of Water objects in SharedPreferences per location geoname id and language.
 * saveWaters removes the old entries for that pair, stores each water's JSON at its list index,
 * then stores the save time. getWaters reads indexes from 0 until the first missing or unparsable
 * entry and returns null when there is none at all. Methods that write call commit and assert that
 * they run on a background thread.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Water;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Caches waters per geoname id and language, with keys
 * "waters_data_<id>_<language>_<index>" and "waters_date_<id>_<language>".
 */
public class WaterDao {

	private static final boolean LOG = false;
	
	private static final String PREFERENCE_ROOT = "waters_";
	private static final String PREFERENCE_DATA = PREFERENCE_ROOT + "data_";
	private static final String PREFERENCE_DATE = PREFERENCE_ROOT + "date_";
	
	private SharedPreferences preferences;
	
	public WaterDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
	}
	
	/**
	 * Remove all waters for all locations
	 */
	public void cleanup() {
		// Removes every key starting with "waters_", across all ids and languages.
		DebugUtil.assertBackgroundThread();
		List<String> keysToRemove = new ArrayList<String>();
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
			    Log.e("IDMOBILE", "WaterDao.cleanup: error committing preferences, trying using apply()");
			    editor.apply();
			}
		}
	}

	private String getDateKey(String geonameid, String language) {
		// With id 12 and language en this gives waters_date_12_en.
		return PREFERENCE_DATE + geonameid + "_" + language;
	}

	private String getDataItemKey(String geonameid, String language, int index) {
		// For the same pair, index 0 gives waters_data_12_en_0.
		return getDataKey(geonameid, language) + index;
	}

	private String getDataKey(String geonameid, String language) {
		// The trailing underscore separates language from index, so language "a" does not match
		// data of language "ab"; the date key lacks it, so deleteWaters matches it whole.
		return PREFERENCE_DATA + geonameid + "_" + language + "_";
	}

	private Water getWater(String key) {
		// Returns null for a missing key or unparsable JSON; getWaters treats either case as the
		// end of the list.
		String value = preferences.getString(key, null);
		if (value != null) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(value).nextValue();
				return Water.fromJSON(json);
			} catch (JSONException e) {
			}
		}
		return null;
	}
	
	public List<Water> getWaters(MeteoAddress address, String language) {
		boolean noWater = false;
		int index = 0;
		List<Water> results = null;
		// Reading stops at the first empty index, so stored entries above a gap are not returned.
		while (!noWater) {
			String key = getDataItemKey(address.getGeonameid(), language, index);
			Water water = getWater(key);
			if (water != null) {
				if (results == null) {
					results = new ArrayList<Water>();
				}
				results.add(water);
			} else {
				noWater = true;
			}
			index ++;
		}
		return results;
	}
	
	public Date getWatersDate(MeteoAddress address, String language) {
		// Uses the same pattern and Locale.US as saveWatersDate; the result is null when nothing
		// was saved or the text does not parse.
		String value = preferences.getString(getDateKey(address.getGeonameid(), language), null);
		if (value != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				return sdf.parse(value);
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	private void saveWatersDate(Date date, MeteoAddress address, String language) {
		DebugUtil.assertBackgroundThread();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Editor editor = preferences.edit();
		editor.putString(getDateKey(address.getGeonameid(), language), sdf.format(date));
		if(!editor.commit()){
			Log.e("IDMOBILE", "WaterDao.saveWatersDate: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}

	public void deleteWaters(MeteoAddress address, String language) {
		DebugUtil.assertBackgroundThread();
		List<String> keysToRemove = new ArrayList<String>();
		String dataKey = getDataKey(address.getGeonameid(), language);
		String dateKey = getDateKey(address.getGeonameid(), language);
		for (String key : preferences.getAll().keySet()) {
			// Only this id and language are touched: deleting en for id 12 leaves
			// waters_date_12_fr and the fr data keys in place.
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
			    Log.e("IDMOBILE", "WaterDao.deleteWaters: error committing preferences, trying using apply()");
			    editor.apply();
			}
		}
	}
	
	public void saveWaters(List<Water> waters, MeteoAddress address, String language) {
		DebugUtil.assertBackgroundThread();
		// Old entries go first, so a shorter new list leaves no higher indexes behind for
		// getWaters to read.
		deleteWaters(address, language);
		if (waters != null) {
			for (int i = 0; i < waters.size(); i++) {
				// A null element is not saved but its index is still used, so for [a, null, c]
				// indexes 0 and 2 are written and getWaters later returns only [a].
				if (waters.get(i) != null) {
					saveWater(waters.get(i), i, address, language);
				}
			}
		}
		// Written even when waters is null, so a fresh date can exist alongside no cached waters.
		saveWatersDate(new Date(), address, language);
	}
	
	private void saveWater(Water water, int index, MeteoAddress address, String language) {
		DebugUtil.assertBackgroundThread();
		String key = getDataItemKey(address.getGeonameid(), language, index);
		try {
			Editor editor = preferences.edit();
			// If getJSON throws, this index stays unwritten, which affects getWaters the same way
			// a null element does.
			editor.putString(key, water.getJSON().toString());
			if(!editor.commit()){
				Log.e("IDMOBILE", "WaterDao.saveWater: error committing preferences, trying using apply()");
				editor.apply();
			}
		} catch (JSONException e) {
		}
	}

}

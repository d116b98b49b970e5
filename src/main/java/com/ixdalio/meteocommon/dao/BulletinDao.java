/*
 * Caches weather bulletins, and the time each was last requested, in shared preferences, keyed per
 * location id and language. getKey and getRequestKey build the two key families. The getters parse
 * the stored strings back into a Bulletin or a Date, and return null when the key is absent or
 * unparseable. The save methods write through an editor and fall back from commit() to apply()
 * when the synchronous write reports failure. cleanupBulletins scans every stored key and removes
 * bulletins whose isExpired() is true.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinDao {
	
	@SuppressWarnings("unused")
	private static final boolean LOG = false;
	private static final String PREFIX_BULLETIN = "bulletin_";
	private static final String PREFIX_BULLETIN_REQUEST = "bulletinrequest_";
	
	/**
	 * Request dates are stored as text in this pattern. The fixed US locale makes digits format
	 * and parse the same whatever the device locale.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	private SharedPreferences preferences;
	
	public BulletinDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);	
	}
	
	private String getKey(MeteoAddress address, String language) {
		// For geonameid 123 and language "en" this yields "bulletin_123_en".
		return PREFIX_BULLETIN + address.getGeonameid() + "_" + language;
	}
	
	private String getRequestKey(MeteoAddress address, String language) {
		// "bulletinrequest_" does not start with "bulletin_", so cleanupBulletins never tries to
		// parse request dates as bulletins.
		return PREFIX_BULLETIN_REQUEST + address.getGeonameid() + "_" + language;
	}
	
	/**
	 * Returns saved bulletin or null
	 * @param address
	 * @param language
	 * @return bulletin or null
	 */
	public Bulletin getBulletin(MeteoAddress address, String language) {
		final String key = getKey(address, language);
		String data = preferences.getString(key, null);
		if (data == null) {
			return null;
		}
		// Corrupt or incompatible stored JSON is swallowed and reported as no bulletin, the same
		// as a missing key.
		try {
			JSONObject json = new JSONObject(data);
			return new Bulletin(json);
		} catch (JSONException e) {
		} catch (ParseException e) {
		}
		return null;
	}
	
	public Date getRequestDate(MeteoAddress address, String language) {
		final String key = getRequestKey(address, language);
		String data = preferences.getString(key, null);
		if (data == null) {
			return null;
		}
		try {
			return sdf.parse(data);
		} catch (ParseException e) {
		}
		return null;
	}	
	
	public void setRequestDate(MeteoAddress address, String language, Date date) {
		final String key = getRequestKey(address, language);
		Editor editor = preferences.edit();
		editor.putString(key, sdf.format(date));
		// commit() writes synchronously and returns false on failure; apply() then queues the same
		// edit for an asynchronous write.
		if (!editor.commit()) {
			Log.e("IDMOBILE", "BulletinDao.setRequestDate: error committing preferences, trying using apply()");
			editor.apply();
		}
	}
	
	/**
	 * Delete out of date bulletins
	 */
	public void cleanupBulletins() {
		List<String> bulletinsToDelete = new ArrayList<String>();
		// Expired keys are gathered during the scan and removed afterwards in a single editor and
		// commit.
		Map<String, ?> map = preferences.getAll();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			if (key.startsWith(PREFIX_BULLETIN)) {
				String data = preferences.getString(key, null);
				try {
					JSONObject json = new JSONObject(data);
					Bulletin bulletin = new Bulletin(json);
					// An entry that fails to parse is kept; only a bulletin that parses and
					// reports itself expired is removed.
					if (bulletin.isExpired()) {
						bulletinsToDelete.add(key);
					}
				} catch (JSONException e) {
				} catch (ParseException e) {
				}
			}
		}
		if (bulletinsToDelete.size() > 0) {
			Editor editor = preferences.edit();
			for (int i=0; i<bulletinsToDelete.size(); i++) {
				editor.remove(bulletinsToDelete.get(i));
			}
			if (!editor.commit()) {
				Log.e("IDMOBILE", "BulletinDao.cleanupBulletins: error committing preferences, trying using apply()");
				editor.apply();
			}
		}
	}
	
	/**
	 * Save bulletin data
	 */
	public void saveBulletin(MeteoAddress address, Bulletin bulletin, String language) {
		final String key = getKey(address, language);
		Editor editor = preferences.edit();
		// If getJson throws, nothing is put or removed, so the commit below leaves any earlier
		// bulletin for this key in place.
		try {
			// Passing null deletes the cached bulletin for this address and language.
			if (bulletin == null) {
				editor.remove(key);
			} else {
				final String data = bulletin.getJson().toString();
				editor.putString(key, data);
			}
		} catch (JSONException e) {
		}
		if (!editor.commit()) {
			Log.e("IDMOBILE", "BulletinDao.saveBulletin: error committing preferences, trying using apply()");
			editor.apply();
		}
	}

}

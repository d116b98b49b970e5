/*
 * Keeps the user's cities in shared preferences. The saved list lives under consecutive keys
 * saved_cities_0, saved_cities_1 and so on, each holding one address as JSON, beside a
 * current-city entry and the last search text. Every list change reads the full list with
 * getAddresses, edits it in memory and rewrites it with saveAddresses.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDao {
	
	private static final boolean LOG = false;

	public static final String CURRENT_ADDRESS_PREFERENCE = "current_address";

	public static final String LAST_SEARCH_PREFERENCE = "last_search";
	
	public static final String SAVED_CITIES_PREFERENCE = "saved_cities_";

	private SharedPreferences preferences;
	
	public AddressDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
	}
	
	public void setLastSearch(String last) {
        SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LAST_SEARCH_PREFERENCE, last);
		if (!editor.commit()) {
			editor.apply();
		}
	}

	public String getLastSearch() {
		return preferences.getString(LAST_SEARCH_PREFERENCE, null);
	}
	
	/**
	 * Reads indices from 0 until the first missing key, so the list must stay gap-free. An entry
	 * that fails to parse is skipped, but reading continues with the next index.
	 */
	public List<MeteoAddress> getAddresses() {
		List<MeteoAddress> list = new ArrayList<MeteoAddress>();
		int i = 0;
		String address = preferences.getString(SAVED_CITIES_PREFERENCE + i, null);
		while (address != null) {
			try {
				JSONObject jsonAddress = new JSONObject(address);
				list.add(MeteoAddress.fromJSONObject(jsonAddress));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			i++;			
			address = preferences.getString(SAVED_CITIES_PREFERENCE + i, null);
		}
		
		// An empty result is replaced by the default addresses for Config.COUNTRY_ISO2, which are
		// saved so that the next call reads them back.
		if (list.size() == 0) {
			list = DefaultAddresses.getAddresses(Config.COUNTRY_ISO2);
			saveAddresses(list);
		}
		
		return list;
	}
	
	/**
	 * Removal matches by MeteoAddress.equals, and the remaining list is rewritten starting at
	 * index 0.
	 */
	public void deleteAddress(MeteoAddress address) {
		List<MeteoAddress> addresses = getAddresses();
		addresses.remove(address);
		saveAddresses(addresses);
	}

	/**
	 * getAddresses seeds defaults when nothing is stored, so this is true whenever that default
	 * list is non-empty.
	 */
	public boolean isAnAddressSaved() {
		List<MeteoAddress> addresses = getAddresses();
		return addresses.size() > 0;
	}
	
	/**
	 * Moves the address to the front, e.g. [A, B, C] with C gives [C, A, B], and prepends an
	 * address not yet in the list. It also becomes the current city.
	 */
	public void saveAddressInFirstPosition(MeteoAddress address) {
		List<MeteoAddress> addresses = getAddresses();
		if (addresses.contains(address)) {
			addresses.remove(address);
		}
		addresses.add(0, address);
		saveAddresses(addresses);
		// set as current
        saveCurrentCity(address);
	}
	
	/**
	 * Removes every saved_cities_ key, whatever its index, and leaves the current city and last
	 * search in place.
	 */
	public void deleteAllAddresses() {
		Map<String, ?> all = preferences.getAll();
        Set<String> keys = all.keySet();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
        	if (key.startsWith(SAVED_CITIES_PREFERENCE)) {
        		editor.remove(key);
        	}
        }
        if (!editor.commit()) {
        	editor.apply();
        }
	}

	public void saveAddresses(List<MeteoAddress> addresses) {
		// Old keys are cleared first so a shorter list leaves no trailing entries that
		// getAddresses would read back.
		deleteAllAddresses();

		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < addresses.size(); i++) {
			try {
				editor.putString(SAVED_CITIES_PREFERENCE + i, addresses.get(i).getJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!editor.commit()) {
        	editor.apply();
        }
	}
	
	/**
	 * On a JSON failure the error is printed and nothing is written, so the previous current city
	 * stays.
	 */
	public void saveCurrentCity(MeteoAddress address) {
		try {
			String strJson = address.getJson().toString();
			SharedPreferences.Editor commit = preferences.edit()
					.putString(CURRENT_ADDRESS_PREFERENCE, strJson);
			if (!commit.commit()) {
				Log.e("IDMOBILE", "AddressDao.saveCurrentCity: error committing preferences, trying using apply()");
				commit.apply();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no current city is stored or its JSON cannot be parsed.
	 */
	public MeteoAddress getCurrentCity() {
		String address = preferences.getString(CURRENT_ADDRESS_PREFERENCE, null);
		if (address != null) {
			try {
				JSONObject jsonAddress = new JSONObject(address);
				return MeteoAddress.fromJSONObject(jsonAddress);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}

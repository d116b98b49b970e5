/*
 * Stores ad-related state in the app's shared preferences: a paid flag, the last known device
 * location and, per placement id, a comma-separated list of ad network codes that getAdCascade
 * turns into AdNetwork objects. Each write tries commit() and falls back to apply() if commit
 * reports failure. Location helpers build android.location.Location objects from the saved values,
 * from a given address or, in the deprecated variant, from the current city in AddressDao.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.AdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdDao {
	
	private static final boolean LOG = false;

	private SharedPreferences preferences;
	
	private AddressDao addressDao;
	
	public static final String LAST_LOCATION_PREFERENCE = "last_location";
	
	/**
	 * Cascade keys are this prefix plus the placement id, e.g. placement 3 uses adcascade_3.
	 */
	private static final String PREFIX_CASCADE = "adcascade_";

	public AdDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
		addressDao = new AddressDao(context);
	}
	/**
	 * Writes synchronously with commit(); if that fails, apply() queues the same edit to be
	 * written asynchronously.
	 */
	public void savePaid(boolean paid) {
        SharedPreferences.Editor commit = preferences.edit().putBoolean("paid", paid);
        if (!commit.commit()) {
        	Log.e("IDMOBILE", "AdDao.savePaid: error committing preferences, trying using apply()");
        	commit.apply();
        }
    }

	public boolean getPaid() {
        return preferences.getBoolean("paid", false);
    }

	/**
	 * Coordinates and accuracy are stored as floats by parsing the double's text, so they keep
	 * only float precision. The provider name is stored as given.
	 */
	public void saveLastLocation(Location location) {
        SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LAST_LOCATION_PREFERENCE + "_provider", location.getProvider());
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_latitude", Float.parseFloat(String.valueOf(location.getLatitude())));
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_longitude", Float.parseFloat(String.valueOf(location.getLongitude())));
		editor.putFloat(LAST_LOCATION_PREFERENCE + "_accuracy", Float.parseFloat(String.valueOf(location.getAccuracy())));
		if (!editor.commit()) {
			Log.e("IDMOBILE", "AdDao.saveLastLocation: error committing preferences, trying using apply()");
			editor.apply();
		}
	}

	/**
	 * A missing latitude reads back as the -99 default, which means no saved location, so null is
	 * returned. Longitude and accuracy fall back to -1 if only they are missing.
	 */
	public Location getLastLocation() {
		float latitude = preferences.getFloat(LAST_LOCATION_PREFERENCE + "_latitude", -99);
		if (latitude == -99) {
			return null;
		}
		Location location = new Location(preferences.getString(LAST_LOCATION_PREFERENCE + "_provider", null));
		location.setLatitude(latitude);
		location.setLongitude(preferences.getFloat(LAST_LOCATION_PREFERENCE + "_longitude", -1));
		location.setAccuracy(preferences.getFloat(LAST_LOCATION_PREFERENCE + "_accuracy", -1));
		return location;
	}
	/**
	 * Builds a Location from the address with provider name forecasts and a fixed accuracy of 1000
	 * metres. A null address gives null.
	 */
	public Location getLocationForAd(MeteoAddress address) {
        if (address != null) {
            Location location = new Location("forecasts");
            location.setLatitude(address.getLatitude().floatValue());
            location.setLongitude(address.getLongitude().floatValue());
            location.setAccuracy(1000);
            return location;
        }
        return null;
    }
	
	@Deprecated
	public Location getLocationForAd() {
		Location location = getLastLocation();
		if (location == null) {
			MeteoAddress address = addressDao.getCurrentCity();
	        if (address != null) {
	            location = new Location("forecasts");
	            location.setLatitude(address.getLatitude().floatValue());
	            location.setLongitude(address.getLongitude().floatValue());
	            location.setAccuracy(1000);
	        }
		}
        
        return location;
    }

    public List<AdNetwork> getAdCascade(int placementId) {

        if (AdFactory.LOG) Log.i("IDMOBILE", "AdDao.getAdCascade: place=" + placementId);

        // force cascade
        if (Config.FORCE_CASCADE != null) {
            Log.i("IDMOBILE", "AdDao.getAdCascade: forcing cascade " + Config.FORCE_CASCADE);
            return Arrays.asList(Config.FORCE_CASCADE);
        }

        String list = preferences.getString(PREFIX_CASCADE + placementId, null);

        if (AdFactory.LOG) Log.i("IDMOBILE", "AdDao.getAdCascade: list=" + list);
        // Null means no cascade was ever stored for this placement.
        if (list == null) {
            return null;
        } else {
            // Codes keep their stored order, and an AdNetwork already in the list is skipped, e.g.
            // 2,5,2 yields the networks for 2 then 5. A non-numeric code makes Integer.parseInt
            // throw out of this method.
            String[] codes = list.split(",");
            List<AdNetwork> adCascade = new ArrayList<AdNetwork>();
            for (int i = 0; i < codes.length; i++) {
                AdNetwork adNetwork = AdUtil.getAdNetworkForAdCode(0, Integer.parseInt(codes[i]));
                if (AdFactory.LOG) Log.i("IDMOBILE", "AdDao.getAdCascade: codes[" + i +"]=" + codes[i]
                        + " adNetwork=" + adNetwork);
                if (!adCascade.contains(adNetwork)) {
                    adCascade.add(adNetwork);
                }
            }
            return adCascade;
        }
    }

	/**
	 * Joins the codes with commas, e.g. {2, 5, 8} becomes 2,5,8, and stores the result under the
	 * placement's key.
	 */
	public void updateAdCascade(int placementId, int[] codes) {
		String s = "";
		for (int i = 0; i < codes.length; i++) {
			if (s.length() > 0) {
				s += ",";
			}
			s += codes[i];
		}
		// never update with empty list
		if (s.length()==0) {
			// An empty array returns here, so the previously stored cascade stays untouched.
			return;
		}
		SharedPreferences.Editor editor = preferences.edit().putString(PREFIX_CASCADE + placementId, s);
		if (!editor.commit()) {
			Log.e("IDMOBILE", "AdDao.updateAdCascade: error committing preferences, trying using apply()");
			editor.apply();
		}
	}

	public static final int ADS_CODE_NONE = 0;

	public static final int ADS_CODE_MOGOADS = 1;
	public static final int ADS_CODE_INMOBI = 3;
	public static final int ADS_CODE_ADMOB = 2;
	public static final int ADS_CODE_MOBFOX = 4;
	public static final int ADS_CODE_FACEBOOK = 5;
	public static final int ADS_CODE_AMAZON = 9;
    public static final int ADS_CODE_TEADS = 8;
    public static final int ADS_CODE_DFP = 10;
    public static final int ADS_CODE_ADX = 11;
	public static final int ADS_CODE_LEADBOLT = 12;

	public static final int ADS_CODE_YEAHMOBI = 13;
	public static final int ADS_CODE_TENCENT = 14;
	public static final int ADS_CODE_OGURY = 15;

	public static final int ADS_CODE_SMAATO = 16;

}

/*
 * Reads and writes the app's user options in the SharedPreferences returned by PreferencesUtil,
 * one key per option named by the constants below. Each save method puts one value and calls
 * commit, then falls back to apply when commit reports failure, so the write is still queued
 * asynchronously. Getters return a fixed default when a key is absent. A few getters derive their
 * result from other options or from build-time settings instead of a stored key.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.Config;

public class OptionDao {
	
	public static final String LAST_LAUNCHED_VERSION_PREFRENCE = "last_lauched_version";
	public static final String AUTO_LOCATION_PREFERENCE = "auto_location";
	
	public static final String TEMPERATURE_UNIT_PREFERENCE = "temperature_unit";
	public static final String SPEED_UNIT_PREFERENCE = "speed_unit";
	public static final String PRESSURE_UNIT_PREFERENCE = "pressure_unit";
	public static final String PRECIPITATION_UNIT_PREFERENCE = "precipitation_unit";
	public static final String OPT_OUT_PREFERENCE = "opt_out";
	public static final String LOCALE_PREFERENCE = "current_locale";
	public static final String ACCEPT_PRIVACY_PREFERENCE = "accept_privacy";
	public static final String DISPLAY_PREFERENCE_PREFIX = "display_";

	/**
	 * Kept only for the resource lookup in getOptOut; all stored values go through preferences.
	 */
	private Context context;
	private SharedPreferences preferences;
	
	public OptionDao(Context context) {
		this.context = context;
		// The preferences object is fetched once here and reused by every getter and setter.
		preferences = PreferencesUtil.getPreferences(context);
	}
	
	
	public String getLastLaunchedVersion() {
		// Returns null until setLastLaunchedVersion has stored a value.
		return preferences.getString(LAST_LAUNCHED_VERSION_PREFRENCE, null);
	}
	
	/**
	 * Save the last launched version of the app
	 */
	public void setLastLaunchedVersion(String versionName) {
		Editor editor = preferences.edit().putString(LAST_LAUNCHED_VERSION_PREFRENCE, versionName);
		// commit writes synchronously and returns false on failure; apply then queues the same
		// edit for an asynchronous write whose result is not reported.
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.setLastLaunchedVersion: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}
	
	/**
	 * Get the user privacy accept agreement
	 */
	public boolean getAcceptPrivacy() {
		// Defaults to false, so a user who has never answered counts as not having accepted.
		return preferences.getBoolean(ACCEPT_PRIVACY_PREFERENCE, false);
	}
	
	/**
	 * Save the privacy aggreement accept by the user
	 */
	public void saveAcceptPrivacy(boolean value) {
		Editor editor = preferences.edit();
		editor.putBoolean(ACCEPT_PRIVACY_PREFERENCE, value);
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.saveAcceptPrivacy: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}
	
	public boolean getOptOut() {
		// When the optout_visibile resource is false, the stored value is ignored and false is
		// returned, even if true was saved earlier.
		if (!context.getResources().getBoolean(R.bool.optout_visibile)) {
			return false;
		}
		return preferences.getBoolean(OPT_OUT_PREFERENCE, false);
	}
	
	public void saveOptOut(boolean opt) {
		Log.d("IDMOBILE", "OptionDao.saveOptOut: out=" + opt);
		Editor editor = preferences.edit();
		editor.putBoolean(OPT_OUT_PREFERENCE, opt);
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.saveOptOut: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}
	
	public String getLocale() {
		// A non-null Config.FORCE_LANGUAGE takes precedence over whatever saveLocale stored; with
		// it null, the result is null when no locale has been saved.
		if (Config.FORCE_LANGUAGE != null) {
			Log.w("IDMOBILE", "OptionDao.getLocale: using FORCE_LANGUAGE=" + Config.FORCE_LANGUAGE);
			return Config.FORCE_LANGUAGE;
		}
		return preferences.getString(LOCALE_PREFERENCE, null);
	}
	
	public void saveLocale(String locale) {
		Editor editor = preferences.edit();
		editor.putString(LOCALE_PREFERENCE, locale);
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.saveLocale: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}
		
	public int getSpeedUnit() {
		// Falls back to Config.DEFAULT_SPEED_UNIT when no unit has been saved; pressure and
		// temperature follow the same pattern with their own defaults.
		return preferences.getInt(SPEED_UNIT_PREFERENCE, Config.DEFAULT_SPEED_UNIT);
	}
	
	public int getPrecipitationUnit() {
		return 0;
	}

	public int getPressureUnit() {
		return preferences.getInt(PRESSURE_UNIT_PREFERENCE, Config.DEFAULT_PRESSURE_UNIT);
	}
	
	public void saveSpeedUnit(int unit) {
		Editor editor = preferences.edit();
		editor.putInt(SPEED_UNIT_PREFERENCE, unit);
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.saveSpeedUnit: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}
	
	public void savePressureUnit(int unit) {
		Editor editor = preferences.edit();
		editor.putInt(PRESSURE_UNIT_PREFERENCE, unit);
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.savePressureUnit: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}
	
	public void saveTemperatureUnit(int unit) {
		Editor editor = preferences.edit();
		editor.putInt(TEMPERATURE_UNIT_PREFERENCE, unit);
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.saveTemperatureUnit: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}
	
	public int getTemperatureUnit() {
		return preferences.getInt(TEMPERATURE_UNIT_PREFERENCE, Config.DEFAULT_TEMPERATURE_UNIT);
	}
	
	public void saveAutoLocation(boolean automatic) {
		Editor editor = preferences.edit();
		editor.putBoolean(AUTO_LOCATION_PREFERENCE, automatic);
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.saveAutoLocation: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}
	
	public boolean getAutolocation() {
		return preferences.getBoolean(AUTO_LOCATION_PREFERENCE, false);
	}
	
	// distance unit follows the speed unit
	public int getDistanceUnit() {
		// Derived, not stored: speed unit 1 gives 2, and any other speed unit, including the
		// default, gives 3.
		if (getSpeedUnit() == 1) {
			return 2;
		} else {
			return 3;
		}
	}
	
	// elevation unit follows the speed or temperature unit
	public int getElevationUnit() {
		// Either option equal to 1 is enough, so speed 0 with temperature 1 still gives 1; only
		// when neither is 1 does it return 0.
		if (getSpeedUnit() == 1 
				|| getTemperatureUnit() == 1) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public boolean getDisplayBlock(int block) {
		// The key is the prefix plus the block number, so block 4 reads display_4; a block that
		// was never set defaults to true, meaning shown.
		return preferences.getBoolean(DISPLAY_PREFERENCE_PREFIX + block, true);
	}
	
	public void setDisplayBlock(int block, boolean display) {
		Editor editor = preferences.edit().putBoolean(DISPLAY_PREFERENCE_PREFIX + block, display);
		if(!editor.commit()){
			Log.e("IDMOBILE", "OptionDao.setDisplayBlock: error committing preferences, trying using apply()");
		    editor.apply();
		} 
	}
}

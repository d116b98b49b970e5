package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.android.R;

/**
 * The user's privacy choices. Acceptance and opt-out share their keys with the app's OptionDao;
 * the identifiers and location choices read null until the user has made them.
 */
public class PrivacyDao {

	/**
	 * Key names shared with OptionDao; renaming one here separates the two.
	 */
	private static final String ACCEPT_PRIVACY_PREFERENCE = "accept_privacy";
	private static final String OPT_OUT_PREFERENCE = "opt_out";
	private static final String USE_IDENTIFIERS_PREFERENCE = "use_identifiers";
	private static final String USE_LOCATION_PREFERENCE = "use_location";

	/**
	 * Kept to read the opt-out visibility resource on each call.
	 */
	private Context context;
	private SharedPreferences preferences;

	public PrivacyDao(Context context) {
		this.context = context;
		preferences = PreferencesUtil.getPreferences(context);
	}

	public boolean getAcceptPrivacy() {
		return preferences.getBoolean(ACCEPT_PRIVACY_PREFERENCE, false);
	}

	public void saveAcceptPrivacy(boolean accept) {
		// commit() writes synchronously, so the value is stored when this returns.
		preferences.edit().putBoolean(ACCEPT_PRIVACY_PREFERENCE, accept).commit();
	}

	/**
	 * Always false where the opt-out is not offered (bool optout_visibile false).
	 */
	public boolean getOptOut() {
		if (!context.getResources().getBoolean(R.bool.optout_visibile)) {
			return false;
		}
		return preferences.getBoolean(OPT_OUT_PREFERENCE, false);
	}

	public Boolean getUseIdentifiers() {
		return getChoice(USE_IDENTIFIERS_PREFERENCE);
	}

	public void setUseIdentifiers(boolean use) {
		preferences.edit().putBoolean(USE_IDENTIFIERS_PREFERENCE, use).commit();
	}

	public Boolean getUseLocation() {
		return getChoice(USE_LOCATION_PREFERENCE);
	}

	public void setUseLocation(boolean use) {
		preferences.edit().putBoolean(USE_LOCATION_PREFERENCE, use).commit();
	}

	private Boolean getChoice(String key) {
		// An absent key gives null, meaning no choice yet; the false default is never returned for
		// an absent key.
		return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
	}
}

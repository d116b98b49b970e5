package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One preferences file for the whole app: the default one, where the consent SDK also keeps its
 * IABTCF_* keys.
 */
public class PreferencesUtil {

	public static SharedPreferences getPreferences(Context context) {
		// Every caller writes to the same file, so key names must not clash.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}

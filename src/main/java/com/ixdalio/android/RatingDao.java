/*
 * Keeps rating-prompt state in the preferences returned by PreferencesUtil: a rating count, a
 * help-viewed flag and a message-viewed counter. Each setter tries the synchronous commit() first
 * and falls back to apply() only when commit() reports failure.
 */
package com.ixdalio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;

/** Access preferences relative to ratings */
public class RatingDao {
	
	// Preference keys
	public static final String RATING_COUNT_PREFERENCE = "rating_count";
	public static final String HELP_VIEWED_PREFERENCE = "help_viewed";
	public static final String MESSAGE_VIEWED_COUNT_PREFERENCE = "message_viewed_count";
	
	/** Disable further requests */
	public static final int RATING_NOMORE = 9;
	
	/** Ask again later; also the default rating count */
	public static final int RATING_LATER = 1;
	
	public static final int MESSAGE_VIEWED_MAX_COUNT = 3;
	
	private SharedPreferences preferences;
	
	public RatingDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);
	}

	public void saveRatingCount(int ratingCount) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(RATING_COUNT_PREFERENCE, ratingCount);
		// commit() returns false when the write fails; apply() then queues an asynchronous write
		// whose outcome is not reported here.
		if (!editor.commit()) {
			Log.e("IDMOBILE", "RatingDao.saveRatingCount: error committing preferences, trying using apply()");
			editor.apply();
		}
	}

	public int getRatingCount() {
		// With nothing stored, the count reads as RATING_LATER (1), not 0.
		return preferences.getInt(RATING_COUNT_PREFERENCE, RATING_LATER);
	}

	public void saveHelpViewed(boolean helpViewed) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(HELP_VIEWED_PREFERENCE, helpViewed);
		if (!editor.commit()) {
			Log.e("IDMOBILE", "RatingDao.saveHelpViewed: error committing preferences, trying using apply()");
			editor.apply();
		}
	}
	
	public boolean getHelpViewed() {
		return preferences.getBoolean(HELP_VIEWED_PREFERENCE, false);
	}

	/**
	 * Reads, adds one and writes back: stored 2 becomes 3, and with nothing stored it starts from
	 * 0 and writes 1. Nothing here caps it at MESSAGE_VIEWED_MAX_COUNT.
	 */
	public void incrementMessageViewedCount() {
		int messageViewedCount = getMessageViewedCount();
		messageViewedCount++;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(MESSAGE_VIEWED_COUNT_PREFERENCE, messageViewedCount);
		if (!editor.commit()) {
			Log.e("IDMOBILE", "RatingDao.incrementMessageViewedCount: error committing preferences, trying using apply()");
			editor.apply();
		}
	}
	
	public int getMessageViewedCount() {
		return preferences.getInt(MESSAGE_VIEWED_COUNT_PREFERENCE, 0);
	}
}

/*
 * Stores flash and animation video descriptions in shared preferences as JSON under
 * "flash_<type>_<name>" keys. Alongside them, saveFlash writes per-type country, update-time and
 * language entries. getFlashes reads every matching video entry while skipping those metadata
 * keys, then moves the video named "Flash" to the front. deleteFlashes removes all entries for a
 * type, metadata included. The date, country and language getters read the metadata of the "flash"
 * and "animation" types, and preferences are looked up through the stored context on each use.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.model.FlashVideo;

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

public class FlashDao {
	

	/**
	 * Local directory name used to keep saved flashes
	 */
	public static final String FLASHES_DIRECTORY = "flashes";
	
	@SuppressWarnings("unused")
	private static final boolean LOG = false;
	private static final String PREFIX_FLASH = "flash_";
	
	/**
	 * Kept instead of a SharedPreferences instance; getPreferences() resolves the preferences on
	 * every call.
	 */
	private Context context;
	
	public FlashDao(Context context) {
		this.context = context;
	}
	
	private SharedPreferences getPreferences() {
		return PreferencesUtil.getPreferences(context);
	}
	
	/**
	 * Get saved flash videos
	 * @param type
	 * @return flash videos, the "Flash" one first
	 */
	public List<FlashVideo> getFlashes(String type) {
		List<FlashVideo> flashes = new ArrayList<FlashVideo>();
		// With a type, only keys starting with "flash_<type>" match. Without one, every
		// flash entry is a candidate.
		String prefix = PREFIX_FLASH;
		if (type != null) {
			prefix += type;
		}
		Map<String, ?> map = getPreferences().getAll();
		Set<String> keys = map.keySet();

		for (String key : keys) {
			// saveFlash writes metadata as "flash_<type>_country", "_updated" and "_language".
			// These exclusions drop those keys for the types "flash" and "animation" so they are
			// not parsed as videos.
			if (key.startsWith(prefix) && (!key.startsWith(PREFIX_FLASH+"flash_country")) &&
											(!key.startsWith(PREFIX_FLASH+"flash_updated")) &&
											(!key.startsWith(PREFIX_FLASH+"flash_language")) &&
											(!key.startsWith(PREFIX_FLASH+"animation_country")) &&
											(!key.startsWith(PREFIX_FLASH+"animation_updated")) &&
											(!key.startsWith(PREFIX_FLASH+"animation_language"))) {

				String data = getPreferences().getString(key, null);
				// A single bad entry is logged and skipped; the remaining videos are still
				// collected and returned.
				try {
					JSONObject json = new JSONObject(data);
					FlashVideo flashVideo = new FlashVideo(json);
					flashes.add(flashVideo);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "FlashDao.JSONException getting flash", e);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "FlashDao.ParseException getting flash", e);
				}
			}
		}
		return sortFlashes(flashes);
	}
	
	private List<FlashVideo> sortFlashes(List<FlashVideo> flashes) {
		if (flashes == null) {
			return null;
		}
		List<FlashVideo> sortedFlashes = new ArrayList<FlashVideo>();
		FlashVideo globalVideo = null;
		for (int i=0; i<flashes.size(); i++) {
			FlashVideo flashVideo = flashes.get(i);
			// The name match is exact and case-sensitive.
			if (flashVideo.getName().equals("Flash")) {
				globalVideo = flashVideo;
			} else {
				sortedFlashes.add(flashVideo);
			}
		}
		// The "Flash" video is placed at index 0, and every other video keeps its scan order after
		// it.
		sortedFlashes.add(0, globalVideo);
		return sortedFlashes; 
	}

	
	/**
	 * Save flash video data
	 * @param country
	 * @param flashVideo
	 * @param language
	 */
	public void saveFlash(String country, FlashVideo flashVideo, String language) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		Editor editor = getPreferences().edit();
		// For example, type "flash" and name "Europe" are stored as "flash_flash_Europe".
		String key = PREFIX_FLASH+flashVideo.getType()+"_"+flashVideo.getName();
		
		// The video and its metadata share one editor. getJson runs first, so if it throws, none
		// of the four entries is written.
		try {
			editor.putString(key, flashVideo.getJson().toString());
		
			editor.putString(PREFIX_FLASH+flashVideo.getType()+"_country", country);
			editor.putString(PREFIX_FLASH+flashVideo.getType()+"_updated", sdf.format(new Date()));
			editor.putString(PREFIX_FLASH+flashVideo.getType()+"_language", language);
		} catch (JSONException e) {
			Log.e("IDMOBILE", "FlashDao.JSONException saving flash", e);
			e.printStackTrace();
		}

		if (!editor.commit()) {
			Log.e("IDMOBILE", "FlashDao.saveFlash: error committing preferences, trying using apply()");
			editor.apply();
		}
	}

	/**
	 * Delete saved flashes
	 */	
	public void deleteFlashes(String type) {
		// As in getFlashes, a null type widens the match to every "flash_" key.
		String prefix = PREFIX_FLASH;
		if (type != null) {
			prefix += type;
		}
		Editor editor = getPreferences().edit();
		Map<String, ?> map = getPreferences().getAll();
		Set<String> keys = map.keySet();

		for (String key : keys) {
			// Metadata keys for the type share the prefix, so they are deleted along with the
			// videos.
			if (key.startsWith(prefix)) {
				editor.remove(key);
			}
		}
		if (!editor.commit()) {
			Log.e("IDMOBILE", "FlashDao.deleteFlashes: error committing preferences, trying using apply()");
			editor.apply();
		}
	}
	
	
	public Date getFlashesUpdatedDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Reads the update time that saveFlash writes for type "flash", with the same pattern and
		// locale it used.
		String s = getPreferences().getString(PREFIX_FLASH+"flash_updated", null);
		if (s == null) {
			return null;
		}
		try {
			return sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "FlashDao.ParseException parsing date "+s, e);
			return null;
		}
	}
	
	public String getFlashesCountry() {
		return getPreferences().getString(PREFIX_FLASH+"flash_country", null);
	}
	
	public String getFlashesLanguage() {
		return getPreferences().getString(PREFIX_FLASH+"flash_language", null);
	}

	public Date getAnimationsUpdatedDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Same lookup as getFlashesUpdatedDate, but for videos saved with type "animation".
		String s = getPreferences().getString(PREFIX_FLASH+"animation_updated", null);
		if (s == null) {
			return null;
		}
		try {
			return sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "FlashDao.ParseException parsing date "+s, e);
			return null;
		}
	}
	
	public String getAnimationCountry() {
		return getPreferences().getString(PREFIX_FLASH+"animation_country", null);
	}
	
}

/*
 * Keeps one cached webcam list, for a single location, in SharedPreferences, and maps webcam image
 * URLs to files in a webcams folder of the cache directory. Entries are webcam_<index> JSON
 * strings stored alongside webcam_updated and webcam_geonameid. saveWebcams replaces all of them
 * in one editor, getWebcams rebuilds WebcamVideo objects from the indexed entries, and
 * deleteWebcams clears the keys and the cached image files. Preferences are looked up again on
 * each call instead of being held in a field.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.model.WebcamVideo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebcamDao {

	private static final boolean LOG = false;

	private static final String PREFIX_WEBCAM = "webcam_";

	public static final String WEBCAMS_DIRECTORY = "webcams";

	private Context context;
	
	public WebcamDao(Context context) {
		this.context = context;
	}
	
	private SharedPreferences getPreferences() {
		return PreferencesUtil.getPreferences(context);
	}
	
	public List<WebcamVideo> getWebcams() {
		List<WebcamVideo> webcams = new ArrayList<WebcamVideo>();
		for (String key: getPreferences().getAll().keySet()) {
			// The two metadata keys share the webcam_ prefix and are excluded here; the list
			// follows the key set order of getAll, not the numeric index.
			if (key.startsWith(PREFIX_WEBCAM) && !key.startsWith("webcam_geonameid") && !key.startsWith("webcam_updated")) {
				String value = getPreferences().getString(key, null);
				// An entry that fails to parse is logged and skipped, and the remaining webcams
				// are still returned.
				try {
					webcams.add(new WebcamVideo(new JSONObject(value)));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "WebcamDao.JSONException getting flash", e);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("IDMOBILE", "WebcamDao.ParseException getting flash", e);
				}
			}
		}
		return webcams;
	}
	
	public void saveWebcams(String geonameid, List<WebcamVideo> webcams) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Editor editor = getPreferences().edit();
		try {
			// Existing entries are removed first, so a shorter list leaves no older higher-index
			// entries behind.
			for (String key: getPreferences().getAll().keySet()) {
				if (key.startsWith(PREFIX_WEBCAM)) {
					editor.remove(key);
				}
			}
			// If getJson throws, the catch below still lets commit run, so the removals and any
			// webcams put before the failure are saved, but updated and geonameid are not.
			for (int i = 0; i < webcams.size(); i++) {
				// Indexes restart at 0, so three webcams are stored as webcam_0, webcam_1 and
				// webcam_2.
				editor.putString(PREFIX_WEBCAM + i, webcams.get(i).getJson().toString());
			}
			// The timestamp uses the pattern and Locale.US that getWebcamsUpdatedDate parses.
			editor.putString(PREFIX_WEBCAM + "updated", sdf.format(new Date()));
			editor.putString(PREFIX_WEBCAM + "geonameid", geonameid);
		} catch (JSONException e) {
			Log.e("IDMOBILE", "WebcamDao.JSONException saving flash", e);
			e.printStackTrace();
		}
		if(!editor.commit()){
			Log.e("IDMOBILE", "WebcamDao.saveWebcams: error committing preferences, trying using apply()");
		    editor.apply();
		}
	}

	public void deleteWebcams() {
		Editor editor = getPreferences().edit();
		for (String key: getPreferences().getAll().keySet()) {
			if (key.startsWith(PREFIX_WEBCAM)) {
				editor.remove(key);
			}
		}
		if(!editor.commit()){
			Log.e("IDMOBILE", "WebcamDao.deleteWebcams: error committing preferences, trying using apply()");
		    editor.apply();
		}
		// Only the direct entries of the webcams folder are deleted, and each delete result is
		// ignored; listFiles can return null, hence the check.
		File dir = new File(context.getCacheDir(), WEBCAMS_DIRECTORY);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}

	public Date getWebcamsUpdatedDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String value = getPreferences().getString(PREFIX_WEBCAM + "updated", null);
		// Returns null when nothing was saved; an unparsable value is logged and also yields null.
		if (value == null) return null;
		try {
			return sdf.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "WebcamDao.ParseException parsing date " + value, e);
		}
		return null;
	}

	public String getWebcamsGeonameid() {
		return getPreferences().getString(PREFIX_WEBCAM + "geonameid", null);
	}

	public File getFileForWebcamImage(String url) {
		// The last path segment becomes the filename, so a/b/cam.jpg maps to webcams/cam.jpg;
		// split drops trailing empty strings, so a/b/ maps to b, and URLs that share a last
		// segment share one file.
		String[] parts = url.split("/");
		String filename = parts[parts.length - 1];
		File dir = new File(context.getCacheDir(), WEBCAMS_DIRECTORY);
		return new File(dir, filename);
	}

}

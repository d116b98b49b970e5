/*
 * Fetches a per-language list of promoted apps from a server, caches it in SharedPreferences with
 * its images in the app cache directory, and opens either a list screen or a developer page.
 * load() runs one AsyncTask at a time. The task checks the time saved for the language and calls
 * loadFromNetwork only when that time is older than VALIDITY_TIME or loading is forced. It then
 * compares the server version with the stored one to decide whether to reuse the cache or download
 * images, save items and delete stale files. The result reaches the TaskListener on the UI thread
 * through onProgressUpdate. The fields moreapps, task, taskListener, language and cancelled are
 * shared between the caller and the background task, and the static path helpers depend on a
 * constructor having set the directory first.
 */
package com.ixdalio.android.moreapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages moreapps
 * 
 */
public class MoreappsManager {

	/**
	 * Shared by all instances; each construction points it at the newest context's cache
	 * directory, and the static helpers getPathForImage, getLogoPath and getVisualPath resolve
	 * file names against it.
	 */
	private static File directory = null;

	// ----------------------------------------------------------------------------------------------------
	// Init

	/** Context in the application */
	private Context context;

	/** Analytics ID */
	private String analyticsId;

	/** Store ID */
	private int store;

	/** Version name of the application */
	private String version;

	/** Preferences */
	private SharedPreferences preferences;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param store
	 *            Store ID
	 */
	public MoreappsManager(Context context, int store) {
		// This constructor sets no analytics ID, so analyticsId stays null and showMoreapps passes
		// a null extra to the activity.
		this.context = context;
		this.store = store;

		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param store
	 *            Store ID
	 * @param analyticsId
	 *            Analytics ID
	 */
	public MoreappsManager(Context context, int store, String analyticsId) {
		this.context = context;
		this.store = store;
		this.analyticsId = analyticsId;

		// The store and the same ID are registered in Analytics' static state before init, so they
		// apply to every later Analytics call in the process.
		Analytics.setAppStore(store);
		Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, analyticsId);
		Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, analyticsId);

		init();
	}

	/**
	 * Adds another analytics ID
	 * 
	 * @param network
	 *            Analytics network
	 * @param id
	 *            Analytics ID
	 */
	public void addAnalyticsId(Analytics.AnalyticsNetwork network, String id) {
		Analytics.addId(network, id);
	}

	/** Init */
	private void init() {
		// init runs last in both constructors because it needs the context; it fills version,
		// preferences, directory and the default app name.
		version = AppUtil.getVersionName(context);

		if (LOG_MOREAPPS) {
			Log.i("IDMOBILE",
					"MoreappsManager.init: packageName="
							+ context.getPackageName());
		}

		preferences = PreferencesUtil.getPreferences(context);

		// The directory is only described here; loadMissingImages creates it on first use.
		directory = new File(context.getCacheDir(), MOREAPPS_DIRECTORY);

		// This default is sent in the request URL and passed to the activity unless setApp
		// replaces it.
		app = context.getPackageName();
	}

	/** Sets the application name sent to the moreapps server */
	public void setApp(String app) {
		// Takes effect for later loadFromNetwork and showMoreapps calls only; a request already
		// running has built its URL.
		this.app = app;
	}

	// ----------------------------------------------------------------------------------------------------
	// Moreapps

	/** Task using to load more apps items */
	private AsyncTask task = null;

	/** The language that is currently used */
	private String language;

	// ====================================================================================================
	// Validity and checking data

	/** A flag indicating the manager has been cancelled, for example, it does not show the more apps */
	private boolean cancelled = false;
	
	/**
	 * LOG_MOREAPPS: Enables or disables logs for more apps
	 */
	public static boolean LOG_MOREAPPS;

	/**
	 * DEBUG_FORCE_LOADING: For debugging purposes only, allows to force the loading of more apps data. More appa are not loaded if data is still valid.
	 */
	public static boolean DEBUG_FORCE_LOADING;

	/**
	 * Validity time in seconds, more apps data is still valid in the cache during this time. By default, more apps data is valid during one hour, after
	 * that a version check is done to ensure the saved data corresponds to the latest one.
	 */
	public static final int VALIDITY_TIME = 3600;
	
	public static final String MOREAPPS_DIRECTORY = "moreapps";
	/**
	 * Keys are built as prefix plus language, so each language keeps its own cache; for "en" they
	 * are moreapps_version_en, moreapps_time_en and moreapps_item_en_0_title and so on.
	 */
	public static final String PREFERENCE_VERSION_PREFIX = "moreapps_version_";
	public static final String PREFERENCE_TIME_PREFIX = "moreapps_time_";
	public static final String PREFERENCE_ITEM_PREFIX = "moreapps_item_";

	/**
	 * Returns if the store data is still valid or not
	 * 
	 * @return True if data is out of date
	 */
	public boolean isOutOfDate() {
		boolean outOfDate = false;
		// Reads the time for the current language field, which load or loadFromPreferences must
		// set first. A missing time reads as 0, so the first run is always out of date.
		long timeFromPreferences = preferences.getLong(PREFERENCE_TIME_PREFIX
				+ language, 0);
		long now = System.currentTimeMillis();
		long diff = now - timeFromPreferences;
		// Example: data saved at time T is still valid at T + 3,600,000 ms and out of date at T +
		// 3,600,001 ms. The 1000L keeps the product a long.
		outOfDate = diff > MoreappsManager.VALIDITY_TIME * 1000L;

		if (MoreappsManager.LOG_MOREAPPS) {
			Log.v("IDMOBILE",
					"MoreappsManager.isOutOfDate: timeFromPreferences="
							+ timeFromPreferences + ", returns "
							+ (diff > MoreappsManager.VALIDITY_TIME * 1000L));
		}
		return outOfDate;
	}

	/**
	 * Returns if the store data is ready or not to be shown. Should be called before loading data to ensure data is not already loading in background.
	 * 
	 * @return True if data is already ready
	 */
	public boolean isReady() {
		boolean ready = false;
		
		if (LOG_MOREAPPS) {
			Log.i("IDMOBILE", "MoreappsManager.isReady: task=" + task
					+ " moreapps=" + moreapps + " isOutOfDate()="
					+ isOutOfDate());
		}

		// Ready requires no running task, a non-empty list in memory and fresh cached time; a list
		// loaded from an expired cache is not ready.
		if (task == null && moreapps != null && moreapps.size() > 0 && !isOutOfDate()) {
			ready = true;
		}
		
		return ready;
	}

	// ====================================================================================================
	// Update moreapps

	/**
	 * Loads the data
	 * 
	 * @param language
	 *            The language that is currently used
	 * @param listener
	 *            The listener to load data into and check when it finally is
	 * @return False if the task is running
	 */
	public boolean load(final String language, final TaskListener listener) {
		if (LOG_MOREAPPS) {
			Log.i("IDMOBILE", "MoreappsManager.load: task=" + task
					+ " listener=" + listener);

		}

		// Only one task runs at a time; a second call while one runs only swaps in its listener
		// (see the else branch), so the earlier listener is never called.
		if (task == null) {
			taskListener = listener;
			// Set before the task starts so that isOutOfDate, called from the background thread,
			// reads the time for this language.
			this.language = language;
			task = new AsyncTask() {

				@Override
				protected Object doInBackground(Object... params) {
					// The stored version is read before any network call, because
					// saveInPreferences may overwrite it later in this same run.
					int versionFromPreferences = preferences
							.getInt(PREFERENCE_VERSION_PREFIX+ language, 0);

					if (LOG_MOREAPPS) {
						Log.i("IDMOBILE",
								"MoreappsManager.load: versionFromPreferences="
										+ versionFromPreferences);
					}

					if (!isCancelled()) {
						// When the cache is fresh, the network is skipped and moreapps keeps
						// whatever is in memory, possibly null; the null case is handled below.
						if (isOutOfDate() || MoreappsManager.DEBUG_FORCE_LOADING) {
							if (MoreappsManager.LOG_MOREAPPS) {
								Log.v("IDMOBILE",
										"MoreappsManager.load: isOutOfDate() || DEBUG_FORCE_LOADING, moreapps="
												+ moreapps
												+ ", calling loadFromNetwork");
							}
							// Null when the connection or the JSON parse fails, which makes the
							// next block fall back to preferences.
							moreapps = loadFromNetwork(language);
							if (MoreappsManager.LOG_MOREAPPS) {
								Log.e("IDMOBILE",
										"MoreappsManager.load: moreapps from network="
												+ moreapps);
							}
						} else {
							if (MoreappsManager.LOG_MOREAPPS) {
								Log.i("IDMOBILE",
										"MoreappsManager.load: moreapps is recent enough");
							}
						}
					}

					if (MoreappsManager.LOG_MOREAPPS) {
						Log.v("IDMOBILE", "MoreappsManager.load: moreapps="
								+ moreapps);
					}

					if (!isCancelled()) {
						if (MoreappsManager.LOG_MOREAPPS) {
							Log.v("IDMOBILE",
									"MoreappsManager.load: versionFromPreferences="
											+ versionFromPreferences);
						}
						if (MoreappsManager.LOG_MOREAPPS && moreapps != null) {
							Log.v("IDMOBILE",
									"MoreappsManager.load: moreapps.getVersion()="
											+ moreapps.getVersion());
						}

						// Example with stored version 5: a null result reads the cache; a server
						// version of 5 also reads the cache and refreshes its time; a server
						// version of 6 downloads images and replaces the saved items.
						if (moreapps == null) {
							moreapps = loadFromPreferences(language);
						} else if (moreapps.getVersion() == versionFromPreferences) {
							// Same version: reuse the stored items and refresh the saved time
							if (MoreappsManager.LOG_MOREAPPS) {
								Log.i("IDMOBILE",
										"MoreappsManager.load: same version, versionFromPreferences="
												+ versionFromPreferences);
							}
							moreapps = loadFromPreferences(language);

							if (MoreappsManager.LOG_MOREAPPS) {
								Log.v("IDMOBILE",
										"MoreappsManager.load: updating versionFromPreferences");
							}
							SharedPreferences.Editor editor = preferences
									.edit();
							// Refreshing the time makes the next hour of load calls skip the
							// network, since the saved items are already current.
							editor.putLong(PREFERENCE_TIME_PREFIX
									+ language, System.currentTimeMillis());
							// commit returns false when the write fails; the error is reported and
							// apply retries the same edit asynchronously.
							if (!editor.commit()) {
								Log
										.e(
												"IDMOBILE",
												"MoreappsManager.load: Exception saving time");
								Analytics.getInstance(context)
										.onError("moreapps_commit");
								editor.apply();
							}
						} else {
							// version is different, reload all

							loadMissingImages(moreapps);

							// Only save items if we completed everything
							if (!isCancelled()) {
								// This saves the version and the time that loadFromNetwork set,
								// and removes older images only after the new item list is stored.
								saveInPreferences(moreapps);
								deleteUnusedImages(moreapps);
							}
						}
					}

					// A task cancelled meanwhile leaves the field to the one load() started since
					if (task == this) {
						task = null;
					}
					// publishProgress hands control to onProgressUpdate on the UI thread, which
					// notifies the listener.
					this.publishProgress();

					return null;
				}

				@Override
				protected void onProgressUpdate(Object... values) {
					if (MoreappsManager.LOG_MOREAPPS) {
						Log.i("IDMOBILE",
								"MoreappsManager.onProgressUpdate: moreapps="
										+ moreapps + " moreapps.size="
										+ moreapps.size() + " listener="
										+ listener);

					}
					// The listener is called at most once per load and then cleared. A null or
					// empty list is reported through onFailed with a null argument.
					if (taskListener != null) {
						if (isCancelled()) {
							// Update the request listener
							taskListener.onCancelled();
						} else {
							// Update the request listener
							if (moreapps == null || moreapps.size() == 0) {
								taskListener.onFailed(null);
							} else{
								taskListener.onSucceed(moreapps);
							}
						}
						taskListener = null;
					}

					// Clears a flag set by cancel() once a load has reported its result, so the
					// next showMoreapps is not skipped.
					cancelled = false;

					super.onProgressUpdate(values);
				}
			};

			task.execute();

			// True means a new task was started; false means one was already running and only the
			// listener was replaced.
			return true;
		} else {
			taskListener = listener;
			return false;
		}
	}

	/** Gets the current version of the moreapps stored */
	public int getStoredMoreappsVersion(final String language) {
		// 0 when nothing is stored, the same default loadFromPreferences uses, so a first request
		// sends moreapps=0.
		return preferences.getInt(PREFERENCE_VERSION_PREFIX + language, 0);
	}

	/**
	 * Deletes the unused image
	 * 
	 * @param url
	 */
	private void deleteUnusedImages(final String url) {
		// The file name is the last path segment, and the prefix is its first two
		// underscore-separated parts. Example: ".../img_12_v3.png" gives id "img_12_v3.png" and
		// prefix "img_12"; a cached "img_12_v2.png" is deleted and "img_12_v3.png" is kept. The
		// name must contain an underscore, otherwise idParts[1] throws.
		String[] parts = url.split("/");
		String id = parts[parts.length - 1];
		String[] idParts = id.split("_");
		String prefix = idParts[0] + "_" + idParts[1];

		// list() returns null when the directory does not exist, for example before any image was
		// downloaded.
		String[] files = directory.list();
		if (files != null && files.length > 0) {
			for (int idx = 0; idx < files.length; idx++) {
				if (files[idx].startsWith(prefix)) {
					if (!files[idx].equals(id)) {
						if (LOG_MOREAPPS) {
							Log.i("IDMOBILE",
									"MoreappsManager.deleteUnusedImages: deleting "
											+ files[idx]);
						}
						File unusedFile = new File(directory, files[idx]);
						unusedFile.delete();
					}
				}
			}
		}
	}

	/** Deletes files no more in use */
	private void deleteUnusedImages(final Moreapps moreapps) {
		// Each item's logo and visual are handled separately; null or empty URLs are skipped.
		for (int idx = 0; idx < moreapps.size(); idx++) {
			String logoUrl = moreapps.get(idx).getLogo();
			if (logoUrl != null && !logoUrl.equals("")) {
				deleteUnusedImages(logoUrl);
			} 

			String visualUrl = moreapps.get(idx).getVisual();
			if (visualUrl != null && !visualUrl.equals("")) {
				deleteUnusedImages(visualUrl);
			}
		}
	}

	/**
	 * Saves the data into the SharedPreferences
	 * 
	 * @param moreapps
	 */
	private void saveInPreferences(final Moreapps moreapps) {
		if (LOG_MOREAPPS) {
			Log.i("IDMOBILE", "MoreappsManager.saveInPreferences");
		}

		// The language comes from the Moreapps object rather than the field, so keys match the
		// language the data was fetched for.
		String language = moreapps.getLanguage();
		// Every old item key for this language is removed first. Without this, a shorter new list
		// would leave higher indexes behind, and loadFromPreferences would read them back.
		Map<String, ?> map = preferences.getAll();
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : map.keySet()) {
			if (key.startsWith(PREFERENCE_ITEM_PREFIX + language + "_")) {
				if (LOG_MOREAPPS) {
					Log.v("IDMOBILE", "MoreappsManager.save: removing key="
							+ key);
				}
				editor.remove(key);
			}
		}
		editor.putInt(PREFERENCE_VERSION_PREFIX + language, moreapps
				.getVersion());
		if (LOG_MOREAPPS) {
			Log.w("IDMOBILE", "MoreappsManager.saveInPreferences: "+PREFERENCE_TIME_PREFIX+language+"=>"+moreapps.getTime());
		}
		// This is the time loadFromNetwork set after a full parse, so validity counts from the
		// download.
		editor.putLong(PREFERENCE_TIME_PREFIX + language, moreapps
				.getTime());

		// Items are stored by position under keys such as moreapps_item_en_2_url. Passing a null
		// to putString removes the key, so an item with a null title ends the list when it is read
		// back.
		for (int idx = 0; idx < moreapps.size(); idx++) {
			editor.putString(PREFERENCE_ITEM_PREFIX + language
					+ "_" + idx + "_title", moreapps.get(idx).getTitle());
			editor.putString(PREFERENCE_ITEM_PREFIX + language
					+ "_" + idx + "_text", moreapps.get(idx).getText());
			editor.putString(PREFERENCE_ITEM_PREFIX + language
					+ "_" + idx + "_button_title", moreapps.get(idx)
					.getButtonTitle());
			editor.putString(PREFERENCE_ITEM_PREFIX + language
					+ "_" + idx + "_url", moreapps.get(idx).getUrl());
			editor.putString(PREFERENCE_ITEM_PREFIX + language
					+ "_" + idx + "_logo", moreapps.get(idx).getLogo());
			editor.putString(PREFERENCE_ITEM_PREFIX + language
					+ "_" + idx + "_visual", moreapps.get(idx).getVisual());
		}
		if (!editor.commit()) {
			Log.e("IDMOBILE",
					"MoreappsManager.saveInPreferences: Exception saving items");
			Analytics.getInstance(context).onError("moreapps_commit");
			editor.apply();
		}
	}

	/**
	 * Loads a moreapps item
	 * 
	 * @param reader
	 *            Reader
	 */
	private MoreappsItem nextItem(JsonReader reader) {
		// Reads exactly one JSON object into a new item. JSON null values are skipped and leave
		// the field unset; an IOException logs and returns null.
		MoreappsItem moreappsItem = new MoreappsItem();
		try {
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("title")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setTitle(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("logo")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setLogo(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("buttonTitle")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setButtonTitle(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("text")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setText(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("visual")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setVisual(reader.nextString());
					} else {
						reader.skipValue();
					}
				} else if (name.equals("url")) {
					if (reader.peek() != JsonToken.NULL) {
						moreappsItem.setUrl(reader.nextString());
					} else {
						reader.skipValue();
					}
				}
			}
			reader.endObject();
		} catch (IOException e) {
			Log.e("IDMOBILE",
					"MoreappsManager.moreapps item cannot be parsed", e);
			moreappsItem = null;
		}

		return moreappsItem;
	}

	/**
	 * Loads the moreapps for a language from the server
	 * 
	 * @param language
	 *            Language
	 */
	private Moreapps loadFromNetwork(final String language) {
		// Example: app "com.x", stored version 3, language "en" and version "1.2" give
		// "?app=com.x&moreapps=3&lang=en&version=1.2&store=" followed by the store name. Values
		// are concatenated without URL encoding.
		String url = MOREAPPS_URL + "?app=" + app + "&moreapps="
				+ getStoredMoreappsVersion(language) + "&lang=" + language
				+ "&version=" + version + "&store="
				+ AppUtil.getStoreName(store);
		if (LOG_MOREAPPS) {
			Log.i("IDMOBILE", "MoreappsManager.loadFromNetwork: url=" + url);
		}

		InputStream in = null;
		try {
			in = NetworkUtil.getInputStreamForUrl(url);
		} catch (IOException e) {
			Log.e("IDMOBILE", "MoreappsManager.cannot get InputStream for "
					+ url, e);
			in = null;
		}

		if (in == null) {
			return null;
		} else {
			// Expected body: an object with "success", "error" and "content", where content holds
			// "order", an "apps" object keyed by name, and "version".
			Moreapps moreappsFromNetwork = new Moreapps(store, language);
			JsonReader reader = null;
			try {
				try {
					reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
					reader.beginObject();
					while (reader.hasNext()) {
						// A fresh map is made for each top-level name; only the content branch
						// fills it, and it hands the map to setOrder in the same pass.
						Map<String, MoreappsItem> appsByKey = new HashMap<String, MoreappsItem>();
						String name = reader.nextName();
						if (name.equals("success")) {
							moreappsFromNetwork.setSuccess(reader
									.nextBoolean());
						} else if (name.equals("error")) {
							if (reader.peek() != JsonToken.NULL) {
								moreappsFromNetwork.setError(reader
										.nextString());
							} else {
								reader.skipValue();
							}
						} else if (name.equals("content")) {
							if (reader.peek() != JsonToken.NULL) {
								String order = null;
								reader.beginObject();
								while (reader.hasNext()) {
									name = reader.nextName();
									if (name.equals("order")) {
										// order and apps are collected separately and combined by
										// setOrder only after the content object closes, so their
										// position within the JSON does not matter.
										order = reader.nextString();
									} else if (name.equals("apps")) {
										reader.beginObject();
										while (reader.hasNext()) {
											name = reader.nextName();

											// A repeated key replaces the earlier item, and an
											// item whose parsing failed is stored as null.
											appsByKey.put(name,
													nextItem(reader));
										}
										reader.endObject();
									} else if (name.equals("version")) {
										if (reader.peek() != JsonToken.NULL) {
											moreappsFromNetwork.setVersion(reader
													.nextInt());
										} else {
											reader.skipValue();
										}
									}
								}
								reader.endObject();
								moreappsFromNetwork.setOrder(order, appsByKey);
							} else {
								reader.skipValue();
							}
						}
					}

					reader.endObject();
					// Stamped only after the whole object parsed, so a partial response never gets
					// a time.
					moreappsFromNetwork.setTime(System.currentTimeMillis());
				} catch (UnsupportedEncodingException e) {
					Log.e("IDMOBILE",
							"MoreappsManager.utf8 is not supported", e);
					// Any parse error discards the partial result and returns null, so the caller
					// falls back to the cached list.
					return null;
				} catch (IOException e) {
					Log.e("IDMOBILE",
							"MoreappsManager.error parsing moreapps json", e);
					return null;
				}
			} finally {
				// Runs on success and on the early returns; the reader is closed first, then the
				// stream it wraps.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e("IDMOBILE",
								"MoreappsManager.error closing JsonReader", e);
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("IDMOBILE",
								"MoreappsManager.error closing InputStream", e);
					}
				}
			}
			if (LOG_MOREAPPS) {
				Log.i("IDMOBILE",
						"MoreappsManager.loadFromNetwork: moreappsFromNetwork="
								+ moreappsFromNetwork);
			}
			return moreappsFromNetwork;
		}
	}

	/** Returns the path of the downloaded image */
	public static String getPathForImage(final String url) {
		String path = null;
		// Uses the same last-segment naming as loadMissingImage, so it gives the cache path
		// whether or not the file was downloaded. Example: ".../logo_1_x.png" maps to
		// <cache>/moreapps/logo_1_x.png. A null or empty URL, or one made only of slashes such as
		// "/", which splits to an empty array, gives null.
		if (url != null && !url.equals("")) {
			String[] split = url.split("/");
			if (split.length == 0) {
				path = null;
			} else {
				String id = split[split.length - 1];
				path = new File(directory, id).getAbsolutePath();
			}
		}
		return path;
	}

	/** Returns the downloaded visual of a particular more apps item */
	public static String getVisualPath(final MoreappsItem item) {
		return getPathForImage(item.getVisual());
	}

	/** Returns the downloaded logo of a particular more apps item */
	public static String getLogoPath(final MoreappsItem item) {
		return getPathForImage(item.getLogo());
	}

	/**
	 * Loads the visual when necessary
	 * 
	 * @param url
	 */
	private void loadMissingImage(final String url) {
		// A file that already exists is never downloaded again, so a changed image is picked up
		// only under a new file name. Every image is stored as PNG; the quality of 100 has no
		// effect for that lossless format.
		if (url != null) {
			String[] split = url.split("/");
			String id = split[split.length - 1];

			File image = new File(directory, id);
			if (LOG_MOREAPPS) {
				Log.v("IDMOBILE", "MoreappsManager.loadMissingImage: image="
						+ image);
			}
			if (!image.exists()) {
				if (LOG_MOREAPPS) {
					Log.i("IDMOBILE", "MoreappsManager.loadMissingImage: loading " + url);
				}

				try {
					Log.d("CMWA", url);
					Bitmap logoBitmap = BitmapFactory
							.decodeStream(new URL(url)
									.openConnection().getInputStream());
					FileOutputStream out = new FileOutputStream(image);
					if (logoBitmap == null) {
						Log
								.e(
										"IDMOBILE",
										"MoreappsManager.loadMissingImage: cannot decode image stream, url="
												+ url);
					} else {
						logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				} catch (MalformedURLException e) {
					Log.e("IDMOBILE",
							"MoreappsManager.loadMissingImage: MalformedURLException, url="
									+ url, e);
				} catch (IOException e) {
					Log.e("IDMOBILE",
							"MoreappsManager.loadMissingImage: IOException, url="
									+ url, e);
				}
			}
		}
	}

	/**
	 * Loads the visuals when necessary
	 * 
	 * @param moreapps
	 */
	private void loadMissingImages(final Moreapps moreapps) {
		// mkdir creates only the last level; its parent is the app cache directory.
		if (!directory.exists()) {
			directory.mkdir();
		}
		for (int idx = 0; idx < moreapps.size(); idx++) {
			String logoUrl = moreapps.get(idx).getLogo();
			loadMissingImage(logoUrl);

			String visualUrl = moreapps.get(idx).getVisual();
			loadMissingImage(visualUrl);
		}
	}

	/**
	 * Loads more apps item from the preferences
	 * 
	 * @param idx
	 *            Index
	 */
	private MoreappsItem loadItemFromPreferences(final String language, final int idx) {
		// The title decides whether an index exists; the other fields may come back null.
		MoreappsItem item = null;
		String title = preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + idx
				+ "_title", null);
		if (title == null) {
			item = null;
		} else {
			item = new MoreappsItem();
			item.setTitle(title);
			item.setText(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + idx
					+ "_text", null));
			item.setButtonTitle(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_"
					+ idx + "_button_title", null));
			item.setUrl(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + idx
					+ "_url", null));
			item.setLogo(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + idx
					+ "_logo", null));
			item.setVisual(preferences.getString(PREFERENCE_ITEM_PREFIX + language + "_" + idx
					+ "_visual", null));
		}

		return item;
	}

	/** Loads moreapps for a given language from the preferences */
	public Moreapps loadFromPreferences(final String language) {
		if (LOG_MOREAPPS) {
			Log
					.i("IDMOBILE",
							"MoreappsManager.loadFromPreferences: language="
									+ language);
		}
		// Also sets the language field, so later isOutOfDate and showMoreapps calls use this
		// language.
		this.language = language;
		int idx = 0;
		Moreapps moreapps = new Moreapps(store, language);

		moreapps.setVersion(preferences.getInt(PREFERENCE_VERSION_PREFIX + language, 0));

		MoreappsItem moreappsItem = loadItemFromPreferences(language, idx);
		// Reads indexes 0, 1, 2 and so on until the first missing title. With titles stored for 0
		// and 1, two items are loaded and idx ends at 2.
		while (moreappsItem != null) {
			moreapps.add(moreappsItem);

			idx++;

			moreappsItem = loadItemFromPreferences(language, idx);
		}
		// 0 when nothing was saved, which isOutOfDate treats as expired.
		moreapps.setTime(preferences.getLong(PREFERENCE_TIME_PREFIX+language, 0));

		if (LOG_MOREAPPS) {
			Log.v("IDMOBILE",
					"MoreappsManager.loadFromPreferences: " + idx + " items");
		}

		return moreapps;
	}

	// ----------------------------------------------------------------------------------------------------
	// UI

	/** moreapps data */
	private Moreapps moreapps;

	/** Task listener to call back */
	private TaskListener taskListener;

	/**
	 * Shows more apps, or the developer page when no more apps are available
	 */
	public void showMoreapps() {
		if (LOG_MOREAPPS) {
			Log.i("IDMOBILE", "MoreappsManager.showMoreapps: cancelled=" + cancelled);
		}
		// A cancel makes exactly one showMoreapps call do nothing and clears the flag, unless a
		// finished load cleared it earlier.
		if (cancelled) {
			cancelled = false;
			return;
		}
		
		if (LOG_MOREAPPS) {
			Log.v("IDMOBILE", "MoreappsManager.showMoreapps: language="
					+ language + " moreapps=" + moreapps);
		}
		if (language == null) {
			// Used when neither load nor loadFromPreferences has set a language. The three-letter
			// ISO code is cut to two letters, for example "eng" becomes "en".
			language = context.getResources().getConfiguration().locale
					.getISO3Language().substring(0, 2);
			if (LOG_MOREAPPS) {
				Log.w("IDMOBILE", "MoreappsManager.showMoreapps: language=null, forcing " + language);
			}
		}
		if (moreapps == null) {
			// loadFromPreferences returns a list that may be empty, so an empty cache leads to the
			// developer page branch.
			moreapps = loadFromPreferences(language);
		}
		
		if (moreapps == null || moreapps.size() <= 0) {
			// When the store has no developer page URL, nothing is opened and no event is sent.
			String url = AppUtil.getDeveloperPageUrl(store);
			if(url == null){
				if (LOG_MOREAPPS) {
					Log.w("IDMOBILE", "MoreappsManager.showMoreapps: doing noting cause developer page url is null");
				}
			}else{
				if (LOG_MOREAPPS) {
					Log.d("IDMOBILE", "MoreappsManager.showMoreapps: showing url=" + url);
				}
				
				Intent intent = AppUtil.getUrlIntent(url);
				context.startActivity(intent);
				
				Analytics.getInstance(context).onEvent("show-url", url);
			}
		} else {

			// The activity receives language, store, analyticsId and app as extras. NEW_TASK
			// allows starting it from a context that is not an Activity.
			Intent intent = new Intent(context, MoreappsActivity.class);
			if (LOG_MOREAPPS) {
				Log
						.d("IDMOBILE",
								"MoreappsManager.showMoreapps: store=" + store
										+ " language=" + language
										+ " analyticsId=" + analyticsId);
			}
			intent.putExtra("language", language); //$NON-NLS-1$
			intent.putExtra("store", store); //$NON-NLS-1$
			intent.putExtra("analyticsId", analyticsId); //$NON-NLS-1$
			intent.putExtra("app", app); //$NON-NLS-1$

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
			Analytics.getInstance(context).onEvent("show-moreapps");
		}
	}

	/**
	 * Cancels current moreapps operation
	 */
	public void cancel() {
		// The task is cancelled with interruption and forgotten at once, so the next load can
		// start a new task immediately; the old task then leaves the task field alone.
		cancelled = true;

		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Base of the request; loadFromNetwork appends the query string.
	 */
	private static final String MOREAPPS_URL_BASE = "http://moreapps.example/moreapps.php";
	private static final String MOREAPPS_URL = MOREAPPS_URL_BASE;

	/** Application name */
	private String app;

}

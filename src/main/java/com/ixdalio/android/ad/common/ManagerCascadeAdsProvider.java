/*
 * Maps ad container ids to Cascade objects, each filled with AdvertProvider instances in the order
 * the JSON lists them. The class fills the hooks of ConfigUpdatedFromBO: the request URL, the
 * preferences key, a parser from JSON text to a HashMap, an empty default map and the intervals
 * after successful and failed requests. getCascadeForContainer reads the current config and falls
 * back to the default cascade.
 */
package com.ixdalio.android.ad.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixdalio.android.util.AppUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerCascadeAdsProvider extends
		ConfigUpdatedFromBO<HashMap<Integer, Cascade>> {

	/**
	 * 86,400,000 ms, one day; the failed-request interval below is 43,200,000 ms, twelve hours.
	 */
	static final long INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS = 24 * 3600 * 1000L;
	static final long INTERVAL_AFTER_FAILED_REQUEST_IN_MS = 12 * 3600 * 1000L;

	private final String KEY_PREFERENCES_JSON_CASCADES = "ads_cascades_json";

	/**
	 * Null until setStore is called; while null, the store parameter is left out of the URL.
	 */
	Integer store;

	public ManagerCascadeAdsProvider(Context context) {
		super(context);
	}

	public void setStore(int store) {
		this.store = store;
	}

	public Cascade getCascadeForContainer(int containerId) {
		restoreStateIfNeeded();
		Map<Integer, Cascade> cascades = getCurrentConfig();
		// Containers absent from the map get Cascade.getDefaultCascade(), including every
		// container when the config is the empty map from getDefaultConfig.
		if (cascades.containsKey(containerId)) {
			return cascades.get(containerId);
		} else {
			return Cascade.getDefaultCascade();
		}
	}

	@Override
	protected String getUrlUpdateServer() {
		// Stays empty if the package lookup fails, so the URL then ends with an empty version
		// value.
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// lang is the first two characters of the default locale string, e.g. en_US gives en.
		String url = "http://ads-config.example/get_app_cascades?"
				+ "package=" + context.getPackageName()
				+ (store != null ? "&store=" + store : "") + "&lang="
				+ Locale.getDefault().toString().substring(0, 2)
				+ "&version=" + version;

		int minSdkVersion = AppUtil.getMinSdkVersion(context);
		// The aapi parameter is added only for a positive min SDK value.
		if (minSdkVersion > 0) {
			url += "&aapi=" + minSdkVersion;
		}

		return url;
	}

	@Override
	protected String getPreferencesKey() {
		return KEY_PREFERENCES_JSON_CASCADES;
	}

	@Override
	protected HashMap<Integer, Cascade> parseStringIntoConfig(String stringJson) {
		// Stays null until success is true, so a JSON error before that point returns null.
		HashMap<Integer, Cascade> newCascades = null;
		if (stringJson != null) {
			try {
				JSONObject json = new JSONObject(stringJson);

				// A missing key makes getBoolean throw JSONException, which leads to the catch
				// below; a false value falls through to the final return null.
				boolean success = json.getBoolean("success");
				if (success) {
					JSONArray content = json.getJSONArray("content");

					newCascades = new HashMap<Integer, Cascade>();
					for (int i = 0; i < content.length(); i++) {
						JSONObject cascadeJson = content.getJSONObject(i);

						// One entry without both keys makes the whole parse return null, dropping
						// the entries already read.
						if (cascadeJson.has("cascade")
								&& cascadeJson.has("place")) {
							JSONArray providers = cascadeJson
									.getJSONArray("cascade");
							Cascade cascade = new Cascade();
							// Providers keep array order, e.g. cascade [3, 1] with place 5 maps 5
							// to a Cascade holding provider 3, then provider 1.
							for (int j = 0; j < providers.length(); j++) {
								cascade.addProvider(AdvertProvider
										.getInstance((Integer) providers.get(j)));
							}
							// A repeated place overwrites the cascade stored earlier for it.
							newCascades
									.put(cascadeJson.getInt("place"), cascade);
						} else {
							return null;
						}
					}
					return newCascades;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// whatever was parsed before the error is kept
				return newCascades;
			}
		}
		return null;
	}

	@Override
	protected HashMap<Integer, Cascade> getDefaultConfig() {
		return new HashMap<Integer, Cascade>();
	}

	@Override
	protected long getIntervalFailedRequestInMillis() {
		return INTERVAL_AFTER_FAILED_REQUEST_IN_MS;
	}

	@Override
	protected long getIntervalSuccessRequestInMillis() {
		return INTERVAL_AFTER_SUCCESSFUL_REQUEST_IN_MS;
	}
}

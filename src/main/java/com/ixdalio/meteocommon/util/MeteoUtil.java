package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.MdUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.StringUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class MeteoUtil {

	/**
	 * The chosen language, or the country's default one.
	 */
	public static String getLanguage(Context context) {
		String locale = new OptionDao(context).getLocale();
		// Null in the options means no language was chosen.
		return locale != null ? locale : Config.DEFAULT_LANGUAGE;
	}

	/**
	 * Offers the app's name and store page to the apps that share text.
	 */
	public static void share(Activity activity, String appName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, appName + "\n"
				+ AppUtil.getRateUrl(AppUtil.IDMOBILE_STORE) + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, appName));
	}

	/**
	 * This build uses the plain radar buttons.
	 */
	public static boolean isBlueTheme(Context context) {
		return false;
	}

	public static boolean forceBlueTheme(Context context) {
		return false;
	}

	/**
	 * The daylight pictogram of a weather symbol (1 to 58).
	 */
	public static int getPictoImg(int symbol) {
		switch (symbol) {
			case 1: case 55: case 57: case 58:
				return R.drawable.picto_sun;
			case 3: case 5:
				return R.drawable.picto_sun_cloud;
			default:
				return getCommonPicto(symbol);
		}
	}

	/**
	 * The night pictogram of a weather symbol (1 to 58).
	 */
	public static int getPictoEveningImg(int symbol) {
		switch (symbol) {
			case 1: case 55: case 57: case 58:
				return R.drawable.picto_moon;
			case 3: case 5:
				return R.drawable.picto_moon_cloud;
			default:
				return getCommonPicto(symbol);
		}
	}

	private static int getCommonPicto(int symbol) {
		// Fog is tested first because 2 lies in the cloud range and 56 in the storm range.
		if (symbol == 2 || symbol == 56) {
			return R.drawable.picto_fog;
		} else if (symbol <= 6) {
			return R.drawable.picto_cloud;
		} else if (symbol <= 18) {
			return R.drawable.picto_rain;
		} else if (symbol <= 30) {
			return R.drawable.picto_snow;
		} else if (symbol <= 42) {
			return R.drawable.picto_sleet;
		}
		return R.drawable.picto_storm;
	}

	public static String getProxyFlashListUrl(Context context, MeteoAddress address, String type) {
		String query = "cmd=flashlist&type=" + type + "&id=" + address.getGeonameid() + "&country="
				+ address.getCountryISO2() + "&" + getChecksumAppVersionLangParams(context, getLanguage(context));
		URI uri = getMeteoURI(query);
		// toASCIIString also percent-encodes non-ASCII characters.
		return uri == null ? null : uri.toASCIIString();
	}

	/**
	 * The parameters every weather request carries: language, app version and package, and a
	 * checksum of the three.
	 */
	public static String getChecksumAppVersionLangParams(Context context, String lang) {
		String version = AppUtil.getVersionName(context);
		String app = context.getPackageName();
		// The checksum is the md5 of app, version and lang joined in that order with no separator.
		return "lang=" + lang + "&version=" + version + "&app=" + app + "&checksum=" + MdUtil.md5(app + version + lang);
	}

	/**
	 * The weather server's address for the query; null if the query is not valid in a URI.
	 */
	public static URI getMeteoURI(String query) {
		try {
			// This constructor quotes illegal characters and always quotes '%', so the query must
			// be given unencoded; encoded values would be encoded twice.
			return new URI("http", Config.METEO_HOSTNAME, "/proxy", query, null);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Requests "/proxy?" + query (values already URL-encoded) plus the common parameters, and
	 * returns the "content" of the answer: a JSONObject or a JSONArray.
	 */
	public static Object loadProxyContent(Context context, String query) throws IOException, JSONException {
		// Unlike getMeteoURI, the URL constructor encodes nothing, so the values must already be
		// encoded.
		String url = new URL("http", Config.METEO_HOSTNAME, "/proxy?" + query + "&"
				+ getChecksumAppVersionLangParams(context, getLanguage(context))).toString();
		JSONObject answer = new JSONObject(StringUtil.getString(NetworkUtil.getInputStreamForUrl(url)));
		// A missing or false "success", or a null or missing content, ends as JSONException
		// carrying the server's error text, empty if there is none.
		if (!answer.optBoolean("success") || answer.isNull("content")) {
			throw new JSONException("no content: " + answer.optString("error"));
		}
		return answer.get("content");
	}
}

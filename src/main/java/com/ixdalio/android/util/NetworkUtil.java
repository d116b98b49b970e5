package com.ixdalio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

	/**
	 * Milliseconds, applied to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Opens a GET on the url (surrounding spaces ignored). Never returns null: a missing or
	 * malformed url, a failed connection or a status outside 2xx throws IOException.
	 */
	public static InputStream getInputStreamForUrl(String url) throws IOException {
		if (url == null) {
			throw new IOException("url is null");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		// Redirects are followed within one protocol only; an http-to-https redirect comes back as
		// a 3xx and is rejected below.
		connection.setInstanceFollowRedirects(true);
		int status = connection.getResponseCode();
		if (status < 200 || status >= 300) {
			// Disconnects only on the error path; on success the caller owns the stream and must
			// close it.
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		return connection.getInputStream();
	}

	/**
	 * Returns the body as text, or null on any failure.
	 */
	public static String makeHttpRequest(String url) {
		try {
			// getString closes the stream, and returns "" rather than null when reading fails
			// after connecting.
			return StringUtil.getString(getInputStreamForUrl(url));
		} catch (IOException e) {
			Log.e("IDMOBILE", "NetworkUtil.makeHttpRequest: IOException for " + url, e);
			return null;
		}
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * A label for analytics: "wifi", "mobile", "other" or "none".
	 */
	public static String getConnexionTypeName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Types other than wifi and mobile, e.g. ethernet or VPN, count as other.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				return "other";
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network the active info is null; both null cases read as not connected.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}

/*
 * Sends a search query to the weather server on a new thread and turns the returned JSON array
 * into addresses. Each call starts its own thread and reports once through the listener, either
 * with the list or with a null list and the error flag.
 */
package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.util.Log;

import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds cities on the weather server, on a worker thread; the listener is told once, from that
 * thread.
 */
public class AddressProvider {

	/**
	 * The cities around a position, nearest first.
	 */
	public static void searchAddresses(Context context, double lat, double lon, OnAddressesFoundListener listener) {
		// Doubles print with a '.' whatever the locale, so these values need no URL encoding.
		load(context, "cmd=reversegeoloc&lat=" + lat + "&lon=" + lon, listener);
	}

	/**
	 * The cities whose name matches the search; a blank search fails without a request.
	 */
	public static void searchAddressOnProxy(Context context, SearchInterface.Search search, OnAddressesFoundListener listener) {
		// A null text counts as blank. The blank case calls the listener at once on the caller's
		// thread, not on a worker thread.
		String text = search.getText() == null ? "" : search.getText().trim();
		if (text.isEmpty()) {
			listener.onAddressesFound(null, true);
			return;
		}
		try {
			load(context, "cmd=search&q=" + URLEncoder.encode(text, "UTF-8") + "&country=" + search.getCountryISO2(), listener);
		} catch (UnsupportedEncodingException e) {
			listener.onAddressesFound(null, true);
		}
	}

	private static void load(final Context context, final String query, final OnAddressesFoundListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<MeteoAddress> addresses = new ArrayList<MeteoAddress>();
				try {
					// When the content is an object instead of an array, the cast throws
					// ClassCastException, which is caught below.
					JSONArray content = (JSONArray) MeteoUtil.loadProxyContent(context, query);
					for (int i = 0; i < content.length(); i++) {
						addresses.add(MeteoAddress.fromJSONObject(content.getJSONObject(i)));
					}
				} catch (IOException | JSONException | ClassCastException e) {
					Log.e("IDMOBILE", "AddressProvider.load: failed for " + query, e);
					listener.onAddressesFound(null, true);
					return;
				}
				// An empty array gives an empty list with error false.
				listener.onAddressesFound(addresses, false);
			}
		}).start();
	}
}

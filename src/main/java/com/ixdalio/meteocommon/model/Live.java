/*
 * Holds one observation read from the server's JSON and writes it back in the same shape, so a
 * saved copy can be read again by the constructor. Symbol and address are required; a missing
 * name, temperature or date becomes null instead of failing.
 */
package com.ixdalio.meteocommon.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The latest observation near an address: station name, weather symbol, temperature (°C) and time.
 */
public class Live {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final String name;
	private final int symbol;
	private final Integer temperature;
	private final Date date;
	private final MeteoAddress address;

	public Live(JSONObject json) throws JSONException, ParseException {
		name = json.optString("name", null);
		symbol = json.getInt("symbol");
		temperature = json.isNull("temperature") ? null : json.getInt("temperature");
		// The date is parsed in the device's default time zone, and getJson formats it with the
		// same pattern, so a saved date reads back unchanged.
		date = json.isNull("date") ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(json.getString("date"));
		address = MeteoAddress.fromJSONObject(json.getJSONObject("address"));
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("symbol", symbol);
		// A null temperature or date drops its key, and the constructor's isNull checks read a
		// missing key back as null.
		json.put("temperature", temperature);
		json.put("date", date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
		json.put("address", address.getJson());
		return json;
	}

	public MeteoAddress getAddress() {
		return address;
	}

	public int getSymbol() {
		return symbol;
	}

	public Integer getTemperature() {
		return temperature;
	}

	public String getName() {
		return name;
	}

	public Date getDate() {
		return date;
	}
}

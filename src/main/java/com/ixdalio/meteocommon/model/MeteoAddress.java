/*
 * Holds a forecast place, built from server JSON, from an older saved string or through setters.
 * getJson writes the same keys that fromJSONObject reads, so addresses can be stored and restored.
 * equals and hashCode make addresses with the same id, or with no id and the same position and
 * city, act as one key in sets and maps.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * A place forecasts are given for: geonames id, city, administrative area, position, elevation,
 * country and UTC offset. Two addresses are equal when they have the same geonames id, or, without
 * ids, the same position.
 */
public class MeteoAddress {

	private String geonameid;
	private String city;
	private String administrativeAddress;
	private Float latitude;
	private Float longitude;
	private Integer elevation;
	private String countryISO2;
	private Float utcOffset;

	public MeteoAddress() {
	}

	public static MeteoAddress fromJSONObject(JSONObject json) throws JSONException {
		MeteoAddress address = new MeteoAddress();
		address.geonameid = optString(json, "geonameid");
		address.city = optString(json, "city");
		address.administrativeAddress = optString(json, "administrativeAddress");
		address.latitude = optFloat(json, "latitude");
		address.longitude = optFloat(json, "longitude");
		// Elevation is optional, like every other field here, and is kept as null rather than 0.
		address.elevation = json.isNull("elevation") ? null : json.getInt("elevation");
		address.countryISO2 = optString(json, "countryISO2");
		address.utcOffset = optFloat(json, "utcOffset");
		return address;
	}

	/**
	 * Reads an address saved by an older version: JSON when it parses, otherwise the text is taken
	 * as the city name.
	 */
	public static MeteoAddress fromSavedAddress(String saved) {
		try {
			return fromJSONObject(new JSONObject(saved));
		} catch (JSONException e) {
			// Any text that is not a JSON object, including an empty string, becomes an address
			// with only a city, so the method never throws.
			MeteoAddress address = new MeteoAddress();
			address.setCity(saved);
			return address;
		}
	}

	/**
	 * A null field removes its key instead of storing a JSON null, and optString and optFloat read
	 * a missing key back as null.
	 */
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("geonameid", geonameid);
		json.put("city", city);
		json.put("administrativeAddress", administrativeAddress);
		json.put("latitude", latitude);
		json.put("longitude", longitude);
		json.put("elevation", elevation);
		json.put("countryISO2", countryISO2);
		json.put("utcOffset", utcOffset);
		return json;
	}

	private static String optString(JSONObject json, String key) throws JSONException {
		// isNull is true both for a missing key and for a JSON null, so neither one throws.
		return json.isNull(key) ? null : json.getString(key);
	}

	private static Float optFloat(JSONObject json, String key) throws JSONException {
		// The value is narrowed to float, the type the setters take; a Float written by getJson
		// reads back as the same Float.
		return json.isNull(key) ? null : (float) json.getDouble(key);
	}

	public String getGeonameid() {
		return geonameid;
	}

	public void setGeonameid(String geonameid) {
		this.geonameid = geonameid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAdministrativeAddress() {
		return administrativeAddress;
	}

	public void setAdministrativeAddress(String administrativeAddress) {
		this.administrativeAddress = administrativeAddress;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public Integer getElevation() {
		return elevation;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	public String getCountryISO2() {
		return countryISO2;
	}

	public void setCountryISO2(String countryISO2) {
		this.countryISO2 = countryISO2;
	}

	public Float getUtcOffset() {
		return utcOffset;
	}

	/**
	 * "City (area)" in the app's own country, "City (area, country)" elsewhere; the parts that are
	 * missing are left out.
	 */
	public String getAddressForList(Context context, String appCountryISO2) {
		StringBuilder details = new StringBuilder();
		// With city "Bern", area "BE", country "CH" and app country "FR" the result is "Bern (BE,
		// CH)". With app country "CH" it is "Bern (BE)", and with no area as well it is just
		// "Bern".
		if (administrativeAddress != null && !administrativeAddress.isEmpty()) {
			details.append(administrativeAddress);
		}
		// The comparison ignores case. A null country is left out, and a null app country still
		// shows the address's country.
		if (countryISO2 != null && !countryISO2.equalsIgnoreCase(appCountryISO2)) {
			details.append(details.length() > 0 ? ", " : "").append(countryISO2);
		}
		return details.length() > 0 ? city + " (" + details + ")" : city;
	}

	private boolean hasGeonameid() {
		return geonameid != null && !geonameid.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MeteoAddress)) {
			return false;
		}
		MeteoAddress other = (MeteoAddress) o;
		// When either side has a non-empty id, only the ids are compared, so an address with an id
		// never equals one without. Otherwise latitude, longitude and city must all match; an
		// empty id counts as no id.
		if (hasGeonameid() || other.hasGeonameid()) {
			return Objects.equals(geonameid, other.geonameid);
		}
		return Objects.equals(latitude, other.latitude) && Objects.equals(longitude, other.longitude)
				&& Objects.equals(city, other.city);
	}

	@Override
	public int hashCode() {
		// This branches the same way equals does. Two equal addresses either both have the same
		// non-empty id or both lack one, so their hashes match.
		return hasGeonameid() ? geonameid.hashCode() : Objects.hash(latitude, longitude, city);
	}

	@Override
	public String toString() {
		return "MeteoAddress=[" + geonameid + " " + city + " " + latitude + "," + longitude + "]";
	}
}

package com.ixdalio.meteocommon.model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A weather animation (type "animation") or the news flash (type "flash"): its name, date, movie
 * and thumbnail addresses, and the cached thumbnail file.
 */
public class FlashVideo {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String name;
	private String type;
	private Date date;
	private String thumbnail;
	private String movie;
	private String thumbnailFile;

	public FlashVideo(JSONObject json) throws JSONException, ParseException {
		name = json.getString("name");
		// Missing keys leave the field null.
		type = json.optString("type", null);
		// A JSON null date stays null; getJson() writes it back the same way.
		date = json.isNull("date") ? null : parseDate(json.getString("date"));
		thumbnail = json.optString("thumbnail", null);
		movie = json.optString("movie", null);
		thumbnailFile = json.optString("thumbnailFile", null);
	}

	/**
	 * Reads one object of the server's list; unknown names are skipped.
	 */
	public FlashVideo(JsonReader reader) throws IOException, ParseException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			// A null value is consumed before the key is matched, so its field stays null.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else if (key.equals("name")) {
				name = reader.nextString();
			} else if (key.equals("type")) {
				type = reader.nextString();
			} else if (key.equals("date")) {
				date = parseDate(reader.nextString());
			} else if (key.equals("thumbnail")) {
				thumbnail = reader.nextString();
			} else if (key.equals("movie")) {
				movie = reader.nextString();
			} else {
				// Skipping an unknown value keeps the reader in step for the next name.
				reader.skipValue();
			}
		}
		reader.endObject();
		// Name is the only required field.
		if (name == null) {
			throw new ParseException("flash video without a name", 0);
		}
	}

	private static Date parseDate(String date) throws ParseException {
		// A new formatter on each call, because SimpleDateFormat is not safe to share across
		// threads. Locale.US keeps digits parseable whatever the device locale.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("type", type);
		json.put("date", date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
		json.put("thumbnail", thumbnail);
		json.put("movie", movie);
		// thumbnailFile exists only in this stored form. The reader constructor never reads it,
		// but the JSON constructor does.
		json.put("thumbnailFile", thumbnailFile);
		return json;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getMovie() {
		return movie;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnailFile(String path) {
		thumbnailFile = path;
	}

	/**
	 * Sets the value of the movie address's "quality" parameter to prio; an address without that
	 * parameter is returned as it is.
	 */
	public static String forceQualityForMovie(String movieUrl, int prio) {
		// Every occurrence is replaced. For example, "m.mp4?id=3&quality=hd&t=1" with prio 2
		// becomes "m.mp4?id=3&quality=2&t=1".
		return movieUrl == null ? null : movieUrl.replaceAll("([?&]quality=)[^&]*", "$1" + prio);
	}
}

package com.ixdalio.meteocommon.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The forecasts of one address: days of four periods, the radars available there, and the time
 * they were loaded and stay valid for. Kept in the JSON form the server sends and the app stores.
 */
public class Forecasts {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The server JSON is kept and returned by getJson(). Validity, radars and winter are read from
	 * it on demand.
	 */
	private final JSONObject json;
	private MeteoAddress address;
	private final Date loadDate;
	private final List<Calendar> days = new ArrayList<Calendar>();
	private final List<PeriodForecast[]> periods = new ArrayList<PeriodForecast[]>();

	public Forecasts(JSONObject json) throws JSONException {
		this.json = json;
		JSONObject addressJson = json.optJSONObject("address");
		address = addressJson == null ? null : MeteoAddress.fromJSONObject(addressJson);
		loadDate = parse(json.getString("loadDate"), DATE_TIME_FORMAT);
		JSONArray daysJson = json.getJSONArray("days");
		for (int i = 0; i < daysJson.length(); i++) {
			JSONObject dayJson = daysJson.getJSONObject(i);
			Calendar day = Calendar.getInstance();
			day.setTime(parse(dayJson.getString("date"), DATE_FORMAT));
			days.add(day);
			// Four slots per day, indexed by the period number. A period outside 0..3 throws, a
			// missing period stays null, and a duplicate keeps the last one.
			PeriodForecast[] dayPeriods = new PeriodForecast[4];
			JSONArray periodsJson = dayJson.getJSONArray("periods");
			for (int j = 0; j < periodsJson.length(); j++) {
				PeriodForecast period = new PeriodForecast(periodsJson.getJSONObject(j));
				dayPeriods[period.getPeriod()] = period;
			}
			periods.add(dayPeriods);
		}
	}

	private static Date parse(String date, String format) throws JSONException {
		try {
			return new SimpleDateFormat(format, Locale.US).parse(date);
		} catch (ParseException e) {
			// Date errors are reported as JSONException, so callers handle a single failure type.
			throw new JSONException("cannot parse date " + date);
		}
	}

	public JSONObject getJson() throws JSONException {
		// The address is written back because setAddress() may have changed it. This changes and
		// returns the same object.
		json.put("address", address == null ? null : address.getJson());
		return json;
	}

	public MeteoAddress getAddress() {
		return address;
	}

	public void setAddress(MeteoAddress address) {
		this.address = address;
	}

	/**
	 * True once the validity time (in seconds) since the load has passed.
	 */
	public boolean isOutOfDate() {
		// Loaded at 12:00:00 with validity 3600, the forecasts are out of date after 13:00:00.
		// Without a validity they are out of date as soon as any time passes.
		return loadDate.getTime() + json.optLong("validity") * 1000 < System.currentTimeMillis();
	}

	/**
	 * Whether the radar of that type (0 radar, 1 satellite, 2 precipitation) covers the address.
	 */
	public boolean isRadarDisponible(int type) {
		JSONArray radars = json.optJSONArray("radars");
		for (int i = 0; radars != null && i < radars.length(); i++) {
			// Entries that are not numbers read as -1 and match no type.
			if (radars.optInt(i, -1) == type) {
				return true;
			}
		}
		return false;
	}

	public int getDayCount() {
		return days.size();
	}

	public Calendar getDay(int day) {
		return days.get(day);
	}

	public boolean isWinter(int day) {
		// Reads the raw day object; a missing winter flag is false.
		return json.optJSONArray("days").optJSONObject(day).optBoolean("winter");
	}

	public PeriodForecast getPeriodForecast(int day, int period) {
		return periods.get(day)[period];
	}
}

/*
 * Caches chart JSON in shared preferences, one entry per location id, day offset, data type and
 * sample, plus a per-location timestamp of the last save. saveChart derives the day offset from
 * the chart's date relative to local midnight today. getChart must therefore be given an offset
 * counted the same way to find the entry. Reads return null on a missing key or any parse failure.
 * deleteCharts drops every key that starts with "chart_".
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.model.Chart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartDao {
	
	@SuppressWarnings("unused")
	private static final boolean LOG = false;

	private static final String PREFIX_CHART = "chart_";
	
	private static final String PREF_CHART_GEONAMEID = PREFIX_CHART + "geonameid";
	
	private static final String PREF_CHART_UPDATED = PREFIX_CHART + "updated";
	
	private SharedPreferences preferences;
	
	public ChartDao(Context context) {
		preferences = PreferencesUtil.getPreferences(context);		
	}
	
	private String getChartDataKey(String geonameid, int day, int dataType, int sample) {
		// For id "123", day 1, type 2 and sample 3 the key is "chart_123_1_2_3".
		return PREFIX_CHART + geonameid+"_"+day+"_"+dataType+"_"+sample;
	}
	
	private String getUpdateKey(String geonameid) {
		// The timestamp key is only the prefix and the id, e.g. "chart_123", while data keys carry
		// the day, type and sample after it.
		return PREFIX_CHART+geonameid;
	}
	
	/**
	 * Save chart data
	 * @param geonameid
	 * @param chart
	 */
	public void saveChart(String geonameid, Chart chart) {
		// A new formatter is made on each call; its pattern and US locale match the ones
		// getChartUpdatedDate parses with.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = new Date();
		// Midnight today in the device's time zone, built with the deprecated Date year/month/day
		// constructor.
		Date dayDate = new Date(date.getYear(), date.getMonth(), date.getDate());
		// Divides the gap from that midnight by the milliseconds in a day, and integer division
		// truncates. A chart dated tomorrow 06:00 gives 30h/24h = 1, and one dated today 15:00
		// gives 0.
		int day = (int)((chart.getDate().getTime()-dayDate.getTime()) / (24*60*60*1000));
		String key = getChartDataKey(geonameid, day, chart.getDataType(), chart.getSample());
		try {
			String data = chart.getJson().toString();
			Editor editor = preferences.edit();
			editor.putString(key, data);
			// The chart data and the update time go into the same editor, so they are committed
			// together.
			editor.putString(getUpdateKey(geonameid), sdf.format(new Date()));
			if (!editor.commit()) {
				Log.e("IDMOBILE", "ChartDao.saveChart: error committing preferences, trying using apply()");
				editor.apply();
			}
		} catch (JSONException e) {
			Log.e("IDMOBILE", "ChartDao.JSONException getting json from chart, key="+key, e);
		}
	}
	
		
	/**
	 * Get saved chart data or null
	 * @param geonameid
	 * @param day
	 * @param dataType
	 * @param sample
	 * @return chart or null
	 */
	public Chart getChart(String geonameid, int day, int dataType, int sample) {
		String key = getChartDataKey(geonameid, day, dataType, sample);
		String data = preferences.getString(key, null);
		if (data == null) {
			return null;
		}
		// Any of these failures is logged and reported as no chart, the same as a missing key.
		try {
			JSONObject obj = new JSONObject(data);
			return new Chart(obj);
		} catch (NumberFormatException e) {
			Log.e("IDMOBILE", "ChartDao.NumberFormatException getting chart", e);
		} catch (JSONException e) {
			Log.e("IDMOBILE", "ChartDao.JSONException getting chart", e);
		} catch (ParseException e) {
			Log.e("IDMOBILE", "ChartDao.ParseException getting chart", e);
		}
		return null;
	}

	/**
	 * Delete all saved charts
	 */	
	public void deleteCharts() {
		Editor editor = preferences.edit();
		Map<String, ?> map = preferences.getAll();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			// Removes chart data and per-location timestamp keys alike, since both share the
			// prefix.
			if (key.startsWith(PREFIX_CHART)) {
				editor.remove(key);
			}
		}
		editor.remove(PREF_CHART_GEONAMEID);
		editor.remove(PREF_CHART_UPDATED);
		if (!editor.commit()) {
			Log.e("IDMOBILE", "ChartDao.deleteCharts: error committing preferences, trying using apply()");
			editor.apply();
		}
	}
	
	
	/**
	 * Get the updated date of the chart data
	 * @return updated date or null
	 */
	@Deprecated
	public Date getChartUpdatedDate() {
		// Chains through the stored legacy id. If that key is absent, getUpdateKey receives null
		// and the lookup is for "chart_null".
		return getChartUpdatedDate(getChartGeonameid());
	}
	
	
	/**
	 * Get the updated date of the chart data for a location
	 * @return updated date or null
	 */
	public Date getChartUpdatedDate(String geonameid) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String s = preferences.getString(getUpdateKey(geonameid), null);
		if (s == null) {
			return null;
		}
		try {
			return sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "ChartDaogetChartUpdatedDate: ParseException parsing date "+s, e);
			return null;
		}
	}
	
	/**
	 * Get the geonameid the chart data is for	
	 * @return geonameid or null
	 */
	@Deprecated
	public String getChartGeonameid() {
		return preferences.getString(PREF_CHART_GEONAMEID, null);
	}
	
}

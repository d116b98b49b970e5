package com.ixdalio.meteocommon.model;

import android.content.Context;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.util.UnitUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forecast of one period of a day (0 night, 1 morning, 2 afternoon, 3 evening), with its
 * display strings. Temperatures are stored in degrees Celsius, speeds in km/h, limits in metres.
 */
public class PeriodForecast {

	private static final int[] PERIOD_TEXTS = {R.string.period_night, R.string.period_morning,
			R.string.period_afternoon, R.string.period_evening};

	private final JSONObject json;

	/**
	 * Keeps the period object of the forecasts JSON; its period and symbol are required.
	 */
	public PeriodForecast(JSONObject json) throws JSONException {
		// Read only so that a missing or non-numeric value fails here with JSONException. The
		// getters use optInt, which would give 0 instead.
		json.getInt("period");
		json.getInt("symbol");
		this.json = json;
	}

	public int getSymbol() {
		return json.optInt("symbol");
	}

	public int getPeriod() {
		return json.optInt("period");
	}

	/**
	 * The string resource naming the period.
	 */
	public int getPeriodText() {
		// A period outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return PERIOD_TEXTS[getPeriod()];
	}

	public String getTempMinString(int unit) {
		return getTemperatureString("tempMin", unit);
	}

	public String getTempAvgString(int unit) {
		return getTemperatureString("tempAvg", unit);
	}

	public String getTempMaxString(int unit) {
		return getTemperatureString("tempMax", unit);
	}

	private String getTemperatureString(String key, int unit) {
		// A missing value reads as 0 and shows as "0°". Style 1 gives the bare degree sign: 20
		// shows as "20°", or as "68°" in Fahrenheit.
		String celsius = String.valueOf(json.optInt(key));
		return (unit == 0 ? celsius : UnitUtil.celciusToFahrenheit(celsius)) + UnitUtil.getTemperatureUnitString(unit, 1);
	}

	public String getWindCardinalString(Context context) {
		// The text as sent, empty when missing.
		return json.optString("windDirection");
	}

	/**
	 * Wind force and, in brackets, gusts, in the chosen speed unit.
	 */
	public String getGustForceString(Context context) {
		// The unit is read from the options on each call, so a change shows at the next redraw.
		int unit = new OptionDao(context).getSpeedUnit();
		return UnitUtil.getSpeedString(json.optInt("windForce"), unit) + " ("
				+ UnitUtil.getSpeedString(json.optInt("gust"), unit) + ")";
	}

	public String getSunProbabilityString() {
		return json.optInt("sunProbability") + " %";
	}

	public String getRainProbabilityString() {
		return json.optInt("rainProbability") + " %";
	}

	public String getSnowLimitString(Context context) {
		return UnitUtil.getElevationString(json.optInt("snowLimit"), new OptionDao(context).getElevationUnit());
	}

	public String getZeroLimitString(Context context) {
		return UnitUtil.getElevationString(json.optInt("zeroLimit"), new OptionDao(context).getElevationUnit());
	}

	public String getAccuracyString() {
		return json.optInt("accuracy") + " %";
	}

	public String getHumidityString() {
		return json.optInt("humidity") + " %";
	}

	/**
	 * The hours the period covers, e.g. "06-12 h".
	 */
	public CharSequence getPeriodLimitsText() {
		return json.optString("hours") + " h";
	}
}

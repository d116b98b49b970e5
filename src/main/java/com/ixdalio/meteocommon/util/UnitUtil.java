package com.ixdalio.meteocommon.util;

/**
 * Unit conversions and labels. Temperature unit 0 is Celsius, any other Fahrenheit; speed unit 1
 * is miles per hour, any other km/h; elevation unit 1 is feet, any other metres.
 */
public class UnitUtil {

	/**
	 * Style 0 gives the full label ("°C", "°F"), any other style only the degree sign.
	 */
	public static String getTemperatureUnitString(int unit, int style) {
		if (style != 0) {
			return "°";
		}
		return unit == 0 ? "°C" : "°F";
	}

	/**
	 * Converts a whole number of degrees Celsius, rounded to a whole number of degrees Fahrenheit.
	 */
	public static String celciusToFahrenheit(String celsius) {
		// Multiplies as int before the float division: 20 gives 68, and -3 gives 26.6, shown as
		// 27. Text that is not an integer throws NumberFormatException.
		return String.valueOf(Math.round(Integer.parseInt(celsius.trim()) * 9 / 5f + 32));
	}

	public static String getSpeedString(int kmh, int unit) {
		// 100 km/h gives 62.14, shown as "62 mph".
		return unit == 1 ? Math.round(kmh / 1.609344f) + " mph" : kmh + " km/h";
	}

	public static String getElevationString(int meters, int unit) {
		// 1000 m gives 3280.8, shown as "3281 ft".
		return unit == 1 ? Math.round(meters / 0.3048f) + " ft" : meters + " m";
	}
}

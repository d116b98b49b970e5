package com.ixdalio.meteocommon;

/**
 * The application of a country build.
 */
public class CountryApplication extends MeteoCommonApplication {

	public static CountryApplication getInstance() {
		// INSTANCE must be a CountryApplication, or this cast throws ClassCastException.
		return (CountryApplication) INSTANCE;
	}
}

package com.ixdalio.meteocommon;

import com.ixdalio.android.ad.common.AdNetwork;

import java.util.Arrays;
import java.util.List;

/**
 * App-wide settings. The country build (MeteoActivity) sets the first three again when it loads;
 * they start with the same values because the splash screen and the widget run before that.
 */
public class Config {

	public static String METEO_HOSTNAME = "weather-api.example";
	public static String COUNTRY_ISO2 = "AT";
	public static String DEFAULT_LANGUAGE = "de_DE";

	/**
	 * Product ids for the one-time purchase and the subscription.
	 */
	public static List<String> BILLING_INAPP = Arrays.asList("otadsfree");
	public static List<String> BILLING_SUBS = Arrays.asList("subadsfree");

	/** Non-null overrides the stored paid state. */
	public static Boolean FORCE_PAID = null;
	/** Non-null replaces every stored ad cascade. */
	public static AdNetwork[] FORCE_CASCADE = null;
	/** Non-null overrides the chosen language. */
	public static String FORCE_LANGUAGE = null;

	/** 0 km/h, 1 mph. */
	public static int DEFAULT_SPEED_UNIT = 0;
	public static int DEFAULT_PRESSURE_UNIT = 0;
	/** 0 °C, any other °F. */
	public static int DEFAULT_TEMPERATURE_UNIT = 0;
}

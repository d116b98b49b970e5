/*
 * Supplies fixed MeteoAddress entries chosen by a two-letter country code, each with a geoname id,
 * city name, administrative code, latitude, longitude, elevation and country code. getAddresses
 * picks one of three private list builders. The France and Switzerland lists mix entries built
 * inline with entries from getDefaultAddress. getDefaultAddress maps a code to one city and falls
 * back to Bern for codes it does not know. Every call builds new MeteoAddress objects and, for
 * lists, a new ArrayList, so no state is kept between calls and callers may change what they get
 * back.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

public class DefaultAddresses {

	/**
	 * Matches the code ignoring case, so "ch", "Ch" and "CH" all give the Switzerland list. Any
	 * code other than CH or FR gives the world list: for example "de" returns the seven world
	 * entries, not Berlin.
	 */
	public static List<MeteoAddress> getAddresses(String countryISO2) {
		// The null test must come before the other branches, because they call methods on
		// countryISO2. This branch returns the same list as the final fallback.
		if (countryISO2 == null || countryISO2.equals("") || countryISO2.equalsIgnoreCase("WLD") || countryISO2.equalsIgnoreCase("WORLD")) {
			return getAddressesForWorld();
		} else if (countryISO2.equalsIgnoreCase("CH")) {
			return getAddressesForSwitzerland();
		} else if (countryISO2.equalsIgnoreCase("FR")) {
			return getAddressesForFrance();
		}
		return getAddressesForWorld();
	}


	/**
	 * Returns ten entries in a fixed order: Chamonix, Paris, Marseille, Lyon, Toulouse, Brest and
	 * Nice, then the default entries for NL, BE and GB.
	 */
	private static List<MeteoAddress> getAddressesForFrance() {
		List <MeteoAddress> list = new ArrayList<MeteoAddress>();

		MeteoAddress address = new MeteoAddress();
		address.setGeonameid("3027301");
		address.setCity("Chamonix-Mont-Blanc");
		address.setAdministrativeAddress("74");
		address.setLatitude(45.92f);
		address.setLongitude(6.87f);
		address.setElevation(1060);
		address.setCountryISO2("FR");
		list.add(address);

		// Paris comes from getDefaultAddress, so changing the FR branch there also changes this
		// entry.
		address = getDefaultAddress("FR");
		list.add(address);
		
		address = new MeteoAddress();
		address.setGeonameid("7284883");
		address.setCity("Marseille 02");
		address.setAdministrativeAddress("13");
		address.setLatitude(43.3f);
		address.setLongitude(5.37f);
		address.setElevation(6);
		address.setCountryISO2("FR");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("2996944");
		address.setCity("Lyon");
		address.setAdministrativeAddress("69");
		address.setLatitude(45.75f);
		address.setLongitude(4.85f);
		address.setElevation(173);
		address.setCountryISO2("FR");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("2972315");
		address.setCity("Toulouse");
		address.setAdministrativeAddress("31");
		address.setLatitude(43.6f);
		address.setLongitude(1.44f);
		address.setElevation(150);
		address.setCountryISO2("FR");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("3030300");
		address.setCity("Brest");
		address.setAdministrativeAddress("29");
		address.setLatitude(48.39f);
		address.setLongitude(-4.49f);
		address.setElevation(49);
		address.setCountryISO2("FR");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("");
		address.setCity("Nice");
		address.setAdministrativeAddress("06");
		address.setLatitude(43.7f);
		address.setLongitude(7.27f);
		address.setElevation(25);
		address.setCountryISO2("FR");
		list.add(address);

		// These three entries keep their own country codes (NL, BE, GB), so this list also holds
		// places outside France.
		address = getDefaultAddress("NL");
		list.add(address);

		address = getDefaultAddress("BE");
		list.add(address);

		address = getDefaultAddress("GB");
		list.add(address);

		return list;
	}

	/**
	 * Returns ten entries in a fixed order: Wengen, then Bern from the CH default, then Zürich,
	 * Genève, Basel, Lausanne and Winterthur, and last the FR, DE and IT defaults, which are
	 * Paris, Berlin and Roma.
	 */
	private static List<MeteoAddress> getAddressesForSwitzerland() {
		List <MeteoAddress> list = new ArrayList<MeteoAddress>();

		MeteoAddress address = new MeteoAddress();
		address.setGeonameid("2658020");
		address.setCity("Wengen");
		address.setAdministrativeAddress("BE");
		address.setLatitude(46.61f);
		address.setLongitude(7.92f);
		address.setElevation(1272);
		address.setCountryISO2("CH");
		list.add(address);

		// Bern is taken from getDefaultAddress("CH"), the same entry that method returns for any
		// code it does not recognise.
		address = getDefaultAddress("CH");
		list.add(address);
		
		address = new MeteoAddress();
		address.setGeonameid("2657896");
		address.setCity("Zürich");
		address.setAdministrativeAddress("ZH");
		address.setLatitude(47.37f);
		address.setLongitude(8.55f);
		address.setElevation(429);
		address.setCountryISO2("CH");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("2660646");
		address.setCity("Genève");
		address.setAdministrativeAddress("GE");
		address.setLatitude(46.2f);
		address.setLongitude(6.15f);
		address.setElevation(400);
		address.setCountryISO2("CH");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("2661604");
		address.setCity("Basel");
		address.setAdministrativeAddress("BS");
		address.setLatitude(47.56f);
		address.setLongitude(7.57f);
		address.setElevation(279);
		address.setCountryISO2("CH");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("2659994");
		address.setCity("Lausanne");
		address.setAdministrativeAddress("VD");
		address.setLatitude(46.52f);
		address.setLongitude(6.63f);
		address.setElevation(453);
		address.setCountryISO2("CH");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("2657970");
		address.setCity("Winterthur");
		address.setAdministrativeAddress("ZH");
		address.setLatitude(47.51f);
		address.setLongitude(8.72f);
		address.setElevation(441);
		address.setCountryISO2("CH");
		list.add(address);

		// The exact uppercase codes matter here, because getDefaultAddress compares with equals
		// and falls back to Bern on any other spelling.
		address = getDefaultAddress("FR");
		list.add(address);

		address = getDefaultAddress("DE");
		list.add(address);

		address = getDefaultAddress("IT");
		list.add(address);

		return list;
	}

	/**
	 * Builds seven entries inline rather than through getDefaultAddress, so the Paris, London and
	 * Tokyo values here must be edited separately from the matching branches in getDefaultAddress.
	 */
	private static List<MeteoAddress> getAddressesForWorld() {
		List <MeteoAddress> list = new ArrayList<MeteoAddress>();

				
		MeteoAddress address = new MeteoAddress();
		address.setGeonameid("3027301"); //Chamonix-Mont-Blanc
		address.setCity("Chamonix-Mont-Blanc");
		address.setAdministrativeAddress("74");
		address.setLatitude(45.92f);
		address.setLongitude(6.87f);
		address.setElevation(1060);
		address.setCountryISO2("FR");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("2988507"); //Paris
		address.setCity("Paris");
		address.setAdministrativeAddress("75");
		address.setLatitude(48.856613f);
		address.setLongitude(2.352222f);
		address.setElevation(42);
		address.setCountryISO2("FR");
		list.add(address);

		address = new MeteoAddress();
		// London and Tokyo never call setAdministrativeAddress, so that field keeps whatever
		// MeteoAddress sets when it is created.
		address.setGeonameid("2643743"); //London
		address.setCity("London");
		address.setLatitude(51.50813f);
		address.setLongitude(-0.128005f);
		address.setElevation(25);
		address.setCountryISO2("GB");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("1850147"); //Tokyo
		address.setCity("Tokyo");
		address.setLatitude(35.6895f);
		address.setLongitude(139.69171f);
		address.setElevation(44);
		address.setCountryISO2("JP");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("5128581"); //New York
		address.setCity("New York");
		address.setAdministrativeAddress("NY");
		address.setLatitude(40.71f);
		address.setLongitude(-74.01f);
		address.setElevation(10);
		address.setCountryISO2("US");
		list.add(address);

		address = new MeteoAddress();
		address.setGeonameid("5368361"); //Los Angeles
		address.setCity("Los Angeles");
		address.setAdministrativeAddress("CA");
		address.setLatitude(34.05f);
		address.setLongitude(-118.24f);
		address.setElevation(89);
		address.setCountryISO2("US");
		list.add(address);
		
		address = new MeteoAddress();
		address.setGeonameid("3128760"); //Barcelona
		address.setCity("Barcelona");
		address.setAdministrativeAddress("B");
		address.setLatitude(41.39f);
		address.setLongitude(2.16f);
		address.setElevation(15);
		address.setCountryISO2("ES");
		list.add(address);

		return list;
	}

	/**
	 * Unlike getAddresses, this matches case-sensitively. "ch", lowercase codes, null and unknown
	 * codes all fall to the final else branch.
	 */
	public static MeteoAddress getDefaultAddress(String iso2) {
		MeteoAddress address = new MeteoAddress();
		
		if ("CH".equals(iso2)) {
			address.setGeonameid("2661552");
			address.setCity("Bern");
			address.setAdministrativeAddress("BE");
			address.setLatitude(46.94809f);
			address.setLongitude(7.44744f);
			address.setElevation(549);
			// Each matched branch stores iso2 itself, which equals the literal it matched. Several
			// branches, such as IT, GB and NL, never set the administrative address.
			address.setCountryISO2(iso2);
		} else if ("FR".equals(iso2)) {
			address.setGeonameid("2988507");
			address.setCity("Paris");
			address.setAdministrativeAddress("75");
			address.setLatitude(48.856613f);
			address.setLongitude(2.352222f);
			address.setElevation(42);
			address.setCountryISO2(iso2);
		} else if ("DE".equals(iso2)) {
			address.setGeonameid("2950159");
			address.setCity("Berlin");
			address.setAdministrativeAddress("BE");
			address.setLatitude(52.519173f);
			address.setLongitude(13.406091f);
			address.setElevation(74);
			address.setCountryISO2(iso2);
		} else if ("IT".equals(iso2)) {
			address.setGeonameid("3169070");
			address.setCity("Roma");
			address.setLatitude(41.89052f);
			address.setLongitude(12.494248f);
			address.setElevation(29);
			address.setCountryISO2(iso2);
		}  else if ("ES".equals(iso2)) {
			address.setGeonameid("3117735");
			address.setCity("Madrid");
			address.setLatitude(40.41669f);
			address.setLongitude(-3.7003455f);
			address.setElevation(665);
			address.setCountryISO2(iso2);
		} else if ("GB".equals(iso2)) {
			address.setGeonameid("2643743");
			address.setCity("London");
			address.setLatitude(51.50813f);
			address.setLongitude(-0.128005f);
			address.setElevation(25);
			address.setCountryISO2(iso2);
		} else if ("US".equals(iso2)) {
			address.setGeonameid("4140963");
			address.setCity("Washington D.C.");
			address.setAdministrativeAddress("DC");
			address.setLatitude(38.89511f);
			address.setLongitude(-77.03637f);
			address.setElevation(7);
			address.setCountryISO2(iso2);
		} else if ("PT".equals(iso2)) {
			address.setGeonameid("2267057");
			address.setCity("Lisbona");
			address.setLatitude(38.71667f);
			address.setLongitude(-9.13333f);
			address.setElevation(45);
			address.setCountryISO2(iso2);
		} else if ("BE".equals(iso2)) {
			address.setGeonameid("2800866");
			address.setCity("Bruxelles");
			address.setAdministrativeAddress("BRU");
			address.setLatitude(50.85f);
			address.setLongitude(4.35f);
			address.setElevation(28);
			address.setCountryISO2(iso2);
		} else if ("NL".equals(iso2)) {
			address.setGeonameid("2759794");
			address.setCity("Amsterdam");
			address.setLatitude(52.37403f);
			address.setLongitude(4.88969f);
			address.setElevation(13);
			address.setCountryISO2(iso2);
		} else if ("AT".equals(iso2)) {
			address.setGeonameid("2761369");
			address.setCity("Wien");
			address.setAdministrativeAddress("W");
			address.setLatitude(48.20849f);
			address.setLongitude(16.37208f);
			address.setElevation(171);
			address.setCountryISO2(iso2);
		} else if ("RU".equals(iso2)) {
			address.setGeonameid("524901");
			address.setCity("Москва");
			address.setLatitude(55.75222f);
			address.setLongitude(37.61556f);
			address.setElevation(144);
			address.setCountryISO2(iso2);
		} else if ("JP".equals(iso2)) {
			address.setGeonameid("1850147");
			address.setCity("Tokyo");
			address.setLatitude(35.6895f);
			address.setLongitude(139.69171f);
			address.setElevation(44);
			address.setCountryISO2(iso2);
		} else if ("BR".equals(iso2)) {
			address.setGeonameid("3451190");
			address.setCity("Rio de Janeiro");
			address.setLatitude(-22.9f);
			address.setLongitude(-43.21f);
			address.setElevation(5);
			address.setCountryISO2(iso2);
		} else if ("SE".equals(iso2)) {
			address.setGeonameid("2673730");
			address.setCity("Stockholm");
			address.setLatitude(59.33f);
			address.setLongitude(18.06f);
			address.setElevation(28);
			address.setCountryISO2(iso2);
		} else if ("FI".equals(iso2)) {
			address.setGeonameid("658225");
			address.setCity("Helsinki");
			address.setLatitude(60.17f);
			address.setLongitude(24.94f);
			address.setElevation(26);
			address.setCountryISO2(iso2);
		} else if ("NO".equals(iso2)) {
			address.setGeonameid("3143244");
			address.setCity("Oslo");
			address.setLatitude(59.91f);
			address.setLongitude(10.75f);
			address.setElevation(26);
			address.setCountryISO2(iso2);
		} else if ("DK".equals(iso2)) {
			address.setGeonameid("2618425");
			address.setCity("Copenhagen");
			address.setLatitude(55.68f);
			address.setLongitude(12.57f);
			address.setElevation(14);
			address.setCountryISO2(iso2);
		} else if ("AU".equals(iso2)) {
			address.setGeonameid("2147714");
			address.setCity("Sydney");
			address.setLatitude(-33.87f);
			address.setLongitude(151.21f);
			address.setElevation(58);
			address.setCountryISO2(iso2);
		} else if ("UA".equals(iso2)) {
			address.setGeonameid("703448");
			address.setCity("Київ");
			address.setLatitude(50.45f);
			address.setLongitude(30.52f);
			address.setElevation(187);
			address.setCountryISO2(iso2);
		} else if ("TR".equals(iso2)) {
			address.setGeonameid("732543");
			address.setCity("İstanbul");
			address.setLatitude(41.04f);
			address.setLongitude(28.98f);
			address.setElevation(85);
			address.setCountryISO2(iso2);
		} else if ("CN".equals(iso2)) {
			address.setGeonameid("1816670");
			address.setCity("北京");
			address.setLatitude(39.91f);
			address.setLongitude(116.40f);
			address.setElevation(49);
			address.setCountryISO2(iso2);
		} else if ("CA".equals(iso2)) {
			address.setGeonameid("6094817");
			address.setCity("Ottawa");
			address.setLatitude(45.41f);
			address.setLongitude(-75.70f);
			address.setElevation(71);
			address.setCountryISO2(iso2);
		} else {
			// The fallback recurses once with "CH", which matches the first branch and so cannot
			// recurse again. The MeteoAddress created at the start of the method is discarded. The
			// result's country code is "CH" whatever was passed in; for example, "XX" returns Bern
			// with code CH.
			return getDefaultAddress("CH");
		}
		return address;
	}

	/**
	 * Returns one fixed Swiss entry as a new object on each call. The other methods shown here do
	 * not use it.
	 */
	public static MeteoAddress getIdmobileAddress() {
		MeteoAddress address = new MeteoAddress();

		address.setGeonameid("7287030");
		address.setCity("Saint-Légier-La Chiésaz");
		address.setAdministrativeAddress("VD");
		address.setLatitude(46.48f);
		address.setLongitude(6.89f);
		address.setElevation(1013);
		address.setCountryISO2("CH");

		return address;
	}

}

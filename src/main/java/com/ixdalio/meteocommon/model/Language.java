package com.ixdalio.meteocommon.model;

/**
 * A language the app offers: its locale code, name and flag resources.
 */
public class Language {

	private final String locale;
	/**
	 * Resource ids, not values: the name and the flag are looked up in the app's resources.
	 */
	private final int nameResourceId;
	private final int flagResourceId;

	public Language(String locale, int nameResourceId, int flagResourceId) {
		this.locale = locale;
		this.nameResourceId = nameResourceId;
		this.flagResourceId = flagResourceId;
	}

	public String getLocale() {
		return locale;
	}

	public int getNameResourceId() {
		return nameResourceId;
	}

	public int getFlagResourceId() {
		return flagResourceId;
	}
}

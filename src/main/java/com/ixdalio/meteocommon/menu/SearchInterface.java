package com.ixdalio.meteocommon.menu;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

/**
 * The city search menu: it receives search results and removes favorites.
 */
public interface SearchInterface {

	void deleteFavorite(FavoriteItem item);

	/**
	 * Called when a search ends; error marks a failed search.
	 */
	void onAddressesFound(List<MeteoAddress> addresses, boolean error);

	/**
	 * A search: the typed text and the country it is looked for in.
	 */
	class Search {

		/**
		 * May be empty when nothing was typed.
		 */
		private final String text;
		private final String countryISO2;

		public Search(String text, String countryISO2) {
			this.text = text;
			this.countryISO2 = countryISO2;
		}

		public String getText() {
			return text;
		}

		public String getCountryISO2() {
			return countryISO2;
		}
	}
}

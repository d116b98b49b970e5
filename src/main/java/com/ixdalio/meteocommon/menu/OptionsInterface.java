package com.ixdalio.meteocommon.menu;

/**
 * The options menu, which shows the language and option entries as expandable groups.
 */
public interface OptionsInterface {
	/**
	 * The adapter collapses the group at once and ignores animate.
	 */
	void closeLanguages(boolean animate);
	void closeOptions(boolean animate);
}

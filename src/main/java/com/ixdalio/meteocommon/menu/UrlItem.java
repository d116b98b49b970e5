package com.ixdalio.meteocommon.menu;

import com.ixdalio.android.DoubleSideMenuActivity;

/**
 * Menu row that opens a web address.
 */
public class UrlItem extends ActionItem {

	public UrlItem(final DoubleSideMenuActivity activity, int iconRes, int textRes, final String url) {
		super(activity, iconRes, textRes, null, new Runnable() {

			@Override
			public void run() {
				activity.showUrl(url);
			}
		}, 0);
	}
}

package com.ixdalio.meteocommon.menu;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.meteocommon.R;

/**
 * Menu row, in the menu's colour, that opens a web address.
 */
public class UrlItem extends ActionItem {

	public UrlItem(final DoubleSideMenuActivity activity, int iconRes, int textRes, final String url) {
		// The row opens url through the activity and is tinted with the title background colour.
		super(activity, iconRes, textRes, null, new Runnable() {

			@Override
			public void run() {
				activity.showUrl(url);
			}
		}, activity.getColor(R.color.title_background));
	}
}

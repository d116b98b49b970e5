package com.ixdalio.meteocommon.menu;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.meteocommon.R;

/**
 * Menu row, in the menu's colour, that opens another app's page in the store.
 */
public class AppItem extends ActionItem {

	public AppItem(final DoubleSideMenuActivity activity, int iconRes, int textRes, final String packageName, final int store) {
		// The row opens the store page of packageName in the given store and is tinted with the
		// title background colour.
		super(activity, iconRes, textRes, null, new Runnable() {

			@Override
			public void run() {
				activity.showApp(store, packageName);
			}
		}, activity.getColor(R.color.title_background));
	}
}

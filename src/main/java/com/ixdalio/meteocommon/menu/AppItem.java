package com.ixdalio.meteocommon.menu;

import com.ixdalio.android.DoubleSideMenuActivity;

/**
 * Menu row that opens another app's page in the store.
 */
public class AppItem extends ActionItem {

	public AppItem(final DoubleSideMenuActivity activity, int iconRes, int textRes, final String packageName, final int store) {
		super(activity, iconRes, textRes, null, new Runnable() {

			@Override
			public void run() {
				activity.showApp(store, packageName);
			}
		}, 0);
	}
}

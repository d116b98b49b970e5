/*
 * Builds the left menu's rows as a flat list that is thrown away and rebuilt whenever something
 * changes. The options and language headers only toggle flags. build() reads those flags and
 * inserts the option rows, or one row per language, right after their header. rebuild() then
 * recreates the list and notifies the view. Each option row captures the stored unit at build
 * time, so a click saves the other value, tells the activity and rebuilds to show the new label.
 */
package com.ixdalio.meteocommon.menu;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.util.UnitUtil;
import com.ixdalio.meteocommon.views.PurchaseDialog;

/**
 * The left menu: the contents (forecasts, radar), the options and languages groups, and the app's
 * actions (share, privacy, rating, more apps, removing ads, the store's other apps).
 */
public class OptionsMenuAdapter extends MenuListAdapter implements OptionsInterface {

	/**
	 * These two languages are the only rows the languages group shows.
	 */
	private static final Language[] LANGUAGES = {
			new Language("de_DE", R.string.language_de, R.drawable.flag_de),
			new Language("en_US", R.string.language_en, R.drawable.flag_en)};
	/**
	 * Indexed by the stored pressure unit: 1 picks inHg and any other value picks hPa.
	 */
	private static final String[] PRESSURE_UNITS = {"hPa", "inHg"};

	private final MainActivity activity;
	private final OptionDao optionDao;
	private boolean optionsOpened = false;
	private boolean languagesOpened = false;
	/**
	 * Decides whether the remove-ads row is built. removeADS sets it to true and nothing here sets
	 * it back.
	 */
	private boolean adsRemoved;

	public OptionsMenuAdapter(MainActivity activity, boolean adsRemoved) {
		super(activity.getSlideHolder());
		this.activity = activity;
		this.optionDao = new OptionDao(activity);
		this.adsRemoved = adsRemoved;
		build();
	}

	private void build() {
		// Clearing first makes build repeatable, because it runs in the constructor and again on
		// every rebuild.
		items.clear();
		addAction(activity.getString(R.string.menu_forecasts), new Runnable() {

			@Override
			public void run() {
				activity.setContent(MainActivity.CONTENT_FORECASTS);
			}
		});
		addAction(activity.getString(R.string.menu_radar), new Runnable() {

			@Override
			public void run() {
				activity.setContent(MainActivity.CONTENT_RADAR);
			}
		});
		addAction(activity.getString(R.string.menu_options), new Runnable() {

			@Override
			public void run() {
				optionsOpened = !optionsOpened;
				rebuild();
			}
		});
		if (optionsOpened) {
			addOptions();
		}
		addAction(activity.getString(R.string.menu_language), new Runnable() {

			@Override
			public void run() {
				languagesOpened = !languagesOpened;
				rebuild();
			}
		});
		if (languagesOpened) {
			for (Language language : LANGUAGES) {
				items.add(new LanguageItem(activity, language));
			}
		}
		addAction(activity.getString(R.string.menu_share), new Runnable() {

			@Override
			public void run() {
				activity.share();
			}
		});
		addAction(activity.getString(R.string.menu_privacy), new Runnable() {

			@Override
			public void run() {
				activity.showPrivacyPolicy();
			}
		});
		addAction(activity.getString(R.string.menu_rate), new Runnable() {

			@Override
			public void run() {
				activity.close();
				activity.showRateDial(AppUtil.GOOGLE_STORE);
			}
		});
		addAction(activity.getString(R.string.menu_moreapps), new Runnable() {

			@Override
			public void run() {
				activity.close();
				activity.showMoreappsOrDeveloperPage(AppUtil.GOOGLE_STORE);
			}
		});
		if (!adsRemoved) {
			addAction(activity.getString(R.string.menu_remove_ads), new Runnable() {

				@Override
				public void run() {
					// The purchase dialog opens only when both prices, "otadsfree" and
					// "subadsfree", are known; otherwise the tap does nothing.
					if (activity.getPrice("otadsfree") != null && activity.getPrice("subadsfree") != null) {
						new PurchaseDialog(activity).show();
					}
				}
			});
		}
		// The activity's localized rows for the Google store always end the list.
		items.addAll(activity.getLocalizedMenuItems(AppUtil.GOOGLE_STORE));
	}

	private void addOptions() {
		final int temperatureUnit = optionDao.getTemperatureUnit();
		addAction(activity.getString(R.string.option_temperature, UnitUtil.getTemperatureUnitString(temperatureUnit, 0)), new Runnable() {

			@Override
			public void run() {
				// Toggles between 0 and 1: a stored 0 becomes 1, and any other value, such as 2,
				// becomes 0.
				optionDao.saveTemperatureUnit(temperatureUnit == 0 ? 1 : 0);
				activity.onTemperatureChanged();
				rebuild();
			}
		});
		final int speedUnit = optionDao.getSpeedUnit();
		addAction(activity.getString(R.string.option_speed, speedUnit == 1 ? "mph" : "km/h"), new Runnable() {

			@Override
			public void run() {
				// Speed uses the opposite test: a stored 1 (shown as mph) becomes 0, and any other
				// value becomes 1.
				optionDao.saveSpeedUnit(speedUnit == 1 ? 0 : 1);
				activity.onSpeedChanged();
				rebuild();
			}
		});
		final int pressureUnit = optionDao.getPressureUnit();
		addAction(activity.getString(R.string.option_pressure, PRESSURE_UNITS[pressureUnit == 1 ? 1 : 0]), new Runnable() {

			@Override
			public void run() {
				optionDao.savePressureUnit(pressureUnit == 1 ? 0 : 1);
				activity.onPressureChanged();
				rebuild();
			}
		});
		// Auto location has no activity callback, so the new value is only saved and shown in the
		// row's text.
		final boolean autoLocation = optionDao.getAutolocation();
		addAction(activity.getString(autoLocation ? R.string.option_auto_location_on : R.string.option_auto_location_off), new Runnable() {

			@Override
			public void run() {
				optionDao.saveAutoLocation(!autoLocation);
				rebuild();
			}
		});
	}

	private void addAction(String text, Runnable action) {
		items.add(new ActionItem(activity, text, action));
	}

	private void rebuild() {
		build();
		// build only changes the backing list; without this notification the ListView would keep
		// drawing the old rows.
		notifyDataSetChanged();
	}

	/**
	 * The animate argument is not used here; the group closes on the rebuild.
	 */
	@Override
	public void closeLanguages(boolean animate) {
		languagesOpened = false;
		rebuild();
	}

	@Override
	public void closeOptions(boolean animate) {
		optionsOpened = false;
		rebuild();
	}

	@Override
	public void removeADS() {
		adsRemoved = true;
		rebuild();
	}
}

/*
 * Lets the user bind a newly placed home-screen widget to one saved city. The cities from
 * AddressDao are listed by display name. A tap hands the chosen address to MeteoWidgetProvider and
 * returns the widget id as a success result.
 */
package com.ixdalio.meteocommon.appwidget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by the home screen when a widget is added: the user picks one of the saved cities, and
 * the widget shows that city's live weather.
 */
public class MeteoWidgetConfigureActivity extends ListActivity {

	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private List<MeteoAddress> addresses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is set to cancelled first, so leaving without a choice, or the early exit
		// below, reports failure to the widget host.
		setResult(RESULT_CANCELED);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Without a valid widget id there is nothing to configure.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		addresses = new AddressDao(this).getAddresses();
		List<String> names = new ArrayList<String>();
		for (MeteoAddress address : addresses) {
			names.add(address.getAddressForList(this, Config.COUNTRY_ISO2));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Each position matches an address because the names were added in the same order as the
		// addresses.
		MeteoWidgetProvider.updateAppWidget(this, AppWidgetManager.getInstance(this), appWidgetId, addresses.get(position));
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		finish();
	}
}

/*
 * Loads the forecasts shown at launch. doInBackground first reports the network type to analytics.
 * It then either starts geolocation, when autolocation is on or no current city is stored, or uses
 * the stored forecasts, reloading them when they are out of date. The location callback resolves
 * an address and requests forecasts. The forecast callbacks store the forecasts or the error in
 * the shared fields and call publishProgress, and onProgressUpdate passes the outcome to the
 * listener on the UI thread.
 */
package com.ixdalio.meteocommon.tasks;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.MainActivity;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.tools.ForecastProvider;
import com.ixdalio.meteocommon.tools.MeteoLocationProvider;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.ixdalio.meteocommon.util.LoadingError;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;
import com.ixdalio.meteocommon.util.OnForecastLoadedListener;

import java.util.List;

public class LaunchTask extends AsyncTask implements MeteoTask,
		MeteoLocationProvider.OnLocationFoundListener, OnForecastLoadedListener {

	private static final boolean LOG = false;

	private MainActivity activity;

	private Forecasts forecasts;
	/**
	 * Stays null unless onForecastFailedToLoad was called.
	 */
	private LoadingError error;
	private TaskListener listener;

	public LaunchTask(MainActivity activity, TaskListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... args) {

		// Notify network state
		if (NetworkUtil.isConnected(activity)) {
			String connexionTypeName = NetworkUtil.getConnexionTypeName(activity);
			Analytics.getInstance(activity).onEvent("network", connexionTypeName);
		} else {
			Analytics.getInstance(activity).onEvent("network", "none");
		}

		if (isCancelled()) {
			return null;
		}

		if (isCancelled()) {
			return null;
		}

		MeteoAddress address = new AddressDao(activity).getCurrentCity();

		if (isCancelled()) {
			return null;
		}

		// load forecasts
		OptionDao optionDao = new OptionDao(activity);
		boolean useGeoloc = optionDao.getAutolocation();

		if (useGeoloc || address == null) {
			// The location provider is built on the UI thread with this task as its listener, so
			// onLocationFound receives the result.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new MeteoLocationProvider(activity, LaunchTask.this);
				}
			});
		} else {
			ForecastDao forecastDao = new ForecastDao(activity);
			Forecasts forecasts = forecastDao.getForecasts();
			// Starts as true so that having no stored forecasts triggers a load.
			boolean forecastsOutOfDate = true;

			if (forecasts != null) {
				// compare address
				forecastsOutOfDate = forecasts.isOutOfDate();
				// Forecasts stored for another city are reloaded, for the city they were stored
				// for.
				if (forecasts.getAddress() != null && !forecasts.getAddress().equals(address)) {
					address = forecasts.getAddress();
					forecastsOutOfDate = true;
				}
			}

			if (forecastsOutOfDate) {
				// An address without a geonameid is loaded by reverse geolocation; otherwise it is
				// loaded by geonameid.
				if (address.getGeonameid() == null) {
					new ForecastProvider().loadForecastsByReversegeoloc(activity, address,
							this);
				} else {
					new ForecastProvider().loadForecastsByGeonameid(activity, address, this);
				}
			} else {
				// Fresh stored forecasts are delivered directly, without a network request.
				this.forecasts = forecasts;
				publishProgress();
			}
		}

		return null;
	}

	@Override
	public void onLocationFound(Location location) {

		if (isCancelled()) {
			return;
		}
		
		// With no location, the current city is used, or else the default address for
		// Config.COUNTRY_ISO2, falling back to the device locale's country when that is null.
		if (location == null) {
			// use default city
			MeteoAddress address = new AddressDao(activity).getCurrentCity();
			if (address == null) {
				String country = Config.COUNTRY_ISO2 != null ? Config.COUNTRY_ISO2 : activity.getResources().getConfiguration().locale.getCountry();
				address = DefaultAddresses.getDefaultAddress(country);
			}
			if (address.getGeonameid() == null) {
				new ForecastProvider().loadForecastsByReversegeoloc(activity, address, this);
			} else {
				new ForecastProvider().loadForecastsByGeonameid(activity, address, this);
			}
			return;
		}

		// Clears any earlier result before the new address search.
		forecasts = null;
		error = null;

		AddressProvider.searchAddresses(activity, location.getLatitude(), location.getLongitude(),
				new OnAddressesFoundListener() {

					@Override
					public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {

				          Log.d("IDMOBILE", "Try to understand -> LaunchTask.java");
						

						// The first address found is used. On an error or an empty list, the
						// default address for Config.COUNTRY_ISO2 is used instead, with no locale
						// fallback on this path.
						if (!error && addresses != null && addresses.size() > 0) {
							new ForecastProvider().loadForecastsByReversegeoloc(activity,
									addresses.get(0), LaunchTask.this);
						} else {
							new ForecastProvider().loadForecastsByGeonameid(activity,
									DefaultAddresses.getDefaultAddress(Config.COUNTRY_ISO2),
									LaunchTask.this);
						}
					}
				});
	}

	@Override
	public void onForecastLoaded(Forecasts forecasts) {
		this.forecasts = forecasts;
		publishProgress();
	}

	@Override
	public void onForecastFailedToLoad(LoadingError error) {
		this.forecasts = null;
		this.error = error;
		publishProgress();
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Object... values) {

		if (isCancelled()) {
			return;
		}

		if (listener != null) {
			// Success needs forecasts and no error. If a load reports null forecasts without an
			// error, onFailed receives null.
			if (error == null && forecasts != null) {
				listener.onSucceed(forecasts);
			} else {
				listener.onFailed(error);
			}
		}
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void cancel() {
		super.cancel(true);
	}

}

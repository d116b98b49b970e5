/*
 * ForecastProvider calls exactly one of these per load.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.Forecasts;

public interface OnForecastLoadedListener {
	void onForecastLoaded(Forecasts forecasts);
	void onForecastFailedToLoad(LoadingError error);
}

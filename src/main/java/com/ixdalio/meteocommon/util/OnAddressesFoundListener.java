package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

public interface OnAddressesFoundListener {
	/**
	 * The addresses are null when error is true.
	 */
	void onAddressesFound(List<MeteoAddress> addresses, boolean error);
}

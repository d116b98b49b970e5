package com.ixdalio.meteocommon.util;

public class MeteolibUtil {

	/**
	 * The widget's pictogram of a weather symbol: the daylight one.
	 */
	public static int getPictoRealisticImg(int symbol) {
		// Always the daylight picture, even at night; there is no evening variant.
		return MeteoUtil.getPictoImg(symbol);
	}
}

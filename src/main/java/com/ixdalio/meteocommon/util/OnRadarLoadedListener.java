/*
 * Callbacks for frame positions and for the finished radar.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.Radar;

public interface OnRadarLoadedListener {
	void onFrameLoaded(int position);
	void onRadarLoaded(Radar radar);
}

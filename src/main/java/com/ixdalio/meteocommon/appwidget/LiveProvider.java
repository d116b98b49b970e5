package com.ixdalio.meteocommon.appwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixdalio.meteocommon.model.Live;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import org.json.JSONObject;

/**
 * Loads the live observation of an address on a worker thread and keeps the last one loaded.
 */
public class LiveProvider {

	public interface OnLiveLoadedListener {
		void onLiveLoaded(Live live);
	}

	/**
	 * Volatile because the worker thread writes it and the main thread reads it through getLive().
	 */
	private volatile Live live;

	public static LiveProvider getNewInstance() {
		return new LiveProvider();
	}

	/**
	 * The listener is called on the main thread with the live, or null when loading failed; by
	 * then getLive() already returns it.
	 */
	public void loadLiveAsync(final Context context, final MeteoAddress address, final OnLiveLoadedListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Live loaded = null;
				try {
					loaded = new Live((JSONObject) MeteoUtil.loadProxyContent(context, "cmd=live&id=" + address.getGeonameid()));
					// Only a successful load replaces the kept live. After a failure getLive()
					// still returns the previous one, or null if none loaded.
					live = loaded;
				} catch (Exception e) {
					Log.e("IDMOBILE", "LiveProvider.loadLiveAsync: failed for " + address, e);
				}
				final Live result = loaded;
				// The listener is posted to the main looper, so it may touch views. It must not be
				// null, or the post fails there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						listener.onLiveLoaded(result);
					}
				});
			}
		}).start();
	}

	public Live getLive() {
		return live;
	}
}

/*
 * Loads the slopes and then the waters for one address, and hands both lists to the listener in
 * one result. doInBackground only starts the slopes request. Its success or failure callback then
 * starts the waters request and passes along the slope list, or null if slopes failed. The waters
 * callback sets the shared success flag and calls publishProgress, so the listener is called from
 * onProgressUpdate on the UI thread.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.tools.SlopesProvider;
import com.ixdalio.meteocommon.tools.WatersProvider;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.List;

public class GetSlopesAndWatersTask extends AsyncTask implements MeteoTask {

	private static final boolean LOG = false;

	private Context context;
	private MeteoAddress address;
	private TaskListener listener;

	/**
	 * Written by the waters callbacks and read in onProgressUpdate; it stays false until the
	 * waters request answers.
	 */
	private boolean success = false;

	public GetSlopesAndWatersTask(Context context, MeteoAddress address, String resort, TaskListener listener) {
		this.context = context;
		this.address = address;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... args) {

		if (isCancelled()) {
			return null;
		}

		SlopesProvider slopeProv = new SlopesProvider();
		slopeProv.getSlopesAsync(context, address, new TaskListener() {

			@Override
			public void onSucceed(Object object) {
				if (!isCancelled()) {
					getWaters((List<Slope>) object);
				}
			}

			@Override
			public void onFailed(Object error) {
				if (!isCancelled()) {
					getWaters(null);
				}
			}

			@Override
			public void onCancelled() {
				listener.onCancelled();
			}
		});

		// Returns at once; the result reaches the listener only through publishProgress from the
		// provider callbacks, never through this return value.
		return null;
	}

	private void getWaters(final List<Slope> slopes) {
		WatersProvider watersProv = new WatersProvider();
		String language = MeteoUtil.getLanguage(context);
		watersProv.getWatersAsync(context, address, language, new TaskListener() {
			@Override
			public void onSucceed(Object object) {
				success = true;
				publishProgress(slopes, (List) object);
			}

			@Override
			public void onFailed(Object error) {
				// A waters failure still counts as success when slopes loaded, for example slopes
				// [a, b] and a waters error give success true with a null waters list.
				success = slopes != null;
				publishProgress(slopes, null);
			}

			@Override
			public void onCancelled() {
				listener.onCancelled();
			}
		});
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

		if (success) {
			// values[0] is the slope list and values[1] the waters list, and either may be null.
			listener.onSucceed(new Object[] { values[0], values[1] });
		} else {
			listener.onFailed(0);
		}
	}

	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void cancel() {
		// Passing true lets AsyncTask interrupt the background thread if it is still running.
		super.cancel(true);
	}

}

/*
 * Runs an address search on the proxy for a SearchInterface.Search and gives the found addresses
 * and the error flag back to the SearchInterface. The AddressProvider callback stores both in
 * fields and calls publishProgress, so onAddressesFound runs from onProgressUpdate on the UI
 * thread. It is skipped if the task was cancelled.
 */
package com.ixdalio.meteocommon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

public class SearchTask extends AsyncTask implements MeteoTask {

	private static final boolean LOG = false;

	private Context context;
	private SearchInterface.Search search;
	private SearchInterface searchInterface;
	
	private boolean error = false;
	private List<MeteoAddress> addresses = null;
	
	public SearchTask(Context context, SearchInterface.Search search, SearchInterface listener) {
		this.context = context;
		this.search = search;
		this.searchInterface = listener;
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		
		if (isCancelled()) {
			return null;
		}
		
		AddressProvider.searchAddressOnProxy(context, search, new OnAddressesFoundListener() {

			@Override
			public void onAddressesFound(List<MeteoAddress> addresses, boolean error) {
				SearchTask.this.error = error;
				SearchTask.this.addresses = addresses;
				publishProgress();
			}
			
		});
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		
		if (isCancelled()) {
			return;
		}
		
		// addresses may be null, for example when the search reported an error.
		searchInterface.onAddressesFound(addresses, error);
	}

	/**
	 * Nothing is reported on cancellation, so the search interface gets no call at all.
	 */
	protected void onCancelled() {
		
	};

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

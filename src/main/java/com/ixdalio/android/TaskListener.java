package com.ixdalio.android;

/**
 * Callback of the app's background tasks; subclasses override only the outcomes they handle.
 */
public abstract class TaskListener {

	/**
	 * The result type depends on the task, e.g. Forecasts for the forecast tasks.
	 */
	public void onSucceed(Object result) {
	}

	/**
	 * The error is null, an Integer code or a LoadingError, depending on the task.
	 */
	public void onFailed(Object error) {
	}

	public void onCancelled() {
	}
}

/*
 * One callback with no arguments, run through onAction.
 */
package com.ixdalio.android.popup;

public interface OnActionListener {
	void onAction();
}

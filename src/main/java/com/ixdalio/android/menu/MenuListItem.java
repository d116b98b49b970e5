/*
 * Base for a side-menu row that builds its own view and handles its clicks, long clicks and view
 * type. It keeps the owning activity, from which subclasses get the inflater and app access.
 */
package com.ixdalio.android.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixdalio.android.DoubleSideMenuActivity;

/**
 * One row of a side menu: it builds its own view and handles its own clicks.
 */
public abstract class MenuListItem {

	protected DoubleSideMenuActivity activity;

	protected MenuListItem(DoubleSideMenuActivity activity) {
		this.activity = activity;
	}

	public DoubleSideMenuActivity getActivity() {
		return activity;
	}

	public LayoutInflater getLayoutInflater() {
		return activity.getLayoutInflater();
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

	public abstract boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);

	protected abstract int getViewType(int position);

	/**
	 * The identity hash is fixed for as long as the object lives, but a rebuilt row gets a new id.
	 */
	public long getItemId() {
		return System.identityHashCode(this);
	}
}

/*
 * Holds an ordered list of menu rows and serves it to a list view, with each row building its own
 * view and handling its own clicks and long clicks. The adapter only looks up the item at a
 * position and delegates to it. The insert and remove methods edit the shared list. Some of them
 * refresh the view only on request, so a caller that batches changes must call
 * notifyDataSetChanged itself afterwards.
 */
package com.ixdalio.android.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixdalio.android.DoubleSlideHolder;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuListAdapter extends BaseAdapter {
	
	private static final boolean LOG = false;

	/**
	 * Backing list for every adapter method; getView, getItem and getItemId index straight into
	 * it, so a position outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	protected List<MenuListItem> items = new ArrayList<MenuListItem>();
	protected DoubleSlideHolder slideHolder;
	
	protected MenuListAdapter(DoubleSlideHolder sh) {
		slideHolder = sh;
	}
	
	protected MenuListAdapter(DoubleSlideHolder sh, boolean hasAdMobAds) {
		slideHolder = sh;
	}
	
	public DoubleSlideHolder getSlideHolder() {
		return slideHolder;
	}
		
	public void setCountry(String country) {
	}
		
	public void removeADS() {
	}

	/**
	 * The adapter only finds the item at this position and forwards all four arguments to it
	 * unchanged.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MenuListItem)getItem(position)).onItemClick(parent, view, position, id);
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return ((MenuListItem)getItem(position)).onItemLongClick(parent, view, position, id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item builds its own row and is handed convertView for reuse.
		return items.get(position).getView(position, convertView, parent);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getItemId();
	}
	
	/**
	 * index must lie between 0 and the current size, as ArrayList.add requires. With notifyData
	 * false the list view does not see the new item until notifyDataSetChanged is called.
	 */
	public void insert(MenuListItem item, int index, boolean notifyData) {
		items.add(index, item);
		if (notifyData) {
			notifyDataSetChanged();
		}
	}
	
	public void insert(int index, MenuListItem item, boolean notifyData) {
		insert(item, index, notifyData);
	}	

	public void insert(MenuListItem item, boolean notifyData) {
		items.add(item);
		if (notifyData) {
			notifyDataSetChanged();
		}
	}	

	/**
	 * Matches by identity (==) rather than equals and stops at the first hit. Returns -1 when the
	 * item is absent.
	 */
	protected int getPosition(MenuListItem item) {
		int index = -1;
		for (int i = 0; index == -1 && i < items.size(); ++i) {
			if (items.get(i) == item) {
				index = i;
			}
		}
		return index;
	}
	
	public void remove(MenuListItem object) {
		// indexOf compares with equals, unlike getPosition. A miss is reported to Analytics with
		// index -1 instead of throwing.
		int index = items.indexOf(object);
		if (index >= 0) {
			remove(index);
		} else {
			Analytics.getInstance(slideHolder.getContext())
				.onError("MenuListAdapter.remove: object not in item list, object=" + object + " index=" + index);
		}
	}

	public void remove(int index, boolean notifyData) {
		if (index < items.size()) {
			// Without this check an index past the end would throw IndexOutOfBoundsException
			items.remove(index);
		}
		notifyDataSetChanged();
	}

	public void remove(int index) {
		remove(index, false);
	}
	
	public void removeAll() {
		removeAll(false);
	}
	
	public void removeAll(boolean notify) {
		// Loop until there are no more items stored in the adapter
		// We don't use Adapter.clear() because BaseAdapter doesn't have this method.
		// We just have a security large value to avoid infinite loop in case of internal error
		for (int i = 0 ; items.size() > 0 && i < 1000 ; ++i) {
			remove(0, notify);
		}
	}

}

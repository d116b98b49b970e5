package com.ixdalio.android.moreapps;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ordered list of promoted apps for one store and language, with the version and load time of
 * the list.
 */
public class Moreapps {

	private final int store;
	private final String language;
	private final List<MoreappsItem> items = new ArrayList<MoreappsItem>();
	private int version;
	private long time;
	/**
	 * Success and error are read only by toString.
	 */
	private boolean success;
	private String error;

	public Moreapps(int store, String language) {
		this.store = store;
		this.language = language;
	}

	public int getStore() {
		return store;
	}

	public String getLanguage() {
		return language;
	}

	public int size() {
		return items.size();
	}

	public MoreappsItem get(int index) {
		return items.get(index);
	}

	public void add(MoreappsItem item) {
		items.add(item);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Fills the list with the apps in the order given as comma-separated keys; keys that name no
	 * app are skipped, and apps the order leaves out follow in the map's order.
	 */
	public void setOrder(String order, Map<String, MoreappsItem> appsByKey) {
		// Replaces, never appends; with a null order the list is just the map's order.
		items.clear();
		// LinkedHashSet keeps first-seen order and drops repeats, so a key listed twice, or listed
		// and also in the map, appears once.
		Set<String> keys = new LinkedHashSet<String>();
		if (order != null) {
			for (String key : order.split(",")) {
				// Keys are trimmed, so spaces after commas are allowed.
				if (appsByKey.containsKey(key.trim())) {
					keys.add(key.trim());
				}
			}
		}
		// Example: order "b, x, a" over map {a, b, c} gives b, a, c; x names no app and is
		// dropped.
		keys.addAll(appsByKey.keySet());
		for (String key : keys) {
			items.add(appsByKey.get(key));
		}
	}

	@Override
	public String toString() {
		return "Moreapps=[store=" + store + " language=" + language + " version=" + version + " time=" + time
				+ " success=" + success + " error=" + error + " items=" + items + "]";
	}
}

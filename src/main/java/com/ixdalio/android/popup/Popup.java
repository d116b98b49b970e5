/*
 * Holds the display rule for one popup: its type, a unit, a count, a temporisation and a minimum
 * delay. Type and unit are stored as int constants. String overloads map lowercase keywords onto
 * them, and the matching getters map them back; toString uses those string forms.
 */
package com.ixdalio.android.popup;

import android.util.Log;

public class Popup {

	public static final int POPUP_TYPE_MOREAPPS = 0;
	public static final int POPUP_TYPE_INTERSTITIAL = 1;

	public static final int POPUP_UNIT_FORALL = 0;
	public static final int POPUP_UNIT_START = 1;
	public static final int POPUP_UNIT_LOAD = 2;
	public static final int POPUP_UNIT_DAY = 3;
	public static final int POPUP_UNIT_WEEK = 4;
	public static final int POPUP_UNIT_MONTH = 5;

	/**
	 * int fields default to 0, so a new Popup reads as type moreapps and unit forall until it is
	 * set.
	 */
	private int type;
	private int unit;
	private float count;
	private int temporisation;
	private long minDelay;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * typeString must not be null, since equals is called on it. An unrecognised keyword leaves
	 * the current type unchanged.
	 */
	public void setType(String typeString) {
		if (typeString.equals("interstitial")) {
			setType(Popup.POPUP_TYPE_INTERSTITIAL);
		} else if (typeString.equals("moreapps")) {
			setType(Popup.POPUP_TYPE_MOREAPPS);
		}
	}

	/**
	 * Returns null and logs an error when type holds anything other than the two type constants.
	 */
	public String getTypeString() {
		String typeString = null;
		switch (type) {
		case Popup.POPUP_TYPE_MOREAPPS:
			typeString = "moreapps";
			break;
		case Popup.POPUP_TYPE_INTERSTITIAL:
			typeString = "interstitial";
			break;
		default:
			Log.e("IDMOBILE", "Popup.getTypeString: unknown type "
					+ this.type);
		}
		return typeString;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	/**
	 * unitString must not be null. An unknown keyword is ignored and the previous unit is kept.
	 */
	public void setUnit(String unitString) {
		if (unitString.equals("forall")) {
			setUnit(Popup.POPUP_UNIT_FORALL);
		} else if (unitString.equals("start")) {
			setUnit(Popup.POPUP_UNIT_START);
		} else if (unitString.equals("load")) {
			setUnit(Popup.POPUP_UNIT_LOAD);
		} else if (unitString.equals("day")) {
			setUnit(Popup.POPUP_UNIT_DAY);
		} else if (unitString.equals("week")) {
			setUnit(Popup.POPUP_UNIT_WEEK);
		} else if (unitString.equals("month")) {
			setUnit(Popup.POPUP_UNIT_MONTH);
		}
	}

	/**
	 * Mirrors setUnit(String); a value outside the six constants yields null and an error log.
	 */
	public String getUnitString() {
		String unitString = null;
		switch (unit) {
		case Popup.POPUP_UNIT_FORALL:
			unitString = "forall";
			break;
		case Popup.POPUP_UNIT_START:
			unitString = "start";
			break;
		case Popup.POPUP_UNIT_LOAD:
			unitString = "load";
			break;
		case Popup.POPUP_UNIT_DAY:
			unitString = "day";
			break;
		case Popup.POPUP_UNIT_WEEK:
			unitString = "week";
			break;
		case Popup.POPUP_UNIT_MONTH:
			unitString = "month";
			break;
		default:
			Log.e("IDMOBILE", "Popup.getUnitString: unknown unit " + this.unit);
		}
		return unitString;
	}

	public float getCount() {
		return count;
	}

	public void setCount(float count) {
		this.count = count;
	}

	public int getTemporisation() {
		return temporisation;
	}

	public void setTemporisation(int temporisation) {
		this.temporisation = temporisation;
	}

	public long getMinDelay() {
		return minDelay;
	}

	public void setMinDelay(long minDelay) {
		this.minDelay = minDelay;
	}

	@Override
	public String toString() {
		// Uses the string forms, so an unknown type or unit prints as null.
		return "Popup [type=" + getTypeString() + ", unit=" + getUnitString()
				+ ", count=" + count + ", temporisation=" + temporisation
				+ ", minDelay=" + minDelay + "]";
	}

}

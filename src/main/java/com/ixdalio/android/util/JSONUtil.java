/*
 * Reads optional typed values from org.json objects, returning null instead of throwing when a
 * value is absent or unparsable, and logs the keys of an object. The date helpers parse text in
 * fixed US-locale patterns. getMysqlDate builds on optMysqlDate to turn a missing or bad date into
 * a JSONException.
 */
package com.ixdalio.android.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	private static final String TAG = "IDMOBILE";
    
    /**
     * Returns a stored Float as is; any other value is parsed from its string form. A Double 1.5
     * becomes "1.5" and then 1.5f, while "abc" logs and yields null.
     */
    public static Float optFloat(JSONObject json, String name) {
    	Object oValue = json.opt(name);
    	if (oValue != null) {
    		Object value;
    		if (oValue.getClass() == float.class || oValue.getClass() == Float.class) {
    			value = oValue;
    		} else {
    			try {
    				value = Float.parseFloat(String.valueOf(oValue));
    			} catch (NumberFormatException e) {
    				Log.e("IDMOBILE", "JSONUtil.optFloat: NumberFormatException parsing " + name, e);
    				value = null;
    			}
    		}
    		return (Float)value;
    	} else {
    		return null;
    	}
    }
    
    /**
     * Any non-Integer is parsed from its string form: a Long 5 gives 5, but a Double 2.0 gives
     * "2.0", which fails parseInt and yields null.
     */
    public static Integer optInt(JSONObject json, String name) {
    	Object oValue = json.opt(name);
    	if (oValue != null) {
    		Object value;
    		if (oValue.getClass() == int.class || oValue.getClass() == Integer.class) {
    			value = oValue;
    		} else {
    			try {
    				value = Integer.parseInt(String.valueOf(oValue));
    			} catch (NumberFormatException e) {
    				Log.e("IDMOBILE", "JSONUtil.optInt: NumberFormatException parsing " + name, e);
    				value = null;
    			}
    		}
    		return (Integer)value;
    	} else {
    		return null;
    	}
    }
    
    public static void logJson(JSONObject json) {
        Iterator iterator = json.keys();
        while (iterator.hasNext()) {
            Log.v("JSONUtil", "name=" + iterator.next());
        }
    }
    
    /**
     * Throws when the key is missing, empty or not in yyyy-MM-dd form.
     */
    public static Date getMysqlDate(JSONObject json, String name) throws JSONException {
    	Date date = optMysqlDate(json, name);
    	if (date == null) {
    		throw new JSONException("Cannot parse date, name=" + name);
    	}
    	return date;
    }
    
    /**
     * Parse a date in the yyyy-MM-dd format.
     */
    public static Date optMysqlDate(JSONObject json, String name) {
    	// optString returns an empty string for a missing key, so absence and empty text both give
    	// null. A new formatter per call avoids sharing a SimpleDateFormat, which is not
    	// thread-safe. The date is read in the default time zone, and text after a matching prefix
    	// is ignored.
    	String optDate = json.optString(name);
    	Date date = null;
    	if (optDate != null && !"".equals(optDate)) {
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	        try {
				date = dateFormat.parse(optDate);
			} catch (ParseException e) {
				Log.e("IDMOBILE", "JSONUtil.optMysqlDate: ParseException parsing date, optDate=" + optDate);
			}
    	}
    	return date;
    }
    
    /**
     * Parse a date in the yyyy-MM-dd HH:mm:ss format.
     */
    public static Date optMysqlDatetime(JSONObject json, String name) {
    	String optDate = json.optString(name);
    	Date date = null;
    	if (optDate != null && !"".equals(optDate)) {
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	        try {
				date = dateFormat.parse(optDate);
			} catch (ParseException e) {
				Log.e("IDMOBILE", "Periodforecast.optMysqlDatetime: ParseException parsing date, optDate=" + optDate);
			}
    	}
    	return date;
    }

}

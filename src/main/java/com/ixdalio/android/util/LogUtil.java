/*
 * Writes diagnostic snapshots to logcat under the IDMOBILE tag: package metadata, exceptions,
 * files, preferences, Gson token streams, intents, display metrics, heap usage, measure spec modes
 * and the app standby bucket. Each method is independent and stateless. Only logJsonReader changes
 * its argument, by consuming tokens from the reader.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LogUtil {

	public static final String TAG = "IDMOBILE";
	
	/**
	 * Scans every package the PackageManager returns with metadata. It logs only packages whose
	 * metadata has a non-null value under name.
	 */
	public static void logMetaData(Context context, String name) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        for (int i = 0 ; i < packages.size() ; i++) {
        	PackageInfo packageInfo = packages.get(i);
            ApplicationInfo info = packageInfo.applicationInfo;
            if (info.metaData != null && info.metaData.get(name) != null) {
            	Log.d(TAG, "LogUtil.logMetaData: package=" + packageInfo.packageName + " name=" + name + " value=" + info.metaData.get(name));
            }
		}
	}
    
    /**
     * Logs the message and then the frames of t alone; the cause's frames are not logged.
     */
    public static void logException(String label, Throwable t) {
    	Log.e(TAG, label + " - " + t.getMessage());
    	StackTraceElement[] trace = t.getStackTrace();
    	for (StackTraceElement traceElement : trace) {
            Log.e(TAG, "LogUtil.logException: " + traceElement.toString());
        }
    }
    
    public static void logFile(File file) {
    	// A directory is listed one level deep; its subdirectories are logged but not entered.
    	if (file.exists()) {
	    	if (file.isDirectory()) {
	    		Log.d(TAG, "LogUtil.logFile: " + file + " is a directory, size=" + file.length() + " modified=" + file.lastModified());
	    		// listFiles returns null on an I/O error, e.g. an unreadable directory; no entry is
	    		// logged then.
	    		File[] files = file.listFiles();
	    		for (int i = 0 ; files != null && i < files.length ; i++) {
	    			if (files[i].isDirectory()) {
	    				Log.d(TAG, "LogUtil.logFile: #" + i + ": " + files[i] + " is a directory, size=" + files[i].length() + " modified=" + files[i].lastModified());
	    			} else {
	    				Log.d(TAG, "LogUtil.logFile: #" + i + ": " + files[i] + " is a file, size=" + files[i].length() + " modified=" + files[i].lastModified());
	    			}
	    		}
	    	} else {
	    		Log.d(TAG, "LogUtil.logFile: " + file + " is a file, size=" + file.length() + " modified=" + file.lastModified());
	    	}
    	} else {
    		Log.d(TAG, "LogUtil.logFile: " + file + " doesn't exist");
    	}
    }

    /**
     * Each value's runtime class is appended so that, for example, an Integer 1 and a String "1"
     * can be told apart. Null values get no class suffix.
     */
    public static void logPreferences(SharedPreferences sharedPreferences) {
        Map<String, ?> preferences = sharedPreferences.getAll();
        Log.v(TAG, "LogUtil.logPreferences: " + preferences.size() + " entries");
        for(String key : preferences.keySet()) {
            String extra = (preferences.get(key) != null) ? " (" + preferences.get(key).getClass() + ")" : "";
            Log.v(TAG, "LogUtil.logPreferences: " + key + "=" + preferences.get(key) + extra);
        }
    }
    
    /**
     * Walks the token stream for at most 101 steps (i from 0 to 100), or until END_DOCUMENT. It
     * consumes as it goes, so the reader is spent afterwards. Names are printed, while primitive
     * values show only their token type before skipValue discards them.
     */
    public static void logJsonReader(JsonReader jsonReader) {
    	try {
            for (int i = 0 ; jsonReader.peek() != JsonToken.END_DOCUMENT && i <= 100 ; i++) {
                Log.d(TAG, "LogUtil.logJsonReader: reader.peek()=" + jsonReader.peek());
                if (jsonReader.peek() == JsonToken.NAME) {
                    Log.d(TAG, "LogUtil.logJsonReader: name=" + jsonReader.nextName());
                } else if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                    Log.d(TAG, "LogUtil.logJsonReader: BEGIN_ARRAY");
                    jsonReader.beginArray();
                } else if (jsonReader.peek() == JsonToken.END_ARRAY) {
                    Log.d(TAG, "LogUtil.logJsonReader: END_ARRAY");
                    jsonReader.endArray();
                } else if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    Log.d(TAG, "LogUtil.logJsonReader: BEGIN_OBJECT");
                    jsonReader.beginObject();
                } else if (jsonReader.peek() == JsonToken.END_OBJECT) {
                    Log.d(TAG, "LogUtil.logJsonReader: END_OBJECT");
                    jsonReader.endObject();
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "LogUtil.logJsonReader: IOException", e);
        }
    }

    /**
     * Stops early on a null intent or on an intent with no extras; otherwise it logs each extra by
     * key.
     */
    public static void logIntent(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "LogUtil.logIntent: intent=null");
            return;
        }

        Log.d(TAG, "LogUtil.logIntent: action=" + intent.getAction());
        Log.d(TAG, "LogUtil.logIntent: data=" + intent.getData());

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.d(TAG, "LogUtil.logIntent: bundle=null");
            return;
        }

        for (String key : bundle.keySet()) {
            Log.d(TAG, "LogUtil.logIntent: " + key + "=" + bundle.get(key));
        }
    }
    
    /**
     * Log the display metrics.
     */
    public static void logDisplay(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // dp is pixels divided by density; for example, 1080 px at density 2.625 gives 411.43. The
        // int cast then truncates this to 411, and it is logged as "411.0dp".
        float dp_width = metrics.widthPixels / metrics.density;
        float dp_height = metrics.heightPixels / metrics.density;

        Log.d(TAG, "LogUtil.logDisplay: metrics.density=" + metrics.density);
        Log.d(TAG, "LogUtil.logDisplay: metrics.densityDpi=" + metrics.densityDpi);
        Log.d(TAG, "LogUtil.logDisplay: metrics.scaledDensity=" + metrics.scaledDensity);
        Log.d(TAG, "LogUtil.logDisplay: metrics.widthPixels=" + metrics.widthPixels);
        Log.d(TAG, "LogUtil.logDisplay: metrics.heightPixels=" + metrics.heightPixels);
        Log.d(TAG, "LogUtil.logDisplay: metrics.xdpi=" + metrics.xdpi);
        Log.d(TAG, "LogUtil.logDisplay: metrics.ydpi=" + metrics.ydpi);
        Log.d(TAG, "LogUtil.logDisplay: " + Float.toString((int) dp_width) + "dp x " + Float.toString((int) dp_height) + "dp");

    }

    public static void logMemory() {
        Runtime rt = Runtime.getRuntime();

        // Bytes are divided by 1024 in integer arithmetic and then by 1024.0, giving megabytes
        // with fractions. For example, 268435456 bytes becomes 262144 and then 256.00MB. The line
        // is logged at error level.
        String info = String.format("Memory free: %4.2fMB total: %4.2fMB max: %4.2fMB", rt.freeMemory() / 1024L / 1024.0, rt.totalMemory() / 1024L / 1024.0, rt.maxMemory() / 1024L / 1024.0);
        Log.e(TAG, "LogUtil.logMemory: left=" + info);
    }

    /**
     * Maps a mode to a readable label; any value other than the three View.MeasureSpec modes gives
     * "unknown MeasureSpec mode".
     */
    public static String getMeasureSpecModeName(int studiedMeasureSpecMode) {
        if (studiedMeasureSpecMode == View.MeasureSpec.EXACTLY) {
            return "MeasureSpec.EXACTLY";
        } else if (studiedMeasureSpecMode == View.MeasureSpec.AT_MOST) {
            return "MeasureSpec.AT_MOST";
        } else if (studiedMeasureSpecMode == View.MeasureSpec.UNSPECIFIED) {
            return "MeasureSpec.UNSPECIFIED";
        } else {
            return "unknown MeasureSpec mode";
        }
    }

    public static void logAppStandbyBucket(Context context) {
        // getAppStandbyBucket needs API 28 (P). Older devices only log their API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            int bucket = usageStatsManager.getAppStandbyBucket();
            String bucketName;
            switch (bucket) {
                case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                    bucketName = "active";
                    break;
                // 5 and 50 are written as literals, not constants. The default case covers any
                // other bucket value.
                case 5:
                    bucketName = "exempted";
                    break;
                case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                    bucketName = "frequent";
                    break;
                case 50:
                    bucketName = "never";
                    break;
                case UsageStatsManager.STANDBY_BUCKET_RARE:
                    bucketName = "rare";
                    break;
                case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                    bucketName = "working set";
                    break;
                default:
                    bucketName = "unknown";
            }
            Log.d(TAG, "LogUtil.logAppStandbyBucket: " + context.getPackageName() + " is in " + bucketName + " bucket");
        } else {
            Log.d(TAG, "LogUtil.logAppStandbyBucket: no bucket cause API " + Build.VERSION.SDK_INT);
        }
    }

}

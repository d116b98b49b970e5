/*
 * Debug logging helpers under the IDMOBILE tag: a dump of the caller's stack, a check of whether
 * the caller runs on the main looper's thread, and a soft assertion.
 */
package com.ixdalio.android.util;

import android.os.Looper;
import android.util.Log;

public class DebugUtil {

    public static void logStackTrace() {
        for (StackTraceElement stackTraceElement : new Throwable().getStackTrace()) {
            Log.e("IDMOBILE", stackTraceElement.toString());
        }
    }

    public static void logIsUiThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Log.i("IDMOBILE", "DebugUtil.logIsUiThread: this is the UI thread");
        } else {
            Log.i("IDMOBILE", "DebugUtil.logIsUiThread: this is NOT the UI thread");
        }
    }

    /**
     * A false value never throws. It logs an error and then the stack, whose first frames are
     * logStackTrace and assertIfDebug themselves.
     */
    public static void assertIfDebug(boolean value) {
        if (!value) {
            Log.e("IDMOBILE", "DebugUtil.assertIfDebug: false assertion");
            logStackTrace();
        }
    }

    public static void assertBackgroundThread() {
    }

    public static void assertUiThread() {
    }

}

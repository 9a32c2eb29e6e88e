package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service, out of reach here): init only
 * notes that it was called; nothing is reported.
 */
public class CrashReport {
    private static boolean initialized;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        initialized = true;
        if (debug) {
            Log.d("CrashReport", "crash report stand-in initialized");
        }
    }
}

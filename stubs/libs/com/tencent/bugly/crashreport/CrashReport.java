package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service, out of reach here): nothing is
 * reported.
 */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        if (debug) {
            Log.d("CrashReport", "crash report stand-in initialized");
        }
    }
}

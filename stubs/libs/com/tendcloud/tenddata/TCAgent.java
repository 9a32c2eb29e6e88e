package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData's TCAgent (analytics service, out of reach here): keeps the settings it
 * is given; nothing is sent.
 */
public class TCAgent {
    public static boolean LOG_ON = false;

    private static String appId;
    private static String channelId;
    private static boolean reportUncaughtExceptions;

    public static void init(Context context, String appId, String channelId) {
        TCAgent.appId = appId;
        TCAgent.channelId = channelId;
        if (LOG_ON) {
            Log.d("TCAgent", "analytics stand-in initialized, channel " + channelId);
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }
}

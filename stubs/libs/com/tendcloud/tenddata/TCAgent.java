package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData's TCAgent (analytics service, out of reach here): nothing is sent.
 */
public class TCAgent {
    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channelId) {
        if (LOG_ON) {
            Log.d("TCAgent", "analytics stand-in initialized, channel " + channelId);
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }
}

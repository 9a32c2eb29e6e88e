package cn.dordetia.android.client.util;

/**
 * Arguments are accepted and dropped, so call sites need no guards.
 */
public class LogUtil {
	// Logging does nothing in this build.
	public static void log(String tag, String msg) {
	}
}

/*
 * Finds the app's distribution channel from the installed APK once and caches it in a static
 * field, so later calls return the stored value without reopening the file.
 */
package cn.dordetia.android.client.util;

import android.text.TextUtils;

import cn.dordetia.android.client.App;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    private static String channelName;

    // The channel is taken from the name of an APK entry containing "channel_".
    public static String getChannel() {
        // Any non-empty cached value, default included, ends the call here.
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        String apkPath = App.getInstance().getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        String channel = "";
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first entry whose name contains channel_ counts; later matches are
                // ignored.
                if (entryName.contains("channel_")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A match such as META-INF/channel_abc yields abc: the path up to the last slash goes
        // first, then the prefix is cut off by its length, so the file name must start with
        // channel_.
        if (!TextUtils.isEmpty(channel)) {
            int lastIndex = channel.lastIndexOf("/");
            if (lastIndex >= 0) {
                channel = channel.substring(lastIndex + 1);
            }
            channel = channel.substring("channel_".length());
        } else {
            // No match, or an IOException while reading, gives default.
            channel = "default";
        }
        channelName = channel;
        return channelName;
    }
}

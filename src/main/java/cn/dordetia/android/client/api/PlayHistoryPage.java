/*
 * Maps one page of play history: the last-page flag and a list of entries, each carrying an album
 * id, title, cover, episode number and the two long values duration and playDuration.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayHistoryPage {

    /**
     * The JSON "last" flag: true marks the final page. Stop paging when it is true.
     */
    @SerializedName("last")
    public boolean isLast;
    /**
     * When the reply lacks content, Gson leaves items null rather than empty.
     */
    @SerializedName("content")
    public ArrayList<PlayHistoryItem> items;

    public static class PlayHistoryItem {
        @SerializedName("albumId")
        public long albumId;

        @SerializedName("title")
        public String title;

        @SerializedName("duration")
        public long duration;

        @SerializedName("playDuration")
        public long playDuration;

        @SerializedName("episodeNum")
        public int episodeNumber;

        @SerializedName("cover")
        public String cover;
    }
}

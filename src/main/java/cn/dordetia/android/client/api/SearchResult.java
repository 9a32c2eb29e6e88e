/*
 * Gson model of a video search reply: a list of hits, each with a cover, a title and a video id
 * kept as a string.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult {

    @SerializedName("videoList")
    public ArrayList<VideoItem> videoList;

    public static class VideoItem {

        @SerializedName("cover")
        public String cover;

        @SerializedName("title")
        public String title;

        @SerializedName("videoId")
        public String videoId;

    }
}

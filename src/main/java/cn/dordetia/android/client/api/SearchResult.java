package cn.dordetia.android.client.api;

import com.a.a.a.c;

import java.util.ArrayList;

/**
 * Search response: a list of videos, each with a cover, a title and a string videoId.
 */
public class SearchResult {

    @c(a = "videoList")
    public ArrayList<VideoItem> videoList;

    public static class VideoItem {

        @c(a = "cover")
        public String cover;

        @c(a = "title")
        public String title;

        @c(a = "videoId")
        public String videoId;

    }
}

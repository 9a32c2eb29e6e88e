/*
 * Gson model of a category page reply: homepage-style banners plus a wrapper around the page's
 * album entries.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryData implements Serializable {

    @SerializedName("bannerList")
    public ArrayList<HomepageData.Banner> bannerList;

    @SerializedName("albumViews")
    public AlbumViews albumViews;

    public class AlbumViews implements Serializable {
        @SerializedName("last")
        public boolean last;

        /**
         * Filled from the JSON key content.
         */
        @SerializedName("content")
        public ArrayList<AlbumData.AlbumInfo> normalDetailList;
    }
}

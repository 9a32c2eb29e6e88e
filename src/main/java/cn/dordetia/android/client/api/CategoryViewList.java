/*
 * Maps a page of album entries for one category, as read by VipVideoApi.getCategoryVideos; entries
 * reuse AlbumData.AlbumInfo under albumViews.content.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryViewList {

    @SerializedName("albumViews")
    public AlbumViews albumViews;

    public class AlbumViews implements Serializable {
        @SerializedName("content")
        public ArrayList<AlbumData.AlbumInfo> content;
    }
}

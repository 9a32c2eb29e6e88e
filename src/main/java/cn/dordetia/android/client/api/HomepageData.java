/*
 * Gson model of the homepage reply: banners, a category entry button, the category tab bar,
 * per-category album rows and the video resolution flags. Every nested type is static and
 * Serializable, and CategoryData reuses Banner for its own banner list.
 */
package cn.dordetia.android.client.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HomepageData implements Serializable {

    @SerializedName("bannerList")
    public ArrayList<Banner> bannerList;

    public static class Banner implements Serializable {
        @SerializedName("title")
        public String title;

        @SerializedName("cover")
        public String cover;

        /**
         * Kept as the raw integer from the reply; no value is interpreted here.
         */
        @SerializedName("redirectType")
        public int redirectType;

        @SerializedName("url")
        public String url;
    }

    @SerializedName("categoryButton")
    public CategoryButton categoryButton;

    public static class CategoryButton implements Serializable {
        @SerializedName("cover")
        public String cover;

        @SerializedName("url")
        public String url;
    }

    /**
     * The Java name has an extra s compared with the JSON key categoryBarViewList.
     */
    @SerializedName("categoryBarViewList")
    public ArrayList<CategoryBarView> categoryBarViewsList;

    public static class CategoryBarView implements Serializable {
        @SerializedName("id")
        public int categoryViewId;
        @SerializedName("categoryName")
        public String categoryName;

        /**
         * Lets code build tab entries directly as well as through Gson; categoryViewId is read
         * from the JSON key id.
         */
        public CategoryBarView(int categoryViewId, String categoryName) {
            this.categoryViewId = categoryViewId;
            this.categoryName = categoryName;
        }
    }

    @SerializedName("categoryAlbumList")
    public ArrayList<CategoryAlbum> categoryAlbumList;

    public static class CategoryAlbum implements Serializable {
        @SerializedName("categoryId")
        public int categoryId;
        @SerializedName("categoryName")
        public String categoryName;
        /**
         * A plain list here, unlike CategoryData.albumViews, which wraps its list in an object
         * with a last flag.
         */
        @SerializedName("albumViews")
        public ArrayList<AlbumData.AlbumInfo> albumViews;
    }

    @SerializedName("videoResolution")
    public VideoResolution videoResolution;

    /**
     * Five independent flags, one per key; VideoResolutionManager stores this object as a whole.
     */
    public static class VideoResolution implements Serializable {
        @SerializedName("sd")
        public boolean sd;

        @SerializedName("hd")
        public boolean hd;

        @SerializedName("ld")
        public boolean ld;

        @SerializedName("od")
        public boolean od;

        @SerializedName("fd")
        public boolean fd;

    }

}

package cn.dordetia.android.client.api;

import com.a.a.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Homepage payload; each annotation string names the response entry for the field under it.
 */
public class HomepageData implements Serializable {

    @c(a = "bannerList")
    public ArrayList<Banner> bannerList;

    public static class Banner {
        @c(a = "title")
        public String title;

        @c(a = "cover")
        public String cover;

        @c(a = "redirectType")
        public int redirectType;

        @c(a = "url")
        public String url;
    }

    @c(a = "categoryButton")
    public CategoryButton categoryButton;

    public static class CategoryButton {
        @c(a = "cover")
        public String cover;

        @c(a = "url")
        public String url;
    }

    /**
     * The annotation string is "categoryBarViewList" while the field is categoryBarViewsList, so
     * renaming the field leaves the string unchanged.
     */
    @c(a = "categoryBarViewList")
    public ArrayList<CategoryBarView> categoryBarViewsList;

    /**
     * The annotation string "id" fills categoryViewId.
     */
    public static class CategoryBarView {
        @c(a = "id")
        public int categoryViewId;
        @c(a = "categoryName")
        public String categoryName;

        /**
         * There is no no-argument constructor, so instances are built only through this one.
         */
        public CategoryBarView(int categoryViewId, String categoryName) {
            this.categoryViewId = categoryViewId;
            this.categoryName = categoryName;
        }
    }

    @c(a = "categoryAlbumList")
    public ArrayList<CategoryAlbum> categoryAlbumList;

    /**
     * Category with its albums, reusing AlbumData.AlbumInfo for each entry.
     */
    public static class CategoryAlbum {
        @c(a = "categoryId")
        public int categoryId;
        @c(a = "categoryName")
        public String categoryName;
        @c(a = "albumViews")
        public ArrayList<AlbumData.AlbumInfo> albumViews;
    }

    @c(a = "videoResolution")
    public VideoResolution videoResolution;

    /**
     * Five resolution flags; this is the type VideoResolutionManager stores and returns.
     */
    public static class VideoResolution implements Serializable {
        @c(a = "sd")
        public boolean sd;

        @c(a = "hd")
        public boolean hd;

        @c(a = "ld")
        public boolean ld;

        @c(a = "od")
        public boolean od;

        @c(a = "fd")
        public boolean fd;

    }

}

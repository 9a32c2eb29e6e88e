package cn.dordetia.android.client.api;

import com.a.a.a.c;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Category page payload; banners reuse the HomepageData.Banner type.
 */
public class CategoryData implements Serializable {

    @c(a = "bannerList")
    public ArrayList<HomepageData.Banner> bannerList;

    @c(a = "albumViews")
    public AlbumViews albumViews;

    /**
     * Non-static inner class, so constructing one needs an enclosing CategoryData instance.
     */
    public class AlbumViews implements Serializable {
        @c(a = "last")
        public boolean last;

        @c(a = "content")
        public ArrayList<AlbumData.AlbumInfo> normalDetailList;
    }
}

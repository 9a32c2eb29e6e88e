/*
 * Shows one tab page as a two-column grid inside a pull-to-refresh container, in one of two modes
 * picked by categoryId. With -1 it fetches the homepage once and lists categories as header rows,
 * each followed by its albums. With any other id it fetches that category's albums page by page as
 * the adapter asks for more. Both paths pass banners to showBanners, append rows to the adapter
 * and notify it. refresh clears the adapter and restarts the current path; in category mode it
 * swaps in a new page-flag list, so replies to earlier requests are ignored.
 */
package cn.dordetia.android.client.view.tab;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.dordetia.android.client.R;
import cn.dordetia.android.client.api.AlbumData;
import cn.dordetia.android.client.api.CategoryData;
import cn.dordetia.android.client.api.CategoryRequest;
import cn.dordetia.android.client.api.HomepageData;
import cn.dordetia.android.client.api.HomepageRequest;
import cn.dordetia.android.client.event.ItemGroup;
import cn.dordetia.android.client.manager.VideoResolutionManager;
import cn.dordetia.android.client.model.GridItem;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class CategoryPageView extends FrameLayout {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycleView;
    private GridLayoutManager layoutManager;
    private VideoAdapter adapter;
    /**
     * -1 selects homepage mode; any other value is the category whose albums are paged. It is set
     * once in the constructor.
     */
    private int categoryId = -1;
    private VideoResolutionManager resolutionHelper;

    /**
     * These static fields are shared by every instance. requestCategories writes them from a
     * homepage response that arrives while loaded is false.
     */
    public static HomepageData.CategoryButton categoryButton;
    public static ArrayList<HomepageData.CategoryBarView> categoryBarViews;

    /**
     * Set true after a homepage response has been applied, so loadCategoriesIfNeeded skips the
     * request; refresh sets it back to false.
     */
    private boolean loaded = false;
    /**
     * One flag per page index, set true once a request for that page starts. loadAlbums calls
     * pageRequested.get(page), so an entry for the page must already exist or it throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<Boolean> pageRequested = new ArrayList<Boolean>();

    /**
     * Gives every grid cell the same left and bottom offset in pixels; top and right are left
     * untouched.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int left;
        private int bottom;

        public SpacingDecoration(int left, int bottom) {
            this.left = left;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = left;
            outRect.bottom = bottom;
        }
    }

    /**
     * categoryId comes from the caller rather than from attrs, and initViews builds the views and
     * may start loading before the constructor returns.
     */
    public CategoryPageView(Context context, AttributeSet attrs, int categoryId) {
        super(context, attrs);
        this.categoryId = categoryId;
        initViews(context);
        Log.v("22222111",String.format("mCategoryId is %d",categoryId));
    }

    private void initViews(final Context context) {
        // attachToRoot is true, so the swipe container and grid become children of this
        // FrameLayout; the findViewById calls below rely on that.
        LayoutInflater.from(context).inflate(R.layout.layout_video_recycle_view, this, true);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recycleView = (RecyclerView) findViewById(R.id.video_recycle_view);
        layoutManager = new GridLayoutManager(getContext(), 2);
        adapter = new VideoAdapter(context, null);
        adapter.setLoadMoreLayoutRes(R.layout.layout_load_more);
        recycleView.setLayoutManager(layoutManager);
        // Only category mode pages. In homepage mode the whole list comes from one request, so the
        // page number is ignored.
        adapter.setLoadMoreListener(new VideoAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                Log.v("empty","in request");
                if(categoryId != -1) {
                    loadMore(page);
                }
            }
        });
        recycleView.setAdapter(adapter);
        // Homepage rows get 10dp of bottom spacing and album pages 20dp; both get 12dp on the
        // left.
        if (categoryId == -1) {
            // categories
            recycleView.addItemDecoration(new SpacingDecoration(ViewUtils.dpToPx(12.0F), ViewUtils.dpToPx(10.0F)));
        } else {
            // albums
            recycleView.addItemDecoration(new SpacingDecoration(ViewUtils.dpToPx(12.0F), ViewUtils.dpToPx(20.0F)));
        }
        // Homepage mode requests at once. Category mode only seeds the flag for page 0, so
        // loadAlbums can read it; the request itself comes from the load-more callback or refresh.
        if (categoryId == -1)
            loadCategoriesIfNeeded();
        else {
            pageRequested.add(0,false);
        }
    }

    /**
     * setRefreshing(false) runs right after the request is sent, so the spinner stops before the
     * reply arrives.
     */
    public void refresh() {
        adapter.clearVideos();
        adapter.setLoading(false);
        if (categoryId == -1) {
            loaded = false;
            loadCategoriesIfNeeded();
        } else {
            // A new list rather than a cleared one: callbacks of earlier requests keep the old
            // list and compare it with this field, so their replies are dropped.
            pageRequested = new ArrayList<Boolean>();
            pageRequested.add(0,false);
            loadMore(0);
        }
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Does nothing once a homepage response has been applied, or when this page is in category
     * mode.
     */
    public void loadCategoriesIfNeeded() {

        if (loaded) {
            return;
        }
        if (categoryId == -1) {
            requestCategories();
        }
    }

    /**
     * Every page is requested with a fixed size of 10 albums.
     */
    public void loadMore(int page) {
        loadAlbums(categoryId, page, 10);
    }

    public void requestCategories() {
        HomepageRequest.fetchHomepage(new ResultCallback<HomepageData>() {
            @Override
            public void onSuccess(ApiClient apiClient, HomepageData result) {
                if(result.categoryAlbumList == null || result.categoryAlbumList.size() == 0){
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();
                }
                // Flattens categories into one list: a header entry per category (isTitle true,
                // name, id), followed by one entry per album (isTitle false). For example,
                // categories with 3 and 4 albums give 9 entries.
                ArrayList<GridItem> list = new ArrayList<>();
                if (result.categoryAlbumList != null) {
                    for (int i = 0; i < result.categoryAlbumList.size(); i++) {
                        HomepageData.CategoryAlbum item = result.categoryAlbumList.get(i);
                        GridItem row = new GridItem();
                        row.isTitle = true;
                        row.categoryName = item.categoryName;
                        row.categoryId = item.categoryId;
                        list.add(row);
                        for (int j = 0; j < item.albumViews.size(); j++) {
                            AlbumData.AlbumInfo info = item.albumViews.get(j);
                            GridItem t = new GridItem();
                            t.isTitle = false;
                            t.categoryName = null;
                            t.album = info;
                            list.add(t);
                        }
                    }
                }
                // Each homepage response overwrites the shared video resolution.
                resolutionHelper = VideoResolutionManager.getInstance();
                resolutionHelper.setResolution(result.videoResolution);
                showBanners(result.bannerList);
                // Only the first response after construction or refresh publishes the category
                // button and bars, both in the static fields and as an ItemGroup event.
                if (!loaded) {
                    categoryButton=result.categoryButton;
                    categoryBarViews=result.categoryBarViewsList;
                    EventBus.getDefault().post(new ItemGroup(result.categoryButton, result.categoryBarViewsList));
                }
                // Passes true as the second argument, the value album pages pass when their last
                // flag is set. It then sets loading true, as album pages do when paging ends.
                adapter.addVideos(list,true);
                adapter.setLoading(true);
                adapter.notifyDataSetChanged();
                loaded = true;
            }

            // Errors are ignored. loaded stays false, so a later loadCategoriesIfNeeded or refresh
            // asks again.
            @Override
            public void onError(ApiClient apiClient, ApiError error) {
            }
        });
    }

    /**
     * The flag is set before the request, so a second load-more call for the same page returns
     * without sending anything. The categoryId parameter hides the field.
     */
    public void loadAlbums(int categoryId, final int page, int limit) {
        if (!pageRequested.get(page)) {
            pageRequested.set(page, true);
            // A refresh replaces the flags; an answer to a request made before it is dropped.
            final ArrayList<Boolean> pages = pageRequested;
            CategoryRequest.fetchCategory(categoryId, page, limit, new ResultCallback<CategoryData>() {
                @Override
                public void onError(ApiClient apiClient, ApiError error) {
                    if (pages != pageRequested) {
                        return;
                    }
                    pageRequested.add(page,false);
                }

                @Override
                public void onSuccess(ApiClient apiClient, CategoryData result) {
                    if (pages != pageRequested) {
                        return;
                    }
                    // Grows the flag list so the next page can be requested. For example, after
                    // page 0 succeeds, [true] becomes [true, false], and page 1 passes the check
                    // in loadAlbums.
                    pageRequested.set(page,true);
                    pageRequested.add(page + 1, false);
                    ArrayList<GridItem> list = new ArrayList<>();
                    for (int i = 0; i < result.albumViews.normalDetailList.size(); i++) {
                        AlbumData.AlbumInfo info = result.albumViews.normalDetailList.get(i);
                        GridItem row = new GridItem();
                        row.isTitle = false;
                        row.categoryName = null;
                        row.album = info;
                        list.add(row);
                    }
                    // Each album page replaces the banner header with its own banners. A page
                    // without banners leaves no header after the reset.
                    showBanners(result.bannerList);
                    // An empty page, or one marked last, sets loading true, the same state
                    // homepage mode ends in.
                    if(result.albumViews.normalDetailList.size()==0||result.albumViews.last){
                        adapter.setLoading(true);
                    }
                    adapter.addVideos(list,result.albumViews.last);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The header count is always reset first, and a new BannerView is set as header only when the
     * list is non-empty.
     */
    private void showBanners(ArrayList<HomepageData.Banner> banners) {
        adapter.resetHeaderCount();
        if (banners != null && banners.size() > 0) {
            BannerView banner = new BannerView(getContext(), null, banners);
            banner.setBannerDetails(banners);
            adapter.setHeaderView(banner);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}

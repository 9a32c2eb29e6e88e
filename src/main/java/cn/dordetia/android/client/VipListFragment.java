/*
 * Shows one VIP category as a two-column grid that refreshes on swipe and loads more pages as the
 * user scrolls. loadVideos does a full reload from a given page, clearing the list and showing the
 * spinner. loadMoreVideos adds the next page through a LoadMoreScrollListener that watches a
 * LoadMoreAdapter wrapped around the grid adapter. The page field is shared by both paths, and
 * each path disables the other while it runs. A tap on a video reads the "isVip" flag that
 * VipVideoFragment saves in the "vip" preferences, and either opens the player or offers to open
 * the payment screen.
 */
package cn.dordetia.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.api.AlbumData;
import cn.dordetia.android.client.api.CategoryViewList;
import cn.dordetia.android.client.api.VipVideoApi;
import cn.dordetia.android.client.list.LoadMoreAdapter;
import cn.dordetia.android.client.list.LoadMoreScrollListener;
import cn.dordetia.android.client.list.VideoGridAdapter;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.view.tab.CategoryPageView;

import java.util.ArrayList;

public class VipListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, VideoGridAdapter.OnVideoClickListener {

    /**
     * Argument key holding the category id that every request for this fragment uses.
     */
    private static String KEY_VIDEO_TYPE = "videoType";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadingView;
    private TextView loadFailedView;
    private TextView emptyView;

    /**
     * The same list instance is given to VideoGridAdapter, so changes made here show after the
     * wrapper adapter is notified.
     */
    private  ArrayList<AlbumData.AlbumInfo> videoList = new ArrayList<AlbumData.AlbumInfo>();


    private RecyclerView.LayoutManager layoutManager;

    private VideoGridAdapter videoCardAdapter;

    private LoadMoreAdapter wrapperAdapter;

    private int videoType;

    private Context appContext;

    private LoadMoreScrollListener loadMoreHelper;

    /**
     * Zero-based page last requested: reset to 0 by refresh, raised before each load-more and
     * lowered again when a load-more fails.
     */
    private int page;

    /**
     * The category goes into the arguments rather than a field, so it is read back in onCreate
     * even after the fragment is recreated.
     */
    public static VipListFragment newInstance(int videoType) {
        Bundle args = new Bundle();
        args.putInt(KEY_VIDEO_TYPE, videoType);
        VipListFragment fragment = new VipListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoType = getArguments().getInt(KEY_VIDEO_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_vip_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.gank_swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.gank_recycler_view);
        loadingView = (ProgressBar) view.findViewById(R.id.gank_loading);
        loadFailedView = (TextView) view.findViewById(R.id.gank_load_failed_tv);
        emptyView = (TextView) view.findViewById(R.id.video_null);

        refreshLayout.setOnRefreshListener(this);

        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new CategoryPageView.SpacingDecoration(ViewUtils.dpToPx(12.0F), ViewUtils.dpToPx(20.0F)));

        videoCardAdapter = new VideoGridAdapter(getActivity(), videoList, this);

        // Notifications go to the wrapper, because it is the adapter attached to the RecyclerView.
        wrapperAdapter = new LoadMoreAdapter(videoCardAdapter);

        loadMoreHelper = new LoadMoreScrollListener(recyclerView, wrapperAdapter);
        loadMoreHelper.setLoadMoreListener(onLoadMoreListener);
        recyclerView.setAdapter(wrapperAdapter);

        // The first load uses page 0, which matches the default value of the page field.
        loadVideos(0);

    }

    /**
     * The spinner and the list area are never shown together.
     */
    public void showLoading(boolean isShow) {
        loadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
    @Override
    public void onRefresh() {
        // Load-more stays off until the refreshed first page answers and onSuccess decides it
        // again; after a failed refresh it stays off.
        loadMoreHelper.setEnabled(false);
        page = 0;
        loadVideos(page);
    }



    LoadMoreScrollListener.LoadMoreListener onLoadMoreListener = new LoadMoreScrollListener.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Swipe refresh is disabled while a page loads and re-enabled when the page answers.
            refreshLayout.setEnabled(false);
            page ++;
            loadMoreVideos(page);
        }
    };
    private void loadVideos(int targetPage) {
        showLoading(true);
        refreshLayout.setRefreshing(true);
        // The list is emptied before the request is sent, so a failed reload leaves nothing to
        // show behind the failure text.
        videoList.clear();
        VipVideoApi.getCategoryVideos(videoType, targetPage, new ResultCallback<CategoryViewList>() {
            @Override
            public void onError(ApiClient call, ApiError error) {
                // A failure hides both the list and the spinner and shows only the failure text.
                refreshLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                loadFailedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ApiClient call, CategoryViewList response) {
                showLoading(false);
                if (response.albumViews.content.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                videoList.addAll(response.albumViews.content);
                // A page with fewer than 10 items is taken as the last one; for example, 7 items
                // turn load-more off and 10 items keep it on.
                if (response.albumViews.content.size() < 10) {
                    loadMoreHelper.setEnabled(false);
                } else {
                    loadMoreHelper.setEnabled(true);
                }
                refreshLayout.setRefreshing(false);
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadMoreVideos(int targetPage) {
        VipVideoApi.getCategoryVideos(videoType, targetPage, new ResultCallback<CategoryViewList>() {

            @Override
            public void onError(ApiClient call, ApiError error) {
                // The loaded list stays; the page is asked again on the next load-more.
                page--;
                refreshLayout.setEnabled(true);
                loadMoreHelper.onLoadFinished();
            }

            @Override
            public void onSuccess(ApiClient call, CategoryViewList response) {
                // An empty page shows a toast and leaves the list as it is, but page keeps its
                // raised value, so the next scroll asks for the page after it.
                if (response.albumViews.content.size() < 1) {
                    Toast.makeText(App.getInstance(), "暂无最新数据", Toast.LENGTH_SHORT).show();
                } else {
                    videoList.addAll(response.albumViews.content);
                }
                refreshLayout.setEnabled(true);
                // Tells the helper that this load is over so that it can start the next one.
                loadMoreHelper.onLoadFinished();
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onVideoClick(long videoId) {
        SharedPreferences spf = getActivity().getSharedPreferences("vip", Context.MODE_PRIVATE);
        // Only the value "1" counts as VIP; a missing key falls back to the empty default, so
        // before the VIP query has been saved the dialog is shown.
        if (spf.getString("isVip", "") .equals("1")) {
            Intent i = new Intent(getActivity(), VideoWatchActivity.class);
            // The player receives the video id as a long extra named "videoItem".
            i.putExtra("videoItem", videoId);
            startActivity(i);

        } else {
            // Non-VIP users get a dialog: cancel only closes it, and confirm opens VipPayActivity
            // and then closes it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("会员用户可观看，是否开通会员？")
                    //设置取消按钮
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getActivity(), VipPayActivity.class);
                            startActivity(i);
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }

    }

}

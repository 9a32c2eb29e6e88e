/*
 * Loads the user's play history page by page from PlayHistoryApi and shows it in a vertical
 * RecyclerView. requestHistory is the single path to the server: onCreate, onResume, the blank
 * view's refresh button and the adapter's onLoadMore all go through it. The loading flag lets only
 * one request run at a time. Each successful page is converted into HistoryItem rows in the shared
 * historyItems list that the adapter reads, and then the adapter is refreshed. A blank overlay is
 * added when the list ends up empty and is hidden again when the next request starts.
 */
package cn.dordetia.android.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dordetia.android.client.api.PlayHistoryApi;
import cn.dordetia.android.client.api.PlayHistoryPage;
import cn.dordetia.android.client.model.HistoryItem;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's play history. The first page replaces the whole list; later pages are added
 * after it.
 */
public class VideoHistoryActivity extends BaseActivity implements VideoHistoryAdapter.OnHistoryActionListener {
    private RecyclerView historyList;
    private RecyclerView.LayoutManager layoutManager ;
    private VideoHistoryAdapter adapter;
    private List<HistoryItem> historyItems;
    /**
     * Holds the last page received. onLoadMore reads its isLast flag, and the field stays null
     * until the first success.
     */
    private PlayHistoryPage historyResponse;
    private View blankView;
    /**
     * Holds the highest offset for which a later page was requested. It only grows, so each offset
     * is fetched at most once.
     */
    private int loadedCount = 0;
    /**
     * Set while a request is in flight. requestHistory returns early while it is set, and both
     * callbacks clear it.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleEnabled(true);
        View contentView = getLayoutInflater().inflate(R.layout.layout_video_history_detail,null,true);
        super.setContentView(contentView, null);
        setTitle2("观看历史");
        setRightText("");
        historyItems = new ArrayList<>();
        // The first page is requested here and again in onResume. While this request is still in
        // flight, the loading flag makes the second call return without sending a request.
        requestHistory(0, 10);

        historyList = (RecyclerView) findViewById(R.id.video_list);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal item order.
        layoutManager = new LinearLayoutManager(this, 1, false);
        adapter = new VideoHistoryAdapter(this,historyItems);
        adapter.setOnHistoryActionListener(this);
        historyList.setAdapter(adapter);
        historyList.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the first page again each time the screen returns. The offset 0 result clears
        // the list before refilling it.
        requestHistory(0, 10);
    }

    @Override
    public void onItemClick(View view, int position) {
        openVideo(position);
    }

    @Override
    public void onLoadMore(int offset, int limit) {
        // Nothing is fetched before a first page has arrived, or once the server marks the last
        // page.
        if (historyResponse != null && !historyResponse.isLast) {
            loadMoreIfNeeded(offset, limit);
        }
    }

    private void loadMoreIfNeeded(int offset, int limit) {
        if (shouldLoadMore(offset)) {
            requestHistory(offset, limit);
        }
    }

    /**
     * Example: after offset 10 has been requested, a second callback with offset 10 returns false,
     * while offset 20 returns true and records 20.
     */
    private boolean shouldLoadMore(int offset) {
        if (loadedCount < offset) {
            loadedCount = offset;
            Log.v("VideoHistoryActivity", "needLoad");
            return true;
        }
        return false;
    }

    private void requestHistory(int offset, int limit) {
        // Hides any overlay added by an earlier empty or failed result before a new request
        // starts.
        if (blankView != null) {
            blankView.setVisibility(View.GONE);
        }
        if (loading) {
            return;
        }
        loading = true;
        PlayHistoryApi.getPlayHistory(offset, limit, new ResultCallback<PlayHistoryPage>() {

            @Override
            public void onError(ApiClient client, ApiError e) {
                // The error overlay appears only when nothing is listed yet, so a failed later
                // page leaves the loaded rows on screen. Its refresh button retries from offset 0.
                if (historyItems.isEmpty()) {
                    blankView = LayoutInflater.from(VideoHistoryActivity.this).inflate(R.layout.layout_blank, null, false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    TextView refreshBlank = (TextView) blankView.findViewById(R.id.refresh_blank);
                    refreshBlank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestHistory(0, 10);
                        }
                    });
                    addContentView(blankView, params);
                }
                loading = false;
            }

            @Override
            public void onSuccess(ApiClient client, PlayHistoryPage results) {
                // Offset 0 means a fresh first page, so the earlier rows are dropped. Other
                // offsets append to the list.
                if (offset == 0) historyItems.clear();
                historyResponse = results;
                if (null != results && results.items.size() > 0) {
                    for (int i = 0; i < results.items.size(); i++) {
                        PlayHistoryPage.PlayHistoryItem item = results.items.get(i);
                        // Rows with zero total duration are skipped, which keeps the percentage
                        // below from dividing by zero. Example: playDuration 30 and duration 120
                        // give a progress of 30*100/120 = 25.
                        if (item.duration != 0)
                            historyItems.add(new HistoryItem(item.cover, (int) (item.playDuration * 100 / item.duration), (int) item.playDuration, item.episodeNumber-1, item.title,item.albumId));
                    }
                }
                adapter.notifyDataSetChanged();
                // Shows a no-data overlay, with its refresh button hidden, when the list is still
                // empty after this page.
                if (historyItems.isEmpty()) {
                    blankView = LayoutInflater.from(VideoHistoryActivity.this).inflate(R.layout.layout_blank, null, false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    TextView errorText = (TextView) blankView.findViewById(R.id.text_error);
                    errorText.setText("暂无数据");
                    TextView refreshBlank = (TextView) blankView.findViewById(R.id.refresh_blank);
                    refreshBlank.setVisibility(View.GONE);
                    addContentView(blankView, params);
                }
                loading = false;
            }
        });
    }

    /**
     * position indexes historyItems, the same list the adapter displays.
     */
    private void openVideo(int position){
        Intent intent = new Intent(this,VideoWatchActivity.class);
        intent.putExtra("videoItem",historyItems.get(position).id);
        startActivity(intent);
    }

}

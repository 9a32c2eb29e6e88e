/*
 * Watches a RecyclerView's scrolling and asks a listener for more data when the user stops
 * scrolling with the footer of a LoadMoreAdapter in view. The constructor reads the layout manager
 * once, sets the adapter's mode and span count from it, and registers itself as a scroll listener.
 * Nothing happens until setEnabled(true), which also turns on the adapter's footer. Once a load
 * starts, the loading flag blocks further requests until onLoadFinished clears it and restores the
 * footer hint.
 */
package cn.dordetia.android.client.list;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private LoadMoreAdapter loadMoreAdapter;

    private LoadMoreListener listener;

    /**
     * Captured at construction, so a layout manager set on the RecyclerView later is not seen.
     */
    private RecyclerView.LayoutManager layoutManager;

    private boolean loading = false;

    private boolean enabled = false;


    public LoadMoreScrollListener(RecyclerView recyclerView, LoadMoreAdapter adapter) {
        layoutManager = recyclerView.getLayoutManager();
        this.loadMoreAdapter = adapter;
        // GridLayoutManager extends LinearLayoutManager, so the grid check has to come first.
        if (layoutManager instanceof GridLayoutManager) {
            loadMoreAdapter.setMode(2);
            loadMoreAdapter.setSpanCount(((GridLayoutManager) layoutManager).getSpanCount());
        } else if (layoutManager instanceof LinearLayoutManager) {
            loadMoreAdapter.setMode(1);
        }

        // 注册为滚动监听
        recyclerView.addOnScrollListener(this);
        // Returning false leaves touches unconsumed so normal scrolling continues; it replaces any
        // touch listener set earlier on the RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (!enabled) {
            return;
        }

        //滚动停止
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {


            //Grid
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                // A new lookup is set on every idle stop. It gives the full span count to the
                // position equal to layoutManager.getItemCount() - 1 while enabled; every other position
                // spans 1.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // enabled is read each time a span size is requested, not when the lookup
                        // is installed.
                        return enabled ? (position == layoutManager.getItemCount() - 1 ? gridManager.getSpanCount() : 1) : 1;
                    }
                });
            }

            //Linear
            if (layoutManager instanceof LinearLayoutManager) {
                // A grid manager is also a LinearLayoutManager, so grid layouts reach this branch
                // too after the lookup is set.
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                int lastPosition = linearManager.findLastVisibleItemPosition();

                //倒数第二个时
                if (lastPosition == layoutManager.getItemCount() - 2) {
                    int completelyVisible = linearManager.findFirstCompletelyVisibleItemPosition();
                    View lastView = linearManager.findViewByPosition(lastPosition);
                    if (lastView == null) {
                        return;
                    }
                    // Space between the bottom of that row and the list's inner bottom edge; the
                    // scroll happens only when it is positive and item 0 is not completely
                    // visible.
                    int gap = (recyclerView.getBottom() - recyclerView.getPaddingBottom() - lastView.getBottom());
                    if (gap > 0 && completelyVisible != 0) {
                        // 向上回滚 gap 距离
                        recyclerView.smoothScrollBy(0, -gap);
                    }

                } else if (lastPosition == layoutManager.getItemCount() - 1 ) {
                    // Set before calling the listener so another idle stop during the load cannot
                    // fire a second request.
                    loading = true;
                    loadMoreAdapter.setLoading(true);
                    if (null != listener) {
                        listener.onLoadMore();
                    }
                }
            }
        }


    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // The adapter's footer exists only while loading more is enabled.
            loadMoreAdapter.setHasMore(enabled);
        }
    }

    //调用时一定在主线程
    public void onLoadFinished() {
        // Clears the flag so the next idle stop at the footer can start another load.
        loading = false;
        loadMoreAdapter.setLoading(false);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.listener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}

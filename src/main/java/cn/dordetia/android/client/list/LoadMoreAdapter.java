/*
 * Wraps another RecyclerView adapter and, while hasMore is set, appends one footer row showing
 * either a loading message with a progress bar or a pull-up hint. Positions below the wrapped
 * count are delegated to the wrapped adapter, and the footer is always the last position. In grid
 * mode (2) the count is padded with blank cells so the footer starts on a fresh row, which needs
 * spanCount to be set first. The footer holder is created once and cached, and setLoading writes
 * into that cached holder.
 */
package cn.dordetia.android.client.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dordetia.android.client.R;

public class LoadMoreAdapter extends RecyclerView.Adapter {
    /**
     * View type reserved for the footer; it must not collide with any view type the wrapped
     * adapter returns.
     */
    private static final int TYPE_LOAD_MORE = 0x3FFFFFFF;

    private RecyclerView.Adapter wrapped;

    private boolean hasMore = false;

    /**
     * 1 means linear and 2 means grid, and only getItemCount reads it; neither setMode nor
     * setSpanCount notifies observers, so a change shows only after the next full rebind.
     */
    private int mode = 1;

    private int spanCount;

    private LoadMoreHolder footerHolder;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.wrapped = adapter;
    }

    /**
     * @param mode 设置layout mode：1 为线性布局，2 为网格布局
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }
    }

    public void setSpanCount(int spanCount) {
        if (spanCount != this.spanCount) {
            this.spanCount = spanCount;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            // Only one footer holder is ever created, and later requests for the footer type
            // return the same instance, which setLoading relies on.
            if (null == footerHolder) {
                View view = View.inflate(parent.getContext(), R.layout.item_load_more,null);
                footerHolder = new LoadMoreHolder(view);
            }
            return footerHolder;
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position is skipped here, so its text and progress state come only from
        // setLoading.
        if (!hasMore || position != getItemCount() - 1) {
            if (position < wrapped.getItemCount()) {
                // Holders are recycled, so visibility is reset before delegating to the wrapped
                // adapter.
                holder.itemView.setVisibility(View.VISIBLE);
                wrapped.onBindViewHolder(holder, position);
            } else {
                // Filler cells added in grid mode are kept invisible so they still occupy their
                // grid cell.
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    //加上loading item
    @Override
    public int getItemCount() {
        if (mode == 1) {
            return hasMore ? wrapped.getItemCount() + 1 : wrapped.getItemCount();
        }
        if (!hasMore) {
            return wrapped.getItemCount();
        }

        // Example: 7 items with spanCount 3 gives rem 1 and a count of 7 + 1 + 2 = 10, so
        // positions 7 and 8 are blank and 9 is the footer; 6 items give 7. spanCount must be
        // non-zero here because it is the divisor.
        int rem = wrapped.getItemCount() % spanCount;
        if (rem == 0) {
            return wrapped.getItemCount() + 1;
        }
        return wrapped.getItemCount() + 1 + (spanCount - rem);
    }

    //如果是最后一个就返回loading类型的ViewType，否则采用wrapped的ViewType
    @Override
    public int getItemViewType(int position) {
        if (hasMore && position == getItemCount() - 1) {
            return TYPE_LOAD_MORE;
        }
        return wrapped.getItemViewType(position);
    }

    public void setHasMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            // The item count depends on hasMore, so the whole list is refreshed.
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }
    }

    class LoadMoreHolder extends RecyclerView.ViewHolder {

        TextView text;
        ProgressBar progressBar;
        RelativeLayout container;

        LoadMoreHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.item_load_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_load_pb);
            container = (RelativeLayout) itemView.findViewById(R.id.relativeLyout);
        }

        void setText(CharSequence t) {
            text.setText(t);
        }

        void setProgressVisible(boolean visible) {
            // GONE takes the progress bar and its container out of the layout instead of only
            // hiding them.
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Requires the footer holder to exist, which means onCreateViewHolder has created the footer
     * at least once.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            footerHolder.setText("正在加载...");
            footerHolder.setProgressVisible(true);
        } else {
            footerHolder.setText("上拉加载更多");
            footerHolder.setProgressVisible(false);
        }
    }
}

/*
 * Feeds a RecyclerView, normally a grid, with video album cards, section title rows, an optional
 * header at position 0 and an optional load-more footer that drives paging. The caller appends
 * each page with addVideos and flags in-flight requests with setLoading. Binding the footer asks
 * OnLoadMoreListener for the next page while nothing is loading and the last page has not arrived.
 * Row positions map to the videos list by subtracting headerCount. Taps on covers and title rows
 * are posted to EventBus as AlbumClickEvent and TitleClickEvent, and onAttachedToRecyclerView
 * makes every non-card row span the full grid width.
 */
package cn.dordetia.android.client.view.tab;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dordetia.android.client.R;
import cn.dordetia.android.client.event.AlbumClickEvent;
import cn.dordetia.android.client.event.TitleClickEvent;
import cn.dordetia.android.client.model.GridItem;
import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.view.transform.RoundedCornersTransform;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Row layout: first come headerCount leading rows, with the header row at position 0 counting as
 * one. Then come the videos, then one load-more row when a load-more view or layout is set.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener  {
    /**
     * The adapter's own list: the constructor and addVideos add the given items into it rather
     * than keeping the caller's list.
     */
    private ArrayList<GridItem> videos = new ArrayList<>();

    /**
     * Number of rows before the first video. Each setHeaderView call adds one, and clearVideos and
     * resetHeaderCount set it back to 0.
     */
    private int headerCount = 0;

    private Context context;

    /**
     * While true, the footer shows its loading state and no further onLoadMore call is made.
     */
    private boolean loading;

    /**
     * Set by each addVideos call. Once it is true, the footer stops requesting pages.
     */
    private boolean isLastPage;

    private View loadMoreView;

    private int loadMoreLayoutRes;

    private View headerView;

    private int headerLayoutRes;

    /**
     * These view type constants sit just below Integer.MAX_VALUE, so they cannot clash with the 0
     * returned for ordinary cards.
     */
    private static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE - 2;

    private static final int HEADER_VIEW_TYPE = Integer.MAX_VALUE - 3;

    private static final int TITLE_VIEW_TYPE = Integer.MAX_VALUE - 4;

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    /**
     * Optional. Without it, the footer is shown but never requests a page.
     */
    private OnLoadMoreListener loadMoreListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type goes through createVideoViewHolder, which picks the layout and the
        // holder's fields from viewType.
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createVideoViewHolder returns a VideoViewHolder for every view
        // type.
        bindViewHolder((VideoViewHolder) holder, position);
    }

    public VideoAdapter(Context context, ArrayList<GridItem> videos) {
        this.context = context;
        // A null list leaves the adapter empty instead of failing.
        if(videos!=null){
            this.videos.addAll(videos);
        }
    }

    /**
     * Also zeroes headerCount, while headerView stays set.
     */
    public void clearVideos() {
        headerCount = 0;
        // Nothing here notifies the RecyclerView, so the caller has to do that after changing the
        // data.
        videos.clear();
    }

    public void resetHeaderCount() {
        headerCount= 0;
    }

    public void addVideos(ArrayList<GridItem> videos, boolean isLastPage) {
        Log.v("VideoRecyclerAdapter", "isLast is " + isLastPage);
        if (videos != null) {
            this.videos.addAll(videos);
        }
        // Takes effect the next time the footer binds. A null list still updates the flag.
        this.isLastPage = isLastPage;
    }

    /**
     * A footer row exists whenever a loadMoreView or a nonzero layout resource is set, whether or
     * not more pages remain.
     */
    private boolean hasLoadMoreRow() {
        return loadMoreView != null || loadMoreLayoutRes != 0;
    }

    private boolean hasHeader() {
        return headerView != null || headerLayoutRes != 0;
    }

    private boolean isLoadMorePosition(int position) {

        // True only when a load-more view or layout is set. With headerCount 1 and 20 videos, the
        // load-more row is position 21.
        return hasLoadMoreRow() ? position >= videos.size() + headerCount : false;
    }

    private boolean isHeaderPosition(int position) {
        // The header row is always position 0.
        return hasHeader() ? position == 0 : false;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run footer first, then header, then the GridItem's isTitle flag. Anything
        // else is an ordinary card.
        if (isLoadMorePosition(position)) {
            return LOAD_MORE_VIEW_TYPE;
        } else if(isHeaderPosition(position)){
            return HEADER_VIEW_TYPE;
        } else if (!(position - headerCount < 0) && videos.get(position - headerCount).isTitle) {
            return TITLE_VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_desc:
                // R.id.video_desc is a card's cover image, whose album_id tag bindViewHolder set
                // from the album id.
                EventBus.getDefault().post(
                        new AlbumClickEvent(String.valueOf(view.getTag(R.id.album_id))));
                break;
            case R.id.recommend_item_ly:
                // This tag comes from GridItem.categoryId in bindViewHolder, and the cast needs
                // an Integer there.
                EventBus.getDefault().post(new TitleClickEvent((Integer) view.getTag(R.id.title_id)));
                break;
            default:
                break;
        }
    }

    /**
     * The load-more row is built from loadMoreView or loadMoreLayoutRes, and the header row from
     * headerView or headerLayoutRes.
     */
    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == LOAD_MORE_VIEW_TYPE) {
            // A supplied loadMoreView or headerView is used as is, not inflated, so the same
            // instance backs every holder made for that type.
            view = loadMoreView != null ? loadMoreView : LayoutInflater.from(parent.getContext())
                    .inflate(loadMoreLayoutRes, parent, false);
        } else if(viewType == HEADER_VIEW_TYPE){
            view = headerView != null ? headerView : LayoutInflater.from(parent.getContext())
                    .inflate(headerLayoutRes, parent, false);
        } else if (viewType == TITLE_VIEW_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album_title,
                    parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_grid_item,
                    parent, false);
        }
        return new VideoViewHolder(view,viewType);
    }

    public void bindViewHolder(final VideoViewHolder holder, final int position) {
        Log.v("tagggg", "bind position is " + position);
        // Header rows bind nothing.
        if(getItemViewType(position)==HEADER_VIEW_TYPE){
            return;
        } else if (isLoadMorePosition(position)) {
            Log.v("VideoRecyclerAdapter", String.format(
                    "mIsLastPage is %s, position is %s, (position - mHeaderCount) / PAGE_NUM == 0 id %s",
                    isLastPage,
                    position, (position - headerCount) / 10 == 0));
            // The cast requires a GridLayoutManager as the RecyclerView's layout manager.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.loadMoreLayout
                    .getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.loadMoreLayout.setLayoutParams(params);
            // Binding the footer is what asks for a page. It does so only while loading is false,
            // the list is not empty and isLastPage is false, so setLoading(true) is what keeps a
            // rebind from asking again.
            if (loadMoreListener != null && !loading  && this.videos.size()>0 && !isLastPage) {
                // Page from position: with headerCount 1 and 10 videos the footer is at 11, giving
                // (11 - 1 - 1) / 10 + 1 = 1. With 20 videos it is at 21, giving 2.
                loadMoreListener
                        .onLoadMore((position - headerCount - 1) / 10 + 1);
                Log.v("VideoRecyclerAdapter", String.format(
                        "position is %d, mHeaderCount is %d, (position-mHeaderCount)/PAGE_NUM+1 %d",
                        position, headerCount, (position - headerCount) / 10 + 1));
            }
            // With headerCount 1 and 7 videos the footer is at 8, and (8 - 1) / 10 is 0, so one
            // short final page hides the footer's layout.
            if (isLastPage && ((position - headerCount) / 10 == 0)) {
                // 如果isLast并这是第一页是，隐藏scroll layout
                holder.loadMoreLayout.setVisibility(View.GONE);
                holder.loadMoreButton.setVisibility(View.GONE);
                holder.emptyText.setVisibility(View.GONE);
            } else if (loading) {
                holder.loadMoreLayout.setVisibility(View.VISIBLE);
                holder.loadMoreButton.setVisibility(View.GONE);
                holder.emptyText.setVisibility(View.VISIBLE);
            } else {
                holder.loadMoreLayout.setVisibility(View.VISIBLE);
                holder.loadMoreButton.setVisibility(View.VISIBLE);
                holder.emptyText.setVisibility(View.GONE);
            }

            return;
        } else if (getItemViewType(position) == TITLE_VIEW_TYPE) {
            // A title that is the first video entry hides its line_total view.
            if ((position - headerCount)==0) {
                holder.totalLine.setVisibility(View.GONE);
            } else {
                holder.totalLine.setVisibility(View.VISIBLE);
            }
            holder.leftTitle.setText(videos.get(position - headerCount).categoryName);
            holder.recommendItem
                    .setTag(R.id.title_id, videos.get(position - headerCount).categoryId);
            holder.recommendItem.setOnClickListener(this);
            return;
        }
        holder.openNumText.setText(String.format("播放%s次",
                videos.get(position - headerCount).album.virtualNum));
        // A cover that is already measured is loaded at its own size, posted to the view. One not
        // yet measured gets a fixed 486 by 294 resize, since Picasso's centerCrop needs a target
        // size from resize.
        if (holder.coverImage.getWidth() != 0 && holder.coverImage.getHeight() != 0) {
            final String cover = videos.get(position - headerCount).album.cover;
            holder.coverImage.post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(context)
                            .load(cover)
                            .centerCrop().resize(holder.coverImage.getWidth(),
                            holder.coverImage.getHeight())
                            .transform(new RoundedCornersTransform(ViewUtils.dpToPx(6), 0))
                            .into(holder.coverImage);
                }
            });
        } else {
            Picasso.with(context).load(videos.get(position - headerCount).album.cover)
                    .centerCrop().resize(486, 294)
                    .transform(new RoundedCornersTransform(ViewUtils.dpToPx(6), 0))
                    .into(holder.coverImage);
        }
        holder.titleText.setText(videos.get(position - headerCount).album.title);
        holder.detailText.setText(videos.get(position - headerCount).album.description);
        holder.coverImage
                .setTag(R.id.album_id, videos.get(position - headerCount).album.id);
        holder.coverImage.setOnClickListener(this);
        // Types 1, 2 and 3 pick the badge text and background. Any other type hides the badge,
        // which also clears one left visible by a recycled holder.
        if (videos.get(position - headerCount).album.type == 1) {
            holder.typeLabel.setVisibility(View.VISIBLE);
            holder.typeLabel.setText("推荐");
            holder.typeLabel.setBackgroundResource(R.drawable.video_recommend);
        } else if(videos.get(position - headerCount).album.type == 2){
            holder.typeLabel.setVisibility(View.VISIBLE);
            holder.typeLabel.setText("付费");
            holder.typeLabel.setBackgroundResource(R.drawable.video_type_origin);
        } else  if(videos.get(position - headerCount).album.type == 3){
            holder.typeLabel.setVisibility(View.VISIBLE);
            holder.typeLabel.setText("最新");
            holder.typeLabel.setBackgroundResource(R.drawable.video_type);
        } else {
            holder.typeLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Kept so ordinary cards still get whatever span sizes the layout manager used before.
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();

            // load-more, header and title rows span the full width
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isLoadMorePosition(position) || isHeaderPosition(position) || getItemViewType(position) == TITLE_VIEW_TYPE) {
                        return gridLayoutManager.getSpanCount();
                    } else if (originalLookup != null) {
                        return originalLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public int getItemCount() {
        // For example, headerCount 1, 20 videos and a load-more layout give 22 rows.
        return videos.size() + headerCount + (hasLoadMoreRow() ? 1 : 0);
    }

    public void setLoading(boolean loading){
        this.loading = loading;
    }

    public void setLoadMoreLayoutRes(int loadMoreLayoutRes) {
        this.loadMoreLayoutRes = loadMoreLayoutRes;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Each call adds one leading row to headerCount but keeps only the latest view.
        headerCount++;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Only the fields for its view type are looked up and the rest stay null, so a holder must be
     * bound as the type it was built for.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;

        private TextView openNumText;

        private TextView titleText;

        private TextView detailText;

        private TextView typeLabel;

        private LinearLayout loadMoreLayout;

        private LinearLayout loadMoreButton;

        private TextView emptyText;

        private TextView leftTitle;

        private TextView rightCategory;

        private View totalLine;

        private LinearLayout recommendItem;

        public VideoViewHolder(View itemView, int type) {
            super(itemView);
            if (type == LOAD_MORE_VIEW_TYPE) {
                loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.ly_load_more);
                loadMoreButton = (LinearLayout) itemView.findViewById(R.id.load_more);
                emptyText = (TextView) itemView.findViewById(R.id.text_empty);
            } else if (type == TITLE_VIEW_TYPE) {
                leftTitle = (TextView) itemView.findViewById(R.id.left_title);
                rightCategory = (TextView) itemView.findViewById(R.id.right_category);
                totalLine = itemView.findViewById(R.id.line_total);
                recommendItem = (LinearLayout) itemView.findViewById(R.id.recommend_item_ly);
            } else {
                coverImage = (ImageView) itemView.findViewById(R.id.video_desc);
                openNumText = (TextView) itemView.findViewById(R.id.open_num);
                titleText = (TextView) itemView.findViewById(R.id.title);
                detailText = (TextView) itemView.findViewById(R.id.detail);
                typeLabel = (TextView) itemView.findViewById(R.id.video_type);
            }
        }
    }
}

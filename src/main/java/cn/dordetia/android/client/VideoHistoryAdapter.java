/*
 * Binds each HistoryItem to a row with a cover, a name and a progress percentage, and forwards
 * taps to the action listener. Paging is driven from binding: binding one of the last two rows
 * makes it work out the next page number from that row's position and a fixed page size of ten.
 * The owner appends the new entries to the same list and notifies the adapter.
 * setOnHistoryActionListener must be called before the first bind, because binding itself can call
 * onLoadMore.
 */
package cn.dordetia.android.client;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dordetia.android.client.model.HistoryItem;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists play history entries and asks its listener for the next page as the user nears the end.
 */
public class VideoHistoryAdapter extends RecyclerView.Adapter {

    private List<HistoryItem> videos;

    /**
     * onItemClick carries the adapter position of the tapped row, and onLoadMore carries the page
     * number and page size to fetch.
     */
    public interface OnHistoryActionListener {
        void onItemClick(View v, int position);

        void onLoadMore(int page, int pageSize);
    }

    private Context context;

    public VideoHistoryAdapter(Context context, List<HistoryItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    private OnHistoryActionListener actionListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoHistoryHolder) holder, position);
    }

    public VideoHistoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_video_search_item, parent, false);
        return new VideoHistoryHolder(view);

    }

    public void setOnHistoryActionListener(OnHistoryActionListener listener) {
        this.actionListener = listener;
    }

    public void bindItem(final VideoHistoryHolder holder, int position) {
        if (!videos.isEmpty()) {
            Picasso.with(context).load(videos.get(position).imgUrl).into(holder.cover);
            holder.nameView.setText(videos.get(position).name);
            holder.progressView.setText(String.valueOf(videos.get(position).progress) + "%");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // The position is read at click time so it reflects the row's current place in
                    // the list.
                    actionListener.onItemClick(holder.itemView, pos);
                }
            });
            // request the next page when binding one of the last two items
            if (videos.size() - position <= 2) {
                // With 10 entries, binding position 8 gives 8/10+1 = page 1; with 20 entries,
                // position 18 gives page 2. Positions 8 and 9 both ask for page 1, and rebinding
                // while scrolling asks again, so the listener has to tolerate repeated requests
                // for the same page.
                actionListener.onLoadMore(position / DEFAULT_PAGE_SIZE + 1, DEFAULT_PAGE_SIZE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows at all; there is no placeholder here.
        if (videos.isEmpty()) {
            return 0;
        }
        else {
            return videos.size();
        }
    }

    /**
     * Used both to turn a position into a page number and as the page size sent to the listener,
     * so it must match the server's page size.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    public static class VideoHistoryHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView nameView;
        TextView progressView;

        public VideoHistoryHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.video_image);
            nameView = (TextView) view.findViewById(R.id.name);
            progressView = (TextView) view.findViewById(R.id.progress);
        }
    }
}

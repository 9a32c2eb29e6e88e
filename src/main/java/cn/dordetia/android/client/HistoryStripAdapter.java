/*
 * Shows a short strip of play-history entries, with a cover, a name and a progress percentage for
 * each. When the history list is empty it shows a single placeholder row inflated from
 * layout_empty, marked by view type -1. When the list is not empty it shows at most the first five
 * entries. Taps are passed to the listener with the row's current adapter position.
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

public class HistoryStripAdapter extends RecyclerView.Adapter {

    private List<HistoryItem> episodes;


    private Context context;

    private OnItemClickListener itemClickListener;

    public HistoryStripAdapter(Context context, List<HistoryItem> episodes) {
        this.context = context;
        this.episodes = episodes;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list gives the single placeholder row type -1; otherwise the default type is
        // used for every row.
        if (episodes.size() <= 0) {
            return -1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VideoItemHolder createHolder(ViewGroup parent, int viewType) {
        // The placeholder reuses VideoItemHolder, but bindItem never touches its views because it
        // does nothing while the list is empty.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_empty, parent, false);
            return new VideoItemHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_video_item, parent, false);
        return new VideoItemHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoItemHolder) holder, position);
    }

    public void bindItem(final VideoItemHolder holder, int position) {
        // An empty list means the row is the placeholder, so there is nothing to bind.
        if (!episodes.isEmpty()) {
            Picasso.with(context).load(episodes.get(position).imgUrl).into(holder.cover);
            holder.nameView.setText(episodes.get(position).name);
            // Progress is shown as a whole percentage, for example 42 becomes "42%".
            holder.progressView.setText(String.valueOf(episodes.get(position).progress) + "%");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, so it stays
                    // correct if rows move; setOnItemClickListener must have been called before
                    // any tap.
                    int pos = holder.getAdapterPosition();
                    itemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // For example, 0 entries gives 1 placeholder row, 3 entries give 3 rows and 8 entries give
        // 5 rows, so entries after the fifth are never shown.
        if (episodes.isEmpty()) {
            return 1;
        }
        else if (episodes.size() > 5) {
            return 5;
        }
        else {
            return episodes.size();
        }
    }

    public static class VideoItemHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView progressView;
        TextView nameView;
        public VideoItemHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.history_img);
            progressView = (TextView) view.findViewById(R.id.progress);
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

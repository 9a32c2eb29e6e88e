/*
 * Shows an album's episodes in a RecyclerView, one row per VideoItem with its cover, title and
 * description, and highlights the row whose position equals the selected index. onCreateViewHolder
 * and onBindViewHolder hand off to createHolder and bindItem, which do the real work. A tap on a
 * row only reports that row's position to the listener. The adapter never moves its own highlight,
 * so the caller must call setSelectedIndex and then notify the adapter for the highlight to
 * change.
 */
package cn.dordetia.android.client;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dordetia.android.client.api.AlbumDetail;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EpisodeNumberAdapter extends RecyclerView.Adapter {

    private ArrayList<AlbumDetail.VideoItem> episodeList;

    /**
     * Position in episodeList that is drawn highlighted; a value outside 0..size-1 leaves every
     * row in the normal colours.
     */
    private int selectedIndex;

    public interface OnEpisodeSelectListener {
        void onEpisodeSelected (int position);
    }

    private Context context;

    private OnEpisodeSelectListener selectListener;

    public EpisodeNumberAdapter(Context context, ArrayList<AlbumDetail.VideoItem> episodeList, int selectedIndex, OnEpisodeSelectListener listener) {
        this.context = context;
        this.episodeList = episodeList;
        this.selectedIndex = selectedIndex;
        this.selectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds because createHolder builds nothing but EpisodeNumberHolder,
        // whatever the view type.
        bindItem((EpisodeNumberHolder) holder, position);
    }

    public EpisodeNumberHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item_number, parent, false);
        return new EpisodeNumberHolder(view);
    }

    @Override
    public int getItemCount() {
        return episodeList.size();
    }

    public void bindItem(final EpisodeNumberHolder holder, final int position) {
        // Both branches set both colours because a recycled holder keeps the colours of the row it
        // showed before.
        if (selectedIndex == position) {
            holder.detailView.setTextColor(0xff33BCFF);
            holder.nameView.setTextColor(0xff33BCFF);
        } else {
            holder.detailView.setTextColor(0xff999999);
            holder.nameView.setTextColor(0xff333333);
        }
        Picasso.with(context).load(episodeList.get(position).cover).into(holder.cover);
        holder.detailView.setText(episodeList.get(position).description);
        holder.nameView.setText(episodeList.get(position).title);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and the listener is called
                // directly, so the constructor must be given a listener.
                selectListener.onEpisodeSelected(position);
            }
        });
    }
    /**
     * Stores the index only; rows are redrawn with the new highlight after the caller notifies the
     * adapter.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }
    public static class EpisodeNumberHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView nameView;
        private TextView detailView;
        public EpisodeNumberHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.video_picture);
            nameView = (TextView) view.findViewById(R.id.video_name_small);
            detailView = (TextView) view.findViewById(R.id.video_detail_small);
        }
    }
}

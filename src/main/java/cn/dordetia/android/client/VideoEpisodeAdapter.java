/*
 * Lists an album's episodes as buttons, marks the selected one with an icon instead of its number,
 * and reports clicks and page requests to one listener. The item count is episodeCount, which is
 * set apart from the episode list in videoDetail, so that list must hold at least that many
 * entries. setEpisodeCount and setSelectedEpisode do not notify, so the caller must refresh the
 * adapter after either.
 */
package cn.dordetia.android.client;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.dordetia.android.client.api.AlbumDetail;

public class VideoEpisodeAdapter extends RecyclerView.Adapter<VideoEpisodeAdapter.EpisodeHolder> {

    private AlbumDetail videoDetail;
    /**
     * Zero-based position of the selected episode, compared directly with the bound position.
     */
    private int selectedEpisode;
    private Context context;
    private int episodeCount;
    public interface OnEpisodeSelectListener {
        void onEpisodeSelected(int position);
        void onPageRequested(int page, int size);
    }
    private OnEpisodeSelectListener selectListener;

    @Override
    public EpisodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEpisodeHolder(parent, viewType);
    }

    public VideoEpisodeAdapter(
            Context context,
            int selectedEpisode,
            int episodeCount,
            AlbumDetail videoDetail,
            OnEpisodeSelectListener selectListener) {
        this.context = context;
        this.selectedEpisode = selectedEpisode;
        this.episodeCount = episodeCount;
        this.videoDetail = videoDetail;
        this.selectListener = selectListener;
    }


    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    @Override
    public int getItemCount() {
        return episodeCount;
    }

    public EpisodeHolder createEpisodeHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_episode_item, parent, false);
        return new EpisodeHolder(view);
    }


    public static class EpisodeHolder extends RecyclerView.ViewHolder {
        private Button episodeButton;

        public EpisodeHolder(View itemView) {
            super(itemView);
            episodeButton = (Button) itemView.findViewById(R.id.episode);
        }
    }
    @Override
    public void onBindViewHolder(VideoEpisodeAdapter.EpisodeHolder holder, int position) {
        bindEpisode(holder, position);
    }
    public void setSelectedEpisode(int selectedEpisode){
        this.selectedEpisode = selectedEpisode;
    }
    public void bindEpisode(EpisodeHolder holder,final int position) {

        // The selected button shows no number, only the choose_play background; other buttons show
        // episodeNumber from the list entry at the same position. Both branches set text and
        // background, so a recycled holder keeps no old state.
        if (position == selectedEpisode) {
            holder.episodeButton.setText("");
            holder.episodeButton.setBackgroundResource(R.drawable.choose_play);
        }  else {
            holder.episodeButton.setText(String.valueOf(videoDetail.content.videoItemArrayList.get(position).episodeNumber));
            holder.episodeButton.setBackgroundResource(R.drawable.episode_bg);
        }

        holder.episodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this holder was bound.
                selectListener.onEpisodeSelected(position);
            }
        });
        Log.v("VideoWatchActivity", String.format("position is %d", position));
        // request the next page when the last items are bound
        if (episodeCount - position <= 2) {
            // Pages are zero-based with 50 per page, the first load being page 0: with 100
            // episodes, binding 98 or 99 asks for page 2. Every bind of the last two positions
            // fires again, so the listener must tolerate repeated requests.
            int page = position / 50 + 1;
            selectListener.onPageRequested(page, 50);
            Log.v("VideoWatchActivity", String.format("page is %d", page));
        }

    }


}

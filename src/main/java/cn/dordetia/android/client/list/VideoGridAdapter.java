/*
 * Binds a list of album entries to grid cards showing a cover, play count, title, description and
 * a label. Binding posts the cover load to the cover view's message queue so Picasso runs after
 * pending layout, resizing to the view's measured size when known and to a fixed size otherwise,
 * with 6 dp rounded corners. A tap on a cover passes the album id to the listener given at
 * construction.
 */
package cn.dordetia.android.client.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dordetia.android.client.R;
import cn.dordetia.android.client.api.AlbumData;
import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.view.transform.RoundedCornersTransform;

import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so changes to the caller's list show through getItemCount but still need
     * the adapter's notify calls.
     */
    private final List<AlbumData.AlbumInfo> videos;

    private Context context;

    private OnVideoClickListener listener;

    public VideoGridAdapter(Context context, List<AlbumData.AlbumInfo> albums, OnVideoClickListener listener) {
        this.context = context;
        this.videos = albums;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }


    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView openNum;
        TextView title;
        TextView detail;
        TextView type;

        VideoViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.video_desc);
            openNum = (TextView) itemView.findViewById(R.id.open_num);
            title = (TextView) itemView.findViewById(R.id.title);
            detail = (TextView) itemView.findViewById(R.id.detail);
            type = (TextView) itemView.findViewById(R.id.video_type);
        }
    }

    public VideoViewHolder createVideoHolder(ViewGroup parent, int viewType) {

        // Inflation uses the application context, so the activity theme of the parent is not
        // applied to the card.
        Context context = parent.getContext().getApplicationContext();

        // A null root means the XML root's layout params are not applied at inflate time.
        return new VideoViewHolder(View.inflate(
                context, R.layout.layout_video_grid_item, null
        ));
    }

    public void bindVideo(final VideoViewHolder holder, int position) {
        final AlbumData.AlbumInfo album = videos.get(position);

        // The count is formatted with %s, so virtualNum is shown through its string form whatever
        // its type.
        holder.openNum.setText(String.format("播放%s次", album.virtualNum));

        // Checked at bind time: a holder bound before its first layout has zero size, and Picasso
        // rejects a resize to 0 by 0, so the fixed 486 by 294 is used even if the view has been
        // measured by the time the runnable runs.
        if (holder.cover.getWidth() == 0 || holder.cover.getHeight() == 0) {
            holder.cover.post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(context)
                            .load(album.cover)
                            .centerCrop()
                            .resize(486, 294)
                            .transform(new RoundedCornersTransform(ViewUtils.dpToPx(6.0F), 0))
                            .into(holder.cover);
                }
            });
        } else {
            holder.cover.post(new Runnable() {
                @Override
                public void run() {
                    // Width and height are read when the runnable runs, after any pending layout
                    // pass.
                    Picasso.with(context)
                            .load(album.cover)
                            .centerCrop()
                            .resize(holder.cover.getWidth(), holder.cover.getHeight())
                            .transform(new RoundedCornersTransform(ViewUtils.dpToPx(6.0F), 0))
                            .into(holder.cover);
                }
            });
        }
        holder.title.setText(album.title);
        holder.detail.setText(album.description);

        // Every card shows the same VIP label; visibility is set on each bind because holders are
        // recycled.
        holder.type.setVisibility(View.VISIBLE);
        holder.type.setText("VIP");
        holder.type.setBackgroundResource(R.drawable.video_type_origin);


        // Each bind replaces the recycled holder's earlier click listener; listener must be
        // non-null because it is called without a check.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoClick(album.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    public interface OnVideoClickListener {
        void onVideoClick(long videoId);
    }
}

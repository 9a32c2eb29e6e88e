/*
 * Shows search results with a title, an optional type tag and a cover image, and reports clicks by
 * adapter position. The adapter keeps the caller's list reference, so the caller changes that list
 * and then notifies the adapter. Each bind resets the tag and cover visibility, because holders
 * are recycled between items.
 */
package cn.dordetia.android.client;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dordetia.android.client.model.SearchItem;

import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoSearchAdapter extends RecyclerView.Adapter<VideoSearchAdapter.VideoSearchHolder> {
    private Context context;
    private List<SearchItem> items;
    private OnItemClickListener itemClickListener;

    @Override
    public VideoSearchAdapter.VideoSearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public VideoSearchAdapter(Context context, List<SearchItem> items) {
        this.context = context;
        this.items = items;
    }

    public VideoSearchAdapter.VideoSearchHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_search_item, parent, false);
        return new VideoSearchHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(VideoSearchAdapter.VideoSearchHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final VideoSearchHolder holder, int position) {
        if (!items.isEmpty()) {
            // Types "1", "3" and "4" show a tag; "0" and any other value hide it, so a recycled
            // holder keeps no old tag.
            if ("0".equals(items.get(position).type)) {
                holder.typeText.setVisibility(View.GONE);
            } else if ("1".equals(items.get(position).type)) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setBackgroundResource(R.drawable.textview_green);
                holder.typeText.setText("推荐");
            } else if ("3".equals(items.get(position).type)) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setBackgroundResource(R.drawable.textview_blue);
                holder.typeText.setText("最新");
            }else if ("4".equals(items.get(position).type)) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setBackgroundResource(R.drawable.textview_orange);
                holder.typeText.setText("VIP");
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
            // A videoId of -100 hides the whole cover area and skips loading an image; other items
            // load their cover URL with Picasso.
            if(items.get(position).videoId == -100){
                holder.abImageLayout.setVisibility(View.GONE);
            }else {
                holder.abImageLayout.setVisibility(View.VISIBLE);
                Picasso.with(context).load(items.get(position).cover).into(holder.coverImage);
            }
            holder.titleText.setText(items.get(position).title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position when the click happens, so it stays correct
                    // after items move. It can be RecyclerView.NO_POSITION (-1) while updates are
                    // pending or after removal. The listener must already be set.
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Both branches give items.size(); the empty check mirrors the guard in bindItem.
        return items.isEmpty() ? 0 : items.size();
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class VideoSearchHolder extends RecyclerView.ViewHolder {


        AbsoluteLayout abImageLayout;
        ImageView coverImage;
        TextView titleText;
        TextView progressText;
        TextView typeText;

        public VideoSearchHolder(View itemView) {
            super(itemView);
            abImageLayout = (AbsoluteLayout) itemView.findViewById(R.id.ab_image);
            coverImage = (ImageView) itemView.findViewById(R.id.video_image);
            titleText = (TextView) itemView.findViewById(R.id.name);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            progressText = (TextView) itemView.findViewById(R.id.progress);
        }
    }
}

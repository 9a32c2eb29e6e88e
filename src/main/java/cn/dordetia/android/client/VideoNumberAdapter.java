/*
 * Shows the numbers 1 to totalCount, highlights the selected one and reports clicks to a listener.
 * selectedNumber is one-based while positions are zero-based.
 */
package cn.dordetia.android.client;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class VideoNumberAdapter extends RecyclerView.Adapter<VideoNumberAdapter.NumberHolder> {

    private int totalCount;
    private int selectedNumber;

    private OnNumberClickListener listener;

    @Override
    public VideoNumberAdapter.NumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNumberHolder(parent, viewType);
    }

    public VideoNumberAdapter(
            int totalCount,
            int selectedNumber) {
        this.totalCount = totalCount;
        this.selectedNumber = selectedNumber;
    }

    public void setOnNumberClickListener(OnNumberClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedNumber(int selectedNumber) {
        this.selectedNumber = selectedNumber;
        // Redraws every item so the old highlight is cleared.
        notifyDataSetChanged();
    }

    public VideoNumberAdapter.NumberHolder createNumberHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_number_item, parent, false);
        return new NumberHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoNumberAdapter.NumberHolder holder, int position) {
        bindNumber(holder, position);
    }

    public void bindNumber(final NumberHolder holder, final int position) {
        holder.numberText.setText(String.valueOf(position+1));
        // selectedNumber 3 highlights position 2, which displays 3; a value of 0 highlights
        // nothing.
        if (position == selectedNumber-1){
            holder.numberText.setBackgroundResource(R.drawable.video_number_select);
        } else{
            holder.numberText.setBackgroundResource(R.drawable.video_number_background);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the zero-based position captured at bind time. The listener must be set
                // before any click arrives.
                listener.onNumberClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    public interface OnNumberClickListener {
        void onNumberClick(View view, int position);
    }


    public static class NumberHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        public NumberHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.number);
        }
    }
}

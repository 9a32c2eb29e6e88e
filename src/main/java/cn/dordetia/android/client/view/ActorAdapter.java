/*
 * Binds a list of actor entries to RecyclerView rows, each showing name, description, role and a
 * round avatar. onCreateViewHolder inflates the row layout and the holder looks up its child views
 * once; onBindViewHolder fills them for each position. When hasDirector is set, row 0 shows the
 * director label instead of the description label, and the last row hides its divider.
 */
package cn.dordetia.android.client.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dordetia.android.client.R;
import cn.dordetia.android.client.api.AlbumDetail;
import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.view.transform.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ActorAdapter extends RecyclerView.Adapter<ActorAdapter.ActorViewHolder> {

    private Context context;

    /**
     * The caller's list itself, not a copy, so changes the caller makes to it alter the item count
     * and the bound content.
     */
    private ArrayList<AlbumDetail.ActorInfo> actors;

    /**
     * True when the album has a director, who is then the first row and shows the director label.
     */
    private boolean hasDirector;


    public ActorAdapter(Context context, ArrayList<AlbumDetail.ActorInfo> list, boolean hasDirector) {
        this.context = context;
        this.actors = list;
        this.hasDirector = hasDirector;
    }

    @Override
    public ActorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row layout params from the
        // RecyclerView, which attaches the row itself.
        View actorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_actor_item, parent, false);
        ActorViewHolder actorViewHolder = new ActorViewHolder(actorView);
        return actorViewHolder;
    }

    @Override
    public int getItemCount() {
        return actors.size();
    }

    @Override
    public void onBindViewHolder(ActorViewHolder holder, final int position) {

        // Both branches set both labels, so a reused holder that showed the director label on row
        // 0 is reset when it is bound to a later row.
        if (hasDirector && position == 0) {
            holder.directorView.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.directorView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(actors.get(position).actorName);

        holder.detailView.setText(actors.get(position).description);

        holder.roleView.setText(actors.get(position).roleName);

        // The avatar is center cropped, made round and sized to 56 dp square; if loading fails,
        // the small default head image is shown.
        Picasso.with(context).load(actors.get(position).avatar).centerCrop().transform(new CircleTransform())
                .resize(ViewUtils.dpToPx(context, 56.0F), ViewUtils.dpToPx(context, 56.0F)).error(R.drawable.mine_head_small).into(holder.photoView);

        // With a single actor, row 0 is both the last row and, if hasDirector is set, the director
        // row.
        if (position == (actors.size() - 1)) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

    }

    public static class ActorViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;

        private TextView nameView;

        private TextView detailView;

        private TextView directorView, roleView, descView;

        private View lineView;

        public ActorViewHolder(View actorView) {
            super(actorView);
            photoView = (ImageView) actorView.findViewById(R.id.actor_photo);
            nameView = (TextView) actorView.findViewById(R.id.actor_name);
            detailView = (TextView) actorView.findViewById(R.id.actor_detail);
            directorView = (TextView) actorView.findViewById(R.id.director_text);
            roleView = (TextView) actorView.findViewById(R.id.role_name);
            descView = (TextView) actorView.findViewById(R.id.shi_desc);
            lineView = actorView.findViewById(R.id.line_actor);
        }
    }
}

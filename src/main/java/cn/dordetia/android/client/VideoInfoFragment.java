/*
 * Fills the information panel of the watch screen for one album: a header, a horizontal episode
 * selector, an actor list and a separate intro panel that swaps with the main panel. The album and
 * the current episode come from the fragment arguments. An episode can be chosen by a tap in
 * VideoEpisodeAdapter or by a PlayEpisodeEvent on the EventBus; both go through onEpisodeSelected,
 * which asks the hosting VideoWatchActivity to play it and then moves the highlight. Requests for
 * more episode pages are passed to that activity unless the album content is marked as the last
 * page. The hosting activity must be a VideoWatchActivity because of the casts.
 */
package cn.dordetia.android.client;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dordetia.android.client.api.AlbumDetail;
import cn.dordetia.android.client.event.PlayEpisodeEvent;
import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.view.ActorAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoInfoFragment extends BaseFragment implements View.OnClickListener, VideoEpisodeAdapter.OnEpisodeSelectListener {

    private LinearLayout infoLayout;
    private LinearLayout introLayout;
    private TextView titleView;
    private TextView playCountView;
    private TextView episodeCountView;
    private RecyclerView episodeRecyclerView;
    private RecyclerView actorRecyclerView;
    private TextView episodeDetailButton;

    private RelativeLayout selectLayout;

    private LinearLayout descriptionLayout;
    private TextView descriptionView;

    private ImageView backButton;
    private TextView playCountIntroView;
    private TextView introView;
    private TextView introTitleView;

    private RecyclerView.LayoutManager episodeLayoutManager;
    private RecyclerView.LayoutManager actorLayoutManager;
    private VideoEpisodeAdapter episodeAdapter;
    private ActorAdapter actorAdapter;

    /**
     * The album being shown; it is read from the arguments, replaced by updateAlbum, and its actor
     * list is changed in place by onResume.
     */
    private AlbumDetail albumResult;

    /**
     * Episode number that is highlighted in the selector and passed to VideoListActivity.
     */
    private int currentEpisode;

    /**
     * Becomes true once a director is seen and is never set back to false; it is passed to
     * ActorAdapter.
     */
    private boolean hasDirector = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroy, so events can arrive for as
        // long as the fragment exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.layout_video_info, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments must carry "video_number" and "album_result", and the album must have its
        // albumItem and content set, since everything below reads them.
        currentEpisode = arguments.getInt("video_number");
        albumResult = (AlbumDetail) arguments.getSerializable("album_result");


        titleView = (TextView) view.findViewById(R.id.video_name);
        playCountView = (TextView) view.findViewById(R.id.play_times);
        episodeCountView = (TextView) view.findViewById(R.id.video_number);
        episodeRecyclerView = (RecyclerView) view.findViewById(R.id.video_select);
        actorRecyclerView = (RecyclerView) view.findViewById(R.id.actors_detail);
        episodeDetailButton = (TextView) view.findViewById(R.id.episode_detail);

        // The episode count text and the episode detail button both go to onClick, which tells
        // them apart by view id.
        episodeCountView.setOnClickListener(this);

        infoLayout = (LinearLayout) view.findViewById(R.id.ly_video_info);
        introLayout = (LinearLayout) view.findViewById(R.id.ly_jianjie);

        episodeDetailButton.setOnClickListener(this);

        selectLayout = (RelativeLayout) view.findViewById(R.id.select_layout);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.video_detail_desc_ly);
        descriptionView = (TextView) view.findViewById(R.id.description_video_detail);

        backButton = (ImageView) view.findViewById(R.id.back);
        // Reverses what a tap on the episode detail button does: hides the intro panel and shows
        // the main panel again.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introLayout.setVisibility(LinearLayout.GONE);
                infoLayout.setVisibility(LinearLayout.VISIBLE);
            }
        });

        playCountIntroView = (TextView) view.findViewById(R.id.play_times_jianjie);
        introView = (TextView) view.findViewById(R.id.description);
        introTitleView = (TextView) view.findViewById(R.id.name_jianjie);

        // The header is filled once here; updateAlbum does not fill it again.
        bindHeaderViews();



        episodeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // The adapter gets the current episode, the episode count, the whole album and this
        // fragment as the listener for selections and page requests.
        episodeAdapter = new VideoEpisodeAdapter(getActivity(), currentEpisode, albumResult.content.videoItemArrayList.size(), albumResult, this);
        Log.v("222wwww", String.format("his is %s , size is", albumResult.albumItem.historyEpisode, albumResult.content.videoItemArrayList.size()));
        episodeRecyclerView.setLayoutManager(episodeLayoutManager);
        episodeRecyclerView.setAdapter(episodeAdapter);
        episodeRecyclerView.addItemDecoration(new SpacingItemDecoration(ViewUtils.dpToPx(getActivity(), 10.0F)));

        // An album with exactly one video needs no selector, so the album description is shown in
        // its place.
        if (albumResult.content.videoItemArrayList.size() == 1) {
            episodeRecyclerView.setVisibility(RecyclerView.GONE);
            selectLayout.setVisibility(LinearLayout.GONE);
            descriptionLayout.setVisibility(LinearLayout.VISIBLE);
            descriptionView.setText(albumResult.albumItem.description);
        }

        // The actor layout manager is only created here; it is attached in onResume together with
        // a new adapter.
        actorLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (albumResult.directorInfo != null) {
            hasDirector = true;
        }
        // Puts the director at the head of the actor list, as an ActorInfo with an empty second
        // field, when the list is empty or its first name is not the director's name as compared
        // with != on the String references.
        if (albumResult.directorInfo != null && (albumResult.actorInfoArrayList.isEmpty() || albumResult.actorInfoArrayList.get(0).actorName != albumResult.directorInfo.actorName)) {
            AlbumDetail.ActorInfo actorInfo = new AlbumDetail.ActorInfo(albumResult.directorInfo.actorName, "", albumResult.directorInfo.avatar, albumResult.directorInfo.description);
            albumResult.actorInfoArrayList.add(0, actorInfo);
        }

        // A new ActorAdapter is built on every resume over the list as it is after the director
        // step.
        actorAdapter = new ActorAdapter(getActivity(), albumResult.actorInfoArrayList, hasDirector);
        actorRecyclerView.setLayoutManager(actorLayoutManager);
        actorRecyclerView.setAdapter(actorAdapter);
        episodeAdapter.notifyDataSetChanged();
        actorAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps in the new album and updates only the episode count of the existing adapter; the
     * header and intro keep their old text, and the actors follow on the next onResume.
     */
    public void updateAlbum(AlbumDetail albumInfo) {
        albumResult = albumInfo;
        episodeAdapter.setEpisodeCount(albumInfo.content.videoItemArrayList.size());
        episodeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Filled only when the intro panel is opened, so it always shows the album held at that
     * moment.
     */
    private void bindIntroViews () {
        playCountIntroView.setText(String.format("播放%d次", albumResult.albumItem.virtualNum));
        introView.setText(albumResult.albumItem.description);
        introTitleView.setText(albumResult.albumItem.title);
    }
    private void bindHeaderViews() {
        titleView.setText(String.format("%s", albumResult.albumItem.title));
        playCountView.setText(String.format("播放%s次", albumResult.albumItem.virtualNum));
        // For example, updateNum 12 and totalNum 40 give "更新至12集/共40集".
        episodeCountView.setText(String.format("更新至%s集/共%s集", albumResult.albumItem.updateNum, albumResult.albumItem.totalNum));
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.episode_detail:
                infoLayout.setVisibility(LinearLayout.GONE);
                introLayout.setVisibility(LinearLayout.VISIBLE);
                bindIntroViews();
                break;
            case R.id.video_number:
                // Opens the full episode list and passes the current episode, the list of videos,
                // and the album's id and title.
                Intent intent = new Intent(getActivity(), VideoListActivity.class);
                intent.putExtra("video_num", currentEpisode);
                intent.putExtra("video_list", albumResult.content.videoItemArrayList);
                intent.putExtra("album_id", albumResult.albumItem.id);
                intent.putExtra("album_name", albumResult.albumItem.title);
                startActivity(intent);
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlayNextReceive(PlayEpisodeEvent event) {
        onEpisodeSelected(event.getEpisode());
    }

    /**
     * Playback is started first, and then the stored episode and the adapter's highlight are
     * updated and redrawn.
     */
    @Override
    public void onEpisodeSelected(int episodeNum) {
        ((VideoWatchActivity) getActivity()).playEpisode(episodeNum);
        currentEpisode = episodeNum;
        episodeAdapter.setSelectedEpisode(episodeNum);
        episodeAdapter.notifyDataSetChanged();
        titleView.setText(String.format("%s", albumResult.albumItem.title));
    }

    @Override
    public void onPageRequested(int targetPage, int pageSize) {
        // isLast belongs to the album held now, so once updateAlbum installs a last page, no
        // further pages are requested.
        if (!albumResult.content.isLast) {
            ((VideoWatchActivity) getActivity()).loadPage(targetPage, pageSize);
        }
    }

    // Right spacing after every episode, plus a wider margin before the first and after the last one
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With spacing at 10dp, position 0 gets 20dp on its left and 10dp on its right, middle
            // rows get 10dp on the right only, and the row at totalNum - 1 gets 20dp on the right;
            // the last row is found from the album's totalNum, not from the adapter's item count.
            outRect.right = spacing;
            // During removal animations this can be RecyclerView.NO_POSITION (-1); such a view
            // then gets only the right spacing unless totalNum is 0.
            int position = parent.getChildAdapterPosition(view);

            if (position == 0) {
                outRect.left = ViewUtils.dpToPx(App.getInstance(), 20.0F);
            } else if (position == albumResult.albumItem.totalNum - 1) {
                outRect.right = ViewUtils.dpToPx(App.getInstance(), 20.0F);

            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
        }
    }
}

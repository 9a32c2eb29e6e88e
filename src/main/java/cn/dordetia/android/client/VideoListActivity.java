/*
 * Lists an album's episodes, passed in by the caller, and lets the user pick one to play. onCreate
 * reads the episode list, current index, album id and album name from the Intent, then highlights
 * and scrolls to the current index. onEpisodeSelected turns a pick into a VideoWatchActivity
 * launch and closes this screen.
 */
package cn.dordetia.android.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.dordetia.android.client.api.AlbumDetail;
import cn.dordetia.android.client.model.HistoryItem;

import java.util.ArrayList;

/**
 * 选集页面
 */
public class VideoListActivity extends BaseActivity implements EpisodeNumberAdapter.OnEpisodeSelectListener {
    private RecyclerView videoList;
    private EpisodeNumberAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Index of the episode that is currently playing. It defaults to 0 when the caller omits it.
     */
    private int videoNum;
    private ArrayList<AlbumDetail.VideoItem> videos;
    private long albumId;
    private String albumName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitleEnabled(true);
        View contentView = getLayoutInflater().inflate(R.layout.layout_video_list,null,false);
        super.setContentView(contentView, null);
        setTitle2("剧情选集");
        setRightText("");

        videoList = (RecyclerView) findViewById(R.id.video_list);
        Intent intent = getIntent();
        videoNum = intent.getIntExtra("video_num", 0);
        albumId = intent.getLongExtra("album_id", 0);
        albumName = intent.getStringExtra("album_name");
        // The list arrives as a Serializable extra and is cast back to an ArrayList of VideoItem.
        videos = (ArrayList<AlbumDetail.VideoItem>) intent.getSerializableExtra("video_list");
        layoutManager = new LinearLayoutManager(this, 1, false);
        adapter = new EpisodeNumberAdapter(this, videos, videoNum, this);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(adapter);
        videoList.scrollToPosition(videoNum);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEpisodeSelected(int index) {
        adapter.setSelectedIndex(index);
        adapter.notifyDataSetChanged();
        // Progress and play position start at 0 for a picked episode. The list index is stored as
        // the episode number, which is sent below as video_num.
        HistoryItem episode = new HistoryItem(videos.get(index).cover, 0, 0, index, albumName,albumId);
        Intent i = new Intent();
        i.setClass(this, VideoWatchActivity.class);
        // CLEAR_TOP brings an existing VideoWatchActivity in the task forward and removes the
        // activities above it, instead of stacking another copy. finish then closes this picker.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("videoItem", episode.id);
        i.putExtra("video_num", episode.number);
        startActivity(i);
        finish();
    }
}

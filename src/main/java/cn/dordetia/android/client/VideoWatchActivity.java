/*
 * Plays the episodes of one album, keyed by the "videoItem" Long extra, and shows album details in
 * a fragment container. onCreate wires the views and asks requestAlbumDetail for page 0 (50 items)
 * as a new album. requestAlbumDetail is guarded by the loading flag and stores that result or
 * appends later pages requested through loadPage. It then picks the start episode and chooses a
 * membership dialog, a purchase view, playback or an info view. albumDetail, playRecord and
 * currentVideoNumber are shared by the network callbacks, episode navigation (playEpisode,
 * onNextClick, onPlayRequest) and the progress callback, which reports history and closes the
 * screen in portrait. Horizontal swipes compute a seek target in onFastForwardScroll that
 * onTouchUp applies, and orientation changes switch the player in and out of fullscreen.
 */
package cn.dordetia.android.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.api.AlbumApi;
import cn.dordetia.android.client.api.AlbumDetail;
import cn.dordetia.android.client.api.VideoHistoryReportApi;
import cn.dordetia.android.client.manager.DanmakuManager;
import cn.dordetia.android.client.manager.VideoHistoryManager;
import cn.dordetia.android.client.model.HistoryItem;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.AccountUtils;
import cn.dordetia.android.client.util.ViewUtils;

public class VideoWatchActivity extends BaseActivity implements View.OnClickListener, CommonVideoView.VideoControlListener {
    private final String tag = "VideoWatchActivity";

    private CommonVideoView videoView;
    private ShowChangeLayout gestureOverlay;
    private TextView selectVideo;
    private ImageView bulletScreenButton;

    private RecyclerView numberRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private VideoNumberAdapter numberAdapter;

    private FrameLayout videoInfoContainer;
    private TextView refreshButton;
    private LinearLayout errorDetailLayout;
    private RelativeLayout errorInfoLayout;
    private TextView errorBackButton;
    private PopupWindow numberPopup;
    /**
     * Request code for the comment-writing screen; onActivityResult matches it to send the
     * returned text as a danmaku.
     */
    private final int bulletScreenRequestCode = 1;
    private final int pendingRequestCode = 2;

    /**
     * Playback record for the album: episode index, position, percentage, name and cover.
     * requestAlbumDetail fills it from the server's history, and the progress callback fills it
     * from the player.
     */
    private HistoryItem playRecord = new HistoryItem();
    private VideoHistoryManager historyStore;

    /**
     * Highest page already requested through loadPage; set back to 0 whenever a new-album result
     * arrives.
     */
    private int loadedPage = 0;
    /**
     * True while an album request is in flight; requestAlbumDetail drops any call made meanwhile,
     * and both of its callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Album key from the "videoItem" extra; it is sent with every page request and passed on to
     * VipPayActivity.
     */
    private Long videoItemId;
    /**
     * Seek target from the latest fast-forward scroll, in the player's duration units, which
     * splitTime treats as milliseconds; onTouchUp applies it.
     */
    private int seekProgress = 0;
    private int lastProgress = 0;

    /**
     * Album and every episode loaded so far; later pages are appended to its list, so indexes
     * already in use keep pointing at the same episodes.
     */
    private AlbumDetail albumDetail;

    /**
     * Index of the playing episode in albumDetail's list, used by next and copied into the history
     * record.
     */
    private int currentVideoNumber;

    /**
     * Created once; showAlbumInfo gives it fresh arguments for a new album, and later pages reach
     * it through updateAlbum.
     */
    private VideoInfoFragment albumInfoFragment = new VideoInfoFragment();


    /**
     * Turns a millisecond position into {minutes, seconds} with integer division; minutes do not
     * wrap at an hour, so 125,500 gives {2, 5} and 3,725,000 gives {62, 5}.
     */
    private int[] splitTime(int progress) {
        int[] times = new int[2];
        int seconds = progress / 1000;
        times[0] = seconds / 60;
        times[1] = seconds % 60;
        return times;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT > 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
            View statusBarView = contentView.getChildAt(0);
            //移除假的 View
            if (statusBarView != null && statusBarView.getLayoutParams() != null &&
                    statusBarView.getLayoutParams().height == getStatusBarHeight()) {
                contentView.removeView(statusBarView);
            }

            if (contentView.getChildAt(0) != null) {
                ViewCompat.setFitsSystemWindows(contentView.getChildAt(0), false);
            }
        }

        // In portrait the fullscreen flag is cleared so the status bar shows; landscape keeps it.
        if (isPortrait()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_video_watch);

        videoItemId = (Long) getIntent().getSerializableExtra("videoItem");
        // playRecord is created with the field, so this copies the number of a fresh record.
        if (playRecord != null) {
            currentVideoNumber = playRecord.number;
        }

        videoView = (CommonVideoView) findViewById(R.id.video_view);
        gestureOverlay = (ShowChangeLayout) findViewById(R.id.scl);
        selectVideo = (TextView) findViewById(R.id.select_video);
        bulletScreenButton = (ImageView) findViewById(R.id.bulletscreen_write);
        errorInfoLayout = (RelativeLayout) findViewById(R.id.error_info);
        refreshButton = (TextView) findViewById(R.id.refresh);
        errorDetailLayout = (LinearLayout) findViewById(R.id.error_detail);
        videoInfoContainer = (FrameLayout) findViewById(R.id.fragment_video_info);
        errorBackButton = (TextView) findViewById(R.id.error_back);

        refreshButton.setOnClickListener(this);
        selectVideo.setOnClickListener(this);
        bulletScreenButton.setOnClickListener(this);
        videoView.setControlListener(this);

        errorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // In portrait this callback fills playRecord, reports the position to the server and
        // closes the screen; in landscape it only rotates back to portrait and leaves fullscreen.
        videoView.setCallback(new CommonVideoView.ProgressCallback() {
            @Override
            public void onProgress(int percentage, int progress) {
                if (isPortrait()) {
                    historyStore = VideoHistoryManager.getInstance();
                    playRecord.time = progress;
                    playRecord.progress = percentage;
                    // A negative currentVideoNumber keeps the index already in the record.
                    if (currentVideoNumber >= 0) {
                        playRecord.number = currentVideoNumber;
                    }
                    // The size check keeps get() in range when no album or too few episodes are
                    // loaded; the cover then stays as it was.
                    if (albumDetail != null && albumDetail.content.videoItemArrayList.size() > playRecord.number) {
                        playRecord.imgUrl = albumDetail.content.videoItemArrayList.get(playRecord.number).cover;
                    }


                    // Both ids stay 0 when no album is loaded or the index is past the loaded
                    // list, and the report is still sent with them.
                    long videoId = 0, albumId = 0;
                    if (albumDetail != null && albumDetail.content.videoItemArrayList.size() > playRecord.number) {
                        videoId = albumDetail.content.videoItemArrayList.get(playRecord.number).id;
                        albumId = albumDetail.albumItem.id;
                        Log.v(tag, "videoId is , albumId is" + videoId + albumId);
                    }
                    Log.v(tag, "videoId is , albumId is  " + videoId + albumId);
                    // The report's outcome is ignored, and finish() runs right after the call
                    // without waiting for it.
                    VideoHistoryReportApi.reportVideoHistory(videoId, albumId, progress, new ResultCallback<Void>() {
                        @Override
                        public void onError(ApiClient client, ApiError error) {

                        }

                        @Override
                        public void onSuccess(ApiClient client, Void result) {

                        }
                    });
                    finish();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoView.exitFullScreen();
                }
            }
        });

        // The first request runs whether or not the user is logged in; the branch below only
        // decides which views show.
        requestAlbumDetail(videoItemId, 0, 50, true);
        if (!AccountUtils.isLoggedIn(this)) {
            // Logged-out users see the error panel in place of the player and the album info.
            videoView.setVisibility(View.GONE);
            errorInfoLayout.setVisibility(View.VISIBLE);
            errorDetailLayout.setVisibility(View.VISIBLE);
            videoInfoContainer.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            errorInfoLayout.setVisibility(View.GONE);
            videoInfoContainer.setVisibility(View.VISIBLE);
            errorDetailLayout.setVisibility(View.GONE);
        }
    }

    private boolean shouldLoadPage(int page) {
        // loadedPage advances before the request is sent, so each page is asked for at most once
        // through loadPage. loadPage asks only while no other load is running.
        if (loadedPage < page) {
            loadedPage = page;
            Log.v(tag, "needLoad");
            return true;
        }
        return false;
    }

    /**
     * Asks for a further page only when no request is running and the page is newer than
     * loadedPage; the result is merged into albumDetail and passed to the fragment.
     */
    public void loadPage(int page, int pageSize) {
        if (!loading && shouldLoadPage(page)) {
            Log.v(tag, "getAlbumDetail");
            requestAlbumDetail(videoItemId, page, pageSize, false);
        }
    }

    /**
     * Loads one page of the album and on success updates albumDetail, the start episode and the
     * player; newAlbum marks a first load or a refresh.
     */
    private void requestAlbumDetail(final Long videoId, final int page, int pageSize, final boolean newAlbum) {
        Log.v(tag, String.format("mIsloading %s page%d", String.valueOf(loading), page));
        if (loading) {
            return;
        }
        loading = true;
        AlbumApi.getAlbumVideos(videoId, page, pageSize, new ResultCallback<AlbumDetail>() {

            @Override
            public void onError(ApiClient client, ApiError error) {
                // Any failure shows the membership dialog; it cannot be cancelled, and both
                // buttons close this screen, the positive one after opening VipPayActivity for
                // this album.
                loading = false;
                new AlertDialog.Builder(VideoWatchActivity.this).setTitle("提示").setMessage("会员用户可观看，是否开通会员？").setCancelable(false).setNegativeButton("取消", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(VideoWatchActivity.this, VipPayActivity.class);
                        intent.putExtra("videoItem", videoItemId);
                        intent.putExtra("isVideoItem", true);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
            }

            @Override
            public void onSuccess(ApiClient client, AlbumDetail result) {
                Log.v(tag, String.format("success %d", result.actorInfoArrayList.size()));

                // Later pages are appended to the first result, and isLast is taken from the
                // newest page. The first page of a new album is stored as is.
                if (albumDetail != null && !newAlbum) {
                    for (AlbumDetail.VideoItem videoItem : result.content.videoItemArrayList) {
                        albumDetail.content.videoItemArrayList.add(videoItem);
                    }
                    albumDetail.content.isLast = result.content.isLast;
                } else {
                    albumDetail = result;
                }
                // Start episode is the last loaded index whose episodeNumber equals the server's
                // historyEpisode, else 0; this runs for every page, so a match on a later page
                // moves it.
                playRecord.number = 0;
                for (int i = 0; i < albumDetail.content.videoItemArrayList.size(); i++) {
                    if (albumDetail.content.videoItemArrayList.get(i).episodeNumber == result.albumItem.historyEpisode) {
                        playRecord.number = i;
                    }
                }
                // An episode chosen in the full episode list (VideoListActivity) plays instead.
                playRecord.number = getIntent().getIntExtra("video_num", playRecord.number);
                // Percentage watched from history, e.g. historyDuration 450 of totalTime 1800
                // gives 25; 100L makes the product long, and a zero total gives 0 instead of
                // dividing by zero.
                playRecord.time = result.albumItem.historyDuration;
                if (result.albumItem.totalTime == 0) {
                    playRecord.progress = 0;
                } else {
                    playRecord.progress = (int) (result.albumItem.historyDuration * 100L / result.albumItem.totalTime);
                }
                playRecord.name = result.albumItem.title;
                // For a new album the checks run in order: no access shows the membership dialog,
                // a priced unpaid album shows the purchase view, autoplay starts playback,
                // otherwise only the episode info shows.
                if (!newAlbum) {
                    // A later page only grows the episode list; the playing episode goes on.
                } else if (result.isPlay.equals("0")) {//用户是否有权限看该专辑
                    new AlertDialog.Builder(VideoWatchActivity.this).setTitle("提示").setMessage("会员用户可观看，是否开通会员？").setCancelable(false).setNegativeButton("取消", new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(VideoWatchActivity.this, VipPayActivity.class);
                            intent.putExtra("videoItem", videoItemId);
                            intent.putExtra("isVideoItem", true);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
                } else if (albumDetail.albumItem.price != 0 && (!albumDetail.albumItem.isPay)) {
                    videoView.showPurchaseView(albumDetail);
                } else if (AccountUtils.shouldAutoPlay()) {
                    // Starts at the chosen episode at the percentage taken from history.
                    videoView.playEpisode(albumDetail, playRecord.number, playRecord.progress);
                    videoView.disableOrientationBullets();
                } else {
                    videoView.showNonWifiVideoInfo(albumDetail, playRecord.number);
                }

                if (newAlbum) {
                    // Next and back count from the episode that starts here.
                    currentVideoNumber = playRecord.number;
                    // Paging starts over for the album just loaded.
                    loadedPage = 0;
                    showAlbumInfo();
                } else {
                    albumInfoFragment.updateAlbum(albumDetail);
                }
                // Cleared only after the player and fragment are updated, so any request made
                // during that work is dropped.
                loading = false;
            }
        });
    }

    /**
     * Arguments last given to albumInfoFragment: the start index and the whole album.
     */
    private Bundle bundle;

    /**
     * Arguments are set before the finishing check. The commit may come after the state is saved,
     * so it allows the state loss.
     */
    private void showAlbumInfo() {
        bundle = new Bundle();
        bundle.putInt("video_number", playRecord.number);
        bundle.putSerializable("album_result", albumDetail);
        albumInfoFragment.setArguments(bundle);
        if (isFinishing()) {
            return;
        }
        try {
            getFragmentManager().beginTransaction().replace(R.id.fragment_video_info, albumInfoFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs first; ids not listed here are left to it.
        switch (view.getId()) {
            case R.id.select_video:
                // A fresh popup is built on each click: a 4-column grid of episode numbers where a
                // tap shows the 1-based number and marks it selected, without changing the playing
                // episode.
                View container = View.inflate(VideoWatchActivity.this, R.layout.layout_video_number, null);

                numberRecyclerView = (RecyclerView) container.findViewById(R.id.recyclerview);
                layoutManager = new GridLayoutManager(VideoWatchActivity.this, 4);
                numberAdapter = new VideoNumberAdapter(23, 4);
                numberAdapter.setOnNumberClickListener(new VideoNumberAdapter.OnNumberClickListener() {
                    @Override
                    public void onNumberClick(View view, int position) {
                        Toast.makeText(VideoWatchActivity.this, String.format("集数%d", position + 1), Toast.LENGTH_SHORT).show();
                        numberAdapter.setSelectedNumber(position + 1);
                    }
                });
                numberRecyclerView.setAdapter(numberAdapter);
                numberRecyclerView.setLayoutManager(layoutManager);
                // 248 dp wide, full height and focusable, shown at the right edge of the player.
                numberPopup = new PopupWindow(container, ViewUtils.dpToPx(VideoWatchActivity.this, 248.0f), WindowManager.LayoutParams.MATCH_PARENT, true);
                numberPopup.setOutsideTouchable(true);
                numberPopup.setBackgroundDrawable(new BitmapDrawable());
                numberPopup.showAtLocation(videoView, Gravity.RIGHT, 0, 0);
                break;
            case R.id.bulletscreen_write:
                // The written text comes back in onActivityResult under this request code.
                startActivityForResult(new Intent(VideoWatchActivity.this, BulletScreenWrite.class), bulletScreenRequestCode);
                break;
            case R.id.refresh:
                // Retry asks for page 0 again as a new album, which replaces the one held.
                requestAlbumDetail(videoItemId, 0, 50, true);
                break;
        }
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        // The key path below sets the same code, so the caller gets 502 whichever way back is
        // pressed.
        setResult(502);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(502);
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case bulletScreenRequestCode:
                // A null intent sends nothing; otherwise the text goes out at the player's current
                // position and clickStartButton is called.
                if (data != null) {
                    String text = data.getStringExtra("content");
                    DanmakuManager.getInstance().sendDanmaku(videoView.getPosition(), text);
                    videoView.clickStartButton();
                }
                break;
        }
    }

    /**
     * System status bar height in pixels from the platform dimen; 0 if the resource is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape enters fullscreen with orientation bullets on; any other orientation leaves
        // fullscreen and turns them off.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.enterFullScreen();
            videoView.enableOrientationBullets();
            videoView.setOrientationBulletFlag(true);
        } else {
            videoView.exitFullScreen();
            videoView.disableOrientationBullets();
            videoView.setOrientationBulletFlag(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus on API 19 and up, immersive sticky mode is set again,
        // hiding both bars until the user swipes them in.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onPause() {
        // Danmaku pauses before super.onPause and restarts after super.onResume; it is released in
        // onDestroy.
        videoView.pauseDanmaku();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.startDanmaku();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.releaseDanmaku();
    }


    /**
     * Plays the episode at position from its start, unless the album has a price and is unpaid,
     * which shows the purchase view and leaves currentVideoNumber as it was. The next button hides
     * on the last loaded episode, which need not be the album's last while more pages remain.
     */
    public void playEpisode(int position) {
        if (albumDetail.albumItem.price != 0 && (!albumDetail.albumItem.isPay)) {
            videoView.showPurchaseView(albumDetail);
        } else {
            videoView.playEpisode(albumDetail, position, 0);
            currentVideoNumber = position;
            if (position == (albumDetail.content.videoItemArrayList.size() - 1)) {
                videoView.hideNextButton();
            }
        }
    }

    @Override
    public void onNextClick() {
        // currentVideoNumber is raised before the call, so it moves on even when playEpisode shows
        // the purchase view; from 3 it tries index 4.
        int currentPosition = ++currentVideoNumber;

        playEpisode(currentPosition);
    }

    @Override
    public void onPlayRequest(int percentage) {
        // Plays playRecord.number, set when the album loaded or by the progress callback, at the
        // given percentage; in portrait orientation bullets are turned off.
        videoView.playEpisode(albumDetail, playRecord.number, percentage);
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            videoView.disableOrientationBullets();
        }
    }

    @Override
    public void onBuyClick() {
        finish();
    }

    /**
     * Down, single tap, double tap, volume and brightness gestures do nothing here; only the seek
     * scroll and touch-up act.
     */
    @Override
    public void onDown(MotionEvent event) {

    }

    @Override
    public void onSingleTap(MotionEvent event) {

    }

    @Override
    public void onDoubleTap(MotionEvent event) {

    }

    @Override
    public void onVolumeScroll(MotionEvent oldEvent, MotionEvent newEvent, float xPercent,
            float yPercent)
    {

    }

    @Override
    public void onBrightnessScroll(MotionEvent oldEvent, MotionEvent newEvent, float xPercent,
            float yPercent)
    {

    }

    @Override
    public void onFastForwardScroll(MotionEvent oldEvent, MotionEvent newEvent, float xPercent,
            float yPercent)
    {
        // A swipe across six view widths spans the whole duration. With width 1080, viewLen is
        // 6480, so a 540 px swipe right over a 600,000 ms video adds 600,000 × 540 / 6480 =
        // 50,000.
        int duration = (int) videoView.getDuration();
        int oldProgress = videoView.getOldProgress();
        Log.d(tag, "onFF_REWGesture: duration: " + duration);
        Log.d(tag, "onFF_REWGesture: oldProgress: " + oldProgress);
        float deltaXRight = newEvent.getX() - oldEvent.getX();
        int viewLen = videoView.getWidth() * 6;
        Log.d(tag, "onFF_REWGesture: offset " + deltaXRight);
        Log.d(tag, "onFF_REWGesture: viewLen()" + viewLen);
        // Right moves forward and is capped at the duration; left or zero offset shows the rewind
        // icon and stops at 0.
        if (deltaXRight > 0) {
            gestureOverlay.setImageResource(R.drawable.ff);
            seekProgress=(int) (oldProgress + (deltaXRight / viewLen) * duration);
            Log.d(tag, "onFF_REWGesture: newProgress1: " + seekProgress);
            if (seekProgress > duration) {
                seekProgress = duration;
            }
        } else {
            gestureOverlay.setImageResource(R.drawable.fr);
            seekProgress=(int) (oldProgress + (deltaXRight / viewLen) * duration);
            if (seekProgress < 0) {
                seekProgress = 0;
            }
        }
        // Target and total are both shown on the overlay as minutes and seconds.
        int[] time = splitTime(seekProgress);
        int[] timeSum = splitTime(duration);
        Log.d(tag, "onFF_REWGesture: newProgress: " + seekProgress);
        Log.d(tag, "onFF_REWGesture: time: " + time);
        Log.d(tag, "onFF_REWGesture: timeSum: " + timeSum);
        gestureOverlay.setTime(time, timeSum);
        gestureOverlay.show();

    }

    @Override
    public void onTouchUp(MotionEvent event) {
        // Applies the target stored by the last fast-forward scroll when the finger lifts.
        videoView.seekTo(seekProgress);
    }
}

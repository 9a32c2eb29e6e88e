/*
 * Hosts one VodPlayer at a time inside a layout that holds the surface, the danmaku layer, the
 * control bar and two panels, and keeps playback, the time label and the danmaku feed in step.
 * playEpisode builds a fresh player whose prepared listener seeks to the start share and calls
 * startPlay, which posts progressTask. That task reschedules itself every second while playing and
 * hands each elapsed window of comments to the danmaku view, with danmakuPosition as the window
 * start they share. pausePlay, completion and releasePlayer remove the task. A GestureDetector
 * classifies each drag once and forwards it to the VideoControlListener, and EventBus registration
 * follows window attach and detach.
 */
package cn.dordetia.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dordetia.android.client.api.AlbumDetail;
import cn.dordetia.android.client.api.HomepageData;
import cn.dordetia.android.client.api.PlayCountRequest;
import cn.dordetia.android.client.event.PlayEpisodeEvent;
import cn.dordetia.android.client.event.FlagPair;
import cn.dordetia.android.client.manager.CredentialManager;
import cn.dordetia.android.client.manager.DanmakuManager;
import cn.dordetia.android.client.manager.VideoResolutionManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vodplayer.VodPlayer;

/**
 * Player of the watch screen: the player SDK's surface, the danmaku layer, a control bar
 * (start/pause, next, time, full screen, back), a purchase panel and a not-on-Wi-Fi panel. Touches
 * go through a GestureDetector to the VideoControlListener. Times are in milliseconds.
 */
public class CommonVideoView extends FrameLayout implements View.OnClickListener {
    private final String TAG = "CommonVideoView";

    /**
     * Delay between progressTask runs, in milliseconds, so the time label and the danmaku windows
     * advance about once a second.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    /**
     * Drag kinds; SCROLL_NONE means the current touch has no kind yet, and it is set again on each
     * down and on up or cancel.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_FAST_FORWARD = 1;
    private static final int SCROLL_VOLUME = 2;
    private static final int SCROLL_BRIGHTNESS = 3;

    private FrameLayout surfaceContainer;
    private CommonDanmaView danmaView;
    private View controlBar;
    private TextView startButton;
    private TextView nextButton;
    private TextView timeView;
    private View purchasePanel;
    private TextView priceView;
    private View nonWifiPanel;
    private TextView videoSizeView;

    private VodPlayer player;
    private AlbumDetail album;
    /**
     * Index into album.content.videoItemArrayList of the current episode; onCompletion posts index
     * + 1 and onNetworkChanged reuses it.
     */
    private int episodeIndex;
    /**
     * Start share from 0 to 100, read once the player is prepared; e.g. 50 of a 600000 ms episode
     * seeks to 300000.
     */
    private int startPercent;
    // End of the last window whose comments were handed to the danmaku view.
    private int danmakuPosition;
    /**
     * Read by playEpisode to decide whether the danmaku view stays shown after it is prepared.
     */
    private boolean orientationBulletFlag;

    private boolean fullScreen;
    /**
     * Layout height saved by enterFullScreen and restored by exitFullScreen; it only means
     * something while fullScreen is true.
     */
    private int normalHeight;

    private VideoControlListener controlListener;
    private ProgressCallback progressCallback;

    private GestureDetector gestureDetector;
    private int scrollMode = SCROLL_NONE;
    /**
     * Playback position at the touch's down, so a drag listener can work out a seek target from
     * it.
     */
    private int oldProgress;

    /**
     * Built with no looper argument, so it runs progressTask on the looper of the thread that
     * constructs the view.
     */
    private final Handler handler = new Handler();

    /**
     * Once a second while playing: updates the time, lets DanmakuManager load its buckets and hands
     * the comments of the window played since the last run to the danmaku view.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling when paused or released, which ends the loop; startPlay
            // has to post it again.
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            updateTime(position);
            DanmakuManager.getInstance().onProgressChanged(position);
            // The window runs from the end of the last run to now; e.g. with danmakuPosition 12000
            // and position 13010, comments between those times are handed over and 13010 becomes
            // the next start.
            danmaView.addDanmus(DanmakuManager.getInstance().getDanmaku(danmakuPosition, position));
            danmakuPosition = position;
            // Rescheduling happens only here, and startPlay removes before posting, so at most one
            // run is pending.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true puts the layout's children under this view, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_common_video, this, true);

        surfaceContainer = (FrameLayout) findViewById(R.id.player_surface);
        danmaView = (CommonDanmaView) findViewById(R.id.player_danma);
        controlBar = findViewById(R.id.player_control_bar);
        startButton = (TextView) findViewById(R.id.player_start);
        nextButton = (TextView) findViewById(R.id.player_next);
        timeView = (TextView) findViewById(R.id.player_time);
        purchasePanel = findViewById(R.id.player_purchase_panel);
        priceView = (TextView) findViewById(R.id.player_price);
        nonWifiPanel = findViewById(R.id.player_non_wifi_panel);
        videoSizeView = (TextView) findViewById(R.id.player_video_size);

        startButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.player_full_screen).setOnClickListener(this);
        findViewById(R.id.player_back).setOnClickListener(this);
        findViewById(R.id.player_buy).setOnClickListener(this);
        findViewById(R.id.player_non_wifi_play).setOnClickListener(this);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each new touch starts without a kind and records where playback was before the
                // listener sees the down.
                scrollMode = SCROLL_NONE;
                oldProgress = getPosition();
                if (controlListener != null) {
                    controlListener.onDown(e);
                }
                // Returning true from onDown lets the detector go on to report scrolls and taps
                // for this touch.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (controlListener != null) {
                    controlListener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (controlListener != null) {
                    controlListener.onDoubleTap(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The first scroll of a touch decides its kind: mostly horizontal seeks, vertical
                // changes the brightness on the left half and the volume on the right half.
                if (scrollMode == SCROLL_NONE) {
                    // Ties count as horizontal; e.g. distanceX 5 and distanceY -5 make a seek
                    // drag.
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        scrollMode = SCROLL_FAST_FORWARD;
                    } else if (e1.getX() < getWidth() / 2) {
                        scrollMode = SCROLL_BRIGHTNESS;
                    } else {
                        scrollMode = SCROLL_VOLUME;
                    }
                }
                if (controlListener == null) {
                    return true;
                }
                // Distances are the previous point minus the current one, so a drag to the right
                // gives a negative xPercent; e.g. 30 px on a 1080 px wide view gives about -0.028.
                float xPercent = distanceX / getWidth();
                float yPercent = distanceY / getHeight();
                switch (scrollMode) {
                    case SCROLL_FAST_FORWARD:
                        controlListener.onFastForwardScroll(e1, e2, xPercent, yPercent);
                        break;
                    case SCROLL_BRIGHTNESS:
                        controlListener.onBrightnessScroll(e1, e2, xPercent, yPercent);
                        break;
                    case SCROLL_VOLUME:
                        controlListener.onVolumeScroll(e1, e2, xPercent, yPercent);
                        break;
                }
                return true;
            }
        });
    }

    public void setControlListener(VideoControlListener listener) {
        controlListener = listener;
    }

    public void setCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * Plays episode index of the album from percent of its length. The stand-in player has no
     * cloud to ask, so it gets the episode's length (duration, in milliseconds) from the album.
     */
    public void playEpisode(AlbumDetail album, int index, int percent) {
        // These fields are stored before the listeners are built because onPrepared and
        // onCompletion read the fields, not the parameters.
        this.album = album;
        episodeIndex = index;
        startPercent = percent;
        AlbumDetail.VideoItem item = album.content.videoItemArrayList.get(index);

        purchasePanel.setVisibility(GONE);
        nonWifiPanel.setVisibility(GONE);
        controlBar.setVisibility(VISIBLE);
        nextButton.setVisibility(VISIBLE);

        // Releasing the old player also removes any pending progressTask run before the new player
        // exists.
        releasePlayer();
        player = new VodPlayer(getContext());
        player.setOnPreparedListener(new VodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The duration is widened to long before multiplying so the product can't overflow
                // int; e.g. 3000000 ms at 50 gives 1500000, and in int math any duration above
                // about 21474836 ms would overflow.
                int start = (int) ((long) player.getDuration() * startPercent / 100);
                player.seekTo(start);
                // The danmaku window starts at the seek target, so the first progress run doesn't
                // hand over comments from before it.
                danmakuPosition = start;
                startPlay();
            }
        });
        player.setOnCompletionListener(new VodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // The loop is removed here because progressTask only stops on its own at its next
                // run.
                handler.removeCallbacks(progressTask);
                // Shows the full length as elapsed, since the last progress run may have been up
                // to a second earlier.
                updateTime(player.getDuration());
                startButton.setText(R.string.player_play);
                // VideoInfoFragment plays the next loaded episode and moves its highlight.
                if (episodeIndex + 1 < CommonVideoView.this.album.content.videoItemArrayList.size()) {
                    // Posts only when a later episode exists; e.g. with 5 episodes, index 4 posts
                    // nothing.
                    EventBus.getDefault().post(new PlayEpisodeEvent(episodeIndex + 1));
                }
            }
        });
        player.setOnErrorListener(new VodPlayer.OnErrorListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, String.format("player error %d %s", code, message));
                // Only the button is reset; progressTask stops at its next run once the player no
                // longer reports playing.
                startButton.setText(R.string.player_play);
            }
        });
        // The old player's view is removed so the new one alone fills the container.
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(player.getPlayerView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        CredentialManager credentials = CredentialManager.getInstance();
        // Playback begins only in onPrepared above, which seeks and starts; the credential
        // manager's three values go along with the video id.
        player.prepare(item.aliVideoId, credentials.getAccessKeyId(), credentials.getAccessKeySecret(),
                credentials.getSecurityToken(), item.duration);

        // The manager is reset to this episode's id, and the danmaku view is prepared, before
        // playback begins.
        DanmakuManager.getInstance().resetForVideo(item.id);
        danmaView.prepare();
        // With the flag false the comments are hidden right after prepare; with it true they stay
        // shown.
        if (!orientationBulletFlag) {
            danmaView.hide();
        }
        // Resets the label to zero elapsed; getDuration here asks the new player.
        updateTime(0);

        // Each call reports one play for the album's id, and both outcomes are ignored.
        PlayCountRequest.reportPlayCount(String.valueOf(album.albumItem.id), new ResultCallback<Void>() {
            @Override
            public void onError(ApiClient client, ApiError error) {

            }

            @Override
            public void onSuccess(ApiClient client, Void result) {

            }
        });
    }

    /**
     * The album's price and a buy button that opens VideoPurchaseActivity.
     */
    public void showPurchaseView(AlbumDetail album) {
        this.album = album;
        // Pausing stops playback and the progress loop but keeps the player, so the episode can
        // resume later.
        pausePlay();
        priceView.setText(getContext().getString(R.string.player_price, album.albumItem.price));
        nonWifiPanel.setVisibility(GONE);
        purchasePanel.setVisibility(VISIBLE);
    }

    /**
     * The episode's size in the saved resolution (ld when chosen, else sd) and a play button.
     */
    public void showNonWifiVideoInfo(AlbumDetail album, int index) {
        this.album = album;
        episodeIndex = index;
        AlbumDetail.VideoItem item = album.content.videoItemArrayList.get(index);
        HomepageData.VideoResolution resolution = VideoResolutionManager.getInstance().getResolution();
        // A missing saved resolution counts as sd, and the size is divided by 1024 twice for
        // display; e.g. 52428800 shows 50.0.
        int size = (resolution != null && resolution.ld) ? item.ldVideoSize : item.sdVideoSize;
        videoSizeView.setText(getContext().getString(R.string.player_video_size, size / 1024f / 1024f));
        purchasePanel.setVisibility(GONE);
        nonWifiPanel.setVisibility(VISIBLE);
    }

    public void hideNextButton() {
        nextButton.setVisibility(GONE);
    }

    /**
     * Resumes playback as the start button does when paused.
     */
    public void clickStartButton() {
        startPlay();
    }

    public void seekTo(int msec) {
        if (player == null) {
            return;
        }
        // The player, the danmaku manager and the window start move together; without the last
        // one, the next progress run would start its window at the old position.
        player.seekTo(msec);
        DanmakuManager.getInstance().seek(msec);
        danmakuPosition = msec;
        updateTime(msec);
    }

    public int getPosition() {
        // 0 before the first episode and after release.
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        // Also 0 with no player, which playedPercent treats as nothing played.
        return player == null ? 0 : player.getDuration();
    }

    /**
     * The position when the current touch began.
     */
    public int getOldProgress() {
        return oldProgress;
    }

    public void enterFullScreen() {
        // The guard keeps a second call from saving MATCH_PARENT as the normal height.
        if (fullScreen) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        normalHeight = params.height;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        fullScreen = true;
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = normalHeight;
        setLayoutParams(params);
        fullScreen = false;
    }

    public void enableOrientationBullets() {
        // Shows comments from the current position, or from 0 when no player is loaded.
        danmaView.showFrom(getPosition());
    }

    public void disableOrientationBullets() {
        danmaView.hide();
    }

    /**
     * true in landscape: an episode started later shows its comments; false hides them.
     */
    public void setOrientationBulletFlag(boolean flag) {
        orientationBulletFlag = flag;
    }

    public void startDanmaku() {
        danmaView.resume();
    }

    public void pauseDanmaku() {
        danmaView.pause();
    }

    public void releaseDanmaku() {
        danmaView.release();
    }

    /**
     * NetWorkStateReceiver posts FlagPair(Wi-Fi connected, mobile connected). Losing Wi-Fi while
     * an episode plays on mobile data pauses it and shows the not-on-Wi-Fi panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChanged(FlagPair networkState) {
        boolean wifi = networkState.isWifiConnected();
        boolean mobile = networkState.isMobileConnected();
        // Only a playing episode is interrupted; if Wi-Fi is up, or the episode is paused, or
        // there is no player, nothing changes.
        if (!wifi && mobile && player != null && player.isPlaying()) {
            pausePlay();
            showNonWifiVideoInfo(album, episodeIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_start:
                // Toggles: a playing episode pauses, anything else goes through startPlay, which
                // does nothing without a player.
                if (player != null && player.isPlaying()) {
                    pausePlay();
                } else {
                    startPlay();
                }
                break;
            case R.id.player_next:
                controlListener.onNextClick();
                break;
            case R.id.player_full_screen:
                // VideoWatchActivity enters or leaves full screen when the orientation changes.
                Activity activity = (Activity) getContext();
                // Any orientation other than portrait is treated as landscape and switched to
                // portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.player_back:
                // Only reports progress; this view does not leave the screen on its own.
                progressCallback.onProgress(playedPercent(), getPosition());
                break;
            case R.id.player_buy:
                Intent intent = new Intent(getContext(), VideoPurchaseActivity.class);
                // The album travels as an Intent extra named album, so AlbumDetail has to be
                // Serializable or Parcelable.
                intent.putExtra("album", album);
                getContext().startActivity(intent);
                controlListener.onBuyClick();
                break;
            case R.id.player_non_wifi_play:
                // After a pause for mobile data the paused episode goes on; on opening nothing has
                // played yet, so the activity starts its remembered episode from the beginning.
                if (player != null) {
                    nonWifiPanel.setVisibility(GONE);
                    startPlay();
                } else {
                    controlListener.onPlayRequest(0);
                }
                break;
        }
    }

    private int playedPercent() {
        long duration = getDuration();
        // Multiplying by 100L keeps the math in long, and the share rounds down; e.g. 90000 of
        // 600000 ms gives 15. A zero duration gives 0 instead of dividing by zero.
        return duration > 0 ? (int) (getPosition() * 100L / duration) : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so onScroll has already classified the drag when up
        // is checked below.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a finished horizontal drag reports its end, so the listener seeks once per drag.
            if (action == MotionEvent.ACTION_UP && scrollMode == SCROLL_FAST_FORWARD && controlListener != null) {
                controlListener.onTouchUp(event);
            }
            // Cleared on both up and cancel, as well as in onDown, so a cancelled drag's kind
            // doesn't reach the next touch.
            scrollMode = SCROLL_NONE;
        }
        // Consuming every event keeps the rest of the touch coming to this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means onNetworkChanged runs only while
        // the view is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        // Detach releases the player and stops the loop; a later playEpisode builds a new player.
        releasePlayer();
        super.onDetachedFromWindow();
    }

    private void startPlay() {
        if (player == null) {
            return;
        }
        player.start();
        // Danmaku resumes along with playback even if the player did not actually start.
        danmaView.resume();
        // The label follows what the player reports right after start, so it still reads play if
        // starting did not take effect.
        startButton.setText(player.isPlaying() ? R.string.player_pause : R.string.player_play);
        // Removing before posting keeps a single chain of progress runs even when startPlay is
        // called while already playing.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void pausePlay() {
        if (player == null) {
            return;
        }
        player.pause();
        danmaView.pause();
        startButton.setText(R.string.player_play);
        handler.removeCallbacks(progressTask);
    }

    private void releasePlayer() {
        // The loop is removed even when there is no player.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            // Nulling the field makes getPosition, getDuration, startPlay, pausePlay and seekTo
            // behave as if nothing were loaded.
            player = null;
        }
    }

    private void updateTime(int position) {
        // Truncates to whole seconds; e.g. 125900 of 600000 ms passes 2, 5, 10 and 0 to the time
        // format.
        int seconds = position / 1000;
        int totalSeconds = (int) (getDuration() / 1000);
        timeView.setText(getContext().getString(R.string.player_time, seconds / 60, seconds % 60,
                totalSeconds / 60, totalSeconds % 60));
    }

    /**
     * onDown, onSingleTap, onDoubleTap and the three scroll methods come from the gesture
     * detector, onTouchUp comes from onTouchEvent, and the rest come from button clicks.
     */
    public interface VideoControlListener {
        void onNextClick();

        /**
         * The not-on-Wi-Fi panel's play button; percentage is the share of the episode to start at.
         */
        void onPlayRequest(int percentage);

        void onBuyClick();

        void onDown(MotionEvent event);

        void onSingleTap(MotionEvent event);

        void onDoubleTap(MotionEvent event);

        /**
         * Vertical drag on the right half. The percents are this scroll step over the view's size.
         */
        void onVolumeScroll(MotionEvent oldEvent, MotionEvent newEvent, float xPercent, float yPercent);

        /**
         * Vertical drag on the left half.
         */
        void onBrightnessScroll(MotionEvent oldEvent, MotionEvent newEvent, float xPercent, float yPercent);

        /**
         * Horizontal drag; oldEvent is the touch's down event.
         */
        void onFastForwardScroll(MotionEvent oldEvent, MotionEvent newEvent, float xPercent, float yPercent);

        /**
         * The end of a touch that dragged horizontally.
         */
        void onTouchUp(MotionEvent event);
    }

    /**
     * Set through setCallback and called only by the back button.
     */
    public interface ProgressCallback {
        /**
         * From the back button: the played share (0-100) and the position in milliseconds.
         */
        void onProgress(int percentage, int progress);
    }
}

/*
 * Plain stand-in for a cloud video-on-demand player SDK (its renderer and its cloud service), which
 * is not served. It takes a video id with temporary STS keys, refuses empty keys through the error
 * callback, keeps a play clock over the episode's length on the main looper and shows a solid
 * placeholder surface instead of decoded video. Only the members the app calls are here.
 */
package vodplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public class VodPlayer {

    public static final int ERROR_EMPTY_STS = 4001;

    private static final long TICK_MS = 100;

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        void onError(int code, String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View surface;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    private String videoId;
    private int duration;
    private int position;
    private long lastTick;
    private boolean prepared;
    private boolean playing;
    private boolean released;

    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            advance();
            if (!playing) {
                return;
            }
            if (position >= duration) {
                playing = false;
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public VodPlayer(Context context) {
        surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0x20, 0x20, 0x28));
    }

    /**
     * The placeholder surface the video would be drawn on.
     */
    public View getPlayerView() {
        return surface;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Opens the video by id with the STS keys; the answer (prepared or error) comes later on the
     * main looper. The stand-in has no cloud to ask for the video's length, so the caller hands it
     * in (milliseconds).
     */
    public void prepare(String vid, String accessKeyId, String accessKeySecret, String securityToken, int durationMs) {
        handler.removeCallbacks(clock);
        videoId = vid;
        duration = Math.max(durationMs, 0);
        position = 0;
        prepared = false;
        playing = false;
        final boolean refused = isEmpty(accessKeyId) || isEmpty(accessKeySecret) || isEmpty(securityToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (refused) {
                    if (errorListener != null) {
                        errorListener.onError(ERROR_EMPTY_STS, "empty STS credentials for video " + videoId);
                    }
                    return;
                }
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    public void start() {
        if (!prepared || released || playing || position >= duration) {
            return;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(clock, TICK_MS);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        advance();
        playing = false;
        handler.removeCallbacks(clock);
    }

    public void seekTo(int msec) {
        if (!prepared || released) {
            return;
        }
        advance();
        position = Math.max(0, Math.min(msec, duration));
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        advance();
        return position;
    }

    public int getDuration() {
        return prepared ? duration : 0;
    }

    public void release() {
        handler.removeCallbacks(clock);
        playing = false;
        prepared = false;
        released = true;
    }

    private void advance() {
        if (!playing) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        position = (int) Math.min((long) duration, position + (now - lastTick));
        lastTick = now;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}

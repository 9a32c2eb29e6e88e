package master.flame.danmaku.ui.widget;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for DanmakuFlameMaster's comment view (DanmakuView). A plain vertical list of
 * TextViews without animation: it keeps the comments added with their times and shows the text of
 * those whose time is at or before its clock, newest at top, at most the context's max lines per
 * type. The clock (getCurrentTime, in milliseconds) runs while started or resumed and stops on
 * pause; showAndResumeDrawTask(Long) moves it.
 */
public class DanmakuView extends LinearLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean hidden;
    private boolean running;
    // Clock value when it last started or stopped, and the uptime at that moment.
    private long position;
    private long anchor;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Prepares: takes the parser's comments and the context, then tells the callback. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        synchronized (danmakus) {
            danmakus.addAll(parser.getDanmakus().getCollection());
        }
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    /** Starts the clock from 0. */
    public void start() {
        if (!prepared) {
            return;
        }
        position = 0;
        runClock();
        requestRefresh();
    }

    /** Releases: drops the comments and stops the clock. */
    public void release() {
        handler.removeCallbacks(refresher);
        synchronized (danmakus) {
            danmakus.clear();
        }
        prepared = false;
        running = false;
        position = 0;
        requestRefresh();
    }

    /** Whether it is prepared. */
    public boolean isPrepared() {
        return prepared;
    }

    /** Resumes the clock. */
    public void resume() {
        if (!prepared) {
            return;
        }
        if (!running) {
            runClock();
        }
        requestRefresh();
    }

    /** Pauses the clock. */
    public void pause() {
        if (running) {
            position = getCurrentTime();
            running = false;
        }
        requestRefresh();
    }

    /** Whether comments are shown: prepared and not hidden. */
    public boolean isShown() {
        return prepared && !hidden;
    }

    /** Hides the comments; the clock keeps its state. */
    public void hide() {
        hidden = true;
        setVisibility(INVISIBLE);
        requestRefresh();
    }

    /** Shows the comments again, moves the clock to the given position if any, and resumes it. */
    public void showAndResumeDrawTask(Long position) {
        hidden = false;
        setVisibility(VISIBLE);
        if (position != null) {
            this.position = position;
            anchor = SystemClock.uptimeMillis();
        }
        if (prepared && !running) {
            runClock();
        }
        requestRefresh();
    }

    /** Adds a comment. */
    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (danmakus) {
            danmakus.add(danmaku);
        }
        requestRefresh();
    }

    public long getCurrentTime() {
        return running ? position + (SystemClock.uptimeMillis() - anchor) : position;
    }

    private void runClock() {
        anchor = SystemClock.uptimeMillis();
        running = true;
    }

    private void requestRefresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refresh();
        } else {
            handler.post(refresher);
        }
    }

    /** Shows the comments that are due and schedules the next refresh for the next one. */
    private void refresh() {
        handler.removeCallbacks(refresher);
        removeAllViews();
        long now = getCurrentTime();
        long next = Long.MAX_VALUE;
        List<BaseDanmaku> due = new ArrayList<>();
        synchronized (danmakus) {
            for (BaseDanmaku danmaku : danmakus) {
                if (danmaku.getTime() <= now) {
                    due.add(danmaku);
                } else {
                    next = Math.min(next, danmaku.getTime());
                }
            }
        }
        if (!prepared) {
            return;
        }

        // Newest at top: later times first, and of equal times the one added last.
        Collections.reverse(due);
        Collections.sort(due, new Comparator<BaseDanmaku>() {
            @Override
            public int compare(BaseDanmaku left, BaseDanmaku right) {
                return Long.compare(right.getTime(), left.getTime());
            }
        });
        if (!hidden) {
            Map<Integer, Integer> lines = new HashMap<>();
            for (BaseDanmaku danmaku : due) {
                int maxLines = config == null ? 0 : config.getMaxLines(danmaku.type);
                Integer count = lines.get(danmaku.type);
                count = count == null ? 1 : count + 1;
                if (maxLines > 0 && count > maxLines) {
                    continue;
                }
                lines.put(danmaku.type, count);
                addView(makeTextView(danmaku));
                if (!danmaku.isShown()) {
                    danmaku.setShown();
                    if (callback != null) {
                        callback.danmakuShown(danmaku);
                    }
                }
            }
        }

        timer.time = now;
        if (callback != null) {
            callback.updateTimer(timer);
        }
        if (next == Long.MAX_VALUE) {
            if (callback != null) {
                callback.drawingFinished();
            }
        } else if (running) {
            handler.postDelayed(refresher, next - now);
        }
    }

    private TextView makeTextView(BaseDanmaku danmaku) {
        TextView textView = new TextView(getContext());
        textView.setText(danmaku.text);
        textView.setTextColor(danmaku.textColor);
        if (danmaku.textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, danmaku.textSize);
        }
        textView.setPadding(danmaku.padding, danmaku.padding, danmaku.padding, danmaku.padding);
        if (danmaku.borderColor != 0) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            border.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), danmaku.borderColor);
            textView.setBackground(border);
        }
        return textView;
    }
}

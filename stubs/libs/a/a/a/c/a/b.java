package a.a.a.c.a;

import a.a.a.b.a.a.c;
import a.a.a.b.a.d;
import a.a.a.b.a.f;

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
 * pause; a(Long) moves it.
 */
public class b extends LinearLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<d> danmakus = new ArrayList<>();
    private final f timer = new f();
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private a.a.a.a.c.a_2 callback;
    private c config;
    private boolean prepared;
    private boolean hidden;
    private boolean running;
    // Clock value when it last started or stopped, and the uptime at that moment.
    private long position;
    private long anchor;

    public b(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCallback(a.a.a.a.c.a_2 callback) {
        this.callback = callback;
    }

    /** Prepares: takes the parser's comments and the context, then tells the callback. */
    public void a(a.a.a.b.b.a_2 parser, c config) {
        this.config = config;
        synchronized (danmakus) {
            danmakus.addAll(parser.getDanmakus().b());
        }
        prepared = true;
        if (callback != null) {
            callback.a();
        }
    }

    /** Starts the clock from 0. */
    public void l() {
        if (!prepared) {
            return;
        }
        position = 0;
        runClock();
        requestRefresh();
    }

    /** Releases: drops the comments and stops the clock. */
    public void e() {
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
    public boolean g() {
        return prepared;
    }

    /** Resumes the clock. */
    public void h() {
        if (!prepared) {
            return;
        }
        if (!running) {
            runClock();
        }
        requestRefresh();
    }

    /** Pauses the clock. */
    public void i() {
        if (running) {
            position = getCurrentTime();
            running = false;
        }
        requestRefresh();
    }

    /** Whether comments are shown: prepared and not hidden. */
    public boolean j() {
        return prepared && !hidden;
    }

    /** Hides the comments; the clock keeps its state. */
    public void m() {
        hidden = true;
        setVisibility(INVISIBLE);
        requestRefresh();
    }

    /** Shows the comments again, moves the clock to the given position if any, and resumes it. */
    public void a(Long position) {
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
    public void a(d danmaku) {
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
        List<d> due = new ArrayList<>();
        synchronized (danmakus) {
            for (d danmaku : danmakus) {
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
        Collections.sort(due, new Comparator<d>() {
            @Override
            public int compare(d left, d right) {
                return Long.compare(right.getTime(), left.getTime());
            }
        });
        if (!hidden) {
            Map<Integer, Integer> lines = new HashMap<>();
            for (d danmaku : due) {
                int maxLines = config == null ? 0 : config.getMaxLines(danmaku.type);
                Integer count = lines.get(danmaku.type);
                count = count == null ? 1 : count + 1;
                if (maxLines > 0 && count > maxLines) {
                    continue;
                }
                lines.put(danmaku.type, count);
                addView(makeTextView(danmaku));
                if (!danmaku.r()) {
                    danmaku.setShown();
                    if (callback != null) {
                        callback.a(danmaku);
                    }
                }
            }
        }

        timer.time = now;
        if (callback != null) {
            callback.a(timer);
        }
        if (next == Long.MAX_VALUE) {
            if (callback != null) {
                callback.b();
            }
        } else if (running) {
            handler.postDelayed(refresher, next - now);
        }
    }

    private TextView makeTextView(d danmaku) {
        TextView textView = new TextView(getContext());
        textView.setText(danmaku.b_3);
        textView.setTextColor(danmaku.e);
        if (danmaku.j > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, danmaku.j);
        }
        textView.setPadding(danmaku.l, danmaku.l, danmaku.l, danmaku.l);
        if (danmaku.k != 0) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            border.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), danmaku.k);
            textView.setBackground(border);
        }
        return textView;
    }
}

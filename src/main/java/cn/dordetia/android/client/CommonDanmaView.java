/*
 * FrameLayout that hosts a DanmakuView and feeds it comments, either in bulk after a download or
 * one at a time from DanmakuManager, with which this view registers itself as listener. The
 * constructor configures the danmaku context. prepare() must run before anything shows, and
 * drawing starts only when the library reports the view prepared. hide, showFrom, resume and pause
 * follow page and playback state. release() drops the inner view; showFrom and addDanmu must not
 * be called after it, since they use the view without a null check.
 */
package cn.dordetia.android.client;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import cn.dordetia.android.client.api.Barrage;
import cn.dordetia.android.client.manager.DanmakuManager;
import cn.dordetia.android.client.util.ViewUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 弹幕组件
 */
public class CommonDanmaView extends FrameLayout implements DanmakuManager.DanmakuListener {
    private final String TAG = "CommonDanmaView";
    private DanmakuContext danmakuContext;
    private DanmakuView danmakuView;  //弹幕视图

    /**
     * Supplies an empty set, so the view starts with no comments and every comment arrives through
     * addDanmaku.
     */
    private BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    private DrawHandler.Callback callback = new DrawHandler.Callback() {
        @Override
        public void prepared() {
            // Drawing begins when the library has finished preparing, not when prepare() is
            // called.
            danmakuView.start();
        }

        @Override
        public void danmakuShown(BaseDanmaku danmaku) {
        }

        @Override
        public void updateTimer(DanmakuTimer value) {
        }

        @Override
        public void drawingFinished() {

        }
    };

    public CommonDanmaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        danmakuView = new DanmakuView(context, null);
        addView(danmakuView);

        init();
    }

    private void init() {
        // Live comments reach onDanmaku through this registration.
        DanmakuManager.getInstance().setListener(this);

        danmakuContext = DanmakuContext.create();
        danmakuView.setCallback(callback);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Key 1 is the type addDanmu creates, so all comments from this view share at most four
        // rows.
        maxLinesPair.put(1, 4);// 滚动弹幕最大显示4行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        danmakuContext.setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);

        danmakuContext.setScrollSpeedFactor(3.0f); //滚动速度的控制
    }

    public void prepare() {
        if (danmakuView != null && parser != null && danmakuContext != null) {
            // Releasing first lets this method be called again; each call restarts from the
            // parser's empty comment set.
            danmakuView.release();//释放资源
            danmakuView.prepare(parser, danmakuContext);
        }
        Log.v(TAG, String.format("mDanmakuView is null? %s, mBaseDanmakuParser is null? %s, mDanmakuContext is null?%s", danmakuView == null, parser == null, danmakuContext == null));
    }

    //下载完弹幕之后逐个添加
    public void addDanmus(List<Barrage> barrages) {
        if (barrages == null || barrages.size() == 0) {
            return;
        }

        // Batch comments that arrive before the view is prepared are dropped, not queued.
        if (danmakuView == null || !danmakuView.isPrepared()) {
            return;
        }

        for (Barrage barrage : barrages) {
            addDanmu(barrage.content, false);
            Log.v("DanmakuManager111", "add over danmu" + barrage.content);
        }
    }

    @Override
    public void onDanmaku(Barrage data) {
        Log.v(TAG, String.format("", danmakuView != null && danmakuView.isShown()));
        // Live comments are dropped while the view is not on screen, for example after hide().
        if (danmakuView != null && danmakuView.isShown()) {
            addDanmu(data.content, true);
        }
    }


    //隐藏弹幕
    public void hide() {
        if (danmakuView != null) {
            danmakuView.hide();
        }
        Log.v(TAG, "hide() func called");
    }

    /**
     * 显示弹幕
     *
     * @param positionMills 显示的起始位置
     */
    public void showFrom(int positionMills) {
        danmakuView.showAndResumeDrawTask(Long.valueOf(positionMills));
        Log.v(TAG, "show() func called");
    }


    //添加弹幕数据
    public void addDanmu(String danmuContent, boolean withBorder) {

        long time = danmakuView.getCurrentTime();
        // The user's own comment is placed 1000 to 1999 ms ahead of the current time:
        // Math.random() returns 0 up to just under 1, so a draw of 0.4 places it 1400 ms ahead.
        if (withBorder) { //本人发的弹幕延后1到2秒
            time += 1000 + (long) (Math.random() * 1000);
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        danmaku.text = danmuContent;
        danmaku.padding = 5;
        // -1 as an ARGB int is opaque white; the border color below uses the same value.
        danmaku.textColor = -1;
        // 18 dp converted to pixels, e.g. 54 px at a density of 3.
        danmaku.textSize = ViewUtils.dpToPx(App.getInstance(), 18.0f);
        danmaku.setTime(time);
        if (withBorder) {
            danmaku.borderColor = -1;//添加描边
        }

        danmakuView.addDanmaku(danmaku);//添加弹幕内容
        Log.v("DanmakuManager", String.format("addDanmu in viewview %s %s %s", danmuContent, time, danmaku.isShown()));
    }

    /**
     * 页面可见性发生变化
     */
    public void resume() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.resume();
        }
    }

    public void pause() {
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isShown()) {
            danmakuView.pause();
        }
    }

    public void release() {
        if (danmakuView != null) {
            // Nulling the field turns the null-guarded methods into no-ops afterwards.
            danmakuView.release();
            danmakuView = null;
        }
    }
}

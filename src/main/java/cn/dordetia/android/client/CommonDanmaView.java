package cn.dordetia.android.client;

import a.a.a.b.a.a.c;
import a.a.a.b.a.a.e;
import a.a.a.b.a.d;
import a.a.a.b.a.f;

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
    private c danmakuContext;
    private a.a.a.c.a.b danmakuView;  //弹幕视图

    private a.a.a.b.b.a_2 parser = new a.a.a.b.b.a_2() {
        @Override
        protected a.a.a.b.a.m a() {
            return new e();
        }
    };

    private a.a.a.a.c.a_2 callback = new a.a.a.a.c.a_2() {
        @Override
        public void a() {
            danmakuView.l();
        }

        @Override
        public void a(d danmaku) {
        }

        @Override
        public void a(f value) {
        }

        @Override
        public void b() {

        }
    };

    public CommonDanmaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        danmakuView = new a.a.a.c.a.b(context, null);
        addView(danmakuView);

        init();
    }

    private void init() {
        DanmakuManager.getInstance().setListener(this);

        danmakuContext = c.a();
        danmakuView.setCallback(callback);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 4);// 滚动弹幕最大显示4行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        danmakuContext.a(maxLinesPair).b(overlappingEnablePair);

        danmakuContext.a(3.0f); //滚动速度的控制
    }

    public void prepare() {
        if (danmakuView != null && parser != null && danmakuContext != null) {
            danmakuView.e();//释放资源
            danmakuView.a(parser, danmakuContext);
        }
        Log.v(TAG, String.format("mDanmakuView is null? %s, mBaseDanmakuParser is null? %s, mDanmakuContext is null?%s", danmakuView == null, parser == null, danmakuContext == null));
    }

    //下载完弹幕之后逐个添加
    public void addDanmus(List<Barrage> barrages) {
        if (barrages == null || barrages.size() == 0) {
            return;
        }

        if (danmakuView == null || !danmakuView.g()) {
            return;
        }

        for (Barrage barrage : barrages) {
            addDanmu(barrage.content, false);
            Log.v("DanmakuManager111", "add over danmu" + barrage.content);
        }
    }

    @Override
    public void onDanmaku(Barrage data) {
        Log.v(TAG, String.format("", danmakuView != null && danmakuView.j()));
        if (danmakuView != null && danmakuView.j()) {
            addDanmu(data.content, true);
        }
    }


    //隐藏弹幕
    public void hide2() {
        if (danmakuView != null) {
            danmakuView.m();
        }
        Log.v(TAG, "hide() func called");
    }

    /**
     * 显示弹幕
     *
     * @param positionMills 显示的起始位置
     */
    public void showFrom(int positionMills) {
        danmakuView.a(Long.valueOf(positionMills));
        Log.v(TAG, "show() func called");
    }


    //添加弹幕数据
    public void addDanmu(String danmuContent, boolean withBorder) {

        long time = danmakuView.getCurrentTime();
        if (withBorder) { //本人发的弹幕延后1到2秒
            time += 1000 + (long) (Math.random() * 1000);
        }
        d danmaku = danmakuContext.u.a(1);
        danmaku.b_3 = danmuContent;
        danmaku.l = 5;
        danmaku.e = -1;
        danmaku.j = ViewUtils.dpToPx(App.getInstance(), 18.0f);
        danmaku.d(time);
        if (withBorder) {
            danmaku.k = -1;//添加描边
        }

        danmakuView.a(danmaku);//添加弹幕内容
        Log.v("DanmakuManager", String.format("addDanmu in viewview %s %s %s", danmuContent, time, danmaku.r()));
    }

    /**
     * 页面可见性发生变化
     */
    public void resume() {
        if (danmakuView != null && danmakuView.g()) {
            danmakuView.h();
        }
    }

    public void pause() {
        if (danmakuView != null && danmakuView.g() && danmakuView.j()) {
            danmakuView.i();
        }
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.e();
            danmakuView = null;
        }
    }
}

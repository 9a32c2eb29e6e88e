package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for DanmakuFlameMaster's comment factory (DanmakuFactory), the context's field mDanmakuFactory.
 */
public class DanmakuFactory {
    /** Makes a comment of the given type. */
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}

/*
 * Keeps comments in the order they were added and hands out copies, so readers never change the
 * list.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DanmakuFlameMaster's comment collection class (Danmakus): a plain list of comments.
 */
public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> danmakus = new ArrayList<>();

    public Danmakus() {
    }

    @Override
    public synchronized void addItem(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
    }

    @Override
    public synchronized List<BaseDanmaku> getCollection() {
        return new ArrayList<>(danmakus);
    }
}

package a.a.a.b.a.a;

import a.a.a.b.a.d;
import a.a.a.b.a.m;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DanmakuFlameMaster's comment collection class (Danmakus): a plain list of comments.
 */
public class e implements m {
    private final List<d> danmakus = new ArrayList<>();

    public e() {
    }

    @Override
    public synchronized void a(d danmaku) {
        danmakus.add(danmaku);
    }

    @Override
    public synchronized List<d> b() {
        return new ArrayList<>(danmakus);
    }
}

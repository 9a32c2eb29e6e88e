package a.a.a.b.b;

import a.a.a.b.a.m;

/**
 * Stand-in for DanmakuFlameMaster's parser base (BaseDanmakuParser): subclasses make the comment
 * collection in a(); the comment view reads it once through getDanmakus().
 */
public abstract class a_2 {
    private m danmakus;

    /** Parses and returns the comments. */
    protected abstract m a();

    public m getDanmakus() {
        if (danmakus == null) {
            danmakus = a();
        }
        return danmakus;
    }
}

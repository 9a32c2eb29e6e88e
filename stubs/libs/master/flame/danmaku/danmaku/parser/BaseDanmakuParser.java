package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Stand-in for DanmakuFlameMaster's parser base (BaseDanmakuParser): subclasses make the comment
 * collection in parse(); the comment view reads it once through getDanmakus().
 */
public abstract class BaseDanmakuParser {
    private IDanmakus danmakus;

    /** Parses and returns the comments. */
    protected abstract IDanmakus parse();

    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }
}

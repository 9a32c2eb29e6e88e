package master.flame.danmaku.danmaku.model;

import java.util.List;

/**
 * Stand-in for DanmakuFlameMaster's comment collection (IDanmakus): the comments a parser hands to
 * the comment view.
 */
public interface IDanmakus {
    /** Adds a comment. */
    void addItem(BaseDanmaku danmaku);

    /** The comments held, in the order they were added. */
    List<BaseDanmaku> getCollection();
}

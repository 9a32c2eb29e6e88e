package a.a.a.b.a;

import java.util.List;

/**
 * Stand-in for DanmakuFlameMaster's comment collection (IDanmakus): the comments a parser hands to
 * the comment view.
 */
public interface m {
    /** Adds a comment. */
    void a(d danmaku);

    /** The comments held, in the order they were added. */
    List<d> b();
}

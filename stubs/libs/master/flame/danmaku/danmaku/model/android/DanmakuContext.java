package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DanmakuFlameMaster's context (DanmakuContext): the settings handed to the comment
 * view with the parser, and the comment factory mDanmakuFactory.
 */
public class DanmakuContext {
    /** Makes comments. */
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private final Map<Integer, Integer> maxLines = new HashMap<>();

    /** Creates a context. */
    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** Most lines shown per comment type. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        this.maxLines.clear();
        if (maxLines != null) {
            this.maxLines.putAll(maxLines);
        }
        return this;
    }

    /**
     * Which comment types are kept from overlapping: the stand-in view shows comments in rows
     * without motion, so they never do.
     */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> overlapping) {
        return this;
    }

    /** Scroll speed factor: the stand-in's comments do not move. */
    public DanmakuContext setScrollSpeedFactor(float scrollSpeedFactor) {
        return this;
    }

    /** Most lines shown for a comment type; 0 when there is no limit. */
    public int getMaxLines(int type) {
        Integer lines = maxLines.get(type);
        return lines == null || lines < 0 ? 0 : lines;
    }
}

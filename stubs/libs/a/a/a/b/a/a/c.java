package a.a.a.b.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DanmakuFlameMaster's context (DanmakuContext): the settings handed to the comment
 * view with the parser, and the comment factory u.
 */
public class c {
    /** Makes comments. */
    public final b u = new b();

    private final Map<Integer, Integer> maxLines = new HashMap<>();

    /** Creates a context. */
    public static c a() {
        return new c();
    }

    /** Most lines shown per comment type. */
    public c a(Map<Integer, Integer> maxLines) {
        this.maxLines.clear();
        if (maxLines != null) {
            this.maxLines.putAll(maxLines);
        }
        return this;
    }

    /**
     * Whether comments of a type may overlap: the stand-in view shows comments in rows without
     * motion, so they never do.
     */
    public c b(Map<Integer, Boolean> overlapping) {
        return this;
    }

    /** Scroll speed factor: the stand-in's comments do not move. */
    public c a(float scrollSpeedFactor) {
        return this;
    }

    /** Most lines shown for a comment type; 0 when there is no limit. */
    public int getMaxLines(int type) {
        Integer lines = maxLines.get(type);
        return lines == null || lines < 0 ? 0 : lines;
    }
}

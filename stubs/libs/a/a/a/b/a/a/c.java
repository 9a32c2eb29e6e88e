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
    // Kept as given; the stand-in view shows comments in rows without motion, so they never
    // overlap and have no speed.
    private final Map<Integer, Boolean> overlapping = new HashMap<>();
    private float scrollSpeedFactor = 1.0f;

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

    /** Whether comments of a type may overlap. */
    public c b(Map<Integer, Boolean> overlapping) {
        this.overlapping.clear();
        if (overlapping != null) {
            this.overlapping.putAll(overlapping);
        }
        return this;
    }

    /** Scroll speed factor. */
    public c a(float scrollSpeedFactor) {
        this.scrollSpeedFactor = scrollSpeedFactor;
        return this;
    }

    /** Most lines shown for a comment type; 0 when there is no limit. */
    public int getMaxLines(int type) {
        Integer lines = maxLines.get(type);
        return lines == null || lines < 0 ? 0 : lines;
    }
}

package a.a.a.b.a.a;

import a.a.a.b.a.d;

/**
 * Stand-in for DanmakuFlameMaster's comment factory (DanmakuFactory), the context's field u.
 */
public class b {
    /** Makes a comment of the given type. */
    public d a(int type) {
        return new d(type);
    }
}

package a.a.a.a.c;

import a.a.a.b.a.d;
import a.a.a.b.a.f;

/**
 * Stand-in for DanmakuFlameMaster's draw callback (DrawHandler.Callback), told by the comment view
 * what it does.
 */
public interface a_2 {
    /** The view is prepared. */
    void a();

    /** A comment was shown. */
    void a(d danmaku);

    /** The clock was updated. */
    void a(f timer);

    /** Every comment added so far has been shown. */
    void b();
}

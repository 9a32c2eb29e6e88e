package a.a.a.b.a;

/**
 * Stand-in for DanmakuFlameMaster's comment (BaseDanmaku): its text, look and time in milliseconds
 * on the comment view's clock. Made by the context's factory (field u).
 */
public class d {
    /** Comment type given to the factory (1 is a scrolling comment). */
    public final int type;
    /** Text. */
    public CharSequence b_3;
    /** Padding in px. */
    public int l;
    /** Text colour. */
    public int e;
    /** Text size in px. */
    public float j;
    /** Border colour; 0 draws no border. */
    public int k;

    private long time;
    private boolean shown;

    public d(int type) {
        this.type = type;
    }

    /** Sets the time, in milliseconds, at which the comment shows. */
    public void d(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /** Whether the comment view has shown this comment yet. */
    public boolean r() {
        return shown;
    }

    /** Called by the comment view when it first shows this comment. */
    public void setShown() {
        shown = true;
    }
}

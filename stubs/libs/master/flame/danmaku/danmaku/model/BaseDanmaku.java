package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's comment (BaseDanmaku): its text, look and time in milliseconds
 * on the comment view's clock. Made by the context's factory (field mDanmakuFactory).
 */
public class BaseDanmaku {
    /** Comment type given to the factory (1 is a scrolling comment). */
    public final int type;
    /** Text. */
    public CharSequence text;
    /** Padding in px. */
    public int padding;
    /** Text colour. */
    public int textColor;
    /** Text size in px. */
    public float textSize;
    /** Border colour; 0 draws no border. */
    public int borderColor;

    private long time;
    private boolean shown;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    /** Sets the time, in milliseconds, at which the comment shows. */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /** Whether the comment view has shown this comment yet. */
    public boolean isShown() {
        return shown;
    }

    /** Called by the comment view when it first shows this comment. */
    public void setShown() {
        shown = true;
    }
}

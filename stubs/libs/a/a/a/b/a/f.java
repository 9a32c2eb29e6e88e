package a.a.a.b.a;

/**
 * Stand-in for DanmakuFlameMaster's timer (DanmakuTimer): the comment view's clock value, in
 * milliseconds, handed to the callback on each update.
 */
public class f {
    public long time;
}

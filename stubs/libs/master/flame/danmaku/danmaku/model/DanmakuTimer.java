package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's timer (DanmakuTimer): the comment view's clock value, in
 * milliseconds, handed to the callback on each update.
 */
public class DanmakuTimer {
    public long time;
}

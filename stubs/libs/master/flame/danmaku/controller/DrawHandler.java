package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Stand-in for DanmakuFlameMaster's draw handler; it holds only the draw callback (Callback).
 */
public class DrawHandler {
    /**
     * Stand-in for DanmakuFlameMaster's draw callback (DrawHandler.Callback), told by the comment view
     * what it does.
     */
    public interface Callback {
        /** The view is prepared. */
        void prepared();

        /** A comment was shown. */
        void danmakuShown(BaseDanmaku danmaku);

        /** The clock was updated. */
        void updateTimer(DanmakuTimer timer);

        /** Every comment added so far has been shown. */
        void drawingFinished();
    }
}

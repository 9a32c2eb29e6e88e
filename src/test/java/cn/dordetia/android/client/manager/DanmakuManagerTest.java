/*
 * Checks DanmakuManager against the server's comment store. Five comments are sent for video 2002
 * at 1, 10, 11, 20 and 25 s, and windows() reads them back through one-second windows. The
 * expected lists show which 10 s buckets are held after each progress change or seek.
 */
package cn.dordetia.android.client.manager;

import cn.dordetia.android.client.AppHarness;
import cn.dordetia.android.client.api.Barrage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** DanmakuManager's 10 s buckets around the position and its (start, end] windows. */
public class DanmakuManagerTest extends AppHarness {

    private static List<String> windows(DanmakuManager danmaku, int from, int to) {
        List<String> seen = new ArrayList<>();
        // Windows are (t, t + 1000], as on the server, so c10 at 10000 ms falls in the window that
        // starts at 9000 and no comment is read twice.
        for (int t = from; t < to; t += 1000) {
            for (Barrage b : danmaku.getDanmaku(t, t + 1000)) {
                seen.add(b.content);
            }
        }
        return seen;
    }

    @Test
    public void bucketsFollowThePositionAndConsecutiveWindowsGiveEachCommentOnce() {
        signIn();
        DanmakuManager danmaku = DanmakuManager.getInstance();
        danmaku.resetForVideo(2002);
        for (int s : new int[] {1, 10, 11, 20, 25}) {
            danmaku.sendDanmaku(s * 1000, "c" + s);
        }
        settle();
        danmaku.onProgressChanged(0);      // loads 0-10 s
        settle();
        danmaku.onProgressChanged(1000);   // then prefetches 10-20 s
        settle();
        // c25 is missing because at 1000 ms only the 0-10 s and 10-20 s buckets are held.
        assertEquals(Arrays.asList("c1", "c10", "c11", "c20"), windows(danmaku, 0, 30000));

        danmaku.onProgressChanged(23456);  // drops 0-10 s, loads 20-30 s
        settle();
        assertEquals(Arrays.asList("c11", "c20", "c25"), windows(danmaku, 0, 30000));

        danmaku.seek(5000);                // forgets every bucket, loads 0-10 s again
        settle();
        assertEquals(Arrays.asList("c1", "c10"), windows(danmaku, 0, 30000));

        danmaku.onProgressChanged(23456);  // seeking back while 20-30 s is still loading
        danmaku.seek(5000);
        settle();
        // The 20-30 s answer that arrives after the seek must not bring c11, c20 or c25 back.
        assertEquals(Arrays.asList("c1", "c10"), windows(danmaku, 0, 30000));
    }
}

/*
 * Tests the mine tab and VideoHistoryActivity against the loopback backend. Watch history is
 * reported through the app's own VideoHistoryReportApi, and a VIP order is created through
 * VipPayApi and then marked paid directly on the server. The mine test checks the profile fields,
 * the history strip, where each link leads, and that a pause and resume reloads the new VIP state.
 * The history test checks newest-first order, progress text, paging from 10 to 12 rows, and that a
 * resume after the server's history is cleared leaves no rows laid out.
 */
package cn.dordetia.android.client;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import backend.Backend;
import cn.dordetia.android.client.api.AlipayInfo;
import cn.dordetia.android.client.api.VideoHistoryReportApi;
import cn.dordetia.android.client.api.VipPayApi;
import cn.dordetia.android.client.model.UserInfo;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static cn.dordetia.android.client.HomeTabJobsTest.count;
import static cn.dordetia.android.client.HomeTabJobsTest.row;
import static cn.dordetia.android.client.HomeTabJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** The mine tab, and the play history list with its pages. */
public class MineJobsTest extends AppHarness {

    /** Reports through the app's API that episode 1 (1500000 ms long in albums 1-12) was watched to percent %. */
    private static void watched(int percent, long... albums) {
        // Each report is awaited before the next one is sent, so the server records them in
        // argument order and the last album given becomes the most recent. The video id is album ×
        // 1000 + 1, so album 3 gives 3001. The position is 15000 × percent ms, so 50 gives 750000,
        // half of 1500000.
        for (long album : albums) {
            boolean[] done = {false};
            VideoHistoryReportApi.reportVideoHistory(album * 1000 + 1, album, 15000L * percent, new ResultCallback<Void>() {
                @Override
                public void onSuccess(ApiClient client, Void data) {
                    done[0] = true;
                }

                @Override
                public void onError(ApiClient client, ApiError error) {
                    fail("history refused: " + error);
                }
            });
            waitUntil(() -> done[0]);
        }
    }

    @Test
    public void mineTabShowsProfileVipStateAndHistoryAndLinksOn() {
        UserInfo account = signIn();
        // Album 2 is reported last, so it heads the strip. Five reports give the five rows checked
        // below.
        watched(50, 3, 4, 5, 6, 2);
        // The controller is kept, unlike with launch(), so the test can pause, resume and destroy
        // the screen later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        click(home.findViewById(R.id.me_detail));
        settle();
        assertEquals(account.nickName, text(home.findViewById(R.id.nike_name)));
        assertNotNull(((ImageView) home.findViewById(R.id.me_img_big)).getDrawable());
        // A freshly created account has no VIP: the button shows the open label and the end date
        // is hidden.
        assertEquals("开通", text(home.findViewById(R.id.open_vip)));
        assertEquals(View.GONE, home.findViewById(R.id.end_time).getVisibility());
        RecyclerView strip = home.findViewById(R.id.me_recycle_view);
        assertEquals(5, count(strip));
        assertEquals("50%", text(row(strip, 0).findViewById(R.id.progress)));
        assertEquals("海边的风", text(row(strip, 0).findViewById(R.id.name)));
        click(row(strip, 0));
        assertEquals(2L, nextStarted(VideoWatchActivity.class).getSerializableExtra("videoItem"));
        click(home.findViewById(R.id.history_detail));
        nextStarted(VideoHistoryActivity.class);
        click(home.findViewById(R.id.open_vip_layout));
        nextStarted(VipPayActivity.class);
        click(home.findViewById(R.id.feed_back_layout));
        nextStarted(FeedBackActivity.class);
        click(home.findViewById(R.id.me_set));
        nextStarted(InfoSettingActivity.class);

        // a paid month of VIP shows on return to the tab
        String[] order = {null};
        // Only a successful answer is awaited. Marking the order paid is then done on the server,
        // for every order belonging to this user.
        VipPayApi.createVipOrder(account.id, "alipay", "1", "15", new ResultCallback<AlipayInfo>() {
            @Override
            public void onSuccess(ApiClient client, AlipayInfo data) {
                order[0] = "made";
            }

            @Override
            public void onError(ApiClient client, ApiError error) {
                fail("order refused: " + error);
            }
        });
        waitUntil(() -> order[0] != null);
        for (Backend.Order o : server.orders()) {
            if (o.userId.equals(account.id)) {
                server.markPaid(o.orderNo);
            }
        }
        // Pause then resume makes the tab reload the account. The wait is needed because the new
        // label comes back over the network.
        controller.pause().resume();
        waitUntil(() -> text(home.findViewById(R.id.open_vip)).equals("续费"));
        // The expected end date is today plus one calendar month, formatted as yyyy-MM-dd with the
        // device's default time zone.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        assertEquals("到期时间：" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime()),
                text(home.findViewById(R.id.end_time)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.end_time).getVisibility());

        // resumed again: the strip, emptied for the reload, scrolls; the screen is left before the answers
        controller.pause().resume();
        // The resume has emptied the strip before its reload arrives, so the scroll runs on an
        // empty list. The screen is then destroyed, and settle delivers the pending answers to it
        // afterwards. The test passes only if neither step throws.
        strip.scrollBy(2000, 0);
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void historyListShowsProgressPagesToTheLastAndOpensThePlayer() {
        String phone = signIn().getUser();
        // 12 albums watched, album 12 last: it heads the list; two pages of 10
        watched(50, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        // 20% is 15000 × 20 = 300000 ms of 1500000. Album 12 is reported last, so it is the first
        // row.
        watched(20, 12);
        ActivityController<VideoHistoryActivity> controller = Robolectric.buildActivity(VideoHistoryActivity.class).setup();
        VideoHistoryActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.video_list);
        // The first page holds 10 rows.
        waitUntil(() -> count(list) == 10);
        assertEquals("小镇春天", text(row(list, 0).findViewById(R.id.name)));
        assertEquals("20%", text(row(list, 0).findViewById(R.id.progress)));
        // Bringing the last row of page one into view loads the second page, which brings the list
        // to 12 rows.
        row(list, 9);
        waitUntil(() -> count(list) == 12);
        // Row 11 is album 1, the first album reported and so the oldest, at 50%.
        View oldest = row(list, 11);
        assertEquals("50%", text(oldest.findViewById(R.id.progress)));
        click(oldest);
        assertEquals(1L, nextStarted(VideoWatchActivity.class).getSerializableExtra("videoItem"));

        // history emptied meanwhile: back on the screen no stale row is left to tap
        server.user(phone).history.clear();
        // The history is cleared on the server directly, so only the reload on resume can notice
        // it.
        controller.pause().resume();
        settle();
        HomeTabJobsTest.frame();
        // getChildCount counts the rows laid out. Zero means the adapter was emptied, rather than
        // the old rows being kept on screen.
        assertEquals(0, list.getChildCount());
    }
}

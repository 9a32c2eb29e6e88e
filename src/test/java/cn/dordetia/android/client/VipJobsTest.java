/*
 * Drives the VIP tab and the VIP purchase screen under Robolectric against the harness's backend
 * server. vipTab opens the tab from a HomeActivity and returns its first page only once the pager,
 * the stored VIP flag and a loaded grid are all present. dragToEnd swipes that grid upward so that
 * it asks for the next page. The tests page, fail and refresh the grid, buy VIP and then see the
 * player open, and destroy screens while answers are still due. They also check prices, plan
 * switching, failed and cancelled payments, the service dialog and the terms page.
 */
package cn.dordetia.android.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;

import backend.Backend;
import cn.dordetia.android.client.model.UserInfo;

import com.alipay.sdk.app.PayTask;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.dordetia.android.client.PurchaseJobsTest.lastOrder;
import static cn.dordetia.android.client.WatchJobsTest.item;
import static cn.dordetia.android.client.WatchJobsTest.run;
import static cn.dordetia.android.client.WatchJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP tab and buying VIP. */
public class VipJobsTest extends AppHarness {

    /** The VIP tab of a fresh HomeActivity, once its VIP state is stored; returns its first tab, loaded. */
    private static VipListFragment vipTab(HomeActivity home, String vip) {
        click(home.findViewById(R.id.vip_detail));
        // The condition needs the pager, its adapter and the "isVip" string in the "vip"
        // preferences equal to the expected flag, all at once. The default "" never matches "0" or
        // "1", so the wait goes on while the state is not stored yet.
        waitUntil(() -> home.findViewById(R.id.video_view_pager) != null
                && ((ViewPager) home.findViewById(R.id.video_view_pager)).getAdapter() != null
                && vip.equals(home.getSharedPreferences("vip", Context.MODE_PRIVATE).getString("isVip", "")));
        ViewPager pager = home.findViewById(R.id.video_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("会员剧集", pager.getAdapter().getPageTitle(0));
        assertEquals("会员电影", pager.getAdapter().getPageTitle(1));
        run(100);
        // getView() is non-null only if the adapter's getItem(0) hands back the fragment already
        // attached to the pager, since a newly built fragment has no view yet.
        VipListFragment first = (VipListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView grid = first.getView().findViewById(R.id.gank_recycler_view);
        waitUntil(() -> grid.getAdapter().getItemCount() > 1);        // more than the loading row
        run(100);
        return first;
    }

    /** A slow upward drag over the grid, as a finger scrolls it to its end. */
    private static void dragToEnd(RecyclerView grid) {
        long down = SystemClock.uptimeMillis();
        float x = grid.getWidth() / 2f;
        // One pixel above the bottom edge, so the DOWN lands inside the grid.
        float y = grid.getHeight() - 1;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves of 200 px, one second apart: the finger climbs 4000 px over 20 s.
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 1000, MotionEvent.ACTION_MOVE, x, y - i * 200, 0));
        }
        // The UP comes 10 s after the last move, at the same height y - 4000, so the release
        // carries no speed for a fling.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 30000, MotionEvent.ACTION_UP, x, y - 4000, 0));
        run(100);
    }

    @Test
    public void vipTabPagesAndRefreshesItsGridAndOpensThePlayerOnlyForMembers() throws IOException {
        UserInfo user = signIn();
        HomeActivity home = launch(HomeActivity.class);
        // Before any order is paid, the tab is expected to store "0".
        VipListFragment tab = vipTab(home, "0");
        RecyclerView grid = tab.getView().findViewById(R.id.gank_recycler_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(11, grid.getAdapter().getItemCount());            // a full page of 10 and the loading row
        // Only the first drag goes to the other server: the property is set back right after
        // settle(), and the grid must still be shown afterwards.
        NetworkJobsTest.reply = "{\"code\":2,\"msg\":\"busy\",\"data\":null}";
        System.setProperty("backend.url", NetworkJobsTest.otherServer());
        dragToEnd(grid);                                                // page 1 fails: the list stays
        settle();
        System.setProperty("backend.url", server.baseUrl());
        assertTrue(grid.isShown());
        dragToEnd(grid);
        // Reaching 13 shows the retry asked for page 1 again. The server's albumPage starts page 1
        // at index 10, so that page brings the eleventh album, while a page 2 would start at index
        // 20 and bring none.
        waitUntil(() -> grid.getAdapter().getItemCount() == 13);       // 11 albums, a blank cell, the loading row
        tab.onRefresh();                                                // as the swipe does
        // A refresh goes back to page 0 only: 10 albums and the loading row.
        waitUntil(() -> grid.getAdapter().getItemCount() == 11);

        // item() uses findViewHolderForAdapterPosition, which gives null for rows that are not
        // laid out, so the grid is brought back to the top first.
        grid.scrollToPosition(0);
        run(100);
        click(item(grid, 0).findViewById(R.id.video_desc));
        // A non-member touching an album gets the join-VIP question, the same one WatchJobsTest
        // sees for album 16.
        AlertDialog join = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("会员用户可观看，是否开通会员？", shadowOf(join).getMessage().toString());
        join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(0);
        VipPayActivity pay = launch(VipPayActivity.class, nextStarted(VipPayActivity.class));
        settle();
        // The click is expected to make an unpaid "vip" order on the server. lastOrder finds that
        // order for this user so that it can be marked paid.
        click(pay.findViewById(R.id.to_buy));
        server.markPaid(lastOrder(user, "vip").orderNo);                       // test-only: as Alipay's notice would

        // A new HomeActivity asks for the VIP state again. After markPaid, the server's vipEnd
        // runs from the payment time plus the order's months, so this tab must store "1".
        HomeActivity again = launch(HomeActivity.class);
        RecyclerView members = vipTab(again, "1").getView().findViewById(R.id.gank_recycler_view);
        click(item(members, 0).findViewById(R.id.video_desc));
        // The extra must be the boxed Long 16, the first album of the member tab. A member now
        // goes straight to the player instead of getting the question.
        assertEquals(16L, nextStarted(VideoWatchActivity.class).getSerializableExtra("videoItem"));
    }

    @Test
    public void vipTabLeftBeforeItsAnswersArrive() {
        signIn();
        // Built by hand so that it can be destroyed straight after the tab has asked for its data.
        // The test has no assertions: it passes as long as the late answers throw nothing.
        ActivityController<HomeActivity> early = Robolectric.buildActivity(HomeActivity.class).setup();
        click(early.get().findViewById(R.id.vip_detail));
        early.get().getSupportFragmentManager().executePendingTransactions();   // the tab asks for the VIP state and its tabs
        early.pause().stop().destroy();
        settle();

        ActivityController<HomeActivity> paging = Robolectric.buildActivity(HomeActivity.class).setup();
        VipListFragment tab = vipTab(paging.get(), "0");
        RecyclerView grid = tab.getView().findViewById(R.id.gank_recycler_view);
        dragToEnd(grid);                                                // page 1: the 11th album
        waitUntil(() -> grid.getAdapter().getItemCount() == 13);
        tab.onLoadMoreListener.onLoadMore();                            // page 2, as the end is reached again; empty, it answers a screen already gone
        paging.pause().stop().destroy();
        settle();
    }

    @Test
    public void vipPayListsPricesSwitchesPlansAndAnswersUnpaidOrCancelled() {
        UserInfo user = signIn();
        VipPayActivity pay = launch(VipPayActivity.class);
        settle();
        // By default the one-month plan is chosen, and the amount to pay is shown with two
        // decimals.
        assertEquals("1个月", text(pay, R.id.vip_month1));
        assertEquals("15元", text(pay, R.id.vip_price1));
        assertEquals("148元", text(pay, R.id.vip_price12));
        assertEquals("15.00", text(pay, R.id.money_to_buy));
        click(pay.findViewById(R.id.zhifubao_pay_ly3));
        assertEquals("40.00", text(pay, R.id.money_to_buy));

        // With no result set for PayTask, the payment must end in the failure toast. The order
        // stays unpaid and the screen stays open for another try.
        click(pay.findViewById(R.id.to_buy));
        waitUntil(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Order order = lastOrder(user, "vip");
        assertEquals(3, order.months);
        // The amount is the price string from the server's price list, "40", not the "40.00" shown
        // on screen; the three months show that the third layout is the three-month plan.
        assertEquals("40", order.amount);
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());
        try {
            // Status 6001 is the cancel case in PayResultHandlerTest, and the toast shows its
            // memo. The finally block clears the result so that no later purchase gets it.
            PayTask.setResultForTest("resultStatus={6001};memo={用户中途取消};result={}");
            click(pay.findViewById(R.id.to_buy));
            waitUntil(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setResultForTest(null);
        }

        click(pay.findViewById(R.id.right_img));
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        assertEquals("充值有问题，请联系QQ客服。\n QQ：12345678", text(service.getWindow().getDecorView(), R.id.message));

        click(pay.findViewById(R.id.service_detail));
        ServiceDescActivity terms = launch(ServiceDescActivity.class, nextStarted(ServiceDescActivity.class));
        assertEquals("服务条款", text(terms, R.id.title));
        // The terms page loads the bundled asset service.html, not a page from the server.
        assertEquals("file:///android_asset/service.html",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}

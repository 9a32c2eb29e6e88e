/*
 * Drives the album purchase screen and the player's purchase and membership gates against the
 * shared test `server`. Each test gets a user from readyToWatch and opens the purchase screen
 * through the player's buy button with purchase. It then reads the server's order list through
 * lastOrder to see what the app submitted. No payment app runs here: success is set with
 * server.markPaid, and WeChat's answer is handed straight to WXPayEntryActivity.onResp.
 */
package cn.dordetia.android.client;

import android.view.View;

import backend.Backend;
import cn.dordetia.android.client.model.UserInfo;
import cn.dordetia.android.client.wxapi.WXPayEntryActivity;

import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.dordetia.android.client.WatchJobsTest.album;
import static cn.dordetia.android.client.WatchJobsTest.readyToWatch;
import static cn.dordetia.android.client.WatchJobsTest.run;
import static cn.dordetia.android.client.WatchJobsTest.text;
import static cn.dordetia.android.client.WatchJobsTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Buying one album, and the VIP and purchase gates of the player. */
public class PurchaseJobsTest extends AppHarness {

    /**
     * Waits until the newest order on the server belongs to this user and has this kind, then
     * reads the list again and returns its last element. Only the last order is checked, so an
     * older matching order never ends the wait.
     */
    static Backend.Order lastOrder(UserInfo user, String kind) {
        waitUntil(() -> {
            List<Backend.Order> orders = server.orders();
            // An empty list gives null, which makes the condition false instead of throwing on
            // get(-1).
            Backend.Order last = orders.isEmpty() ? null : orders.get(orders.size() - 1);
            return last != null && last.userId.equals(user.getId()) && last.kind.equals(kind);
        });
        List<Backend.Order> orders = server.orders();
        return orders.get(orders.size() - 1);
    }

    /** The purchase screen as the player's purchase panel opens it. */
    private static VideoPurchaseActivity purchase(long albumId) {
        // The player is opened for the album and its buy button clicked. The purchase screen is
        // then launched with the very intent the player started, so it gets the player's extras,
        // and settle lets its loading finish before views are read.
        click(watch(album(albumId)).findViewById(R.id.player_buy));
        VideoPurchaseActivity buy = launch(VideoPurchaseActivity.class, nextStarted(VideoPurchaseActivity.class));
        settle();
        return buy;
    }

    @Test
    public void albumPurchaseOffersTheServersMethodsAndAnswersUnpaid() {
        UserInfo user = readyToWatch();
        VideoPurchaseActivity buy = purchase(14L);
        assertEquals("午夜列车", text(buy, R.id.buy_video_title));
        assertEquals("5.00", text(buy, R.id.price_show_big));
        // Both payment rows are visible only when the server offers both methods.
        assertTrue(buy.findViewById(R.id.zhifubao_pay_ly).isShown());
        assertTrue(buy.findViewById(R.id.weixin_pay_ly).isShown());   // both served: WeChat ends up chosen

        // The first buy uses the default choice, so the recorded order must carry "wechat" and the
        // album id 14.
        click(buy.findViewById(R.id.to_buy));
        Backend.Order wechat = lastOrder(user, "album");
        assertEquals("wechat", wechat.payMethod);
        assertEquals(14L, wechat.albumId);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());                // no WeChat here: no payment starts

        // After switching to Alipay, the order is still created, but the payment fails in this
        // environment. That shows the failure toast, leaves the order unpaid at the displayed
        // 5.00, and keeps the screen open for a retry.
        click(buy.findViewById(R.id.zhifubao_pay_ly));
        click(buy.findViewById(R.id.to_buy));
        waitUntil(() -> "支付失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Order alipay = lastOrder(user, "album");
        assertEquals("alipay", alipay.payMethod);
        assertEquals("5.00", alipay.amount);
        assertFalse(alipay.paid);
        assertFalse(buy.isFinishing());
    }

    /** WeChat's part: its answer, as WeChat hands it to the entry screen, reaches the purchase screen. */
    @Test
    public void weChatAnswerReachesThePurchaseScreen() {
        UserInfo user = readyToWatch();
        VideoPurchaseActivity buy = purchase(14L);
        click(buy.findViewById(R.id.to_buy));
        Backend.Order order = lastOrder(user, "album");
        settle();
        PayResp answer = new PayResp();
        // In WeChat's SDK, -2 is the user-cancel code; the entry screen toasts it and finishes.
        answer.errCode = -2;
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class);
        entry.onResp(answer);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // The same answer object is reused with -1 and an error string. The toast joins code,
        // string and failure text, while the purchase screen stays open and the order stays
        // unpaid.
        answer.errCode = -1;
        answer.errStr = "签名错误";
        launch(WXPayEntryActivity.class).onResp(answer);
        assertEquals("errCode is -1, errStr is 签名错误, 支付失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.isFinishing());
        assertFalse(server.orders().stream().anyMatch(o -> o.orderNo.equals(order.orderNo) && o.paid));
    }

    @Test
    public void gatesOpenForAPaidAlbumAndForAMemberOnly() {
        UserInfo user = readyToWatch();
        VideoPurchaseActivity buy = purchase(3L);
        click(buy.findViewById(R.id.zhifubao_pay_ly));
        click(buy.findViewById(R.id.to_buy));
        // Once the order is marked paid, reopening the player must hide the purchase panel and let
        // playback advance at least the 2000 that run moves.
        server.markPaid(lastOrder(user, "album").orderNo);            // test-only, as Alipay's notice would
        VideoWatchActivity paid = watch(album(3L));
        assertEquals(View.GONE, paid.findViewById(R.id.player_purchase_panel).getVisibility());
        int before = ((CommonVideoView) paid.findViewById(R.id.video_view)).getPosition();
        run(2000);
        assertTrue(((CommonVideoView) paid.findViewById(R.id.video_view)).getPosition() >= before + 2000);

        // A membership is bought the same way, through VipPayActivity, and marked paid on the
        // server.
        VipPayActivity vip = launch(VipPayActivity.class);
        settle();
        click(vip.findViewById(R.id.to_buy));
        server.markPaid(lastOrder(user, "vip").orderNo);
        // The dialog count is taken first, so the check below proves that opening album 16 as a
        // member shows no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        VideoWatchActivity member = watch(album(16L));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        run(2000);
        // Playback starts from zero, so a position of at least 2000 means it was never blocked.
        assertTrue(((CommonVideoView) member.findViewById(R.id.video_view)).getPosition() >= 2000);
        // Membership does not buy priced albums.
        assertTrue(watch(album(14L)).findViewById(R.id.player_purchase_panel).isShown());
    }
}

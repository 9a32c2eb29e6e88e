/*
 * Plays albums in VideoWatchActivity under Robolectric. It checks playback time, episode paging
 * and picking, drag seeking, play history, the screens for signed-out, priced and VIP-only albums,
 * the album info and bullet comments. Every test that expects playback first calls readyToWatch,
 * which signs in, waits for the playback keys and sets an active Wi-Fi network. album and watch
 * open the player screen, and run moves the main looper's clock, so each position checked below is
 * a sum of those steps. text, item and texts read views and are also used by VipJobsTest.
 */
package cn.dordetia.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dordetia.android.client.api.AlbumDetail;
import cn.dordetia.android.client.api.Barrage;
import cn.dordetia.android.client.manager.CredentialManager;
import cn.dordetia.android.client.manager.DanmakuManager;
import cn.dordetia.android.client.model.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching an album on the player stand-in, the album info, bullet comments. */
public class WatchJobsTest extends AppHarness {

    /** Signs in, fetches the playback keys as HomeActivity does, and puts the device on Wi-Fi. */
    static UserInfo readyToWatch() {
        UserInfo user = signIn();
        CredentialManager.getInstance().refresh();
        waitUntil(() -> !CredentialManager.getInstance().getSecurityToken().isEmpty());
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available and state; both
        // states are CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return user;
    }

    static Intent album(long id) {
        // The id goes in as a long, so the extra reads back as a Long; that is why assertions
        // compare it with 16L and not 16.
        return new Intent(App.getInstance(), VideoWatchActivity.class).putExtra("videoItem", id);
    }

    static VideoWatchActivity watch(Intent intent) {
        VideoWatchActivity activity = launch(VideoWatchActivity.class, intent);
        settle();
        run(100);
        return activity;
    }

    /** Advances the main looper's clock: the player's and the comments' clocks with it. */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Object root, int id) {
        // root may be an Activity or a View. Anything else fails the cast, as does a found view
        // that is not a TextView.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static View item(RecyclerView list, int position) {
        // A position that is not laid out has a null view holder, which makes this throw, so
        // callers scroll the list to the row first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, float x, long down) {
        // Every event shares the down time but is stamped with the current uptime. y is the view's
        // vertical middle, and only x moves.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void freeAlbumPlaysPagesPicksNextDragsAndReportsHistoryOnBack() {
        UserInfo user = readyToWatch();
        VideoWatchActivity watch = watch(album(1L));
        CommonVideoView player = watch.findViewById(R.id.video_view);
        run(3000);
        // Three seconds of looper time show as 00:03 of the 25-minute episode, which is 1500000
        // ms.
        assertEquals("00:03/25:00", text(watch, R.id.player_time));

        RecyclerView picker = watch.findViewById(R.id.video_select);
        picker.scrollToPosition(49);
        run(100);
        // Scrolling to row 49 asks for the next page. With pages of 50, the server's default size,
        // page 0 gives 50 episodes and page 1 the last 5 of 55.
        waitUntil(() -> picker.getAdapter().getItemCount() == 55);
        // Loading the page must not restart playback.
        assertTrue(player.getPosition() >= 3000);
        picker.scrollToPosition(0);
        run(100);
        // Row 2 is the third episode, and player_next then moves on. The new episode starts from
        // 0, so 2 s later the position is at most 2000.
        click(item(picker, 2).findViewById(R.id.episode));
        run(1000);
        click(watch.findViewById(R.id.player_next));
        run(2000);
        assertTrue(player.getPosition() <= 2000);

        click(watch.findViewById(R.id.select_video));
        PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        run(100);
        item(popup.getContentView().findViewById(R.id.recyclerview), 4).performClick();
        // Row 4 of the popup is the fifth episode, and the choice is shown in a toast.
        assertEquals("集数5", ShadowToast.getTextOfLatestToast());
        popup.dismiss();

        // The test expects a drag over half the player's width to seek forward by a twelfth of
        // 1500000 ms, that is 125000 ms, with 100 ms of slack at each check.
        int target = player.getPosition() + 1500000 / 12;
        long down = SystemClock.uptimeMillis();
        touch(player, MotionEvent.ACTION_DOWN, 10, down);
        touch(player, MotionEvent.ACTION_MOVE, 10 + player.getWidth() / 2f, down);
        // The seek panel must be visible while the finger is still down, before the UP.
        assertEquals(View.VISIBLE, watch.findViewById(R.id.scl).getVisibility());
        touch(player, MotionEvent.ACTION_UP, 10 + player.getWidth() / 2f, down);
        assertTrue(player.getPosition() >= target - 100);

        click(watch.findViewById(R.id.player_back));
        assertTrue(watch.isFinishing());
        // The server puts each report at index 0 of the history, so get(0) is the latest one.
        waitUntil(() -> !server.user(user.getUser()).history.isEmpty());
        // 1004 is the episode that player_next led to. The popup's fifth episode would be 1005, as
        // in the album-info test, so the popup choice is not what gets reported.
        assertEquals(1004L, server.user(user.getUser()).history.get(0).videoId);
        assertTrue(server.user(user.getUser()).history.get(0).playDuration >= target - 100);

        CommonVideoView resumed = watch(album(1L)).findViewById(R.id.video_view);
        assertTrue(resumed.getPosition() >= target - 1500000 / 100);   // within a percent of where it was left
    }

    @Test
    public void watchShowsErrorPanelLoggedOutPurchasePanelForPricedAndJoinVipForVipOnly() {
        // Not signed in: the player is hidden and the error panel with its refresh button is shown
        // instead, and its back button closes the screen.
        VideoWatchActivity out = watch(album(1L));
        assertEquals(View.GONE, out.findViewById(R.id.video_view).getVisibility());
        assertTrue(out.findViewById(R.id.refresh).isShown());
        click(out.findViewById(R.id.error_back));
        assertTrue(out.isFinishing());

        readyToWatch();
        // Album 3 is priced. The price panel shows the price, and buy hands the AlbumDetail to
        // VideoPurchaseActivity and closes the player.
        VideoWatchActivity priced = watch(album(3L));
        assertEquals("¥6.00", text(priced, R.id.player_price));
        click(priced.findViewById(R.id.player_buy));
        AlbumDetail sold = (AlbumDetail) nextStarted(VideoPurchaseActivity.class).getSerializableExtra("album");
        assertEquals(3L, sold.albumItem.id);
        assertTrue(priced.isFinishing());

        // Album 16 is VIP-only. The server's album answer sets isPlay to "0" for a VIP album when
        // the user is not a member, and the screen then asks whether to join.
        VideoWatchActivity vipOnly = watch(album(16L));
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("会员用户可观看，是否开通会员？", shadowOf(gate).getMessage().toString());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(0);
        // The VIP screen is told which album led there, through the id and isVideoItem set to
        // true.
        Intent join = nextStarted(VipPayActivity.class);
        assertEquals(16L, join.getSerializableExtra("videoItem"));
        assertTrue(join.getBooleanExtra("isVideoItem", false));
        assertTrue(vipOnly.isFinishing());
    }

    @Test
    @Config(qualifiers = "h800dp")  // room for the cast below the player
    public void albumInfoShowsHeaderCastDirectorFirstIntroAndPlaysEpisodeChosenInFullList() {
        UserInfo user = readyToWatch();
        VideoWatchActivity watch = watch(album(1L));
        assertEquals("山城故事", text(watch, R.id.video_name));
        // Only the pattern is checked, because the server adds the plays counted by earlier
        // play/num calls to the seeded number.
        assertTrue(text(watch, R.id.play_times).matches("播放\\d+次"));
        // 55 is the episode count the server sends as currentNum; 60 is the album's total.
        assertEquals("更新至55集/共60集", text(watch, R.id.video_number));
        RecyclerView cast = watch.findViewById(R.id.actors_detail);
        // The director comes first, with the director label; the next row, an actor, has no label.
        assertEquals("林静", text(item(cast, 0), R.id.actor_name));
        assertTrue(item(cast, 0).findViewById(R.id.director_text).isShown());
        assertEquals("陈晓", text(item(cast, 1), R.id.actor_name));
        assertFalse(item(cast, 1).findViewById(R.id.director_text).isShown());
        cast.getAdapter().notifyItemChanged(0);   // the first row bound again keeps its label
        run(100);
        assertTrue(item(cast, 0).findViewById(R.id.director_text).isShown());

        click(watch.findViewById(R.id.episode_detail));
        assertEquals("《山城故事》的简介。", text(watch, R.id.description));
        click(watch.findViewById(R.id.back));
        // Going back from the intro brings the info panel back.
        assertTrue(watch.findViewById(R.id.ly_video_info).isShown());

        click(watch.findViewById(R.id.video_number));
        VideoListActivity list = launch(VideoListActivity.class, nextStarted(VideoListActivity.class));
        run(100);
        RecyclerView episodes = list.findViewById(R.id.video_list);
        // The full list shows the first page, 50 of the 55 episodes.
        assertEquals(50, episodes.getAdapter().getItemCount());
        click(item(episodes, 4));
        VideoWatchActivity chosen = watch(nextStarted(VideoWatchActivity.class));
        run(1000);
        click(chosen.findViewById(R.id.player_back));
        waitUntil(() -> !server.user(user.getUser()).history.isEmpty());
        // Row 4 is the fifth episode, video 1005.
        assertEquals(1005L, server.user(user.getUser()).history.get(0).videoId);

        // an album with a director and no cast: the director alone is listed
        android.app.Fragment shown = watch.getFragmentManager().findFragmentById(R.id.fragment_video_info);
        // The cast list is cleared in the shown fragment's arguments, and the same Bundle is given
        // to a new fragment, so the new fragment is expected to read the emptied list. commitNow
        // swaps it in at once.
        AlbumDetail noCast = (AlbumDetail) shown.getArguments().getSerializable("album_result");
        noCast.actorInfoArrayList.clear();
        VideoInfoFragment info = new VideoInfoFragment();
        info.setArguments(shown.getArguments());
        watch.getFragmentManager().beginTransaction().replace(R.id.fragment_video_info, info).commitNow();
        run(100);
        assertEquals("林静", text(item(watch.findViewById(R.id.actors_detail), 0), R.id.actor_name));
    }

    @Test
    public void bulletCommentsOfThePlayingWindowShowAndAWrittenOneReachesServerAndView() {
        readyToWatch();
        // The controller is kept so that the configuration change is applied to this same
        // activity.
        ActivityController<VideoWatchActivity> controller = Robolectric.buildActivity(VideoWatchActivity.class, album(1L)).setup();
        VideoWatchActivity watch = controller.get();
        settle();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        View comments = watch.findViewById(R.id.player_danma);
        // Nine one-second steps, each followed by settle() so that the comment requests of that
        // second are answered before the clock moves on.
        for (int s = 0; s < 9; s++) {
            run(1000);
            settle();
        }
        assertTrue(texts(comments).containsAll(List.of("好看", "开始了")));   // seeded at 8 s and 3 s
        assertFalse(texts(comments).contains("第一集"));                     // seeded at 15 s

        click(watch.findViewById(R.id.bulletscreen_write));
        // The write screen is started for a result. The test launches it by hand from that intent
        // and hands its result back with receiveResult below.
        Intent asked = shadowOf(watch).getNextStartedActivityForResult().intent;
        BulletScreenWrite write = launch(BulletScreenWrite.class, asked);
        EditText input = write.findViewById(R.id.edit_bulletscreen);
        // Each character replaces the current selection, as typing would. 23 characters are typed,
        // the box keeps the first 20, and the counter shows none left.
        for (char c : "一二三四五六七八九十一二三四五六七八九十多余的".toCharArray()) {
            input.getText().replace(input.getSelectionStart(), input.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("一二三四五六七八九十一二三四五六七八九十", input.getText().toString());
        assertEquals("0", text(write, R.id.max_num));
        click(write.findViewById(R.id.send));
        assertTrue(write.isFinishing());
        shadowOf(watch).receiveResult(asked, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        // Gives the sent comment time to appear in the view.
        run(2500);
        assertTrue(texts(comments).contains("一二三四五六七八九十一二三四五六七八九十"));
        DanmakuManager.getInstance().seek(0);   // drops the buckets and asks the server again
        settle();
        List<String> stored = new ArrayList<>();
        // Reads the comments of (0, 10000] after the reload, which are expected to include the one
        // just sent.
        for (Barrage b : DanmakuManager.getInstance().getDanmaku(0, 10000)) {
            stored.add(b.content);
        }
        assertTrue(stored.contains("一二三四五六七八九十一二三四五六七八九十"));
    }

    static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        // isShown() also checks the ancestors, so text inside a hidden group is skipped. An
        // EditText counts as a TextView, and other leaf views add nothing.
        if (root instanceof TextView && root.isShown()) {
            found.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }
}

/*
 * Tests AdActivity's startup ad, countdown, skip, ad taps and back handling; the upgrade prompts
 * on the splash and home screens; and UpgradeManager's event types. Time moves only through
 * advance, which idles Robolectric's main looper clock, so countdown steps happen when the test
 * says. restoreVersions runs after each test and is also called mid-test, putting versions and
 * backend.url back to the values the other tests expect. events fills only after a test registers
 * this instance with EventBus.
 */
package cn.dordetia.android.client;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.dordetia.android.client.event.UpgradeEvent;
import cn.dordetia.android.client.manager.UpgradeManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash with its startup ad, the upgrade prompts; then UpgradeManager's rules. */
public class SplashJobsTest extends AppHarness {

    /**
     * Filled by onUpgrade for every UpgradeEvent while this test is registered.
     */
    private final List<UpgradeEvent> events = new ArrayList<>();

    @Subscribe
    public void onUpgrade(UpgradeEvent event) {
        events.add(event);
    }

    @After
    public void restoreVersions() {
        // 127 latest and 120 lowest are the normal values; with them a check yields type 0 and
        // posts nothing. backend.url is reset because some tests point it at
        // NetworkJobsTest.otherServer().
        server.setLatestVersion(127);
        server.setLowestVersion(120);
        System.setProperty("backend.url", server.baseUrl());
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * One second is advanced before the ad shows, so countdown timings in the tests start after
     * this call.
     */
    private static AdActivity adShown() {
        AdActivity ad = launch(AdActivity.class);
        advance(1);
        waitUntil(() -> ad.findViewById(R.id.advertisement).isShown());
        return ad;
    }

    private static Intent nextIntent() {
        // Removes and returns the next started intent, or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashCountsDownFiveSecondsThenOpensHome() {
        signIn();
        AdActivity ad = adShown();
        assertEquals("5", ((TextView) ad.findViewById(R.id.second)).getText().toString());
        // The countdown shows 5. After 4 more seconds nothing has opened; after 2 more, home opens
        // and the splash finishes.
        advance(4);
        assertNull(nextIntent());
        assertFalse(ad.isFinishing());
        advance(2);
        nextStarted(HomeActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void splashSkipOpensLoginAndAdTapOpensAlbumOrPage() throws IOException {
        AdActivity ad = adShown();
        // With no one signed in, skipping the countdown opens login instead of home.
        click(ad.findViewById(R.id.ly_time));
        nextStarted(LoginActivity.class);
        assertTrue(ad.isFinishing());

        signIn();
        AdActivity album = adShown();
        // The default ad opens album 1 and must stop the countdown, so 6 more seconds start
        // nothing else.
        click(album.findViewById(R.id.advertisement));
        assertEquals(Long.valueOf(1), nextStarted(VideoWatchActivity.class).getSerializableExtra("videoItem"));
        advance(6);
        assertNull("countdown not stopped", nextIntent());

        String page = server.baseUrl() + "pages/promo";
        // The reply and the backend.url swap make the startup ad come from this JSON. An ad with
        // redirectType 2 opens its url in WebViewActivity, and home is started after it.
        NetworkJobsTest.reply = "{\"code\":1,\"msg\":\"\",\"data\":{\"startupAd\":{\"cover\":\"" + server.baseUrl()
                + "images/ad/x.png\",\"url\":\"" + page + "\",\"redirectType\":2,\"title\":\"t\"}}}";
        System.setProperty("backend.url", NetworkJobsTest.otherServer());
        AdActivity web = adShown();
        click(web.findViewById(R.id.advertisement));
        assertEquals(page, nextStarted(WebViewActivity.class).getStringExtra("url"));
        nextStarted(HomeActivity.class);
    }

    @Test
    public void splashLeftWithBackBeforeTheAdOrDuringTheCountdownOpensNothing() {
        signIn();
        ActivityController<AdActivity> early = Robolectric.buildActivity(AdActivity.class).setup();
        // Back before the ad appears; the clock and tasks are then run past the countdown to prove
        // nothing is started later.
        early.get().onBackPressed();
        early.pause().stop().destroy();
        advance(1);
        settle();
        advance(6);
        assertNull("opened after back before the ad", nextIntent());

        ActivityController<AdActivity> counting = Robolectric.buildActivity(AdActivity.class).setup();
        advance(1);
        waitUntil(() -> counting.get().findViewById(R.id.advertisement).isShown());
        // Back once the ad is shown and counting; the following 6 seconds must start no screen.
        counting.get().onBackPressed();
        counting.pause().stop().destroy();
        advance(6);
        assertNull("opened after back during the countdown", nextIntent());
    }

    @Test
    public void optionalUpgradeCancelledOnTheSplashGoesOnToTheAdAndHome() {
        // A latest version above the normal 127 makes the check report an optional upgrade, shown
        // as a dialog before the ad.
        server.setLatestVersion(128);
        signIn();
        AdActivity ad = launch(AdActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        advance(1);
        waitUntil(() -> ad.findViewById(R.id.advertisement).isShown());
        advance(6);
        nextStarted(HomeActivity.class);
    }

    @Test
    public void upgradePromptOptionalHasBothAndOpensUrlForcedHasOnlyConfirm() {
        server.setLatestVersion(128);
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        // The optional dialog shows both buttons. Confirming opens the update page with
        // ACTION_VIEW and finishes home.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog optional = ShadowDialog.getLatestDialog();
        assertTrue(optional.findViewById(R.id.dialog_cancel).isShown());
        click(optional.findViewById(R.id.dialog_sure));
        Intent open = nextIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "pages/update", open.getDataString());
        assertTrue(home.isFinishing());

        // Raising the lowest version to 128 makes the upgrade forced; the wait skips the optional
        // dialog still recorded as latest.
        server.setLowestVersion(128);
        AdActivity ad = launch(AdActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != optional);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced.findViewById(R.id.dialog_sure).isShown());
        assertFalse(forced.findViewById(R.id.dialog_cancel).isShown());
        // Under a forced prompt, the splash must neither count down nor finish, even after 7
        // seconds.
        advance(7);
        assertNull("splash went on under a forced upgrade", nextIntent());
        assertFalse(ad.isFinishing());
    }

    @Test
    public void upgradeManagerPostsTypesOnlyForUpdatesKeepsItsWindowAndReportsErrors() throws IOException {
        EventBus.getDefault().register(this);
        UpgradeManager upgrades = UpgradeManager.getInstance();
        server.setLatestVersion(128);
        upgrades.checkUpgrade(false);
        waitUntil(() -> events.size() == 1);
        // With false, an optional upgrade posts type 2 once; a second false call inside the window
        // posts nothing.
        assertEquals(2, events.get(0).type);
        upgrades.checkUpgrade(false);
        settle();
        assertEquals("asked again inside the 12 h window", 1, events.size());
        server.setLowestVersion(128);
        // With true, the check runs again despite the window; a forced upgrade posts type 1.
        upgrades.checkUpgrade(true);
        waitUntil(() -> events.size() == 2);
        assertEquals(1, events.get(1).type);
        restoreVersions();
        upgrades.checkUpgrade(true);
        settle();
        assertEquals("type 0 posts nothing", 2, events.size());

        // An error reply with code 2 posts type 0 and toasts the server's msg.
        NetworkJobsTest.reply = "{\"code\":2,\"msg\":\"busy\",\"data\":null}";
        System.setProperty("backend.url", NetworkJobsTest.otherServer());
        upgrades.checkUpgrade(true);
        waitUntil(() -> events.size() == 3);
        assertEquals(0, events.get(2).type);
        assertEquals("busy", ShadowToast.getTextOfLatestToast());
    }
}

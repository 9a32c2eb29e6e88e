/*
 * Tests HomeActivity in two states. With no saved account it shows BlankFragment, whose refresh
 * button starts a new HomeActivity and finishes the current one. After signIn it shows
 * MainFragment, and the tab buttons switch between the three tab fragments. Launching the
 * signed-in home screen also fills CredentialManager's three playback values.
 */
package cn.dordetia.android.client;

import android.support.v4.app.Fragment;

import cn.dordetia.android.client.manager.CredentialManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen's tabs and blank page, the playback credentials it refreshes. */
public class HomeJobsTest extends AppHarness {

    /**
     * Settles first, so fragment transactions and network answers have been applied before
     * visibility is checked. The assertion fails as soon as a second visible fragment turns up.
     * The method returns null when no fragment is visible.
     */
    private static Fragment shown(HomeActivity home) {
        settle();
        Fragment visible = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertEquals("more than one tab shown", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void homeShowsBlankPageWithRetryLoggedOutAndThreeTabsLoggedIn() {
        HomeActivity blank = launch(HomeActivity.class);
        assertTrue(shown(blank) instanceof BlankFragment);
        click(blank.findViewById(R.id.refresh_blank));
        nextStarted(HomeActivity.class);
        assertTrue(blank.isFinishing());

        signIn();
        HomeActivity home = launch(HomeActivity.class);
        assertTrue(shown(home) instanceof MainFragment);
        click(home.findViewById(R.id.me_detail));
        assertTrue(shown(home) instanceof MeFragment);
        click(home.findViewById(R.id.vip_detail));
        assertTrue(shown(home) instanceof VipVideoFragment);
        click(home.findViewById(R.id.main_default));
        assertTrue(shown(home) instanceof MainFragment);
    }

    @Test
    public void homeRefreshesPlaybackCredentials() {
        signIn();
        CredentialManager keys = CredentialManager.getInstance();
        // The key id must start empty, which it does because resetSingletons cleared the manager.
        // That way the values checked afterwards can only come from the refresh that launching the
        // home screen starts.
        assertFalse(keys.getAccessKeyId().length() > 0);
        launch(HomeActivity.class);
        waitUntil(() -> keys.getAccessKeyId().length() > 0);
        assertTrue(keys.getAccessKeySecret().length() > 0);
        assertTrue(keys.getSecurityToken().length() > 0);
    }
}

package cn.dordetia.android.client;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import cn.dordetia.android.client.api.PlayAuth;
import cn.dordetia.android.client.api.PlayAuthRequest;
import cn.dordetia.android.client.api.UpdateInfo;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.manager.CredentialManager;
import cn.dordetia.android.client.model.UserInfo;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network changes, session expiry and business errors; then ApiClient's answer kinds and its cookies. */
public class NetworkJobsTest extends AppHarness {

    /** What the second loopback server answers to every call: answers the backend stand-in never gives. */
    static volatile String reply;
    /**
     * Caches the second server's base URL. It is created on the first call and shared by later
     * tests, and the synchronized method keeps two callers from starting two servers.
     */
    private static String other;

    static synchronized String otherServer() throws IOException {
        if (other == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext("/", exchange -> {
                // reply is read on each request, so setting it changes the next answer without
                // restarting the server. The status is always 200, so any error kind the client
                // reports comes from the body alone.
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            s.start();
            other = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        }
        return other;
    }

    @After
    public void pointBack() {
        // Without this, a test that left backend.url on the second server or on a closed port
        // would send the next test's calls there.
        System.setProperty("backend.url", server.baseUrl());
    }

    /** What one typed call of the given endpoint hands its callback: the data, or the error. */
    private static Object answerOf(String endpoint) {
        // The one-slot array lets the anonymous callback hand back its result, which is either an
        // UpdateInfo or an ApiError.
        Object[] got = new Object[1];
        // Every endpoint is parsed as UpdateInfo. Only the app/config call is expected to succeed.
        new ApiClient<UpdateInfo>(endpoint, new HashMap<>()).get(UpdateInfo.class, new ResultCallback<UpdateInfo>() {
            @Override
            public void onSuccess(ApiClient client, UpdateInfo data) {
                got[0] = data;
            }

            @Override
            public void onError(ApiClient client, ApiError error) {
                got[0] = error;
            }
        });
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    private static ApiError errorOf(String endpoint, int kind) {
        ApiError error = (ApiError) answerOf(endpoint);
        // Fails with a ClassCastException if the call succeeded, and otherwise compares the error
        // kind, using the endpoint as the message.
        assertEquals(endpoint, kind, error.kind);
        return error;
    }

    private static NetworkInfo wifi(NetworkInfo.State state) {
        // The detailed state is taken by name from the state, so DISCONNECTED maps to
        // DetailedState.DISCONNECTED. The type is Wi-Fi, the subtype 0 and the connection marked
        // available.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    @Test
    public void networkChangeFromWifiToMobilePausesPlayAndShowsNonWifiPanel() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network, a mobile one, is kept so it can be made active
        // again later.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        UserInfo user = WatchJobsTest.readyToWatch();
        VideoWatchActivity watch = launch(VideoWatchActivity.class, WatchJobsTest.album(1L));
        TextView start = watch.findViewById(R.id.player_start);
        // The start button showing the pause label means playback has begun.
        waitUntil(() -> watch.getString(R.string.player_pause).equals(start.getText().toString()));
        // The player moves to the next episode and plays for 84 s, so the later check that the
        // paused position is past 60000 ms shows the second episode had been playing.
        click(watch.findViewById(R.id.player_next));
        WatchJobsTest.run(84000);

        // Only one broadcast is sent after both changes, so when the app handles it the mobile
        // network is the active one.
        shadowOf(connectivity).setActiveNetworkInfo(wifi(NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(watch.getString(R.string.player_play), start.getText().toString());
        assertTrue(watch.findViewById(R.id.player_non_wifi_panel).isShown());

        CommonVideoView player = watch.findViewById(R.id.video_view);
        int paused = player.getPosition();
        click(watch.findViewById(R.id.player_non_wifi_play));
        settle();
        // Playing on resumes at or after the paused position rather than starting the episode
        // over.
        assertTrue("goes on at " + paused + ", at " + player.getPosition(), player.getPosition() >= paused && paused > 60000);
        click(watch.findViewById(R.id.player_back));
        waitUntil(() -> !server.user(user.getUser()).history.isEmpty());
        // 1002 is album 1 × 1000 + 2, the second episode in the numbering MineJobsTest.watched
        // uses.
        assertEquals("the second episode goes on", 1002L, server.user(user.getUser()).history.get(0).videoId);
        assertTrue(server.user(user.getUser()).history.get(0).playDuration >= paused);
    }

    @Test
    public void sessionExpiryClearsAccountAndOpensLoginBusinessErrorNotifies() throws IOException {
        // This account's phone is never added to the server. The home screen's calls end with the
        // saved account cleared and LoginActivity started with FLAG_ACTIVITY_CLEAR_TASK.
        UserInfo stale = new UserInfo();
        stale.setId("1");
        stale.setUser("13800000000");
        AccountManager.getInstance().saveAccount(stale);
        launch(HomeActivity.class);
        waitUntil(() -> AccountManager.getInstance().loadAccount() == null);
        settle();
        Intent login = nextStarted(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Answers code 1008 to CredentialManager's refresh. Exactly one new toast must appear.
        reply = "{\"code\":1008,\"msg\":\"\",\"data\":null}";
        System.setProperty("backend.url", otherServer());
        int toasts = ShadowToast.shownToastCount();
        CredentialManager.getInstance().refresh();
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
    }

    @Test
    public void apiClientHandsEachAnswerKindToItsCallbacks() throws IOException {
        // Against the real backend, app/config succeeds, an unknown path gives kind 1 carrying
        // HTTP code 404, and pages/plain gives kind 2.
        assertTrue(answerOf("app/config") instanceof UpdateInfo);
        assertEquals(404, errorOf("no/such/call", 1).code);
        errorOf("pages/plain", 2);

        System.setProperty("backend.url", otherServer());
        reply = "{\"code\":1,\"msg\":\"\",\"data\":null}";
        // A code of 1 gives kind 2. Code 1005 gives kind 5, with code and msg copied into the
        // error, and shows one toast. Code 2 also gives kind 5 but shows no toast, so the count
        // stays at 1.
        errorOf("app/config", 2);
        reply = "{\"code\":1005,\"msg\":\"m\",\"data\":null}";
        ApiError business = errorOf("app/config", 5);
        assertEquals(1005, business.code);
        assertEquals("m", business.message);
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        reply = "{\"code\":2,\"msg\":\"no\",\"data\":null}";
        errorOf("app/config", 5);
        settle();
        assertEquals("only 1004/1005/1008 notify", 1, ShadowToast.shownToastCount());

        int closed;
        // The port is bound and then released by the try-with-resources block, so nothing listens
        // on it. Calls there fail to connect, which gives kind 0.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + closed + "/");
        errorOf("app/config", 0);
    }

    @Test
    public void sessionCookieFromLoginIsSentAfterTheAppRestarts() throws Exception {
        signIn();
        // The singletons and SharedPreferenceStore's stores map are cleared as if the app had
        // restarted. The fetch must still succeed with no activity started. Failures are left
        // unreported in onError and show up as waitUntil's timeout.
        resetSingletons();
        PlayAuth[] got = new PlayAuth[1];
        PlayAuthRequest.fetchPlayAuth(new ResultCallback<PlayAuth>() {
            @Override
            public void onSuccess(ApiClient client, PlayAuth data) {
                got[0] = data;
            }

            @Override
            public void onError(ApiClient client, ApiError error) {
            }
        });
        waitUntil(() -> got[0] != null);
        assertNotNull(AccountManager.getInstance().loadAccount());
        assertNull("session refused", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

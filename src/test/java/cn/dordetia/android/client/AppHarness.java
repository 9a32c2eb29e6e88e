package cn.dordetia.android.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Backend;
import cn.dordetia.android.client.api.LoginApi;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend stand-in on loopback for the whole run, the app pointed at
 * it, the app's singletons emptied before each test, and waits that let network answers reach the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static Backend server;
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    @BeforeClass
    public static void startBackend() throws Exception {
        if (server == null) {
            server = Backend.start(0);
        }
        System.setProperty("backend.url", server.baseUrl());
        System.setProperty("cdn.url", server.baseUrl());
    }

    @Before
    public void resetSingletons() throws Exception {
        String[] holders = {"manager.AccountManager", "manager.UpgradeManager", "manager.CredentialManager",
                "manager.DanmakuManager", "manager.VideoHistoryManager"};
        for (String name : holders) {
            setStatic(Class.forName("cn.dordetia.android.client." + name), "instance", null);
        }
        setStatic(SharedPreferenceStore.class, "stores", new HashMap<>());
        Class<?> resolution = Class.forName("cn.dordetia.android.client.manager.VideoResolutionManager$InstanceHolder");
        java.lang.reflect.Constructor<?> make = Class.forName("cn.dordetia.android.client.manager.VideoResolutionManager").getDeclaredConstructor();
        make.setAccessible(true);
        setStatic(resolution, "instance", make.newInstance());
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A phone number no other test has used in this run. */
    protected static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet());
    }

    /** Runs the main looper, waiting in real time for answers posted from okhttp's threads, until cond holds. */
    protected static void waitUntil(BooleanSupplier cond) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 300; i++) {
            main.idle();
            if (cond.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        fail("condition not met in time");
    }

    /** Runs the main looper until it has stayed idle for a while (answers arrived, nothing queued). */
    protected static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 6; i++) {
            main.idle();
            sleep(50);
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
        main.idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Makes a user on the server, logs in through the app's LoginApi and saves the account as LoginActivity does. */
    protected static cn.dordetia.android.client.model.UserInfo signIn() {
        String phone = newPhone();
        server.addUser(phone, "123456", "nick" + phone.substring(7));
        final cn.dordetia.android.client.api.UserInfo[] got = new cn.dordetia.android.client.api.UserInfo[1];
        LoginApi.login(phone, "123456", new ResultCallback<cn.dordetia.android.client.api.UserInfo>() {
            @Override
            public void onSuccess(ApiClient client, cn.dordetia.android.client.api.UserInfo data) {
                got[0] = data;
            }

            @Override
            public void onError(ApiClient client, ApiError error) {
                fail("login refused: " + error);
            }
        });
        waitUntil(() -> got[0] != null);
        cn.dordetia.android.client.model.UserInfo account = new cn.dordetia.android.client.model.UserInfo();
        account.fillFrom(account, got[0]);
        account.setUser(phone);
        AccountManager.getInstance().saveAccount(account);
        return account;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app asked to start, checked to be of the given class. */
    protected static Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static void click(View view) {
        org.junit.Assert.assertTrue("view not shown", view.isShown());
        view.performClick();
    }
}

/*
 * Start command (test code, not part of the app): starts the backend stand-in on a free loopback
 * port, points the app's address settings (backend.url, cdn.url) at it and runs the app as Android
 * would, under Robolectric: App is created from the manifest, the launcher AdActivity starts, the
 * splash runs its course (the main looper is idled and its clock advanced while network answers
 * arrive in real time), every activity it starts is followed, and the screen it lands on is
 * printed: the activity and the texts it shows.
 *
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package backend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dordetia.android.client.AdActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static Backend server;

    /** Runs before Robolectric creates App for the test, so every call already sees the settings. */
    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start(0);
        System.setProperty("backend.url", server.baseUrl());
        System.setProperty("cdn.url", server.baseUrl());
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(AdActivity.class).setup();
        System.out.println("-> " + controller.get().getClass().getName());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quietSeconds = 0;
        while (quietSeconds < 15) {
            settle(main);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                // Nothing new: let one second of the app's clock pass (countdowns, delayed posts).
                main.idleFor(Duration.ofSeconds(1));
                quietSeconds++;
                continue;
            }
            if (next.getComponent() == null) {
                System.out.println("-> leaves the app: " + next);
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName(), true,
                    StartApp.class.getClassLoader()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = controller;
            previous.pause();
            controller = Robolectric.buildActivity(type, next).setup();
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
            System.out.println("-> " + type.getName());
            quietSeconds = 0;
        }
        settle(main);
        printScreen(controller.get());
    }

    /**
     * Runs what is queued on the main looper and waits in real time for answers that okhttp's
     * threads post to it, until it has stayed idle for a while.
     */
    private static void settle(ShadowLooper main) throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            main.idle();
            Thread.sleep(50);
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
        main.idle();
    }

    private static void printScreen(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.isEmpty()) {
            System.out.println("Last toast: " + toast);
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = view.getClass().getSimpleName();
            if (text.getText() != null && text.getText().length() > 0) {
                System.out.println(indent + name + ": " + text.getText());
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                System.out.println(indent + name + " (hint): " + text.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}

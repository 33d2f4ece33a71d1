package com.zenmevio.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmevio.apiserver.ApiServer;
import com.zenmevio.app.activities.DirectoryActivity;
import com.zenmevio.app.activities.MainActivity;
import com.zenmevio.app.operations.HBBurgerMenuConfig;
import com.zenmevio.app.operations.HBPublicPageConfig;
import com.zenmevio.app.operations.HBUserCreateDeviceToken;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in API server and clears the app's statics for each test. */
public abstract class JobTestBase {
    /**
     * Tests compare loaded URLs against this, so it must stay on the port that ApiServer.start()
     * listens on.
     */
    protected static final String HOME = "http://localhost:" + ApiServer.DEFAULT_PORT;
    protected ApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void startServer() throws Exception {
        // A new server for each test starts with no sessions, devices or logged requests from the
        // one before.
        server = ApiServer.start();
        // Glide outlives a test, and with it the loads whose answers the test's looper dropped.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // These statics would otherwise carry one test's configuration and flags into the next
        // test.
        HBBurgerMenuConfig.instance = null;
        HBPublicPageConfig.colorMobileHeaderPublic = null;
        MainActivity.isEventFromDirectory = false;
        MainActivity.Go_To_User_profile = false;
        MainActivity.SendMessage = false;
        MainActivity.isEmbeddedBrowserOpen = false;
        DirectoryActivity.UserID = -1;
        DirectoryActivity.isExpand = false;
    }

    /** Launches MainActivity as the launcher does and waits until it has loaded and registered. */
    protected static ActivityController<MainActivity> startMain() {
        return finishLoading(Robolectric.buildActivity(MainActivity.class).setup());
    }

    protected static <T extends MainActivity> ActivityController<T> finishLoading(ActivityController<T> controller) {
        ExpandableListView menu = controller.get().findViewById(R.id.burger_menu_list);
        // Loading counts as finished only when both hold: the menu has an adapter (its
        // configuration arrived) and a device token is stored (registration finished).
        waitFor(() -> menu.getExpandableListAdapter() != null
                && !userPreferences().getString(HBUserCreateDeviceToken.DEVICE_TOKEN, "").isEmpty());
        return controller;
    }

    /** The visible view showing this text, below root. */
    protected static View findText(View root, String text) {
        // Hidden subtrees are skipped, so a label in a closed menu is not found. The first match
        // depth-first wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static SharedPreferences userPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREFERENCES", 0);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Runs what is due on the main looper, layout passes included. */
    protected static void idle() {
        // The paused looper's clock moves 50 ms, so tasks posted with short delays run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper for this long, to see that nothing more goes out. */
    protected static void runFor(long millis) {
        // Wall-clock time, because the answers come from real threads, not from the looper's
        // clock.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** How many of the server's answered requests start with this. */
    protected long requestsTo(String start) {
        return server.requests().stream().filter(r -> r.startsWith(start)).count();
    }

    /** Runs the main looper, where loopj and Glide answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 20-second real-time limit turns a condition that never holds into a failure instead of
        // a hang.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                // The pause gives the HTTP threads time to answer before the next pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

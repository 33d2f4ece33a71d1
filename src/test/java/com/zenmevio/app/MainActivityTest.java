/*
 * End-to-end tests of MainActivity under Robolectric against the local API server that JobTestBase
 * starts, and whose app statics it resets, before each test. Each test launches through startMain
 * or finishLoading, which pump the main looper until the burger menu adapter is set and a device
 * token is stored. Tests then drive the UI with click and findText and check three things: the
 * server's ordered request log, the USER_PREFERENCES values, and the WebView's last loaded URL.
 */
package com.zenmevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenmevio.app.activities.MainActivity;
import com.zenmevio.app.operations.HBAuthentication;
import com.zenmevio.app.operations.HBBurgerMenuConfig;
import com.zenmevio.app.operations.HBUserCreateDeviceToken;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends JobTestBase {

    /**
     * Counts calls to setOnBurgerMenuConfig before passing each one on, so a test can check how
     * often the activity was told of the configuration. finishLoading accepts it because it
     * extends MainActivity.
     */
    public static class CountingMainActivity extends MainActivity {
        int told;

        @Override
        public void setOnBurgerMenuConfig() {
            told++;
            super.setOnBurgerMenuConfig();
        }
    }

    /**
     * The cast assumes a ColorDrawable background; any other background throws ClassCastException
     * and fails the test.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Robolectric's WebView shadow records the last URL passed to loadUrl, which tests compare
     * with the page they expect.
     */
    private static String loadedUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.main_webview)).getLastLoadedUrl();
    }

    @Test
    public void publicBrandingColoursTheHeader() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Polls until the header shows the public branding colour, then checks the menu button
        // text colour from the same branding. The finishLoading that follows must see the
        // network's header colour replace it.
        waitFor(() -> background(activity.findViewById(R.id.main_app_bar)) == Color.parseColor("#1B3A4B"));

        assertEquals(Color.parseColor("#F4D35E"), ((Button) activity.findViewById(R.id.menu_button)).getCurrentTextColor());
        // The network's own colours follow and stay.
        finishLoading(controller);
        assertEquals(Color.parseColor("#0F6E5A"), background(activity.findViewById(R.id.main_app_bar)));
    }

    @Test
    public void expiredTokenIsReplacedBeforeTheWaitingCallGoesOut() {
        long now = System.currentTimeMillis();
        // Storing a token that expired a second ago means startMain must obtain a new one before
        // the menu configuration can succeed.
        userPreferences().edit().putString(HBAuthentication.ACCESS_TOKEN, "stale")
                .putLong(HBAuthentication.TOKEN_EXPIRE_AT, now - 1000).commit();
        startMain();

        assertNotEquals("stale", userPreferences().getString(HBAuthentication.ACCESS_TOKEN, ""));
        long expiresAt = userPreferences().getLong(HBAuthentication.TOKEN_EXPIRE_AT, 0);
        assertTrue(Math.abs(expiresAt - (now + 7200 * 1000)) < 60 * 1000);
        List<String> requests = server.requests();
        // Log order is answer order, because ApiServer logs each request before it replies.
        assertTrue(requests.indexOf("POST /oauth/token 200") < requests.indexOf("GET /api/v1/burger_menu_config 200"));
    }

    @Test
    public void tokenTheServerRefusesIsDroppedAndReplaced() {
        // The token is still an hour from local expiry, but the server never issued it. The
        // expected sequence is a 401 on the menu configuration, then a new token, then the same
        // GET succeeding.
        userPreferences().edit().putString(HBAuthentication.ACCESS_TOKEN, "unknown")
                .putLong(HBAuthentication.TOKEN_EXPIRE_AT, System.currentTimeMillis() + 3600 * 1000).commit();
        startMain();

        List<String> requests = server.requests();
        int refused = requests.indexOf("GET /api/v1/burger_menu_config 401");
        int signedIn = requests.indexOf("POST /oauth/token 200");
        // Checking refused >= 0 makes the 401 required, because indexOf returns -1 for an absent
        // line.
        assertTrue(refused >= 0 && refused < signedIn && signedIn < requests.indexOf("GET /api/v1/burger_menu_config 200"));
    }

    @Test
    public void configurationArrivesAndMainActivityIsToldOnce() throws Exception {
        // Static fields outlive a test, and JobTestBase does not reset this one, so it is set to
        // an empty string by reflection before launch.
        Field fontName = HBBurgerMenuConfig.class.getDeclaredField("fontName");
        fontName.setAccessible(true);
        fontName.set(null, "");
        CountingMainActivity activity = finishLoading(Robolectric.buildActivity(CountingMainActivity.class).setup()).get();
        // One more idle after loading lets any repeated setOnBurgerMenuConfig call run before told
        // is required to be exactly 1.
        idle();

        assertEquals(1, activity.told);
        assertEquals("#0F6E5A", HBBurgerMenuConfig.getColorMobileHeaderFront());
        assertEquals(Arrays.asList("Live feed", "Groups", "Events", "Help center"), labels(HBBurgerMenuConfig.getMenuItem()));
        assertEquals(Arrays.asList("View my profile", "Account settings", "Contact us", "Log out"),
                labels(HBBurgerMenuConfig.getProfileSettings()));
        assertEquals(3, HBBurgerMenuConfig.getUnreadMessages());
        assertEquals(7, HBBurgerMenuConfig.getUnreadNotifications());
        assertEquals(45.764, HBBurgerMenuConfig.getUserLastLocation().getLatitude(), 1e-9);
        assertTrue(HBBurgerMenuConfig.isLiveFeedActivated());
        assertNotNull(HBBurgerMenuConfig.getFontFront());
        assertNotNull(HBBurgerMenuConfig.getSemiBoldFontFront());
        assertNotNull(HBBurgerMenuConfig.getBoldFontFront());
        // Each of the three font files must appear in the log as fetched with status 200.
        assertTrue(server.requests().containsAll(Arrays.asList("GET /files/DejaVuSerif.ttf 200",
                "GET /files/DejaVuSerifCondensed-Bold.ttf 200", "GET /files/DejaVuSerif-Bold.ttf 200")));
        assertEquals("Browse", ((Button) activity.findViewById(R.id.menu_button)).getText().toString());
        Button aroundMe = activity.findViewById(R.id.around_me_button);
        assertEquals(View.VISIBLE, aroundMe.getVisibility());
        assertEquals("Nearby", aroundMe.getText().toString());
        assertEquals(HOME + "/", loadedUrl(activity));
    }

    @Test
    public void mainActivityOpenedAgainIsToldOfTheConfiguration() {
        // The first activity goes through pause, stop and destroy before a second is launched. The
        // second must still get the menu label, the profile settings adapter and the home page.
        startMain().pause().stop().destroy();
        MainActivity again = finishLoading(Robolectric.buildActivity(MainActivity.class).setup()).get();

        waitFor(() -> (HOME + "/").equals(loadedUrl(again)));
        assertEquals("Browse", ((Button) again.findViewById(R.id.menu_button)).getText().toString());
        assertNotNull(((ExpandableListView) again.findViewById(R.id.profile_settings_list)).getExpandableListAdapter());
    }

    /**
     * Labels keep list order, so the assertions check order as well as content.
     */
    private static List<String> labels(List<HBBurgerMenuConfig.Page> pages) {
        String[] labels = new String[pages.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = pages.get(i).label;
        }
        return Arrays.asList(labels);
    }

    @Test
    public void burgerMenuOpensPagesInTheWebViewOrTheBrowserDialog() {
        MainActivity activity = startMain().get();
        ExpandableListView menu = activity.findViewById(R.id.burger_menu_list);

        click(activity.findViewById(R.id.menu_button));
        assertEquals(View.VISIBLE, menu.getVisibility());
        View groups = (View) findText(menu, "Groups").getParent();
        click(groups.findViewById(R.id.submenu_btn));
        // Groups is group index 1, matching its second place among the menu labels.
        assertTrue(menu.isGroupExpanded(1));
        click(findText(menu, "My groups"));
        assertEquals(HOME + "/groups/mine", loadedUrl(activity));
        assertEquals(View.GONE, menu.getVisibility());

        click(activity.findViewById(R.id.menu_button));
        click(findText(menu, "Help center"));
        // Help center must open in the dialog fragment tagged HBBrowserAlertDialog rather than the
        // WebView, so the last loaded URL stays on the groups page.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HBBrowserAlertDialog"));
        assertTrue(MainActivity.isEmbeddedBrowserOpen);
        assertEquals(HOME + "/groups/mine", loadedUrl(activity));
    }

    @Test
    public void profileSettingsShowTheUserAndWriteToContactUs() {
        MainActivity activity = startMain().get();
        ExpandableListView settings = activity.findViewById(R.id.profile_settings_list);

        click(activity.findViewById(R.id.profile_button));
        assertNotNull(findText(settings, "Camille Martin"));
        assertNotNull(findText(settings, "Community manager"));
        ImageView picture = ((View) findText(settings, "Camille Martin").getParent()).findViewById(R.id.user_profile);
        // The picture arrives through Glide on the main looper, so the test polls until the view
        // holds a RoundedBitmapDrawable.
        waitFor(() -> picture.getDrawable() instanceof RoundedBitmapDrawable);

        click(findText(settings, "View my profile"));
        assertEquals(HOME + "/users/1", loadedUrl(activity));
        click(activity.findViewById(R.id.profile_button));
        click(findText(settings, "Contact us"));
        // getNextStartedActivity returns, and consumes, the next Intent the activity started;
        // Contact us must produce a SENDTO mail intent.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.org", mail.getDataString());
    }

    @Test
    public void deviceIsRegisteredOnceTheConfigurationLoads() {
        startMain();

        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        assertTrue(server.holdsDevice(deviceToken));
        assertEquals(deviceToken, userPreferences().getString(HBUserCreateDeviceToken.DEVICE_TOKEN, ""));
        // An extra idle gives any repeated registration a chance to go out before the device POSTs
        // are counted.
        idle();
        assertEquals(1, requestsTo("POST /api/v1/user/devices"));
    }

    @Test
    public void logoutUnregistersTheDeviceAndOpensTheLogoutPage() {
        MainActivity activity = startMain().get();
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        ExpandableListView settings = activity.findViewById(R.id.profile_settings_list);

        click(activity.findViewById(R.id.profile_button));
        click((View) findText(settings, "Log out").getParent());
        // The DELETE goes out asynchronously, so the test waits for its logged 200 before checking
        // the server, the WebView and the cleared device token.
        waitFor(() -> server.requests().contains("DELETE /api/v1/user/devices/" + deviceToken + " 200"));

        assertFalse(server.holdsDevice(deviceToken));
        assertEquals(HOME + "/logout", loadedUrl(activity));
        assertEquals("", userPreferences().getString(HBUserCreateDeviceToken.DEVICE_TOKEN, ""));
    }

    @Test
    public void logoutWaitingForATokenDeletesOnce() {
        MainActivity activity = startMain().get();
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        // Expiring the token after loading means the logout's DELETE has to wait for a fresh
        // token.
        userPreferences().edit().putLong(HBAuthentication.TOKEN_EXPIRE_AT, System.currentTimeMillis() - 1000).commit();

        click(activity.findViewById(R.id.profile_button));
        click((View) findText(activity.findViewById(R.id.profile_settings_list), "Log out").getParent());
        waitFor(() -> !server.holdsDevice(deviceToken));
        // A later sign-in stores another token; the device is not deleted again.
        userPreferences().edit().putString(HBAuthentication.ACCESS_TOKEN, "later").commit();
        // runFor keeps pumping the looper for half a second after the new token is stored; after
        // that, the log must still hold exactly one DELETE.
        runFor(500);
        assertEquals(1, requestsTo("DELETE "));
    }
}

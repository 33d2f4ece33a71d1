/*
 * Unit tests for HBBurgerMenuConfig that feed setBurgerMenuConfig hand-built JSON and read the
 * results through its static getters. Each call replaces what an earlier one set, which several
 * tests check by parsing twice. DelegateActivity counts setOnBurgerMenuConfig calls to show when,
 * and how often, the delegate is told. The last test redirects the request path by reflection to
 * watch the retries of a failing request.
 */
package com.zenmevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenmevio.app.operations.HBBurgerMenuConfig;
import com.zenmevio.app.operations.HBBurgerMenuConfigDelegate;
import com.zenmevio.app.operations.HBOperation;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HBBurgerMenuConfigTest extends JobTestBase {

    public static class DelegateActivity extends Activity implements HBBurgerMenuConfigDelegate {
        /**
         * Number of setOnBurgerMenuConfig calls so far.
         */
        int told;

        @Override
        public void setOnBurgerMenuConfig() {
            told++;
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each one gets its own activity and config;
     * the config is built directly rather than through getInstance.
     */
    private final DelegateActivity delegate = Robolectric.buildActivity(DelegateActivity.class).setup().get();
    private final HBBurgerMenuConfig config = new HBBurgerMenuConfig(delegate, null);

    /** The smallest configuration that parses; its font is already loaded unless renamed. */
    private static JSONObject configuration(JSONArray profilePages) throws JSONException {
        JSONObject colors = new JSONObject().put("color_header", "#111111").put("color_header_links", "#222222")
                .put("color_button_primary", "#333333").put("color_links", "#444444");
        JSONObject font = new JSONObject().put("name", "Loaded").put("urls", new JSONObject());
        return new JSONObject()
                .put("branding", new JSONObject().put("colors", colors).put("logo", HOME + "/files/logo.png").put("font", font))
                .put("profile", new JSONObject().put("picture", HOME + "/files/avatar-1.png")
                        .put("notifications", HOME + "/notifications").put("pages", profilePages));
    }

    private static JSONObject page(int id, String label) throws JSONException {
        return new JSONObject().put("id", id).put("label", label);
    }

    private static JSONObject menuPage(String url) throws JSONException {
        return new JSONObject().put("url", url).put("external", false).put("label", url);
    }

    private static JSONObject share(Boolean status) throws JSONException {
        JSONObject share = new JSONObject().put("label", "Post").put("url", HOME + "/posts/new");
        if (status != null) {
            share.put("status", status);
        }
        JSONObject label = new JSONObject().put("label", "x");
        return new JSONObject().put("home", label).put("menu", label).put("notifications", label)
                .put("around_me", label).put("share", share);
    }

    @Test
    public void missingRequiredKeyFailsTheParse() throws JSONException {
        JSONObject withoutProfile = configuration(new JSONArray());
        withoutProfile.remove("profile");
        // Without the profile object, or without the logo inside branding, the parse returns
        // false; the complete object returns true.
        assertFalse(config.setBurgerMenuConfig(withoutProfile));
        JSONObject withoutLogo = configuration(new JSONArray());
        withoutLogo.getJSONObject("branding").remove("logo");
        assertFalse(config.setBurgerMenuConfig(withoutLogo));
        assertTrue(config.setBurgerMenuConfig(configuration(new JSONArray())));
    }

    @Test
    public void profilePagesWithoutUrlAreSkippedButContactUsComesFromMailTo() throws JSONException {
        JSONArray pages = new JSONArray().put(page(5, "Profile").put("url", HOME + "/users/1"))
                .put(page(7, "Privacy"))
                .put(page(2, "Contact us").put("mail_to", "support@example.org"));
        config.setBurgerMenuConfig(configuration(pages));

        assertEquals(2, HBBurgerMenuConfig.getProfileSettings().size());
        HBBurgerMenuConfig.Page contact = HBBurgerMenuConfig.getProfileSettings().get(1);
        assertEquals(2, contact.id);
        assertEquals("support@example.org", contact.url);
    }

    @Test
    public void shareNeedsStatusTrue() throws JSONException {
        config.setBurgerMenuConfig(configuration(new JSONArray()).put("navbar", share(true)));
        assertEquals(HOME + "/posts/new", HBBurgerMenuConfig.getSharePath());
        config.setBurgerMenuConfig(configuration(new JSONArray()).put("navbar", share(false)));
        // status false gives an empty share path.
        assertEquals("", HBBurgerMenuConfig.getSharePath());
        config.setBurgerMenuConfig(configuration(new JSONArray()).put("navbar", share(true)));
        // A true status followed by a navbar without status leaves the path empty, so the earlier
        // value does not carry over.
        config.setBurgerMenuConfig(configuration(new JSONArray()).put("navbar", share(null)));
        assertEquals("", HBBurgerMenuConfig.getSharePath());
    }

    @Test
    public void liveFeedOnlyForTheHomeUrlWithATrailingSlash() throws JSONException {
        // HOME without a trailing slash does not count and HOME + / does; a configuration with no
        // pages resets the flag to false.
        config.setBurgerMenuConfig(configuration(new JSONArray()).put("pages", new JSONArray().put(menuPage(HOME))));
        assertFalse(HBBurgerMenuConfig.isLiveFeedActivated());
        config.setBurgerMenuConfig(configuration(new JSONArray()).put("pages", new JSONArray().put(menuPage(HOME + "/"))));
        assertTrue(HBBurgerMenuConfig.isLiveFeedActivated());
        config.setBurgerMenuConfig(configuration(new JSONArray()));
        assertFalse(HBBurgerMenuConfig.isLiveFeedActivated());
    }

    @Test
    public void delegateIsToldOnceAfterTheLastStartedFontDownload() throws JSONException {
        JSONObject configuration = configuration(new JSONArray());
        // nanoTime makes the font name new, so nothing is loaded yet and both files are fetched;
        // the bold url points at a file the server does not have.
        configuration.getJSONObject("branding").put("font", new JSONObject().put("name", "Fresh " + System.nanoTime())
                .put("urls", new JSONObject().put("regular", HOME + "/files/DejaVuSerif.ttf").put("bold", HOME + "/files/missing.ttf")));
        assertTrue(config.setBurgerMenuConfig(configuration));
        // The parse succeeds at once, but the delegate waits for the downloads.
        assertEquals(0, delegate.told);
        waitFor(() -> delegate.told > 0);
        idle();

        // Still 1 after idling: the delegate is told once, not once per font file.
        assertEquals(1, delegate.told);
        assertNotNull(HBBurgerMenuConfig.getFontFront());
        // The bold failed, so the semi-bold stands in.
        assertSame(HBBurgerMenuConfig.getSemiBoldFontFront(), HBBurgerMenuConfig.getBoldFontFront());
        // The same font again is told at once, with nothing downloaded.
        config.setBurgerMenuConfig(configuration);
        assertEquals(2, delegate.told);
    }

    @Test
    public void configurationThatKeepsFailingIsAskedForOnceMoreWithAFreshToken() throws Exception {
        // requestPath is declared on HBOperation, so the field is looked up there; pointing it at
        // a missing path makes every request fail.
        Field requestPath = HBOperation.class.getDeclaredField("requestPath");
        requestPath.setAccessible(true);
        requestPath.set(config, "/api/v1/missing");
        config.getResponse();
        waitFor(() -> requestsTo("GET /api/v1/missing") == 2);
        runFor(500);

        // After another 500 ms there are still two GETs and two token POSTs: one failure, a fresh
        // token, one retry, then no more.
        assertEquals(2, requestsTo("GET /api/v1/missing"));
        assertEquals(2, requestsTo("POST /oauth/token"));
    }
}

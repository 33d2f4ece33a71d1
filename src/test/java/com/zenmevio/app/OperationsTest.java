/*
 * Unit tests on a bare Robolectric activity, without the API server. They cover HBAuthentication
 * storing a token with its expiry, and HBOperation rejecting a lower-case method name and PUT.
 */
package com.zenmevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.zenmevio.app.operations.HBAuthentication;
import com.zenmevio.app.operations.HBOperation;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void authenticationStoresTheTokenWithItsExpiryAndKeepsItOnAnIncompleteReply() throws JSONException {
        HBAuthentication authentication = new HBAuthentication(activity, null);
        // With nothing stored yet, the token must count as revoked.
        assertTrue(authentication.isRevokAccessToken());

        long now = System.currentTimeMillis();
        assertTrue(authentication.setUserAccessToken(new JSONObject().put("access_token", "first").put("expires_in", "3600")));
        long expiresAt = activity.getSharedPreferences("USER_PREFERENCES", 0).getLong(HBAuthentication.TOKEN_EXPIRE_AT, 0);
        // An expires_in of 3600 seconds must give an expiry of at least now plus 3,600,000 ms and
        // less than a minute beyond that.
        assertTrue(expiresAt >= now + 3600 * 1000 && expiresAt < now + 3660 * 1000);
        assertFalse(authentication.isRevokAccessToken());

        // A reply without expires_in must be refused and must leave the first token stored.
        assertFalse(authentication.setUserAccessToken(new JSONObject().put("access_token", "second")));
        assertEquals("first", activity.getSharedPreferences("USER_PREFERENCES", 0).getString(HBAuthentication.ACCESS_TOKEN, ""));
    }

    @Test
    public void onlyGetPostAndDeleteAreSent() {
        // Method names are matched case-sensitively: lower-case get throws just as PUT does.
        HBOperation lowerCase = new HBOperation(activity, "http://localhost:1", "/x", "get", new RequestParams());
        assertThrows(IllegalArgumentException.class, lowerCase::getResponse);
        HBOperation put = new HBOperation(activity, "http://localhost:1", "/x", "PUT", new RequestParams());
        assertThrows(IllegalArgumentException.class, put::getResponse);
    }
}

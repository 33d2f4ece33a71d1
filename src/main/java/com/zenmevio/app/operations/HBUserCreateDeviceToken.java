/*
 * Registers this device's Firebase push token with the user devices endpoint via POST, sending the
 * stored access token, the push token and os=1. If the access token is flagged as revoked, it
 * first starts an HBAuthentication request and waits for USER_ACCESS_TOKEN to change in
 * USER_PREFERENCES before sending. On success, the device_token field of the reply is saved under
 * USER_DEVICE_TOKEN. From then on hasDeviceToken() stops the direct path from registering again.
 * The context must be an Activity.
 */
package com.zenmevio.app.operations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmevio.app.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HBUserCreateDeviceToken extends HBOperation implements SharedPreferences.OnSharedPreferenceChangeListener {
    private String deviceToken;
    private String accessToken;

    public HBUserCreateDeviceToken(Context context, String host) {
        super(context, host, context.getString(R.string.hb_api_user_devices_path), "POST", new RequestParams());
    }

    @Override
    public void getResponse() {
        HBAuthentication hbAuthentication = new HBAuthentication(mContext, host);
        SharedPreferences userPreferences = ((Activity) mContext).getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        // While the token is being refreshed, this object listens for the new USER_ACCESS_TOKEN
        // and sends its request from onSharedPreferenceChanged, where it stops listening.
        if (hbAuthentication.isRevokAccessToken()) {
            hbAuthentication.getResponse();
            userPreferences.registerOnSharedPreferenceChangeListener(this);
        } else {
            // A saved USER_DEVICE_TOKEN means registration already succeeded, so nothing is sent,
            // and an empty stored string counts as absent.
            if (!hasDeviceToken()) {
                // getToken() may return null before Firebase has issued a token, in which case
                // nothing is sent and no retry is scheduled here.
                deviceToken = FirebaseInstanceId.getInstance().getToken();
                if (deviceToken != null && !deviceToken.isEmpty()) {
                    // An empty string is used when no access token was ever stored, and it is
                    // still sent.
                    accessToken = userPreferences.getString("USER_ACCESS_TOKEN", "");
                    Log.i("accessToken_no_changed", "access token loaded");
                    Log.i("create_token", "access token loaded");
                    // RequestParams.put replaces an existing key, so a repeated call overwrites
                    // these entries instead of duplicating them.
                    params.put("access_token", accessToken);
                    params.put("os", 1);
                    params.put("device_token", deviceToken);
                    super.getResponse();
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i("HBUserCreateDeviceToken", "onSharedPreferenceChanged = " + key);
        // key can be null on some platform versions when preferences are cleared.
        if ("USER_ACCESS_TOKEN".equals(key)) {
            // Unregistering first makes the deferred request fire at most once per registration,
            // even if the token is written again.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            // Unlike getResponse, this path posts without checking hasDeviceToken.
            deviceToken = FirebaseInstanceId.getInstance().getToken();
            if (deviceToken != null && !deviceToken.isEmpty()) {
                accessToken = sharedPreferences.getString("USER_ACCESS_TOKEN", "");
                Log.i("accessToken_changed", "access token loaded");
                Log.i("create_token", "access token loaded");
                params.put("access_token", accessToken);
                params.put("os", 1);
                params.put("device_token", deviceToken);
                super.getResponse();
            }
        }
    }

    @Override
    public JsonHttpResponseHandler setResponseHandler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("success_users_response", response.toString());
                // Only this callback stores the token, so a failure leaves USER_DEVICE_TOKEN unset
                // and a later getResponse tries again.
                setUserDeviceToken(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("fail_response", "" + errorResponse);
            }
        };
    }

    // ****** DATABASE AND API CALL ******* //
    public static final String DEVICE_TOKEN = "USER_DEVICE_TOKEN";

    /**
     * Any non-empty stored value counts as registered.
     */
    public boolean hasDeviceToken() {
        SharedPreferences userPreferences = ((Activity) mContext).getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        return !userPreferences.getString(DEVICE_TOKEN, "").isEmpty();
    }

    public final void setUserDeviceToken(JSONObject response) {
        Log.i("success_response", response.toString());
        try {
            // If the reply lacks device_token, the exception is ignored and the field keeps the
            // Firebase token read before the request, which is then stored instead.
            deviceToken = response.getString("device_token");
        } catch (JSONException e) {
            //no action
        }
        SharedPreferences userPreferences = ((Activity) mContext).getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(DEVICE_TOKEN, deviceToken);
        Log.i("success_response", "device token = " + deviceToken);
        // commit writes synchronously on the calling thread and returns whether it succeeded, and
        // that result is not checked.
        editor.commit();
    }
}

/*
 * Unregisters this device's Firebase push token by sending DELETE to the user devices path with
 * the push token appended, carrying the stored access token as a parameter. As in
 * HBUserCreateDeviceToken, a revoked access token starts HBAuthentication first, and the request
 * waits for USER_ACCESS_TOKEN to change. Both handlers only log, and no stored preference is
 * cleared here. The context must be an Activity.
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

import org.json.JSONObject;

public class HBUserDeleteDeviceToken extends HBOperation implements SharedPreferences.OnSharedPreferenceChangeListener {
    private String deviceToken;
    private String accessToken;

    public HBUserDeleteDeviceToken(Context context, String host) {
        super(context, host, context.getString(R.string.hb_api_user_devices_path), "DELETE", new RequestParams());
    }

    @Override
    public void getResponse() {
        HBAuthentication hbAuthentication = new HBAuthentication(mContext, host);
        SharedPreferences userPreferences = ((Activity) mContext).getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        if (hbAuthentication.isRevokAccessToken()) {
            hbAuthentication.getResponse();
            userPreferences.registerOnSharedPreferenceChangeListener(this);
        } else {
            // With no Firebase token there is nothing to put in the path, so no request is made.
            deviceToken = FirebaseInstanceId.getInstance().getToken();
            if (deviceToken != null && !deviceToken.isEmpty()) {
                accessToken = userPreferences.getString("USER_ACCESS_TOKEN", "");
                Log.i("accessToken_no_changed", "access token loaded");
                params.put("access_token", accessToken);
                // The path is rebuilt from the base resource each time rather than appended to
                // requestPath, so repeated calls give "base/token" and not "base/token/token".
                requestPath = mContext.getString(R.string.hb_api_user_devices_path) + "/" + deviceToken;
                super.getResponse();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A refresh after a revoke goes through here, once. It also sends os=1, which the direct
        // path does not.
        if ("USER_ACCESS_TOKEN".equals(key)) {
            // Unregistering first limits the deferred delete to one per registration.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            deviceToken = FirebaseInstanceId.getInstance().getToken();
            if (deviceToken != null && !deviceToken.isEmpty()) {
                accessToken = sharedPreferences.getString("USER_ACCESS_TOKEN", "");
                Log.i("accessToken_changed", "access token loaded");
                params.put("access_token", accessToken);
                params.put("os", 1);
                requestPath = mContext.getString(R.string.hb_api_user_devices_path) + "/" + deviceToken;
                super.getResponse();
            }
        }
    }

    @Override
    public JsonHttpResponseHandler setResponseHandler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Nothing is recorded on success, so the client keeps no state about whether the
                // delete went through.
                Log.i("success_users_response", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("fail_response", "errorResponse : " + errorResponse);
            }
        };
    }
}

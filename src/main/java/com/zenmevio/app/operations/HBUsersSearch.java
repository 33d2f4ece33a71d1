/*
 * Runs a GET user search with the caller's params plus the stored access token, and hands the
 * "users" array of the reply to the context through HBUsersSearchDelegate. If HBAuthentication
 * reports the access token revoked, it requests a new one and waits for USER_ACCESS_TOKEN to
 * change in USER_PREFERENCES before searching. The context must be an Activity that implements
 * HBUsersSearchDelegate.
 */
package com.zenmevio.app.operations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmevio.app.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HBUsersSearch extends HBOperation implements SharedPreferences.OnSharedPreferenceChangeListener {
    private String accessToken;

    /**
     * params is kept by reference, so the caller's object gains an access_token entry when the
     * search runs.
     */
    public HBUsersSearch(Context context, String host, RequestParams params) {
        super(context, host, context.getString(R.string.hb_api_users_search_path), "GET", params);
    }

    @Override
    public void getResponse() {
        HBAuthentication hbAuthentication = new HBAuthentication(mContext, host);
        SharedPreferences userPreferences = ((Activity) mContext).getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        if (hbAuthentication.isRevokAccessToken()) {
            hbAuthentication.getResponse();
            userPreferences.registerOnSharedPreferenceChangeListener(this);
        } else {
            // A missing token reads as an empty string, and the search is still sent.
            accessToken = userPreferences.getString("USER_ACCESS_TOKEN", "");
            Log.i("accessToken_no_changed", "access token loaded");
            params.put("access_token", accessToken);
            super.getResponse();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The first USER_ACCESS_TOKEN change after a revoke sends the search, once.
        if ("USER_ACCESS_TOKEN".equals(key)) {
            // Unregistering before sending makes the deferred search run once even if the token
            // changes again.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            accessToken = sharedPreferences.getString("USER_ACCESS_TOKEN", "");
            Log.i("accessToken_changed", "access token loaded");
            params.put("access_token", accessToken);
            super.getResponse();
        }
    }

    @Override
    public JsonHttpResponseHandler setResponseHandler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("success_users_response", response.toString());
                // A reply without a users array is logged, and the delegate is not called.
                try {
                    ((HBUsersSearchDelegate) mContext).setUsersSearchResponse(response.getJSONArray("users"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // errorResponse may be null when the failure body was not JSON, and concatenation
                // prints "null" instead of throwing.
                Log.i("fail_response", ""+errorResponse);
            }
        };
    }
}

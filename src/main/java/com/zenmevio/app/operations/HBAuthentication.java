/*
 * Requests a user access token with a password grant and keeps it, with its expiry time, in the
 * private "USER_PREFERENCES" store. isRevokAccessToken reads that expiry to decide whether a new
 * token is needed. The response handler passes a successful reply to setUserAccessToken, which
 * writes both values. HBBurgerMenuConfig listens for that write to send its own request.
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

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HBAuthentication extends HBOperation {

    /**
     * Preference keys also read and removed by HBBurgerMenuConfig; TOKEN_EXPIRE_AT holds an
     * absolute time in epoch milliseconds.
     */
    public static final String ACCESS_TOKEN = "USER_ACCESS_TOKEN";
    public static final String TOKEN_EXPIRE_AT = "USER_TOKEN_EXPIRE_AT";

    /**
     * Fills only the fixed client and grant fields; the request goes as a POST to the configured
     * token path on urlHost.
     */
    public HBAuthentication(Context context, String urlHost) {
        super(context, urlHost, context.getString(R.string.hb_api_auth_token_path), "POST", new RequestParams());

        params.put("scope", "user");
        params.put("grant_type", "password");
        params.put("client_id", context.getString(R.string.hb_api_client_id));
        params.put("client_secret", context.getString(R.string.hb_api_secret_id));
    }

    public boolean isRevokAccessToken() {

        SharedPreferences preferences = ((Activity) mContext).getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        long expiresAt = preferences.getLong(TOKEN_EXPIRE_AT, 0);
        Log.e("HBAuthentication", "expiresAt = " + expiresAt);

        // A missing expiry reads as 0 and counts as expired, so true means a new token must be
        // fetched. mContext must be an Activity, or the cast above throws.
        if (expiresAt == 0 || expiresAt <= new Date().getTime()) {
            return true;
        }

        Log.d("HBAuthentication", "isRevokAccessToken :: false ");
        return false;
    }

    @Override
    public JsonHttpResponseHandler setResponseHandler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("HBAuthentication", "success_token_response received");

                setUserAccessToken(response);

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                Log.i("HBAuthentication", "fail_response : " + errorResponse);
            }
        };

    }

    /**
     * Returns false without writing anything when either field is missing. A non-numeric
     * expires_in throws NumberFormatException from the parse below, which sits outside the try.
     */
    public final boolean setUserAccessToken(JSONObject r) {

        String accessToken = "";
        String expiresIn = "";

        Log.i("success_response", "token response received");

        try {
            accessToken = r.getString("access_token");
            expiresIn = r.getString("expires_in");
        } catch (JSONException e) {
            return false;
        }

        SharedPreferences preferences = ((Activity) mContext).getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ACCESS_TOKEN, accessToken);
        // expires_in is in seconds: with 3600 at a clock of 1,000,000 ms, the stored expiry is
        // 1,000,000 + 3,600,000 = 4,600,000.
        editor.putLong(TOKEN_EXPIRE_AT, new Date().getTime() + Long.parseLong(expiresIn) * 1000);
        // commit writes synchronously and fires registered change listeners, which is how
        // HBBurgerMenuConfig learns the token arrived.
        editor.commit();

        Log.i("HBAuthentication", "TOKEN_EXPIRE_AT : " + (new Date().getTime() + Long.parseLong(expiresIn) * 1000));
        Log.i("HBAuthentication", "TOKEN_EXPIRE_AT : Date().getTime() " + new Date().getTime());
        Log.i("HBAuthentication", "accessToken stored");
        Log.i("HBAuthentication", "expiresIn : " + expiresIn);

        return true;
    }
}

/*
 * Fetches the public page configuration with a GET request and copies the branding colours, font
 * name, logo URI and an optional back-arrow accessibility label into static fields. It then
 * notifies the context through HBPublicPageConfigDelegate. Because the fields are static, every
 * reader sees the values from the latest successful response. Until one arrives they stay null,
 * and the label keeps its default. The context passed in must implement
 * HBPublicPageConfigDelegate.
 */
package com.zenmevio.app.operations;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmevio.app.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HBPublicPageConfig extends HBOperation {

    /**
     * Shadows the inherited requestMethod field, and it is static so the constructor can pass it
     * to super before the instance exists.
     */
    private static String requestMethod = "GET";
    private String TAG = "HBPublicPageConfig";

    public static String colorMobileHeaderPublic;
    public static String headerLinkColorPublic;
    public static String font;
    public static Uri uriLogo;
    /**
     * Default used until a response supplies translations.accessibility.back_arrow.
     */
    public static String accessibilityLabelBackArrow = "GO Back";
    public HBPublicPageConfig(Context context, String host) {
        super(context, host, context.getResources().getString(R.string.hb_api_public_page_config_path), requestMethod, new RequestParams());
    }

    @Override
    public void getResponse() {
        super.getResponse();
    }

    @Override
    public JsonHttpResponseHandler setResponseHandler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "JsonHttpResponseHandler onSuccess : statusCode [" + statusCode + "]");
                Log.d(TAG, "JsonHttpResponseHandler onSuccess : response : " + response.toString());
                super.onSuccess(statusCode, headers, response);

                try {
                    // The translations block is optional at every level, and any missing key
                    // leaves the label as it was.
                    if (response.has("translations")) {
                        JSONObject object = response.getJSONObject("translations");
                        if(object.has("accessibility"))
                        {
                            JSONObject accessibilityObject = object.getJSONObject("accessibility");
                            if(accessibilityObject.has("back_arrow"))
                            {
                                accessibilityLabelBackArrow = accessibilityObject.getString("back_arrow");
                            }
                        }
                    }
                    // branding, colors and each key read below are required. A missing one throws
                    // JSONException, which skips the remaining assignments and the delegate
                    // callback, but fields already set keep their new values. For example, if
                    // "logo" is missing, colorMobileHeaderPublic and font are updated while
                    // uriLogo and headerLinkColorPublic are not.
                    JSONObject obj = response.getJSONObject("branding");
                    JSONObject objColor = obj.getJSONObject("colors");
                    colorMobileHeaderPublic = objColor.getString("color_mobile_header_public");
                    font = obj.getString("font");
                    uriLogo = Uri.parse(obj.getString("logo"));
                    headerLinkColorPublic = objColor.getString("color_header_links_public");
                    ((HBPublicPageConfigDelegate) mContext).setOnPublicPageConfig();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "fail_response : " + statusCode);
                try {
                    // errorResponse is null when the failure carried no JSON body, and the catch
                    // keeps that from ending the callback.
                    Log.i(TAG, "fail_response : " + errorResponse.toString());
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        };
    }
}

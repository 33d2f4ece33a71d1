/*
 * Base for API calls: it joins a host and a path into a URL, sends the stored params with the
 * chosen HTTP method and routes the JSON reply to a handler. Subclasses override
 * setResponseHandler to supply their own callbacks. The constructor calls it once and keeps the
 * result, so an override runs before the subclass constructor body and must not rely on subclass
 * fields set there. A persistent cookie store is attached, so cookies carry across operations and
 * app restarts.
 */
package com.zenmevio.app.operations;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zenmevio.app.R;

public class HBOperation {
    protected final Context mContext;
    String requestPath;
    String requestMethod;
    RequestParams params;
    AsyncHttpClient httpClient;
    JsonHttpResponseHandler jsonResponseHandler;
    String host;

    String requestUrl() {

        // No separator is added, so host "H" and path "/p" give "H/p", while path "p" would give
        // "Hp".
        return host + requestPath;
    }

    /**
     * This constructor leaves httpClient, host and the handler null, so getResponse() cannot work
     * on an object built this way.
     */
    public HBOperation(Context context) {
        this.mContext = context;
    }

    public HBOperation(Context context, String host, String requestPath, String requestMethod, RequestParams params) {
        this.requestPath = requestPath;
        this.requestMethod = requestMethod;
        this.params = params;
        // keep the default socket factory so server certificates are verified
        this.httpClient = new AsyncHttpClient(false, 80, 443);
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        httpClient.setCookieStore(cookieStore);
        this.mContext = context;
        if (host != null) {
            this.host = host;
        } else {
            // A null host falls back to the app's configured API endpoint string resource.
            this.host = context.getString(R.string.hb_api_endpoint);
        }
        Log.i("cookiesoperation", "cookies: " + cookieStore.getCookies().size());
        jsonResponseHandler = setResponseHandler();
    }

    public void getResponse() {
        Log.i("post_p", requestMethod + " " + requestPath);
        // requestMethod must be exactly GET, POST or DELETE in upper case. Any other value throws
        // before a request is sent, and a null value throws NullPointerException from the switch.
        switch (requestMethod) {
            case "GET":
                httpClient.get(requestUrl(), params, jsonResponseHandler);
                break;
            case "POST":
                httpClient.post(requestUrl(), params, jsonResponseHandler);
                break;
            case "DELETE":
                httpClient.delete(requestUrl(), params, jsonResponseHandler);
                break;
            default:
                throw new IllegalArgumentException("Invalid http method");
        }
    }

    public JsonHttpResponseHandler setResponseHandler() {
        return new JsonHttpResponseHandler();
    }
}

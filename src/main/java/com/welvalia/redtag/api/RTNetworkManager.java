/*
 * Wraps one shared loopj AsyncHttpClient behind four static calls: JSON and multipart POSTs to the
 * backend, and a GET and a POST to the web shop. Each call builds its URL from a system property
 * or the build default. It then hands the request to a fresh handler that turns every loopj
 * outcome into one RTApiResponseWrapper for the caller's NetworkInterface. Callers therefore only
 * check isSuccess: a JSON object body is success, while array bodies, plain-text bodies and
 * failures all arrive as failure with a message.
 */
package com.welvalia.redtag.api;

import android.content.Context;

import com.welvalia.redtag.BuildConfig;
import com.welvalia.redtag.utils.RTLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Talks to the backend and to the web shop. Every call answers on the main thread through
 * {@link NetworkInterface}. The backend is base URL + {@link BuildConfig#API} + endpoint; the
 * system properties "redtag.base_url" and "redtag.shop_url" point the two hosts elsewhere.
 */
public class RTNetworkManager {

    /**
     * Each request gets its own HTTP context: loopj shares one by default, and requests running
     * at once then take each other's connections.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // BasicHttpContext takes the shared context as its parent, so a lookup falls back to
            // the shared attributes while each request's own writes stay local.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * Each handler override below calls this once, with either the JSON object or a failure
     * message.
     */
    public interface NetworkInterface {
        void onResponse(RTApiResponseWrapper response);
    }

    static String apiUrl(String endpoint) {
        // Plain concatenation with no separator added, so BuildConfig.BASE_URL and BuildConfig.API
        // must carry their own slashes. The property is read on every call, so setting it affects
        // every later request.
        return System.getProperty("redtag.base_url", BuildConfig.BASE_URL) + BuildConfig.API + endpoint;
    }

    static String shopUrl(String path) {
        return System.getProperty("redtag.shop_url", BuildConfig.BASE_URL_SHOPIFY) + path;
    }

    /** POSTs the JSON body to the endpoint. */
    public static void post(Context context, String endpoint, String jsonBody, NetworkInterface callback) {
        // Encoding the body as UTF-8 keeps non-ASCII text in the JSON intact.
        StringEntity entity = new StringEntity(jsonBody, "UTF-8");
        client.post(context, apiUrl(endpoint), entity, "application/json", handler(callback));
    }

    /** POSTs the params as a multipart form, for the files among them. */
    public static void postImage(Context context, String endpoint, RequestParams params, NetworkInterface callback) {
        // Forcing multipart keeps the form multipart even when params hold no file.
        params.setForceMultipartEntityContentType(true);
        client.post(context, apiUrl(endpoint), params, handler(callback));
    }

    /** Searches the web shop's customers. */
    public static void getShopify(Context context, RequestParams params, NetworkInterface callback) {
        // params become the query string of this GET.
        client.get(context, shopUrl("/admin/customers/search.json"), params, handler(callback));
    }

    /** Asks the web shop for a multipass login token. */
    public static void postShopify(Context context, RequestParams params, NetworkInterface callback) {
        client.post(context, shopUrl("/multipass/token"), params, handler(callback));
    }

    /**
     * A new handler per request, capturing that request's callback.
     */
    private static JsonHttpResponseHandler handler(final NetworkInterface callback) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onResponse(new RTApiResponseWrapper(true, null, response));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A 2xx answer whose body is a JSON array, or plain text below, is reported as a
                // failure, so callers never see success without a JSONObject.
                callback.onResponse(new RTApiResponseWrapper(false, "Unexpected response", null));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onResponse(new RTApiResponseWrapper(false, "Unexpected response", null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // All three failure shapes end in fail, which ignores the status code and any
                // error body.
                fail(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                fail(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(throwable);
            }

            private void fail(Throwable throwable) {
                RTLog.log("request failed: " + throwable);
                // A null throwable or a null message falls back to "Network error", so a caller's
                // toast always has text.
                callback.onResponse(new RTApiResponseWrapper(false,
                        throwable != null && throwable.getMessage() != null ? throwable.getMessage() : "Network error", null));
            }
        };
    }
}

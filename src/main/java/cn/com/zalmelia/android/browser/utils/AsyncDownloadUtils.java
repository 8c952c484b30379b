/*
 * Wraps a shared asynchronous HTTP client so callers can fetch a URL as text or as JSON and get
 * the result through a small handler object. Each client callback forwards to the caller's
 * handler, and does nothing when that handler is null. The handler base classes send failures to
 * exceptionHandler by default, and it picks a failure toast from the exception's type. The shorter
 * getJson overload passes no session id to the fuller one.
 */
package cn.com.zalmelia.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDownloadUtils {

    /**
     * The context is captured so the failure callback can hand it to the handler, which needs it
     * to show a toast.
     */
    public static void getString(final Context context, String url, CacheParams cacheParams, final AsyncHttpHandler handler) {
        AsyncHttpClient.getHttpClientInstance().get(context, url, cacheParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                if (handler != null) {
                    handler.onSuccess(statusCode, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (handler != null) {
                    handler.onFailure(context, error, content);
                }
            }
        });
    }

    /**
     * Same as the fuller overload with a null session id, so no Cookie header is sent.
     */
    public static void getJson(Context context, String url, CacheParams cacheParams, final JsonHttpHandler handler) {
        getJson(context, url, null, cacheParams, handler);
    }

    /**
     * The headers map always exists but stays empty unless sessionId is non-null and non-empty.
     */
    public static void getJson(Context context, String url, String sessionId, CacheParams cacheParams, final JsonHttpHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        if (sessionId != null && sessionId.length() > 0) {
            // The cookie value is the id appended as-is: "abc" becomes "common_session_id=abc".
            headers.put("Cookie", "common_session_id=" + sessionId);
        }
        AsyncHttpClient.getHttpClientInstance().get(context, url,
                headers, null, cacheParams, new JsonHttpResponseHandler() {
                    // Objects and arrays go to the matching handler overload, so a caller
                    // overrides only the shape it expects.
                    @Override
                    public void onSuccess(int statusCode, org.json.JSONObject response) {
                        if (handler != null) {
                            handler.onSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, org.json.JSONArray response) {
                        if (handler != null) {
                            handler.onSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (handler != null) {
                            handler.onFailure(context, error, content);
                        }
                    }

                });
    }

    /**
     * Both success overloads are empty by default, so a subclass overrides only what it needs. An
     * unoverridden failure shows a toast through exceptionHandler.
     */
    public static abstract class JsonHttpHandler {
        public void onSuccess(int statusCode, JSONObject response) {
        }

        public void onSuccess(int statusCode, JSONArray response) {
        }

        public void onFailure(Context context, Throwable error, String content) {
            exceptionHandler(context, error);
        }
    }

    /**
     * Success must be implemented. Failure defaults to the same toast handling as JsonHttpHandler.
     */
    public static abstract class AsyncHttpHandler {
        public abstract void onSuccess(int statusCode, String content);

        public void onFailure(Context context, Throwable error, String content) {
            exceptionHandler(context, error);
        }
    }

    /**
     * Picks a toast by error class. JSONException and any unmatched error, including null, get the
     * load-failure toast, NullPointerException gets the data-failure toast, and the two network
     * types get the network toast. Subclasses of SocketException such as ConnectException take the
     * network branch.
     */
    public static void exceptionHandler(Context context, Throwable error) {
        if (error instanceof JSONException) {
            ToastUtils.showLoadFailure(context);
        } else if (error instanceof NullPointerException) {
            ToastUtils.getDataFailure(context);
        } else if (error instanceof UnknownHostException) {
            ToastUtils.showNetworkException(context);
        } else if (error instanceof SocketException) {
            ToastUtils.showNetworkException(context);
        } else {
            ToastUtils.showLoadFailure(context);
        }
    }

}

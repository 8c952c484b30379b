/*
 * Sends a POST to the app counter URL with the counter id as the channel query parameter, logging
 * success or failure.
 */
package cn.com.zalmelia.android.browser.utils;

import android.util.Log;

import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;

public class CountUtils {

    private static final String TAG = "CountUtils";

    public static void incCounterAsyn(int counterId) {

        // Ids of zero or below send nothing. Results are only logged and never reported back to
        // the caller.
        if (counterId > 0) {
            AsyncHttpClient.getHttpClientInstance().post(HttpURLs.APP_COUNTER + "?channel=" + counterId, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.v(TAG, "Send count request success: " + counterId);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.v(TAG, "error: " + error.getMessage());
                    Log.v(TAG, "content: " + content);
                    Log.v(TAG, "Send count request fail: " + counterId);
                }
            });
        }
    }

}

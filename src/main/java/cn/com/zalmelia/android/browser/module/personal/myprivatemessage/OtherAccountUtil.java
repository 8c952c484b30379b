/*
 * Fetches another user's public profile from the forum getUserInfo endpoint by uid and delivers it
 * as an Account to a GetInforHandler. Each call builds its own Account and fills it in the success
 * callback, so concurrent calls from different list rows get separate results. Every call also
 * resets the static account field to an empty Account, and getAccount returns that field. Failures
 * go to the handler, whose default onFailure passes the error to
 * AsyncDownloadUtils.exceptionHandler.
 */
package cn.com.zalmelia.android.browser.module.personal.myprivatemessage;

import android.content.Context;

import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;

import org.json.JSONObject;

public class OtherAccountUtil {

    /**
     * Static and replaced by an empty Account on each getUserInfor call. The success callback
     * fills the local Account, not this field.
     */
    public static Account account;
    
    public static void clearAccount() {
        account = new Account();
    }

    public static Account getAccount() {
        return account;
    }

    public static void getUserInfor(Context context, String uid,
            final GetInforHandler handler) {
        clearAccount();
        CacheParams cacheParams = new CacheParams(1, true);
        String url = "http://api.forum.example/v3/bbs/getUserInfo?uid=" + uid;
        // This local shadows the static field. The session id sent with the request is the one a
        // freshly constructed Account holds, not the logged-in user's.
        final Account account = new Account();
        AsyncDownloadUtils.getJson(context, url, account.getSessionId(), cacheParams,
                new AsyncDownloadUtils.JsonHttpHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        account.setSessionId(response
                                .optString("common_session_id"));
                        account.setPhotoUrl(response.optString("image"));
                        account.setDisplayName(response.optString("nickname"));
                        account.setLevel(response.optString("level"));
                        account.setType(response.optInt("type"));
                        account.setUserId(response.optString("userId"));
                        account.setLevel(response.optString("level"));
                        account.setFans(response.optInt("fans"));
                        account.setFriends(response.optInt("friends"));
                        account.setVip(response.optBoolean("isVip"));
                        account.setSerialId(response.optString("serialId"));
                        account.setSerialName(response.optString("serialName"));
                        // A null handler is allowed; the request still runs and the result is
                        // discarded.
                        if (handler != null) {
                            handler.onSuccess(statusCode, account);
                        }
                    }

                    @Override
                    public void onFailure(Context context, Throwable e,
                            String errorResponse) {
                        if (handler != null) {
                            handler.onFailure(context, e, errorResponse);
                        }
                    }

                });
    }

    /**
     * Subclasses must implement onSuccess. Overriding onFailure is optional and replaces the
     * default error handling.
     */
    public static abstract class GetInforHandler {

        public void onFailure(Context context, Throwable e,
            String errorResponse) {
            AsyncDownloadUtils.exceptionHandler(context, e);
        }

        public abstract void onSuccess(int statusCode, Account account);
    }
    
}

/*
 * Parses JSON responses from a forum backend into model objects and sends HTTP requests for the
 * logged-in account, passing its session id as a common_session_id cookie. getMyPosts,
 * getNewMsgCount and getSyncFavorateContent only read the JSON they are given and build results
 * from it. setMessageCount fetches unread counts, runs the response through getNewMsgCount and
 * writes one count into a TextView. uploadUserAvatar posts an image file and, for large files,
 * follows up with a save request; the static flag carries that choice from the request to its
 * response handler. setUserAvatar loads the account's photo URL into a CircularImage.
 */
package cn.com.fentara.android.browser.module.personal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.cropphoto.CircularImage;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.fentara.android.browser.model.Favorate;
import cn.com.fentara.android.browser.model.HomepageMyPosts;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalService {
    private static final String TAG = "PersonalService";
    private static final boolean DBG = false;
    public static final String USER_INFOR = "http://mrobot.autosite.example"
            + "/v3/bbs/getUserInfo";
    public static final String SYNC_FAVORATE = "http://mrobot.autosite.example" + "/v3/bbs/collectionDownload/13128876";
    public static final String MY_POSTS = "http://mrobot.autosite.example"
            + "/v3/bbs/myTopics/13128876?pageNo=1&pageSize=20&maxLength=20";
    public static String UPLOAD_AVATAR = "http://upc.autosite.example/upload_head.jsp";
    public static String UPLOAD_AVATAR_SAVE = "http://upc.autosite.example/process_head_tmp.jsp?action=save";

    /**
     * Endpoint requested by setMessageCount; the response is parsed by getNewMsgCount.
     */
    public static final String NEW_MEG = "http://mrobot.autosite.example" + "/v3/bbs/getNewMsgCount";

    /**
     * These three strings are the keys of the map built by getNewMsgCount, and setMessageCount
     * looks up its key argument in that map.
     */
    public static final String SYSTEM_MESSAGE = "system_messgae";
    public static final String MESSAGE_COUNT = "message_count";
    public static final String FANS_COUNT = "fans_count";

    /**
     * Returns null for null input. Missing pageNo, pageSize or total read as 0. The item list is
     * set only when topicList exists and is non-empty; otherwise postsItems keeps whatever
     * HomepageMyPosts starts with. Missing item fields become 0, "" or 0L through the opt getters.
     */
    public static HomepageMyPosts getMyPosts(JSONObject jsonObject) {
        HomepageMyPosts posts = null;
        if (jsonObject != null) {
            posts = new HomepageMyPosts();
            posts.setPageNo(jsonObject.optInt("pageNo"));
            posts.setPageSize(jsonObject.optInt("pageSize"));
            posts.setTotal(jsonObject.optInt("total"));
            JSONArray topicList = jsonObject.optJSONArray("topicList");
            if (topicList != null && topicList.length() > 0) {
                ArrayList<HomepageMyPosts.PostsItem> postsItemList = new ArrayList<HomepageMyPosts.PostsItem>();
                int count = topicList.length();
                for (int i = 0; i < count; i++) {
                    HomepageMyPosts.PostsItem item = new HomepageMyPosts.PostsItem();
                    item.setTopicId(topicList.optJSONObject(i).optInt("topicId"));
                    item.setTitle(topicList.optJSONObject(i).optString("title"));
                    item.setFlag(topicList.optJSONObject(i).optString("flag"));
                    item.setFloor(topicList.optJSONObject(i).optInt("floor"));
                    item.setUpdateAt(topicList.optJSONObject(i).optLong("updateAt"));
                    item.setUri(topicList.optJSONObject(i).optString("uri"));
                    item.setReplyCount(topicList.optJSONObject(i).optInt("replyCount"));
                    item.setView(topicList.optJSONObject(i).optInt("view"));
                    postsItemList.add(item);
                }
                posts.setPostsItems(postsItemList);
            }
        }
        return posts;
    }

    /**
     * Returns null for null input; otherwise all three keys are always present, and missing JSON
     * counts become 0. For example, {"messageCount":3} gives system 0, message 3, fans 0.
     */
    public static HashMap<String, Integer> getNewMsgCount(JSONObject jsonObject) {
        HashMap<String, Integer> msgCount = null;
        if (jsonObject != null) {
            msgCount = new HashMap<String, Integer>();
            int systemMsgCount = jsonObject.optInt(
                    "systemNoticeCount");
            int messageCount = jsonObject.optInt("messageCount");
            int fansCount = jsonObject.optInt("fansCount");
            msgCount.put(SYSTEM_MESSAGE, systemMsgCount);
            msgCount.put(MESSAGE_COUNT, messageCount);
            msgCount.put(FANS_COUNT, fansCount);
        }
        return msgCount;
    }

    /**
     * 同步收藏响应的解析 <br>
     * List<Favorate> : id(车系id)，modelid,name，image
     */
    private static final int SERIES = 0;
    private static final int MODEL = 1;
    private static final int CLUB = 2;
    private static final int POST = 3;

    /**
     * new JSONObject throws JSONException when result is not a JSON object. Each list that exists
     * adds one map entry under SERIES, MODEL, CLUB or POST, even if the array is empty. An absent
     * list adds no key, so map.get returns null for it. In every entry, favorateId comes from
     * "id", id from the type's own id field, and title from "name". Only series and model entries
     * also take the "image" URL.
     */
    public static HashMap<Integer, ArrayList<Favorate>>
    getSyncFavorateContent(String result) throws JSONException {
        HashMap<Integer, ArrayList<Favorate>> map = new HashMap<Integer, ArrayList<Favorate>>();
        JSONObject jsonObject = new JSONObject(result);
        JSONArray forumList = jsonObject.optJSONArray("forumList");
        JSONArray topicList = jsonObject.optJSONArray("topicList");
        JSONArray seriesList = jsonObject.optJSONArray("seriesList");
        JSONArray modelList = jsonObject.optJSONArray("modelList");
        if (forumList != null) {
            int count = forumList.length();
            ArrayList<Favorate> clubs = new ArrayList<Favorate>();
            for (int i = 0; i < count; i++) {
                JSONObject e = forumList.optJSONObject(i);
                Favorate favorate = new Favorate();
                favorate.setFavorateId(e.optString("id"));
                favorate.setId(e.optString("forumId"));
                favorate.setTitle(e.optString("name"));
                clubs.add(favorate);
            }
            map.put(CLUB, clubs);
        }
        if (topicList != null) {
            int count = topicList.length();
            ArrayList<Favorate> posts = new ArrayList<Favorate>();
            for (int i = 0; i < count; i++) {
                JSONObject e = topicList.optJSONObject(i);
                Favorate favorate = new Favorate();
                favorate.setFavorateId(e.optString("id"));
                favorate.setId(e.optString("topicId"));
                favorate.setTitle(e.optString("name"));
                posts.add(favorate);
            }
            map.put(POST, posts);
        }
        if (seriesList != null) {
            int count = seriesList.length();
            ArrayList<Favorate> series = new ArrayList<Favorate>();
            for (int i = 0; i < count; i++) {
                JSONObject e = seriesList.optJSONObject(i);
                Favorate favorate = new Favorate();
                favorate.setFavorateId(e.optString("id"));
                favorate.setId(e.optString("seriesId"));
                favorate.setTitle(e.optString("name"));
                favorate.setUrl(e.optString("image"));
                series.add(favorate);
            }
            map.put(SERIES, series);
        }
        if (modelList != null) {
            int count = modelList.length();
            ArrayList<Favorate> models = new ArrayList<Favorate>();
            for (int i = 0; i < count; i++) {
                JSONObject e = modelList.optJSONObject(i);
                Favorate favorate = new Favorate();
                favorate.setFavorateId(e.optString("id"));
                favorate.setId(e.optString("modelId"));
                favorate.setTitle(e.optString("name"));
                favorate.setUrl(e.optString("image"));
                models.add(favorate);
            }
            map.put(MODEL, models);
        }
        return map;
    }

    /**
     * Does nothing when the logged-in account has no session id. key must be SYSTEM_MESSAGE,
     * MESSAGE_COUNT or FANS_COUNT: with any other key, message.get returns null and unboxing it
     * throws. For example, with MESSAGE_COUNT and a response of {"messageCount":5}, the TextView
     * shows "5".
     */
    public static void setMessageCount(final Activity activity, final String key, final
    TextView textView) {
        String sessionId = AccountUtils.getLoginAccount(activity).getSessionId();
        if (sessionId == null || "".equals(sessionId)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("Cookie",
                "common_session_id=" + sessionId);
        AsyncHttpClient.getHttpClientInstance().get(activity,
                NEW_MEG, params, null, null,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json) {
                        super.onSuccess(statusCode, json);
                        HashMap<String, Integer> message = PersonalService.getNewMsgCount(json);
                        int count = message.get(key);
                        textView.setText(String.valueOf(count));
                    }
                });
    }

    /**
     * Callback for uploadUserAvatar. onSuccess always receives 0. onFailure receives 404 when the
     * file or session is unusable, -1 when the request fails, or the server's nonzero retCode.
     */
    public abstract static class UploadAvatarListener {
        public abstract void onSuccess(int statusCode);

        public abstract void onFailure(int statusCode);
    }

    /**
     * 上传头像
     */
    static boolean flag = false;

    /**
     * Does nothing, and calls no callback, when no account is logged in. flag is a single static
     * field, so every upload shares it.
     */
    public static void uploadUserAvatar(final Context
                                                context, final File file, final UploadAvatarListener uploadListener) {
        if (AccountUtils.isLogin(context)) {
            String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
            RequestParams requestParams = new RequestParams();
            // These checks run before any request, so a missing file or empty session is reported
            // right away as 404.
            if (file == null || !file.isFile() || sessionId == null || "".equals(sessionId)) {
                flag = false;
                uploadListener.onFailure(404);
                return;
            }
            // Integer division truncates to whole KB. A file of 204,900 bytes gives 200, which is
            // not over 200, so it uses the direct upload. A file of 205,824 bytes gives 201, so it
            // uses the Temp upload.
            long size = file.length() / 1024;
            String uploadUrl = UPLOAD_AVATAR;
            // files over 200 KB go through the temporary upload and are saved afterwards
            if (size > 200) {
                // Marks this upload as temporary so the success handler knows to send the save
                // request.
                flag = true;
                uploadUrl = UPLOAD_AVATAR + "?uploadType=Temp";
            }
            Map<String, String> headMap = new HashMap<String, String>();
            headMap.put("Cookie",
                    "common_session_id=" + sessionId);
            try {
                // A FileNotFoundException is only printed, and the post is still sent.
                requestParams.put("image", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The 20-second timeout is set on the shared client instance before posting.
            AsyncHttpClient.getHttpClientInstance().setTimeout(20000);
            AsyncHttpClient.getHttpClientInstance().post(
                    uploadUrl, headMap, requestParams, null,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable e, String data) {
                            super.onFailure(e, data);
                            // Clearing flag here means a later small upload will not trigger a
                            // save.
                            flag = false;
                            uploadListener.onFailure(-1);
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject json) {
                            // optInt returns 0 when retCode is missing, so a response without it
                            // counts as success.
                            int retCode = json.optInt("retCode");
                            if (retCode == 0) {
                                if (flag) {
                                    // The save request is posted with a null handler, and
                                    // onSuccess is reported without waiting for its result.
                                    AsyncHttpClient.getHttpClientInstance()
                                            .post(UPLOAD_AVATAR_SAVE, null, null);
                                }
                                uploadListener.onSuccess(retCode);
                            } else {
                                uploadListener.onFailure(retCode);
                            }
                            // flag is cleared after both success and a nonzero retCode, ready for
                            // the next upload.
                            flag = false;
                        }
                    });

        }
    }

    /**
     * Leaves the view unchanged when there is no account or no photo URL. Appending Math.random()
     * as a query makes each call request a different URL, for example "a.jpg?0.42…".
     */
    public static void setUserAvatar(final Activity activity, CircularImage circularImage) {
        Account account = AccountUtils.getLoginAccount(activity);
        if (account == null || account.getPhotoUrl() == null) {
            return;
        }
        String photoUrl = account.getPhotoUrl();
        circularImage.setVisibility(View.VISIBLE);
        String url = photoUrl + "?" + Math.random();
        Log.v(TAG, "url = " + url);
        AsynLoadImageUtils.getInstance().loadImage(activity, url, circularImage, null);
    }
}

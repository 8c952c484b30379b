/*
 * Fetches and parses forum data: post lists come back as JSON through AsyncDownloadUtils and are
 * turned into lists of Posts, and the forum tree is read from the bundled "bbs.config" file into
 * nested Forum objects. Most helpers are static. The one instance method, which batches forum ids
 * into a single request, is reached through getInstance and uses the CacheParams the instance
 * holds. getForum parses the tree on an AsyncTask and hands it to the caller's Handler as a
 * Message, with what 1 when the config object was obtained and 0 otherwise. That tree can then be
 * searched with getForumById. Other helpers parse a saved-forums list, open the post-list screen,
 * and record a visit before broadcasting an EventBus event.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.ReadHistoryManager;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.event.BBSForumVisitedEvent;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.InternalConfigUtil;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.HttpClient;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.BitmapDecoder;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.Logs;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSPosthelper {

    /**
     * Starting depth passed to the four-argument readForumJson for the root node; each child level
     * adds one.
     */
    public static int ROOT_LEVEL = 0;

    /**
     * Used both as the private directory name and as the file name inside it, so the cached forum
     * text lives at "forum/forum" under the app's private storage.
     */
    private static String fileName = "forum";
    private Context mContext;

    private static final String TAG = "BBSPosthelper";
    /**
     * Lazily created single instance; it keeps the Context passed on the first getInstance call,
     * and later contexts are ignored.
     */
    private static BBSPosthelper mBbsPosthelper = null;
    private static final String callback = "callback";
    private static final String json = "json";

    public static final String FORUM_ORDER_DEFAULT_GET_TYPE = "1";

    /**
     * Query fragments for paging, combined as for example "?" + "pageNo=2" + "&" + "pageSize=20".
     */
    public static final String PAGENUM = "pageNo=";
    public static final String PAGESIZE = "pageSize=";
    public static final String PAGESPARATOR = "&";
    public static final String PAGESPARATOR2 = "?";

    /**
     * Created in the constructor and read by getNewDateFromNet4Lists, which rebuilds it with the
     * same arguments if it is ever null.
     */
    private CacheParams cacheParams;

    private BBSPosthelper(Context context) {
        this.mContext = context;
        cacheParams = new CacheParams(1, true);
    }



    /**
     * Creates the instance only on the first call; every later call returns that same object
     * whatever context is passed.
     */
    public static BBSPosthelper getInstance(Context context) {
        if (mBbsPosthelper == null) {
            mBbsPosthelper = new BBSPosthelper(context);
        }
        return mBbsPosthelper;
    }


    public void finalizeMememry() {
    }


    /**
     * Screen width minus a fixed 82 dip margin, in pixels; for example, if 82 dip converts to 246
     * px, a 1080 px screen gives 834, and 300 is returned when there is no context.
     */
    public int getCarSerialLayoutWidth(Context context) {
        if (context != null) {
            return Env.screenWidth - DisplayUtils.convertDIP2PX(context, 82.0f);
        } else {
            return 300;
        }
    }

    /**
     * Returns null unless both context and fragment manager are given; otherwise builds a fetcher
     * that requests 96 by 96 images.
     */
    public static ImageFetcher getLogoImageFetcher(Context context,
            FragmentManager fragmentManager, int height,
            int width) {
        if (context != null && fragmentManager != null) {
            ImageFetcherUtils.BuildParams buildParamsLogo = new ImageFetcherUtils.BuildParams();
            buildParamsLogo.setImgSize(96, 96);
            ImageFetcher logoImgFetcher = ImageFetcherUtils
                    .instanceImageFecher(context,
                    fragmentManager,
                    buildParamsLogo);
            Bitmap btm;
            // The loading placeholder is decoded from the night-mode or day-mode background
            // drawable, so a fetcher built before a theme switch keeps the old placeholder.
            if (Env.isNightMode) {
                btm = BitmapDecoder.decodeBitmapFromResource(
                        context.getResources(),
                        R.drawable.car_brand_img_bg_night,
                    96,
                    96);

            } else {
                btm = BitmapDecoder.decodeBitmapFromResource(
                    context.getResources(),
                    R.drawable.car_brand_img_bg,
                    96,
                    96);
            }
            logoImgFetcher.setLoadingImage(btm);
            return logoImgFetcher;
        }
        return null;
    }


    public final static String BBS_CONFIG = "bbs.config";


    public static void getPostsJson4Url(String bbsId, Context context, AsyncDownloadUtils.JsonHttpHandler handler) {
        // The forum id is appended directly to the path, and this overload always builds
        // CacheParams with true as its second argument.
        String url = "http://mrobot.forum-api.example/v3/bbs/newForums/" + bbsId;
        CacheParams cacheParams = new CacheParams(1, true);
        AsyncDownloadUtils.getJson(context, url, cacheParams, handler);
    }

    /**
     * Takes a complete URL and passes the caller's refresh flag as the second CacheParams argument
     * instead of the fixed true used by the id-based overload.
     */
    public static void getPostsJson4Url(String url, Context context, AsyncDownloadUtils.JsonHttpHandler handler, boolean refresh) {
        CacheParams cacheParams = new CacheParams(1, refresh);
        AsyncDownloadUtils.getJson(context, url, cacheParams, handler);
    }

    public static int getTotalSize4Json(JSONObject response) {
        // optInt yields 0 when "total" is absent or not numeric.
        return response.optInt("total");
    }

     public static ArrayList<Posts> getPosts4Json(JSONObject response) {
        ArrayList<Posts> posts = new ArrayList<Posts>();
        try {
             JSONObject object;
             String bbsId = "";
             String bbsName = "";
             // The forum block is optional; without it every post gets an empty forum id and name.
             JSONObject forumObject = response.optJSONObject("forum");
             if (forumObject != null) {
                 bbsId = forumObject.optString("forumId");
                 bbsName = forumObject.optString("name");
             }
             JSONArray messageList = response.optJSONArray("topicList");
             // A missing topicList gives length 0 and so an empty list rather than an error.
             int length = messageList == null ? 0 : messageList.length();
             for (int i = 0; i < length; i++) {
                 Posts post = new Posts();
                 // A JSONException here ends the loop but keeps the posts already added; an
                 // element that is not an object throws ClassCastException, which is not caught
                 // here.
                 object = (JSONObject) messageList.get(i);
                 post.setTitle(object.optString("title").trim());
                 post.setLittlePicUrl(object.optString("image").trim());
                 post.setReplyNum(object.optInt("replyCount"));
                 JSONObject authorObject = object.optJSONObject("author");
                 if (authorObject != null) {
                     post.setAuthor(authorObject.optString("nickname"));
                 }
                 post.setCreateAt(object.optLong("createAt"));
                 post.setViewNum(object.optInt("view"));
                 post.setSupportNum(object.optInt("ups"));
                 post.setOpposeNum(object.optInt("downs"));
                 post.setId(object.optString("topicId").trim());
                 post.setLastReplyTimeStamp(object.optLong("lastpostAt"));
                 post.setBbsId(bbsId);
                 post.setBbsName(bbsName);

                 // optString returns "" for an absent flag, so after trimming both branches below
                 // store either "" or the trimmed flag text.
                 String flagStr = object.optString("flag").trim();
                 if ("图".equals(flagStr)) {
                 } else if ("精".equals(flagStr)) {
                 } else if ("荐".equals(flagStr)) {
                 }

                 if ("".equals(flagStr)) {
                     post.setFlag("");
                 } else {
                     post.setFlag(flagStr);
                 }
                 posts.add(post);
             }
         } catch (JSONException e) {
             e.printStackTrace();
         }
         return posts;
     }

    public static void getForum4Json(JSONObject response,Forum forum) {
        if (forum != null) {
            try {
                // getJSONObject throws when "forum" is missing, and the catch then leaves the
                // passed Forum untouched.
                JSONObject pForum = response
                        .getJSONObject("forum");
                forum.setPname(pForum.optString("name"));
                forum.setPid(pForum.optString("forumId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<Posts> getHotPosts4Json(JSONObject response) {
        ArrayList<Posts> posts = new ArrayList<Posts>();
        JSONArray messageList = null;
        JSONObject xfg = null;
        try {
            // Unlike getPosts4Json, a missing topicList throws here, and the catch returns an
            // empty list.
            messageList = response.getJSONArray("topicList");
            int length = messageList.length();
            for (int i = 0; i < length; i++) {
                Posts post = new Posts();
                xfg = (JSONObject) messageList.get(i);
                post.setTitle(xfg.optString("title"));
                post.setLittlePicUrl(xfg.optString("image"));
                post.setBbsName(xfg.optString("forumName"));
                // Reply, up and down counts are clamped at zero, so -3 becomes 0; the view count,
                // read from "viewCount", is not clamped.
                post.setReplyNum(Math.max(0, xfg.optInt("replyCount")));
                post.setSupportNum(Math.max(xfg.optInt("ups"), 0));
                post.setOpposeNum(Math.max(xfg.optInt("downs"), 0));
                post.setBbsId(xfg.optString("forumId"));
                post.setId(xfg.optString("topicId"));
                post.setViewNum(xfg.optInt("viewCount"));
                posts.add(post);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posts;
    }

    /**
     * Returns the trimmed file text, or null when the file does not exist or reading it fails.
     */
    private static String getLocalForumString(Context context) {
        String localforumStr = null;
        try {
            File filefromlocal = new File(
                    context.getDir(fileName, Context.MODE_PRIVATE),
                    fileName);
            if (filefromlocal.exists()) {
                localforumStr = FileUtils.readTextFile(filefromlocal).trim();
            }
        } catch (IOException e) {
            Log.e("forumlog", "从本地读取论坛数据IO异常");
        }
        return localforumStr;
    }

    /**
     * Caches the downloaded text in the same private file that getLocalForumString reads, then
     * reports through the handler.
     */
    private static void downString2Local4Url(String url, final Handler handler, final Context mContext) {
        CacheParams cacheParams = new CacheParams(1, false);
        AsyncDownloadUtils.getString(mContext, url, cacheParams,
        new AsyncDownloadUtils.AsyncHttpHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    File filefromlocal = new File(
                    mContext.getDir(fileName,
                    Context.MODE_PRIVATE),
                    fileName);
                    // The file is written before parsing, so text that fails to parse is still
                    // stored and the message then carries a null obj.
                    FileUtils.writeTextFile(filefromlocal, content);
                    if (handler != null) {
                        Message msg = Message.obtain();
                        // Success is what 1 with the parsed Forum as obj; the failure path below
                        // sends what 0 with the raw response text.
                        msg.what = 1;
                        msg.obj = getforum4JsonString(content);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Context context, Throwable error,
                    String response) {
                super.onFailure(context, error, response);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取论坛
     *
     * @param handler
     * @param context
     * @param forumNames
     */
    public static void getForum(final Handler handler, final Context context, final List<Forum> forumNames) {
        new AsyncTask<String, String, String>() {
            protected String doInBackground(String... params) {
                // what starts at 0 so that a failure to load the config file sends 0 with no obj.
                Message msg = Message.obtain();
                msg.what = 0;
                try {
                    long t1 = System.currentTimeMillis();
                    JSONObject forumString = InternalConfigUtil
                                        .getJsonObjectByFile(context, BBS_CONFIG);
                    // what becomes 1 once the config object is obtained, so if parsing then
                    // throws, the handler still receives 1 but with a null obj.
                    msg.what = 1;
                    Forum result = BBSPosthelper.readForumJson(forumString, new Forum(), ROOT_LEVEL, forumNames);
                    msg.obj = result;
                    Logs.d(BBSPosthelper.class.getSimpleName(), "getForm() send handler");
                    long t2 = System.currentTimeMillis();
                    // Integer division reports whole seconds, so a 1500 ms parse logs "1".
                    Logs.d(BBSPosthelper.class.getSimpleName(), (t2 - t1) / 1000 +"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                // The result travels only through the Message; the AsyncTask itself returns
                // nothing.
                return null;
            }

        }.execute("");
    }

    /**
     * Same as the three-argument form with a null forumNames list.
     */
    public static void getForum(final Handler handler, final Context context) {
        getForum(handler, context, null);
    }

    /**
     * Builds a tree with the two-argument reader, which sets no logo, and returns null on any
     * parse failure.
     */
    private static Forum getforum4JsonString(String forumString) {
        try {
            JSONObject json = new JSONObject(forumString);
            return BBSPosthelper.readForumJson(json, new Forum());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only checks the outer shape: "{}" passes, but " {}" with a leading space or a null string
     * fails.
     */
    private static boolean checkContent(String content) {
        if (content != null && content.startsWith("{") && content.endsWith("}")) {
            return true;
        }
        return false;
    }

    /**
     * 读取本地资源中的论坛配置文件
     * @param json
     * @param level 当前论坛层级
     * @param forumNames
     * @return
     * @throws Exception
     */
    public static Forum readForumJson(JSONObject json, Forum forum, int level, List<Forum> forumNames) throws Exception {
        // The "me" array holds id, name and logo at positions 0, 1 and 2; a missing "me" throws,
        // while absent positions give "" and trimming then leaves "".
        forum.setPid(json.getJSONArray("me").optString(0));
        forum.setPname(json.getJSONArray("me").optString(1).trim());
        forum.setLogo(json.getJSONArray("me").optString(2).trim());
        JSONArray jsonArray = json.optJSONArray("children");
        // Children are parsed depth-first with level plus one, and the same forumNames list is
        // passed down to each of them.
        int childLevel = level + 1;
        if (jsonArray != null) {
            List<Forum> children = new ArrayList<Forum>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Forum forum2 = new Forum();
                forum2 = BBSPosthelper.readForumJson(jsonArray.optJSONObject(i), forum2, childLevel, forumNames);
                children.add(forum2);
            }
            forum.setChildren(children);
        }
        return forum;
    }

    /**
         * 读取本地资源中的论坛配置文件
         *
         * @param json
         * @return
         * @throws Exception
         */
        public static Forum readForumJson(JSONObject json, Forum forum) throws Exception {
            // Reads only id and name; this reader sets no logo at any depth.
            forum.setPid(json.getJSONArray("me").optString(0));
            forum.setPname(json.getJSONArray("me").optString(1).trim());
            JSONArray jsonArray = json.optJSONArray("children");
            if (jsonArray != null) {
                List<Forum> children = new ArrayList<Forum>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Forum forum2 = new Forum();
                    forum2 = BBSPosthelper.readForumJson(jsonArray.optJSONObject(i), forum2);
                    children.add(forum2);
                }
                forum.setChildren(children);
            }
            return forum;
    }
    /**
         * 读取本地资源中的论坛配置文件
         *
         * @param json
         * @return
         * @throws Exception
         */
        private static Forum readForumJsonWithCircle(JSONObject json, Forum forum) throws Exception {
            // Sets the logo on this node only, because its children go through the two-argument
            // reader, which reads no logo.
            forum.setPid(json.getJSONArray("me").optString(0));
            forum.setPname(json.getJSONArray("me").optString(1).trim());
            forum.setLogo(json.getJSONArray("me").optString(2).trim());
            JSONArray jsonArray = json.optJSONArray("children");
            if (jsonArray != null) {
                List<Forum> children = new ArrayList<Forum>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Forum forum2 = new Forum();
                    forum2 = BBSPosthelper.readForumJson(jsonArray.optJSONObject(i), forum2);
                    children.add(forum2);
                }
                forum.setChildren(children);
            }
        return forum;
    }

    /**
     * Pre-order depth-first search that returns the first node whose id matches, or null; root
     * must not be null.
     */
    public static Forum getForumById(String forumId, Forum root) {
        Forum work = null;
        // String.valueOf turns a null id into "null", so a null id matches only when forumId is
        // the text "null".
        if (String.valueOf(root.getPid()).equals(forumId)) {
            work = root;
        } else if (root.getChildren() != null) {
            for (Forum f : root.getChildren()) {
                work = getForumById(forumId, f);
                if (work != null) {
                    break;
                }
            }
        }
        return work;
    }

    /**
     * Copies the view's layout edges, which are relative to its parent, not screen coordinates.
     */
    public static Rect getRect4View(View v) {
        Rect r = new Rect();
        r.bottom = v.getBottom();
        r.left = v.getLeft();
        r.right = v.getRight();
        r.top = v.getTop();
        return r;
    }

    /**
     * A null string is logged and returns null rather than an empty list; malformed text throws
     * JSONException to the caller.
     */
    public static ArrayList<Forum> getForumListFromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (json == null) {
            Log.e("forumlog", "Json data is null in Forum Collection Page!");
            return null;
        }
        jsonObject = new JSONObject(json);
        return getForumListFromJson(jsonObject);
    }

    /**
     * 获得用户收藏的论坛列表
     * @param jsonObject
     * @return
     */
    public static ArrayList<Forum> getForumListFromJson(JSONObject jsonObject) {
        ArrayList<Forum> favorateList = new ArrayList<Forum>();
        // Every element of forumList must be an object; id, forumId and name are trimmed and
        // stored as collect id, forum id and name.
        JSONArray jsonArray = jsonObject.optJSONArray("forumList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject forum = jsonArray.optJSONObject(i);
                Forum favorate = new Forum();
                favorate.setCollectId(forum.optString("id").trim());
                favorate.setPid(forum.optString("forumId").trim());
                favorate.setPname(forum.optString("name").trim());
                favorateList.add(favorate);
            }
         }
        return favorateList;
    }

    public static void startForumActivity(Activity activity, String bbsId, String bbsName) {
        startForumActivity(activity, bbsId, bbsName, false);
    }

    /**
     * Only the id and name reach the started activity, as the "id" and "bbsName" extras.
     */
    public static void startForumActivity(Activity activity, String bbsId, String bbsName, boolean isCarserilsBBS) {
        Intent intentToPost = new Intent(activity, BBSPostListActivity.class);
        Bundle bundleToPost = new Bundle();
        intentToPost.putExtra("id", bbsId);
        intentToPost.putExtra("bbsName", bbsName);
        IntentUtils.startActivity(activity, intentToPost);
    }

    /**
     * 记录帖子访问历史
     *
     * @param forum
     * @param context
     */
    public static void recordVisited(Forum forum, Context context) {
        // The history entry is added before the event is posted; the event is built with no
        // arguments, so subscribers must read the history themselves.
        ReadHistoryManager.getInstance(context).addReadHistory(forum);
        //发送论坛访问事件
        EventBus.getDefault().post(new BBSForumVisitedEvent());
    }

    /**
     * 获取可能存在新帖子from http
     * @param needNetLoadLists 可能有新帖子的bbs的forum对象的list
     * @param handler 异步获取的handler
     * @param mContext
     */
    public void getNewDateFromNet4Lists(List<Forum> needNetLoadLists, AsyncDownloadUtils.JsonHttpHandler handler, Context mContext) {

        // An empty list sends no request and leaves the handler uncalled.
        if (needNetLoadLists.isEmpty()) {
            return;
        }

        String url = "http://bbs.forum-api.example/intf/common/_block_forums_app.jsp";
        RequestParams rp = new RequestParams();
        int size = needNetLoadLists.size();
        StringBuilder sb = new StringBuilder();
        // Ids are joined with commas and null ids are skipped, so ids 12, null, 34 give "12,34",
        // but null followed by 34 gives ",34".
        if (size > 0 && needNetLoadLists.get(0).getPid() != null) {
            sb.append(needNetLoadLists.get(0).getPid());
        }
        for (int i = 1; i < size; i++) {
            if (needNetLoadLists.get(i).getPid() != null) {
                sb.append(",").append(needNetLoadLists.get(i).getPid());
            }
        }
        Logs.d(BBSPosthelper.class.getSimpleName(), "getNewDateFromNet4Lists() $ Request params: fids = " + sb.toString());
        rp.put("fids", sb.toString());
        // The callback parameter is given the value of the json constant, "json", not the callback
        // constant.
        rp.put("callback", json);
        rp.put("resp_enc", "utf-8");
        if (cacheParams == null) {
            cacheParams = new CacheParams(1, true);
        }
        //request url
        url = HttpClient.getUrlWithQueryString(url, rp);
        Log.d(BBSPosthelper.class.getSimpleName(), "getNewDateFromNet4Lists$url = " + url);
        // Uses the mContext argument, not the context stored by getInstance, and the instance's
        // shared CacheParams.
        AsyncDownloadUtils.getJson(mContext, url, cacheParams,
                handler);
    }


}

/*
 * Uploads a logged-in user's local favorite forums and posts in one POST. asyData2Net reads both
 * lists from FavorateManager and packs them into a single JSON "data" parameter. It sends that
 * parameter with the session cookie through AccountUtils.post. The reply is only logged, and local
 * favorites are left as they are. One instance is kept per application context.
 */
package cn.com.zalmelia.android.browser.utils;

import android.content.Context;

import cn.com.zalmelia.android.browser.databases.FavorateManager;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后把未登录时收藏在本地的论坛和帖子上传到服务器, 之后在线收藏里也能看到它们.
 */
public class AsynUtils {

	private static final String TAG = AsynUtils.class.getSimpleName();
	private static AsynUtils instance;
	private Context context;

	private AsynUtils(Context context) {
		// Holding the application context keeps the shared instance from retaining an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized AsynUtils getInstance(Context context) {
		// 按应用上下文取用：换了一个 Application（如测试中）就换一个实例
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AsynUtils(context);
		}
		return instance;
	}

	/** 上传本地收藏: data = {forumList:[{forumId,name}], topicList:[{topicId,name}]} */
	public void asyData2Net() {
		Account account = AccountUtils.getLoginAccount(context);
		// Without a login nothing is read or sent.
		if (account == null) {
			return;
		}
		FavorateManager manager = FavorateManager.getInstance(context);
		List<Forum> forums = manager.getFavorateBbsList();
		List<Posts> posts = manager.getFavoratePostList();
		JSONArray forumList = new JSONArray();
		JSONArray topicList = new JSONArray();
		JSONObject data = new JSONObject();
		try {
			// Null lists count as empty. Forums send getPid and getPname as forumId and name, and
			// posts send id and title.
			for (int i = 0; forums != null && i < forums.size(); i++) {
				forumList.put(new JSONObject().put("forumId", forums.get(i).getPid()).put("name", forums.get(i).getPname()));
			}
			for (int i = 0; posts != null && i < posts.size(); i++) {
				topicList.put(new JSONObject().put("topicId", posts.get(i).getId()).put("name", posts.get(i).getTitle()));
			}
			data.put("forumList", forumList).put("topicList", topicList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With both lists empty no request is made.
		if (forumList.length() == 0 && topicList.length() == 0) {
			return;
		}
		RequestParams params = new RequestParams();
		// The value has the shape {"forumList":[{"forumId":"f","name":"n"}],"topicList":[]}.
		params.put("data", data.toString());
		AccountUtils.post(context, HttpURLs.BBS_UPLOAD_FAVORITE, account, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// A missing code is logged as -1.
				Logs.d(TAG, "collections uploaded: " + response.optInt("code", -1));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Logs.e(TAG, "collections not uploaded: " + error);
			}
		});
	}
}

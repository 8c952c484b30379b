/*
 * Talks to the collection endpoints for the logged-in user. Each request first reads the saved
 * account; with none, it reports failure at once and makes no network call. Requests carry the
 * session as a Cookie header. Check and list calls are GETs, while collect and cancel go through
 * send as POSTs, whose reply counts as success only when its "code" is 0. Forums and topics are
 * told apart by which id target puts in the parameters. Every result reaches the caller through
 * the CollectListener method that matches the request.
 */
package cn.com.zalmelia.android.browser.service.collect;

import android.content.Context;
import android.text.TextUtils;

import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录用户在服务器上的论坛和帖子收藏: 查询是否已收藏, 收藏, 取消收藏, 收藏的帖子列表.
 * 未登录时不发请求, 直接按失败回调.
 */
public class CollectService4Network {

	/** 论坛(bbsId 不为空)或帖子(topicId)的收藏 id, 未收藏或查询失败为 -1 */
	public static void isCollected(Context context, String bbsId, String topicId, final CollectListener listener) {
		Account account = AccountUtils.getLoginAccount(context);
		if (account == null) {
			listener.getCollectedId(-1);
			return;
		}
		RequestParams params = target(bbsId, topicId);
		AsyncHttpClient.getHttpClientInstance().get(context, HttpURLs.CHECK_COLLECTED, cookie(account), params,
				new CacheParams(1, true), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// A reply with code 0 yields its collectId, or -1 when that field is
						// absent; any other or missing code yields -1.
						listener.getCollectedId(response.optInt("code", -1) == 0 ? response.optInt("collectId", -1) : -1);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						listener.getCollectedId(-1);
					}
				});
	}

	public static void isBBSCollected(Context context, String bbsId, String topicId, CollectListener listener) {
		isCollected(context, bbsId, topicId, listener);
	}

	public static void collectBBS(Context context, String bbsId, CollectListener listener) {
		// Forums and posts share one endpoint; only the forumId or topicId parameter differs.
		send(context, HttpURLs.COLLECT_POSTS, target(bbsId, null), listener);
	}

	public static void collectPosts(Context context, String topicId, CollectListener listener) {
		send(context, HttpURLs.COLLECT_POSTS, target(null, topicId), listener);
	}

	/** 按收藏 id 取消收藏 */
	public static void cancelBBS(Context context, String collectId, CollectListener listener) {
		cancel(context, collectId, listener);
	}

	public static void cancelPosts(Context context, String collectId, CollectListener listener) {
		cancel(context, collectId, listener);
	}

	public static void cancelBBS(Context context, LinkedList<Forum> forums, CollectListener listener) {
		List<String> ids = new ArrayList<String>();
		for (Forum forum : forums) {
			ids.add(forum.getCollectId());
		}
		// Collect ids are joined with commas, e.g. forums with ids 12 and 15 send
		// collectIds=12,15; an empty list sends an empty value.
		cancel(context, TextUtils.join(",", ids), listener);
	}

	public static void cancelPosts(Context context, LinkedList<Posts> posts, CollectListener listener) {
		List<String> ids = new ArrayList<String>();
		for (Posts post : posts) {
			ids.add(post.getCollectId());
		}
		cancel(context, TextUtils.join(",", ids), listener);
	}

	/** 收藏的帖子, 每个带收藏 id; pageNo, pageSize 不大于 0 时取全部 */
	public static void getCollectByPosts(Context context, int pageNo, int pageSize, final CollectListener listener) {
		// No login yields null, the same as a failed request.
		Account account = AccountUtils.getLoginAccount(context);
		if (account == null) {
			listener.getPostsList(null);
			return;
		}
		// Non-positive arguments fall back to page 1 and size 999, e.g. (0, 20) appends
		// ?pageNo=1&pageSize=20 after the user id.
		String url = HttpURLs.GET_POSTS_LIST + account.getUserId() + "?pageNo=" + (pageNo > 0 ? pageNo : 1) + "&pageSize="
				+ (pageSize > 0 ? pageSize : 999);
		AsyncHttpClient.getHttpClientInstance().get(context, url, cookie(account), null, new CacheParams(1, true),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						listener.getPostsList(parsePosts(response));
					}

					@Override
					public void onFailure(Throwable error, String content) {
						listener.getPostsList(null);
					}
				});
	}

	/**
	 * Missing page fields become "0" and a missing topicList gives an empty post list, so the
	 * listener gets a non-null result for a parsed reply.
	 */
	private static PostResult parsePosts(JSONObject response) {
		PostResult result = new PostResult();
		result.setPageNo(String.valueOf(response.optInt("pageNo")));
		result.setPageSize(String.valueOf(response.optInt("pageSize")));
		result.setTotal(String.valueOf(response.optInt("total")));
		ArrayList<Posts> list = new ArrayList<Posts>();
		JSONArray topics = response.optJSONArray("topicList");
		for (int i = 0; topics != null && i < topics.length(); i++) {
			JSONObject json = topics.optJSONObject(i);
			Posts post = new Posts();
			post.setId(json.optString("topicId"));
			post.setTitle(json.optString("title"));
			post.setCollectId(json.optString("collectId"));
			post.setBbsId(json.optString("forumId"));
			post.setForumName(json.optString("forumName"));
			post.setCreateAt(json.optLong("createAt"));
			post.setReplyNum(json.optInt("replyCount"));
			post.setViewNum(json.optInt("view"));
			list.add(post);
		}
		result.setPostList(list);
		return result;
	}

	/**
	 * A non-empty bbsId wins; otherwise topicId is sent as given, so a call with both ids targets
	 * the forum.
	 */
	private static RequestParams target(String bbsId, String topicId) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(bbsId)) {
			params.put("forumId", bbsId);
		} else {
			params.put("topicId", topicId);
		}
		return params;
	}

	/**
	 * Single and batch cancels both end here, posted as one collectIds parameter.
	 */
	private static void cancel(Context context, String collectIds, CollectListener listener) {
		RequestParams params = new RequestParams();
		params.put("collectIds", collectIds);
		send(context, HttpURLs.CANCEL_COLLECT_POSTS, params, listener);
	}

	/** 回复 code 为 0 是成功 */
	private static void send(Context context, String url, RequestParams params, final CollectListener listener) {
		Account account = AccountUtils.getLoginAccount(context);
		if (account == null) {
			listener.onFailure();
			return;
		}
		AsyncHttpClient.getHttpClientInstance().post(context, url, cookie(account), params, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						// A missing code reads as -1 and so is reported as failure; on success the
						// whole reply is passed on as text.
						if (response.optInt("code", -1) == 0) {
							listener.onSuccess(response.toString());
						} else {
							listener.onFailure();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						listener.onFailure();
					}
				});
	}

	/**
	 * The saved session id is sent as the common_session_id cookie, in the same form AccountUtils
	 * builds.
	 */
	private static Map<String, String> cookie(Account account) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "common_session_id=" + account.getSessionId());
		return headers;
	}
}

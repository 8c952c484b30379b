/*
 * Parses pages of reply reminders from JSON, posts replies to a comment endpoint and to a forum
 * topic endpoint, and checks three sources for something new: reply counts from the server, unread
 * feedback replies, and whether the online ux-plan date is later than the locally saved one.
 * getMessage starts all three checks and sends each answer to one GetMessageListener, tagged with
 * a type code. getMyMessageCount also stores its counts in public static fields that
 * PostReplyActivity reads. The feedback answer travels through a static Handler and a static
 * listener field that all calls share.
 */
package cn.com.zalmelia.android.browser.module.personal.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.MyMessage;
import cn.com.zalmelia.android.browser.model.MyMessageObj;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.RequestParams;

import com.imofan.android.basic.feedback.MFFeedback;
import com.imofan.android.basic.feedback.MFFeedbackReplyListener;
import com.imofan.android.basic.feedback.MFFeedbackService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageUtil {

	/**
	 * Read by feedbackHandler and assigned inside getMessage's feedback callback just before a
	 * message is queued, so the listener from the most recent getMessage call receives the
	 * feedback result.
	 */
	private static GetMessageListener listener;

	/**
	 * Set by getMyMessageCount from forumReplyCount and commentReplyCount, and read by
	 * PostReplyActivity to decide whether to refresh after showing cached data; a null response or
	 * a failed request leaves both flags as they were.
	 */
	public static boolean HAVE_TOPIC_MESSAGE = false;
	public static boolean HAVE_COMMENT_MESSAGE = false;
	/**
	 * Sum of both reply counts from the last getMyMessageCount response, reset to 0 on a null body
	 * or a failed request.
	 */
	public static int MESSAGE_COUNT = 0;

	/* 
	 * 回调
	 */
	public static interface GetMyMessageCountListener {
		public void result(boolean have);
	}

	public static interface GetFeedBackCountListener {
		public void feedBack(boolean have);
	}

	public static interface GetUserPlanCountListener {
		public void userPlan(boolean have);
	}
	
	/**
	 * One callback for getMessage: type is one of the three constants below, and have tells
	 * whether that source has something new.
	 */
	public interface GetMessageListener {
		public static final int TYPE_FEEDBACK = 1;
		public static final int TYPE_USERPLAN = 2;
		public static final int TYPE_MESSAGES = 3;
		
		public void message(int type, boolean have);
	}
	
	/**
	 * Returns null only for a null object; missing numeric keys read as 0 through optInt, the
	 * total count is taken from the pageCount key, and a missing resultList gives a null message
	 * list.
	 */
	public static MyMessageObj getMyMessage(JSONObject json) {

		MyMessageObj messageObj = null;
		if (json == null) {
			return messageObj;
		}
		messageObj = new MyMessageObj();
		messageObj.setPageNo(json.optInt("pageNo"));
		messageObj.setPageSize(json.optInt("pageSize"));
		messageObj.setTotalCount(json.optInt("pageCount"));
		messageObj.setMyMessages(optMessageArray(json
				.optJSONArray("resultList")));

		return messageObj;
	}

	/**
	 * Builds one MyMessage per element in array order; absent string fields come back as empty
	 * strings from optString and absent numbers as 0, and a null array yields null rather than an
	 * empty list.
	 */
	private static ArrayList<MyMessage> optMessageArray(JSONArray json) {

		if (json == null) {
			return null;
		}
		ArrayList<MyMessage> list = new ArrayList<MyMessage>();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			MyMessage message = new MyMessage();
			JSONObject jo = json.optJSONObject(i);
			message.setId(jo.optString("id"));
			message.setType(jo.optInt("type"));
			message.setFace(jo.optString("face"));
			message.setUserName(jo.optString("userName"));
			message.setUserId(jo.optString("userId"));
			message.setNoticeId(jo.optString("noticeId"));
			message.setCreateAt(jo.optLong("createAt"));
			message.setToReply(jo.optString("toReply"));
			message.setContent(jo.optString("content"));
			message.setTopicId(jo.optString("topicId"));
			message.setTopicUrl(jo.optString("topicUrl"));
			message.setTitle(jo.optString("title"));
			message.setFloorId(jo.optString("floorId"));
			message.setFloor(jo.optInt("floor"));
			list.add(message);
		}
		return list;
	}

	/**
	 * Posts a reply form to the comment service with the session id sent as a common_session_id
	 * cookie, and hands the outcome to responseHandler; topicId must not be null because it is
	 * trimmed.
	 */
	public static void replyComment(String topicId, String topicUrl,
			String replyContent, String replyTitle, String replyFloor2,
			String userName, String sessionId,
			AsyncHttpResponseHandler responseHandler) {

		String commentUrl = "http://comments.carforum.example/action/comment/create_utf8.jsp";
		RequestParams params = new RequestParams();
		params.put("id", topicId.trim());
		params.put("url", topicUrl);
		params.put("username", userName);
		params.put("anonymous", "0");
		params.put("title", replyTitle);
		params.put("content", replyContent);
		params.put("client", Env.POST_SOURCE);
		params.put("replyFloor2", replyFloor2);
		AsyncHttpClient httpClicent = AsyncHttpClient.getHttpClientInstance();

		Map<String, String> header = new HashMap<String, String>();
		header.put("Cookie", "common_session_id=" + sessionId);
		httpClicent.post(commentUrl, header, params, null, responseHandler);

	}

	//跟贴
	public static void replyFloor(String topicId, String replyContent,
			String replyTitle, String globalReplyId, String sessionId,
			AsyncHttpResponseHandler responseHandler) {
		
		// The trimmed topic id becomes the last path segment, and globalReplyId is sent as
		// replyToId with the same session cookie as replyComment.
		String commentUrl = new StringBuilder("http://api.carforum.example/proxy/bbs/topics/").append(topicId.trim()).toString();
		RequestParams params = new RequestParams();
		params.put("title", replyTitle);
		params.put("message", replyContent);
		params.put("agent", Env.POST_SOURCE);
		params.put("replyToId", globalReplyId);
		AsyncHttpClient httpClicent = AsyncHttpClient.getHttpClientInstance();

		Map<String, String> header = new HashMap<String, String>();
		header.put("Cookie", "common_session_id=" + sessionId);
		httpClicent.post(commentUrl, header, params, null, responseHandler);

	}
	
	/**
	 * With no logged-in account the listener gets false at once and no request is made; otherwise
	 * the reminder counts are fetched, with the session id both in the query string and passed to
	 * getJson.
	 */
	public static void getMyMessageCount(final Context context, final GetMyMessageCountListener listener) {
		Account acount =AccountUtils.getLoginAccount(context);
		if(acount == null) {
			listener.result(false);
		} else {
		String url = new StringBuilder(String.valueOf(Config.getUrl("get-reminds-nums-400")))
				.append("?common_session_id=")
				.append(acount.getSessionId()).toString();

		CacheParams params = new CacheParams(1, true);
		AsyncDownloadUtils.getJson(context, url,acount.getSessionId(), params,
				new AsyncDownloadUtils.JsonHttpHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject json) {
						if (json == null) {
							MESSAGE_COUNT = 0;
							listener.result(false);
							return;
						}
						// Example: forumReplyCount 2 and commentReplyCount 0 set
						// HAVE_TOPIC_MESSAGE true, HAVE_COMMENT_MESSAGE false and MESSAGE_COUNT 2,
						// and the listener gets true.
						int topicCount = json.optInt("forumReplyCount");
						int commentCount = json.optInt("commentReplyCount");
						if(topicCount > 0){
							HAVE_TOPIC_MESSAGE = true;
						} else {
							HAVE_TOPIC_MESSAGE = false;
						}
						
						if(commentCount > 0){
							HAVE_COMMENT_MESSAGE = true;
						} else {
							HAVE_COMMENT_MESSAGE = false;
						}
						
						MESSAGE_COUNT = topicCount + commentCount;
						
						if(MESSAGE_COUNT > 0) {
								listener.result(true);
								Log.d("msgdebug", "getMyMessageCount - true");
						} else {
							listener.result(false);
							Log.d("msgdebug", "getMyMessageCount - false");
						}
					}

					@Override
					public void onFailure(Context context, Throwable error,
							String content) {
						super.onFailure(context, error, content);
						MESSAGE_COUNT = 0;
						listener.result(false);
					}
				});
		
		}

	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * initializes this class; what 0 means feedback was found and any other value means none, and
	 * the static listener must be assigned before sendMessage.
	 */
	private static Handler feedbackHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0) {
				listener.message(GetMessageListener.TYPE_FEEDBACK, true);
			} else {
				listener.message(GetMessageListener.TYPE_FEEDBACK, false);
			}
		}
	};
	
	
	/**
	 * Reports true only when the feedback service returns a non-empty reply list; when it detects
	 * nothing, the listener is not called at all.
	 */
	public static void getFeedBackCount(final Activity activity, final GetFeedBackCountListener listener) {
		MFFeedbackService.getNewMsgNum(activity,
				new MFFeedbackReplyListener() {
					
					@Override
					public void onDetectedNothing() {
						
					}
					
					@Override
					public void onDetectedNewReplies(List<MFFeedback> msgList) {
						if(msgList != null && msgList.size() > 0){
							listener.feedBack(true);
						}else {
							listener.feedBack(false);
						}
					}
				});

	}

	@SuppressLint("SimpleDateFormat")
	public static void getUserPlanCount(final Context context, final GetUserPlanCountListener listener) {
		// If either time is null or empty, the method returns without calling the listener.
		// Otherwise both are parsed as yyyy-MM-dd, and the result is true only when the local date
		// is strictly earlier; equal dates give false, and a parse failure also gives false.
		String localPlanTime = SettingSaveUtil.getLocalUserPlanTime(context);
		String onlinePlanTime = Config.getOnlineMessage("ux-plan");
		
		if(onlinePlanTime == null || localPlanTime == null || "".equals(onlinePlanTime) || "".equals(localPlanTime)) {
			return;
		}
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date localDate = sdf.parse(localPlanTime);
			Date onlineDate = sdf.parse(onlinePlanTime);
			if(localDate.before(onlineDate)){
				Log.d("msgdebug", "userplan-true");
				listener.userPlan(true);
			}else {
				Log.d("msgdebug", "userplan-false");
				listener.userPlan(false);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			listener.userPlan(false);
		}
	}

	/**
	 * Starts three independent checks that report to the same listener under their own type codes;
	 * the message and feedback checks finish asynchronously, so answers can arrive in any order,
	 * and some paths never report.
	 */
	public static void getMessage(final Activity activity, final GetMessageListener listener) {
		getMyMessageCount(activity.getApplicationContext(),
				new GetMyMessageCountListener() {
					@Override
					public void result(boolean have) {
						listener.message(GetMessageListener.TYPE_MESSAGES, have);
					}
				});
		getFeedBackCount(activity, new GetFeedBackCountListener() {
			
			@Override
			public void feedBack(boolean have) {
				// Assigned before the message is queued, so feedbackHandler finds this listener
				// when it handles the message on its looper thread.
				MyMessageUtil.listener = listener;
				android.os.Message message = new android.os.Message();
				if(have) {
					message.what = 0;
				} else {
					message.what = 1;
				}
				MyMessageUtil.feedbackHandler.sendMessage(message);
				
			}
		});
		getUserPlanCount(activity.getApplicationContext(), new GetUserPlanCountListener() {
			
			@Override
			public void userPlan(boolean have) {
				listener.message(GetMessageListener.TYPE_USERPLAN, have);
			}
		});

	}
}

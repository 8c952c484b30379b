package cn.com.zalmelia.android.browser.utils;

import android.content.Context;

import cn.com.zalmelia.android.browser.model.Account;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import org.json.JSONObject;

public class NewMsgCountUtil {
	
	public static int total = 0;//我的总数
	/**
	 * 车友回帖数
	 */
	public static int carReplyCount = 0;
	/**
	 * 评论回复数
	 */
	public static int commentReplyCount = 0;
	/**
	 * 论坛回复数
	 */
	public static int forumReplyCount = 0;
	/**
	 * 消息数
	 */
	public static  int messageCount = 0;
	/**
	 * 系统通知数
	 */
	public static int systemNoticeCount = 0;
	/**
	 * 新增粉丝
	 */
	public static int fansCount = 0;
	
	public static void getTagNum(final Context context,final AsyncDownloadUtils.JsonHttpHandler handler) {
		// When not logged in, nothing is requested and handler is never called.
		if(AccountUtils.isLogin(context)) {
			final Account account = AccountUtils.getLoginAccount(context);
			String url = "http://api.forum.example/v3/bbs/getNewMsgCount";
			CacheParams cacheParams = new CacheParams(1, true);
			
			AsyncDownloadUtils.getJson(context, url, account.getSessionId(), cacheParams, new AsyncDownloadUtils.JsonHttpHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					Logs.i("123", "tag=======" + response);
					// total is rebuilt from all six counters. carReplyCount and fansCount are not
					// read from the response, so their current values are added as they are.
					// Example: comment 2, forum 1, message 0, notice 3, others 0 gives total 6.
					total=0;
					// optInt yields 0 for a missing key.
					commentReplyCount=response.optInt("commentReplyCount");
					forumReplyCount=response.optInt("forumReplyCount");
					messageCount=response.optInt("messageCount");
					systemNoticeCount=response.optInt("systemNoticeCount");
					
					total+=carReplyCount;
					total+=commentReplyCount;
					total+=fansCount;
					total+=forumReplyCount;
					total+=messageCount;
					total+=systemNoticeCount;
					// The static counts are updated before the caller's handler runs, so it can
					// read them.
					handler.onSuccess(statusCode, response);
				}
				@Override
				public void onFailure(Context context, Throwable throwable,
						String s) {
					handler.onFailure(context, throwable, s);
				}
			});
		}
		
		
	}

}

/*
 * Fetches the logged-in user's favourites over HTTP on a background task and reports the outcome
 * to a caller-supplied Handler. It also offers static helpers that parse favourite forums out of
 * JSON and that find or remove a Posts or Forum in a list. On success the response body arrives as
 * a string in msg.obj, the same type getForumListFromJson takes. The list helpers share one
 * matching rule: Posts match on getId, Forum on getPid.
 */
package cn.com.zalmelia.android.browser.module.personal.mycollection;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.utils.AccountUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavorateService {
	
	public static final String TAG = "MyFavorateService";
	
	/**
	 * 根据用户登录的帐号获取相应的收藏信息
	 * 
	 * @param getFavorateHandler
	 *            用于返回结果的Handler
	 * @param context
	 *            android 的上下文对象
	 */

	public static void sGetFavorateList(final Handler getFavorateHandler,
			final Context context) {
		// The request runs in doInBackground, off the UI thread; results reach the caller only
		// through the Handler, on the thread its Looper runs, and the task itself always returns
		// null.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// With no logged-in account nothing is sent to the Handler at all, so a caller
				// waiting for a message gets none.
				if (AccountUtils.getLoginAccount(context) != null) {

					DefaultHttpClient mHttpClient = new DefaultHttpClient();
					String userId = AccountUtils.getLoginAccount(context)
							.getUserId();

					// pageSize=999 asks for all favourites in one page, so only page 1 is ever
					// requested.
					String getFavorateListURL = "http://api.forum.example/v3/bbs/collectionDownload/"
							+ userId + "?pageNo=1&pageSize=999";

					// 进行正则表达式的匹配，匹配的内容是以数字开头的字符串
					String pattern = "\\d+.*";

					// 此处进行url的校验
					if (!getFavorateListURL.matches(pattern)) {
						// The URL starts with "http", so it never matches the leading-digit
						// pattern above, and the request is built whenever an account exists.
						HttpGet httpGet = new HttpGet(getFavorateListURL);
						String session_id = AccountUtils
								.getLoginAccount(context).getSessionId();
						// The session id is sent as the common_session_id cookie, alongside the
						// user id in the path.
						httpGet.addHeader("Cookie", "common_session_id="
								+ session_id);

						try {
							Message msg = Message.obtain();
							HttpResponse resp = mHttpClient.execute(httpGet);
							// Message codes: 0x00 carries the body decoded as UTF-8 in obj, 0x01
							// means any non-200 status and carries no body, 0x02 means an
							// IOException during the request.
							if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								msg.what = 0x00;
								msg.obj = EntityUtils.toString(
										resp.getEntity(),"utf-8");
								Log.d(TAG, "下载得到的收藏数据 = " + msg.obj);
								getFavorateHandler.sendMessage(msg);
							} else {
								msg.what = 0x01;
								getFavorateHandler.sendMessage(msg);
							}

						} catch (IOException e) {
							getFavorateHandler.sendEmptyMessage(0x02);
						} finally {
							// Shutting down the connection manager in finally releases this call's
							// client whether the request succeeded, got a bad status or threw.
							mHttpClient.getConnectionManager().shutdown();
						}

					}
				}
				return null;
			}
		}.execute("");
	}

	
	/**
	 * 
	 * 解析Json 中收藏的坛
	 * @param json
	 * @throws JSONException
	 */
	public static ArrayList<Forum> getForumListFromJson(String json) throws JSONException {
		// Returns null, not an empty list, when json is null; a missing forumList key yields an
		// empty list, and text that is not a JSON object makes the constructor throw
		// JSONException.
		ArrayList<Forum> favorateList = null ;
		if (json != null) {
			favorateList = new ArrayList<Forum>();
			JSONObject jsonObject = new JSONObject(json);
			JSONArray forumList = jsonObject.optJSONArray("forumList");
			for (int i = 0; forumList != null && i < forumList.length(); i++) {
				JSONObject tmp = forumList.optJSONObject(i);
				// 解析收藏的坛的内容
				Forum favorate = new Forum();
				// Each entry maps id to the collect id, forumId to pid and name to pname, all
				// trimmed; optString gives "" for absent keys, so a missing field becomes an empty
				// string.
				favorate.setCollectId(tmp.optString("id").trim());
				favorate.setPid(tmp.optString("forumId").trim());
				favorate.setPname(tmp.optString("name").trim());
				favorateList.add(favorate);
			}
		}else {
			Log.e("yzh", "Json data is null in Forum Collection Page!");
		}
		return favorateList ;
	}
	
	
	/**
	 * 校验给定的帖子是否已经存在
	 * 
	 * @param container
	 *            容器
	 * @param bean
	 *            帖子信息封装bean
	 * @return boolean 存在与否的true or false
	 */
	public static boolean checkExsist(List<Posts> container, Posts bean) {
		// Linear scan that stops at the first match; an empty container returns false, and equals
		// is called on the stored element's id.
		boolean isExsist = false;
		for (int i = 0; i < container.size(); i++) {
			Posts tmp = container.get(i);
			if (tmp.getId().equals(bean.getId())) {
				isExsist = true;
				break;
			}
		}
		return isExsist;
	}

	/**
	 * 校验给定的坛是否已经存在
	 * 
	 * @param container
	 * @param bean
	 * @return
	 */
	public static boolean checkExsist(List<Forum> container, Forum bean) {
		boolean isExsist = false;
		for (int i = 0; i < container.size(); i++) {
			Forum tmp = container.get(i);
			// Forums are matched on pid, not the collect id, so two favourites of the same forum
			// count as one.
			if (tmp.getPid().equals(bean.getPid())) {
				isExsist = true;
				break;
			}
		}
		return isExsist;
	}

	/**
	 * 根据给定的帖子(Posts)对象，删除对应的帖子(Posts)数据
	 * 
	 * @param container
	 * @param bean
	 */
	public static void removeDataByObject(List<Posts> container, Posts bean) {
		// Only the first element with a matching id is removed; the break right after remove also
		// stops the loop reading indices that shifted down. E.g. ids [5,7,5] with bean id 5 leave
		// [7,5].
		for (int i = 0; i < container.size(); i++) {
			Posts tmp = container.get(i);
			if (tmp.getId().equals(bean.getId())) {
				// 删除对应的数据
				container.remove(i);
				break;
			}
		}
	}

	/**
	 * 根据给定的坛(Forum)对象，删除对应的坛的数据
	 * 
	 * @param container
	 * @param bean
	 */
	public static void removeDataByObject(List<Forum> container, Forum bean) {
		// Same rule for forums, keyed on pid: only the first match is removed.
		for (int i = 0; i < container.size(); i++) {
			Forum tmp = container.get(i);
			if (tmp.getPid().equals(bean.getPid())) {
				// 删除对应的数据
				container.remove(i);
				break;
			}
		}
	}
	

}

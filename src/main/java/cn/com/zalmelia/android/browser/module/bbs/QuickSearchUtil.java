/*
 * Static helpers for forum search: local forum matching and parsing of the remote post search
 * reply. getSearchForumResult loads the forum tree from the bbs.config file through getForm,
 * flattens it to its third level with getForumList, and keeps the forums whose pname contains the
 * query, ignoring case. getDataFromJson turns a search reply into a PostResult and fills missing
 * fields with defaults.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.utils.InternalConfigUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class QuickSearchUtil {
	
	public static final String BBS_CONFIG = "bbs.config";
	/**
	 * 读取配置文件
	 * @param context
	 * @return
	 */
	public static Forum getForm(Context context) {
		Forum result = null;
		try {
			JSONObject jsonObject = InternalConfigUtil.getJsonObjectByFile(
					context, BBS_CONFIG);
			result = BBSPosthelper.readForumJson(jsonObject, new Forum());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 从配置文件中获得版块集合
	 * @param forum
	 * @return
	 */
	public static List<Forum> getForumList(Forum forum) {
		List<Forum> returnList = new ArrayList<Forum>();
		List<Forum> firstForumList = forum.getChildren();
		if (firstForumList != null) {
			for (int i = 0; i < firstForumList.size(); i++) {
				Forum item = firstForumList.get(i);
				if (item != null) {
					List<Forum> secondForumList = item.getChildren();
					if (secondForumList != null) {
						for (int j = 0; j < secondForumList.size(); j++) {
							Forum item2 = secondForumList.get(j);
							if (item2 != null) {
								List<Forum> thirdForumList = item2
										.getChildren();
								if (thirdForumList != null) {
									returnList.addAll(thirdForumList);
								}
							}
						}
					}
				}
			}
			return returnList;
		} else {
			return returnList;
		}
	}
	
	/**
	 * 从本地搜索数据
	 * @param context
	 * @param searchInfo
	 * @return
	 */
	public static List<Forum> getSearchForumResult(Context context, String searchInfo) {
		Forum forum = getForm(context);
		List<Forum> forumList = forum == null ? null : getForumList(forum);
		List<Forum> list = new ArrayList<Forum>();
		String name;
		if (searchInfo != null && forumList != null && forumList.size() > 0) {
			for (int i = 0; i < forumList.size(); i++) {
				Forum item = forumList.get(i);
				name = item == null || item.getPname() == null ? null : item.getPname().toUpperCase();
				if (name != null && name.contains(searchInfo.toUpperCase())) {
					list.add(item);
				}
			}
		} else {
			return null;
		}

		return list;
	}
	
	
	/**
	 * 解析Json
	 * @param response
	 * @return
	 */
	public static PostResult getDataFromJson(JSONObject response) {
		PostResult postResult = new PostResult();
		postResult.setPageNo(String.valueOf(response.optInt("pageNo")));
		postResult.setPageSize(String.valueOf(response.optInt("pageSize")));
		postResult.setTotal(String.valueOf(response.optInt("total")));
		ArrayList<Posts> posts = new ArrayList<Posts>();

		JSONArray topicList = null;
		if (response != null && !"".equals(response)) {
			topicList = response.optJSONArray("topicList");
		}
		int length = topicList == null ? 0 : topicList.length();
		for (int i = 0; i < length; i++) {
			Posts post = new Posts();
			JSONObject object;
			// JSONException is caught per entry, so a failing entry is skipped and the rest are
			// still parsed.
			try {
				object = (JSONObject) topicList.get(i);
				if (object != null) {
					String title = object.optString("title"); // 主标题(字符串)
					String flag = object.optString("flag"); // 主标题标签(字符串)
					// topicId is read as an int and turned into a string, so a missing id becomes
					// "0".
					String id = String.valueOf(object.optInt("topicId")); // 主帖子id
					int read = object.optInt("access");// 访问量
					int replyCount = object.optInt("replycount");// 回复量
					String userName = object.optString("userName");// 作者
					long createAt = object.optLong("createAt");// 发帖时间
					String forumName = object.optString("forumName");// 发帖板块名称
					post.setTitle(isString(title));
					post.setFlag(flag);
					post.setId(id);
					post.setAuthor(isString(userName));
					post.setViewNum(read);
					post.setReplyNum(replyCount);
					post.setCreateAt(createAt);
					post.setForumName(forumName);
					posts.add(post);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		postResult.setPostList(posts);
		return postResult;
	}
	
	/**
	 * 判断字符串是否为null
	 * @param s
	 * @return
	 */
	public static String isString(String s) {
		return s == null ? "" : s;
	}
	
	
	

}

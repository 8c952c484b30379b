/*
 * Converts server responses into model objects for the information module. It handles article
 * metadata parsed from HTML, a city list grouped by initial letter, comment threads with their
 * earlier floors, comment settings, and article list items with pinned entries spliced in. Every
 * method is static and keeps no state, and each public entry point hands work down to private
 * helpers. For example, getCityInfos calls parseQuaCitySwitchJSON, which calls parseJsonArray and
 * then parseJsonObject; getComment(JSONObject) calls getComment(JSONArray), which calls
 * getCommentByJsonObj. Missing input mostly yields null or an empty collection, while
 * getCommentInfor and the String overload of getItemInforMap can throw JSONException.
 */
package cn.com.fentara.android.browser.module.information;

import cn.com.fentara.android.browser.model.ArticlListItem;
import cn.com.fentara.android.browser.model.ArticleModel;
import cn.com.zalmelia.android.browser.model.CityInfo;
import cn.com.fentara.android.browser.model.Comment;
import cn.com.fentara.android.browser.model.CommentInfor;
import cn.com.fentara.common.android.utils.MetadataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationApiService {

	/**
	 * Returns null when the parsed metadata is null or empty. Otherwise both orgUrl and url get
	 * the "url" value, and topicUrl falls back to that same url when absent.
	 */
	public static ArticleModel getArticleModel(String response, String id) {
		MetadataUtils.Metadata data = MetadataUtils.praseHtml(response);
		if (data != null && data.size() > 0) {
			ArticleModel article = new ArticleModel();
			article.setId(id);
			int num = data.getInt("pageCount", 0);
			article.setPageTotal(num);
			article.setTitle(data.getString("title", null));
			String url = data.getString("url", null);
			article.setOrgUrl(url);
			article.setUrl(url);
			article.setTopicUrl(data.getString("topicUrl", url));
			article.setWapUrl(data.getString("wap_url", ""));
			JSONArray array = (JSONArray) data.get("pages");
			article.setPreView(data.getString("preView", null));
			String[] pages;
			// Page texts come from the "pages" array when it has entries. If it is absent or
			// empty, a placeholder array of pageCount single-space strings is built instead; for
			// example, pageCount 3 with no pages gives {" ", " ", " "}, so the page count still
			// matches.
			if (array != null && array.length() > 0) {
				int length = array.length();
				pages = new String[length];
				for (int i = 0; i < length; i++) {
					pages[i] = array.optString(i);
				}
			} else {
				pages = new String[num];
				for (int i = 0; i < num; i++) {
					pages[i] = " ";
				}
			}
			article.setPages(pages);
			return article;
		}
		return null;
	}

	// 获取城市数据的集合
	public static List<CityInfo> getCityInfos(JSONObject jsonObj,
			ArrayList<String> titleItems) {
		// titleItems is an output list owned by the caller, and letters are appended to it. Null
		// is returned only when jsonObj is null.
		Map<Character, List<CityInfo>> map = parseQuaCitySwitchJSON(jsonObj);
		if (map == null) {
			return null;
		}
		ArrayList<CityInfo> infos = new ArrayList<CityInfo>();
		// Walking 'A' to 'Z' in order keeps sections alphabetical, and titleItems gets exactly one
		// letter per non-empty section, in the same order as infos. Example:
		// {"B":[{"areaId":"1","city":"X"}]} yields titleItems ["B"] and one CityInfo with id "1",
		// city "X", character "B".
		for (char c = 'A'; c <= 'Z'; c++) {
			List<CityInfo> tempList = map.get(Character.valueOf(c));
			if (tempList != null && tempList.size() > 0) {
				titleItems.add(c + "");
				for (CityInfo cityInfo : tempList) {
					// A fresh CityInfo is built so the section letter can be stamped on it without
					// touching the parsed instance.
					CityInfo info = new CityInfo();
					info.setId(cityInfo.getId());
					info.setCity(cityInfo.getCity());
					info.setCharacter(c + "");
					infos.add(info);
				}
			}
		}
		return infos;
	}

	private static Map<Character, List<CityInfo>> parseQuaCitySwitchJSON(
			JSONObject jso) {
		Map<Character, List<CityInfo>> temMap = null;
		if (jso == null) {
			return temMap;
		}
		temMap = new HashMap<Character, List<CityInfo>>();
		JSONArray jsa = null;
		// Only the keys "A" to "Z" are read; any other key is ignored, and letters whose array is
		// missing or empty get no map entry.
		for (char c1 = 'A'; c1 <= 'Z'; c1 = (char) (c1 + 1)) {
			jsa = jso.optJSONArray(c1 + "");
			if (jsa != null && jsa.length() > 0) {
				temMap.put(Character.valueOf(c1), parseJsonArray(jsa));
			}
		}
		return temMap;
	}

	private static List<CityInfo> parseJsonArray(JSONArray jsa) {
		List<CityInfo> tempList = new ArrayList<CityInfo>();

		if (jsa == null) {
			return tempList;
		}
		JSONObject jso = null;
		CityInfo tempInfo = null;
		int len = jsa.length();
		for (int i = 0; i < len; i++) {
			// An element that is not a JSON object gives null here, so parseJsonObject returns
			// null and the element is skipped.
			jso = jsa.optJSONObject(i);
			tempInfo = parseJsonObject(jso);
			if (tempInfo != null) {
				tempList.add(tempInfo);
			}
		}
		return tempList;
	}

	private static CityInfo parseJsonObject(JSONObject jso) {
		CityInfo info = null;
		if (jso == null) {
			return info;
		}
		info = new CityInfo();
		info.setId(jso.optString("areaId"));
		info.setCity(jso.optString("city"));
		return info;
	}

	// 获取评论
	private static ArrayList<Comment> getComment(JSONArray jsonArray,
			boolean isHot) throws JSONException {
		// Returns null, not an empty list, for a missing or empty array; the caller checks for
		// that.
		if (jsonArray == null || jsonArray.length() <= 0) {
			return null;
		}
		ArrayList<Comment> comments = new ArrayList<Comment>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			// getJSONObject throws JSONException when an element is not an object. Each element
			// holds one thread whose floors are keyed "1" to "current", and the entry under
			// "current" becomes the displayed comment.
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			int current = jsonObject.optInt("current");
			int support = jsonObject.optInt("support");
			boolean expand = jsonObject.optBoolean("expand");
			Comment comment = getCommentByJsonObj(jsonObject
					.optJSONObject(current + ""));
			if (comment == null) {
				continue;
			}
			comment.setSupport(support);
			comment.setExpand(expand);
			if (current > 1) {
				ArrayList<Comment> storeys = new ArrayList<Comment>();
				Comment tmp = null;
				// Earlier floors are collected newest first; for example, current 3 gives storeys
				// from keys "2" then "1", each with its location set to that key. Missing keys are
				// skipped.
				for (int j = current - 1; j > 0; j--) {
					tmp = getCommentByJsonObj(jsonObject.optJSONObject(j + ""));
					if (tmp == null) {
						continue;
					}
					tmp.setLocation(j);
					storeys.add(tmp);
				}
				comment.setStoreys(storeys);
			}
			comments.add(comment);
		}

		return comments;
	}

	public static ArrayList<Comment> getComment(JSONObject jsonObject,
			boolean isFirstPage) throws JSONException {

		// Hot comments are read only when isFirstPage is false. In that case the first hot item
		// and the first latest item are flagged, marking where each section begins. The result is
		// hot comments followed by latest ones and is never null.
		ArrayList<Comment> comments = new ArrayList<Comment>();
		ArrayList<Comment> mList = null;
		if (!isFirstPage) {
			// 热门评论
			mList = getComment(jsonObject.optJSONArray("hot-comments"), true);
			if (mList != null && mList.size() > 0) {
				mList.get(0).setHotComment(true);
				comments.addAll(mList);
			}
		}

		// 最新评论
		mList = getComment(jsonObject.optJSONArray("comments"), false);
		if (mList != null && mList.size() > 0) {
			if (!isFirstPage) {
				mList.get(0).setFirstNew(true);
			}
			comments.addAll(mList);
		}
		return comments;
	}

	private static Comment getCommentByJsonObj(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		} else {

			Comment comment = new Comment();
			String id = jsonObject.optString("id");
			String nickName = jsonObject.optString("name");
			String createTime = jsonObject.optString("time");
			String content = jsonObject.optString("content");
			String floor = jsonObject.optString("floor");
			if (id != null) {
				comment.setId(id);
			}
			if (nickName != null) {
				comment.setNickName(nickName);
			}
			if (createTime != null) {
				comment.setCreateTime(createTime);
			}

			if (content != null) {
				comment.setContent(content);
			}
			if (floor != null) {
				comment.setFloor(floor);
			}
			return comment;
		}
	}

	public static CommentInfor getCommentInfor(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		// getString throws JSONException if any of the five keys is missing, so all five are
		// required.
		CommentInfor infor = new CommentInfor();
		infor.setInForbidTime(jsonObject.getString("inForbidTime"));
		infor.setCommentAnonymous(jsonObject.getString("commentAnonymous"));
		infor.setCommentLogin(jsonObject.getString("commentLogin"));
		infor.setBriefLimit(jsonObject.getString("briefLimit"));
		infor.setContentLimit(jsonObject.getString("contentLimit"));
		return infor;
	}

	private static ArticlListItem getItemInfor(JSONObject jsonObject) {
		ArticlListItem articlListItem = new ArticlListItem();
		articlListItem.setUrl(jsonObject.optString("to-uri"));
		String id = jsonObject.optString("id");
		// When "id" is blank the article URL ("to-uri") serves as the id.
		if (id == null || id.trim().length() == 0) {
			id = articlListItem.getUrl();
		}
		articlListItem.setId(id);
		articlListItem.setTitle(jsonObject.optString("title"));
		articlListItem.setImage(jsonObject.optString("image"));
		// Only the text before the first space is kept, so a value "D T" becomes "D".
		articlListItem.setPubDate(jsonObject.optString("pubDate").split(" ")[0]);
		articlListItem.setCmtCount(jsonObject.optInt("cmtCount"));
		articlListItem.setSummary(jsonObject.optString("preView"));
		articlListItem.setTags(jsonObject.optString("tags"));
		articlListItem.setCounter(jsonObject.optString("counter"));
		articlListItem.setViewCounter(jsonObject.optString("vc-uri"));
		articlListItem.setClickCounter(jsonObject.optString("cc-uri"));
		articlListItem.setClick3dCounter(jsonObject.optString("cc3d-uri"));
		articlListItem.setView3dCounter(jsonObject.optString("vc3d-uri"));
		// seq is set only when the key exists; otherwise the item keeps whatever default
		// ArticlListItem holds.
		if (jsonObject.has("seq")) {
			articlListItem.setSeq(jsonObject.optInt("seq"));
		}
		return articlListItem;
	}

	/**
	 * 
	 * 将json格式的数据包装成ArrayList<ArticlListItem>
	 * 
	 * @param mod
	 *            通过此参数判断是否是要焦点Focus的数据
	 */
	public static List<ArticlListItem> getItemInforList(JSONArray jsonArray,
			JSONArray top, String mod) {

		// Regular items come first. Each pinned item from top is then marked type 1 and inserted
		// at its 1-based seq position, or appended when seq exceeds the current size; for example,
		// with 4 items a pinned seq 2 goes to index 1 and the list grows to 5. Elements are cast
		// to JSONObject.
		List<ArticlListItem> itemList = new ArrayList<ArticlListItem>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				itemList.add(getItemInfor((JSONObject) jsonArray.opt(i)));
			}
		}
		if (top != null && top.length() > 0) {
			for (int i = 0; i < top.length(); i++) {
				ArticlListItem item = getItemInfor((JSONObject) top.opt(i));
				item.setType(1);
				if (item.getSeq() <= itemList.size()) {
					itemList.add(item.getSeq() - 1, item);
				} else {
					itemList.add(item);
				}
				// For the "focus" mode the list is cut to its first 5 entries after each pinned
				// insertion, and the result is a subList view.
				if ("focus".equals(mod) && itemList.size() > 5) {
					itemList = itemList.subList(0, 5);
				}
			}
		}
		return itemList;
	}

	/**
	 * 
	 * 将json格式的数据包装成map<String,ArrayList<ArticlListItem>>
	 */
	public static Map<String, List<ArticlListItem>> getItemInforMap(String result)
			throws JSONException {
		// Input is trimmed before parsing; malformed JSON throws JSONException.
		JSONObject jsonObject = new JSONObject(result.trim());
		return getItemInforMap(jsonObject);
	}

	/**
	 * 
	 * 将json格式的数据包装成map<String,ArrayList<ArticlListItem>>
	 */
	public static Map<String, List<ArticlListItem>> getItemInforMap(
			JSONObject jsonObject) {
		// "focus" is stored only when non-empty, but "articleList" is always present, possibly as
		// an empty list.
		Map<String, List<ArticlListItem>> map = new HashMap<String, List<ArticlListItem>>();
		// 解析焦点图片
		List<ArticlListItem> list = getItemInforList(
				jsonObject.optJSONArray("focus"),
				jsonObject.optJSONArray("topFocus"), "focus");
		if (list != null && list.size() > 0) {
			map.put("focus", list);
		}
		// 解析文章列表数据
		list = getItemInforList(jsonObject.optJSONArray("articleList"),
				jsonObject.optJSONArray("topArticle"), "articleList");
		map.put("articleList", list);
		return map;
	}

}

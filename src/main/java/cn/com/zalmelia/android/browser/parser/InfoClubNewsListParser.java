/*
 * Parses one club's paged news feed into ClubNews beans. The inherited isError check runs first,
 * then the total and page number are saved in the inherited totalSize and curPage fields. The club
 * id is read once from the response root, and each "data" element becomes a ClubNews carrying that
 * id. The method returns null on an error or a missing "data" array.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.ClubNews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoClubNewsListParser extends BaseParser {

	public List<ClubNews> parseClubNewsList(JSONObject rootJo) {
		List<ClubNews> clubNewsList = null;
		try {
			if (isError(rootJo)) {
				return null;
			}
			totalSize = rootJo.optInt("total");
			curPage = rootJo.optInt("pageNo");
			// The id sits on the root rather than on each item, so this single value, 0 if absent,
			// is stamped onto every ClubNews built below.
			long clubId = rootJo.optLong("clubId");
			JSONArray ja = rootJo.optJSONArray("data");
			if (ja != null) {
				clubNewsList = new ArrayList<ClubNews>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					ClubNews clubNews = new ClubNews();
					clubNews.setClubId(clubId);
					clubNews.setPubTime(jo.optLong("pubTime"));
					clubNews.setTitle(jo.optString("topicTitle"));
					clubNews.setForumName(jo.optString("forumName"));
					// optBoolean gives false when a flag is absent, so an item that does not mark
					// itself picked is treated as not picked.
					clubNews.setPick(jo.optBoolean("isPick"));
					clubNews.setAuthorId(jo.optLong("authorId"));
					clubNews.setAuthorName(jo.optString("authorName"));
					clubNews.setHasPic(jo.optBoolean("isHasImg"));
					clubNews.setImg1Url(jo.optString("image1"));
					clubNews.setImg2Url(jo.optString("image2"));
					clubNews.setImg3Url(jo.optString("image3"));
					// The contribution is read as an int, while the id and time fields use long.
					clubNews.setContributionOilPoint(jo
							.optInt("contribution"));
					clubNews.setTopicId(jo.optLong("topicId"));
					clubNews.setAuthorAvatar(jo
							.optString("authorPhoto"));
					clubNews.setForumId(jo.optLong("forumId"));
					clubNews.setRecommend(jo
							.optBoolean("isRecommend"));
					clubNewsList.add(clubNews);
				}
			}
		} catch (Exception e) {
			// After a failure, the items already added are still returned, because clubNewsList
			// was created before the loop.
			e.printStackTrace();
		}
		return clubNewsList;
	}
}

/*
 * Turns a paged JSON response into a list of AutoClub beans. Once the inherited isError check
 * passes, the total and page number go into the inherited totalSize and curPage fields, and each
 * element of the "data" array is mapped field by field onto a new AutoClub. The caller gets null
 * for an error response or when "data" is absent.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.AutoClub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumRelatedClubListParser extends BaseParser {

	public List<AutoClub> parseForumRelatedClubList(JSONObject rootJO) {
		List<AutoClub> clubList = null;
		try {
			// Returning here leaves totalSize and curPage holding whatever an earlier call stored.
			if (isError(rootJO)) {
				return null;
			}
			totalSize = rootJO.optInt("total");
			curPage = rootJO.optInt("pageNo");
			// optJSONArray yields null when "data" is missing or is not an array, so the result
			// stays null; an empty array instead gives an empty list.
			JSONArray ja = rootJO.optJSONArray("data");
			if (ja != null) {
				clubList = new ArrayList<AutoClub>();
				for (int i = 0; i < ja.length(); i++) {
					AutoClub bean = new AutoClub();
					JSONObject jo = ja.optJSONObject(i);

					// Missing keys fall back to org.json defaults: a club without a logo gets an
					// empty string, and a missing count or id becomes 0.
					bean.setLogoUrl(jo.optString("logo"));
					bean.setAnnouncement(jo.optString("announcement"));
					bean.setMemberNum(jo.optInt("memberSum"));
					bean.setCityName(jo.optString("cityName"));
					bean.setCommentSum(jo.optLong("commentSum"));
					bean.setIntroduce(jo.optString("introduce"));
					bean.setProvinceName(jo.optString("provinceName"));
					bean.setTopicNum(jo.optLong("topicSum"));
					bean.setTotalOilPoint(jo.optLong("totalPetrol"));
					bean.setClubId(jo.optLong("clubId"));
					bean.setLevel(jo.optInt("level"));
					bean.setSeriesName(jo.optString("seriesName"));
					bean.setRegionRank(jo.optLong("regionRank"));
					bean.setActiveSum(jo.optInt("activitySum"));
					bean.setClubName(jo.optString("name"));
					bean.setLevelName(jo.optString("levelName"));
					bean.setAlbumSum(jo.optInt("albumSum"));
					bean.setLatestActiveName(jo.optString("activityName"));
					bean.setClubDomain(jo.optString("clubUrl"));
					bean.setMemberId(jo.optLong("memberId"));
					
					clubList.add(bean);
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, but clubList already exists, so the clubs added before
			// it are still returned; for example, a non-object element makes jo null and fails on
			// the first setter.
			e.printStackTrace();
		}
		return clubList;
	}
}

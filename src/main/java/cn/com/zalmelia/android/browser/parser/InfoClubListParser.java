/*
 * Builds a list of AutoClub beans from a paged club-list response. After the inherited isError
 * check, it stores the total and page number in the inherited totalSize and curPage fields. It
 * then maps each "data" element onto a new AutoClub, including the brand name. The result is null
 * on an error response or a missing "data" array, and an empty list for an empty array.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.AutoClub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoClubListParser extends BaseParser {
	
	public List<AutoClub> parseClubList(JSONObject rootJO) {
		List<AutoClub> clubList = null;
		try {
			// On an error response the paging fields are not updated, so they keep their previous
			// values.
			if (isError(rootJO)) {
				return null;
			}
			totalSize = rootJO.optInt("total");
			curPage = rootJO.optInt("pageNo");
			rootJO.optString("userId");
			JSONArray ja = rootJO.optJSONArray("data");
			if (ja != null) {
				clubList = new ArrayList<AutoClub>();
				for (int i = 0; i < ja.length(); i++) {
					// optJSONObject returns null for an element that is not an object, and the
					// setters below then throw.
					JSONObject jo = ja.optJSONObject(i);
					AutoClub club = new AutoClub();
					// Absent string keys become empty strings and absent numbers become 0 instead
					// of raising errors.
					club.setLogoUrl(jo.optString("logo"));
					club.setAnnouncement(jo.optString("announcement"));
					club.setMemberNum(jo.optInt("memberSum"));
					club.setCityName(jo.optString("cityName"));
					club.setCommentSum(jo.optLong("commentSum"));
					club.setIntroduce(jo.optString("introduce"));
					club.setProvinceName(jo.optString("provinceName"));
					club.setTopicNum(jo.optLong("topicSum"));
					club.setTotalOilPoint(jo.optLong("totalPetrol"));
					club.setClubId(jo.optLong("clubId"));
					club.setLevel(jo.optInt("level"));
					club.setSeriesName(jo.optString("seriesName"));
					club.setRegionRank(jo.optLong("reginRank"));
					club.setActiveSum(jo.optInt("activitySum"));
					club.setClubName(jo.optString("name"));
					club.setLevelName(jo.optString("levelName"));
					club.setAlbumSum(jo.optInt("albumSum"));
					club.setLatestActiveName(jo.optString("activityName"));
					// The brand name is read here, alongside the fields also filled for related
					// clubs.
					club.setBrandName(jo.optString("brandName"));
					club.setClubDomain(jo.optString("clubUrl"));
					club.setMemberId(jo.optLong("memberId"));
					clubList.add(club);
				}
			}
		} catch (Exception e) {
			// The exception is only printed; the clubs parsed before the failure stay in the
			// returned list.
			e.printStackTrace();
		}
		return clubList;
	}
}

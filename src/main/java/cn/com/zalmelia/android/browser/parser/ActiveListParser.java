/*
 * Parses a page of a club's activity list into ClubActive objects, storing the total and the page
 * number in the inherited fields that getTotalSize and getCurPage return.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.ClubActive;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveListParser extends BaseParser {
	
	private final static String TAG = ActiveListParser.class.getSimpleName();
	
	public List<ClubActive>  parseClubActiveList(JSONObject root) {
		List<ClubActive> res = null;
		try{
			if(isError(root)) {
				return null;
			}

			// The paging values are written before the array is read, so they are kept even when
			// data is absent and null is returned.
			totalSize = root.optInt(TOTAL_LABEL);
			curPage = root.optInt(PAGENO_LABEL);
			Long clubId = root.optLong(CLUBID_LABEL);
			String clubName = root.optString(CLUBNAME_LABEL);

			JSONArray ja = root.optJSONArray(DATA_LABEL);
			if(ja != null) {
				res = new ArrayList<ClubActive>();

				for(int i = 0; (i < ja.length()); i++) {
					ClubActive active = new ClubActive();
					// getJSONObject throws on an entry that isn't an object; the catch then
					// returns the activities added so far.
					JSONObject jo = ja.getJSONObject(i);
					if(jo == null) {
						break;
					}
					// The club id and name are read once from the root and copied onto every
					// activity.
					active.setClubId(clubId);
					active.setClubName(clubName);
					active.setActiveId(jo.optLong(ACTIVEID_LABEL));
					active.setTitle(jo.optString(TITLE_LABEL));
					active.setSignUpEndTime(jo.optLong(SIGNUPDATE_LABEL));
					active.setJoined(jo.optBoolean(ISSIGNUP_LABEL));
					active.setEndTime(jo.optLong(ENDDATE_LABEL));
					active.setStartTime(jo.optLong(BEGINDATE_LABEL));
					active.setStatus();
					res.add(active);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return res;
	}
}

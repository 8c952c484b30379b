/*
 * Turns one activity-detail JSON response into a ClubActive plus the list of people who joined it,
 * kept in one shared instance. Callers get the instance, call parse, then read getActive and
 * getMebs. Results stay in the fields until a later parse replaces them. An error response changes
 * nothing, and when the data array is absent the member list from the previous call is kept.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.model.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveDetailAndJoinedPeopleParser extends BaseParser {
	/**
	 * Created lazily by getInstance; every caller shares it, and so shares the parsed fields.
	 */
	private static ActiveDetailAndJoinedPeopleParser instance = null;
	private ClubActive active = null;
	private List<MemberInfo> mebs = null;

	private ActiveDetailAndJoinedPeopleParser() {
		
	}
	
	public static ActiveDetailAndJoinedPeopleParser getInstance() {
		if(instance == null) {
			instance = new ActiveDetailAndJoinedPeopleParser();
		}
		return instance;
	}
	
	public void parse(JSONObject root) {
		try {  
			if(root == null) {
				return;
			}
			if(!this.isError(root)) {
				// A new ClubActive is built only on success; missing keys fall back to 0 for
				// optLong and optInt, false for optBoolean and an empty string for optString.
				active = new ClubActive();
				
				// activityId
				active.setActiveId(root.optLong(ACTIVEID_LABEL));
				
				// content
				active.setContent(root.optString(CONTENT_LABEL));
				
				// createAt
				active.setCreateAt(root.optLong(CREATEAT_LABEL));
				
				// title
				active.setTitle(root.optString(TITLE_LABEL));
				
				// signupDate
				active.setSignUpEndTime(root.optLong(SIGNUPDATE_LABEL));
				
				// money
				active.setMoney(root.optString(MONEY_LABEL));
				
				// adminType
				active.setAdminType(root.optInt(ADMINTYPE_LABEL));
				
				// isSignUp
				active.setJoined(root.optBoolean(ISSIGNUP_LABEL));
				
				// place
				active.setAddress(root.optString(PLACE_LABEL));
				
				// createBy
				active.setCreateBy(root.optString(CREATEBY_LABEL));
				
				// endDate
				active.setEndTime(root.optLong(ENDDATE_LABEL));
				
				// beginDate
				active.setStartTime(root.optLong(BEGINDATE_LABEL));
				
				// A non-object entry makes optJSONObject return null, and the next call on it
				// throws; the catch then leaves mebs holding only the members read before it,
				// while active is already filled.
				JSONArray ja = root.optJSONArray(DATA_LABEL);
				if(ja != null) {
					mebs = new ArrayList<MemberInfo>();
					for(int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						MemberInfo meb = new MemberInfo();
						meb.setUserName(jo.optString(NAME_LABEL));
						meb.setNickName(jo.optString(NICKNAME_LABEL));
						meb.setJoinNum(jo.optInt(JOINNUM_LABEL));
						meb.setPhoneNum(jo.optString(PHONE_LABEL));
						meb.setAvatarUrl(jo.optString(PIC_LABEL));
						mebs.add(meb);
					}
				}
			}// end if
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public List<MemberInfo> getMebs() {
		return mebs;
	}

	public ClubActive getActive() {
		return active;
	}
}

/*
 * Parses a club's member listing into three lists: admins, ordinary members and applicants.
 * parseIgnoreAdminType takes one data array and splits it by each entry's type, while
 * parseCharacterSeparate reads separate admin and member arrays. Both read applicants from the
 * applys array and set the inherited paging fields. Results stay in the fields until the next
 * parse, and getAllMember joins admins and members.
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.model.MemberInfo;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubMemberListParser extends BaseParser {
	private final static String TAG = ClubMemberListParser.class.getSimpleName();
	
	/**
	 * Each list stays null until a parse finds its array; a later parse replaces only the lists
	 * whose arrays are present.
	 */
	private List<MemberInfo> admins = null;
	private List<MemberInfo> members = null;
	private List<MemberInfo> applys = null;
	
	/**
	 * One list object is reused by every getAllMember call, so a list returned earlier changes
	 * when the method runs again.
	 */
	private List<MemberInfo> allMember = new ArrayList<MemberInfo>();
	
	public void parseIgnoreAdminType(JSONObject root) {
		try {
			if(root == null) {
				return;
			}
			if(!this.isError(root)) {
				this.totalSize = root.optInt(TOTAL_LABEL);
				this.curPage = root.optInt(PAGENO_LABEL);
				// The club id is read once from the root and set on every admin, member and
				// applicant.
				long clubId = root.optLong(CLUBID_LABEL);
				JSONArray ja = root.optJSONArray(DATA_LABEL); // 成员信息数组
				if(ja != null) {
					// Both lists are recreated together, so after this parse they hold only this
					// response's entries, even when one of them ends up empty.
					admins = new ArrayList<MemberInfo>();
					members = new ArrayList<MemberInfo>();
					for(int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						MemberInfo mm = new MemberInfo();
						mm.setClubId(clubId);
						mm.setPhoneNum(jo.optString(PHONE_LABEL));
						mm.setVipInfo(jo.optString(VIPINFO_LABEL));
						mm.setUserName(jo.optString(NAME_LABEL));
						mm.setUserId(jo.optLong(USERID_LABEL));
						mm.setProvince(jo.optString(PROVINCE_LABEL));
						mm.setMemberId(jo.optLong(MEMBERID_LABEL));
						mm.setAdminType(jo.optInt(TYPE_LABEL));
						mm.setAvatarUrl(jo.optString(PHOTO_LABEL));
						mm.setCity(jo.optString(CITY_LABEL));
						// types 1 and 2 are admins
						if(mm.getAdminType() == 1 || mm.getAdminType() == 2) {
							admins.add(mm);
						} else {
							members.add(mm);
						}
					}// end for
				}// end if
				
				// 申请成员
				JSONArray jap = root.optJSONArray(APPLYS_LABEL);
				if(jap != null) {
					applys = new ArrayList<MemberInfo>();
					for(int i = 0; i < jap.length(); i++) {
						// A non-object entry gives null and the next call throws; the catch logs
						// it, the lists keep the entries added before it, and later arrays are not
						// read.
						JSONObject jo = jap.optJSONObject(i);
						MemberInfo mm = new MemberInfo();
						mm.setClubId(clubId);
						mm.setPhoneNum(jo.optString(PHONE_LABEL));
						mm.setVipInfo(jo.optString(VIPINFO_LABEL));
						mm.setUserName(jo.optString(NAME_LABEL));
						mm.setUserId(jo.optLong(USERID_LABEL));
						mm.setProvince(jo.optString(PROVINCE_LABEL));
						mm.setMemberId(jo.optLong(MEMBERID_LABEL));
						mm.setAdminType(jo.optInt(TYPE_LABEL));
						mm.setAvatarUrl(jo.optString(PHOTO_LABEL));
						mm.setCity(jo.optString(CITY_LABEL));
						applys.add(mm);
					}// end for
				}// end if
			}// end if
		} catch(Exception e) {
			Logs.e(TAG, "parseIgnoreAdminType Exception: " + e.toString());
			e.printStackTrace();
		}
	}
	
	public void parseCharacterSeparate(JSONObject root) {
		try {
			if(root == null) {
				return;
			}
			if(!this.isError(root)) {
				this.totalSize = root.optInt(TOTAL_LABEL);
				this.curPage = root.optInt(PAGENO_LABEL);
				long clubId = root.optLong(CLUBID_LABEL);
				// Entries here count as admins whatever their type value, though the type is still
				// stored on each.
				JSONArray jaa = root.optJSONArray(ADMINS_LABEL); 
				if(jaa != null) {
					admins = new ArrayList<MemberInfo>();
					for(int i = 0; i < jaa.length(); i++) {
						JSONObject jo = jaa.optJSONObject(i);
						MemberInfo mm = new MemberInfo();
						mm.setClubId(clubId);
						mm.setPhoneNum(jo.optString(PHONE_LABEL));
						mm.setVipInfo(jo.optString(VIPINFO_LABEL));
						mm.setUserName(jo.optString(NAME_LABEL));
						mm.setUserId(jo.optLong(USERID_LABEL));
						mm.setProvince(jo.optString(PROVINCE_LABEL));
						mm.setMemberId(jo.optLong(MEMBERID_LABEL));
						mm.setAdminType(jo.optInt(TYPE_LABEL));
						mm.setAvatarUrl(jo.optString(PHOTO_LABEL));
						mm.setCity(jo.optString(CITY_LABEL));
						admins.add(mm);
					}// end for
				}// end if
				
				// In this layout the member array is read from the key held by MEMBERNUM_LABEL,
				// not from DATA_LABEL.
				JSONArray jam = root.optJSONArray(MEMBERNUM_LABEL); // 成员信息数组
				if(jam != null) {
					members = new ArrayList<MemberInfo>();
					for(int i = 0; i < jam.length(); i++) {
						JSONObject jo = jam.optJSONObject(i);
						MemberInfo mm = new MemberInfo();
						mm.setClubId(clubId);
						mm.setPhoneNum(jo.optString(PHONE_LABEL));
						mm.setVipInfo(jo.optString(VIPINFO_LABEL));
						mm.setUserName(jo.optString(NAME_LABEL));
						mm.setUserId(jo.optLong(USERID_LABEL));
						mm.setProvince(jo.optString(PROVINCE_LABEL));
						mm.setMemberId(jo.optLong(MEMBERID_LABEL));
						mm.setAdminType(jo.optInt(TYPE_LABEL));
						mm.setAvatarUrl(jo.optString(PHOTO_LABEL));
						mm.setCity(jo.optString(CITY_LABEL));
						members.add(mm);
					}// end for
				}// end if
				
				// 申请成员
				JSONArray jap = root.optJSONArray(APPLYS_LABEL);
				if(jap != null) {
					applys = new ArrayList<MemberInfo>();
					for(int i = 0; i < jap.length(); i++) {
						JSONObject jo = jap.optJSONObject(i);
						MemberInfo mm = new MemberInfo();
						mm.setClubId(clubId);
						mm.setPhoneNum(jo.optString(PHONE_LABEL));
						mm.setVipInfo(jo.optString(VIPINFO_LABEL));
						mm.setUserName(jo.optString(NAME_LABEL));
						mm.setUserId(jo.optLong(USERID_LABEL));
						mm.setProvince(jo.optString(PROVINCE_LABEL));
						mm.setMemberId(jo.optLong(MEMBERID_LABEL));
						mm.setAdminType(jo.optInt(TYPE_LABEL));
						mm.setAvatarUrl(jo.optString(PHOTO_LABEL));
						mm.setCity(jo.optString(CITY_LABEL));
						applys.add(mm);
					}// end for
				}// end if
			}// end if
		} catch(Exception e) {
			Logs.e(TAG, "parseCharacterSeparate Exception: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Admins come first, then members: 2 admins and 5 members give 7 entries, with the admins at
	 * positions 0 and 1. Null lists are skipped, so before any parse the result is empty.
	 */
	public List<MemberInfo> getAllMember() {
		allMember.clear();
		if(admins != null) {
			allMember.addAll(admins);
		}
		if(members != null) {
			allMember.addAll(members);
		}
		return allMember;
	}
	
	public List<MemberInfo> getAdmins() {
		return admins;
	}

	public List<MemberInfo> getMembers() {
		return members;
	}

	public List<MemberInfo> getApplys() {
		return applys;
	}
}

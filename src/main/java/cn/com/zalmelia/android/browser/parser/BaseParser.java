/*
 * Base for the JSON response parsers: it holds the key names they look up, the paging state that
 * list parsers fill in, and the code check they run before reading fields. Subclasses set
 * totalSize and curPage while parsing, and callers read them back through the getters after the
 * parse method returns. A response counts as failed only when it has a non-zero code.
 */
package cn.com.zalmelia.android.browser.parser;

import org.json.JSONObject;

public class BaseParser {

	/**
	 * The only public key; the rest are protected, so they are visible only in this package and to
	 * subclasses.
	 */
	public static final String MESSAGE_LABEL = "message";

	
	protected static final String MSG_LABEL = "msg";
	protected static final String MSGID_LABEL = "msgId";
	
	/**
	 * org.json matches keys exactly, including case, so each string must equal the response field
	 * name, as with pageNo or urlbig.
	 */
	protected static final String NAME_LABEL = "name";
	protected static final String PHONE_LABEL = "phone";
	protected static final String MEMBERID_LABEL = "memberId";

	/**
	 * REPLAYID_LABEL and REGIONRANK_LABEL are different keys from REPLYUSERID_LABEL and
	 * REGINRANK_LABEL; using one in place of the other reads a different field.
	 */
	protected static final String REPLAYID_LABEL = "replayId";
	protected static final String ACTIVEID_LABEL = "activityId";
	protected static final String ALBUMID_LABEL = "albumId";
	protected static final String CITYID_LABEL = "cityId";
	protected static final String REGIONRANK_LABEL = "regionRank";
	protected static final String DESC_LABEL = "desc";

	/**
	 * DATA_LABEL names the array that the list parsers walk; PAGENO_LABEL and TOTAL_LABEL supply
	 * the values stored in curPage and totalSize.
	 */
	protected static final String DATA_LABEL = "data";
	protected static final String PAGENO_LABEL = "pageNo";
	protected static final String PAGESIZE_LABEL = "pageSize";
	protected static final String APPLYS_LABEL = "applys";
	protected static final String BEGIN_LABEL = "begin";
	protected static final String COMMENTSUM_LABEL = "commentSum";
	protected static final String CREATEBY_LABEL = "createBy";

	protected static final String ANNOUNCEMENT_LABEL = "announcement";

	protected static final String CITY_LABEL = "city";
	protected static final String CODE_LABEL = "code";

	protected static final String CONTRIBUTION_LABEL = "contribution";
	protected static final String CREATEAT_LABEL = "createAt";

	protected static final String IMAGE3_LABEL = "image3";
	protected static final String LASTTOPICNAME_LABEL = "lastTopicName";
	protected static final String LASTTOPICTITLE_LABEL = "lastTopicTitle";
	protected static final String LEVEL_LABEL = "level";
	protected static final String LEVELNAME_LABEL = "levelName";
	protected static final String PROVINCE_LABEL = "province";
	protected static final String TITLE_LABEL = "title";
	protected static final String TOTALPETROL_LABEL = "totalPetrol";

	protected static final String END_LABEL = "end";
	protected static final String FORUMNAME_LABEL = "forumName";
	protected static final String INTRODUCE_LABEL = "introduce";
	protected static final String ISPICK_LABEL = "isPick";

	protected static final String LOGO_LABEL = "logo";

	protected static final String MEMBERNUM_LABEL = "memberNum";
	protected static final String ALBUMNAME_LABEL = "albumName";
	protected static final String ALBUMSUM_LABEL = "albumSum";
	protected static final String AUTHORNAME_LABEL = "authorName";
	protected static final String CITYNAME_LABEL = "cityName";
	protected static final String CITYS_LABEL = "citys";
	protected static final String CLUBNAME_LABEL = "clubName";
	protected static final String CONTINUOUSCHECKINS_LABEL = "continuousCheckIns";
	protected static final String BEGINDATE_LABEL = "beginDate";
	protected static final String CLUBURL_LABEL = "clubUrl";

	protected static final String FORUMID_LABEL = "forumId";
	protected static final String IMAGE1_LABEL = "image1";
	protected static final String IMAGE2_LABEL = "image2";
	protected static final String ISSIGNUP_LABEL = "isSignUp";
	protected static final String JOINNUM_LABEL = "joinNum";

	protected static final String MEMBERS_LABEL = "members";
	protected static final String AREAS_LABEL = "areas";
	protected static final String AREACODE_LABEL = "areaCode";
	protected static final String AREANAME_LABEL = "areaName";
	protected static final String AUTHORID_LABEL = "authorId";
	protected static final String AUTHORPHOTO_LABEL = "authorPhoto";

	protected static final String CLUBID_LABEL = "clubId";
	protected static final String CONTENT_LABEL = "content";

	protected static final String PIC_LABEL = "pic";
	protected static final String PROVINCEID_LABEL = "provinceId";
	protected static final String PROVINCENAME_LABEL = "provinceName";
	protected static final String PUBTIME_LABEL = "pubTime";
	protected static final String RANK_LABEL = "rank";
	protected static final String REPLAYCONTENT_LABEL = "replayContent";
	protected static final String REPLAYNAME_LABEL = "replayName";
	protected static final String REPLAYS_LABEL = "replays";
	protected static final String STATUS_LABEL = "status";
	protected static final String TOPICTITLE_LABEL = "topicTitle";
	

	protected static final String ACTIVENAME_LABEL = "activityName";
	protected static final String ACTIVESUM_LABEL = "activitySum";
	protected static final String ADDRESSCITYID_LABEL = "addressCityId";
	protected static final String ADDRESSCITYNAME_LABEL = "addressCityName";
	protected static final String ADDRESSDETAIL_LABEL = "addressDetail";
	protected static final String BRANDID_LABEL = "brandId";
	protected static final String BRANDNAME_LABEL = "brandName";
	protected static final String CITYCODE_LABEL = "cityCode";
	protected static final String ENDDATE_LABEL = "endDate";

	protected static final String IMAGE1BIG_LABEL = "image1big";
	protected static final String IMAGE1SMALL_LABEL = "image1small";
	protected static final String IMAGE2BIG_LABEL = "image2big";
	protected static final String IMAGE2SMALL_LABEL = "image2small";
	protected static final String IP_LABEL = "ip";
	protected static final String ISHASIMG_LABEL = "isHasImg";
	protected static final String ISRECOMMEND_LABEL = "isRecommend";

	protected static final String MEMBERSUM_LABEL = "memberSum";
	protected static final String MONEY_LABEL = "money";

	protected static final String PETROL_LABEL = "petrol";
	protected static final String PHOTO_LABEL = "photo";
	protected static final String PHOTOS_LABEL = "photos";

	protected static final String PLACE_LABEL = "place";
	protected static final String REGINRANK_LABEL = "reginRank";

	protected static final String SERIESID_LABEL = "seriesId";
	protected static final String SERIESNAME_LABEL = "seriesName";
	protected static final String SIGNUPDATE_LABEL = "signupDate";

	protected static final String TODAYPOSTCOUNT_LABEL = "todaypostcount";
	protected static final String TOPICID_LABEL = "topicId";
	protected static final String TOPICSUM_LABEL = "topicSum";

	protected static final String TOTALCHECKINS_LABEL = "totalCheckIns";
	protected static final String TYPE_LABEL = "type";
	protected static final String USERCAR_LABEL = "userCar";
	protected static final String USERCITY_LABEL = "userCity";
	protected static final String USERGENER_LABEL = "userGener";
	protected static final String VIPNUM_LABEL = "vipNum";

	/**
	 * ADDRESSPHONE_LABEL and ADDRESSUSERNAME_LABEL hold the same string as PROVINCENAME_LABEL, so
	 * a lookup with any of the three reads the same response field.
	 */
	protected static final String ADDRESSPHONE_LABEL = "provinceName";
	protected static final String ADDRESSPOSTCODE_LABEL = "addressPostcode";
	protected static final String ADDRESSPROVINCEID_LABEL = "addressProvinceId";
	protected static final String ADDRESSPROVINCENAME_LABEL = "addressProvinceName";
	protected static final String ADDRESSUSERNAME_LABEL = "provinceName";
	protected static final String ADMINS_LABEL = "admins";
	protected static final String ADMINTYPE_LABEL = "adminType";


	protected static final String PHOTOSIZE_LABEL = "photoSize";
	protected static final String PHOTOSUM_LABEL = "photoSum";

	protected static final String URLBIG_LABEL = "urlbig";

	protected static final String USERID_LABEL = "userId";
	protected static final String USERNAME_LABEL = "userName";
	protected static final String USERNIKENAME_LABEL = "userNikeName";
	protected static final String USERPHONE_LABEL = "userPhone";
	protected static final String USERPROVINCE_LABEL = "userProvince";
	protected static final String VIPINFO_LABEL = "vipInfo";
	protected static final String NICKNAME_LABEL = "nickname";
	protected static final String TOTAL_LABEL = "total";
	protected static final String URLSMALL_LABEL = "urlsmall";
	
	protected static final String REPLYUSERID_LABEL = "replyUserId";
	/**
	 * Total item count from the last list parse; it stays 0 until a subclass sets it, and keeps
	 * its earlier value when a parse returns early on an error.
	 */
	protected int totalSize = 0;
	/**
	 * Page number from the last list parse, read from pageNo; optInt leaves it 0 when the key is
	 * absent.
	 */
	protected int curPage = 0;

	/**
	 * Meaningful only after a list parse on this same instance, since each parser object holds its
	 * own copy.
	 */
	public int getCurPage() {
		return curPage;
	}

	public int  getTotalSize() {
		return totalSize;
	}

	/**
	 * Returns true only when a code key exists and optInt reads it as non-zero: code 0 gives false
	 * and code 3 gives true. With no code key, or a value optInt can't read as a number, code
	 * stays 0 and the response passes. A null argument throws inside the try and also yields
	 * false, so callers that skip their own null check meet the exception later in their own try.
	 */
	protected boolean isError(JSONObject rootJO) {
		boolean err = false;
		int code = 0;
		try {
			if(rootJO.has(CODE_LABEL)) {
				code = rootJO.optInt(CODE_LABEL);
			}
			if(code != 0) {
				err = true;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return err;
	}

	/**
	 * Does the same lookup as isError but returns the code itself, giving 0 both for success and
	 * for a missing key, so a caller can't tell those two cases apart.
	 */
	protected int getCode(JSONObject rootJO) {
		try {
			if(rootJO.has(CODE_LABEL)) {
				return rootJO.optInt(CODE_LABEL);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}
}

/*
 * Holds the endpoint addresses that networking code reads as static fields, one constant per
 * remote action. Most values are string literals, which javac treats as compile-time constants and
 * copies into every class that reads them, so changing one takes effect only once those callers
 * are recompiled. AD_CMS, APP_COUNTER, PERSONAL_EXTENDS and the non-final UPLOAD_AVATAR are not
 * constants and are read at run time. The three Config-backed fields are filled once, when
 * HttpURLs is first initialized.
 */
package cn.com.zalmelia.android.common.config;

/**
 * Has no instance state or methods; every member is a static field, so code uses it only through
 * HttpURLs.NAME references.
 */
public class HttpURLs {

    public static final String MY_FRIEND = "http://my.motorhub.example/intf/app/focus.jsp";

    /**
     * Config.getUrl runs during HttpURLs static initialization, which the first read of any
     * non-constant field here triggers, so Config must be able to answer by then; an exception
     * thrown here makes the whole class fail to initialize.
     */
    public static final String AD_CMS = Config.getUrl("ad-cms");

    public static final String APP_COUNTER = Config.getUrl("app-counter");

    public static final String PERSONAL_EXTENDS = Config.getUrl("personal-extends");

    /**
     * Ends with a slash, so a caller can append a path segment such as an id directly; the other
     * slash-terminated entries below work the same way.
     */
    public static final String BBS_POSTS_LIST = "http://mrobot.motorhub.example/v3/bbs/newForums/";

    /**
     * Ends with '?', so query parameters go straight after it with no separator of their own, e.g.
     * base + "name=value".
     */
    public static final String BBS_HOT_POSTS_LIST = "http://mrobot.motorhub.example/v3/bbs/hot?";

    public static final String BBS_POSTS = "http://mrobot.motorhub.example/v2/bbs/topics/";

    public static final String BBS_SEND_POSTS = "http://mrobot.motorhub.example/proxy/bbs/forums/";

    public static final String BBS_REPLY = "http://mrobot.motorhub.example/proxy/bbs/topics/";

    public static final String INFORMATION_ARTICLE_COMMENTS_SEND_URL = "http://cmt.motorhub.example/action/comment/create_utf8.jsp";

    public static final String BBS_UPLOAD_IMG = "http://upc.motorhub.example/upload_quick.jsp";

    public static final String ACCOUNT_LONGIN_URL = "http://mrobot.motorhub.example/proxy/passport2/login";

    public static final String ACCOUNT_GET_USER_INFO_URL = "http://mrobot.motorhub.example/v3/bbs/getUserInfo";

    public static final String GET_CAPTCHA = "http://captcha.motorhub.example/captcha/v.jpg";

    public static final String GET_POSTS_LIST = "http://mrobot.motorhub.example/v3/bbs/getFavoriteTopics/";

    public static final String BBS_UPLOAD_FAVORITE = "http://mrobot.motorhub.example/v3/bbs/collectionUpload";

    public static final String DOWNLOAD_FAVORITE_CONTENT = "http://mrobot.motorhub.example/v3/bbs/collectionDownload/";

    public static final String COLLECT_POSTS = "http://bbs.motorhub.example/action/user/favorite.jsp";

    public static final String BBS_SEARCH_POSTS = "http://mrobot.motorhub.example/v3/bbs/search";

    public static final String LAST_VISIT = "http://mrobot.motorhub.example/v3/bbs/newsfeed/";

    public static final String MY_POST = "http://mrobot.motorhub.example/v3/bbs/myTopics/";

    public static final String URL_BBS_NEWPOSTS_NUM_TITLE = "http://club.motorhub.example";

    public static final String SKIN_CONFIG = "";

    public static final String CHECK_COLLECTED = "http://bbs.motorhub.example/action/user/check_favorite.jsp";

    public static final String CANCEL_COLLECT_POSTS = "http://bbs.motorhub.example/action/user/favorite_delete.jsp";

    public static final String PHOTOS_RECOMMENED = "http://mrobot.motorhub.example/v2/photo/recommendAlbums";

    public static final String ACCOUNT_CHECK_BING_URL = "http://passport2.motorhub.example/passport2/api/login_xauth.jsp";

    public static final String ACCOUNT_UPLOAD_HEAR_URL = "http://upc.motorhub.example/upload_head_url.jsp";

    public static final String CAR_SERACH_AD = "http://mrobot.motorhub.example/v3/price/modelsForSearch";

    /**
     * Already carries a query string, so further parameters must be joined with '&', not '?'; the
     * same holds for every entry below whose value contains '?'.
     */
    public static final String GET_PRIVATE_MSG = "http://mrobot.motorhub.example/v3/bbs/getMessageList?resp_enc=utf-8";

    public static final String ACCOUNT_BIND_URL = "http://passport2.motorhub.example/passport2/passport/session.jsp";

    public static final String URL_CLUB_LIST_NEWSHOME = "http://club.motorhub.example/club/getClubByUIdOrRegionId.do";

    public static final String SYSTEM_MESSAGE_URL = "http://bip.motorhub.example/intf/sysnotice.jsp?resp_enc=utf-8";

    public static final String CLEAR_SYSTEM_MESSAGE_URL = "http://mrobot.motorhub.example/v3/bbs/setNewMsgState";

    public static final String MY_TOPIC_REPLY = "http://mrobot.motorhub.example/v3/bbs/getTopicReplyReminds";

    public static final String MY_COMMENT_REPLY = "http://mrobot.motorhub.example/v3/bbs/getCommentReplyReminds";

    public static final String MY_REMINDS_NUMS = "http://mrobot.motorhub.example/v3/bbs/getNewMsgCount";

    /**
     * The action and request encoding are fixed in the query string, so any message fields sent as
     * parameters follow with '&'.
     */
    public static final String SEND_PRIVATE_MSG = "http://bip.motorhub.example/intf/message.jsp?act=create&req_enc=utf-8";

    public static final String FOCUSE = "http://m.motorhub.example/bip/intf/focus.jsp";

    public static final String URL_GET_PHONE_VERIFY_CODE = "http://passport2.devhub.example/passport2/api/sendVerificationCode.jsp?resp_enc=utf-8";

    public static final String URL_GET_PROVINCE_CITY = "http://my.motorhub.example/intf/jsonArea.jsp?req_enc=utf-8&resp_enc=utf-8";

    public static final String URL_GET_NEWEST_FORUM_INFO = "http://bbs.motorhub.example/intf/common/_block_forums_app.jsp";

    /**
     * Private, and holds the same value as URLHeader.URL_HEADER and URL_BBS_NEWPOSTS_NUM_TITLE;
     * the three are independent literals, so editing one leaves the others at the old address.
     */
    private static final String URL_HEADER = "http://club.motorhub.example";

    public static final String URL_ABOUT_BBS_CLUB = "http://club.motorhub.example/club/countClubByForumId.do";

    public static final String URL_GET_CITYID_BYIP = "http://my.motorhub.example/intf/getAreaIdByIp.jsp";

    /**
     * Same value as URL_CLUB_LIST_NEWSHOME; the two are separate constants, so changing one leaves
     * the other pointing at the old address.
     */
    public static final String URL_CITY_WIDE_CLUB = "http://club.motorhub.example/club/getClubByUIdOrRegionId.do";

    public static final String URL_CREATE_CLUB = "http://club.motorhub.example/club/createClub.do";

    public static final String URL_EDIT_CLUB_PUSH = "http://club.motorhub.example/club/editClub.do";


    public static final String URL_EDIT_BBS_PUSH = "http://club.motorhub.example/forum/clubHotForum.do";

    public static final String URL_CLUB_SERACH = "http://club.motorhub.example/club/getClubByCityOrRegionId.do";


    /**
     * Same value as URL_CLUB_SERACH; changing either leaves the other unchanged.
     */
    public static final String URL_CLUB_DETAIL_INFO = "http://club.motorhub.example/club/getClubByCityOrRegionId.do";


    public static final String URL_CLUB_RANK = "http://club.motorhub.example/club/listTopClubWeekly.do";

    public static final String URL_GET_JOINED_CLUBS = "http://club.motorhub.example/club/getJoinedClubList.do";

    public static final String URL_CHECK_OUT_IN_CLUB = "http://club.motorhub.example/member/apply.do?resp_enc=utf-8";

    public static final String URL_CLUB_INFO_NEWS = "http://club.motorhub.example/topic/listTopicByClubId.do";

    public static final String URL_CLUB_MESSAGE_LIST = "http://club.motorhub.example/comment/listCommentByUserClubId.do";

    public static final String URL_LEAVE_MESSGE_OR_REPLY = "http://club.motorhub.example/comment/addComment.do";


    public static final String URL_CLUB_ACTIVE_LIST = "http://club.motorhub.example/activity/listActivityByClubId.do";

    public static final String URL_CLUB_SIGNIN = "http://club.motorhub.example/checkIn.do";

    public static final String URL_JOIN_ACTIVE = "http://club.motorhub.example/activity/applyActivity.do";

    public static final String URL_CANCEL_ACTIVE = "http://club.motorhub.example/activity/cancelActivity.do";

    public static final String URL_ACTIVE_DETAIL_AND_MEMBERS = "http://club.motorhub.example/activity/getActivityById.do";

    public static final String URL_GET_JOINED_ACTIVE_LIST = "http://club.motorhub.example/activity/listActivityByUserId.do";

    public static final String URL_ALBUMS_OF_CLUB = "http://club.motorhub.example/album/getAlbumByClubId.do";

    public static final String URL_PHOTOS_OF_ALBUM = "http://club.motorhub.example/album/getPhotoByAlbumId.do";

    public static final String URL_UPDATE_PHOTO = "http://club.motorhub.example/album/uploadPic.do";

    public static final String URL_CREATE_ALBUM_FOLDER = "http://club.motorhub.example/album/updateSaveAlbum.do";

    public static final String URL_APPLY_TO_JOIN = "http://club.motorhub.example/member/audit.do";

    public static final String URL_MEMBERS_MANAGE = "http://club.motorhub.example/member/operation.do";

    public static final String URL_MEMBERS_LIST = "http://club.motorhub.example/member/getMemberByClubId.do";

    public static final String URL_DOMAIN_NAME_VERIFY = "http://club.motorhub.example/club/checkClubUrl.do";

    public static final String URL_CLUB_NAME_VERIFY = "http://club.motorhub.example/club/checkClubName.do";

    public static final String URL_CHINA_AUTOCLUB_RULES = "http://www.motorhub.example/forum/club/rule/";


    public static final String USER_EXPERIENCE = "http://www.devhub.example/sjzh/ued/app/cyh/android/";

    public static final String UPLOAD_NAME = "http://my.motorhub.example/intf/syncNickName.jsp?resp_enc=utf-8&req_enc=utf-8";

    public static final String UPLOAD_AVATAR_SAVE = "http://upc.motorhub.example/process_head_tmp.jsp?action=save&resp_enc=utf-8";

    /**
     * The only field in this class without final, so any class can reassign it at run time and
     * readers see whatever value was last stored; it is also not inlined into callers the way the
     * literal constants are.
     */
    public static String UPLOAD_AVATAR = "http://upc.motorhub.example/upload_head.jsp?resp_enc=utf-8";

}

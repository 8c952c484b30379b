/*
 * Holds only static string constants: the fields ending in KEY, plus LEFT_MENU_OPEN and
 * HOME_POSTS_ENTRY, are short ASCII identifiers, while the LABEL fields and UP_DOWN_EVENT_NAME
 * hold Chinese text. Nothing in the class ties a label to a key; any pairing exists only in how
 * callers combine them, hinted at by shared name prefixes.
 */
package cn.com.zalmelia.android.common.config;


public class MofangEvent {


    /**
     * Every literal here is a compile-time constant, so javac copies it into calling classes;
     * changing an identifier takes effect only after those callers are recompiled.
     */
    public static final String INDEX_OPEN_KEY = "index_open";

    public static final String INDEX_SEARCH_KEY = "index_search";

    public static final String LEFT_MENU_OPEN = "left_open";

    public static final String UP_DOWN_KEY = "up_down";

    /**
     * The only EVENT_NAME field; the five UP_DOWN label constants below share its UP_DOWN prefix.
     */
    public static final String UP_DOWN_EVENT_NAME = "列表顶踩统计";


    public static final String UP_DOWN_ARTICLE_LABEL = "文章顶踩数_终端";

    public static final String UP_DOWN_ARTICLE_LIST_LABEL = "文章顶踩数_列表";

    public static final String UP_DOWN_POSTS_LABEL = "帖子顶踩数_终端";

    public static final String UP_DOWN_POSTS_LIST_LABEL = "帖子顶踩数_列表";

    public static final String UP_DOWN_PHOTO_LABEL = "图集顶踩数_列表";

    public static final String INDEX_OPEN_CLICK_LABEL = "点击栏目";

    public static final String INDEX_OPEN_SWITCH_LABEL = "切换栏目";

    public static final String INDEX_SEARCH_POSTS_LABEL = "找帖子";

    public static final String INDEX_SEARCH_ARTICLE_LABEL = "找文章";

    public static final String INDEX_SEARCH_CAR_LABEL = "找车";

    public static final String INDEX_SEARCH_SUBSCIBE_LABEL = "找订阅";

    public static final String INDEX_SEARCH_REDUCED_LABEL = "找降价";

    public static final String INDEX_SEARCH_BBS_LABEL = "找论坛";

    /**
     * Has no field with a matching LABEL name; LEFT_MENU_OPEN likewise stands alone.
     */
    public static final String FORUM_ADD_NEW_KEY = "forum_add_new";

    public static final String INDEX_PASSPORT_LOGIN_SUCCESS_KEY = "passport_login_success";

    public static final String INDEX_PASSPORT_LOGIN_SUCCESS_LABEL = "日均登陆用户数";

    public static final String INDEX_CLUB_MESSAGES_KEY = "club_messages";

    public static final String INDEX_CLUB_MESSAGES_LABEL = "车友会留言数";

    public static final String INDEX_CLUB_MESSAGES_REPLIES_KEY = "club_messages_replies";

    public static final String INDEX_CLUB_MESSAGES_REPLIES_LABEL = "车友会留言回复数";

    public static final String INDEX_CLUB_DETAIL_KEY = "club_detail";

    public static final String INDEX_CLUB_DETAIL_LABEL = "车友会详情页访问量";

    public static final String INDEX_POSTINGS_KEY = "postings";

    public static final String INDEX_POSTINGS_LABEL = "发帖数";

    public static final String INDEX_POSTINGS_REPLIES_KEY = "postings_replies";

    public static final String INDEX_POSTINGS_REPLIES_LABEL = "回帖数";


    /**
     * The only key value containing capital letters, so any case-sensitive comparison has to match
     * it exactly as written.
     */
    public static final String INDEX_PUSHSERVICE_ENABLE_KEY = "PushService_Enable";

    public static final String INDEX_PUSHSERVICE_ENABLE_LABEL = "开启推送服务事件";


    /**
     * The stored value differs from the field name; what a receiver sees is the value, so renaming
     * the field changes nothing at run time.
     */
    public static final String HOME_POSTS_ENTRY = "information_topic_entry";

    public static final String HOME_POSTS_ENTRY_LABEL = "首页";

    public static final String MIXED_POSTS_ENTRY_LABEL = "车系聚合";

    public static final String POSTS_PAGE_LABEL = "翻页功能使用";

    public static final String POSTS_REFRESH_LABEL = "刷新功能使用";

    public static final String POSTS_REPLY_LABEL = "快速回复触发";

    public static final String OTHER_PERSONAL_CENTER_KEY = "other_personal_center";

    public static final String FOCUS_LABEL = "关注按钮点击";


    public static final String PERSONAL_LETTER_KEY = "personal_letter";

    public static final String ENTER_PERSONAL_CENTER_LABEL = "进入页面";

    public static final String SNED_PERSONAL_LETTER_LABEL = "发私信";

    public static final String REPLY_PERSONAL_LETTER_LABEL = "回私信";

}

/*
 * Shared string keys: a preference file name, a key prefix ending in an underscore, a club key,
 * and broadcast action names for joined clubs, app open, login success and logout.
 */
package cn.com.zalmelia.android.browser.utils;

public class AutoConstants {
    public static final String APP = "app_sharePreference";
    public static final String LAST_SIGNUP_TIME = "last_signUp_time_";
    public static final String KEY_CLUB = "club";
    public static final String ACTION_GET_JOINED_CLUBS = "cn.com.zalmelia.android.browser.getjoinedclubs";
    public static final String ACTION_OPEN_APPLICATION = "cn.com.zalmelia.android.browser.open.application";
    public static final String ACTION_LOGIN_SUCCESS = "cn.com.zalmelia.android.browser.login.success";
    public static final String ACTION_LOGOUT = "cn.com.zalmelia.android.browser.logout";
}

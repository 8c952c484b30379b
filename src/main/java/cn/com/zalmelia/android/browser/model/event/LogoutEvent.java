package cn.com.zalmelia.android.browser.model.event;

/**
 * 注销成功
 *
 */
public class LogoutEvent {

}

package cn.com.zalmelia.android.browser.model.event;

/**
 * 俱乐部创建成功
 *
 */
public class ClubAddedEvent {

}

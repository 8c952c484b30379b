package cn.com.zalmelia.android.browser.model.event;

/**
 * 俱乐部活动报名成功事件
 *
 */
public class ActiveJoinSuccessEvent {
}

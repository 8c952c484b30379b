package cn.com.zalmelia.android.browser.model.event;

/**
 * 登陆成功
 *
 */
public class LoginSuccessEvent {

}

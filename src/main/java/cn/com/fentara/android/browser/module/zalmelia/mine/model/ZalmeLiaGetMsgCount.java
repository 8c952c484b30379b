/*
 * Shows the unread message count in a bubble by passing the activity and the view to
 * PersonalService.setMessageCount with its MESSAGE_COUNT key.
 */
package cn.com.fentara.android.browser.module.zalmelia.mine.model;

import android.app.Activity;
import android.widget.TextView;

import cn.com.fentara.android.browser.module.personal.PersonalService;

/**
 * 登录后在气泡里显示未读消息数
 */
public class ZalmeLiaGetMsgCount {

	public static void showMsgCount(Activity activity, TextView bubble) {
		PersonalService.setMessageCount(activity, PersonalService.MESSAGE_COUNT, bubble);
	}
}

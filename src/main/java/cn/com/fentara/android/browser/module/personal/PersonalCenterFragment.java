package cn.com.fentara.android.browser.module.personal;

import cn.com.fentara.android.browser.module.more.SettingFragment;

/**
 * 个人中心：登录状态变化时通知当前显示的页面
 */
public class PersonalCenterFragment {

	/** 由顶部栏页面注册，登录或注销后调用 */
	public static SettingFragment.ContentLoginStateChangeListener contentStateChanerListener;
}

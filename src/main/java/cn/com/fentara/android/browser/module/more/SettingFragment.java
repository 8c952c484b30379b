/*
 * Holds one static listener slot for login state changes. Assigning it replaces any earlier
 * listener.
 */
package cn.com.fentara.android.browser.module.more;

/**
 * 设置页：登录状态变化时通知当前显示的页面
 */
public class SettingFragment {

	public interface ContentLoginStateChangeListener {
		void loginStateChange();
	}

	/** 由顶部栏页面注册，登录或注销后调用 */
	public static ContentLoginStateChangeListener contentStateChanerListener;
}

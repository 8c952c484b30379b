/*
 * Gives activities open and close calls that pair startActivity or finish with slide transitions.
 */
package cn.com.zalmelia.android.browser;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * 界面基类: 打开和关闭界面时带左右滑动的动画
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** 打开新界面, 新界面从右边进入 */
	public void customStartActivity(Intent intent) {
		startActivity(intent);
		// This must follow startActivity so the transition applies to that start.
		overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
	}

	/** 关闭本界面, 向右边退出 */
	public void customFinish() {
		finish();
		// The 0 means the screen revealed underneath gets no enter animation; only this one slides
		// out.
		overridePendingTransition(0, R.anim.right_fade_out);
	}
}

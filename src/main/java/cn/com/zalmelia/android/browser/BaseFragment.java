/*
 * Adds a customStartActivity that opens a screen with a slide-in transition.
 */
package cn.com.zalmelia.android.browser;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类: 打开界面时带滑入动画
 */
public class BaseFragment extends Fragment {

	/** 打开新界面, 新界面从右边进入 */
	public void customStartActivity(Intent intent) {
		startActivity(intent);
		// overridePendingTransition applies to the most recent start, so it has to come after
		// startActivity.
		getActivity().overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
	}
}

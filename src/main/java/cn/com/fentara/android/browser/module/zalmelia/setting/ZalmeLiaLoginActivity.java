/*
 * Login screen whose content is a ZalmeLiaLoginFragment built from the "touchPos" extra. Without
 * that extra the container stays empty. Back exits at once when arriving from publishing or
 * replying to posts; otherwise the first press is ignored and the second leaves.
 */
package cn.com.fentara.android.browser.module.zalmelia.setting;

import android.os.Bundle;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.fentara.android.browser.module.zalmelia.setting.ZalmeLiaLoginFragment.TouchPos;

import com.imofan.android.basic.Mofang;

/**
 * 登录页面
 */
public class ZalmeLiaLoginActivity extends BaseFragmentActivity {

	private TouchPos touchPos;

	String activity;
	String floorId;
	Posts posts;
	boolean touchBackBtn;// 是否已按过一次返回

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalmelia_login);
		getArguments();
	}

	private void getArguments() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra is read untyped and cast, so any other type stored under "touchPos" throws
			// ClassCastException.
			touchPos = (TouchPos) bundle.get("touchPos");
			posts = (Posts) bundle.getSerializable("posts");
			floorId = bundle.getString("floorId");
			if (touchPos != null) {
				ZalmeLiaLoginFragment fragment = new ZalmeLiaLoginFragment(touchPos);
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (this.touchPos == TouchPos.FROM_PUBLISH_POSTS || this.touchPos == TouchPos.FROM_REPLY_POSTS) {
			super.onBackPressed();
		} else {
			// The flag is never reset, so after the first ignored press every later press leaves.
			if (!touchBackBtn) {
				touchBackBtn = true;
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "登录页");
	}
}

/*
 * Abstract base fragment for screens with a top banner. The banner has a left button that opens
 * the sliding menu's left side, a title image, a circular user avatar, and a configurable right
 * button that by default opens the secondary menu. Subclasses must call initTopBannerLayout with
 * their root view first, because the view fields stay null until then and onResume's avatar
 * refresh uses them. It also registers one login-state listener on static fields of
 * SettingFragment and PersonalCenterFragment so that the avatar reloads when login changes. On
 * destroy it clears those fields only if they still hold its own listener.
 */
package cn.com.fentara.android.browser.module.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.CircularImage;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.fentara.android.browser.module.BaseTabMainFragment;
import cn.com.fentara.android.browser.module.more.SettingFragment;
import cn.com.fentara.android.browser.module.personal.PersonalCenterFragment;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.SkinUtils;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public abstract class TopBannerFragment extends BaseTabMainFragment {

	private FrameLayout leftLayout = null;
	private FrameLayout userLayout = null;
	private FrameLayout appBanner;
	private ImageView tittleView = null;
	private FrameLayout rightLayout = null;
	private ImageView settingLogo = null;


	private CircularImage userLogo;

	private SettingFragment.ContentLoginStateChangeListener loginStateListener;

	/**
	 * Casting getActivity to SlidingFragmentActivity requires the hosting activity to be one. The
	 * mode is set to LEFT before each show because the right button switches it to RIGHT.
	 */
	private void initUser() {
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingFragmentActivity) getActivity()).getSlidingMenu()
						.setMode(SlidingMenu.LEFT);
				((SlidingFragmentActivity) getActivity()).showMenu();
			}
		});

	}

	/**
	 * A vis of -1 leaves visibility unchanged. A drawableRes of 0 keeps the current icon, and so
	 * does a vis of GONE. A null listener installs default handlers on both the icon and its
	 * layout that open the right-side secondary menu.
	 */
	private void setRightView(int drawableRes, int vis,
			View.OnClickListener listener) {
		if (View.GONE != vis && drawableRes != 0) {
			settingLogo.setImageResource(drawableRes);

		}
		if (-1 != vis) {
			settingLogo.setVisibility(vis);
			rightLayout.setVisibility(vis);
		}
		if (null != listener) {
			settingLogo.setOnClickListener(listener);
			rightLayout.setOnClickListener(listener);
		} else {
			settingLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((SlidingFragmentActivity) getActivity()).getSlidingMenu()
							.setMode(SlidingMenu.RIGHT);
					((SlidingFragmentActivity) getActivity())
							.showSecondaryMenu();
				}
			});

			rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((SlidingFragmentActivity) getActivity()).getSlidingMenu()
							.setMode(SlidingMenu.RIGHT);
					((SlidingFragmentActivity) getActivity())
							.showSecondaryMenu();
				}
			});
		}
	}

	public ImageView getSettingLogo() {
		return settingLogo;
	}
	
	public ImageView getTittleView() {
		return tittleView;
	}

	public ImageView getUserLogo() {
		return userLogo;
	}

	public void initTopBannerLayout(View v) {
		leftLayout = (FrameLayout) v.findViewById(R.id.top_banner_left_layout);
		userLayout = (FrameLayout) v.findViewById(R.id.top_banner_user_layout);
		userLogo = (CircularImage) v.findViewById(R.id.app_user_logo);
		
		appBanner = (FrameLayout) v.findViewById(R.id.app_top_banner_background);
		
		SkinUtils.setSkin(getActivity(), appBanner, "app_top_banner_layout_background.png");

		tittleView = (ImageView) v.findViewById(R.id.top_banner_tittle);
		rightLayout = (FrameLayout) v
				.findViewById(R.id.top_banner_right_layout);
		settingLogo = (ImageView) v.findViewById(R.id.setting_logo);

		initUser();
		// Keeps the laid-out icon and visibility and installs the default right-menu handlers.
		setRightView(0, -1, null);
		
		SettingFragment.ContentLoginStateChangeListener listener = new SettingFragment.ContentLoginStateChangeListener() {
			
			@Override
			public void loginStateChange() {
				initUserLoginState();
			}
		};
		// Both static fields point to the same listener, so a login change reported by either
		// fragment reloads this banner's avatar. A banner created later overwrites them, which is
		// why onDestroy compares before clearing.
		PersonalCenterFragment.contentStateChanerListener = SettingFragment.contentStateChanerListener = listener;
		loginStateListener = listener;
		
		
	}

	public void initUserLoginState() {
		if (AccountUtils.isLogin(getActivity())) {
			Account localAccount = AccountUtils.getLoginAccount(getActivity());
			// A logged-in account with no photo URL leaves the avatar's visibility and image
			// untouched.
			boolean flag = (localAccount != null)
					&& (localAccount.getPhotoUrl() != null);
			if (flag) {
				String photoUrl = localAccount.getPhotoUrl();
				AsynLoadImageUtils.BuildParams params = new AsynLoadImageUtils.BuildParams();
				params.setCache(true).setRefresh(true);
				userLogo.setVisibility(View.VISIBLE);
				AsynLoadImageUtils.getInstance().loadImage(getActivity(),
						photoUrl, userLogo, params);
			}
		} else {
			userLogo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears each static field only while it still holds this instance's listener, so a newer
		// banner's registration is not wiped out.
		if (loginStateListener != null) {
			if (SettingFragment.contentStateChanerListener == loginStateListener) {
				SettingFragment.contentStateChanerListener = null;
			}
			if (PersonalCenterFragment.contentStateChanerListener == loginStateListener) {
				PersonalCenterFragment.contentStateChanerListener = null;
			}
			loginStateListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		initUserLoginState();
	}

	public void setRightView(int vis) {
		// Passing a null listener here resets the click handlers to the default right-menu ones,
		// replacing any custom listener set earlier.
		setRightView(0, vis, null);
	}

	public void setRightView(int drawableRes, int layoutBackgroundRes,
			int vis, View.OnClickListener listener) {
		if (null != rightLayout) {
			// The background is applied even when layoutBackgroundRes is 0, and on Android that
			// removes the background.
			rightLayout.setBackgroundResource(layoutBackgroundRes);
		}
		setRightView(drawableRes, vis, listener);
	}

	public void setRightView(int drawableRes, View.OnClickListener listener) {
		// A vis of -1 keeps the current visibility while the icon and listener are swapped.
		setRightView(drawableRes, -1, listener);
	}

	public void setTopBannerTittle(int resId) {
		// Throws NullPointerException if called before initTopBannerLayout.
		tittleView.setImageResource(resId);
	}

}

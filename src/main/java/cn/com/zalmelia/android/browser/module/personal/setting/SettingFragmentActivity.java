/*
 * Builds the settings screen and keeps each row in step with values stored through
 * SettingSaveUtil. onCreate finds the views, routes every click to one listener and starts a
 * background count of the cache size. onResume reads the login state, bind state and every stored
 * setting again, then sets labels, switch halves and marks, so changes made on other screens show
 * on return. Each toggle or choice dialog updates its own field, the visible label and the stored
 * value together. Cache clearing shows a spinner and waits for a message on ccHandler to finish
 * the screen update.
 */
package cn.com.zalmelia.android.browser.module.personal.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.PullScreenWebView;
import cn.com.zalmelia.android.browser.module.personal.PersonalHomeFragmet;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.CacheUtil;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.CustomToastUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.activity.PullScreenWebViewActivity;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.jpush.android.api.JPushInterface;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsUtil;

import java.text.SimpleDateFormat;

/**
 * 
 * Function: 设置
 */
public class SettingFragmentActivity extends BaseFragmentActivity {

	/**
	 * Not read anywhere in the methods here.
	 */
	private static final String	TAG											= SettingFragmentActivity.class
																						.getSimpleName();
	// 用于记录上次点击注销按钮的时间，避免快速重复点击
	private long				lastTime;

	/**
	 * Not read anywhere; the cache size reaches the screen only as the text built in CaculeCache.
	 */
	private long				cacheSize;
	/**
	 * Read again on every onResume; it picks between an active logout button and the disabled
	 * state set by exit().
	 */
	private boolean				isLogin;

	/**
	 * Back arrow in the top banner; initView makes it visible, since the shared banner layout may
	 * hide it.
	 */
	private ImageView			leftIv;
	private RelativeLayout		relativeLayout_shareBind, relativeLayout_textSize, relativeLayout_wifi,
			relativeLayout_cache, relativeLayout_about, relativeLayout_plan, relativeLayout_feedback;
	/**
	 * Row icons that initNightMode swaps for night variants; initDefaultMode sets none of them
	 * back.
	 */
	private ImageView			imageView_my_account, imageView_bind, imageView_size, imageView_wifi, imageView_push;
	private ImageView			imageView_cache, imageView_city, imageView_plan, imageView_feedback, imageView_about,
			imageView_night, imageView_gesture;
	private FrameLayout			frameLayout_night, frameLayout_push, frameLayout_gesture;

	private TextView			textView_size, textView_wifi, textView_cache;

	/**
	 * Each toggle row has a close view and an open view, and exactly one of the two is VISIBLE at
	 * a time. The helper methods and onResume swap them together.
	 */
	private TextView			textView_night_close, textView_night_open, textView_push_close, textView_push_open,
			textView_gesture_close, textView_gesture_open;

	/**
	 * Each platform has an authed icon and a default icon; onResume shows one and hides the other,
	 * and initBindIcon only picks their drawables.
	 */
	private ImageView			tencent_authed, tencent_default, sina_authed, sina_default, imageView_plan_mark,
			imageView_feedback_mark;

	private Button				button_logout;

	// 字号
	private int					defaultSize	= 0;

	// 图片
	private int					defaultImageSize = 0;

	/**
	 * Raw stored values: textSize is 16, 18 or 20, and imageSize is 1, 0 or 2. Neither is a dialog
	 * index; onResume maps them to defaultSize and defaultImageSize.
	 */
	private int					textSize, imageSize;
	private boolean				isBindSina		= false;
	private boolean				isBindTencent	= false;

	/**
	 * Local copy of the stored night-mode flag; night() flips it after the value has been saved.
	 */
	private boolean				isNightMode;

	private LinearLayout		linearLayout_main;

	private boolean				isPushStatus;

	private boolean				isGestureOpen;

	/**
	 * Created fresh by each cleanCache call and dismissed in ccHandler, so a message on ccHandler
	 * relies on cleanCache having run first.
	 */
	private ProgressDialog		pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run right after setContentView and before any listener is attached,
		// because every view field stays null until it runs.
		setContentView(R.layout.infor_center_setting);

		initView();
		leftIv.setOnClickListener(clickListener);
		relativeLayout_shareBind.setOnClickListener(clickListener);
		relativeLayout_textSize.setOnClickListener(clickListener);
		relativeLayout_wifi.setOnClickListener(clickListener);
		frameLayout_night.setOnClickListener(clickListener);
		frameLayout_gesture.setOnClickListener(clickListener);
		frameLayout_push.setOnClickListener(clickListener);
		relativeLayout_cache.setOnClickListener(clickListener);
		frameLayout_push.setOnClickListener(clickListener);
		relativeLayout_plan.setOnClickListener(clickListener);
		relativeLayout_about.setOnClickListener(clickListener);
		button_logout.setOnClickListener(clickListener);
		relativeLayout_feedback.setOnClickListener(clickListener);

		// Works out the cache size off the UI thread; the "" argument is ignored by
		// doInBackground.
		new CaculeCache().execute("");
	}

	// 统计
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with Mofang.onResume so the statistics library can time the visit to this page.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "APP设置页");

		// All state is read here rather than in onCreate, so a login, logout or platform bind done
		// on another screen shows when the user comes back.
		isLogin = AccountUtils.isLogin(this);

		isBindSina = MFSnsUtil.isAuthorized(this, 1);
		isBindTencent = MFSnsUtil.isAuthorized(this, 3);

		textSize = SettingSaveUtil.getTextSizeState(this);
		imageSize = SettingSaveUtil.getPicruleState(this);
		isNightMode = SettingSaveUtil.isNightModeState(this);
		isPushStatus = SettingSaveUtil.getPushStatus(this);
		isGestureOpen = SettingSaveUtil.getGestureStatus(this);

		if (isLogin) {
			// The return value is discarded; only the call itself happens here.
			AccountUtils.getLoginAccount(this);
			button_logout.setText("注销");
			button_logout.setClickable(true);

		} else {
			exit();
		}
		// Restyles switches and icons for the current mode before the code below picks which
		// switch half and which bind icon is visible.
		initMode();

		if (isBindSina) {
			sina_authed.setVisibility(View.VISIBLE);
			sina_default.setVisibility(View.GONE);
		} else {
			sina_authed.setVisibility(View.GONE);
			sina_default.setVisibility(View.VISIBLE);
		}

		if (isBindTencent) {
			tencent_authed.setVisibility(View.VISIBLE);
			tencent_default.setVisibility(View.GONE);
		} else {
			tencent_authed.setVisibility(View.GONE);
			tencent_default.setVisibility(View.VISIBLE);
		}

		// 字号
		if (16 == textSize) {
			defaultSize = 0;
			textView_size.setText(R.string.app_setting_size_small);
		} else if (18 == textSize) {
			defaultSize = 1;
			textView_size.setText(R.string.app_setting_size_middle);
		} else if (20 == textSize) {
			defaultSize = 2;
			textView_size.setText(R.string.app_setting_size_big);
		}

		// 图片
		if (1 == imageSize) {
			defaultImageSize = 0;
			textView_wifi.setText(R.string.app_setting_image_non);
		} else if (0 == imageSize) {
			defaultImageSize = 1;
			textView_wifi.setText(R.string.app_setting_image_small);
		} else if (2 == imageSize) {
			defaultImageSize = 2;
			textView_wifi.setText(R.string.app_setting_image_big);
		}

		// 夜间模式
		if (isNightMode) {
			isNightMode = true;
			textView_night_close.setVisibility(View.GONE);
			textView_night_open.setVisibility(View.VISIBLE);
		} else {
			isNightMode = false;
			textView_night_close.setVisibility(View.VISIBLE);
			textView_night_open.setVisibility(View.GONE);
		}

		// 推送
		if (isPushStatus) {
			isPushStatus = true;
			textView_push_close.setVisibility(View.GONE);
			textView_push_open.setVisibility(View.VISIBLE);
		} else {
			isPushStatus = false;
			textView_push_close.setVisibility(View.VISIBLE);
			textView_push_open.setVisibility(View.GONE);
		}

		// 手势
		if (isGestureOpen) {
			isGestureOpen = true;
			textView_gesture_close.setVisibility(View.GONE);
			textView_gesture_open.setVisibility(View.VISIBLE);
		} else {
			isGestureOpen = false;
			textView_gesture_close.setVisibility(View.VISIBLE);
			textView_gesture_open.setVisibility(View.GONE);
		}

		// 反馈标记
		if (PersonalHomeFragmet.haveFeedBack) {
			imageView_feedback_mark.setVisibility(View.VISIBLE);
		} else {
			imageView_feedback_mark.setVisibility(View.GONE);
		}

		// 计划标记
		if (PersonalHomeFragmet.haveUserPlan) {
			imageView_plan_mark.setVisibility(View.VISIBLE);
		} else {
			imageView_plan_mark.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// Every findViewById result is cast to a fixed widget type, so the layout must declare
		// each id with a matching class or the cast fails when the screen opens.
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_banner_center_title)).setText(R.string.setting);

		tencent_authed = (ImageView) findViewById(R.id.app_setting_tencent_authed);
		tencent_default = (ImageView) findViewById(R.id.app_setting_tencent_default);
		sina_authed = (ImageView) findViewById(R.id.app_setting_sina_authed);
		sina_default = (ImageView) findViewById(R.id.app_setting_sina_default);

		imageView_plan_mark = (ImageView) findViewById(R.id.imageView_plan_mark);
		imageView_feedback_mark = (ImageView) findViewById(R.id.imageView_feedback_mark);

		relativeLayout_shareBind = (RelativeLayout) findViewById(R.id.relativeLayout_bind);
		relativeLayout_textSize = (RelativeLayout) findViewById(R.id.relativeLayout_size);
		relativeLayout_wifi = (RelativeLayout) findViewById(R.id.relativeLayout_wifi);

		frameLayout_night = (FrameLayout) findViewById(R.id.frameLayout_night);
		frameLayout_push = (FrameLayout) findViewById(R.id.frameLayout_push);
		frameLayout_gesture = (FrameLayout) findViewById(R.id.frameLayout_gesture);
		relativeLayout_cache = (RelativeLayout) findViewById(R.id.relativeLayout_cache);
		relativeLayout_plan = (RelativeLayout) findViewById(R.id.relativeLayout_plan);
		relativeLayout_about = (RelativeLayout) findViewById(R.id.relativeLayout_about);

		linearLayout_main = (LinearLayout) findViewById(R.id.linearLayout_main);

		relativeLayout_feedback = (RelativeLayout) findViewById(R.id.relativeLayout_feedback);

		button_logout = (Button) findViewById(R.id.button_logout);

		imageView_my_account = (ImageView) findViewById(R.id.imageView_my_account);
		imageView_bind = (ImageView) findViewById(R.id.imageView_bind);
		imageView_size = (ImageView) findViewById(R.id.imageView_size);
		imageView_wifi = (ImageView) findViewById(R.id.imageView_wifi);
		imageView_night = (ImageView) findViewById(R.id.imageView_night);
		imageView_push = (ImageView) findViewById(R.id.imageView_push);
		imageView_gesture = (ImageView) findViewById(R.id.imageView_gesture);
		imageView_cache = (ImageView) findViewById(R.id.imageView_cache);
		imageView_city = (ImageView) findViewById(R.id.imageView_city);
		imageView_plan = (ImageView) findViewById(R.id.imageView_plan);
		imageView_feedback = (ImageView) findViewById(R.id.imageView_feedback);
		imageView_about = (ImageView) findViewById(R.id.imageView_about);

		textView_size = (TextView) findViewById(R.id.textView_size);
		textView_wifi = (TextView) findViewById(R.id.textView_wifi);
		textView_cache = (TextView) findViewById(R.id.textView_cache);

		textView_night_close = (TextView) findViewById(R.id.app_setting_night_close);
		textView_night_open = (TextView) findViewById(R.id.app_setting_night_open);
		textView_push_close = (TextView) findViewById(R.id.app_setting_push_close);
		textView_push_open = (TextView) findViewById(R.id.app_setting_push_open);
		textView_gesture_close = (TextView) findViewById(R.id.app_setting_gesture_close);
		textView_gesture_open = (TextView) findViewById(R.id.app_setting_gesture_open);
	}

	/**
	 * One listener serves every clickable view registered in onCreate and dispatches on the view
	 * id. Ids it does not list fall to the default branch and do nothing.
	 */
	private View.OnClickListener	clickListener	= new View.OnClickListener() {

														@Override
														public void onClick(View clickedView) {
															int viewId = clickedView.getId();
															switch (viewId) {
															case R.id.top_banner_left_iv:
																back();
																break;
															case R.id.relativeLayout_bind:
																bindPlatform();
																break;
															case R.id.relativeLayout_size:// 字号
																textSize();
																break;
															case R.id.relativeLayout_wifi:// 图片
																imageSize();
																break;
															case R.id.relativeLayout_cache:
																cacheClean();
																break;
															case R.id.frameLayout_push:// 推送
																push();
																break;
															case R.id.frameLayout_night:// 夜间
																night();
																break;
															case R.id.frameLayout_gesture:// 手势
																gesture();
																break;
															case R.id.relativeLayout_about:
																about();
																break;
															case R.id.button_logout:
																// Ignores logout taps that come less than 2000 ms
																// after the last accepted one. With lastTime at
																// 10000, a tap at 11500 (1500 ms later) is dropped,
																// and one at 12100 is accepted and becomes the new
																// lastTime. The first tap always passes, since
																// lastTime starts at 0.
																long currentTime = System.currentTimeMillis();
																if (currentTime - lastTime >= 2000) {
																	lastTime = currentTime;
																	logout();
																}
																break;
															case R.id.relativeLayout_plan:
																plan();
																break;
															case R.id.relativeLayout_feedback:
																feedBack();
																break;
															default:
																break;
															}
														}
													};

	private void back() {
		// The counter is sent off asynchronously so that leaving the screen is not delayed.
		CountUtils.incCounterAsyn(Config.COUNTER_PERSONAL_CENTER);
		onBackPressed();
	}

	/**
	 * If no account is logged in, opens login with this class passed as the screen to come back
	 * to, and finishes this one. If an account is logged in, it does nothing.
	 */
	private void myAccount() {

		boolean isLogin = AccountUtils.isLogin(this);
		if (!isLogin) {
			IntentUtils.startLogingActivity(this, SettingFragmentActivity.class, null);
			finish();
		}

	}

	private void feedBack() {
		IntentUtils.startActivity(this, FeedBackActivity.class, null);

		// 清除标记
		PersonalHomeFragmet.haveFeedBack = false;
		imageView_feedback_mark.setVisibility(View.GONE);
	}

	private void plan() {
		PullScreenWebView.startFullscreenWebView(this, PullScreenWebViewActivity.class,
				"http://www.portal.example/sjzh/ued/app/cyh/android/", "用户体验计划页", "用户体验计划");

		// Stores the current day in yyyy-MM-dd form; the format is fixed, so any code that
		// compares against this stored string must parse the same pattern.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = simpleDateFormat.format(System.currentTimeMillis());
		SettingSaveUtil.setLocalUserOlanTime(this, currentDate);

		PersonalHomeFragmet.haveUserPlan = false;
		// INVISIBLE keeps the mark's space in the layout, unlike GONE, which onResume uses.
		imageView_plan_mark.setVisibility(View.INVISIBLE);
	}

	private void exit() {
		// Shared by onResume and the logout confirmation; it turns off clicks on the button so a
		// logged-out user cannot open the logout dialog.
		button_logout.setText("未登录");
		button_logout.setClickable(false);
	}

	/**
	 * 登录注销
	 */
	private void logout() {
		// Showing a dialog for an activity that is finishing can fail, so the dialog is skipped in
		// that case.
		if (this != null && !this.isFinishing()) {

			new AlertDialog.Builder(this).setTitle("请选择操作").setMessage("").setPositiveButton("注销", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					// Uses the application context, so the logout call does not hold on to this
					// activity.
					AccountUtils.loginOut(SettingFragmentActivity.this.getApplicationContext());
					ToastUtils.show(SettingFragmentActivity.this, "注销成功", Toast.LENGTH_SHORT);
					exit();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).show();
		}
	}

	/**
	 * 关联社交平台
	 */
	private void bindPlatform() {

		IntentUtils.startActivity(this, BindFragmentActivity.class, null);
	}

	/**
	 * 字号设置
	 */
	private void textSize() {
		if (this != null) {
			// defaultSize preselects the current choice. Index 1, for example, saves 18 and sets
			// the middle label, and the event is logged only when the index differs from the one
			// already chosen.
			new AlertDialog.Builder(this).setTitle("字号设置").setSingleChoiceItems(new String[] { "小字体", "中字体", "大字体" }, defaultSize, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (0 == which) {

						if (which != defaultSize) {
							Mofang.onEvent(getApplicationContext(), "字体大小设置", "字体-小");
						}

						defaultSize = 0;
						textView_size.setText(R.string.app_setting_size_small);
						SettingSaveUtil.setTextSizeState(SettingFragmentActivity.this, 16);
					} else if (1 == which) {

						if (which != defaultSize) {
							Mofang.onEvent(getApplicationContext(), "字体大小设置", "字体-中");
						}

						defaultSize = 1;
						textView_size.setText(R.string.app_setting_size_middle);
						SettingSaveUtil.setTextSizeState(SettingFragmentActivity.this, 18);
					} else if (2 == which) {

						if (which != defaultSize) {
							Mofang.onEvent(getApplicationContext(), "字体大小设置", "字体-大");
						}

						defaultSize = 2;
						textView_size.setText(R.string.app_setting_size_big);
						SettingSaveUtil.setTextSizeState(SettingFragmentActivity.this, 20);
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
		}

	}

	/**
	 * 图片设置
	 */
	private void imageSize() {
		if (this != null) {
			// Choosing index 0 saves 1 and sets Env.isSaveFlow to true; indexes 1 and 2 save 0 and
			// 2 and set it to false. Env.isSaveFlow is a global value, so other screens read it
			// without waiting for the stored value to be read back.
			new AlertDialog.Builder(this).setTitle("图片设置").setSingleChoiceItems(new String[] { "无图", "小图", "大图" }, defaultImageSize, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (0 == which) {

						if (which != defaultImageSize) {
							Mofang.onEvent(getApplicationContext(), "图片设置", "图片-无图");
						}

						defaultImageSize = 0;
						textView_wifi.setText(R.string.app_setting_image_non);
						Env.isSaveFlow = true;
						SettingSaveUtil.setPicruleState(SettingFragmentActivity.this, 1);
					} else if (1 == which) {

						if (which != defaultImageSize) {
							Mofang.onEvent(getApplicationContext(), "图片设置", "图片-小图");
						}

						defaultImageSize = 1;
						textView_wifi.setText(R.string.app_setting_image_small);
						Env.isSaveFlow = false;
						SettingSaveUtil.setPicruleState(SettingFragmentActivity.this, 0);
					} else if (2 == which) {

						if (which != defaultImageSize) {
							Mofang.onEvent(getApplicationContext(), "图片设置", "图片-大图");
						}

						defaultImageSize = 2;
						textView_wifi.setText(R.string.app_setting_image_big);
						Env.isSaveFlow = false;
						SettingSaveUtil.setPicruleState(SettingFragmentActivity.this, 2);
					}
					dialog.dismiss();

				}
			}).setNegativeButton("取消", null).show();
		}

	}

	/**
	 * Asks for confirmation first; only the positive button reaches cleanCache.
	 */
	private void cacheClean() {
		if (this != null) {
			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("清除缓存").setMessage("你确定清除所有缓存吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					cleanCache();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			alertBuilder.create().show();
		}

	}

	private void cleanCache() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候");
		pd.setMessage("正在清除缓存...");
		pd.show();

		// The clear runs through CacheUtil, which reports back by sending a message to ccHandler;
		// until then the spinner stays on screen.
		CacheUtil.clearAllCache(this, getSupportFragmentManager(), ccHandler);
	}

	/**
	 * Reads the cache size off the UI thread and shows it with an "M" suffix: a result of "12.5"
	 * is shown as "12.5M". A null result is shown as "nullM", because String.valueOf turns null
	 * into the text "null".
	 */
	class CaculeCache extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return CacheUtil.getAllCacheSize(SettingFragmentActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			textView_cache.setText(new StringBuilder(String.valueOf(result)).append("M").toString());
		}
	}

	/**
	 * Handles any message at all as the end of the clear. It closes the spinner, shows the cache
	 * as zero without measuring it again, and shows a success toast.
	 */
	private Handler	ccHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {

			pd.cancel();
			textView_cache.setText("0.0M");
			CustomToastUtils.getInstance(getApplicationContext()).showIconTopToast("清除成功", R.drawable.ic_ok);
		}
	};

	/**
	 * 推送
	 */
	private void push() {
		// The helper updates the push service, the views and the stored value first; the field is
		// flipped afterwards so the next tap takes the other branch.
		if (isPushStatus) {// 关闭
			pushClose();
			isPushStatus = false;
		} else {// 开启
			pushOpen();
			isPushStatus = true;
		}
	}

	/**
	 * 夜间
	 */
	private void night() {
		// After the stored value changes, initMode restyles the screen. initMode reads
		// Env.isNightMode, not this field, so the colours follow that global value.
		if (isNightMode) {
			nightClose();
			isNightMode = false;
		} else {
			nightOpen();
			isNightMode = true;
		}

		initMode();

	}

	/**
	 * 初始化
	 */
	private void initMode() {

		// setTheme is called before the night colours and icons are applied.
		if (Env.isNightMode) {
			setTheme(R.style.AppBaseThemeHolo);
			initNightMode();

		} else {
			initDefaultMode();
		}

	}

	private void initNightMode() {
		getResources().getColor(R.color.top_banner_text_night);
		AccountUtils.isLogin(this);
		int switchTextColor = getResources().getColor(R.color.gray);// 夜间模式字体颜色

		// Both modes pass the same two drawables; only the text colour differs, gray at night and
		// white by default.
		initSwitch(R.drawable.app_switch_lift_bg, R.drawable.app_switch_view_right_bg, switchTextColor);

		initBindIcon(R.drawable.app_setting_tencent_authed_night, R.drawable.app_setting_tencent_default_night, R.drawable.app_setting_sina_authed_night,
				R.drawable.app_setting_sina_default_night);

		imageView_my_account.setImageResource(R.drawable.app_setting_icon_account_night);
		imageView_bind.setImageResource(R.drawable.app_setting_icon_bind_night);
		imageView_size.setImageResource(R.drawable.app_setting_icon_size_night);
		imageView_wifi.setImageResource(R.drawable.app_setting_icon_wifi_night);

		imageView_night.setImageResource(R.drawable.app_setting_icon_night_night);
		imageView_push.setImageResource(R.drawable.app_setting_icon_push_night);
		imageView_gesture.setImageResource(R.drawable.app_setting_icon_gesture_night);
		imageView_cache.setImageResource(R.drawable.app_setting_icon_cache_night);
		imageView_city.setImageResource(R.drawable.app_setting_icon_city_night);
		imageView_plan.setImageResource(R.drawable.app_setting_icon_plan_night);
		imageView_feedback.setImageResource(R.drawable.app_setting_icon_feedback_night);
		imageView_about.setImageResource(R.drawable.app_setting_icon_about_night);

		imageView_plan_mark.setImageResource(R.drawable.app_message_mark_night);
		imageView_feedback_mark.setImageResource(R.drawable.app_message_mark_night);
	}

	private void initDefaultMode() {
		// The result of this call is discarded; the colour actually used is read on the next line.
		getResources().getColor(R.color.white);

		int switchTextColor = getResources().getColor(R.color.white);// 默认模式字体颜色

		initSwitch(R.drawable.app_switch_lift_bg, R.drawable.app_switch_view_right_bg, switchTextColor);

		initBindIcon(R.drawable.app_setting_tencent_authed, R.drawable.app_setting_tencent_default, R.drawable.app_setting_sina_authed,
				R.drawable.app_setting_sina_default);

		imageView_plan_mark.setImageResource(R.drawable.app_message_mark);

	}

	/**
	 * Sets only the drawables for both states of each platform; which icon is visible is decided
	 * in onResume.
	 */
	private void initBindIcon(int tencent_authed_id, int tencent_default_id, int sina_authed_id, int sina_default_id) {
		tencent_authed.setImageResource(tencent_authed_id);
		tencent_default.setImageResource(tencent_default_id);
		sina_authed.setImageResource(sina_authed_id);
		sina_default.setImageResource(sina_default_id);

	}

	/**
	 * The first drawable goes to every close view and the second to every open view, for the
	 * night, push and gesture rows alike.
	 */
	private void initSwitch(int lift_switch, int right_switch, int textColor) {

		textView_night_close.setBackgroundResource(lift_switch);
		textView_night_open.setBackgroundResource(right_switch);
		textView_push_close.setBackgroundResource(lift_switch);
		textView_push_open.setBackgroundResource(right_switch);

		textView_gesture_close.setBackgroundResource(lift_switch);
		textView_gesture_open.setBackgroundResource(right_switch);

		textView_night_close.setTextColor(textColor);
		textView_night_open.setTextColor(textColor);

		textView_push_close.setTextColor(textColor);
		textView_push_open.setTextColor(textColor);

		textView_gesture_close.setTextColor(textColor);
		textView_gesture_open.setTextColor(textColor);
	}

	private void gesture() {
		if (isGestureOpen) {
			gestureClose();
			isGestureOpen = false;
		} else {
			gestureOpen();
			isGestureOpen = true;
		}
	}

	/**
	 * 关于
	 */
	private void about() {

		IntentUtils.startActivity(this, AboutActivity.class, null);
	}

	private void pushClose() {
		// Stops the push library's service first, then shows the close half and saves false so
		// onResume shows the same state next time.
		JPushInterface.stopPush(getApplicationContext());
		textView_push_close.setVisibility(View.VISIBLE);
		textView_push_open.setVisibility(View.GONE);
		SettingSaveUtil.setPushStatus(this, false);

	}

	private void pushOpen() {
		// Resumes the push library's service, then shows the open half and saves true.
		JPushInterface.resumePush(getApplicationContext());
		textView_push_close.setVisibility(View.GONE);
		textView_push_open.setVisibility(View.VISIBLE);
		SettingSaveUtil.setPushStatus(this, true);
	}

	private void nightOpen() {
		textView_night_close.setVisibility(View.GONE);
		textView_night_open.setVisibility(View.VISIBLE);
		// Only saves the flag and swaps the switch halves; the restyle comes from initMode, called
		// by night().
		SettingSaveUtil.setNightModeState(this, true);
	}

	private void nightClose() {
		textView_night_close.setVisibility(View.VISIBLE);
		textView_night_open.setVisibility(View.GONE);
		SettingSaveUtil.setNightModeState(this, false);
	}

	private void gestureOpen() {
		textView_gesture_close.setVisibility(View.GONE);
		textView_gesture_open.setVisibility(View.VISIBLE);
		// Only the stored flag and the two switch views change here; any code that reads the saved
		// gesture setting sees the new value from this call on.
		SettingSaveUtil.setGestureStatus(this, true);
	}

	private void gestureClose() {
		textView_gesture_close.setVisibility(View.VISIBLE);
		textView_gesture_open.setVisibility(View.GONE);
		SettingSaveUtil.setGestureStatus(this, false);
	}
}

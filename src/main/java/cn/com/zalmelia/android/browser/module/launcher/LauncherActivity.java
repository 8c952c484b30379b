/*
 * Shows the splash screen and then opens the next screen. onCreate starts Mofang crash collection
 * and Proxy, sets the first-launch flag, and preloads area info and ads. onResume shows the
 * launcher ad, may take the display time from AdUtils.adStay, starts a skin download and posts
 * MRunnable once, 2000 ms later. MRunnable fades the smooth view in over STAY seconds. When that
 * animation ends, unless Env.isPullscreenAd is set, the app opens the guide on first launch or the
 * main tabs otherwise, and finishes this activity through the static activity field.
 */
package cn.com.zalmelia.android.browser.module.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.ad.AdUtils;
import cn.com.zalmelia.android.browser.module.guide.AppGuideActivity;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.zalmelia.android.browser.utils.InitUtils;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.common.android.utils.AppUtils;
import cn.com.fentara.common.android.utils.SkinUtils;

import com.imofan.android.basic.Mofang;
import com.mato.sdk.proxy.Proxy;

public class LauncherActivity extends BaseFragmentActivity{
	private LauncherActivity.MRunnable runnable; 
	private Handler handler;
	/**
	 * Static handle used by forwordActivity to finish the splash. It is set in onCreate and
	 * cleared once forwarding has run.
	 */
	private static Activity activity;
	private ImageView launcherSmoothView;
	private ImageView launcherAdView;
	private Animation smoothAnimationIn;
	/**
	 * Length of the fade-in in seconds. It is static, so a value taken from AdUtils.adStay stays
	 * in place for later launches within the same process.
	 */
	private static  int STAY = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		Mofang.enableCrashCollector(this);
		Proxy.start(this);
		AsyncHttpClient.maaIsEnabled = AppUtils.maaIsEnabled(this,Config.maaFilters);
		Env.isFirstIn= AppUtils.isFirstIn(LauncherActivity.this);
		InitUtils.initAreaInfo(LauncherActivity.this);
		InitUtils.preloadAds(this.getApplicationContext());
		LauncherActivity.activity = this;
		handler= new Handler(); 
		runnable = new LauncherActivity.MRunnable();
		launcherAdView = (ImageView) findViewById(R.id.launcher_ad_view);
		initLauncherAdView(launcherAdView);
		launcherSmoothView = (ImageView) findViewById(R.id.launcher_animation);
		launcherSmoothView.setVisibility(View.INVISIBLE);
		smoothAnimationIn =  AnimationUtils.loadAnimation(this, R.anim.launcher_smooth_animation_in);
	}


	/**
	 * Starts cls from context, then finishes the splash with a neutral transition. Nothing happens
	 * when context or cls is null.
	 */
	private static void forwordActivity(Context context, Class<?> cls) {
		if (context != null && cls != null) {
			Intent intent = new Intent(context, cls);
			context.startActivity(intent);
				activity.finish();
				activity.overridePendingTransition(R.anim.sham_translate, R.anim.sham_translate);
				activity = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	/**
	 * Left empty so the back key cannot leave the splash while it counts down.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AdUtils.showLauncherAd(LauncherActivity.this, launcherAdView, Config.getAdId("ad-launcher-410"), true);
		Mofang.onResume(this,"启动页");
		// Only a positive ad stay replaces STAY, so an ad reporting 0 keeps the current value.
		if(AdUtils.adStay > 0){
			STAY = AdUtils.adStay;
		}
		new PreloadThread(LauncherActivity.this).start();
		if(handler!=null){
			// Setting handler to null after posting makes sure the delayed fade is scheduled only
			// once, even if onResume runs again.
			handler.postDelayed(runnable, 2000); 
			handler=null;
		}
	}
	
	private class MRunnable implements Runnable{
		@Override
		public void run() {
			startAnimation();
		}
	}
	
	private void startAnimation() { 
		launcherSmoothView.setVisibility(View.VISIBLE);
		// Seconds become milliseconds here, e.g. an adStay of 3 gives a 3000 ms fade.
		smoothAnimationIn.setDuration((STAY)*1000);
		launcherSmoothView.startAnimation(smoothAnimationIn);
		smoothAnimationIn.setAnimationListener(animationListener);	 
	} 
	
	private AnimationListener animationListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// While a full-screen ad is flagged, the animation end does not forward, so the splash
			// stays put.
			if(!Env.isPullscreenAd){
				if(Env.isFirstIn){
					forwordActivity(activity, AppGuideActivity.class);
				}else{
					forwordActivity(activity, AutoClubMainTabActivity.class);
				}
			}

		}
	}; 
	
	private static void initLauncherAdView(ImageView adView){
		if(adView != null){
			adView.setVisibility(View.INVISIBLE);
			// The ad takes the top three quarters of the screen. Multiplication comes before
			// division, so a height of 1920 gives 1440.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Env.screenHeight*3/4);
			lp.gravity = Gravity.TOP;
			adView.setLayoutParams(lp);
		}
	}
	
	
	/**
	 * Refreshes the first-launch flag and starts the skin preload without showing the splash.
	 */
	public static void initLauncher(Context context){
		Env.isFirstIn= AppUtils.isFirstIn(context);
		new PreloadThread(context).start();
	}
	
	static class PreloadThread extends Thread {
		Context context;
		public PreloadThread(Context context){
			this.context = context;
		}
		
		@Override
		public void run() {
			try {
				// The download runs on a second, inner thread, so the catch below only covers
				// starting that thread, not errors inside the download.
				new Thread(){
					public void run() {
						SkinUtils.downLoadNewSkins(context, "", Env.versionName);
					};
				}.start();

	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}

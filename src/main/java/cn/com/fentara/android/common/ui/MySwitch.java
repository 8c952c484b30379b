/*
 * A two-label on/off switch that stores its state as a boolean in a named preferences file. init
 * inflates the layout, wires both labels and places the sliding image from the stored value; a tap
 * writes the new value and slides the image with an animation that stays where it ends. defOpen
 * records where the image was last laid out, so both listeners measure their offsets from that
 * spot. onResume clears the animation and lays the image out again, so init must run first.
 */
package cn.com.fentara.android.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.fentara.common.android.utils.PreferencesUtils;

public class MySwitch extends LinearLayout {

	private TextView stateOn;
	private TextView StateOff;
	private ImageView changeImg;
	/**
	 * True when the image was last laid out at the left (on) position; animation offsets are
	 * relative to that layout position, not to where the image is drawn now.
	 */
	private boolean defOpen = false;
	private String key;
	private boolean defaultState;
	private String fileName;
	// 上下文对象
	private Context context;

	public MySwitch(Context context) {
		super(context);
		this.context = context;
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MySwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * context must be an Activity because of the cast below; defaultState is the value read while
	 * the key is not yet stored.
	 */
	public void init(final String fileName, final String key, final boolean defaultState) {
		this.fileName = fileName;
		this.key = key;
		this.defaultState = defaultState;
		LayoutInflater li = ((Activity) context).getLayoutInflater();
		View v = li.inflate(R.layout.my_switch_view, null);
		stateOn = (TextView)v.findViewById(R.id.setting_menu_on);
		StateOff = (TextView)v.findViewById(R.id.setting_menu_off);
		changeImg = (ImageView) v.findViewById(R.id.setting_menu_change_img);
		addView(v);
		
		// Only the on state is laid out here; when the stored value is false the image keeps the
		// position from the inflated layout.
		if(PreferencesUtils.getPreference(context, fileName, key, defaultState)){
			defOpen = true;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			params.leftMargin = 10;
			changeImg.setLayoutParams(params);
		}
		
		stateOn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the stored value is off, so repeat taps on the on label do
				// nothing.
				if(!PreferencesUtils.getPreference(context, fileName, key, defaultState)){
					TranslateAnimation translateAnimation = null;
					// Slide distance is the image width plus 20, e.g. a 40 px image moves 60 px.
					int width = changeImg.getWidth() + 20;
					// Laid out left means the image is drawn shifted right by width, so it returns
					// from +width to 0; otherwise it leaves its layout spot and moves left by
					// width.
					if (defOpen) // 如果原来状态开，则向左飞
						translateAnimation = new TranslateAnimation(width, 0, 0, 0);
					else// 如果原来状态关，则向左飞
						translateAnimation = new TranslateAnimation(0, -width, 0, 0);
					translateAnimation.setDuration(200);
					translateAnimation.setFillAfter(true);
					translateAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							stateOn.setClickable(false);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							stateOn.setClickable(true);
						}
					});
					changeImg.startAnimation(translateAnimation);// 动画之后，需要设默认状态
					// Written as soon as the animation starts, not when it ends.
					PreferencesUtils.setPreferences(context, fileName, key, true);
				}
			}
		});
		StateOff.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PreferencesUtils.getPreference(context, fileName, key, defaultState)){
					TranslateAnimation translateAnimation = null;
					int width = changeImg.getWidth() + 20;
					// Mirror of the on case: from a left layout it slides right by width, from a
					// right layout it returns from -width to 0.
					if (defOpen) // 如果原来状态开，则向右飞
						translateAnimation = new TranslateAnimation(0, width, 0, 0);
					else// 如果原来状态关，则向右飞
						translateAnimation = new TranslateAnimation(-width, 0, 0, 0);
					translateAnimation.setDuration(200);
					translateAnimation.setFillAfter(true);
					translateAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							StateOff.setClickable(false);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							StateOff.setClickable(true);
						}
					});
					changeImg.startAnimation(translateAnimation);// 动画之后，需要设默认状态
					PreferencesUtils.setPreferences(context, fileName, key, false);
				}
			}
		});
	}

	public void onResume() {
		changeImg.clearAnimation();
		// New layout params replace any offset kept by the fill-after animations.
		boolean defaultState = PreferencesUtils.getPreference(context, fileName, key, this.defaultState);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		if (defaultState) {   // 状态开
			defOpen = true;
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			params.leftMargin = 10;
		} else {
			defOpen = false;
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			params.rightMargin = 10;
		}
		changeImg.setLayoutParams(params);
	}
}

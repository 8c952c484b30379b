/*
 * A favourite toggle image. toggle plays a pop animation, and when its first scale starts, the
 * image swaps between the unmarked and marked drawables and isfavorate flips. setCollectState sets
 * the state and the image directly, without animating. updateNightMode only replaces the two
 * drawables from the current Env.isNightMode, so the shown image changes at the next toggle or
 * setCollectState.
 */
package cn.com.zalmelia.android.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.config.Env;

/**
 * 结合ImageView定制的控件
 *
 */
public class ScaleAnimationImageView extends ImageView {
	
	private Drawable defaultChangeddrawale;		//改变大小后状态为收藏的图片
	private Drawable defaultDrawable;		//恢复原始大小后的状态为未收藏的图片
	/**
	 * 增大倍数
	 */
	private final static float DEFAULT_SCALE_SIZE = 1.3f;		
	private AnimationSet animations;
	/**
	 * Decides which drawable the next animation switches away from; the listener flips it and
	 * setCollectState overwrites it.
	 */
	private boolean isfavorate = false;
	private long durationMillis = 400;
	
	private Animation.AnimationListener listener = new Animation.AnimationListener() {
		// The image swaps at the start rather than the end, so the new state is visible while the
		// view grows.
		@Override
		public void onAnimationStart(Animation animation) {
			if(!isfavorate){
				setImageDrawable(defaultChangeddrawale);
			}else{
				setImageDrawable(defaultDrawable);
			}
			isfavorate = !isfavorate;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};
	
	public ScaleAnimationImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViewWithContext(context);
	}

	public ScaleAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewWithContext(context);
	}

	public ScaleAnimationImageView(Context context) {
		super(context);
		initViewWithContext(context);
	}
	
	public void updateNightMode(){
		if(Env.isNightMode){ //夜间模式时
			defaultDrawable = getResources().getDrawable(R.drawable.app_collection_no_night);
			defaultChangeddrawale = getResources().getDrawable(R.drawable.app_collection_have_night);
		}else{ //日间模式时
			defaultDrawable = getResources().getDrawable(R.drawable.app_collection_no);
			defaultChangeddrawale = getResources().getDrawable(R.drawable.app_collection_have);
		}
	}

	private void initViewWithContext(Context context) {
		updateNightMode();
		setImageDrawable(defaultDrawable);
		animations = new AnimationSet(true);
		// Both scales pivot on the view's centre (0.5 relative to itself).
		// The set multiplies the two scales: the second, started after the first, takes 1.3 back to 1.
		Animation anima1 = new ScaleAnimation(0.5f, DEFAULT_SCALE_SIZE, 0.5f,
				DEFAULT_SCALE_SIZE, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		Animation anima2 = new ScaleAnimation(1f, 1f / DEFAULT_SCALE_SIZE,
				1f, 1f / DEFAULT_SCALE_SIZE, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anima1.setInterpolator(new AccelerateInterpolator());
		anima1.setDuration(durationMillis);
		anima2.setDuration(durationMillis);
		// Offset by one duration, so the shrink starts as the grow ends; a full toggle lasts 800
		// ms.
		anima2.setStartOffset(durationMillis);
		anima1.setAnimationListener(listener);
		animations.addAnimation(anima1);
		animations.addAnimation(anima2);
	}

	/**
	 * Replaces the marked drawable without redrawing; updateNightMode overwrites it again.
	 */
	public void setDefaultChangeddrawale(Drawable defaultChangeddrawale) {
		this.defaultChangeddrawale = defaultChangeddrawale;
	}

	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
	}
	
	private void startAnimation() {
		super.startAnimation(animations);
	}
	
	/**
	 * This is the only path that animates; the state flips through the listener, not here.
	 */
	public void toggle() {
		startAnimation();
	}

	public void setCollectState(boolean favorate) {
		this.isfavorate = favorate;
		// isfavorate is assigned before this check, so it changes even when the call throws.
		if(defaultDrawable == null)throw new RuntimeException("收藏按钮组件还初始化未完成！");
		setImageDrawable(isfavorate ? defaultChangeddrawale : defaultDrawable);
	}
	
	
	
}

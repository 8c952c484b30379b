/*
 * A status panel that shows any mix of a loading spinner, an error panel and a no-data message. It
 * is inflated from a day or night layout, chosen by Env.isNightMode when the view is built.
 * Callers switch states with setVisible, which also sets the panel's background, and they can
 * restyle each part through the background setters. Tapping the error panel calls the registered
 * LoadViewReloadListener, so the caller decides how to reload. When the context is null, nothing
 * is inflated and every child field stays null, which the null checks in the public methods
 * tolerate.
 */
package cn.com.zalmelia.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.config.Env;

public class LoadView extends LinearLayout {

	/**
	 * Kept for reading colours in setVisible; when it is null, setVisible changes no background.
	 */
	private Context context;
	private TextView noData;
	private ProgressBar progressBar;
	private LinearLayout exception;
	private View layout;
	private LoadViewReloadListener reLoadListener;
	private ImageView reLoad;
	
	public LoadView(Context context) {
		super(context);
		init(context);
	}

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		if(context != null){
			int resid;
			if(Env.isNightMode){
				resid = R.layout.app_load_view_night;
			}else{
				resid = R.layout.app_load_view;
			}
			// Inflated without a parent, so the root's XML layout params are not applied; addView
			// then gives it this LinearLayout's default params.
			layout = LayoutInflater.from(context).inflate(resid, null);
			addView(layout);
			initView(layout);
			// clickListener is a field initializer, which runs before this constructor code, so it
			// is already assigned when setOnClick reads it.
			setOnClick();
		}
	}
	
	private void initView(View v) {
		noData = (TextView) v.findViewById(R.id.app_load_no_data);
		progressBar = (ProgressBar) v.findViewById(R.id.app_progressbar);
		exception = (LinearLayout) v.findViewById(R.id.exceptionView);
		reLoad = (ImageView) v.findViewById(R.id.app_exception_reload);
	}
	
	/**
	 * 设置夜间模式控件背景...
	 * @param context
	 */
	public void setNightModel(Context context){
		// Only backgrounds change here; the inflated layout stays the one chosen at construction,
		// and the progress bar is transparent in both modes.
		if(context != null){
			if(noData != null){
				noData.setBackgroundColor(context.getResources().getColor(R.color.app_night_mode));
			}
			if(exception != null){
				exception.setBackgroundResource(R.drawable.app_exception_bg_night);
			}
			if(progressBar != null){
				progressBar.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
		}
	}
	
	/**
	 * 设置日间模式控件背景...
	 * @param context
	 */
	public void setDayModel(Context context){
		if(context != null){
			if(noData != null){
				noData.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			if(exception != null){
				exception.setBackgroundResource(R.drawable.app_exception_bg);
			}
			if(progressBar != null){
				progressBar.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
		}
	}

	private void setOnClick(){
		exception.setOnClickListener(clickListener);
	}
	
	/**
	 * Attached only to the error panel; the id check keeps other views from triggering a reload,
	 * and nothing happens until a listener is set.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.exceptionView){ //点击了异常状态时
				if(reLoadListener != null){
					reLoadListener.reLoad();
				}
			}
		}
	};
	
	/**
	 * 设置没有数据时的提示信息
	 * @param content
	 */
	public void setNoDataContent(String content){
		// A null text leaves the previous message in place.
		if(content != null && noData != null){
			noData.setText(content);
		}
	}
	
	/**
	 * Each flag sets one part to VISIBLE or GONE on its own, so several parts can show at once.
	 * For example, setVisible(false, true, false) in day mode shows only the error panel on white.
	 */
	public void setVisible(boolean isLoding, boolean isException, boolean isNoResutl){
		setViewVisible(progressBar, isLoding);
		setViewVisible(exception, isException);
		setViewVisible(noData, isNoResutl);
		// While loading, the background is transparent so content behind shows through; otherwise
		// the colour follows Env.isNightMode at call time, not the layout chosen in init.
		if(context != null){
			if(isLoding){
				layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}else{
				if(Env.isNightMode){
					layout.setBackgroundColor(context.getResources().getColor(R.color.app_night_mode));
				}else{
					layout.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
			}
		}
	}
	
	/**
	 * GONE rather than INVISIBLE, so hidden parts take no space in the layout.
	 */
	private void setViewVisible(View v, boolean isVisible){
		if(v != null){
			if(isVisible){
				v.setVisibility(View.VISIBLE);
			}else{
				v.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置背景颜色
	 * @param color
	 */
	public void setProgressBackgroudColor(int color) {
		if(progressBar != null){
			progressBar.setBackgroundColor(color);
		}
	}

	/**
	 * 设置异常显示状态的点击事件
	 * @param reLoadListener
	 */
	public void setClickReLoadListener(LoadViewReloadListener reLoadListener ) {
		this.reLoadListener = reLoadListener;
	}

	/**
	 * 设置无数据时的背景图...
	 */
	public void setNoDataBackgroundResource(int res){
		if(noData != null){
			noData.setBackgroundResource(res);
		}
	}
	
	/**
	 * 设置无数据时的背景颜色
	 * @param color
	 */
	public void setNoDataBackgroundColor(int color){
		if(noData != null){
			noData.setBackgroundColor(color);
		}
	}
	
	/**
	 * 异常时背景图
	 * @param res
	 */
	public void setExceptionBackgroundResource(int res){
		if(exception != null){
			exception.setBackgroundResource(res);
		}
	}
	
	/**
	 * 设置异常时背景颜色
	 * @param color
	 */
	public void setExceptionBackgroundColor(int color){
		if(exception != null){
			exception.setBackgroundColor(color);
		}
	}
	
	/**
	 * 设置页面异常时刷新view的背景颜色
	 * @param color
	 */
	public void setReloadBackgroundColor(int color){
		if(reLoad != null){
			reLoad.setBackgroundColor(color);
		}
	}
	
	/**
	 * 设置页面异常时刷新view背景
	 * @param res
	 */
	public void setReloadBackgroundResource(int res){
		if(reLoad != null){
			reLoad.setBackgroundResource(res);
		}
	}
	
	/** 
	* 获取无数据的提示view
	* @return
	*/ 
	public TextView getNoData() {
		// Returns the live child view, so changes made through it show at once and can be
		// overwritten by setVisible or the background setters.
		return noData;
	}
	/**
	 * 获取正在加载的view
	 * @return
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	/**
	 * 获取异常时的view
	 * @return
	 */
	public LinearLayout getException() {
		return exception;
	}
	
	/**
	 * 是否显示没有数据view
	 * @return
	 */
	public boolean getNoDataVisible(){
		// Also false when the view is missing from the inflated layout.
		return noData != null && noData.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 是否显示正在加载的view
	 * @return
	 */
	public boolean getProgressBarVisible(){
		return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
	}
	/**
	 * 是否显示异常的view
	 * @return
	 */
	public boolean getExceptionVisible(){
		return exception != null && exception.getVisibility() == View.VISIBLE;
	}
	
		
	public interface LoadViewReloadListener{
		public void reLoad();
	}
	
}

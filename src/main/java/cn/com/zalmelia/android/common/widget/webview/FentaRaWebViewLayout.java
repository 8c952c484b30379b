/*
 * A vertical LinearLayout holding one FrameLayout that stacks a new FentaRaWebView, its default
 * progress bar and a night- or day-themed error view. Tapping the error view's child with id
 * exceptionView hides the error view and reloads through reLoadData.
 */
package cn.com.zalmelia.android.common.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.config.Env;

/**
 * 带ExceptionView 和ProgressBar的WebView布局，
 * 使用默认的ExceptionView
 *
 */

public class FentaRaWebViewLayout extends LinearLayout {
	private FentaRaWebView mWebView;
	private FrameLayout mFrameLayout;
	private LinearLayout mBottomBanner;   //底部按钮栏，目前没有使用
	private ProgressBar mProgressBar;
	private View mExceptionView;


	/**
	 * Hides the error view before reloading, so the progress bar that reLoadData shows is not
	 * covered.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.exceptionView){
				if (mWebView != null){
					mWebView.setExceptionViewVisible(false);
					mWebView.reLoadData();
				}
			}
		}
	};

	public FentaRaWebViewLayout(Context context) {
		super(context);
		initView(context);
	}

	public FentaRaWebViewLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	private void initView(Context context) {
		mWebView = new FentaRaWebView(context);
		mFrameLayout = new FrameLayout(context);
		if (mWebView != null){
			// Passing null installs the web view's gesture-detector touch listener.
			mWebView.setOnTouchListener(null);
			//默认的progressBar
			mProgressBar = mWebView.getProgressBar();
			//默认的exceptionView
			if (Env.isNightMode){
				// The night or day layout is chosen once, at construction, and replaces the
				// default exception view of FentaRaWebView.
				mExceptionView = LayoutInflater.from(context).inflate(R.layout.app_exception_view_layout_night,null);
			}else {
				mExceptionView = LayoutInflater.from(context).inflate(R.layout.app_exception_view_layout,null);
			}
			mWebView.setExceptionView(mExceptionView);

			//设置progressBar的框架和布局
			if (mProgressBar != null){
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						(int) context.getResources().getDimension(R.dimen.round_progress_bar_size),
						(int) context.getResources().getDimension(R.dimen.round_progress_bar_size));
				lp.gravity = Gravity.CENTER;
				mProgressBar.setLayoutParams(lp);
			}
			//设置exceptionView的框架和布局
			if (mExceptionView != null){
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				mExceptionView.setLayoutParams(lp);

				// The error view is made visible here, but it is hidden again after being added,
				// through setExceptionViewVisible(false).
				mExceptionView.setVisibility(VISIBLE);
			}
		}

		setGravity(Gravity.CENTER_HORIZONTAL);
		// Children are added in this order so that the progress bar and the error view draw above
		// the page.
		mAddView(mWebView);
		mAddView(mProgressBar);
		mAddView(mExceptionView);
		mWebView.setExceptionViewVisible(false);
		addView(mFrameLayout);
		initClick();
	}

	private void initClick(){
		if (mExceptionView != null){
			// The inflated layout must contain a view with id exceptionView, or findViewById
			// returns null.
			mExceptionView.findViewById(R.id.exceptionView).setOnClickListener(clickListener);
		}
	}

	public void mAddView(View view){
		if(view != null){
			mFrameLayout.addView(view);
		}
	}

	public FentaRaWebView getWebView() {
		return mWebView;
	}

}

/*
 * A WebView subclass that presets its settings, forwards page events to an optional
 * FentaRaWebClient, and keeps a progress bar and an error view whose visibility follows each load.
 * A page is loaded either by the WebView itself (loadUrl) or by fetching the HTML with
 * AsyncDownloadUtils and injecting it through loadDataWithBaseURL (loadcomplexUrl,
 * loadUrlInsertAds). The last url and load mode are stored so that reLoadData can repeat the same
 * path. Fetch failures and errors from the inner WebViewClient both go to loadUrlError, which can
 * blank the page and then shows the error view. The progress bar and error view are only held
 * here; this class never adds them to a parent.
 */
package cn.com.zalmelia.android.common.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.ad.EmbedAd;
import cn.com.zalmelia.android.browser.module.bbs.ArticleGestureService;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.mato.sdk.proxy.Proxy;

/**
 * 对webview的子view 封装
 */

public class FentaRaWebView extends WebView {

	/**
	 * Set to LOAD_URL or LOAD_COMPLEX_URL by the two matching load methods; it stays 0 until one
	 * of them runs. loadUrlInsertAds leaves it unchanged.
	 */
	private int loadModel; // 加载模式，方便异常后重新加载
	private WebSettings mWebSettings;
	private GestureDetector gestureDetector;
	private View mExceptionView;
	private ProgressBar mProgressBar;
	/**
	 * When true, loadUrlError replaces the page with empty HTML before showing the error view.
	 */
	private boolean displayBlank = true;
	/**
	 * Holds the last HTML passed to loadDataWithBaseURL by a fetch path. Plain loadUrl does not
	 * update it, so getContent can return an earlier page's HTML.
	 */
	private String content;
	/**
	 * Mirrors the last value given to setExceptionViewVisible, even when no error view exists.
	 */
	private boolean mExceptionVisible;
	private final int LOAD_COMPLEX_URL = 1, LOAD_URL = 2;
	private FentaRaWebClient mWebClient;
	private Context mContext;
	/**
	 * Consumes a back key press only when there is history to go back to. Otherwise it returns
	 * false, so the host still receives the key.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_BACK)) {
				if (canGoBack()) {
					goBack();
					return true;
				}
			}
			return false;
		}
	};
	/**
	 * The last requested url. loadUrl stores it only when it is non-empty; the other load methods
	 * store it unconditionally, even null.
	 */
	private String url;
	private GestureDetector.OnGestureListener mGestureListener;
	private boolean isFling = true;
	public FentaRaWebView(Context context) {
		super(context);
		// Every gesture except fling returns false, so taps and scrolls still reach the WebView's
		// own touch handling.
		mGestureListener = new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling is passed on only when fling is enabled and the saved gesture setting is
				// on. The cast requires the view to have been created with an Activity context.
				if (mContext != null && isFling && SettingSaveUtil.getGestureStatus(mContext)) {
					return ArticleGestureService.onFling((Activity) mContext, e1, e2, velocityX, velocityY);
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		};
		setBackColor(context);
		init(context);

	}

	/**
	 * Builds the same gesture listener as the other constructor, because init hands
	 * mGestureListener to the GestureDetector and it must exist first.
	 */
	public FentaRaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGestureListener = new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mContext != null && isFling && SettingSaveUtil.getGestureStatus(mContext)) {
					return ArticleGestureService.onFling((Activity) mContext, e1, e2, velocityX, velocityY);
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		};
		setBackColor(context);
		init(context);
	}

	/**
	 * The colour is read from Env.isNightMode once, at construction.
	 */
	private void setBackColor(Context context) {
		if (context != null) {
			if (Env.isNightMode) {
				setBackgroundColor(context.getResources().getColor(
						R.color.app_night_mode));
			} else {
				setBackgroundColor(context.getResources().getColor(
						R.color.white));
			}
		}
	}

	/**
	 * mContext must be set first: setProgressBar(null) and setExceptionView(null) inflate their
	 * default views only when a context is present. The progress bar starts visible and the error
	 * view starts hidden.
	 */
	private void init(Context context) {
		this.mContext = context;
		gestureDetector = new GestureDetector(mContext, mGestureListener);
		initPlugin(context);
		setProgressBar(null);
		setExceptionView(null);
		setWebViewClientEnable(true);
		openDisplayHistory(true);
	}

	/**
	 * 设置是否捕获返回
	 */
	public void openDisplayHistory(boolean display){
		if (display){
			setOnKeyListener(onKeyListener);
		}else {
			setOnKeyListener(null);
		}
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// A null listener installs the gesture-detector listener instead of clearing touch
		// handling. Any non-null listener replaces it, which ends fling handling.
		super.setOnTouchListener(l == null ? new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector.onTouchEvent(motionEvent);
			}
		} : l);
	}

	@Override
	public void loadUrl(String url) {
		// The mode is set before the empty check. An empty url therefore still switches reLoadData
		// to LOAD_URL while url keeps its previous value.
		loadModel = LOAD_URL;
		if (url != null && !"".equals(url)) {
			loadUrl(url, Env.additionalHttpHeaders);
			this.url = url;
		}
	}

	/**
	 * Fetches the HTML itself instead of letting the WebView do it. On success it loads the HTML
	 * with url as the base, so relative links resolve against that url. A null context or an empty
	 * url goes straight to the error view.
	 */
	public void loadcomplexUrl(final String url) {
		this.url = url;
		loadModel = LOAD_COMPLEX_URL;
		if (mContext != null && url != null && !"".equals(url)) {
			CacheParams cacheParams = new CacheParams(2, false);
			AsyncDownloadUtils.getString(mContext, url, cacheParams, new AsyncDownloadUtils.AsyncHttpHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					FentaRaWebView.this.content = content;
					setProgressBarVisible(false);
					loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
				}

				@Override
				public void onFailure(final Context context, Throwable e, String response) {
					super.onFailure(context, e, response);
					loadUrlError(url);
				}
			});
		} else {
			loadUrlError(url);
		}
	}

	/**
	 * load 带广告的网页 调用原webview 中的loadData
	 */
	public void loadUrlInsertAds(final String url, final String adId) {
		// Fetches the page, passes the HTML through EmbedAd.embedAd with adId, then loads the
		// result with url as the base. If the fetch fails, it falls back to loadUrl, which also
		// switches loadModel to LOAD_URL. If the url is empty or there is no context, nothing is
		// loaded and no error view is shown.
		this.url = url;
		if (mContext != null && url != null && !"".equals(url)) {
			CacheParams params = new CacheParams(1, false);
			AsyncDownloadUtils.getString(mContext, url, params, new AsyncDownloadUtils.AsyncHttpHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					setProgressBarVisible(false);
					EmbedAd embedAd = new EmbedAd();
					String html = embedAd.embedAd(content, adId);
					FentaRaWebView.this.content = html;
					loadDataWithBaseURL(url, html, "text/html", "utf-8", "");
				}
				@Override
				public void onFailure(Context context, Throwable e, String response) {
					loadUrl(url);
				}
			});
		}
	}

	/**
	 * The progress bar is shown first. The previous load path is then repeated; nothing is
	 * reloaded if url is null or no mode was recorded.
	 */
	public void reLoadData() {
		setProgressBarVisible(true);
		if (url != null) {
			if (loadModel == LOAD_COMPLEX_URL) {
				loadcomplexUrl(url);
			} else if (loadModel == LOAD_URL) {
				loadUrl(url);
			}
		}
	}

	/**
	 * 默认开启js,webdataBase,domStorage.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initPlugin(Context context) {
		// The proxy is attached only when AsyncHttpClient.maaIsEnabled is set.
		if (AsyncHttpClient.maaIsEnabled) {
			Proxy.supportWebview(context);
		}
		mWebSettings = getSettings();
		mWebSettings.setSupportZoom(false);
		mWebSettings.setJavaScriptEnabled(true); // js,
		//webview 去除放大缩小按钮
		mWebSettings.setBuiltInZoomControls(false);
		//开启数数据库
		mWebSettings.setDatabaseEnabled(true);
		// getDir creates the directory if it is missing.
		String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
		mWebSettings.setDatabasePath(dir);
		//domStorage.
		mWebSettings.setDomStorageEnabled(true);
	}


	/**
	 * Used both by fetch failures and by onReceivedError. The error view is shown whether or not
	 * the page is blanked.
	 */
	public void loadUrlError(String failingUrl) {
		if (displayBlank) {
			loadDataWithBaseURL(failingUrl, "", "text/html", "UTF-8", null);
		}
		setExceptionViewVisible(true);
	}

	public void setDisplayBlandWhenError(boolean displayBlank) {
		this.displayBlank = displayBlank;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Navigates back in history without needing a key event, for hosts that handle the back key
	 * themselves.
	 */
	public void onKeyDownBack() {
		if (canGoBack()) {
			goBack();
		}
	}

	/**
	 * Passing false does nothing, so an installed client stays in place. Each call with true
	 * installs a new wrapper. The wrapper reads mWebClient on every callback, so changing the
	 * delegate takes effect without reinstalling.
	 */
	public void setWebViewClientEnable(boolean clientEnable) {
		if (clientEnable) {
			setWebViewClient(
					new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// This is the only callback whose return value comes from the
							// delegate. With no delegate it returns false, so the WebView loads
							// the url itself.
							return mWebClient != null ?
									mWebClient.shouldOverrideUrlLoading(view, url) : false;
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							if (mWebClient != null) {
								mWebClient.onPageStarted(view, url, favicon);
							}
							super.onPageStarted(view, url, favicon);
						}


						@Override
						public void onPageFinished(WebView view, String url) {
							// The progress bar is hidden for every finished page, whether or not a
							// delegate is set.
							setProgressBarVisible(false);
							if (mWebClient != null) {
								mWebClient.onPageFinished(view, url);
							}
							super.onPageFinished(view, url);
						}

						@Override
						public void onLoadResource(WebView view, String url) {
							if (mWebClient != null) {
								mWebClient.onLoadResource(view, url);
							}
							super.onLoadResource(view, url);
						}

						@SuppressLint("NewApi")
						@Override
						public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
							if (mWebClient != null) {
								// The delegate's method returns void, so the response always comes
								// from super.
								mWebClient.shouldInterceptRequest(view, url);
							}
							return super.shouldInterceptRequest(view, url);
						}

						@Override
						public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
							if (mWebClient != null) {
								mWebClient.onTooManyRedirects(view, cancelMsg, continueMsg);
							}
							super.onTooManyRedirects(view, cancelMsg, continueMsg);
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							// The error view is shown before the delegate sees the error.
							loadUrlError(failingUrl);
							if (mWebClient != null) {
								mWebClient.onReceivedError(view, errorCode, description, failingUrl);
							}
							super.onReceivedError(view, errorCode, description, failingUrl);
						}

						@Override
						public void onFormResubmission(WebView view, Message dontResend, Message resend) {
							if (mWebClient != null) {
								mWebClient.onFormResubmission(view, dontResend, resend);
							}
							super.onFormResubmission(view, dontResend, resend);
						}

						@Override
						public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
							if (mWebClient != null) {
								mWebClient.doUpdateVisitedHistory(view, url, isReload);
							}
							super.doUpdateVisitedHistory(view, url, isReload);
						}

						@Override
						public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
							if (mWebClient != null) {
								mWebClient.onReceivedSslError(view, handler, error);
							}
							super.onReceivedSslError(view, handler, error);
						}

						@Override
						public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
							if (mWebClient != null) {
								mWebClient.onReceivedHttpAuthRequest(view, handler, host, realm);
							}
							super.onReceivedHttpAuthRequest(view, handler, host, realm);
						}

						@Override
						public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
							// The delegate's method returns void, so the result comes from super.
							if (mWebClient != null) {
								// TODO 返回值修改
								mWebClient.shouldOverrideKeyEvent(view, event);
							}
							return super.shouldOverrideKeyEvent(view, event);
						}

						@Override
						public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
							if (mWebClient != null) {
								mWebClient.onUnhandledKeyEvent(view, event);
							}
							super.onUnhandledKeyEvent(view, event);
						}

						@Override
						public void onScaleChanged(WebView view, float oldScale, float newScale) {
							if (mWebClient != null) {
								mWebClient.onScaleChanged(view, oldScale, newScale);
							}
							super.onScaleChanged(view, oldScale, newScale);
						}

						@SuppressLint("NewApi")
						@Override
						public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
							if (mWebClient != null) {
								mWebClient.onReceivedLoginRequest(view, realm, account, args);
							}
							super.onReceivedLoginRequest(view, realm, account, args);
						}
					});
		}
	}

	/**
	 * Turns database and DOM storage on or off together. The database path is set again only when
	 * enabling; mode 0 is Context.MODE_PRIVATE, the same directory initPlugin uses.
	 */
	public void setStorageEnable(boolean storageEnabl) {
		if (mWebSettings != null) {
			mWebSettings.setDatabaseEnabled(storageEnabl);
			if (storageEnabl && mContext != null) {
				String dir = mContext.getDir("database", 0).getPath();
				mWebSettings.setDatabasePath(dir);
			}
			mWebSettings.setDomStorageEnabled(storageEnabl);
		}
	}


	/**
	 * A null client leaves the wrapper installed, which then falls back to the default
	 * WebViewClient behaviour. A non-null client also reinstalls the wrapper.
	 */
	public void setFentaRaWebClient(FentaRaWebClient client) {
		mWebClient = client;
		if (mWebClient != null) {
			setWebViewClientEnable(true);
		}
	}

	/**
	 * Delegate for page events. Only shouldOverrideUrlLoading must be implemented; every other
	 * hook defaults to a no-op, and the void ones cannot change the result the wrapper returns.
	 */
	public static abstract class FentaRaWebClient {

		public abstract boolean shouldOverrideUrlLoading(WebView view, String url);

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		public void onPageFinished(WebView view, String url) {
		}

		public void onLoadResource(WebView view, String url) {
		}

		public void shouldInterceptRequest(WebView view, String url) {

		}

		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {

		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}


		public void onFormResubmission(WebView view, Message dontResend, Message resend) {

		}

		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

		}

		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

		}

		public void shouldOverrideKeyEvent(WebView view, KeyEvent event) {

		}

		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {

		}

		public void onScaleChanged(WebView view, float oldScale, float newScale) {

		}

		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

		}

	}

	/**
	 * A null argument inflates the default progress bar, which needs mContext. The bar is inflated
	 * without a parent, so the caller must add it to a layout. It is made visible each time it is
	 * set.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
		if (progressBar == null && mContext != null) {
			mProgressBar = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.app_progressbar, null);
		}
		mProgressBar.setVisibility(VISIBLE);
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	/**
	 * A null argument inflates the default error view when a context exists. Any view set here
	 * starts hidden.
	 */
	public void setExceptionView(View exceptionView) {
		mExceptionView = exceptionView;
		if (mExceptionView == null && mContext != null) {
			mExceptionView = LayoutInflater.from(mContext).inflate(R.layout.app_exception_view_layout, null);
		}
		setExceptionViewVisible(false);
	}

	public View getExceptionView() {
		return mExceptionView;
	}

	public void setProgressBarVisible(boolean visible) {
		if (mProgressBar != null) {
			if (visible) {
				mProgressBar.setVisibility(VISIBLE);
			} else {
				mProgressBar.setVisibility(GONE);
			}
		}
	}

	/**
	 * The view is shrunk to 0×0 FrameLayout params when hidden and sized MATCH_PARENT when shown,
	 * which assumes a FrameLayout parent.
	 */
	public void setExceptionViewVisible(boolean visible) {
		mExceptionVisible = visible;
		if (mExceptionView != null) {
			if (visible) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mExceptionView.setLayoutParams(lp);
				mExceptionView.setVisibility(VISIBLE);
			} else {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
				mExceptionView.setLayoutParams(lp);
				mExceptionView.setVisibility(GONE);
			}
		}
	}

	public boolean getExceptionVisible() {
		return mExceptionVisible;
	}

	/**
	 * Applies the background for the current Env.isNightMode value; call it again after the mode
	 * changes.
	 */
	public void setExceptionModel() {
		if (mExceptionView != null) {
			if (Env.isNightMode) {
				mExceptionView.setBackgroundResource(R.drawable.app_exception_bg_night);
			} else {
				mExceptionView.setBackgroundResource(R.drawable.app_exception_bg);
			}
		}
	}

	public String getLoadUrl() {
		return url;
	}

	/**
	 * Turns the fling gesture on or off without touching the touch listener.
	 */
	public void setFlingEnable(boolean isFling) {
		this.isFling = isFling;
	}
}

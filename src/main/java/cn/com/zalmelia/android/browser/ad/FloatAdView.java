/*
 * Shows a floating ad strip that slides up into view, sways, slides back down and repeats after a
 * set interval; tapping it opens the ad content screen. Construction reads the float ad record and
 * schedules the first start after its delay. The start checks that both images are cached, builds
 * the strip and its animations, and downloads the strip image; the image's arrival starts the
 * first show. After that, each animation's end listener starts the next one, and the out-animation
 * reposts the timer that shows the strip again. The host Activity must call onPause and onResume
 * so the timer stops and restarts with it.
 */
package cn.com.zalmelia.android.browser.ad;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.framework.cache.Cache;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.io.InputStream;

/**
 * 广告自定义view
 * 
 */
public class FloatAdView extends LinearLayout {
	/**
	 * Used for the window metrics and to start the content screen; it is null when the view's
	 * context wraps no Activity, and then doStart never shows the ad.
	 */
	private Activity context;
	/** 广告抽屉条 */
	private ImageView AdBarImg = null;
	/** 由外部可以拉出来动画 */
	private Animation animationIn = null;
	/** 由外部缩回去动画 */
	private Animation animationOut = null;
	/** 广告条晃动动画 */
	private Animation animationSloshing = null;
	/** 动画的时长 */
	private int ADDURATION = 1000;
	/** 图片加载工具----start---- */
	private AsynLoadImageUtils imageUtil = null;
	/** 图片加载参数 */
	private AsynLoadImageUtils.BuildParams buildParams = null;
	/** 图片加载工具----end---- */
	/** 广告Bean */
	private PCGAdUtils.PCGAdInfo floatAd = null;
	/** 执行图片动画的线程 */
	private Runnable waiteRunnable;
	/** 控制线程 */
	private Handler handler;
	/** 图片的宽度 */
	private int width;
	/** 广告是否暂停 */
	private boolean adPause = false;
	/** 首次启动在暂停期间到期，等待恢复后执行 */
	private boolean startPending = false;

	public FloatAdView(Activity context) {
		super(context);
		this.context = context;
		initADNetData();
	}

	public FloatAdView(Context context) {
		super(context);
		this.context = findActivity(context);
		initADNetData();
	}

	public FloatAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = findActivity(context);
		initADNetData();
	}

	/**
	 * Walks the chain of wrapped base contexts until it reaches an Activity, so a theme wrapper
	 * around an Activity yields that Activity; it returns null once the chain reaches a context
	 * that is not a ContextWrapper.
	 */
	private static Activity findActivity(Context c) {
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}

	/**
	 * 初始化广告数据，这里不检验广告材料是否存在缓存中。
	 */
	private void initADNetData() {
		floatAd = PCGAdUtils.getFloadAd("ad-information-float");
		// With no float ad record no handler is created, and AdBarImg stays null, so onPause and
		// onResume return early.
		if (floatAd != null) {
			// The delay in the record is in seconds: a delay of 3 posts the first start 3000 ms
			// later.
			int delay = floatAd.getDelay() * 1000;
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If the host is paused when the delay expires, the start is deferred by
					// setting startPending and onResume calls doStart instead; onPause does not
					// remove this runnable, only waiteRunnable.
					if (adPause) {
						startPending = true;
					} else {
						doStart();
					}
				}
			}, delay);
		}
	}

	private void initADShowUtil() {
		// 初始化过程中，处理与界面无关的元素
		imageUtil = AsynLoadImageUtils.getInstance();
		buildParams = new AsynLoadImageUtils.BuildParams();
		buildParams.setCache(true);

		// 控制广告动画出现的线程
		waiteRunnable = new Runnable() {
			@Override
			public void run() {
				if (!adPause) {
					startAd();
				}
			}
		};
	}

	private void doStart() {
		// If either the strip image or the content image has no cache entry, nothing is shown this
		// time and the ad is passed to the preloader instead.
		if (floatAd != null && context != null) {
			// 验证广告材料是否存在
			if (isAdMaterialExist(floatAd.getFloatUrl())
					&& isAdMaterialExist(floatAd.getContengUrl())) {
				// The loader, runnable, strip view and animations must all exist before loadPhoto,
				// because its success callback calls startAd, which uses them.
				initADShowUtil();
				initView();
				initAnimation();
				loadPhoto(floatAd.getFloatUrl(), AdBarImg);
			} else {
				PCGAdUtils.excutePreLoadFloadAd(floatAd);
			}
		}
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		this.context.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// On a 1080 px wide screen width is 270, so the strip starts at width / 4 = 67 px wide
		// until the downloaded image resizes it.
		width = metric.widthPixels / 4; // 屏幕宽度（像素）的四分之一

		// 抽屉ImageView
		AdBarImg = new ImageView(context);
		LayoutParams params = new LayoutParams(width / 4,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 100, 10, 0);
		AdBarImg.setLayoutParams(params);
		// Stays hidden until startAd; the out-animation's end hides it again.
		AdBarImg.setVisibility(View.GONE);

		this.addView(AdBarImg);
		// 增加广告条点击内容页的响应
		AdBarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras carry the content image, the target link and the click and impression
				// counter URLs that PCGADActivity.onCreate reads.
				Intent intent = new Intent(context, PCGADActivity.class);
				intent.putExtra("contentUrl", floatAd.getContengUrl());
				intent.putExtra("contentToUrl", floatAd.getUrl());
				intent.putExtra("contentCCUrl", floatAd.getCcUrl());
				intent.putExtra("contentVCurl", floatAd.getVcUrl());
				intent.putExtra("contentCC3dUrl", floatAd.getCc3d_uri());
				intent.putExtra("contentVC3durl", floatAd.getVc3d_uri());
				context.startActivity(intent);
				// The strip retracts while the content screen opens, and the out-animation's end
				// schedules the next show.
				stopAd();
			}
		});
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// The Y offset goes from one of its own heights below to its place, so the strip slides up
		// into view.
		animationIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1f, Animation.RELATIVE_TO_SELF, 0.0f);
		animationIn.setDuration(ADDURATION);
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The sway starts only after the slide-in, and impressions count only once the
				// strip has fully entered; each counter URL is sent only when it is non-empty.
				AdBarImg.startAnimation(animationSloshing);
				// 展现量统计
				if (floatAd.getVcUrl() != null
						&& !floatAd.getVcUrl().equals("")) {
					AdUtils.incCounterAsyn(floatAd.getVcUrl());
				}
				if (floatAd.getVc3d_uri() != null
						&& !floatAd.getVc3d_uri().equals("")) {
					AdUtils.incCounterAsyn(floatAd.getVc3d_uri());
				}
			}
		});

		animationOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1f);
		animationOut.setDuration(ADDURATION);
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AdBarImg.setVisibility(View.GONE);
				// 在这里启动定时线程
				handler.postDelayed(waiteRunnable, floatAd.getInterVal() * 1000);
			}
		});

		animationSloshing = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.4f);
		animationSloshing.setDuration(ADDURATION);
		animationSloshing.setRepeatMode(android.view.animation.Animation.REVERSE);
		// Integer division: with age 10 and animationTime 2 the sway repeats 5 times in REVERSE
		// mode, going up and back down, for 6 runs of 1000 ms each.
		animationSloshing.setRepeatCount(floatAd.getAge()
				/ floatAd.getAnimationTime());
		animationSloshing.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Ends the cycle by sliding the strip out after the sway.
				AdBarImg.startAnimation(animationOut);
			}
		});
	}

	/**
	 * 停止广告
	 */
	private void stopAd() {
		// Stops whatever animation is running so that the out-animation starts at once.
		AdBarImg.clearAnimation();
		AdBarImg.startAnimation(animationOut);
	}

	/**
	 * 启动广告
	 */
	private void startAd() {
		AdBarImg.setVisibility(View.VISIBLE);
		AdBarImg.startAnimation(animationIn);
	}

	/**
	 * 加载广告图片
	 * 
	 * @param url
	 *            图片的下载地址
	 * @param image
	 *            用来显示图片的ImageView
	 */
	private void loadPhoto(String url, final ImageView image) {
		// Both loader calls use the same url, but only the loadAndFillBigImg callback resizes the
		// view and starts the ad, so a failed download or an undecodable stream leaves the strip
		// hidden.
		imageUtil.loadImage(context, url, image, buildParams);
		imageUtil.loadAndFillBigImg(context, image, url,
				new AsynLoadImageUtils.DownloadImgListener() {
					@Override
					public void success(String url, InputStream data) {
						Bitmap bitmap = BitmapFactory.decodeStream(data);
						if (bitmap == null) {
							// 图片无法还原成Bitmap
							return;
						} else {
							int Iwidth = bitmap.getWidth();
							int Iheight = bitmap.getHeight();

							LayoutParams params = new LinearLayout.LayoutParams(
									width, width * Iheight / Iwidth);
							params.setMargins(0, 100, 10, 0);
							image.setLayoutParams(params);
						}
						image.setImageBitmap(bitmap);
						startAd();
					}

					@Override
					public void failure(Throwable error, String url) {
						// 下载失败。
						return;
					}
				});
	}

	/**
	 * 判断广告图片是否存在
	 * 
	 * @param url
	 *            文件路径或者url
	 * @return 是true，否false
	 */
	private boolean isAdMaterialExist(String url) {
		// A material exists when the cache manager returns an entry for the url; the entry's
		// contents are not checked.
		Cache cache = CacheManager.getCacheFile(url);
		if (cache == null) {
			return false;
		} else {
			return true;
		}
	}

	// -----------view的Activity状态变化事件----------- begin
	/**
	 * 在父级Activity的onPause中调用
	 */
	public void onPause() {
		// 停止广告线程
		adPause = true;
		// Before the strip is built there is no pending show to cancel, so only the pause flag is
		// set.
		if (floatAd == null || AdBarImg == null) {
			return;
		} else {
			handler.removeCallbacks(waiteRunnable);
		}
	}

	/**
	 * 在父级Activity的onResume中调用
	 */
	public void onResume() {
		adPause = false;
		// A first start that was deferred by the pause runs now, and the method returns because no
		// strip or timer exists yet.
		if (startPending) {
			startPending = false;
			doStart();
			return;
		}
		if (floatAd == null || AdBarImg == null) {
			return;
		} else {
			// Removing the runnable first leaves only one pending show even when onResume runs
			// without a prior onPause; the timer restarts with the full interval.
			handler.removeCallbacks(waiteRunnable);// 移除线程，防止重复
			// 启动广告线程
			handler.postDelayed(waiteRunnable, floatAd.getInterVal() * 1000);
		}
	}

	// -----------view的Activity状态变化事件----------- end
}

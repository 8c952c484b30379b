/*
 * Shows an ad's content image over a dark, partly transparent full-screen layer, using the URLs
 * from the intent extras. onCreate reads the extras and prepares the in and out animations. It
 * then builds an upper area that holds the image and a lower area that fills the rest, and
 * downloads the image. The image slides in once it is decoded, and the impression counters fire
 * when that ends. Tapping the image records clicks and closes the screen at once; tapping the
 * lower area or pressing back plays the out-animation, whose end closes the screen.
 */
package cn.com.zalmelia.android.browser.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import java.io.InputStream;

/**
 * 广告内容显示界面
 * 
 */
public class PCGADActivity extends BaseFragmentActivity {

	/**
	 * Vertical root that holds top, then bottom, so bottom gets whatever height the image leaves.
	 */
	private LinearLayout main;
	private LinearLayout top;
	private LinearLayout bottom;
	private ImageView adView;
	private String contentUrl;
	// 图片连接地址
	private String url;
	// 图片点击量
	private String contentCCUrl;
	// 图片展现量
	private String contentVCurl;
	// 3D图片点击量
	private String contentCC3dUrl;
	// 3D图片展现量
	private String contentVC3durl;
	/**
	 * Full screen width in pixels, used to size the content image.
	 */
	private int screenWidth;
	private Animation animationIn = null;
	private Animation animationOut = null;
	// 动画是否正在运行
	private boolean isRunning = false;

	/** 图片加载工具----start---- */
	private AsynLoadImageUtils imageUtil = null;
	/** 图片加载参数 */
	private AsynLoadImageUtils.BuildParams buildParams = null;

	/** 图片加载工具----end---- */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		main = new LinearLayout(this);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		main.setOrientation(LinearLayout.VERTICAL);
		// ARGB colour with alpha 0xb0 over black, a partly transparent dark layer.
		main.setBackgroundColor(Color.parseColor("#b0000000"));
		main.setLayoutParams(mainParams);
		setContentView(main);
		// A missing extra comes back as null; the counter URLs are checked for null and empty
		// before use.
		contentUrl = getIntent().getStringExtra("contentUrl");
		url = getIntent().getStringExtra("contentToUrl");
		contentCCUrl = getIntent().getStringExtra("contentCCUrl");
		contentVCurl = getIntent().getStringExtra("contentVCurl");
		contentCC3dUrl = getIntent().getStringExtra("contentCC3dUrl");
		contentVC3durl = getIntent().getStringExtra("contentVC3durl");
		// 初始化过程中，处理与界面无关的元素
		imageUtil = AsynLoadImageUtils.getInstance();
		buildParams = new AsynLoadImageUtils.BuildParams();
		buildParams.setCache(true);

		// The animations must exist before initAdView, because its load callback and the tap
		// handlers start them.
		initAnimation();
		initLayout();
		initAdView();
	}

	private void initAnimation() {
		animationIn = AnimationUtils.loadAnimation(this, R.anim.ad_anim_in);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.ad_anim_out);
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Both listeners set isRunning at start and clear it at end, and the tap and back
				// handlers ignore input while it is set.
				isRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 增加图片展现量
				if (contentVCurl != null && !contentVCurl.equals("")) {
					// Impressions count only once the image has fully slid in.
					AdUtils.incCounterAsyn(contentVCurl);
				}
				// 增加三维图片展现量
				if (contentVC3durl != null && !contentVC3durl.equals("")) {
					AdUtils.incCounterAsyn(contentVC3durl);
				}
				isRunning = false;
			}
		});

		animationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isRunning = false;
				// Closing waits for the out-animation to end, so the image leaves before the
				// screen does.
				PCGADActivity.this.finish();
			}
		});
	}

	private void initLayout() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		// 上部控件
		top = new LinearLayout(this);
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		top.setOrientation(LinearLayout.VERTICAL);
		top.setLayoutParams(topParams);
		main.addView(top);

		// 下部控件
		bottom = new LinearLayout(this);
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setLayoutParams(bottomParams);
		// Its MATCH_PARENT height fills the space below the image, making it the tap-to-close
		// area.
		main.addView(bottom);
		bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while any animation runs, so a second tap cannot restart the
				// out-animation partway.
				if (!isRunning) {
					adView.startAnimation(animationOut);
				}
			}
		});
	}

	private void initAdView() {
		adView = new ImageView(this);
		LinearLayout.LayoutParams imgaeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imgaeParams.gravity = Gravity.CENTER;
		adView.setLayoutParams(imgaeParams);
		adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		top.addView(adView);
		loadPhoto(contentUrl, adView);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (url != null && !"".equals(url)) {
				}
				// finish only schedules the closing, so the click counters below are still sent.
				PCGADActivity.this.finish();
				// 增加图片点击量
				if (contentCCUrl != null && !contentCCUrl.equals("")) {
					AdUtils.incCounterAsyn(contentCCUrl);
				}
				// 增加三维图片点击量
				if (contentCC3dUrl != null && !contentCC3dUrl.equals("")) {
					AdUtils.incCounterAsyn(contentCC3dUrl);
				}
			}
		});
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
		imageUtil.loadImage(this, url, image, buildParams);
		imageUtil.loadAndFillBigImg(this, image, url,
				new AsynLoadImageUtils.DownloadImgListener() {
					@Override
					public void success(String url, InputStream data) {
						Bitmap bitmap = BitmapFactory.decodeStream(data);
						if (bitmap != null) {
							int Iwidth = bitmap.getWidth();
							int Iheight = bitmap.getHeight();
							image.setLayoutParams(new LinearLayout.LayoutParams(
									screenWidth, screenWidth * Iheight / Iwidth));
							image.setImageBitmap(bitmap);
							// If the stream cannot be decoded, no animation starts and the image
							// stays empty, but the lower area and back still close the screen.
							image.startAnimation(animationIn);

						}
					}

					@Override
					public void failure(Throwable error, String url) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so the screen closes only through the out-animation; presses
		// during an animation are ignored.
		if (!isRunning) {
			adView.startAnimation(animationOut);
		}
	}

}

/*
 * Shows one image ad stretched to screen width inside a LinearLayout. Preload fetches the ad JSON
 * through the async client with cache parameters and, for a non-empty first image URL, downloads
 * that image with caching on a new thread. canShow reads the JSON cached under keyUrl, ignoring
 * expiry, and takes the first entry's image and to-uri. It returns true only if that image is
 * already in the cache. show relies on the imageUrl and toUrl that canShow sets, so canShow must
 * run before show.
 */
package cn.com.zalmelia.android.browser.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zalmelia.android.browser.utils.URIUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.cache.Cache;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.HttpClient;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionAd extends LinearLayout {
	private String keyUrl;
	private String imageUrl;
	private String toUrl;

	private Context context;
	private ImageView adView;

	private AsynLoadImageUtils imageUtil = null;
	private AsynLoadImageUtils.BuildParams buildParams = null;

	/**
	 * Only stores its inputs; nothing is loaded until canShow and show are called.
	 */
	public ExtensionAd(Context context, String keyUrl) {
		super(context);
		this.keyUrl = keyUrl;
		this.context = context;
	}

	public View show() {
		adView = new ImageView(context);
		// Each call adds another ImageView, so show is meant to be called once per instance.
		addView(adView);
		adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		adView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity, or this cast throws when the ad is tapped.
				URIUtils.dispatchByUrl((Activity) context, null, toUrl);
			}
		});
		// 加载图片
		imageUtil = AsynLoadImageUtils.getInstance();
		buildParams = new AsynLoadImageUtils.BuildParams();
		buildParams.setCache(true);
		buildParams.setRefresh(false);
		buildParams
				.setDownloadImgListener(new AsynLoadImageUtils.DownloadImgListener() {
					public void success(String imgUrl, InputStream imgFile) {
						Bitmap bitmap = BitmapFactory.decodeStream(imgFile);
						if (bitmap != null) {
							int Iwidth = bitmap.getWidth();
							int Iheight = bitmap.getHeight();
							// The height keeps the image's aspect ratio using integer division.
							// For example, a 640x200 image on a 1080-wide screen gets 1080*200/640
							// = 337.
							LayoutParams params = new LayoutParams(
									Env.screenWidth, Env.screenWidth * Iheight
											/ Iwidth);
							params.setMargins(0, 0, 0, 0);
							adView.setLayoutParams(params);
							adView.setImageBitmap(bitmap);
						}
					}

					// Load failures are ignored, and the ImageView stays empty.
					public void failure(Throwable error, String msg) {
					}
				});
		// imageUrl is null here unless canShow ran first.
		imageUtil.loadImage(context, imageUrl, adView, buildParams);

		return this;
	}

	public boolean canShow() {
		boolean res = false;
		if (keyUrl != null) {
			// Stale entries are returned too, so an expired ad can still be shown.
			byte[] adByte = CacheManager.getCacheIgnoreExpire(keyUrl);
			if (adByte != null) {
				String ad = new String(adByte);
				try {
					JSONObject data = new JSONObject(ad);
					JSONArray objarray = data.optJSONArray("data");
					if (objarray != null && objarray.length() > 0) {
						JSONObject adObj = objarray.optJSONObject(0);
						// optString returns "" for a missing key, which the empty check below
						// treats as no image.
						imageUrl = adObj.optString("image");
						toUrl = adObj.optString("to-uri");
						if (imageUrl != null && !imageUrl.equals("")) {
							Cache cache = CacheManager.getCacheFile(imageUrl);
							// The ad can be shown only when its image is already in the file
							// cache, for example after Preload's download finished.
							if (cache != null)
								res = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public static void Preload(final Context context, final String keyUrl) {
		// 获取广告内容
		CacheParams cacheParams = new CacheParams(1, 3600,
				true);
		AsyncHttpClient.getHttpClientInstance().get(context, keyUrl,
				cacheParams, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject data = new JSONObject(content);
							JSONArray objarray = data.optJSONArray("data");
							if (objarray != null && objarray.length() > 0) {
								JSONObject adObj = objarray.optJSONObject(0);
								final String imageUrl = adObj
										.optString("image");
								if (imageUrl != null && !imageUrl.equals("")) {
									// The download runs on its own thread, and failures are only
									// printed.
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												CacheParams param = new CacheParams(
														2,
														1209600, false);
												HttpClient.getHttpClientInstance()
														.downloadWithCache(
																imageUrl,
																param, null);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}

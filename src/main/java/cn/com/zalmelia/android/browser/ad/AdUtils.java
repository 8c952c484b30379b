/*
 * Shows ads read only from the cached ad-cms JSON and fires counter URLs. getCachedAdInfo finds
 * one ad slot and wraps it in AdInfo. showLauncherAd and showCornerAdvert load the image, count
 * views, and on click count and open the target through open. adStay is shared static state that
 * showLauncherAd sets for its caller to read.
 */
package cn.com.zalmelia.android.browser.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.zalmelia.android.common.config.Config;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;

import org.json.JSONObject;

/**
 * 广告位的显示和计数. 广告服务本身不在本应用里: 广告内容只取自已缓存的 ad-cms JSON
 * ({"&lt;广告位id&gt;":{"ad":{content,"to-uri","vc-uri","vc3d-uri","cc-uri","cc3d-uri"},"rule":{delay,age}}}),
 * 没有缓存或没有该广告位时什么也不显示.
 */
public class AdUtils {
	/** 启动页广告停留的秒数, 没有广告时为 0 */
	public static int adStay = 0;

	/** 已缓存的广告位 adId 的广告, 没有时为 null. 缓存的广告按广告位存, 不分频道, channelId 不参与查找 */
	public static AdInfo getCachedAdInfo(String channelId, String adId) {
		// Empty or null ids return early, before the cache is read.
		if (adId == null || adId.length() == 0) {
			return null;
		}
		// Expired entries are still used, so a stale ad shows until the cache is replaced.
		byte[] data = CacheManager.getCacheIgnoreExpire(Config.getUrl("ad-cms"));
		if (data == null) {
			return null;
		}
		try {
			JSONObject adJson = new JSONObject(new String(data, "UTF-8")).optJSONObject(adId);
			// A slot with no "ad" object counts as no ad, even if it has a rule.
			if (adJson == null || adJson.optJSONObject("ad") == null) {
				return null;
			}
			return new AdInfo(adJson.optJSONObject("ad"), adJson.optJSONObject("rule"));
		} catch (Exception e) {
			return null;
		}
	}

	/** 请求计数地址 url, 不管结果; url 为空时不请求 */
	public static void incCounterAsyn(String url) {
		if (url != null && url.trim().length() > 0) {
			// Fire-and-forget: there is no handler, so the response and any error are ignored.
			AsyncHttpClient.getHttpClientInstance().get(null, url.trim(), null, null);
		}
	}

	/**
	 * delayMs 毫秒后在 viewId 的位置显示图片 media 并计展示数, 显示 ageMs 毫秒(不大于 0 时一直显示);
	 * 点击时计点击数并打开 click.
	 */
	public static void showCornerAdvert(int viewId, final Activity activity, String media, final String click,
			long delayMs, final long ageMs, final String viewCounter, final String view3dCounter,
			final String clickCounter, final String click3dCounter) {
		final View view = activity.findViewById(viewId);
		if (view == null || media == null || media.length() == 0) {
			return;
		}
		ImageView image;
		// An ImageView slot is used directly. Any other view gets a new ImageView appended as a
		// child, and that view must be a ViewGroup for the cast.
		if (view instanceof ImageView) {
			image = (ImageView) view;
		} else {
			image = new ImageView(activity);
			((ViewGroup) view).addView(image);
		}
		// A new fetcher is requested on each call and is not tied to a FragmentManager.
		ImageFetcherUtils.instanceImageFecher(activity, null, null).loadImage(media, image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				incCounterAsyn(clickCounter);
				incCounterAsyn(click3dCounter);
				open(activity, click);
			}
		});
		// Views are counted when the ad actually appears, not when this method is called. A
		// negative delay is clamped to show it immediately.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				incCounterAsyn(viewCounter);
				incCounterAsyn(view3dCounter);
				// For example, an ageMs of 5000 hides the slot five seconds after it appears; an
				// ageMs of 0 leaves it visible.
				if (ageMs > 0) {
					view.postDelayed(new Runnable() {
						@Override
						public void run() {
							view.setVisibility(View.GONE);
						}
					}, ageMs);
				}
			}
		}, Math.max(0, delayMs));
	}

	/**
	 * 启动页广告: 有缓存的广告时在 adView 显示并计展示数, adStay 取广告的停留秒数; 没有时 adView 不变, adStay 为 0.
	 * clickable 为 true 时点击广告计点击数并打开广告链接.
	 */
	public static void showLauncherAd(final Activity activity, ImageView adView, String adId, boolean clickable) {
		final AdInfo info = getCachedAdInfo(null, adId);
		// Any of these cases resets adStay, so a value left over from an earlier ad never
		// survives.
		if (info == null || adView == null || info.getContent().length() == 0) {
			adStay = 0;
			return;
		}
		// getAge returns 0 when the rule has no age, so adStay is then 0 even though the ad shows.
		adStay = info.getAge();
		ImageFetcherUtils.instanceImageFecher(activity, null, null).loadImage(info.getContent(), adView);
		adView.setVisibility(View.VISIBLE);
		incCounterAsyn(info.getViewCounter());
		incCounterAsyn(info.getView3dCounter());
		if (clickable) {
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					incCounterAsyn(info.getClickCounter());
					incCounterAsyn(info.getClick3dCounter());
					open(activity, info.getUrl());
				}
			});
		}
	}

	private static void open(Activity activity, String url) {
		// A missing "to-uri" gives an empty string, so the click only counts and opens nothing.
		if (url == null || url.length() == 0) {
			return;
		}
		try {
			// ActivityNotFoundException, for example a scheme no app handles, is swallowed and
			// nothing opens.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}

	/** 一个广告位的广告; 时间单位为秒 */
	public static class AdInfo {
		private final JSONObject ad;
		private final JSONObject rule;

		AdInfo(JSONObject ad, JSONObject rule) {
			this.ad = ad;
			// An absent rule becomes an empty object, so getAge and getDelay return 0 instead of
			// failing.
			this.rule = rule == null ? new JSONObject() : rule;
		}

		/** 图片地址或文字 */
		public String getContent() {
			// optString returns "" for a missing key, never null, and callers rely on this for
			// their length checks.
			return ad.optString("content");
		}

		/** 点击打开的地址 */
		public String getUrl() {
			return ad.optString("to-uri");
		}

		public String getViewCounter() {
			return ad.optString("vc-uri");
		}

		public String getView3dCounter() {
			return ad.optString("vc3d-uri");
		}

		public String getClickCounter() {
			return ad.optString("cc-uri");
		}

		public String getClick3dCounter() {
			return ad.optString("cc3d-uri");
		}

		/** 显示多久 */
		public int getAge() {
			return rule.optInt("age");
		}

		/** 多久后显示 */
		public int getDelay() {
			return rule.optInt("delay");
		}
	}
}

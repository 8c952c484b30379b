/*
 * Shows a corner advert over an article. showBottomAd returns early when the static looked flag is
 * set or a stored close time falls on today. Otherwise it reads the cached ad on a worker thread,
 * copies its fields into this object and posts message 1. The handler then draws the advert on the
 * handler's thread and records a show time. hideBottomAd and isInInterval use the activity kept by
 * the last showBottomAd that passed both checks.
 */
package cn.com.zalmelia.android.browser.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BottomAd {
	public static boolean isAdLooked = false;
	private Activity activity;
	private static final Map<String, Long> AD_SHOW_TIME = Collections
			.synchronizedMap(new HashMap<String, Long>());
	public static final String AD_FILE_NAME = "article_bottom";
	public static final String AD_CLOSE_TIME = "article_close_time";
	public static final String AD_LOOKED_TIME = "article_looked_time";

	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so BottomAd must be
	 * created on the UI thread for showCornerAdvert to run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The ad's delay and age are in seconds and become milliseconds here; for example,
			// delay 3 becomes 3000.
			if (msg.what == 1)
				AdUtils.showCornerAdvert(R.id.information_article_advert,
						activity, media, click, delay * 1000, time * 1000,
						viewCounter, view3dCounter, clickCounter,
						click3dCounter);
		};
	};

	private String media;
	private String click;
	private long time;
	private long delay;

	private String viewCounter;
	private String view3dCounter;
	private String clickCounter;
	private String click3dCounter;

	public void showBottomAd(final String channelId, Activity activity) {
		if (isAdLooked)
			return;
		// The default of 0L is a 1970 date, so it never counts as today and a first-time user gets
		// past this check.
		Long closeAdTime = (Long) PreferencesUtils.getPreference(activity,
				AD_FILE_NAME, AD_CLOSE_TIME, 0L);
		if (isToday(closeAdTime)) {
			return;
		}
		// The activity is stored before the thread starts so the handler and hideBottomAd can
		// reach it.
		this.activity = activity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String adId = Config.getAdId("ad-article-bottom");
				AdUtils.AdInfo info = AdUtils.getCachedAdInfo(channelId, adId);
				if (info != null) {
					media = info.getContent();
					click = info.getUrl();
					time = info.getAge();
					delay = info.getDelay();
					viewCounter = info.getViewCounter();
					view3dCounter = info.getView3dCounter();
					clickCounter = info.getClickCounter();
					click3dCounter = info.getClick3dCounter();
					// All fields are written before sendMessage, so by the time the handler runs
					// it reads the values for this ad.
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
					// The key joins ad id, channel id and a dot; for example, ad "A" in channel
					// "12" gives "A12.".
					AD_SHOW_TIME
							.put(adId + channelId + ".", System
									.currentTimeMillis());
				}
			}
		}).start();
	}

	/**
	 * Does nothing if no showBottomAd call got past its early returns, since activity is still
	 * null.
	 */
	public void hideBottomAd() {
		if (activity != null) {
			View view = activity.findViewById(R.id.information_article_advert);
			if (view != null)
				view.setVisibility(View.GONE);
		}
	}

	/**
	 * Two times count as the same day when their yyyy-MM-dd strings match in the device's default
	 * time zone; 23:59 and 00:01 on the next day do not match.
	 */
	public boolean isToday(long time) {
		boolean res = false;
		Date data = new Date(time);
		Date date = new Date(System.currentTimeMillis());
		try {
			if (Date2String(data).equals(Date2String(date)))
				res = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * intervalTime is in seconds. For example, with 60 and a looked time 30 seconds ago, this
	 * returns true.
	 */
	public boolean isInInterval(int intervalTime) {
		Long lookedTime = (Long) PreferencesUtils.getPreference(activity,
				AD_FILE_NAME, AD_LOOKED_TIME, 0L);
		if (System.currentTimeMillis() - lookedTime <= intervalTime * 1000)
			return true;
		else
			return false;
	}

	@SuppressLint("SimpleDateFormat")
	private String Date2String(Date date) throws ParseException {
		// A new formatter is built on each call, and the pattern keeps only day precision.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

}

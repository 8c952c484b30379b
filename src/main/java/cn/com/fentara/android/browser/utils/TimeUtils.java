/*
 * Turns a millisecond timestamp into a short Chinese relative-time label, rounding partial minutes
 * and hours up, and shows a plain year-month-day date once the gap is over three days.
 */
package cn.com.fentara.android.browser.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 处理时间相关的一些函数
 */
public class TimeUtils {

	private static final long _60min = (long) 60 * 60 * 1000;
	private static final long _24h = (long) 24 * 60 * 60 * 1000;
	private static final long _72h = (long) 3 * _24h;
	
	private static final long _1day = _24h;
	private static final long _1h = _60min;
	private static final long _1min = (long) 60 * 1000;
	private static final long _15min = 15 * _1min;
	private static final long _30min = 30 * _1min;
	private static final long _48h = (long) 2 * _24h;
	
	/**
	 * 将传入的时间(时间戳)转换成相对的时间
	 * @param time
	 * @return

	 */
	public static String getTime(long time) {
		long now = System.currentTimeMillis();
		// The gap is an absolute value, so a future time gets the same label as one equally far in
		// the past.
		long millis = Math.abs(now - time);
		
		if(Math.abs(millis) < _15min) { //15分钟以内，显示xx分钟前
			int min = (int) (millis / _1min);
			// Partial minutes round up: 61 seconds is 1 minute plus a remainder, so it shows 2分钟前;
			// a gap of exactly 0 shows 0分钟前.
			if((millis % _1min) != 0) {
				min++;
			}
			
			return min + "分钟前";			
		} else if(millis >= _15min && millis <= _30min) { //显示半个小时前
			return "半个小时前";
		} else if(millis > _30min && millis <= _60min) { //显示1个小时前
			return "一小时前";
		} else if(millis > _1h && millis <= _24h) { //间隔1-24小时，显示xx小时前
			int hours = (int) (millis / _1h);
			
			// 90 minutes is 1 hour plus a remainder, so it shows 2小时前; exactly 3 hours shows 3小时前.
			if((millis % _1h) != 0) {
				hours++;
			}
			
			return hours + "小时前";
		} else if(millis > _1day && millis <= _48h) { //间隔24小时-48小时(一天-两天)，显示昨天
			return "昨天";
		}  else if(millis > _48h && millis <= _72h) { //间隔2-3天，显示前天
			return "前天";
		} else if(millis > _72h) { //间隔3天以上，显示日期
			return getTimeFromStamp(time);
		} else {
			return "";
		}
	}	
	
	/**
	 * 将时间戳转换成正常时间
	 * @param timeMillis
	 * @return
	 */
	public static String getTimeFromStamp(long timeMillis) {
		// The date uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timeMillis);
	}
}

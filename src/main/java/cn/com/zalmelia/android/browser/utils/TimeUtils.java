/*
 * Formats millisecond timestamps for display and converts between strings, Date objects and epoch
 * milliseconds. The three relative-time methods measure the absolute distance from the current
 * clock and pick a Chinese label by range: minutes, half an hour, one hour, a count of hours,
 * yesterday, the day before yesterday, and past 72 hours a full date from getTimeFromStamp or
 * getTimeFromStampWithHour. The string conversions chain through stringToDate, which gives null
 * when parsing fails, and stringToLong turns that null into 0. Every call builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls or threads.
 */
package cn.com.zalmelia.android.browser.utils;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Durations in milliseconds; _24h equals _1day and _1h equals _60min, so the methods can use
	 * either name of a pair with the same result.
	 */
	private static final long _24h = 86400000L;
	private static final long _1day = 86400000L;
	private static final long _72h = 259200000L;
	private static final long _48h = 172800000L;
	private static final long _30min = 1800000L;
	private static final long _15min = 900000L;
	private static final long _1min = 60000L;// 1分钟
	private static final long _1h = 3600000L; // 1小时
	private static final long _60min = 3600000L;

	/**
	 * 时间戳转换为年月日
	 */
	public static String getTimeFromStamp(long timeStamp) {
		// Locale.US fixes the formatting locale whatever the device language, while the time zone
		// stays the device default.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		return format.format(timeStamp);
	}

	/**
	 * 时间戳转换为月
	 */
	public static String getMonth(long timeStamp) {
		SimpleDateFormat format = new SimpleDateFormat("MM", Locale.US);

		return format.format(timeStamp);
	}

	/**
	 * 时间戳转换为日
	 */
	public static String getDay(long timeStamp) {
		SimpleDateFormat format = new SimpleDateFormat("dd", Locale.US);

		return format.format(timeStamp);
	}

	/**
	 * 时间戳转换为年月日时分
	 */
	public static String getTimeFromStampWithHour(long timeStamp) {
		// "HH" is the 0-23 hour field, so a time at midnight prints as 00:00.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.US);

		return format.format(timeStamp);
	}

	/**
	 * 获取时间
	 */
	public static String getTime(long timeStamp) {
		long curTimeStamp = System.currentTimeMillis();
		String result = "";
		// Math.abs makes a timestamp five minutes in the future read the same as one five minutes
		// ago.
		long duration = Math.abs(curTimeStamp - timeStamp);

		if (duration < _15min) {
			// Minutes round up: 90 000 ms gives 1, and the 30 000 ms remainder raises it to 2, so
			// the label is 2分钟前; a duration of exactly 0 gives 0分钟前.
			int time = (int) (duration / _1min);
			if (duration % _1min != 0)
				time++;
			result = time + "分钟前";
		} else if (duration >= _15min && duration <= _30min) {
			result = "半个小时前";
		} else if (duration > _30min && duration <= _60min) {
			result = "1小时前";
		} else if (duration > _60min && duration <= _24h) {
			// Hours also round up: 3 700 000 ms is 1 hour plus 100 000 ms, so time becomes 2;
			// exactly 24 hours still lands here as 24小时前, not 昨天.
			int time = (int) (duration / _1h);
			if (duration % _1h != 0)
				time++;
			result = time + "小时前";
		} else if (duration > _24h && duration <= _48h) {
			result = "昨天";
		} else if (duration > _48h && duration <= _72h) {
			result = "前天";
		} else if (duration > _72h) {
			// Beyond 72 hours only the calendar date is shown, with no time of day.
			result = getTimeFromStamp(timeStamp);
		}

		return result;

	}

	/**
	 * 获取时间，超过三天时显示年月日时分
	 */
	public static String getTimeWithHour(long timeStamp) {
		long curTimeStamp = System.currentTimeMillis();
		String result = "";
		long duration = Math.abs(curTimeStamp - timeStamp);

		if (duration < _15min) {
			int time = (int) (duration / _1min);
			if (duration % _1min != 0)
				time++;
			result = time + "分钟前";
		} else if (duration >= _15min && duration <= _30min) {
			result = "半个小时前";
		} else if (duration > _30min && duration <= _60min) {
			result = "1小时前";
		} else if (duration > _60min && duration <= _24h) {
			// Same rounding as getTime; _60min and _1h hold the same value.
			int time = (int) (duration / _60min);
			if (duration % _60min != 0)
				time++;
			result = time + "小时前";
		} else if (duration > _24h && duration <= _48h) {
			result = "昨天";
		} else if (duration > _48h && duration <= _72h) {
			result = "前天";
		} else if (duration > _72h) {
			// The only difference from getTime: older times keep their hour and minute.
			result = getTimeFromStampWithHour(timeStamp);
		}

		return result;

	}

	/**
	 * 获取详情时间
	 */
	public static String getTime4Detail(long timeStamp) {
		long curTimeStamp = System.currentTimeMillis();
		String result = "";
		long duration = Math.abs(curTimeStamp - timeStamp);

		if (duration < _15min) {
			int time = (int) (duration / _1min);
			if (duration % _1min != 0)
				time++;
			result = time + "分钟前";
		} else if (duration >= _15min && duration <= _30min) {
			result = "半个小时前";
		} else if (duration > _30min && duration <= _60min) {
			// Matches getTime except that the one-hour label uses the character 一 instead of the
			// digit 1.
			result = "一小时前";
		} else if (duration > _60min && duration <= _24h) {
			int time = (int) (duration / _60min);
			if (duration % _60min != 0)
				time++;
			result = time + "小时前";
		} else if (duration > _24h && duration <= _48h) {
			result = "昨天";
		} else if (duration > _48h && duration <= _72h) {
			result = "前天";
		} else if (duration > _72h) {
			result = getTimeFromStamp(timeStamp);
		}
		return result;
	}

	/**
	 * 将字符串转为时间戳
	 */
	public static long stringToLong(String strTime, String formatType)
			throws android.net.ParseException {
		Date date = stringToDate(strTime, formatType); // 字符串转换成date
		// A failed parse comes back as null from stringToDate and is reported as 0, not as an
		// exception.
		if (date == null) {
			return 0;
		} else {
			long currentTime = dateToLong(date); // date转换成long，就获取得到时间戳
			return currentTime;
		}
	}

	/**
	 * 将字符串转为date
	 */
	public static Date stringToDate(String strTime, String formatType)
			throws android.net.ParseException {
		// Unlike the display formatters, this uses the default locale together with whatever
		// pattern the caller passes.
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = null;
		try {
			date = formatter.parse(strTime);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 将时间戳转为字符串
	 */
	public static String longToString(long currentTime, String formatType)
			throws android.net.ParseException {
		Date date = longToDate(currentTime, formatType); // long转date
		String strTime = dateToString(date, formatType); // date转换成字符串
		return strTime;
	}

	/**
	 * 将date转为字符串
	 */
	public static String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	/**
	 * 将时间戳转为date
	 */
	public static Date longToDate(long currentTime, String formatType)
			throws android.net.ParseException {
		// Formatting and then reparsing with the same pattern drops every field the pattern lacks:
		// with "yyyy-MM-dd", a time of 15:30 comes back as midnight of that day.
		Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
		String sDateTime = dateToString(dateOld, formatType); // date类型转成string
		Date date = stringToDate(sDateTime, formatType); // string类型转成date类型
		return date;
	}

	/**
	 * 将date转为时间戳（毫秒）
	 */
	public static long dateToLong(Date date) {
		// The date must be non-null; stringToLong checks for null before it calls this.
		return date.getTime();
	}

	/**
	 * 判断某时间是否是当天
	 */
	public static final boolean isCurrentDay(long seperateTime) {
		long CurrentTime = System.currentTimeMillis();
		// This compares local calendar days in the device's default time zone.
		return getTimeFromStamp(CurrentTime).equals(getTimeFromStamp(seperateTime));
	}

}

/*
 * Builds this week's Monday-to-Sunday range as "yyyy.MM.dd-yyyy.MM.dd". Making Monday the first
 * weekday before selecting Monday makes a Sunday map back six days rather than forward one.
 */
package cn.com.zalmelia.android.browser.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 周排行的时间范围：本周一到本周日
 */
public class CalendarUtil {

	public String initTimeRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
		String begin = format.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		return begin + "-" + format.format(calendar.getTime());
	}
}

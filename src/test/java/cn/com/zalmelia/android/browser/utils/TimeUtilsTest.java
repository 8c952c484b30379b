/*
 * Checks TimeUtils' relative labels a little past each threshold, and that times ten days old use
 * the date form.
 */
package cn.com.zalmelia.android.browser.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilsTest {

	private static String ago(long millis) {
		return TimeUtils.getTime(System.currentTimeMillis() - millis);
	}

	@Test
	public void relativeTimeFollowsItsThresholds() {
		// 90 s gives 2 minutes, and 2 h 1 min gives 3 hours below, so part units count up.
		assertEquals("2分钟前", ago(90_000L));
		assertEquals("半个小时前", ago(20 * 60_000L));
		assertEquals("1小时前", ago(45 * 60_000L));
		assertEquals("3小时前", ago(2 * 3_600_000L + 60_000L));
		assertEquals("昨天", ago(30 * 3_600_000L));
		assertEquals("前天", ago(50 * 3_600_000L));
		long old = System.currentTimeMillis() - 10 * 86_400_000L;
		assertEquals(TimeUtils.getTimeFromStamp(old), TimeUtils.getTime(old));
	}

	@Test
	public void anOldTimeAtMidnightShowsHourZero() {
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, -10);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 5);
		String day = TimeUtils.getTimeFromStamp(midnight.getTimeInMillis());
		// Hour 0 is printed as 00, with a space after the date.
		assertEquals(day + " 00:05", TimeUtils.getTimeWithHour(midnight.getTimeInMillis()));
	}
}

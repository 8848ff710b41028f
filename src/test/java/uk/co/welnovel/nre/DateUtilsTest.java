/*
 * Checks DateUtils arithmetic and formatting against the London clock, across a spring clock
 * change.
 */
package uk.co.welnovel.nre;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

	@Test
	public void addingDaysKeepsTheLondonWallClockAcrossAClockChange() {
		// 08:15 GMT on Saturday 29 March 2025; British Summer Time starts the next night.
		Date saturday = DateUtils.dateFromString("2025-03-29T08:15:00Z");
		Date monday = DateUtils.dateByAddingDays(saturday, 2);

		assertEquals("08:15", DateUtils.getDepartureFormattedTime(monday));
		// Two days across the spring-forward night are 47 real hours, not 48, while the wall clock
		// still reads 08:15.
		assertEquals(2 * 24 - 1, (monday.getTime() - saturday.getTime()) / 3600000);
		assertEquals(java.util.Calendar.MONDAY, DateUtils.dayOfWeek(monday));
	}

	@Test
	public void timeDifferenceIsInWholeHoursAndMinutes() {
		// 95 minutes 59 seconds gives "1h 35m", so seconds are dropped; a reversed pair negates
		// both parts, and a null time gives "-".
		assertEquals("1h 35m", DateUtils.timeDifferenceInHoursAndMinute("2025-03-29T08:15:00Z", "2025-03-29T09:50:59Z"));
		assertEquals("-1h -35m", DateUtils.timeDifferenceInHoursAndMinute("2025-03-29T09:50:00Z", "2025-03-29T08:15:00Z"));
		assertEquals("-", DateUtils.timeDifferenceInHoursAndMinute(null, "2025-03-29T08:15:00Z"));
	}
}

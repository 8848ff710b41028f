/*
 * Pins the exact text NREApp produces for prices, durations, delays, spoken times and repeat-day
 * masks, so a change in wording shows up here.
 */
package uk.co.welnovel.nre;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NREAppFormatTest {

	private static final long MINUTE = 60000;

	@Test
	public void pricesDurationsAndDelaysReadAsTheScreensShowThem() {
		// Prices are in pence: 5 gives "£0.05", and 123400 gives "£1234.00" with no thousands
		// separator.
		assertEquals("£0.00", NREApp.formatPrice(0));
		assertEquals("£0.05", NREApp.formatPrice(5));
		assertEquals("£12.50", NREApp.formatPrice(1250));
		assertEquals("£1234.00", NREApp.formatPrice(123400));

		assertEquals("0m", NREApp.formatDuration(0));
		// Negative durations clamp to "0m", and 59 min 59.999 s truncates to "59m"; from an hour
		// up, minutes pad to two digits.
		assertEquals("0m", NREApp.formatDuration(-5 * MINUTE));
		assertEquals("59m", NREApp.formatDuration(59 * MINUTE + 59999));
		assertEquals("1h 00m", NREApp.formatDuration(60 * MINUTE));
		assertEquals("2h 05m", NREApp.formatDuration(125 * MINUTE));
		assertEquals("0 minutes", NREApp.formatDurationAccessibility(0));
		// Spoken durations switch to singular at 1 and leave out a zero minutes part, as "1 hour"
		// shows.
		assertEquals("1 minute", NREApp.formatDurationAccessibility(MINUTE));
		assertEquals("1 hour", NREApp.formatDurationAccessibility(60 * MINUTE));
		assertEquals("2 hours 1 minute", NREApp.formatDurationAccessibility(121 * MINUTE));
		assertEquals("1 hour 45 minutes", NREApp.formatDurationAccessibility(105 * MINUTE));

		assertEquals("0 mins", NREApp.formatDelay(0));
		assertEquals("1 min", NREApp.formatDelay(1));
		assertEquals("12 mins", NREApp.formatDelay(12));
		assertEquals("1 minute", NREApp.formatDelayAccessibility(1));
		assertEquals("7 minutes", NREApp.formatDelayAccessibility(7));
	}

	@Test
	public void timesAndRepeatDaysReadAsTheScreensShowThem() {
		// Spoken times drop a leading zero, say "oh" before a single-digit minute and "hundred" on
		// the hour; other text passes through unchanged.
		assertEquals("9 oh 5", NREApp.formatTimeAccessibility("09:05"));
		assertEquals("14 hundred", NREApp.formatTimeAccessibility("14:00"));
		assertEquals("0 hundred", NREApp.formatTimeAccessibility("00:00"));
		assertEquals("18 45", NREApp.formatTimeAccessibility("18:45"));
		assertEquals("Cancelled", NREApp.formatTimeAccessibility("Cancelled"));

		// Bits as the alert screen adds them: Mon 1, Tue 2 ... Sun 64.
		assertEquals("Every day", NREApp.daysOfWeekFormat(127));
		assertEquals("Weekdays", NREApp.daysOfWeekFormat(1 + 2 + 4 + 8 + 16));
		assertEquals("Weekends", NREApp.daysOfWeekFormat(32 + 64));
		assertEquals("Mon, Wed, Fri", NREApp.daysOfWeekFormat(1 + 4 + 16));
		assertEquals("Sun", NREApp.daysOfWeekFormat(64));
		// 63 has every bit but Sunday's, so no group name fits and the days are listed.
		assertEquals("Mon, Tue, Wed, Thu, Fri, Sat", NREApp.daysOfWeekFormat(63));
	}
}

/*
 * Formats Date values as text and parses that text back, always in the zone
 * DateUtils.DEFAULT_TIME_ZONE. Two shared SimpleDateFormat instances are reused across calls.
 * Every method that touches them is static synchronized, so setting the zone and then formatting
 * or parsing runs as one step under the class lock. The " at HH:mm" form builds a new formatter on
 * each call, so it takes no lock.
 */
package uk.co.welnovel.nre.util.general;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.welnovel.nre.DateUtils;

public final class DateTimeFormattingHelper {

    private DateTimeFormattingHelper() {

    }

    /**
     * Shared by the full-date formatting and parsing methods. It is only used inside synchronized
     * methods because a SimpleDateFormat keeps mutable state between calls.
     */
    private static final SimpleDateFormat FULL_DATE_AND_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private static final SimpleDateFormat ONLY_TIME_WITHOUT_SECONDS_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Returns null for a null date instead of formatting it.
     */
    public static synchronized String getFullDateFormatString(Date dateTime) {
        if (NullOrEmptyChecker.isNotNull(dateTime)) {
            FULL_DATE_AND_TIME_FORMAT.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
            return FULL_DATE_AND_TIME_FORMAT.format(dateTime);
        }
        return null;
    }

    public static String getDateTimeFormatWithHoursAndMinutes(Date dateTime) {
        // The quoted literal is copied into the output, so a time of 09:30 gives " at 09:30". The
        // formatter is local, so concurrent callers share nothing.
        SimpleDateFormat serviceDateFormat = new SimpleDateFormat("' at 'HH:mm", Locale.UK);
        serviceDateFormat.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
        return serviceDateFormat.format(dateTime);
    }

    public static Date getDateForFullDateFormatStringFromZeroPosition(String dateTime) {
        // Parsing starts at index 0. The ParsePosition form of parse returns null on text that
        // does not match, rather than throwing.
        return getDateForFullDateFormatString(dateTime, new ParsePosition(0));
    }

    private static synchronized Date getDateForFullDateFormatString(String dateTime, ParsePosition pp) {
        FULL_DATE_AND_TIME_FORMAT.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
        return FULL_DATE_AND_TIME_FORMAT.parse(dateTime, pp);
    }

    /**
     * Drops the seconds, so 14:05:59 gives "14:05". A null date gives null.
     */
    public static synchronized String getTimeWithoutSeconds(Date dateTime) {
        if (NullOrEmptyChecker.isNotNull(dateTime)) {
            ONLY_TIME_WITHOUT_SECONDS_FORMAT.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
            return ONLY_TIME_WITHOUT_SECONDS_FORMAT.format(dateTime);
        }
        return null;
    }

}

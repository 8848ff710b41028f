/*
 * Date and time helpers that pin Calendar arithmetic and SimpleDateFormat output to London time
 * with the UK locale. The Date-based methods use java.util Calendar and SimpleDateFormat, while
 * the String overloads parse with Joda-Time. nextSaturdayDate and nextSundayDate are built on
 * dayOfWeek and dateByAddingDays. The format getters return a new formatter on every call, whereas
 * the Date overload of getDepartureFormattedTime builds one formatter on its first call and reuses
 * it afterwards.
 */
package uk.co.welnovel.nre;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DateUtils
{
    /**
     * Every Calendar and SimpleDateFormat here is set to this zone, so results follow London
     * wall-clock time, including the clock changes.
     */
    public static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone("Europe/London");
    public static final String DEFAULT_TIME_ZONE_STRING = "Europe/London";
    public static final String DATE_FORMAT_HH_MM = "HH:mm";
    public static final String DATE_FORMAT_HHMM = "HHmm";
    public static final String DATE_FORMAT_DD_MMMM = "dd MMMM";
    /**
     * Shared by every call of getDepartureFormattedTime(Date); it stays null until the flag below
     * is set.
     */
    private static SimpleDateFormat departureTimeFormat;
    private static boolean departureTimeFormatInitialize = false;

    public static String getDepartureFormattedTime(Date date)
    {
        if (date == null)
            return "";
        else
        {
            // The formatter is created on the first non-null call only; later calls reuse the same
            // instance.
            if (!departureTimeFormatInitialize)
            {
                departureTimeFormat = new SimpleDateFormat("HH:mm", Locale.UK);
                departureTimeFormat.setTimeZone(DEFAULT_TIME_ZONE);
                departureTimeFormatInitialize = true;
            }
            return departureTimeFormat.format(date);
        }
    }

    public static String getDepartureFormattedTime(String date)
    {
        if (date == null)
        {
            return "";
        }

        // Joda parses the string and formats it in Joda's default zone, not DEFAULT_TIME_ZONE, so
        // the hour shown follows that default.
        return new DateTime(date).toString(DATE_FORMAT_HH_MM, Locale.UK);
    }

    public static String timeDifferenceInHoursAndMinute(String stringDateFrom, String stringDateTo)
    {
        // "-" is returned when either end is missing, so callers always get something they can
        // display.
        if (stringDateFrom == null || stringDateTo == null)
        {
            return "-";
        }

        DateTime dt1 = new DateTime(stringDateFrom);
        DateTime dt2 = new DateTime(stringDateTo);
        Duration dr = new Duration(dt1, dt2);
        long m = dr.getStandardMinutes();
        // Whole minutes are split into hours and a remainder. For example, 95 minutes gives "1h
        // 35m". A negative span of -95 gives "-1h -35m".
        return (m / 60) + "h " + m % 60 + "m";
    }
    
    public static SimpleDateFormat getSimpleDateFormat_HH_mm()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_HH_MM, Locale.UK);
        dateFormat.setTimeZone(DEFAULT_TIME_ZONE);
        return dateFormat;
    }

    public static SimpleDateFormat getSimpleDateFormat_HHmm()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_HHMM, Locale.UK);
        dateFormat.setTimeZone(DEFAULT_TIME_ZONE);
        return dateFormat;
    }

    public static SimpleDateFormat getSimpleDateFormatDDMMMM()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_DD_MMMM, Locale.UK);
        dateFormat.setTimeZone(DEFAULT_TIME_ZONE);
        return dateFormat;
    }    

    public static SimpleDateFormat getSimpleDateFormat(String formatString)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.UK);
        formatter.setTimeZone(DEFAULT_TIME_ZONE);
        return formatter;
    }

    public static boolean isDateInPast(Date testDate)
    {
        // A null date counts as past. Otherwise a date is past only if it is strictly earlier than
        // now, so an equal instant returns false.
        boolean inPast = false;
        if (testDate != null)
        {
            Calendar now = Calendar.getInstance(Locale.UK);
            now.setTimeZone(DEFAULT_TIME_ZONE);
            inPast = now.getTime().after(testDate);
        }
        else
        {
            inPast = true;
        }

        return inPast;
    }

    public static Date now()
    {
        Calendar now = Calendar.getInstance(Locale.UK);
        now.setTimeZone(DEFAULT_TIME_ZONE);
        return now.getTime();
    }

    public static Date dateFromString(String dateString)
    {
        DateTime dt = new DateTime(dateString);
        return dt.toDate();
    }

    /**
     * The result uses Calendar's numbering, from 1 for Sunday to 7 for Saturday, judged in London
     * time.
     */
    public static int dayOfWeek(Date date)
    {
        Calendar dayOfDateWeek = Calendar.getInstance(Locale.UK);
        dayOfDateWeek.setTimeZone(DEFAULT_TIME_ZONE);
        dayOfDateWeek.setTime(date);
        return dayOfDateWeek.get(Calendar.DAY_OF_WEEK);
    }

    public static Date dateByAddingDays(Date date, int daysToAdd)
    {
        Calendar modifiedCalendar = Calendar.getInstance(Locale.UK);
        modifiedCalendar.setTimeZone(DEFAULT_TIME_ZONE);
        modifiedCalendar.setTime(date);
        // Adds calendar days, not 24-hour blocks, so the wall-clock time is kept across a clock
        // change. A negative count moves backwards.
        modifiedCalendar.add(Calendar.DATE, daysToAdd);
        return new Date(modifiedCalendar.getTimeInMillis());
    }
    
    public static Date nextSaturdayDate(Date currentDate)
    {
        int dayCurrentWeek = dayOfWeek(currentDate);
        // SATURDAY is 7. For a Wednesday (4), this adds 3 days. On a Saturday it adds 0, so the
        // same date comes back.
        int daysToAdd = Calendar.SATURDAY - dayCurrentWeek;
        return dateByAddingDays(currentDate, daysToAdd);
    }

    public static Date nextSundayDate(Date currentDate)
    {
        int dayCurrentWeek = dayOfWeek(currentDate);
        // 8 minus the weekday number. For a Sunday (1), this adds 7 and gives the following
        // Sunday. For a Saturday (7), it adds 1.
        int daysToAdd = (Calendar.SATURDAY + 1) - dayCurrentWeek;
        return dateByAddingDays(currentDate, daysToAdd);
    }

}

package uk.co.welnovel.nre.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;

/**
 * Helper class to help contain all methods that can be used by all
 * sub-fragments within the Journey Planner Fragment.
 */
public final class JourneyPlannerFragmentHelper {
  /**
   * Last train is looked up at 02:25 on the following day, and first train at 02:30 on the chosen
   * day.
   */
  public static final int LAST_TRAIN_MINUTES = 25;
  public static final int LAST_TRAIN_HOURS = 2;
  public static final int FIRST_TRAIN_MINUTES = 30;
  public static final int FIRST_TRAIN_HOURS = 2;
  /**
   * 29 * 60 * 1000 = 1,740,000 ms.
   */
  public static final int MILLI_SEC_FOR_29_MINS = 29 * 60 * 1000;
  public static final int FIVE = 5;

  private JourneyPlannerFragmentHelper() {
    // Private constructor to hide the implicit public one.
  }

  /**
   * Gets a time with minutes value divisible by five.
   * 
   * @param additionalHourToAdd
   *          extra hour to add from now
   * @return time with minutes value divisible by five
   */
  public static Date getTimeWithFiveMinsAccuracy(int additionalHourToAdd) {

    Calendar calender = Calendar.getInstance(Locale.UK); // calender set to
                                                         // current time
    calender.set(Calendar.MINUTE, getMinutesValueAsDivisibleByFive(calender));
    // Seconds and milliseconds are kept from the current time. A minute value of 60 rolls into the
    // next hour because Calendar is lenient.
    calender.add(Calendar.HOUR, additionalHourToAdd);
    return calender.getTime();
  }

  /**
   * Uses the supplied time to calculate a time with minutes divisible by five
   * 
   * @param calender
   *          current time
   * @return minutes value divisible by five
   */
  protected static int getMinutesValueAsDivisibleByFive(Calendar calender) {
    int minutes = calender.get(Calendar.MINUTE); // minutes value of current
                                                 // time

    // Getting required minutes (divisible by five)
    double tempMin = Math.ceil((minutes / FIVE)+1);
    // Always the next multiple of five strictly after now, since the division is integral: 10
    // gives 15, 12 gives 15, 57 gives 60.
    minutes = (int) (tempMin * FIVE);
    return minutes;
  }

  /**
   * Returns true if the given date is today.
   * 
   * @param date
   * @return
   */
  protected static boolean isToday(Date date) {
    // create a JodaTime date from the non-joda date
    DateTime dateBeingChecked = new DateTime(date);
    // create a JodaTime date for the current date/time
    DateTime todaysDate = DateTime.now();
    // Fields are compared in the default time zone, so "today" follows the device clock.
    return ((dateBeingChecked.getDayOfMonth() == todaysDate.getDayOfMonth())
        && (dateBeingChecked.getMonthOfYear() == todaysDate.getMonthOfYear()) && (dateBeingChecked.getYear() == todaysDate
        .getYear()));
  }

  /**
   * Formats the date string for the section pane indicator.
   * 
   * @param date
   * @param isTime
   *          If time does not need to be displayed
   * 
   * @return The formatted string.
   */
  public static String getDateString(Date date, boolean isTime) {
    // If date is today, use the string Today to indicate
    String dateString = "";
    if (isToday(date)) {
      dateString = "Today";
    } else {
      SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM", Locale.UK);
      dateString = sdf.format(date);
    }

    // Does this need the time as well?
    if (!isTime) {
      // The time is appended only when isTime is false, with no separator added here.
      dateString = dateString + DateTimeFormattingHelper.getDateTimeFormatWithHoursAndMinutes(date);
    }

    return dateString;

  }

  /**
   * Returns true if the given date is in the past.
   * 
   * A 29 minute leeway is allowed.
   * 
   * @param date
   * @return
   */
  public static boolean isPast(Date date) {
    // create a Date for the current date/time
    Calendar calendar = Calendar.getInstance(Locale.UK);

    // subtract 29 minutes
    calendar.setTimeInMillis(calendar.getTimeInMillis() - MILLI_SEC_FOR_29_MINS);

    // Dates within the last 29 minutes count as not past. At 10:00, 09:40 is not past but 09:30
    // is.
    Date todaysDate = calendar.getTime();

    // check if date we are testing is before our adjusted date
    return (date.getTime() < todaysDate.getTime());
  }

  /**
   * Using the date and time mode, returns an updated timestamp based on date
   * (ignores time ) and time mode (which hours and minutes used).
   * 
   * @param dateTime
   *          the date to be updated
   * @param timeMode
   *          Now or first train, time mode
   * @return updated date
   */

  public static Date updateTempTimeStamp(final Date dateTime, PostcodeJourneyPlanRequest.TimeModeEnum timeMode) {

    // Starts from now. For time modes other than first and last train, the current time is
    // returned and dateTime is ignored.
    final Date tempTimeStamp = new Date();
    int day = tempTimeStamp.getDate(), month = tempTimeStamp.getMonth(), year = tempTimeStamp.getYear();
    if (dateTime != null) {
      day = dateTime.getDate();
      month = dateTime.getMonth();
      year = dateTime.getYear();
    }
    if (timeMode == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY) {        
        tempTimeStamp.setDate(1);
        tempTimeStamp.setYear(year);
        tempTimeStamp.setMonth(month);
        tempTimeStamp.setDate(day);
        // Seconds and milliseconds are carried over from the current time.
        tempTimeStamp.setHours(FIRST_TRAIN_HOURS);
        tempTimeStamp.setMinutes(FIRST_TRAIN_MINUTES);
    } else if (timeMode == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY) {
        tempTimeStamp.setDate(1);
        tempTimeStamp.setYear(year);
        tempTimeStamp.setMonth(month);
        // Incrementing past the month end, for example 31 to 32, rolls into the next month through
        // Date's lenient normalisation.
        tempTimeStamp.setDate(++day);
        tempTimeStamp.setHours(LAST_TRAIN_HOURS);
        tempTimeStamp.setMinutes(LAST_TRAIN_MINUTES);
    }
    return tempTimeStamp;
  }
}

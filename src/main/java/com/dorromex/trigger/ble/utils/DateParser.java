package com.dorromex.trigger.ble.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class provides a local format to parse a Date from a valid JSON timestamp.
 * This utility transforms the time format from the timestamp of a trigger in the JSON library into
 * a java.util.Date object.
 *
 */
public class DateParser {

    private static final String TAG = DateParser.class.getSimpleName();
    private static final String TRIGGER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * SimpleDateFormat holds mutable state, so the methods below use it only while holding the
     * lock on DATE_FORMAT.
     */
    public static final SimpleDateFormat DATE_FORMAT;

    static {
        // The pattern has no zone field. With the zone fixed to UTC, text is read and written as
        // UTC whatever the device zone is.
        DATE_FORMAT = new SimpleDateFormat(TRIGGER_TIME_FORMAT, Locale.UK);
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Transform a String that represents a date with a precise format into a Date object.
     *
     * @param newDate
     *        String representation of the Date.
     * @return
     *        Date object built from the String.
     */
    public synchronized Date fromStringToDate(String newDate) {
        Date date = null;

        // Null or empty input gives null, and unparseable input gives null after logging. Text
        // after a parsable prefix is ignored.
        if((newDate != null) && (newDate.length() > 0)) {
            try {
                synchronized (DATE_FORMAT) {
                    date = DATE_FORMAT.parse(newDate);
                }
            }
            catch (ParseException pex) {
                Log.d(TAG, "Unable to parse string into a valid date.");
            }
        }

        return date;
    }

    /**
     * Transform a Date into a String builded with a precise format.
     *
     * @param newDate
     *        A Date that will be represented in a string.
     * @return
     *        A String that contains a formatted representation of the date.
     */
    public synchronized String fromDateToString(Date newDate) {
        // A null date gives an empty string, not null.
        if (newDate == null) {
            return "";
        }
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(newDate);
        }
    }
}

package com.dorromex.trigger.ble.model;

import android.util.Log;

import com.dorromex.trigger.ble.utils.TimeHelperImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerScheduleParser {

    private static final String TAG = TriggerScheduleParser.class.getSimpleName();

    private static final String KEY_TRIGGER_SCHEDULE = "schedule";
    private static final String KEY_TRIGGER_START_DATE = "start_at";
    private static final String KEY_TRIGGER_END_DATE = "end_at";

    private TimeZone mUtcTimezone;

    String[] mFormats = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssZZZZ",
            "yyyy-MM-dd'T'HH:mm:ss"
    };

    public TriggerScheduleParser() {
        mUtcTimezone = new TimeHelperImpl().getTimeZoneUtc();
    }

    /**
     * Create a TriggerSchedule object from a json object.
     *
     * @param json The json to parse
     * @return A TriggerSchedule representing the json, or null if there is no schedule
     * @throws JSONException thrown if the json is malformed
     */
    public TriggerSchedule fromJson(String json) throws JSONException {
        if(json != null && json.length() > 0) {
            JSONObject obj = new JSONObject(json);
            JSONObject schedule = obj.optJSONObject(KEY_TRIGGER_SCHEDULE);

            if (schedule != null) {
                Date startDate = getDateFromScheduleInformation(schedule, KEY_TRIGGER_START_DATE);
                Date endDate = getDateFromScheduleInformation(schedule, KEY_TRIGGER_END_DATE);

                return new TriggerSchedule(startDate, endDate);
            }
        }

        return null;
    }

    /**
     * Helper method to parse a date string embedded in a JSONObject
     * @param scheduleJson the JSONObject containing the date string
     * @param scheduleKey The key of the String included in the JSONObject
     * @return The Date object. Note null may occur for an invalid/malformed date string
     */
    private Date getDateFromScheduleInformation(JSONObject scheduleJson, String scheduleKey) {
        String scheduledDateStr = scheduleJson.optString(scheduleKey);
        return fromStringToDate(scheduledDateStr);
    }

    public String fromDateToString(Date date) {
        String dateString = "";

        if(date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(mFormats[0], Locale.US);
            sdf.setTimeZone(mUtcTimezone);
            dateString = sdf.format(date);
        }

        return dateString;
    }

    public Date fromStringToDate(String date) {
        Date parsedDate = null;

        if(date != null && !date.isEmpty()) {
            for (String format : mFormats) {

                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                sdf.setTimeZone(mUtcTimezone);

                try {
                    parsedDate = sdf.parse(date);
                } catch (ParseException e) {
                    Log.d(TAG, "Unable to parse string into a valid date: " + date);
                }

                if (parsedDate != null) {
                    break;
                }
            }
        }
        return parsedDate;
    }
}

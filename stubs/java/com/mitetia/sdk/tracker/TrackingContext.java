/*
 * Stand-in for the survey SDK's tracker (its real one talks to the SDK maker's survey servers,
 * which cannot be had here). It keeps the launch count, significant-event counts and custom
 * values in the app's preferences and logs when a survey would be offered; it shows no survey.
 */
package com.mitetia.sdk.tracker;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.mitetia.sdk.configuration.Configuration;

public class TrackingContext {
    private static final String TAG = "FORESEE_TRACKER";
    private static final String PREFS = "foresee_tracker";
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String EVENT_PREFIX = "event_";
    private static final String CPP_PREFIX = "cpp_";
    /** Launches after which the user is eligible for a survey. */
    private static final int LAUNCHES_BEFORE_SURVEY = 3;

    private static TrackingContext instance;

    private final SharedPreferences prefs;

    private TrackingContext(Application application) {
        prefs = application.getSharedPreferences(PREFS, 0);
    }

    /**
     * Counts one launch of the app; true when the tracker is running.
     */
    public static boolean start(Application application, Configuration configuration) {
        if (instance == null) {
            instance = new TrackingContext(application);
        }
        instance.prefs.edit().putInt(LAUNCH_COUNT, instance.prefs.getInt(LAUNCH_COUNT, 0) + 1).commit();
        return true;
    }

    public static TrackingContext Instance() {
        return instance;
    }

    /**
     * Logs whether the launch count makes the user eligible for a survey.
     */
    public void checkState() {
        int launches = prefs.getInt(LAUNCH_COUNT, 0);
        Log.d(TAG, launches >= LAUNCHES_BEFORE_SURVEY
                ? "Eligible for a survey after " + launches + " launches"
                : "Not eligible for a survey yet: " + launches + " launches");
    }

    public void triggerInvitation(String surveyId) {
        Log.d(TAG, "Invitation for survey " + surveyId);
    }

    public void triggerSurvey(String surveyId) {
        Log.d(TAG, "Survey " + surveyId);
    }

    public void incrementSignificantEventsCountWithKey(String key) {
        prefs.edit().putInt(EVENT_PREFIX + key, prefs.getInt(EVENT_PREFIX + key, 0) + 1).commit();
    }

    public void addCPPValue(String key, String value) {
        prefs.edit().putString(CPP_PREFIX + key, value).commit();
    }

    public void removeCPPValue(String key) {
        prefs.edit().remove(CPP_PREFIX + key).commit();
    }

    /**
     * Forgets launches, events and custom values.
     */
    public void resetAll() {
        prefs.edit().clear().commit();
    }
}

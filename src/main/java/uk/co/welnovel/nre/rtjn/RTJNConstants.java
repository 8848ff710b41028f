package uk.co.welnovel.nre.rtjn;

/**
 *  Constants classes for Real Time Journey Notifications includes constants required by GeoFencing, and notification.
 */
public final class RTJNConstants {

    /** GeoFencing radius in meter, which will be used in adding/removing region to GeoFencing */
    public static final int RADIUS_IN_MITURES = 200;

    /** GeoFencing time duration in milliseconds */
    public static final long MILLISCONDS_FOR_FIVE_YEAR = 150000000000L;

    /** Constants used to construction region id by concatenating two station CRS code */
    public static final String ID_CONSTANT = "-";

    /** Preferences Constants for show my next train (no prefix) */
    public static final String PREF_SHOW_MY_NEXT_TRAIN = "pref_show_my_next_train";
    /** Preferences Default value if not present for {@value #PREF_SHOW_MY_NEXT_TRAIN}*/
    public static final boolean PREF_SHOW_MY_NEXT_TRAIN_DEFAULT = false;

    /** hidden Preferences Constant for last called home station/work date for service:home_work_station (in milliseconds) */
    public static final String PREF_LAST_CALLED_HOME_OR_WORK_STATION = "last_called_home_work_station";
    /** hidden Preferences Constant for last called geo fencing date for service:home_work_station (in long milliseconds) */
    public static final String PREF_LAST_CALLED_GEO_FENCING = "last_called_geo_fencing";
    /** hidden Preferences Constant for flag whether last geo fencing was stored as home station */
    public static final String PREF_LAST_STORED_HOME_STATION = "last_stored_home_station";
    /** hidden Preferences Constant for flag whether last geo fencing was stored as work station */
    public static final String PREF_LAST_STORED_WORK_STATION = "last_stored_work_station";
    /** hidden Preferences Constant for search string for last geo fencing for service:home_work_station (String no prefix) */
    public static final String PREF_LAST_STORED_GEO_FENCING_STRING = "last_stored_geo_fencing_string";
    /** hidden Preferences Constant for geo fencing notification id */
    public static final String PREF_GEO_FENCING_ALERT_ID = "geo_fencing_alert_id";
    /** Preference key for next train after */
    public static final String PREF_NEXT_TRAIN_AFTER = "next_train_after";
    /** Can be used to start next train after from 3 minutes. */
    public static final int START_NEXT_TRAIN_AFTER = 3;
    /** Used to end next train after at 20 minutes */
    public static final int END_NEXT_TRAIN_AFTER = 20;
    /** Shared preference key using which analytics will cache JSON string in system preferences.*/
    public static final String PREF_ANALYTICS_JSON_STRING = "analytics_json_string";
 
    /**
     * This class doesn't have a public constructor, so to prevent it from getting initiated.
     */
    private RTJNConstants() {

    }
}

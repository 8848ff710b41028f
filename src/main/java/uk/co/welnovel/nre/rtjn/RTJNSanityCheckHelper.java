/*
 * Decides whether a geofence trigger ID, made of an origin CRS, a '-' and a destination CRS,
 * should lead to a real time journey lookup, so that repeated triggers are held back.
 * callRTJPAfterSanityCheck parses the ID into static fields and loads the home and work stations
 * from the database. It then compares the ID with the last trigger ID, last trigger date and last
 * home-or-work date kept by GeoFencingSharedPreferenceHelper. Every accepted trigger goes through
 * sendNotificationAndSetRequiredAsSystemPreference, which updates those saved values and then
 * calls the journey planning web service; rejected triggers only reach the debug notifier.
 */
package uk.co.welnovel.nre.rtjn;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Station;

/**
 * To sanity check received real time journey notification before using them to avoid not needed
 * notifications.
 */
public final class RTJNSanityCheckHelper {

    /**
     * Reloaded from the database on every parse; null when no home or work station is set, which
     * makes the matching origin check false.
     */
    private static Station                  homeStation     = null;
    private static Station                  workStation     = null;

    /**
     * Origin and destination codes of the ID being checked, rewritten by each call and read by the
     * private checks.
     */
    private static String fromStationCRS = null;
    private static String                   toStationCRS    = null;

    private RTJNSanityCheckHelper() {

    }

    /**
     * A same-origin trigger arriving less than this many seconds after the last trigger is sent
     * straight away.
     */
    public static final int SAME_ORIGIN_VALID_DUARATION_IN_SECONDS = 6;
    /**
     * 180 minutes that must pass since the last home-or-work alert before a home-to-work or
     * work-to-home trigger is sent.
     */
    public static final int                 HOME_WORK_STATIONS_DURATION_IN_MINUTES = 3 * 60;
    public static final int SAME_REGION_DURATION_IN_MINUTES = 3;
    private static final int FROM_INDEX = 0;
    private static final int TO_INDEX = 1;

    /**
     * Centralised method to decide whether I should send real time notification or not.
     */
    public static void callRTJPAfterSanityCheck(String geoFencingString) {
        // return straight away when the ID is missing or has no "-" separator
        if(isGeoFencingIDValid(geoFencingString)) {
            return;
        }

        // Must run before every check below, since they all read the parsed codes and stations.
        fillFromAndToStationCRSAndHomeWorkStations(geoFencingString);
        // With no saved ID the alert always goes out. Example: a saved 'ABC-XYZ' and a new
        // 'ABC-DEF' take the same-origin branch, which sends within 6 seconds of the last trigger
        // and otherwise applies the duration checks. A different origin is held back only when it
        // is a home/work pattern inside 180 minutes.
        if (GeoFencingSharedPreferenceHelper.getLastGeoFencingString() != null) {
            if (GeoFencingSharedPreferenceHelper.getLastGeoFencingString().equals(geoFencingString)) {
                sendNotificationForValidDuration(geoFencingString);
            } else if (lastSavedOriginIsSameAsCurrentOrigin()) {
                if (isValidLastDurationForMultipleAlerts()) {
                    sendNotificationAndSetRequiredAsSystemPreference(geoFencingString);
                } else {
                    sendNotificationForValidDuration(geoFencingString);
                }
            } else if (isValidToCheckForHomeWorkDuration()) {
                if (isValidHomeAndWorkStationDuration()) {
                    sendNotificationAndSetRequiredAsSystemPreference(geoFencingString);
                } else {
                    String message = "Not valid Home and work duration for " + geoFencingString;
                    RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(message);
                }
            } else {
                sendNotificationAndSetRequiredAsSystemPreference(geoFencingString);
            }
        } else {
            sendNotificationAndSetRequiredAsSystemPreference(geoFencingString);
        }
    }

    /**
     * True when the origin is the home station and the preferences report a saved work station, or
     * the other way round. It reads the parsed fields, so it needs a prior parse.
     */
    public static boolean isValidToCheckForHomeWorkDuration() {
        return (isFromStationCRSIsEqualToHomeStation() && GeoFencingSharedPreferenceHelper
                .isLastWorkStationSaved()) || (isFromStationCRSIsEqualToWorkStation() &&
                GeoFencingSharedPreferenceHelper.isLastHomeStationSaved());
    }

    /**
     * Returns true when the ID is unusable, meaning null or containing no '-', so callers treat
     * true as the reason to stop.
     */
    public static boolean isGeoFencingIDValid(String geoFencingString) {
        return geoFencingString == null || !geoFencingString.contains("-");
    }

    /**
     * Used for repeated IDs: a home/work pattern needs more than 180 minutes since the last
     * home-or-work alert, and any other ID needs more than 3 minutes since the last trigger.
     */
    private static void sendNotificationForValidDuration(String geoFencingString) {
        if (isValidToCheckForHomeWorkDuration()) {
            if (isValidHomeAndWorkStationDuration()) {
                sendNotificationAndSetRequiredAsSystemPreference(geoFencingString);
            } else {
                String message = "Not valid Home and work duration for " + geoFencingString;
                RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(message);
            }
        } else {
            if (isValidLastDuration()) {
                sendNotificationAndSetRequiredAsSystemPreference(geoFencingString);
            } else {
                String message = "Not valid region duration for " + geoFencingString;
                RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(message);
            }
        }
    }

    /**
     * Substring match on the origin plus '-': a saved 'ABC-XYZ' matches a new origin 'ABC'.
     */
    private static boolean lastSavedOriginIsSameAsCurrentOrigin() {
        return GeoFencingSharedPreferenceHelper.getLastGeoFencingString() != null &&
                GeoFencingSharedPreferenceHelper.getLastGeoFencingString().contains(fromStationCRS + "-");
    }

    private static void fillFromAndToStationCRSAndHomeWorkStations(String geoFencingString) {
        // Expects text after the first '-': 'ABC-' splits into one element, and reading TO_INDEX
        // then throws ArrayIndexOutOfBoundsException; parts after a second '-' are ignored.
        String[] stations = geoFencingString.split("-");
        fromStationCRS = stations[FROM_INDEX];
        toStationCRS = stations[TO_INDEX];

        homeStation = NREApp.getDatabase().getHomeStation();
        workStation = NREApp.getDatabase().getWorkStation();
    }

    private static void sendNotificationAndSetRequiredAsSystemPreference(String geoFencingString) {
        Date now = new Date();
        // Home is tested first, so if home and work share a code, only the home marker is saved.
        // The home-or-work date changes only for those two origins, while the general date and ID
        // are saved on every send, before the web service call.
        if (isFromStationCRSIsEqualToHomeStation()) {
            GeoFencingSharedPreferenceHelper.setLastGeoFencingAsHomeStation();
            GeoFencingSharedPreferenceHelper.setLastHomeOrWorkStationDate(now);

        } else if (isFromStationCRSIsEqualToWorkStation()) {
            GeoFencingSharedPreferenceHelper.setLastGeoFencingAsWorkStation();
            GeoFencingSharedPreferenceHelper.setLastHomeOrWorkStationDate(now);
        }
        GeoFencingSharedPreferenceHelper.setLastGeoFencingDate(now);
        GeoFencingSharedPreferenceHelper.setLastGeoFencingString(geoFencingString);

        RTJNJourneyPlanningHelper
                .callRealRealtimeWebservice(fromStationCRS, toStationCRS);
    }

    private static boolean isFromStationCRSIsEqualToHomeStation() {
        return homeStation != null && fromStationCRS.equals(homeStation.getCRS());
    }

    private static boolean isFromStationCRSIsEqualToWorkStation() {
        return workStation != null && fromStationCRS.equals(workStation.getCRS());
    }

    private static boolean isValidHomeAndWorkStationDuration() {
        Date lastSavedHomeOrWorkDate = GeoFencingSharedPreferenceHelper
                .getLastHomeOrWorkStationDate();
        // A missing date means no alert. Minutes are truncated, so 180 minutes 59 seconds gives
        // 180, which is not greater than 180 and is rejected; 181 passes.
        return lastSavedHomeOrWorkDate != null &&
                getSuppliedDatesTimeDifferenceWithNowInMinutes(lastSavedHomeOrWorkDate) >
                        HOME_WORK_STATIONS_DURATION_IN_MINUTES;
    }

    private static boolean isValidLastDuration() {
        Date lastSavedGeoFencingDate = GeoFencingSharedPreferenceHelper
                .getLastGeoFencingDate();
        // A missing date rejects; 3 minutes 59 seconds truncates to 3 and is rejected, and 4
        // minutes passes.
        return lastSavedGeoFencingDate != null &&
                getSuppliedDatesTimeDifferenceWithNowInMinutes(lastSavedGeoFencingDate) > 3;
    }

    private static boolean isValidLastDurationForMultipleAlerts() {
        Date lastSavedGeoFencingDate = GeoFencingSharedPreferenceHelper
                .getLastGeoFencingDate();
        // Opposite sense to the other checks: true only while the last trigger is under 6 seconds
        // old, so 5.9 seconds truncates to 5 and passes. A saved date in the future gives a
        // negative difference, which also passes.
        return lastSavedGeoFencingDate != null &&
                getSuppliedDatesTimeDifferenceWithNowInSeconds(lastSavedGeoFencingDate) <
                        SAME_ORIGIN_VALID_DUARATION_IN_SECONDS;
    }

    /**
     * Whole units from the supplied date to now, truncated towards zero; negative when the date
     * lies ahead of now.
     */
    private static long getSuppliedDatesTimeDifferenceWithNowInMinutes(Date suppliedDate) {
        Date now = new Date();
        long diff = now.getTime() - suppliedDate.getTime();
        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    private static long getSuppliedDatesTimeDifferenceWithNowInSeconds(Date suppliedDate) {
        Date now = new Date();
        long diff = now.getTime() - suppliedDate.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

}

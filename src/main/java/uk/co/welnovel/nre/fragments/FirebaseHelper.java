/*
 * Builds Firebase Analytics event bundles for journeys, stations, link clicks and generic
 * tracking, and logs each one through a shared static FirebaseAnalytics. getInstance creates the
 * single helper on its first call and, on every call, refreshes the static context and analytics
 * handle. The send methods use firebaseAnalytics directly, so getInstance or getFirebaseAnalytics
 * must have run first. Journey events share getJourneyDetailBundle, the earlier and later events
 * add link fields and the fare class, and station events share getStationBundle. Timestamps use
 * DATE_FORMAT in either the device zone or Europe/London, depending on the method.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.Station;

//This class is about making it easier to call Firebase analytics and
//standardise all the logging and tracking analytics across screens in one place.
//Singleton class
public class FirebaseHelper {

    /**
     * SS prints the milliseconds at least two digits wide, so 7 ms gives ".07" and 345 ms gives
     * ".345".
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SS";
    /**
     * Hour and minute only, for example "09:05".
     */
    public static final String TIME_FORMAT = "HH:mm";

    /**
     * Value sent for event fields this helper has no data for.
     */
    public static final String EMPTY_STRING = "";

    public static final String VIEW_OJP_RESULTS = "view_ojp_results";
    public static final String ADULTS = "adults";
    public static final String ALLOW_CHANGE_TIME = "allow_change_time";
    public static final String ALLOW_LESS_TIME_TRANSFER = "allow_less_time_transfer";
    public static final String CHILDREN = "children";

    public static final String OUTWARD_DATETIME = "outward_datetime";
    public static final String OUTWARD_PREFERENCE = "outward_preference";
    public static final String OUTWARD_TIME = "outward_time";
    public static final String RAILCARD = "railcard";
    public static final String RETURN_DATETIME = "return_datetime";
    public static final String RETURN_PREFERENCE = "return_preference";
    public static final String RETURN_TIME = "return_time";
    public static final String SHOW_DIRECT = "show_direct";
    public static final String SIGNED_IN_STATUS = "signed_in_status";
    public static final String SLEEPER_TRAIN = "sleeper_train";
    public static final String TIMESTAMP = "timestamp";
    public static final String TRAIN_OPERATOR = "train_operator";
    public static final String ARRIVAL_STATION_CODE = "arrival_station_code";
    public static final String DEPARTURE_STATION_CODE = "departure_station_code";
    public static final String TRAIN_CLASSES = "train_classes";
    public static final String TRAVEL_ROUTE = "travel_route";
    public static final String LINK_CLASSES = "link_classes";
    public static final String LINK_DOMAIN = "link_domain";
    public static final String LINK_TEXT = "link_text";
    public static final String LINK_URL = "link_url";
    public static final String LINK_ID = "link_id";

    public static final String GOOGLE_ANALYTICS = "google_analytics";
    //categories
    public static final String CATEGORY = "category";

    //actions
    public static final String ACTION = "action";

    //labels
    public static final String LABEL = "label";

    public static final String VIEW_STATION_INFO = "view_station_info";

    //custom analytics
    public static final String VIEW_LDB = "view_ldb";
    public static final String CLICK_LATER_TRAINS = "click_later_trains";
    public static final String CLICK_EARLIER_TRAINS = "click_earlier_trains";
    public static final String SET_WORK_STATION = "set_work_station";
    public static final String SET_HOME_STATION = "set_home_station";
    public static final String CLICK_HOMEPAGE = "click_homepage";
    public static final String CLICK_CYCLING = "click_cycling";

    /**
     * Reassigned from NREApp on every getInstance call.
     */
    public static Context context;

    //singleton v
    public static FirebaseHelper firebaseHelper;

    /**
     * Shared by all send methods; it stays null until getFirebaseAnalytics runs with a non-null
     * context.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Lazy and unsynchronized creation of the single helper. The context and analytics handle are
     * refreshed even when the instance already exists.
     */
    public static FirebaseHelper getInstance() {
        if (firebaseHelper == null) {
            firebaseHelper = new FirebaseHelper();
        }

        context = NREApp.getAppContext();

        firebaseAnalytics = getFirebaseAnalytics(context);

        return firebaseHelper;
    }
    //end singleton ^

    public static synchronized FirebaseAnalytics getFirebaseAnalytics(Context context) {
        // The analytics instance is fetched once. With a null context the current value, possibly
        // null, is returned unchanged.
        if (firebaseAnalytics == null && context != null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }


    public void sendLaterTrainsEvent(Journey journey) {
        Bundle bundle = getJourneyDetailBundle(journey);
        // The fare class text becomes train_classes through earlierLaterJourneyDetails.
        earlierLaterJourneyDetails(bundle, journey.getFareClass().toString());
        firebaseAnalytics.logEvent(CLICK_LATER_TRAINS, bundle);
    }

    public void sendEarlierTrainsEvent(Journey journey) {
        Bundle bundle = getJourneyDetailBundle(journey);
        earlierLaterJourneyDetails(bundle, journey.getFareClass().toString());
        firebaseAnalytics.logEvent(CLICK_EARLIER_TRAINS, bundle);
    }

    /**
     * Station bundles carry only the name, a signed-out flag and a device-zone timestamp.
     */
    public void sendWorkStationEvent(Station workStation) {
        Bundle params = getStationBundle(workStation);

        firebaseAnalytics.logEvent(SET_WORK_STATION, params);
    }

    public void sendHomeStationEvent(Station homeStation) {
        Bundle bundle = getStationBundle(homeStation);
        firebaseAnalytics.logEvent(SET_HOME_STATION, bundle);
    }

    /**
     * Link fields are all sent blank with a signed-out flag, and the timestamp uses London time.
     */
    public void sendClickCyclingEvent() {

        Bundle params = new Bundle();
        params.putString(LINK_CLASSES, EMPTY_STRING);
        params.putString(LINK_DOMAIN, EMPTY_STRING);
        params.putString(LINK_TEXT, EMPTY_STRING);
        params.putString(LINK_URL, EMPTY_STRING);
        params.putBoolean(SIGNED_IN_STATUS, false);

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        params.putString(TIMESTAMP, format.format(date));

        firebaseAnalytics.logEvent(CLICK_CYCLING, params);

    }

    public void sendHomePageEvent() {
        Bundle params = new Bundle();
        params.putString(LINK_CLASSES, EMPTY_STRING);
        params.putString(LINK_DOMAIN, EMPTY_STRING);
        params.putString(LINK_TEXT, EMPTY_STRING);
        params.putString(LINK_URL, EMPTY_STRING);
        params.putBoolean(SIGNED_IN_STATUS, false);

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        params.putString(TIMESTAMP, format.format(date));

        firebaseAnalytics.logEvent(CLICK_HOMEPAGE, params);
    }

    /**
     * The parameter is named for a work station, but home-station and station-info events also use
     * this method. The literal keys equal the values of SIGNED_IN_STATUS and TIMESTAMP.
     */
    private Bundle getStationBundle(Station workStation) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        formatter.setTimeZone(TimeZone.getDefault());
        String timestamp = formatter.format(new Date());

        Bundle params = new Bundle();
        params.putString("station", workStation.getName());
        params.putBoolean("signed_in_status", false);
        params.putString("timestamp", timestamp);
        return params;
    }

    /**
     * Station codes are logged exactly as passed, with a device-zone timestamp.
     */
    public void sendLdbEvents(String crsFrom, String crsTo) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        formatter.setTimeZone(TimeZone.getDefault());
        String timestamp = formatter.format(new Date());

        Bundle params = new Bundle();
        params.putString(DEPARTURE_STATION_CODE, crsFrom);
        params.putString(ARRIVAL_STATION_CODE, crsTo);
        params.putBoolean("signed_in_status", false);
        params.putString("timestamp", timestamp);

        firebaseAnalytics.logEvent(VIEW_LDB, params);
    }

    public void sendOjpResultsEvent(Journey journey) {

        Bundle bundle = getJourneyDetailBundle(journey);
        firebaseAnalytics.logEvent(VIEW_OJP_RESULTS, bundle);
    }

    /**
     * Builds the shared journey payload for the results, earlier-trains and later-trains events.
     */
    private Bundle getJourneyDetailBundle(Journey journey) {
        Bundle bundle = new Bundle();

        bundle.putInt(ADULTS, journey.getFareAdultsCount());
        bundle.putString(ALLOW_CHANGE_TIME, EMPTY_STRING);
        bundle.putString(ALLOW_LESS_TIME_TRANSFER, EMPTY_STRING);
        bundle.putInt(CHILDREN, journey.getFareChildrenCount());

        // A missing station gives a blank code instead of a null.
        String crsTo = Optional.ofNullable(journey.getStationTo())
                .map(Station::getCRS).orElse(EMPTY_STRING);
        String crsFrom = Optional.ofNullable(journey.getStationFrom())
                .map(Station::getCRS).orElse(EMPTY_STRING);

        bundle.putString(ARRIVAL_STATION_CODE, crsTo);
        bundle.putString(DEPARTURE_STATION_CODE, crsFrom);

        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        // hmsFormatter is never given a zone, so SimpleDateFormat uses the device default zone,
        // the same zone as formatter.
        SimpleDateFormat hmsFormatter = new SimpleDateFormat(TIME_FORMAT);
        formatter.setTimeZone(TimeZone.getDefault());
        String outwardDateTime = formatter.format(journey.getOutwardTime());
        String hmsOutward = hmsFormatter.format(journey.getOutwardTime());

        String inwardDateTime = EMPTY_STRING;
        String hmsInward = EMPTY_STRING;
        Date inwardTime = journey.getInwardTime();
        // For a single journey with no inward time, both return fields stay blank.
        if (inwardTime != null) {
            inwardDateTime = formatter.format(inwardTime);
            hmsInward = hmsFormatter.format(inwardTime);
        }


        // This device-zone timestamp is put in the bundle below and then replaced with London time
        // before returning.
        String timestamp = formatter.format(new Date());


        String trainOperatorCodes = journey.getAdExtraTrainOperatorCodes();
        // Railcard codes are joined with commas, so codes A and B give "A,B".
        String railcards = journey.getRailcards().stream().map(railcard -> railcard.getCode()).collect(Collectors.joining(","));

        // A journey with no advanced station gives a blank travel route. A station named X with
        // CRS XYZ gives "Travel Via X[XYZ]".
        Optional<String> travelVia = Optional.of(journey)
                .map(Journey::getStationAdvanced)
                .map(station -> "Travel Via " + station.getName() + "["+station.getCRS()+"]");
        String travelVia1 = travelVia.isPresent() ? travelVia.get() : EMPTY_STRING;

        bundle.putString(OUTWARD_DATETIME, outwardDateTime);
        bundle.putString(OUTWARD_PREFERENCE, EMPTY_STRING);
        bundle.putString(OUTWARD_TIME, hmsOutward);
        bundle.putString(RAILCARD, railcards);
        bundle.putString(RETURN_DATETIME, inwardDateTime);
        bundle.putString(RETURN_PREFERENCE, EMPTY_STRING);
        bundle.putString(RETURN_TIME, hmsInward);
        bundle.putString(SHOW_DIRECT, EMPTY_STRING);
        bundle.putBoolean(SIGNED_IN_STATUS, false);
        bundle.putString(SLEEPER_TRAIN, EMPTY_STRING);
        bundle.putString(TIMESTAMP, timestamp);
        bundle.putString(TRAIN_OPERATOR, trainOperatorCodes);
        bundle.putString(TRAVEL_ROUTE, travelVia1);

        // Overwrites the timestamp put in earlier, so journey events always carry Europe/London
        // time.
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        bundle.putString(TIMESTAMP, format.format(date));
        return bundle;
    }

    /**
     * Adds blank link fields and the fare class to a journey bundle; only the earlier and later
     * events call this.
     */
    private void earlierLaterJourneyDetails(Bundle bundle, String fareClass) {
        bundle.putString(LINK_CLASSES, EMPTY_STRING);
        bundle.putString(LINK_DOMAIN, EMPTY_STRING);
        bundle.putString(LINK_ID, EMPTY_STRING);
        bundle.putString(LINK_TEXT, EMPTY_STRING);
        bundle.putString(LINK_URL, EMPTY_STRING);
        bundle.putString(TRAIN_CLASSES, fareClass);
    }

    /**
     * Reuses the station bundle and logs it under view_station_info.
     */
    public void sendStationInfo(Station station) {
        Bundle bundle = getStationBundle(station);
        firebaseAnalytics.logEvent(VIEW_STATION_INFO, bundle);
    }

    /**
     * Sends generic category, action and label values under the single google_analytics event
     * name.
     */
    public void sendTrackingEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY, category);
        bundle.putString(ACTION, action);
        bundle.putString(LABEL, label);
        firebaseAnalytics.logEvent(GOOGLE_ANALYTICS, bundle);
    }
}

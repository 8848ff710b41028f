package uk.co.welnovel.nre.rtjn;

import android.content.Context;

import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.permissions.PermissionManager;

/**
 * This Utility class works as common helper class for Favourite geo fencing. This can be used to
 * create id using stations CRS codes, to add/remove the favourite to/from geo fencing. This is a
 * final class to prevent from overriding. It doesn't contain default constructor to prevent
 * instantiation.
 */
public final class FavouriteCommonGeoFencingHelper {

    private FavouriteCommonGeoFencingHelper() {
        // No default construction to prevent from instantiating
    }

    /**
     * Validate for geo fencing. Validate using following three checks 1) Location permission granted
     * or not ? 2) Show my next train checkbox selected or not ? 3) Station's CRS, latitude and
     * longitude present or not ? and not a group ?
     * 
     * @param context
     *            from where this method is being called
     * @param station1
     *            that user has inserted in journey or board
     * @param station2
     *            that user has inserted in journey or board
     * @return true all the above condition is true else false
     */
    public static boolean validateForGeoFencing(Context context, Station station1, Station station2) {
        // Checks run cheapest-to-skip first and short-circuit, so the preference and the stations
        // are read only when location permission is granted. A null station makes the whole check
        // false.
        return PermissionManager.isLocationPermissionGranted(context)
                && GeoFencingSharedPreferenceHelper.isNextTrainCheckboxSelected()
                && validateStationForGeoFencing(station1) && validateStationForGeoFencing(station2);
    }

    /**
     * Validate given station for geo fencing.
     * 
     * @param station
     *            to validate
     * @return true if station is good for geo fencing else false
     */
    private static boolean validateStationForGeoFencing(Station station) {
        // The null check must come first because the validity check below reads fields without
        // guarding.
        return station != null && checkStationValidityForGeoFencing(station);
    }

    /**
     * Check for CRS, latitude, longitude and not a group.
     * 
     * @param station
     *            to check CRS, latitude, longitude and not a group
     * @return true if CRS, latitude and longitude is not null and not a group else false
     */
    private static boolean checkStationValidityForGeoFencing(Station station) {
        // A coordinate of exactly 0 counts as missing, so a station with a zero latitude or
        // longitude is never fenced. Station groups are excluded even when they carry a CRS and a
        // position.
        return station.getCRS() != null &&
        station.getLatitude() != 0 && station.getLongitude() != 0 && !station.isGroup();
    }

    /**
     * This is common method for creating a id of geo fencing by concatenating both station CRS
     * codes. Pattern is [station CRS code]-[other station CRS code]
     * 
     * @param stationCrs1
     *            station crs to use on first place
     * @param stationCrs2
     *            stationCrs to use on second place
     * @return geo fencing id constructed from station CRS codes having pattern [station CRS
     *         code]-[other station CRS code]
     */
    public static String createIdUsingCRSCodes(String stationCrs1, String stationCrs2) {
        // Order matters: ("BRI", "RDG") gives "BRI-RDG", while ("RDG", "BRI") gives the distinct
        // id "RDG-BRI". A null CRS is concatenated as the text "null".
        return stationCrs1 + RTJNConstants.ID_CONSTANT
                + stationCrs2;
    }

    /**
     * This method can be used to add user supplied stations to geo fencing by taking first supplied
     * station latitude and longitude with other supplied station CRS code constructing id of geo
     * fencing as [first station CRS code]-[second station CRS code]. For e.g. If user supplies stations BRI and
     * RDG where BRI's CRS code will be taken along with its latitude and longitude and RDG's CRS
     * code to created geo fencing id for e.g. [BRI]-[RDG]
     * 
     * @param station1
     *            user supplied station on first place
     * @param station2
     *            user supplied station on second place
     */
    public static void addSuppliedStationToGeoFencing(Station station1, Station station2) {
        // Neither station is null-checked here, so callers must validate first. Only station1's
        // position is used for the fence; station2 contributes only its CRS to the id.
        String id = createIdUsingCRSCodes(station1.getCRS(), station2.getCRS());
        // The fence is centred on the first station, so a pair is only detected when the user is
        // near its first station.
        RTJNGeoFenceHelper.addGeoFencing(station1.getLatitude(), station1.getLongitude(), id);
    }

    /**
     * This method can be used to remove user supplied stations from geo fencing by providing id of
     * geo fencing as [first station CRS code]-[second station CRS code]. For e.g. If user supplies stations BRI and
     * RDG where BRI's CRS code will be taken along with its latitude and longitude and RDG's CRS
     * code to created geo fencing id for e.g. [BRI]-[RDG]
     * 
     * @param station1
     *            user supplied station on first place
     * @param station2
     *            user supplied station on second place
     */
    public static void removeSuppliedStationToGeoFencing(Station station1, Station station2) {
        // Removal is by id alone, so the stations must be passed in the same order as when the
        // fence was added, or a different fence id is targeted.
        String id = createIdUsingCRSCodes(station1.getCRS(), station2.getCRS());
        RTJNGeoFenceHelper.removeFromGeoFencing(id);
    }

    /**
     * This method can be used to add all the saved journey and boards to geo fencing by verifying
     * all the condition required to add in geo fencing. All the exceptional cases for geo fencing
     * will be handled by respective methods called internally.
     * 
     * @param context
     *            from where this method is being called
     */
    public static void addAllFavToGeoFencing(Context context) {
        // Handling Saved Journey and Boards separately
        FavouriteJourneyGeoFencingHelper.addAllEligibleSavedJourneyToGeoFencing(context);
        // Journeys, boards and home/work pairs can yield the same id. Adding them in sequence
        // simply re-adds an id that already exists.
        FavouriteLiveTrainsGeoFencingHelper.addAllEligibleSavedBoardToGeoFencing(context);
        // Home and work stations are added as well
        HomeAndWorkStationsGeoFencingHelper.updateHomeAndWorkStationsFromGeoFencing(context);
    }

    /**
     * Can be used to delete all the saved journey from geo fencing. Mainly to be used when user
     * unselects 'Show my next train' checkbox.
     */
    public static void removeAllFavFromGeoFencing() {
        // This removes every registered fence, including home and work ones, and it does so
        // without any permission or preference check.
        RTJNGeoFenceHelper.removeAllFromGeoFencing();
    }

    /**
     * This utility method can be used to compare two stations using its CRS code. Other station
     * parameters will not be compared.
     * 
     * @param station1
     *            one of the station to compare against other
     * @param station2
     *            other station to compare against other
     * @return true if both station CRS code matches else false
     */
    public static boolean compareTwoStations(Station station1, Station station2) {
        // A null station on either side, or a null CRS on the first, gives false. The CRS
        // comparison is case-sensitive.
        return station1 != null && station2 != null && station1.getCRS() != null
                && station1.getCRS().equals(station2.getCRS());
    }
}

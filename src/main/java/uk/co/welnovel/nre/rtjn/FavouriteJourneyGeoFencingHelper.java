package uk.co.welnovel.nre.rtjn;

import android.app.Activity;
import android.content.Context;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.Station;

/**
 * This Utility class works as helper class for Favourite journey related geo fencing. This is a
 * final class to prevent from overriding. It doesn't contain default constructor to prevent
 * instantiation.
 */
public final class FavouriteJourneyGeoFencingHelper {

    private FavouriteJourneyGeoFencingHelper() {
        // No default construction to prevent from instantiating
    }

    /**
     * This method can be used to add the supplied journey to geo fencing by checking validity of
     * the supplied journey. After validation it will add it to geo fencing, if
     * supplied journey fails validation then its ignore from adding to geo fencing.
     * 
     * @param journey
     *            to be added to geo fencing
     * @param context
     *            from which this method is being called
     */
    public static void addFavJourneyToGeoFencing(Journey journey, Context context) {
        // The journey's origin is the fence centre and the id is "from-to". Journeys that fail
        // validation are skipped silently.
        if (validateJourneyForGeoFencing(journey, context)) {
            FavouriteCommonGeoFencingHelper.addSuppliedStationToGeoFencing(journey.getStationFrom(),
                    journey.getStationTo());
        }
    }

    /**
     * This method can be used to remove the supplied journey to geo fencing by checking validity of
     * the supplied journey. After validation it will remove it from geo fencing,
     * if supplied journey fails validation then it is ignored.
     * 
     * @param journey
     *            to be removed from geo fencing
     * @param activity
     *            from which this method is being called
     */
    public static void removeFavJourneyFromGeoFencing(Journey journey, Activity activity) {
        // Validation runs first so a null journey never reaches the sharing check, which
        // dereferences it. The fence is kept while any saved board or home/work pair still
        // produces the same id.
        if (validateJourneyForGeoFencing(journey, activity) &&
                isSuppliedJourneyAllowedToRemove(journey)) {
            FavouriteCommonGeoFencingHelper.removeSuppliedStationToGeoFencing(
                    journey.getStationFrom(), journey.getStationTo());
        }
    }

    /**
     * This method can be used to add all the eligible saved journey to geo fencing.
     * 
     * @param context
     *            from which this method is being called
     */
    public static void addAllEligibleSavedJourneyToGeoFencing(Context context) {
        // A null result is treated the same as an empty list, and then nothing is added.
        Journey[] journeys = NREApp.getDatabase().getJourneys(true);
        if (journeys != null) {
            for (Journey favouriteJourney : journeys) {
                addFavJourneyToGeoFencing(favouriteJourney, context);
            }
        }
    }

    /**
     * Can be used to validate the supplied journey for not null
     * and then with other conditions for validating for geo fencing.
     * 
     * @param journey
     *            to be validate
     * @param context
     *            from which this method is being called
     * @return true if all the condition is matched
     */
    private static boolean validateJourneyForGeoFencing(Journey journey, Context context) {
        // A null journey is rejected before its stations are read.
        return journey != null && FavouriteCommonGeoFencingHelper.validateForGeoFencing(context,
                journey.getStationFrom(), journey.getStationTo());
    }

    /**
     * This utility method can be used verify for supplied journey is allowed to remove or not ?
     * This can be done by validating with respect all the eligible live trains and compare it same
     * functionality by Home and work station.
     * 
     * @param journey
     *            to verify for remove option
     * @return true if there is no similar station and crs match from other eligible saved
     *         trains/home and work station.
     */
    private static boolean isSuppliedJourneyAllowedToRemove(Journey journey) {
        // The home/work lookup runs only when no saved board shares the pair, so removal needs
        // both checks to pass.
        boolean allowRemove = FavouriteLiveTrainsGeoFencingHelper.
                checkSuppliedStationsValidityAgainstSavedBoards(
                        journey.getStationFrom(), journey.getStationTo());
        // The fallback branch is reached only when allowRemove is false, so it always yields
        // false.
        return allowRemove ? HomeAndWorkStationsGeoFencingHelper
                .checkSuppliedStationsValidityAgainstHomeAndWorkStations(
                        journey.getStationFrom(), journey.getStationTo()) : allowRemove;
    }

    /**
     * This helper method will check for supplied stations pair are equal or not with all the
     * eligible journeys in phone.
     * 
     * @param stationFrom
     *            station one of the pair of station to match for similarity
     * @param stationTo
     *            station second of the pair of station to match for similarity
     * @return true if none of the journey matches the supplied pair else false
     */
    public static boolean checkSuppliedStationsValidityAgainstSavedJourney(Station stationFrom,
            Station stationTo) {
        // Defaults to true, so a null or empty journey list allows removal.
        boolean allowRemove = true;
        Journey[] journeys = NREApp.getDatabase().getJourneys(true);
        if (journeys != null) {
            for (Journey journey : journeys) {
                // Matching follows the stations' order, consistent with the ordered fence id: a
                // saved journey B to A does not block removal of A to B.
                if (FavouriteCommonGeoFencingHelper.compareTwoStations(
                        journey.getStationFrom(), stationFrom)
                        && FavouriteCommonGeoFencingHelper.compareTwoStations(
                                journey.getStationTo(), stationTo)) {
                    allowRemove = false;
                    break;
                }
            }
        }

        return allowRemove;
    }
}

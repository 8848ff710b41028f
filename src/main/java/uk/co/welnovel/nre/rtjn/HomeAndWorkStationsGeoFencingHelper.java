package uk.co.welnovel.nre.rtjn;

import android.content.Context;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Station;

/**
 * This Utility class works as helper class for Home and Work station related geo fencing. This is a
 * final class to prevent from overriding. It doesn't contain default constructor to prevent
 * instantiation.
 */
public final class HomeAndWorkStationsGeoFencingHelper {
    
    private HomeAndWorkStationsGeoFencingHelper() {
        // No default construction to prevent from instantiating
    }

    /**
     * This method will be used to add home and work station to geo fencing by using
     * {@link FavouriteCommonGeoFencingHelper#addSuppliedStationToGeoFencing(Station, Station)}
     * method for adding station pair to add both {home, work} and {work, home} to geo fencing api.
     * 
     * @param context
     *            from where this method is being called
     */
    public static void updateHomeAndWorkStationsFromGeoFencing(Context context) {
        // Either station may be null, and validation then rejects the pair.
        Station homeStation = NREApp.getDatabase().getHomeStation();
        Station workStation = NREApp.getDatabase().getWorkStation();

        if (FavouriteCommonGeoFencingHelper.validateForGeoFencing(context, homeStation, workStation)) {
            // Two fences are registered, one centred on each station, with ids "HOME-WORK" and
            // "WORK-HOME", so either direction is covered.
            FavouriteCommonGeoFencingHelper.addSuppliedStationToGeoFencing(homeStation, workStation);
            FavouriteCommonGeoFencingHelper.addSuppliedStationToGeoFencing(workStation, homeStation);
        }
    }

    /**
     * This method will remove home and work station from geo fencing by using
     * {@link FavouriteCommonGeoFencingHelper#removeSuppliedStationToGeoFencing(Station, Station)}
     * method for removing station pair from geo fencing api.
     * 
     * @param context
     *            from where this method is being called
     */
    public static void removeHomeAndWorkStationsFromGeoFencing(Context context) {
        Station homeStation = NREApp.getDatabase().getHomeStation();
        Station workStation = NREApp.getDatabase().getWorkStation();

        // Checking for validity of Home and Work Station using common method
        if (FavouriteCommonGeoFencingHelper.validateForGeoFencing(context, homeStation, workStation)) {

            // Checking from other saved journey and boards to decide Home - Work Station removal
            if (isSuppliedStationsAllowedToRemove(
                    homeStation, workStation)) {
                // Each direction is checked separately. A saved journey or board may share only
                // one ordering, and that fence alone must then stay.
                FavouriteCommonGeoFencingHelper.removeSuppliedStationToGeoFencing(
                        homeStation, workStation);
            }

            // Checking from other saved journey and boards to decide Work - Home Station removal
            if (isSuppliedStationsAllowedToRemove(
                    workStation, homeStation)) {
                FavouriteCommonGeoFencingHelper.removeSuppliedStationToGeoFencing(
                        workStation, homeStation);
            }
        }
    }

    /**
     * This helper method will check for supplied stations pair are equal or not with all the
     * eligible home and work stations.
     * 
     * @param stationFrom
     *            station one of the pair of station to match for similarity
     * @param stationTo
     *            station second of the pair of station to match for similarity
     * @return true if neither home/work pair matches the supplied pair else false
     */
    public static boolean checkSuppliedStationsValidityAgainstHomeAndWorkStations(
            Station stationFrom, Station stationTo) {
        Station homeStation = NREApp.getDatabase().getHomeStation();
        Station workStation = NREApp.getDatabase().getWorkStation();

        // Unlike the journey and board checks, this matches the home/work pair in either order,
        // because both orderings are fenced.
        return !((FavouriteCommonGeoFencingHelper.compareTwoStations(homeStation, stationFrom)
                && FavouriteCommonGeoFencingHelper.compareTwoStations(workStation, stationTo)) ||
                (FavouriteCommonGeoFencingHelper.compareTwoStations(workStation, stationFrom)
                        && FavouriteCommonGeoFencingHelper.compareTwoStations(homeStation, stationTo)));
    }

    /**
     * This utility method can be used verify for supplied stations are allowed to remove or not ?
     * This can be done by validating with respect all the eligible saved journey and live train.
     * 
     * @param stationFrom
     *            user supplied station on first place to verify for similar CRS and station
     * @param stationTo
     *            user supplied station on second place to verify for similar CRS and station
     * @return true if there is no similar station and CRS match from other eligible saved
     *         journey/live train.
     */
    private static boolean isSuppliedStationsAllowedToRemove(Station stationFrom,
            Station stationTo) {
        // The board lookup runs only when no saved journey shares the pair. The fallback branch
        // always yields false.
        boolean allowRemove = FavouriteJourneyGeoFencingHelper
                .checkSuppliedStationsValidityAgainstSavedJourney(
                        stationFrom, stationTo);
        return allowRemove ? FavouriteLiveTrainsGeoFencingHelper
                .checkSuppliedStationsValidityAgainstSavedBoards(
                        stationFrom, stationTo) : allowRemove;

    }

}

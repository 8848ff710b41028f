package uk.co.welnovel.nre.rtjn;

import android.content.Context;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.Station;

/**
 * This Utility class works as helper class for Favourite live trains related geo fencing. This is a
 * final class to prevent from overriding. It doesn't contain default constructor to prevent
 * instantiation.
 */
public final class FavouriteLiveTrainsGeoFencingHelper {

    private FavouriteLiveTrainsGeoFencingHelper() {
        // No default construction to prevent from instantiating
    }

    /**
     * This method can be used to add the supplied board to geo fencing by checking validity of
     * the supplied boards. After validation it will add it to geo fencing,
     * if supplied board fails validation then its ignore from adding to geo fencing.
     * 
     * @param board
     *            to be added to geo fencing
     * @param context
     *            from which this method is being called
     */
    public static void addFavBoardToGeoFencing(Board board, Context context) {
        // The board station is the fence centre. The distant station only supplies the second half
        // of the id, for example "BRI-RDG".
        if (validateBoardForGeoFencing(board, context)) {
            FavouriteCommonGeoFencingHelper.addSuppliedStationToGeoFencing(
                    board.getStationBoard(), board.getStationDistant());
        }
    }

    /**
     * This method can be used to remove the supplied board to geo fencing by checking validity of
     * the supplied boards. After validation it will remove it from geo fencing,
     * if supplied board fails validation then it is ignored.
     * 
     * @param board
     *            to be removed from geo fencing
     * @param context
     *            from which this method is being called
     */
    public static void removeFavBoardFromGeoFencing(Board board, Context context) {

        // Validation runs first so a null board never reaches the sharing check. The fence is kept
        // while a saved journey or home/work pair produces the same id.
        if (validateBoardForGeoFencing(board, context) && isSuppliedBoardAllowedToRemove(board)) {
            FavouriteCommonGeoFencingHelper.removeSuppliedStationToGeoFencing(
                    board.getStationBoard(), board.getStationDistant());
        }
    }

    /**
     * This method can be used to add all the eligible saved saved boards to geo fencing.
     * 
     * @param context
     *            from which this method is being called
     */
    public static void addAllEligibleSavedBoardToGeoFencing(Context context) {
        // A null result is treated the same as an empty list. Ineligible boards are skipped one by
        // one without stopping the loop.
        Board[] favouriteLiveTrains = NREApp.getDatabase().getFavouriteLiveTrains(true);
        if (favouriteLiveTrains != null) {
            for (Board favouriteLiveTrain : favouriteLiveTrains) {
                addFavBoardToGeoFencing(favouriteLiveTrain, context);
            }
        }
    }

    /**
     * This utility method can be used validate a supplied board against location permission,
     * show my next train check box, non group and CRS, latitude and longitude check.
     * 
     * @param board
     *            to validate from conditions required to add to geo fencing
     * @param context
     *            from which this method is being called
     * @return true if the supplied board is good for geo fencing or false
     */
    private static boolean validateBoardForGeoFencing(Board board, Context context) {
        // A null board is rejected before its stations are read.
        return board != null && FavouriteCommonGeoFencingHelper.validateForGeoFencing(context,
                board.getStationBoard(), board.getStationDistant());
    }

    /**
     * This helper method will check for supplied stations pair are equal or not with all the
     * eligible live trains/boards in phone.
     * 
     * @param stationBoard
     *            station one of the pair of station to match for similarity
     * @param stationDistant
     *            station second of the pair of station to match for similarity
     * @return true if none of the boards matches the supplied pair else false
     */
    public static boolean checkSuppliedStationsValidityAgainstSavedBoards(
            Station stationBoard, Station stationDistant) {
        // Defaults to true, so a null or empty board list allows removal.
        boolean allowRemove = true;
        Board[] boards = NREApp.getDatabase().getFavouriteLiveTrains(
                true);
        if (boards != null) {
            for (Board board : boards) {
                // Matching follows the stations' order, consistent with the ordered fence id.
                if (FavouriteCommonGeoFencingHelper.compareTwoStations(
                        board.getStationBoard(), stationBoard)
                        && FavouriteCommonGeoFencingHelper.compareTwoStations(
                                board.getStationDistant(), stationDistant)) {
                    allowRemove = false;
                    break;
                }
            }
        }

        return allowRemove;
    }

    /**
     * This utility method can be used verify for supplied board is allowed to remove or not ?
     * This can be done by validating with respect all the eligible saved journey and compare it
     * same functionality by Home and work station.
     * 
     * @param board
     *            to verify for remove option
     * @return true if there is no similar station and crs match from other eligible saved
     *         journey/home and work station.
     */
    private static boolean isSuppliedBoardAllowedToRemove(Board board) {
        // The home/work lookup runs only when no saved journey shares the pair.
        boolean allowRemove = FavouriteJourneyGeoFencingHelper
                .checkSuppliedStationsValidityAgainstSavedJourney(
                        board.getStationBoard(), board.getStationDistant());
        // The fallback branch is reached only when allowRemove is false, so it always yields
        // false.
        return allowRemove ? HomeAndWorkStationsGeoFencingHelper
                .checkSuppliedStationsValidityAgainstHomeAndWorkStations(
                        board.getStationBoard(), board.getStationDistant()) : allowRemove;
    }

}

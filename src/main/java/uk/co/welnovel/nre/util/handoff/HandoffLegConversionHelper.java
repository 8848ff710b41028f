/*
 * Converts an internal Leg into the handoff JSON Leg. getLeg copies identifiers and plain fields,
 * and turns the board and alight stations into Board objects. It turns the origin and destination
 * instant lists into CRS code lists and StationTime lists, and parses platform strings into
 * Integers. It then builds a timetable with a scheduled part and an optional realtime part.
 * Optional text fields are set only when they are non-null and non-empty, so absent values stay
 * unset instead of becoming "".
 */
package uk.co.welnovel.nre.util.handoff;

import java.util.ArrayList;
import java.util.List;

import uk.co.welnovel.nre.data.JourneyLegInstants;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.model.json.handoff.ArriveDepartTime;
import uk.co.welnovel.nre.model.json.handoff.Board;
import uk.co.welnovel.nre.model.json.handoff.Leg;
import uk.co.welnovel.nre.model.json.handoff.OperatorDetails;
import uk.co.welnovel.nre.model.json.handoff.StationTime;
import uk.co.welnovel.nre.model.json.handoff.StationType;
import uk.co.welnovel.nre.model.json.handoff.TimeTable;
import uk.co.welnovel.nre.model.json.handoff.UndergroundTravelInformation;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;

public final class HandoffLegConversionHelper {

    private HandoffLegConversionHelper() {

    }

    /**
     * A null leg gives null. The board and alight stations must be non-null, because
     * getBoardForSuppliedStation reads from them directly.
     */
    public static Leg getLeg(uk.co.welnovel.nre.data.Leg leg) {

        if (NullOrEmptyChecker.isNull(leg)) {
            return null;
        }

        Leg legToReturn = new Leg();
        legToReturn.setId(leg.getId());
        legToReturn.setBoard(getBoardForSuppliedStation(leg.getBoardStation()));
        legToReturn.setAlight(getBoardForSuppliedStation(leg.getAlightStation()));
        // Each instant list feeds both a CRS list and a StationTime list, built in the same order.
        // Entries at the same index therefore describe the same stop.
        legToReturn.setOrigins(getStationCRSList(leg.originInstants));
        legToReturn.setDestinations(getStationCRSList(leg.destinationInstants));
        legToReturn.setOriginInstants(getStationTimeList(leg.originInstants));
        legToReturn.setDestinationInstants(getStationTimeList(leg.destinationInstants));

        // A platform such as "4" becomes 4, while "4A", null or "" all become null.
        legToReturn.setOriginPlatform(getIntegerFromString(leg.getOriginPlatform()));
        legToReturn.setDestinationPlatform(getIntegerFromString(leg.getDestinationPlatform()));
        legToReturn.setRealtimeClassification(leg.getRealtimeClassification());
        legToReturn.setMode(leg.getMode());

        if (NullOrEmptyChecker.isNotNull(leg.getTrainRID()) && !leg.getTrainRID().equals("")) {
            legToReturn.setTrainRid(leg.getTrainRID());
        }

        if (NullOrEmptyChecker.isNotNull(leg.getTrainRetailID()) && !leg.getTrainRetailID().equals("")) {
            legToReturn.setTrainRetailId(leg.getTrainRetailID());
        }

        if (NullOrEmptyChecker.isNotNull(leg.getTrainTripID()) && !leg.getTrainTripID().equals("")) {
            legToReturn.setTrainTripId(leg.getTrainTripID());
        }

        // The operator object is only created when an operator code exists. The name is copied as
        // it is, even if it is null.
        if (NullOrEmptyChecker.isNotNull(leg.getTrainOperatorCode())) {
            OperatorDetails operDetails = new OperatorDetails();
            operDetails.setCode(leg.getTrainOperatorCode());
            operDetails.setName(leg.getOperator());
            legToReturn.setOperator(operDetails);
        }

        // The scheduled times are always set, even when the leg's scheduled departure or arrival
        // is null.
        TimeTable timeTable = new TimeTable();
        ArriveDepartTime schTime = new ArriveDepartTime();
        schTime.setDeparture(leg.getDeparture());
        schTime.setArrival(leg.getArrival());
        timeTable.setScheduled(schTime);

        // The realtime block depends only on the realtime departure. When that is present, the
        // realtime arrival is copied even if it is null.
        if (NullOrEmptyChecker.isNotNull(leg.getDepartureRealtime())) {
            ArriveDepartTime realTime = new ArriveDepartTime();
            realTime.setDeparture(leg.getDepartureRealtime());
            realTime.setArrival(leg.getArrivalRealtime());
            timeTable.setRealtime(realTime);
        }
        legToReturn.setTimetable(timeTable);

        // The single underground message is wrapped in a one-element list, which is the shape the
        // handoff message field takes.
        if (NullOrEmptyChecker.isNotNull(leg.getUndergroundTravelInformation())
                && !leg.getUndergroundTravelInformation().equals("")) {
            UndergroundTravelInformation murmurString = new UndergroundTravelInformation();
            ArrayList<String> murmursList = new ArrayList<>();
            murmursList.add(leg.getUndergroundTravelInformation());
            murmurString.setMessage(murmursList);
            legToReturn.setUndergroundTravelInformation(murmurString);
        }
        return legToReturn;
    }

    /**
     * Returns null instead of throwing for null, empty or non-numeric text. Integer.parseInt does
     * not trim, so " 5" also gives null, while "-1" gives -1.
     */
    public static Integer getIntegerFromString(String str) {

        if (NullOrEmptyChecker.isNotNull(str) && !str.equals("")) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ne) {
                return null;
            }
        }
        return null;
    }

    /**
     * Null or empty input gives null. Otherwise each instant becomes one StationTime carrying its
     * scheduled date and CRS code, in input order.
     */
    protected static List<StationTime> getStationTimeList(ArrayList<JourneyLegInstants> list) {
        if ((list == null) || (list.size() == 0)) {
            return null;
        }
        List<StationTime> sTimeList = new ArrayList<>();
        for (JourneyLegInstants instant : list) {
            StationTime sTime = new StationTime();
            sTime.setScheduledTime(instant.getInstantDate());
            sTime.setStationCRS(instant.getInstantCRS());
            sTimeList.add(sTime);
        }
        return sTimeList;
    }

    /**
     * Uses the same null-or-empty rule as getStationTimeList, but keeps only the CRS codes.
     */
    protected static List<String> getStationCRSList(ArrayList<JourneyLegInstants> list) {
        if ((list == null) || (list.size() == 0)) {
            return null;
        }
        List<String> sCRSList = new ArrayList<>();
        for (JourneyLegInstants instant : list) {
            sCRSList.add(instant.getInstantCRS());
        }
        return sCRSList;
    }

    /**
     * The station's integer type is mapped through getStationType. For example, a type of 3 gives
     * LU.
     */
    private static Board getBoardForSuppliedStation(Station station) {

        Board board = new Board();
        board.setCrsCode(station.getCRS());
        board.setStationType(getStationType(station.getType()));

        return board;
    }

    protected static StationType getStationType(int board) {

        // Station type codes: 2 is DLR, 3 is London Underground, anything else is National Rail
        StationType st = StationType.NR;
        if (2 == board) {
            st = StationType.DLR;
        } else if (3 == board) {
            st = StationType.LU;
        }

        return st;
    }
}

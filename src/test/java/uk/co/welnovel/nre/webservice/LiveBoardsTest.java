/*
 * Queries the staff live departure and arrival boards, and a service's details by RID, against the
 * server StandIn starts. board() builds a request with a 120-minute window and a row limit, then
 * picks the departure or arrival call by board type. rows() turns each train into "HH:mm CRS
 * platform" so that a whole board compares as one list. The details test takes its RID from a
 * board result, so it also depends on the board call.
 */
package uk.co.welnovel.nre.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.welnovel.nre.webservice.StandIn.london;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.webservice.LiveDepartureBoardStaffWebService.ServiceDetailsRequest;

/** The staff live board service as LiveTrainsFragment and ServiceDetailsFragment call it. */
@RunWith(RobolectricTestRunner.class)
public class LiveBoardsTest extends StandIn {

	/**
	 * to may be null for an unfiltered board. The result is an array that callers index with
	 * TRAIN_INDEX and BUS_INDEX.
	 */
	private static BoardResult[] board(Board.BoardType type, String crs, String to, String time, int rows) throws Exception {
		DepartureBoardRequest request = new DepartureBoardRequest();
		request.setBoardType(type);
		request.setBoardStation(new Station("", crs));
		request.setDistantStation(to == null ? null : new Station("", to));
		// The window is fixed at 120 minutes from the asked time, and rows caps how many services
		// come back.
		request.setTimeWindow(120);
		request.setTime(london(time));
		request.setNumRows(rows);
		StandIn.Listener l = new StandIn.Listener();
		LiveDepartureBoardStaffWebService ws = new LiveDepartureBoardStaffWebService(new JniInterface());
		(type == Board.BoardType.DEPARTING ? ws.getDepartureBoardByCRS(request, l) : ws.getArrivalBoardByCRS(request, l)).execute("");
		return l.result();
	}

	/** "HH:mm origin-or-destination platform" for each train on a board. */
	private static List<String> rows(BoardResult result, boolean departures) {
		List<String> rows = new ArrayList<>();
		for (TrainService s : result.getTrainServices()) {
			// Departure rows show where a train is going, and arrival rows show where it came
			// from.
			Station end = departures ? s.getDestinationStation() : s.getOriginStation();
			rows.add(london(s.getScheduledTime()).substring(11) + " " + end.getCRS() + " " + s.getPlatform());
		}
		return rows;
	}

	@Test
	public void boardsListTheTrainsCallingAfterTheAskedTimeInOrder() throws Exception {
		// From Paddington: services 07 (to Bristol, platform 1, every 30 minutes from 06:00) and 08
		// (to Oxford, platform 9, hourly from 06:22).
		BoardResult[] departures = board(Board.BoardType.DEPARTING, "PAD", null, DAY + " 10:01", 4);
		// Both Paddington services are merged in time order, and the four-row limit ends the list
		// at 11:22.
		assertEquals(List.of("10:22 OXF 9", "10:30 BRI 1", "11:00 BRI 1", "11:22 OXF 9"), rows(departures[LiveDepartureBoardStaffWebService.TRAIN_INDEX], true));
		assertEquals("Great Western Railway", departures[0].getTrainServices().get(0).getOperator());
		assertTrue(departures[LiveDepartureBoardStaffWebService.BUS_INDEX].getTrainServices().isEmpty());
		assertTrue(departures[0].getNrccMessages().length > 0);

		// Filtered to Oxford: only service 08, within the 120 minute window.
		BoardResult[] toOxford = board(Board.BoardType.DEPARTING, "PAD", "OXF", DAY + " 10:01", 5);
		// Five rows are allowed but only two come back. The next Oxford train, at 12:22, falls
		// outside 10:01 plus 120 minutes, which is 12:01.
		assertEquals(List.of("10:22 OXF 9", "11:22 OXF 9"), rows(toOxford[0], true));

		// Arriving: the same services run back (Bristol 96 minutes, Oxford 55 minutes away).
		BoardResult[] arrivals = board(Board.BoardType.ARRIVING, "PAD", null, DAY + " 10:01", 3);
		// Bristol trains leave every 30 minutes and take 96 minutes, so 08:30 arrives at 10:06 and
		// 09:00 at 10:36. The Oxford train leaving at 09:22 takes 55 minutes and arrives at 10:17.
		assertEquals(List.of("10:06 BRI 1", "10:17 OXF 9", "10:36 BRI 1"), rows(arrivals[0], false));
	}

	@Test
	public void serviceDetailsByRidListTheCallingPointsWithTheDelayReason() throws Exception {
		// Service 02 leaves Euston at 07:20 and runs 12 minutes late from Stafford (reason 102).
		TrainService train = board(Board.BoardType.DEPARTING, "EUS", "MAN", DAY + " 07:15", 1)[0].getTrainServices().get(0);
		assertEquals("07:20", london(train.getScheduledTime()).substring(11));

		ServiceDetailsRequest request = new ServiceDetailsRequest();
		// The board's service ID is what is sent as the RID.
		request.setRid(train.getServiceID());
		StandIn.Listener l = new StandIn.Listener();
		new LiveDepartureBoardStaffWebService(new JniInterface()).getServiceDetailsByRID(request, l).execute("");
		ServiceDetailsResult details = l.result();

		List<String> calls = new ArrayList<>();
		for (ServiceDetailsResult.ServiceLocation location : details.locations) {
			calls.add(location.station.getCRS() + " " + location.platform + " " + location.disruptionReason);
		}
		// disruptionReason is numeric and is 0 at Euston, before the delay. Every location from
		// Stafford onward carries 102.
		assertEquals(List.of("EUS 15 0", "STA 4 102", "CRE 5 102", "SPT 1 102", "MAN 5 102"), calls);
		assertEquals("EUS", details.originStation.getCRS());
		assertEquals(DAY + " 08:37", london(details.locations.get(1).scheduledArrivalTime));
		assertEquals(DAY + " 08:49", london(details.locations.get(1).estimatedArrivalTime));
		// At Crewe a portion divides off for Wilmslow.
		assertEquals("WML", details.locations.get(2).trainDivideDestination.getCRS());
		assertFalse(details.locations.get(0).cancelled);
	}
}

/*
 * Drives the journey planner, postcode planner, calling points, cycle policy, extended planner and
 * hand-off services against the server StandIn starts. Each call runs through execute, and a
 * StandIn.Listener's result() waits for the delivery. Before each test a shared preference is
 * switched on, and the asserted plan lists depend on it. The plan() and offPeakSingle() helpers
 * are shared, so the extended planner and hand-off tests rely on a working realtime plan call. The
 * hand-off test makes four calls in a fixed order, each using what the previous call returned or
 * stored in HandoffRequestHelper.
 */
package uk.co.welnovel.nre.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.welnovel.nre.webservice.StandIn.london;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.FareBasket;
import uk.co.welnovel.nre.data.JourneyLegInstants;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.data.TicketProvider;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.model.ExtendedJourneyPlanner;
import uk.co.welnovel.nre.model.ExtendedJourneyPlannerResponse;
import uk.co.welnovel.nre.model.JourneyCyclePolicyInfo;
import uk.co.welnovel.nre.model.OutwardJourney;
import uk.co.welnovel.nre.model.json.handoff.HandOffStatus;
import uk.co.welnovel.nre.model.json.handoff.LogHandoffRequest;
import uk.co.welnovel.nre.util.handoff.HandoffRequestHelper;
import uk.co.welnovel.nre.webservice.Handoff.HandshakeHelper;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.TimeModeEnum;

/**
 * The journey planner, cycling, extended journey planner and hand-off services as
 * JourneyPlannerFragment, ServiceDetailsFragment, CyclingFragment, ExtendedJourneyPlannerFragment
 * and JourneyPlannerFares call them.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerTest extends StandIn {

	/** "Show fastest trains only" ticked, as Settings saves it: the plans below leave out overtaken trains. */
	@Before
	public void fastestTrainsOnly() {
		// commit() writes synchronously, so the preference is in place before any request in the
		// test is built. The file name and key must be the ones the app reads.
		NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE).edit()
				.putBoolean("pref_show_fastest_trains_only", true).commit();
	}

	/** A realtime plan departing after a time, with fares for one adult and one child on a 16-25 Railcard. */
	private static RealtimeJourneyPlanResult plan(String from, String to, String time) throws Exception {
		// Each plan asks for one adult and one child, ANY fare class and depart-by mode, with one
		// YNG railcard entry. Only the second Station argument, the CRS code, is filled in.
		RealtimeJourneyPlanRequest request = new RealtimeJourneyPlanRequest();
		request.setOriginStation(new Station("", from));
		request.setDestinationStation(new Station("", to));
		request.setOutwardTime(london(time));
		request.setOutwardTimeMode(TimeModeEnum.DEPART_BY);
		request.setFareClass(Fare.FareClass.ANY);
		request.setAdult(1);
		request.setChild(1);
		// RailcardRequest is an inner class, so it has to be created through the request instance.
		request.getRailcard().add(request.new RailcardRequest("YNG"));
		StandIn.Listener l = new StandIn.Listener();
		new JourneyPlannerWebService(new JniInterface()).getRealtimeJourneyPlan(request, l).execute("");
		// The type parameter of result() is inferred from the return type, and a delivered
		// exception is rethrown instead of a value being returned.
		return l.result();
	}

	@Test
	public void realtimePlanDepartsAfterTheAskedTimeAndReachesTheDestinationWithFares() throws Exception {
		RealtimeJourneyPlanResult result = plan("EUS", "MAN", DAY + " 10:01");

		assertEquals(NREWebService.ResponseEnum.Ok, result.response);
		// Service 02 leaves Euston hourly at 20 past and reaches Manchester 130 minutes later.
		List<String> plans = new ArrayList<>();
		for (JourneyPlan plan : result.outwardJourneyPlans) {
			Leg last = plan.getLegs().get(plan.getLegs().size() - 1);
			// The formatted London time is "yyyy-MM-dd HH:mm", and substring(11) keeps only the
			// "HH:mm" part.
			plans.add(london(plan.getDeparture()).substring(11) + " " + plan.getLegs().get(0).getBoardStation().getCRS() + " "
					+ london(plan.getArrival()).substring(11) + " " + last.getAlightStation().getCRS());
		}
		// Exactly five plans are expected, one per hour. Each takes 130 minutes, so 10:20 plus 2 h
		// 10 min gives 12:30.
		assertEquals(List.of("10:20 EUS 12:30 MAN", "11:20 EUS 13:30 MAN", "12:20 EUS 14:30 MAN", "13:20 EUS 15:30 MAN", "14:20 EUS 16:30 MAN"), plans);
		Leg leg = result.outwardJourneyPlans.get(0).getLegs().get(0);
		assertEquals("VT", leg.getTrainOperatorCode());
		assertEquals("15", leg.getOriginPlatform());

		// Off-peak from 09:30: the adult pays the 16-25 Railcard price (34% off 90.30), the child half of 90.30.
		Fare offPeak = offPeakSingle(result.outwardJourneyPlans.get(0));
		// Prices are in pence. Taking 34% off 9030 gives 5959.8, which the expected total takes as
		// 5959. Half of 9030 is 4515. Together they make 10474, the same total the extended
		// planner test expects.
		assertEquals(5959 + 4515, offPeak.getTotalPrice());
		assertEquals(Fare.FareCategory.OFFPEAK, offPeak.getFareCategory());
		assertEquals("YNG", offPeak.getRailcardFare().get(0).getCode());
		// The NLC codes of src/main/res/raw/nlc_codes.csv.
		assertEquals("6305", offPeak.getOriginNLC());
		assertEquals("7955", offPeak.getDestinationNlc());
	}

	@Test
	public void postcodePlanStartsAtTheStationsNearestThePostcode() throws Exception {
		PostcodeJourneyPlanRequest request = new PostcodeJourneyPlanRequest();
		request.setPostcode("SK3 9HZ");
		// Marking the postcode as the origin leaves the destination as the only station given.
		request.setOriginPostcode(true);
		request.setDestinationStation(new Station("", "EUS"));
		request.setOutwardTime(london(DAY + " 10:01"));
		request.setOutwardTimeMode(TimeModeEnum.DEPART_BY);
		StandIn.Listener l = new StandIn.Listener();
		new JourneyPlannerWebService(new JniInterface()).getPostcodeJourneyPlan(request, l).execute("");
		PostcodeJourneyPlanResult result = l.result();

		assertEquals(NREWebService.ResponseEnum.Ok, result.response);
		// The postcode is Stockport station's.
		assertEquals("SPT", result.nearestStations.get(0).getCRS());
		// planResults.get(0) is the realtime result whose selectedStation is checked to be the
		// first of nearestStations.
		RealtimeJourneyPlanResult fromStockport = result.planResults.get(0);
		assertEquals("SPT", fromStockport.selectedStation.getCRS());
		JourneyPlan first = fromStockport.outwardJourneyPlans.get(0);
		// Service 52 (02 run back) leaves Manchester at 10:20 and Stockport after its stop there.
		assertEquals(DAY + " 10:29", london(first.getDeparture()));
		// The first leg alights at Euston, so the plan from Stockport is a single train.
		assertEquals("EUS", first.getLegs().get(0).getAlightStation().getCRS());
	}

	@Test
	public void realtimeCallingPointsOfALegCarryTheDelayReasonText() throws Exception {
		// Service 02 from Euston at 07:20 runs 12 minutes late from Stafford on (reason 102).
		RealtimeCallingPointsRequest request = new RealtimeCallingPointsRequest();
		request.setOriginStation(new Station("", "EUS"));
		request.setDepartureTime(london(DAY + " 07:20"));
		request.setDestinationStation(new Station("", "CRE"));
		// The request names a leg by its two ends and their scheduled times. The points returned
		// span Euston to Crewe only, so Manchester does not appear.
		request.setArrivalTime(london(DAY + " 08:56"));
		StandIn.Listener l = new StandIn.Listener();
		new JourneyPlannerWebService(new JniInterface()).getRealtimeCallingPoints(request, l).execute("");
		RealtimeCallingPointsResult result = l.result();

		List<String> calls = new ArrayList<>();
		for (RealtimeCallingPointsResult.RealtimeCallingPoint point : result.realtimeCallingPoints) {
			calls.add(point.station.getCRS() + " " + point.platform);
		}
		assertEquals(List.of("EUS 15", "STA 4", "CRE 5"), calls);
		RealtimeCallingPointsResult.RealtimeCallingPoint stafford = result.realtimeCallingPoints.get(1);
		assertEquals(DAY + " 08:37", london(stafford.scheduledArrivalTime));
		// Stafford's 08:37 scheduled arrival becomes 08:49 estimated, which is the 12 minutes
		// late.
		assertEquals(DAY + " 08:49", london(stafford.estimatedArrivalTime));
		// The calling point carries the readable text for reason 102, not the code. The Euston
		// point, before the delay, has null.
		assertEquals("This train has been delayed by a signalling problem", stafford.disruptionText);
		assertNull(result.realtimeCallingPoints.get(0).disruptionText);
	}

	@Test
	public void cyclePoliciesOfTheOperatorAndOfEachLeg() throws Exception {
		TOCCyclePolicyRequest toc = new TOCCyclePolicyRequest();
		toc.setOperatorCode("GW");
		StandIn.Listener l = new StandIn.Listener();
		new CyclingWebService(new JniInterface()).getTOCCyclePolicy(toc, l).execute("");
		TOCCyclePolicyResult policy = l.result();
		// isSuccess reports that the call succeeded, and getResult holds the operator's policy
		// text.
		assertTrue(policy.isSuccess());
		assertEquals("Reservations are required on Intercity Express Trains.", policy.getResult());

		// As JourneyPlannerFragment sends a plan's train legs: a change at Birmingham onto CrossCountry.
		JourneyCyclePolicyRequest request = new JourneyCyclePolicyRequest();
		// legs is a public field set directly. The result list keeps the request's order, so index
		// 0 is the VT leg and index 1 is the XC leg.
		request.legs = new ArrayList<>();
		request.legs.add(cycleLeg("VT", "EUS", DAY + " 10:03", "BHM", DAY + " 11:23"));
		request.legs.add(cycleLeg("XC", "BHM", DAY + " 11:57", "MAN", DAY + " 13:23"));
		l = new StandIn.Listener();
		new CyclingWebService(new JniInterface()).getJourneyCyclePolicy(request, l).execute("");
		List<JourneyCyclePolicyInfo> legs = ((JourneyCyclePolicyResult) l.result()).getJourneyCyclePolicyInfoList();

		assertEquals(2, legs.size());
		assertEquals("VT", legs.get(0).getOperatorCode());
		assertTrue(legs.get(0).isCycleAllowed());
		assertTrue(legs.get(0).isReservationRequired());
		assertFalse(legs.get(1).isCycleAllowed());
		assertEquals("Only folding cycles can be carried.", legs.get(1).getPolicyDescription());
	}

	/**
	 * Fills both the flat board and alight fields and a one-entry instant list for each end, with
	 * the same CRS and time. The lists are wrapped in ArrayList so they stay mutable, unlike the
	 * List.of views.
	 */
	private static CyclePolicyLeg cycleLeg(String toc, String board, String departure, String alight, String arrival) {
		CyclePolicyLeg leg = new CyclePolicyLeg();
		leg.opCode = toc;
		leg.boardCRS = board;
		leg.boardTime = london(departure);
		leg.alightCRS = alight;
		leg.alightTime = london(arrival);
		JourneyLegInstants from = new JourneyLegInstants(), to = new JourneyLegInstants();
		from.setInstantCRS(board);
		from.setInstantDate(leg.boardTime);
		to.setInstantCRS(alight);
		to.setInstantDate(leg.alightTime);
		leg.originInstantslist = new ArrayList<>(List.of(from));
		leg.destInstantsList = new ArrayList<>(List.of(to));
		return leg;
	}

	/**
	 * Returns the first fare whose description is exactly "Off-Peak Single", or null. Callers
	 * dereference the result directly, so a plan without that fare fails with a
	 * NullPointerException.
	 */
	private static Fare offPeakSingle(JourneyPlan plan) {
		for (Fare f : plan.getFares()) {
			if ("Off-Peak Single".equals(f.getDescription())) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void extendedPlannerListsTheDaysServicesForTheChosenFare() throws Exception {
		// Built as JourneyPlannerFragment builds it from a plan's chosen single fare.
		Fare fare = offPeakSingle(plan("EUS", "MAN", DAY + " 10:01").outwardJourneyPlans.get(0));
		ExtendedJourneyPlanner ejp = new ExtendedJourneyPlanner();
		ejp.setDepartureCRS("EUS");
		ejp.setArrivalCrs("MAN");
		ejp.setOutwardSearchDate(DAY);
		// Fare fields are copied from the chosen fare so the service prices the same ticket, and
		// the total is passed as a string of pence.
		ejp.setFareOrigin(fare.getOriginNLC());
		ejp.setFareDestination(fare.getDestinationNlc());
		ejp.setRealTimeEnquiry("STANDARD");
		ejp.setAdult(1);
		ejp.setChild(1);
		ejp.setFareCategory(fare.getFareCategory().toString());
		ejp.setFareCode(fare.getTypeCode());
		ejp.setRouteCode(fare.getRouteCode());
		ejp.setTotalFare(Integer.toString(fare.getTotalPrice()));
		ejp.setRailcardFares(fare.getRailcardFare());
		StandIn.Listener l = new StandIn.Listener();
		new ExtendedJourneyPlannerWebService(new JniInterface()).getExtendedJourneyPlanner(ejp, l).execute("");
		ExtendedJourneyPlannerResponse response = l.result();

		// This is the 5959 + 4515 total from the realtime test, returned as a string.
		assertEquals("10474", response.getTotalPrice());
		List<OutwardJourney> journeys = response.getOutwardJourney();
		assertTrue(journeys.size() > 10);
		// The off-peak fare holds from 09:30 only.
		for (OutwardJourney j : journeys) {
			assertTrue(j.getLegCount() > 0);
			// The ISO departure strings are compared as text. This matches time order because both
			// sides share the fixed-width format. A 09:20 train must therefore be flagged as not
			// legal for the fare, and a 09:30 train as legal.
			assertEquals(j.getDepartureTime().compareTo(DAY + "T09:30") >= 0, j.isSpecifiedFareLegal());
		}
	}

	@Test
	public void handOffListsTheVendorsAndHandsTheFareToTheChosenOne() throws Exception {
		JourneyPlan plan = plan("EUS", "MAN", DAY + " 10:01").outwardJourneyPlans.get(0);
		FareBasket basket = new FareBasket();
		basket.setOutwardJourneyPlan(plan);
		basket.setOutwardFare(offPeakSingle(plan));
		// The basket is stored in HandoffRequestHelper's static state. The calls below pass only
		// an empty or vendor-only HandOffRequest, so the basket reaches them through that state.
		HandoffRequestHelper.setJSONHandoffRequest(basket);
		StandIn.Listener l = new StandIn.Listener();
		new HandOffWebService(new JniInterface()).getHandOff(new HandOffRequest(), l).execute("");
		HandOffResult vendors = l.result();
		assertEquals(7, vendors.getVendors().size());
		// The train is an Avanti West Coast (VT) one.
		TicketProvider vendor = vendors.getPreferredVendor();
		assertEquals("Avanti West Coast", vendor.getName());
		assertEquals(TicketProvider.HandoffMechanism.HANDSHAKE, vendor.getMechanism());

		HandOffRequest xmlRequest = new HandOffRequest();
		// The second call asks for the XML hand-off to the chosen vendor. Its response id must
		// equal the one HandoffRequestHelper now holds, because the log call sends it.
		xmlRequest.setGetXMLRequest(true);
		xmlRequest.setSelectedVendor(vendor);
		l = new StandIn.Listener();
		new HandOffWebService(new JniInterface()).getHandOff(xmlRequest, l).execute("");
		HandOffResult handOff = l.result();
		assertTrue(handOff.getResponse().contains("Off-Peak Single"));
		assertEquals(handOff.getResponseId(), HandoffRequestHelper.getResponseId());

		l = new StandIn.Listener();
		// The purchase request is built from the vendor's URL and the XML just returned, so it can
		// only follow the second call.
		new HandOffWebService(new JniInterface()).purchaseTicket(HandshakeHelper.getPurchaseTicketRequest(vendor.getUrl(), handOff.getResponse()), l).execute("");
		PurchaseTicketResult purchase = l.result();
		assertEquals("iFrame", purchase.statusCode);
		// The redirect URL must carry the returned request id as a query parameter.
		assertTrue(purchase.redirectUrl.contains("requestId=" + purchase.requestId));

		LogHandoffRequest log = new LogHandoffRequest();
		log.setStatus(HandOffStatus.SUCCESSFUL);
		log.setHandOffRequestId(handOff.getResponseId());
		l = new StandIn.Listener();
		new HandOffWebService(new JniInterface()).logHandoff(log, l).execute("Log me");
		// A successful log delivers null. A delivered exception would be rethrown by result()
		// instead.
		assertNull(l.result());
	}
}

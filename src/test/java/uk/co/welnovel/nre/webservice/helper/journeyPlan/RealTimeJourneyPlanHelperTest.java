/*
 * Feeds RealTimeJourneyPlanHelper.parseRealtimeJourneyPlan hand-built SOAP replies and checks how
 * the XML maps into a RealtimeJourneyPlanResult. String builders assemble the envelope, timetable,
 * leg and fare elements, so each test spells out only the values it checks. Clock times in the XML
 * carry no zone and are read as London time. The legs give only CRS codes, and the station
 * database is imported before the first test checks a destination description. The second test
 * shows that a non-Ok reply leaves the plan lists null.
 */
package uk.co.welnovel.nre.webservice.helper.journeyPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Instant;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.stationpicker.StationSearchTest;
import uk.co.welnovel.nre.webservice.NREWebService.ResponseEnum;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;

@RunWith(RobolectricTestRunner.class)
public class RealTimeJourneyPlanHelperTest {

	/**
	 * Wraps a body in the SOAP envelope and the namespaced response element that the parser reads.
	 */
	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns2:RealtimeJourneyPlanResponse xmlns:ns2=\"http://www.thalesgroup.com/ojp/jpdlr\">" + body
				+ "</ns2:RealtimeJourneyPlanResponse></soap:Body></soap:Envelope>";
	}

	/** Times of 1 July 2025 (summer time), "HH:mm" as the reply writes them. */
	private static String times(String arrival, String departure, String realtime) {
		// A null realtime value produces an empty <realtime/> element, which parses as no realtime
		// times (see the first leg's null realtime departure).
		return "<timetable><scheduled><arrival>2025-07-01T" + arrival + ":00.000</arrival><departure>2025-07-01T" + departure
				+ ":00.000</departure></scheduled>" + (realtime == null ? "<realtime/>" : "<realtime>" + realtime + "</realtime>") + "</timetable>";
	}

	/**
	 * The RID and the retail ID both end with the leg id, so an NT leg with id 2 gets retail ID
	 * NT2. Every leg gets the same destinationInstants time.
	 */
	private static String leg(int id, String from, String to, String timetable, String platforms, String toc) {
		return "<leg><id>" + id + "</id><mode>TRAIN</mode><board><crsCode>" + from + "</crsCode></board><alight><crsCode>" + to
				+ "</crsCode></alight><realtimeClassification>ONTIME</realtimeClassification>" + timetable + platforms
				+ "<trainRID>2025070112345" + id + "</trainRID><trainRetailID>" + toc + id + "</trainRetailID><iptisTripIdentifier>T" + id
				+ "</iptisTripIdentifier><operator><name>Operator " + toc + "</name><code>" + toc + "</code></operator>"
				+ "<destinationInstants><stationCRS>" + to + "</stationCRS><scheduledTime>2025-07-01T12:10:00.000</scheduledTime></destinationInstants></leg>";
	}

	/**
	 * The child's undiscounted price is half the adult's, using integer division, so 9050 gives
	 * 4525. Every fare spans legs 1 to 2 and runs OUTWARD.
	 */
	private static String fare(int id, String type, int price, String category) {
		return "<fare><id>" + id + "</id><description>Single</description><totalPrice>" + price + "</totalPrice><undiscountedPrices><adult>"
				+ price + "</adult><child>" + price / 2 + "</child></undiscountedPrices><typeCode>" + type + "</typeCode><fareClass>STANDARD</fareClass>"
				+ "<fareCategory>" + category + "</fareCategory><originNlc>1444</originNlc><destinationNlc>2968</destinationNlc><routeCode>00000</routeCode>"
				+ "<fareSetter>VTE</fareSetter><startLegId>1</startLegId><endLegId>2</endLegId><direction>OUTWARD</direction></fare>";
	}

	/**
	 * Parses an ISO UTC instant to epoch milliseconds. Callers pass the UTC form of a London
	 * summer clock time, one hour earlier, so 10:00 in the XML is written 09:00Z.
	 */
	private static long london(String utc) {
		return Instant.parse(utc).toEpochMilli();
	}

	@Test
	public void aRealtimePlanIsReadIntoLegsFaresAndBulletins() throws Exception {
		// Imports the station database that the destination description asserted below depends on.
		StationSearchTest.importedDatabase();
		String journey = "<outwardJourney><origin>EUS</origin><destination>MAN</destination><realtimeClassification>DELAYED</realtimeClassification>"
				+ times("12:10", "10:00", "<arrival>2025-07-01T12:14:00.000</arrival><departure>2025-07-01T10:00:00.000</departure>")
				+ "<changes>1</changes>"
				+ leg(1, "EUS", "CRE", times("11:35", "10:00", null), "<originPlatform>15</originPlatform><destinationPlatform>5</destinationPlatform>", "VT")
				+ leg(2, "CRE", "MAN", times("12:10", "11:45", "<arrival>2025-07-01T12:14:00.000</arrival><departure>2025-07-01T11:49:00.000</departure>"),
						"<originPlatform>6</originPlatform><destinationPlatform>13</destinationPlatform>", "NT")
				+ "<serviceBulletin><title>Delayed: 11:45</title><description>A signalling problem</description><disruption>true</disruption>"
				+ "<alert>false</alert><cleared>false</cleared></serviceBulletin>"
				+ fare(1, "SOS", 9050, "OFF-PEAK") + fare(2, "PAP", 100, "ANYTIME") + "</outwardJourney>";
		RealtimeJourneyPlanResult result = new RealTimeJourneyPlanHelper().parseRealtimeJourneyPlan(envelope(
				"<response>Ok</response><responseDetails>Journeys found</responseDetails><generatedTime>2025-07-01T09:58:30.250</generatedTime>" + journey));

		assertEquals(ResponseEnum.Ok, result.response);
		// A generatedTime of 09:58:30.250 London time is 08:58:30.250 UTC in July.
		assertEquals(london("2025-07-01T08:58:30.250Z"), result.generatedTime.getTime());
		assertEquals(0, result.inwardJourneyPlans.size());
		assertEquals(1, result.outwardJourneyPlans.size());
		JourneyPlan plan = result.outwardJourneyPlans.get(0);
		assertEquals("EUS", plan.getFromStation().getCRS());
		assertEquals("MAN", plan.getToStation().getCRS());
		assertEquals(JourneyPlan.RealtimeClassification.DELAYED, plan.getRealtimeClassification());
		assertEquals(london("2025-07-01T09:00:00Z"), plan.getDeparture().getTime());
		// The journey's realtime arrival of 12:14 against its scheduled 12:10 gives four minutes.
		assertEquals(4 * 60000, plan.getArrivalRealtime().getTime() - plan.getArrival().getTime());
		assertEquals("15", plan.getOriginPlatform());
		// The plan's platforms are the first leg's origin platform and the last leg's destination
		// platform.
		assertEquals("13", plan.getDestinationPlatform());
		assertEquals(1, plan.getChanges());

		Leg first = plan.getLegs().get(0), second = plan.getLegs().get(1);
		assertEquals("CRE", first.getAlightStation().getCRS());
		assertNull(first.getDepartureRealtime());
		// The second leg's 11:49 London realtime departure is 10:49Z.
		assertEquals(new Date(london("2025-07-01T10:49:00Z")), second.getDepartureRealtime());
		assertEquals(JourneyPlan.TravelModeEnum.TRAIN, second.getMode());
		assertEquals("Operator NT", second.getOperator());
		assertEquals("NT", second.getTrainOperatorCode());
		assertEquals("NT2", second.getTrainRetailID());
		assertEquals("Manchester Piccadilly", second.getDestinationStationDescription());

		assertEquals(1, plan.getServiceBulletins().size());
		assertEquals("A signalling problem", plan.getServiceBulletins().get(0).getDescription());
		// The PAP fare is dropped; "OFF-PEAK" reads as OFFPEAK.
		assertEquals(1, plan.getFares().size());
		Fare fare = plan.getFares().get(0);
		assertEquals(9050, fare.getTotalPrice());
		assertEquals(4525, fare.getUndiscountedPricesChild());
		assertEquals(Fare.FareCategory.OFFPEAK, fare.getFareCategory());
		// The fare's direction element reads as the OUTWARD enum value.
		assertEquals(Fare.FareDirection.OUTWARD, fare.getDirection());
	}

	@Test
	public void aReplyOtherThanOkCarriesOnlyItsCode() throws Exception {
		RealtimeJourneyPlanResult result = new RealTimeJourneyPlanHelper().parseRealtimeJourneyPlan(envelope(
				"<response>NoJourneysFound</response><responseDetails>No journeys can be planned</responseDetails>"
						+ "<generatedTime>2025-07-01T09:58:30.250</generatedTime>"));
		assertEquals(ResponseEnum.NoJourneysFound, result.response);
		assertEquals("No journeys can be planned", result.responseDetails);
		// For a non-Ok reply only the code and details are set. The plan list stays null rather
		// than empty, so readers must check response before touching it.
		assertNull(result.outwardJourneyPlans);
	}
}

/*
 * Drives AlertingPersonalizationWebService against the StandIn server, as the app's alert screens
 * would. Each service method takes a request and a StandIn.Listener and returns an NREWebService;
 * call runs it and reads that listener's result, so each request gets its own new listener. One
 * test creates a journey alert and a Lora alert, then deletes each by its id, and the other moves
 * alerts to a new device id.
 */
package uk.co.welnovel.nre.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.welnovel.nre.webservice.StandIn.london;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;

/** The alerting service as CreateAlertFragment, SettingsAlertsFragment and the push handler call it. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends StandIn {

	/** The 10:20 Euston to Manchester, one leg. */
	private static JourneyPlan journey() {
		// Built anew on each call, so the two requests never share a plan; the plan's stations and
		// times are read back from the leg, so plan and leg always agree.
		Leg leg = new Leg();
		leg.setBoardStation(new Station("", "EUS"));
		leg.setAlightStation(new Station("", "MAN"));
		leg.setDeparture(london(DAY + " 10:20"));
		leg.setArrival(london(DAY + " 12:30"));
		JourneyPlan plan = new JourneyPlan();
		plan.setFromStation(leg.getBoardStation());
		plan.setToStation(leg.getAlightStation());
		plan.setDeparture(leg.getDeparture());
		plan.setArrival(leg.getArrival());
		// Wrapping List.of's fixed list in an ArrayList gives the plan a list that can be changed.
		plan.setLegs(new ArrayList<>(List.of(leg)));
		return plan;
	}

	/**
	 * Runs the web call and returns what it delivered to l; the caller chooses T, as in
	 * AlertsTest.<Long>call, and l must be the listener given to the service method that built the
	 * call.
	 */
	private static <T> T call(NREWebService call, StandIn.Listener l) throws Exception {
		call.execute("");
		return l.result();
	}

	@Test
	public void journeyAndDisruptionAlertsAreCreatedAndDeleted() throws Exception {
		CreateVerifiedAlertRequest request = new CreateVerifiedAlertRequest();
		request.journeyPlan = journey();
		request.deviceId = "device-1";
		request.deliveryChannel = "FCM_NOTIFICATION";
		request.latenessThreshold = "10";
		request.notificationWindowStart = "30";
		request.notificationWindowEnd = "60";
		request.duration = "52";
		request.frequency = "FREQUENT";
		request.daysOfAlert = "TUESDAY ";
		StandIn.Listener l = new StandIn.Listener();
		long alertId = AlertsTest.<Long>call(new AlertingPersonalizationWebService(new JniInterface()).createVerifiedAlert(request, l), l);
		assertTrue(alertId > 0);

		CreateVerifiedLoraAlertRequest lora = new CreateVerifiedLoraAlertRequest();
		lora.journeyPlans = new ArrayList<>(List.of(journey()));
		lora.deviceId = "device-1";
		lora.deliveryChannel = "FCM_NOTIFICATION";
		lora.frequency = "SELECTED";
		lora.startDate = london(DAY + " 00:00");
		lora.startTime = london(DAY + " 07:00");
		lora.endTime = london(DAY + " 10:00");
		l = new StandIn.Listener();
		long loraId = AlertsTest.<Long>call(new AlertingPersonalizationWebService(new JniInterface()).createVerifiedLoraAlert(lora, l), l);
		assertTrue(loraId > 0);
		// The ids must differ because each delete below names one alert and expects that same id
		// back.
		assertNotEquals(alertId, loraId);

		DeleteSpecificAlertRequest delete = new DeleteSpecificAlertRequest();
		delete.alertId = alertId;
		delete.deviceId = "device-1";
		l = new StandIn.Listener();
		assertEquals(Long.valueOf(alertId), call(new AlertingPersonalizationWebService(new JniInterface()).deleteSpecificAlert(delete, l), l));
		DeleteSpecificLoraAlertRequest deleteLora = new DeleteSpecificLoraAlertRequest();
		deleteLora.alertId = loraId;
		deleteLora.deviceId = "device-1";
		l = new StandIn.Listener();
		assertEquals(Long.valueOf(loraId), call(new AlertingPersonalizationWebService(new JniInterface()).deleteSpecificLoraAlert(deleteLora, l), l));
	}

	@Test
	public void deviceIdIsUpdated() throws Exception {
		StandIn.Listener l = new StandIn.Listener();
		// The update's boolean result comes back boxed, so it is compared with Boolean.TRUE rather
		// than the primitive true.
		assertEquals(Boolean.TRUE, call(new AlertingPersonalizationWebService(new JniInterface())
				.updateDeviceId(new UpdateDeviceIdRequest("device-1", "device-2", true), l), l));
	}
}

package uk.co.welnovel.nre.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.ActivityInTab;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.data.AlertVirtual;
import uk.co.welnovel.nre.fcm.FCMMessageHandler;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.webservice.AlertingPersonalizationWebService;
import uk.co.welnovel.nre.webservice.RetrieveAllAlertsRequest;

/**
 * Disruption alerts from a live board and journey alerts from the journey planner's results, on the
 * stand-in server, and the Alerts tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsScreenTest extends FromStart {

	@Test
	public void boardDisruptionsAndChosenJourneysAreAlertedAndEditsKeepThem() throws Exception {
		HomeActivity home = startHome(false);
		// Firebase hands the app its token, on the messaging service's own thread.
		Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1");
		FCMMessageHandler service = Robolectric.buildService(FCMMessageHandler.class).create().get();
		Thread firebase = new Thread(() -> service.handleIntent(token));
		firebase.start();
		firebase.join();

		// A live board's disruption alert (to a destination, so at any hour): the server holds it
		// after its edit form, which shows the window it was saved with, is saved again.
		tab(home, R.id.liveTrainsTabButton);
		pick(home, R.id.livetrains_stationBoard, "London Euston", "London Euston [EUS]");
		pick(home, R.id.stationDistant, "Birmingham New Street", "Birmingham New Street [BHM]");
		go(home, "Go");
		LocalTime hourAgo = LocalTime.now(DateUtils.DEFAULT_TIME_ZONE.toZoneId()).minusHours(1);
		press(screen(home), "Set disruption alert");
		String window = texts(screen(home)).get(texts(screen(home)).indexOf("Disruption alerts") + 1);
		assertTrue(window, window.matches("\\d\\d:\\d\\d and \\d\\d:\\d\\d"));
		// The window opens an hour ago, rounded up to five minutes.
		assertTrue(window, Math.floorMod(LocalTime.parse(window.substring(0, 5)).toSecondOfDay() / 60 - hourAgo.toSecondOfDay() / 60, 1440) < 10);
		press(screen(home), "Save alert");
		idle(2000);
		tab(home, R.id.alertMeTabButton);
		press(screen(home), "London Euston");
		assertTrue(texts(screen(home)).containsAll(List.of("Birmingham New Street", window)));
		press(screen(home), "Save alert");
		idle(2000);
		Map<Long, String[]> onServer = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "others"), "alerts");
		try (Cursor c = NREApp.getDatabase().getLoraAlertsByVirtualId(1, true, true)) {
			assertTrue(c.moveToNext() && onServer.get(c.getLong(0))[0].equals("token-1"));
		}

		plan(home, "London Kings Cross [KGX]", "Cambridge [CBG]", false);
		press(screen(home), "Set alerts for these journeys");
		press(screen(home), "All 5 journeys");
		// Keep the 2nd and 4th journeys: untick the 1st, 3rd and 5th.
		List<String> rows = texts(screen(home));
		for (int i : new int[] {0, 2, 4}) {
			press(screen(home), rows.get(2 + 3 * i));
		}
		Set<String> chosen = Set.of(rows.get(5) + " 5", rows.get(11) + " 5");
		press(screen(home), "Save");
		press(screen(home), "Save alert");
		idle(2000);
		assertEquals(chosen, held());

		// Edit the alert: 15 minutes late.
		tab(home, R.id.alertMeTabButton);
		press(screen(home), "London Kings Cross");
		assertTrue(texts(screen(home)).contains("Disruption alerts") && !texts(screen(home)).contains("Off"));
		choose(home, R.id.settingLatenessThreshold, "15 minutes");
		press(screen(home), "Save alert");
		idle(2000);
		assertEquals(Set.of(rows.get(5) + " 15", rows.get(11) + " 15"), held());

		// The default settings: a stop time not before the start time.
		press(screen(home), "Default alert settings");
		choose(home, R.id.settingNotificationWindowStart, "30 minutes before");
		choose(home, R.id.settingNotificationWindowEnd, "30 minutes before");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("End of the notification window must be less than start"));
		// Turned while the error shows (stopping runs the fragments' lifecycle code), the screen comes back.
		home.recreate();
		idle(1000);
		assertTrue(texts(screen(HomeActivity.getInstance())).contains("Default alert settings"));
	}

	/**
	 * The journey alerts the server holds for the device, each as the departure the app saved for
	 * its id and its lateness threshold.
	 */
	private static Set<String> held() throws Exception {
		Map<Long, String> departures = new HashMap<>();
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		hhmm.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		try (Cursor c = NREApp.getDatabase().getAlerts()) {
			while (c.moveToNext()) {
				departures.put(c.getLong(c.getColumnIndex("alert_id")), hhmm.format(new Date(c.getLong(c.getColumnIndex("departure_time")))));
			}
		}
		RetrieveAllAlertsRequest request = new RetrieveAllAlertsRequest();
		request.deviceId = "token-1";
		Set<String> held = new HashSet<>();
		for (AlertVirtual a : new AlertingPersonalizationWebService(new JniInterface()).retrieveAllAlerts(request).alerts) {
			held.add(departures.get((long) a.getJourneyPlans().get(0).getAlertId()) + " " + a.getLatenessThreshold());
		}
		return held;
	}

	/** Chooses the spinner's item that shows the text, as a user picks it from the list. */
	private static void choose(HomeActivity home, int spinner, String text) throws Exception {
		Spinner view = ((ActivityInTab) home.getCurrentActivity()).getCurrentFragment().getView().findViewById(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			if (text.equals(view.getItemAtPosition(i).toString())) {
				view.setSelection(i);
			}
		}
		idle(500);
	}
}

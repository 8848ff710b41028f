package uk.co.welnovel.nre.rtjn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;

import java.util.List;
import java.util.Set;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.PlayServices;
import uk.co.welnovel.nre.data.NREDatabase;

/**
 * The next train home, from the start: home London Kings Cross and work Cambridge in Favourites,
 * the user ticks "Tell me about the next train home" on the Alerts tab; entering the work
 * station's geofence brings a notification of the next train home.
 */
@RunWith(RobolectricTestRunner.class)
public class NextTrainHomeTest extends FromStart {

	@Test
	public void workGeofenceNotifiesTheNextTrainHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = startHome(false);
		// The user allows location when asked; home and work saved as the favourite stations setting does.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		NREDatabase db = NREApp.getDatabase();
		db.saveStation(db.getStationFromCRS("KGX"), null, 1, -1);
		db.saveStation(db.getStationFromCRS("CBG"), null, 2, -1);

		tab(home, R.id.alertMeTabButton);
		press(screen(home), "Tell me about the next train home");
		assertEquals(Set.of("CBG-KGX", "KGX-CBG"), PlayServices.geofences());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		enter("CBG-KGX");
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		String text = notification.extras.getString(Notification.EXTRA_TEXT);
		assertTrue(text, text.matches("Your next train to London Kings Cross is at \\d\\d:\\d\\d .* leaving from Platform 1\\..*"));

		// Opening it shows the board home from work (HomeActivity is singleTop).
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnNewIntent(home, open);
		instrumentation.callActivityOnResume(home);
		List<String> board = loaded(home);
		assertEquals("liveTrainsTab", home.getTabHost().getCurrentTabTag());
		int from = board.indexOf("From");
		assertEquals(board.toString(), List.of("From", "Cambridge", "To", "London Kings Cross"), board.subList(from, from + 4));

		// Again within minutes: the app's own check posts nothing.
		enter("CBG-KGX");
		assertEquals(1, shadowOf(notifications).size());

		// After a restart the boot receiver registers both again.
		PlayServices.reboot();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		for (int i = 0; i < 50 && PlayServices.geofences().size() < 2; i++) {
			idle(100);
		}
		assertEquals(Set.of("CBG-KGX", "KGX-CBG"), PlayServices.geofences());
	}

	/** The device enters the geofence: Play services sends its intent, and Android runs the service. */
	private static void enter(String geofence) throws Exception {
		PlayServices.transition(geofence, Geofence.GEOFENCE_TRANSITION_ENTER);
		Intent service;
		do {
			// Passes over the services the start itself asked for (the beacon service).
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!GeofenceTransitionsIntentService.class.getName().equals(service.getComponent().getClassName()));
		GeofenceTransitionsIntentService running = Robolectric.buildService(GeofenceTransitionsIntentService.class, service)
				.create().startCommand(0, 1).get();
		for (int i = 0; i < 300 && !shadowOf(running).isStoppedBySelf(); i++) {
			idle(100);
		}
		assertTrue("service done", shadowOf(running).isStoppedBySelf());
	}
}

/*
 * Drives the program from launch to the home screen, then runs the beacon service it started by
 * hand, as the system would. It checks the two alarms and the cached lists the service fetched. It
 * then sets a charged battery and a listed Wi-Fi connection, fires the one-minute alarm and
 * expects exactly one visit upload.
 */
package co.evvivia.commuterhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import uk.co.welnovel.nre.activities.FromStart;

/**
 * The beacon service the program starts: it fetches its lists from the stand-in server and sets its
 * sync and cache alarms; on a Wi-Fi network from the list the sync alarm uploads the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest extends FromStart {

	@Test
	public void startedProgramFetchesListsAndUploadsAWifiVisit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startHome(false);
		Intent started;
		// Started services are queued in order; this drains them until the beacon service appears,
		// and fails if the queue runs out first.
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull("the beacon service was not started", started);
		} while (!CommuterHiveService.class.getName().equals(started.getComponent().getClassName()));
		// The host's part: the system runs the service the program started.
		Robolectric.buildService(CommuterHiveService.class, started).create().startCommand(0, 1);
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The lists arrive off the main thread, so this polls at most 100 times, 100 ms each,
		// until both alarms exist.
		for (int i = 0; alarmManager.getScheduledAlarms().size() < 2 && i < 100; i++) {
			idle(100);
		}
		List<ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
		assertEquals(2, alarms.size());
		assertTrue(alarms.get(0).operation.isImmutable() && alarms.get(1).operation.isImmutable());
		// The Wi-Fi list must keep the server's order; the beacon list is only counted.
		assertEquals(List.of("Station WiFi KGX", "Station WiFi EUS", "Onboard WiFi"), BeaconWhitelist.getFromCache("wifi", app));
		assertEquals(2, BeaconWhitelist.getFromCache("beacon", app).size());

		// The host's part: the battery state the system keeps, and Wi-Fi on a network from the list.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// The connection reports SSID "Station WiFi EUS", which is on the cached list; the battery
		// broadcast above gives 80 of 100, i.e. 80%.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Station WiFi EUS");
		shadowOf(wifi).setBSSID("02:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Only the alarm repeating every 60000 ms, one minute, is fired; the other alarm is left
		// alone.
		for (ScheduledAlarm alarm : alarms) {
			if (alarm.interval == 60000) {
				alarmManager.fireAlarm(alarm);
			}
		}
		// The upload is also asynchronous, so this polls until the server has recorded something,
		// for at most about 10 s of looper time.
		for (int i = 0; server.getInteractions().isEmpty() && i < 100; i++) {
			idle(100);
		}
		assertEquals(1, server.getInteractions().size());
		Map<?, ?> visit = (Map<?, ?>) server.getInteractions().get(0);
		assertEquals("Station WiFi EUS", visit.get("wirelessSSID"));
		// The message prints the whole visit if "enter" is false; a missing "enter" throws on
		// unboxing instead.
		assertTrue(visit.toString(), (Boolean) visit.get("enter"));
	}
}

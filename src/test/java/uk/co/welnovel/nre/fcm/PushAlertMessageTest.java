/*
 * Saves two journey alerts for today, then passes three Firebase-style RECEIVE intents through
 * FCMMessageHandler. Only the messages that match a saved alert should produce notifications. The
 * first notification's intent is then started, and the screen it opens must list both alerted
 * messages. All times are formatted in DateUtils.DEFAULT_TIME_ZONE, so the saved departures and
 * the messages' dd and dt extras describe the same day.
 */
package uk.co.welnovel.nre.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.NREDatabase;

/** Alert messages pushed as Firebase delivers them: stored, notified, and opened from the notification. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertMessageTest extends FromStart {

	@Test
	public void openingTheNotificationShowsTheAlertMessages() throws Exception {
		startHome(false);
		// Alerts for today's 06:52 and 07:22 London Kings Cross to Cambridge, as an alert saves them.
		NREDatabase db = NREApp.getDatabase();
		SimpleDateFormat london = new SimpleDateFormat("yyyy-MM-dd HHmm", Locale.ENGLISH);
		SimpleDateFormat dayMonth = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
		london.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		dayMonth.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		// The first 11 characters of "yyyy-MM-dd HHmm" are the date and its space, so appending
		// "0652" parses back as 06:52 today.
		String date = london.format(new Date()).substring(0, 11), today = dayMonth.format(new Date());
		for (String time : new String[] {"0652", "0722"}) {
			JourneyPlan plan = new JourneyPlan();
			plan.setFromStation(db.getStationFromCRS("KGX"));
			plan.setToStation(db.getStationFromCRS("CBG"));
			plan.setDeparture(london.parse(date + time));
			// 50 * 60000 ms puts each arrival 50 minutes after its departure.
			plan.setArrival(new Date(plan.getDeparture().getTime() + 50 * 60000));
			// Long.parseLong turns "0652" and "0722" into 652 and 722, a different number for each
			// alert.
			db.setAlert(plan, Long.parseLong(time), true, 0, 1);
		}

		// Three messages, handled on the messaging service's own thread; the 06:22 has no alert.
		FCMMessageHandler service = Robolectric.buildService(FCMMessageHandler.class).create().get();
		for (String time : new String[] {"06:52", "07:22", "06:22"}) {
			// The dt extra drops the colon, so "06:52" becomes "0652" and matches the saved
			// departure's HHmm form.
			Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("t", "L")
					.putExtra("m", "The " + time + " London Kings Cross to Cambridge is 12 minutes late.")
					.putExtra("jo", "KGX").putExtra("jd", "CBG").putExtra("dd", today).putExtra("dt", time.replace(":", ""));
			Thread firebase = new Thread(() -> service.handleIntent(message));
			firebase.start();
			// Joining before the next start handles the messages one at a time, in order, and all
			// of them finish before the notifications are read.
			firebase.join();
		}
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notified = shadowOf(manager).getAllNotifications();
		// Two notifications, one for each alerted message, not one for each of the three messages.
		assertEquals(2, notified.size());

		// getSavedIntent gives the Intent inside the notification's PendingIntent, started as a
		// tap on the notification would start it.
		HomeActivity opened = (HomeActivity) start(shadowOf(notified.get(0).contentIntent).getSavedIntent());
		idle(1000);
		List<String> texts = texts(screen(opened));
		assertEquals("Alert me", texts.get(0));
		// Keeping only texts that begin with "The " and sorting them makes the check independent
		// of the order on screen and of other labels.
		assertEquals(List.of("The 06:52 London Kings Cross to Cambridge is 12 minutes late.",
				"The 07:22 London Kings Cross to Cambridge is 12 minutes late."), texts.stream().filter(t -> t.startsWith("The ")).sorted().toList());
	}
}

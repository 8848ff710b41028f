package uk.co.welnovel.nre.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;

/**
 * Live trains from the start on the stand-in server: a board and its favourite, a train's service
 * details, and the wake-up alarm set on them.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBoardsScreenTest extends FromStart {

	private static boolean empty(List<String> texts) {
		return texts.stream().anyMatch(t -> t.startsWith("No services available between "));
	}

	/**
	 * Arrivals at Birmingham New Street from London Euston (they run from 07:23 to 00:09: after
	 * midnight Later trains reaches them), then the service details of the last train listed that
	 * runs (the 10:34 from London Euston is cancelled).
	 */
	private static List<String> lastTrain(HomeActivity home) throws Exception {
		tab(home, R.id.liveTrainsTabButton);
		pick(home, R.id.livetrains_stationBoard, "Birmingham New Street", "Birmingham New Street [BHM]");
		press(screen(home), "Arrivals");
		pick(home, R.id.stationDistant, "London Euston", "London Euston [EUS]");
		List<String> board = go(home, "Go");
		ListView list = screen(home).findViewById(R.id.livetrainsList);
		// Later trains while none is listed, or while the last is too near to be woken for (the 00:09 just after midnight).
		for (int i = 0; (empty(board) || dueWithin(list, 11)) && i < 4; i++) {
			board = go(home, "Later trains");
		}
		assertTrue(board.toString(), board.contains("London Euston") && board.contains("Plat."));
		int last = list.getChildCount() - 1;
		if (find(list.getChildAt(last), "Cancelled") != null) {
			last--;
		}
		View row = list.getChildAt(last);
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle(1000);
		return loaded(home);
	}

	/** Whether the last train listed is due within the minutes from now. */
	private static boolean dueWithin(ListView list, int minutes) {
		LocalTime due = LocalTime.parse(texts(list.getChildAt(list.getChildCount() - 1)).get(0));
		long until = Duration.between(LocalTime.now(DateUtils.DEFAULT_TIME_ZONE.toZoneId()), due).toMinutes();
		return (until + 24 * 60) % (24 * 60) < minutes;
	}

	@Test
	public void aFavouriteBoardIsListedAndOpensTicked() throws Exception {
		HomeActivity home = startHome(false);
		tab(home, R.id.liveTrainsTabButton);
		press(screen(home), "Go");
		assertNotNull(find(dialog().getWindow().getDecorView(), "Please enter a station to proceed"));
		answerDialog(false, "LiveTrains");

		pick(home, R.id.livetrains_stationBoard, "London Euston", "London Euston [EUS]");
		pick(home, R.id.stationDistant, "Brighton", "Brighton [BTN]");
		assertTrue(empty(go(home, "Go")));
		pick(home, R.id.stationDistant, "Manchester Piccadilly", "Manchester Piccadilly [MAN]");
		press(screen(home), "Favourite");
		go(home, "Update results");

		tab(home, R.id.favouritesTabButton);
		List<String> favourites = go(home, "Favourite live trains");
		assertTrue(favourites.toString(), favourites.containsAll(List.of("London Euston", "to / from Manchester Piccadilly")));
		tab(home, R.id.myTravelTabButton);
		List<String> board = go(home, "to / from Manchester Piccadilly");
		assertTrue(board.toString(), board.containsAll(List.of("London Euston", "Manchester Picc...", "Refresh")));
		assertTrue(((CheckBox) screen(home).findViewById(R.id.isFavouriteCheckBox)).isChecked());
	}

	@Test
	public void aTrainShowsItsCallingPointsAndIsPinned() throws Exception {
		HomeActivity home = startHome(false);
		List<String> details = lastTrain(home);
		assertTrue(details.toString(), details.containsAll(List.of("Service details", "London Euston", "Coventry", "Birmingham New Street")));
		// The platform at Birmingham New Street, still to come.
		assertTrue(details.toString(), details.stream().anyMatch(t -> t.startsWith("Plat. ")));
		assertTrue(go(home, "Pin this train").contains("Unpin this"));
		assertTrue(go(home, "Unpin this").contains("Pin this train"));
	}

	/** The wake-up set-up screen: wakes at the train's last calling point, Birmingham New Street. */
	private static void setWakeUp(HomeActivity home) throws Exception {
		go(home, "Wake me up");
		Spinner station = screen(home).findViewById(R.id.wakeUpStation);
		station.setSelection(station.getCount() - 1);
		idle(500);
		assertNotNull(find(screen(home), "Birmingham New Street"));
		screen(home).findViewById(R.id.saveWakeUpButton).performClick();
		idle(1000);
	}

	private static int wakeUpIcon(HomeActivity home) {
		Button button = screen(home).findViewById(R.id.wakeupButton);
		return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void aWakeUpAlarmIsSetRemovedAndFired() throws Exception {
		HomeActivity home = startHome(false);
		lastTrain(home);
		Context liveTrains = home.getCurrentActivity();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) liveTrains.getSystemService(Context.ALARM_SERVICE));
		setWakeUp(home);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Alarm set at "));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(R.drawable.icon_but_wakemeup_off, wakeUpIcon(home));

		// The second press removes it.
		go(home, "Wake me up");
		assertEquals("Alarm removed", ShadowToast.getTextOfLatestToast());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(R.drawable.icon_but_wakemeup, wakeUpIcon(home));

		// Set again, it fires: the receiver reopens the service on the home screen, which rings.
		setWakeUp(home);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle(1000);
		Intent reopen = shadowOf(home.getApplication()).getNextStartedActivity();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnNewIntent(home, reopen);
		instrumentation.callActivityOnResume(home);
		idle(2000);
		Vibrator vibrator = (Vibrator) liveTrains.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		Dialog wakeUp = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.isShowing() && find(d.getWindow().getDecorView(), "Stop alarm") != null).findFirst().get();
		press(wakeUp.getWindow().getDecorView(), "Stop alarm");
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(R.drawable.icon_but_wakemeup, wakeUpIcon(home));
	}
}

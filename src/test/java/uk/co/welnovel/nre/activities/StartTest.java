package uk.co.welnovel.nre.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.webservice.StandIn;

/**
 * The start of the program, as a user starts it here: with the stand-in server running, the
 * manifest's launcher activity, then each activity the program starts in turn (the user accepts the
 * terms), to the home screen and each of its tabs. Prints which activity shows each screen and
 * its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandIn {

	@Test
	public void launcherReachesHomeAndItsTabs() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		print(splash.getClass().getSimpleName(), splash.getWindow().getDecorView());
		answerDialog("SplashScreen");

		// The splash starts the terms screen once SPLASH_TIME has passed and its database task is done.
		Activity terms = follow(splash, SplashScreen.SPLASH_TIME);
		print(terms.getClass().getSimpleName(), terms.getWindow().getDecorView());
		terms.findViewById(R.id.acceptTermsAndConditions).performClick();

		// On a first start the onboarding screen goes straight on to the home screen.
		Activity onboarding = follow(terms, 0);
		print(onboarding.getClass().getSimpleName(), onboarding.getWindow().getDecorView());
		Activity next = follow(onboarding, 0);
		assertEquals(HomeActivity.class, next.getClass());
		HomeActivity home = (HomeActivity) next;
		answerDialog("HomeActivity");
		printStarted(home);
		print("HomeActivity, tab bar", home.findViewById(android.R.id.tabs));
		printTab(home);

		// King's Cross as home station, saved as the favourite stations setting saves a picked one.
		NREDatabase db = NREApp.getDatabase();
		db.saveStation(db.getStationFromCRS("KGX"), null, 1, -1);
		int[] tabs = {R.id.liveTrainsTabButton, R.id.journeyPlannerTabButton, R.id.settingsTabButton,
				R.id.stationsTabButton, R.id.favouritesTabButton, R.id.alertMeTabButton, R.id.cyclingTabButton,
				R.id.stcTabButton, R.id.tflTabButton, R.id.myTravelTabButton};
		for (int tab : tabs) {
			home.findViewById(tab).performClick();
			idle(2000);
			printTab(home);
			printStarted(home);
		}
		assertEquals(MyTravelActivity.class, home.getCurrentActivity().getClass());
		List<String> myTravel = texts(home.getTabHost().getCurrentView(), new ArrayList<>());
		assertTrue(myTravel.toString(), myTravel.contains("London Kings Cross"));
	}

	/** Starts the activity the intent resolves to through the manifest, up to resumed. */
	private Activity start(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(100);
		return activity;
	}

	/** Lets time pass (at least ms) until the activity starts another, and starts that one. */
	private Activity follow(Activity from, long ms) throws Exception {
		idle(ms);
		Intent next = shadowOf(from).getNextStartedActivity();
		for (int i = 0; next == null && i < 50; i++) {
			idle(100);
			next = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
		return start(next);
	}

	/** Advances the main looper's clock by ms, in steps that give background tasks real time too. */
	private static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < Math.max(ms, 1); t += 100) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
		}
	}

	/** Prints the dialog shown over the screen, if any, and presses its OK button as a user does. */
	private static void answerDialog(String screen) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			print(screen + ", dialog", dialog.getWindow().getDecorView());
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(100);
		}
	}

	/** Prints what else the activity started: a permission request, an outside viewer. */
	private static void printStarted(Activity activity) {
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("   -> starts " + i);
		}
	}

	private static void printTab(HomeActivity home) {
		TabHost tabHost = home.getTabHost();
		print("HomeActivity, tab " + tabHost.getCurrentTabTag() + ": "
				+ home.getCurrentActivity().getClass().getSimpleName(), tabHost.getCurrentView());
	}

	private static void print(String title, View view) {
		System.out.println("== " + title);
		for (String text : texts(view, new ArrayList<>())) {
			System.out.println("   " + text);
		}
	}

	/** The text of the visible text views and buttons, in the order of the view tree. */
	private static List<String> texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim().replaceAll("\\s+", " ");
			if (!text.isEmpty()) {
				texts.add(text.length() > 100 ? text.substring(0, 100) + "..." : text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}

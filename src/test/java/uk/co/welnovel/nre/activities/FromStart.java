package uk.co.welnovel.nre.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.rtjn.GeoFencingSharedPreferenceHelper;
import uk.co.welnovel.nre.webservice.StandIn;

/**
 * Test helper: a test class that extends it uses the program as a user does, on the stand-in server:
 * from the manifest's launcher activity, through the terms (Accept) and onboarding, to the home
 * screen and its tabs, pressing what a screen shows by its text.
 */
public abstract class FromStart extends StandIn {

	/**
	 * Each test is a new start of the program, as in a new process: the database and preferences
	 * that an earlier test of this JVM opened (in its own, now removed, files) are not kept.
	 */
	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(NREApp.class, "database", null);
		ReflectionHelpers.setStaticField(GeoFencingSharedPreferenceHelper.class, "pref", null);
	}

	/** The launcher's path to the home screen; prints each screen on the way when print is set. */
	protected static HomeActivity startHome(boolean print) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		print(print, splash.getClass().getSimpleName(), splash.getWindow().getDecorView());
		answerDialog(print, "SplashScreen");

		// The splash starts the terms screen once SPLASH_TIME has passed and its database task is done.
		Activity terms = follow(splash, SplashScreen.SPLASH_TIME);
		print(print, terms.getClass().getSimpleName(), terms.getWindow().getDecorView());
		terms.findViewById(R.id.acceptTermsAndConditions).performClick();

		// On a first start the onboarding screen goes straight on to the home screen.
		Activity onboarding = follow(terms, 0);
		print(print, onboarding.getClass().getSimpleName(), onboarding.getWindow().getDecorView());
		Activity next = follow(onboarding, 0);
		assertEquals(HomeActivity.class, next.getClass());
		answerDialog(print, "HomeActivity");
		return (HomeActivity) next;
	}

	/** Starts the activity the intent resolves to through the manifest, up to resumed. */
	protected static Activity start(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(100);
		return activity;
	}

	/** Lets time pass (at least ms) until the activity starts another, and starts that one. */
	protected static Activity follow(Activity from, long ms) throws Exception {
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
	protected static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < Math.max(ms, 1); t += 100) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
		}
	}

	/** Presses a tab button of the home screen and lets its screen load. */
	protected static void tab(HomeActivity home, int button) throws InterruptedException {
		home.findViewById(button).performClick();
		idle(2000);
	}

	/** The screen the current tab shows. */
	protected static View screen(HomeActivity home) {
		return home.getTabHost().getCurrentView();
	}

	/** Opens the station picker from the field, types the search and taps the station's row. */
	protected static void pick(HomeActivity home, int field, String search, String row) throws Exception {
		screen(home).findViewById(field).performClick();
		idle(1000);
		((EditText) screen(home).findViewById(R.id.stationSearchEditText)).setText(search);
		idle(1000);
		press(screen(home), row);
		idle(1000);
	}

	/**
	 * Plans on a new Journeys form, ticking "Favourite journey" first if asked; what the results
	 * show. Each end is given as its row in the station picker, "Name [CRS]", and found by its name.
	 */
	protected static List<String> plan(HomeActivity home, String from, String to, boolean favourite) throws Exception {
		// The tab shows what it last showed; pressed again while shown it starts a new form.
		tab(home, R.id.journeyPlannerTabButton);
		tab(home, R.id.journeyPlannerTabButton);
		pick(home, R.id.stationFrom, from.replaceAll(" \\[.*", ""), from);
		pick(home, R.id.stationTo, to.replaceAll(" \\[.*", ""), to);
		if (favourite) {
			press(screen(home), "Favourite journey");
		}
		return go(home, "Go");
	}

	/** Presses the text and waits until what it loads has come; what the screen then shows. */
	protected static List<String> go(HomeActivity home, String text) throws Exception {
		press(screen(home), text);
		return loaded(home);
	}

	/** Waits while a progress dialog shows over the screen; what the screen then shows. */
	protected static List<String> loaded(HomeActivity home) throws Exception {
		for (int i = 0; dialog() instanceof ProgressDialog && i < 100; i++) {
			idle(100);
		}
		return texts(screen(home));
	}

	/** The dialog shown over the screen, or null. */
	protected static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Prints the dialog shown over the screen, if any, and presses its OK button as a user does. */
	protected static void answerDialog(boolean print, String screen) throws InterruptedException {
		Dialog dialog = dialog();
		if (dialog != null) {
			print(print, screen + ", dialog", dialog.getWindow().getDecorView());
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(100);
		}
	}

	/**
	 * Presses the visible view that shows the text, as a user taps it: a list row through its list,
	 * else the nearest clickable view holding the text; then lets the program answer.
	 */
	protected static void press(View root, String text) throws InterruptedException {
		View view = find(root, text);
		assertNotNull("no \"" + text + "\" in " + texts(root), view);
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			View parent = (View) child.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				idle(1000);
				return;
			}
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle(1000);
	}

	/** The first visible text view or button whose text is the text. */
	protected static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(text((TextView) view))) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Prints what else the activity started: a permission request, an outside viewer. */
	protected static void printStarted(Activity activity) {
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("   -> starts " + i);
		}
	}

	protected static void printTab(HomeActivity home) {
		TabHost tabHost = home.getTabHost();
		print(true, "HomeActivity, tab " + tabHost.getCurrentTabTag() + ": "
				+ home.getCurrentActivity().getClass().getSimpleName(), tabHost.getCurrentView());
	}

	protected static void print(boolean print, String title, View view) {
		if (print) {
			System.out.println("== " + title);
			for (String text : texts(view)) {
				System.out.println("   " + (text.length() > 100 ? text.substring(0, 100) + "..." : text));
			}
		}
	}

	/** The text of the visible text views and buttons, in the order of the view tree. */
	protected static List<String> texts(View view) {
		return texts(view, new ArrayList<>());
	}

	private static List<String> texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && !text((TextView) view).isEmpty()) {
			texts.add(text((TextView) view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}

	private static String text(TextView view) {
		return view.getText().toString().trim().replaceAll("\\s+", " ");
	}
}

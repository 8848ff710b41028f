package uk.co.welnovel.nre.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

public class GoogleAnalyticsHelper {

	private static GoogleAnalyticsHelper googleAnalyticsHelper = null;

	private Tracker gaTracker = null;

	private static Context context;

	/*
	 * This is a very rough implementation of Singleton.
	 */
	public static GoogleAnalyticsHelper getInstance() {

		if (googleAnalyticsHelper == null) {
			googleAnalyticsHelper = new GoogleAnalyticsHelper();

		}
		// sendTrackingEvent reads this static context, so it is refreshed on every lookup, not
		// just when the instance is first made.
		context = NREApp.getAppContext();
		return googleAnalyticsHelper;
	}

	public synchronized Tracker getDefaultTracker(Context localContext) {

		// The tracker is built once. A null context leaves it null, and creation is retried on the
		// next call.
		if (gaTracker == null && localContext != null) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(localContext);

			gaTracker = analytics.newTracker(R.xml.global_tracker);

		}
		return gaTracker;

	}

	/**
	 * This method creates and sends a tracking event log
	 * 
	 * @param category
	 *            Names of page, Activity etc
	 * @param action
	 *            Click, long press etc
	 * @param label
	 *            Journey Planner, Tickets etc
	 */
	public void sendTrackingEvent(String category, String action, String label) {

		// If the context is still null and no tracker exists yet, gaTracker is null and the send
		// below throws NullPointerException.
		gaTracker = getDefaultTracker(context);

		// Build and send an Event.
		gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());

	}
}

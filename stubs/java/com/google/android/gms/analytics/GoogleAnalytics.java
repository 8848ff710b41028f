/*
 * Stand-in for Google Analytics for Play services (com.google.android.gms.analytics.GoogleAnalytics):
 * play-services-analytics 17.0.0 is served only as a shell whose classes live in
 * play-services-analytics-impl, which is not served. It makes trackers that send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The analytics entry point: one per process.
 */
public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** A tracker for the configuration in this XML resource. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}

/*
 * Stand-in for Google Analytics for Play services' tracker (com.google.android.gms.analytics.
 * Tracker): the analytics service is not served here. It sends nothing; each hit is written to the
 * log instead.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits built by HitBuilders (here: logs them).
 */
public class Tracker {

	private static final String TAG = "AnalyticsTracker";

	Tracker() {
	}

	public void send(Map<String, String> params) {
		Log.d(TAG, "hit " + params);
	}
}

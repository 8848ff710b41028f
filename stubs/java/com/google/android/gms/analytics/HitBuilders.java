/*
 * Stand-in for Google Analytics for Play services' hit builders (com.google.android.gms.analytics.
 * HitBuilders): the analytics service is not served here.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the parameter maps that Tracker.send takes.
 */
public class HitBuilders {

	/**
	 * An event hit: category, action and label.
	 */
	public static class EventBuilder {

		private final Map<String, String> params = new HashMap<String, String>();

		public EventBuilder() {
			params.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			params.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}

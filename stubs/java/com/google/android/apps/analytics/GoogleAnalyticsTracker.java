/*
 * Stand-in for the old Google Analytics tracker (com.google.android.apps.analytics.
 * GoogleAnalyticsTracker): the analytics service is not served here. It sends nothing; each hit is
 * written to the log instead.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide tracker. Page views and events are logged at once; transactions and items wait
 * until trackTransactions logs them.
 */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<Transaction> transactions = new ArrayList<Transaction>();

	private final List<Item> items = new ArrayList<Item>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.d(TAG, "session started for " + accountId);
	}

	public void stopSession() {
		Log.d(TAG, "session stopped");
	}

	public void trackPageView(String pageUrl) {
		Log.d(TAG, "page view " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "event " + category + "/" + action + "/" + label + " = " + value);
	}

	public synchronized void addTransaction(Transaction transaction) {
		transactions.add(transaction);
	}

	public synchronized void addItem(Item item) {
		items.add(item);
	}

	/** Logs the transactions and items added so far and clears them. */
	public synchronized void trackTransactions() {
		for (Transaction transaction : transactions) {
			Log.d(TAG, "transaction " + transaction);
		}
		for (Item item : items) {
			Log.d(TAG, "item " + item);
		}
		transactions.clear();
		items.clear();
	}

	/** There is no analytics service to send to, so nothing is dispatched. */
	public boolean dispatch() {
		return false;
	}
}

package uk.co.welnovel.nre.util;

import android.util.Log;

/**
 * Static logging helpers that pass the tag and message straight to android.util.Log.
 */
public final class Logger {

	private Logger() {

	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Logs the message followed by the throwable's stack trace.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Logs the message followed by the throwable's stack trace.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}

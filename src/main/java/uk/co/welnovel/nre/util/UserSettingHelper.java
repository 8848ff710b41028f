/*
 * Reads two journey-filter preferences from "NrePrefsFile", both false when there is no
 * application context.
 */
package uk.co.welnovel.nre.util;

import android.content.Context;

import uk.co.welnovel.nre.NREApp;

public final class UserSettingHelper {
	
	private UserSettingHelper() {}
	
	public static boolean isDirectTrain() {
		return NREApp.getAppContext() != null ?
				NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
					.getBoolean("pref_show_direct_trains_only", false) : false ;
	}
	
	/**
	 * Inverts the fastest-only setting: true when it is off or unset, false when it is on.
	 */
	public static boolean isOvertakenTrains() {
		return NREApp.getAppContext() != null ?
				!NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
					.getBoolean("pref_show_fastest_trains_only", false) : false;
	}

}

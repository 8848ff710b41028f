/*
 * Gets a GCM registration token for the device and keeps it in the app's private preferences, tied
 * to the app version. registerIfNeeded checks Play Services, then reads the stored token through
 * getGcmTokenId. An empty result starts a background token request; otherwise the handler gets the
 * stored token with isNewRegistration false. getGcmTokenId also copies the stored app version into
 * the static GCM_UPGRADE_VERSION_FLAG, which registerIfNeeded reads next, so the order matters.
 * This class does not save new tokens; storeInstanceId does that for callers.
 */
package uk.co.welnovel.nre.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.util.Utils;

/**
 *         Manages the entire process required to register a client device
 *         with a provided sender ID and establish a successful GCM registration.
 */

public class GCMClientManager extends AppCompatActivity {

	private static final String TAG = "GCMClientManager";

	/**
	 * Starts at 37 and is overwritten with the stored app version by getGcmTokenId, but only when
	 * a token is stored.
	 */
	private static int GCM_UPGRADE_VERSION_FLAG = 37;

	private Activity activity;
	private String regid;
	private boolean isReceiverRegistered;
	private GoogleCloudMessaging gcm;
	private String projectNumber;

	private BroadcastReceiver mRegistrationBroadcastReceiver;

	public GCMClientManager(Activity activity, String projectNumber) {

		this.activity = activity;
		this.projectNumber = projectNumber;
		this.gcm = GoogleCloudMessaging.getInstance(activity);

	}

	/**
	 * Example: stored token, stored and current version both 40: the handler gets the stored token
	 * with false and nothing more runs. Stored and current version both 38: the handler gets the
	 * stored token, and since 38 < 39 a background registration also runs, so the handler can be
	 * called twice. No token stored: regid is "", the second check fails and only one registration
	 * runs.
	 */
	public void registerIfNeeded(final RegistrationCompletedHandler handler) {
		if (checkPlayServices()) {
			regid = getGcmTokenId(getApplicationContext());
			if (StringUtils.isEmpty(regid)) {
				registerInBackground(handler);
			} else {
				Log.i(TAG, regid);
				handler.onSuccess(regid, false);
			}

			// Registrations stored by app versions below 39 are registered again.
			if (GCM_UPGRADE_VERSION_FLAG < 39 && !StringUtils.equals(regid, "")) {
				registerInBackground(handler);
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	private void registerInBackground(final RegistrationCompletedHandler handler) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// The token itself comes from InstanceID, with the project number as the
					// sender.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
					regid = instanceID.getToken(projectNumber, "GCM", null);
					String msg = "Device registered, registration ID=" + regid;
					Log.i(TAG, msg);
				} catch (IOException ex) {
					// onFailure runs on the background thread, and null is returned so
					// onPostExecute skips onSuccess.
					handler.onFailure("Error :" + ex.getMessage());
					return null;
				}
				return regid;
			}

			@Override
			protected void onPostExecute(String regId) {
				// Only a non-empty token reaches the handler, flagged as a new registration.
				if (StringUtils.isNotEmpty(regId)) {
					handler.onSuccess(regId, true);
				}
			}
		}.execute(null, null, null);
	}

	public static String getGcmTokenId(Context applicationContext) {
		// An ID stored by a different app version is treated as missing.
		String tokenID;
		final SharedPreferences prefs = getGCMPreferences(applicationContext);
		tokenID = prefs.getString("GCM_REGISTRATION_ID", "");
		if (StringUtils.isEmpty(tokenID)) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// A missing stored version reads as Integer.MIN_VALUE.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		GCM_UPGRADE_VERSION_FLAG = registeredVersion;
		int currentVersion = Utils.getAppVersion(applicationContext);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return tokenID;
	}

	/**
	 * Unlike getGcmTokenId, returns the stored token whatever the app version, so callers can find
	 * the previous ID.
	 */
	public static String getStoredGcmRegistrationId(Context applicationContext) {
		String instanceID;
		final SharedPreferences prefs = getGCMPreferences(applicationContext);
		instanceID = prefs.getString("GCM_REGISTRATION_ID", "");
		if (StringUtils.isEmpty(instanceID)) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		return instanceID;
	}

	/**
	 * Token and current app version are written together, so getGcmTokenId accepts this token
	 * until the version changes; commit writes synchronously.
	 */
	public static void storeInstanceId(String regid, Context applicationContext) {
		final SharedPreferences prefs = getGCMPreferences(applicationContext);
        int appVersion = Utils.getAppVersion(applicationContext);
        Log.i(TAG, "Saving GCM registration ID on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GCM_REGISTRATION_ID", regid);
        editor.putInt("appVersion", appVersion);
        editor.commit();
	}

	private static SharedPreferences getGCMPreferences(Context applicationContext) {
		// The preferences file is named after the package.
		return applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		isReceiverRegistered = false;
		super.onPause();
	}

	private void registerReceiver() {
		// The flag stops the same receiver from being registered twice; onPause clears it.
		if (!isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
			isReceiverRegistered = true;
		}
	}

	private boolean checkPlayServices() {

		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

		// A user-recoverable error shows the Play Services dialog with request code 9000; any
		// other error shows a toast and finishes the activity. Both paths return false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000);
				if (dialog != null)
				{
					dialog.show();
				}
			}
			else {
				Toast.makeText(
						getApplicationContext(),
						"This device is not supported. Please make sure that you have version 7.8 (or newer) of Google Play Services installed.",
						Toast.LENGTH_LONG).show();
				// Finishes the activity passed to the constructor, not this never-started object.
				activity.finish();
			}
			return false;
		}
		return true;
	}

	@Override
	public Context getApplicationContext() {
		// Delegates to the activity passed to the constructor, so every getApplicationContext call
		// here uses that activity's context.
		return activity.getApplicationContext();
	}
}

/*
 * Obtains and caches a Firebase Cloud Messaging token for the app. registerIfNeeded checks Google
 * Play services through the wrapped Activity, then reads the token cached in the package-named
 * SharedPreferences. A missing or version-stale token starts an asynchronous fetch from
 * FirebaseMessaging; either path reports to a RegistrationCompletedHandler. storeInstanceId writes
 * the token together with the current app version, which getFcmTokenId later compares against. The
 * class extends AppCompatActivity but keeps an Activity passed to its constructor and forwards
 * getApplicationContext to it.
 */
package uk.co.welnovel.nre.fcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.util.Utils;

public class FCMClientManager extends AppCompatActivity {
    public static final String TAG = "FCMClientManager";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Static and shared by all instances: it starts at 37 and is overwritten by getFcmTokenId with
     * the stored app version, or Integer.MIN_VALUE when none is stored, whenever a cached token
     * exists; registerIfNeeded compares it with 39.
     */
    private static int FCM_UPGRADE_VERSION_FLAG = 37;
    /**
     * Preference key for the cached token, read and written by the static helpers below in the
     * preferences file named after the package.
     */
    public static final String PROPERTY_REG_ID = "GCM_REGISTRATION_ID";

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered;

    private Activity activity;

    private String regId;

    /**
     * The activity serves Play services checks, the error dialog and, through
     * getApplicationContext, preference access and toasts.
     */
    public FCMClientManager(Activity activity, String senderId) {
        this.activity = activity;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        if (checkPlayServices()) {
            // Empty when no token is cached or the cached one was stored under another app
            // version.
            regId = getFcmTokenId(getApplicationContext());
            Log.i(TAG, "***** regId *****"+regId);

            // An empty id starts a background fetch reported later with isFcm true; a cached id is
            // reported at once with isFcm false.
            if (StringUtils.isEmpty(regId)) {
                registerInBackground(handler);
            } else {
                Log.i(TAG, regId);
                handler.onSuccess(regId, false);
            }
            // A non-empty regId means getFcmTokenId has just set the flag to the current app
            // version, so this starts a second fetch when that version is below 39: at version 38
            // with a cached token, the handler first gets the cached token and later the fetched
            // one.
            if(FCM_UPGRADE_VERSION_FLAG < 39 && !StringUtils.equals(regId,""))registerInBackground(handler);
        } else {
            // checkPlayServices has already shown a dialog or a toast by this point.
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    private void registerInBackground(final RegistrationCompletedHandler handler) {
        // The listener runs on completion, so registerIfNeeded returns before the handler hears
        // about this token.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A failed fetch is only logged; neither handler method is called.
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
            }
            // Get new FCM registration token
            Log.d(TAG, "fcm token : " + task.getResult());
            // An empty token is dropped silently in the same way.
            if (StringUtils.isNotEmpty(task.getResult())) {
                handler.onSuccess(task.getResult(), true);
            }
        });
    }

    /*
    ~*~*~ FCM ~*~*~
     */

    public static String getFcmTokenId(Context context) {

        final SharedPreferences prefs = getFCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");


        if (StringUtils.isEmpty(registrationId))
        {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear registration ID since the existing regID is not guaranteed to work with the new app version.
        FCM_UPGRADE_VERSION_FLAG = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // Example: a token stored under version 40 while the app now reports 41 yields "", so the
        // caller fetches again; the old token stays in preferences until overwritten.
        int currentVersion = Utils.getAppVersion(context);
        if (FCM_UPGRADE_VERSION_FLAG != currentVersion)
        {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Same read as getFcmTokenId but without the version check, so it still returns the previous
     * token after an app upgrade.
     */
    public static String getStoredFcmRegistrationId(Context context) {

        final SharedPreferences prefs = getFCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");


        if (StringUtils.isEmpty(registrationId))
        {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        return registrationId;
    }

    public static void storeInstanceId(String token, Context context)
    {
        final SharedPreferences prefs = getFCMPreferences(context);
        // Saving the version with the token lets getFcmTokenId reject the token once the app
        // version changes.
        int appVersion = Utils.getAppVersion(context);
        Log.i(TAG, "Saving GCM registration ID on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, token);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, so the token is on disk before this method returns.
        editor.commit();
    }

    /**
     * Gets the preferences that were persisted for the app.
     */
    private static SharedPreferences getFCMPreferences(Context context) {
        // Token and app version share this private file named after the package.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /*
    ~*~*~ FCM Registration Receiver ~*~*~
     */

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        // Unregistering here and resetting the flag lets the next onResume register again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
    }

    private void registerReceiver() {
        // The flag stops repeated onResume calls from registering the same receiver twice.
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(FCMPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }

    /*
    ~*~*~ Google Play services ~*~*~
     */

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable problems show the Play services dialog with request code 9000; any other
            // result shows a toast and finishes the activity, and both cases return false so no
            // token is read or fetched.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this.activity, PLAY_SERVICES_RESOLUTION_REQUEST);

                if (null != dialog) {
                    dialog.show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported. Please make sure that you have version 7.8 (or newer) of Google Play Services installed.", Toast.LENGTH_LONG).show();
                activity.finish();
            }

            return false;
        }

        return true;
    }

    @Override
    public Context getApplicationContext() {
        // Preference access in registerIfNeeded and the toast in checkPlayServices reach the
        // wrapped activity's application context through this.
        return activity.getApplicationContext();
    }
}

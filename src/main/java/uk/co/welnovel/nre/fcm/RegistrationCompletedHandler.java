/*
 * Registration callback: subclasses implement onSuccess, while onFailure by default only logs the
 * error.
 */
package uk.co.welnovel.nre.fcm;

import android.util.Log;

public abstract class RegistrationCompletedHandler {
    public abstract void onSuccess(String registrationId, boolean isFcm);

    public void onFailure(String ex) {
        Log.e(FCMClientManager.TAG, ex);
    }
}

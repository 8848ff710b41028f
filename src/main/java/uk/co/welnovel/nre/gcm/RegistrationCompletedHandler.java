/*
 * Callback for GCM registration: subclasses must handle the token in onSuccess, while failures are
 * only logged by default.
 */
package uk.co.welnovel.nre.gcm;

import android.util.Log;

public abstract class RegistrationCompletedHandler {

	public RegistrationCompletedHandler() {
	}

	public abstract void onSuccess(String registrationId, boolean isNewRegistration);

	public void onFailure(String ex) {
		Log.e("GCMClientManager", ex);
	}
}

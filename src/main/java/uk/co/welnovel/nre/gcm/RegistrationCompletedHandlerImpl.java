/*
 * On a new registration, asks the alerting server to move the device from its previous ID to the
 * new token, then stores the token. A legacy C2DM ID takes precedence: it is sent with the
 * migration flag true and then removed from preferences. Otherwise a previously stored GCM token,
 * if any, is sent with the flag false. A reused stored token (isNewRegistration false) causes no
 * server call and no storing.
 */
package uk.co.welnovel.nre.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.ReleaseConfig;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.webservice.AlertingPersonalizationWebService;
import uk.co.welnovel.nre.webservice.UpdateDeviceIdRequest;

public class RegistrationCompletedHandlerImpl extends RegistrationCompletedHandler {

	@Override
	public void onSuccess(String registrationId, boolean isNewRegistration) {

		Logger.v(this.getClass().getSimpleName(), "GCM registrationId=" + registrationId);

		if (isNewRegistration) {
			String oldDeviceId = NREApp.getC2dRegistrationId();
			// Read before storeInstanceId below overwrites it, so it still holds the previous
			// token.
			String oldGcmId = GCMClientManager.getStoredGcmRegistrationId(NREApp.getAppContext());
			
			if (StringUtils.isNotEmpty(oldDeviceId)) {
				Logger.i("C2DM", "Update C2DM ID, old: " + oldDeviceId + ", to GCM ID, new: " + registrationId);
				sendUpdateDeviceIdRequest(oldDeviceId, registrationId, true);
				clearC2dRegistrationId();
				if (ReleaseConfig.isStagingServerSelected()) {
					Toast.makeText(NREApp.getAppContext(), "UPDATED C2DM", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (StringUtils.isNotEmpty(oldGcmId)) {
					Logger.i("GCM", "Update GCM ID, old: " + oldGcmId + ", to GCM ID, new: " + registrationId);
					sendUpdateDeviceIdRequest(oldGcmId, registrationId, false);
					if (ReleaseConfig.isStagingServerSelected()) {
						Toast.makeText(NREApp.getAppContext(), "UPDATED GCM", Toast.LENGTH_SHORT).show();
					}
				}
			}

			if (!"".equals(registrationId)) {
				GCMClientManager.storeInstanceId(registrationId, NREApp.getAppContext());
			}
		}
	}

	private void sendUpdateDeviceIdRequest(String oldDeviceId, String newDeviceId, boolean isMigratingToGcm) {
		UpdateDeviceIdRequest request = new UpdateDeviceIdRequest();
		request.newDeviceId = newDeviceId;
		request.oldDeviceId = oldDeviceId;
		request.gcmId = isMigratingToGcm;
		// Fired with no result listener, so its outcome is not checked here.
		new AlertingPersonalizationWebService().updateDeviceId(request, null).execute("");
	}

	private static void clearC2dRegistrationId() {
		SharedPreferences sp = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
		// The key is removed only when present, so no edit is made otherwise.
		if (sp.contains("RegistrationId")) {
			SharedPreferences.Editor edit = sp.edit();
			edit.remove("RegistrationId");
			edit.commit();
		}
	}
}

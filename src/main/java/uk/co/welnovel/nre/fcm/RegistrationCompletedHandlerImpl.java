/*
 * Reacts to a freshly fetched token by telling the alerting web service which old device id it
 * replaces, then caching it. An older C2DM id, when present, takes priority as the old id and is
 * deleted from the NrePrefsFile preferences after the request is sent; otherwise the previously
 * stored FCM token is used. Cached tokens reported with isFcm false are ignored.
 */
package uk.co.welnovel.nre.fcm;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.ReleaseConfig;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.webservice.AlertingPersonalizationWebService;
import uk.co.welnovel.nre.webservice.UpdateDeviceIdRequest;

public class RegistrationCompletedHandlerImpl extends RegistrationCompletedHandler {

    public static final String TAG = "RegistrationCompletedHandler";

    @Override
    public void onSuccess(String registrationId, boolean isFcm) {
        if (isFcm) {
            final String c2dRegistrationId = NREApp.getC2dRegistrationId();
            // Read before storeInstanceId below overwrites it, so it still holds the previous
            // token, even one saved under an older app version.
            final String fcmRegistrationId = FCMClientManager.getStoredFcmRegistrationId(NREApp.getAppContext());
            if (StringUtils.isNotEmpty(c2dRegistrationId)) {
                Log.i(TAG, "Update C2DM ID, old: " + c2dRegistrationId + ", to GCM ID, new: " + registrationId);
                // When both a C2DM id and a stored token exist, only this one request is sent, for
                // the C2DM id.
                sendUpdateDeviceIdRequest(c2dRegistrationId, registrationId,true);
                clearC2dRegistrationId();
                if(ReleaseConfig.isStagingServerSelected()){
                    Toast.makeText(NREApp.getAppContext(),"UPDATED C2DM",Toast.LENGTH_SHORT).show();
                }
            } else if (StringUtils.isNotEmpty(fcmRegistrationId)) {
                Log.i(TAG, "Update GCM ID, old: " + fcmRegistrationId + ", to GCM ID, new: " + registrationId);
                // Sent even when the stored token equals the new one; isFcm is false here and true
                // for the C2DM case.
                sendUpdateDeviceIdRequest(fcmRegistrationId, registrationId,false);
            }

            // The token is stored with the current app version whichever branch ran, so
            // getFcmTokenId accepts it next time.
            if(!"".equals(registrationId)) {
                FCMClientManager.storeInstanceId(registrationId, NREApp.getAppContext());
            }
        }
    }

    private void sendUpdateDeviceIdRequest(String oldDeviceId, String newDeviceId ,boolean isFcm) {
        UpdateDeviceIdRequest updateDeviceIdRequest = new UpdateDeviceIdRequest(oldDeviceId, newDeviceId,isFcm);

        new AlertingPersonalizationWebService(new JniInterface()).updateDeviceId(updateDeviceIdRequest, null).execute("");
    }

    private static void clearC2dRegistrationId() {
        // Mode 0 is Context.MODE_PRIVATE; the key is removed only when present, so otherwise
        // nothing is written.
        final SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", 0);

        if (prefs.contains("RegistrationId")) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("RegistrationId");
            editor.commit();
        }
    }
}

/*
 * Turns geofence transition intents into actions on the IntentService worker thread. An event with
 * an error only posts a debug notice. An enter transition hands each triggering fence's request id
 * on for a sanity-checked journey call. An exit transition only posts debug notices, and other
 * transition types are ignored.
 */
package uk.co.welnovel.nre.rtjn;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * This IntentService is used after geo fencing, it will get intent when user get into or out of the
 * region.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * Android creates the service through this no-argument constructor, and the name given to
     * super names its worker thread.
     */
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn("Error with error code " +
                    geofencingEvent.getErrorCode());
            // Nothing more can be read from an event that carries an error, so handling stops
            // here.
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            if (triggeringGeofences != null) {
                for (Geofence geofence : triggeringGeofences) {
                    String geofenceID = geofence.getRequestId();
                    RTJNSendNotificationHelper.
                        notifyUserWhenDebugOptionOn("In region " + geofenceID);
                    // The request id is the id given when the fence was added, the two CRS codes
                    // joined by "-", so "BRI-RDG" for BRI then RDG.
                    RTJNSanityCheckHelper.callRTJPAfterSanityCheck(geofenceID);
                }
            }
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // Leaving a region triggers no journey call, only the debug notice.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            if (triggeringGeofences != null) {
                for (Geofence geofence : triggeringGeofences) {
                    RTJNSendNotificationHelper.
                    notifyUserWhenDebugOptionOn("out of region " + geofence.getRequestId());
                }
            }
        }

    }
}

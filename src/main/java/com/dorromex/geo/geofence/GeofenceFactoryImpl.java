package com.dorromex.geo.geofence;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.geohex.GeoHexRadius;

import org.geohex.geohex4j.GeoHex;

/**
 * Factory for geofences and geofencing request objects.
 */
public class GeofenceFactoryImpl implements GeofenceFactory {

    /**
     * Creates geofence object for given zone identifier.
     *
     * @param zone     the GeoHex zone
     * @param geoRadius the GeoHex radius enum
     * @param requestId the request identifier
     * @return geofence instance
     */
    @Override
    public Geofence createGeofenceForGeoHex(GeoHex.Zone zone, GeoHexRadius geoRadius, String requestId) {
        // The fence is a circle on the zone's centre, sized by the radius enum. It never expires
        // and fires only on exit, so leaving the hex is its sole trigger.
        return new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(zone.lat, zone.lon, geoRadius.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Creates geofencing request object for provided geofence.
     *
     * @param fence geofence
     * @return geofencing request
     */
    @Override
    public GeofencingRequest createGeofenceRequestForGeofence(Geofence fence) {
        // Each request holds exactly one fence. GeofenceManagerImpl pairs every request with its
        // own pending intent.
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(fence)
                .build();
    }

}

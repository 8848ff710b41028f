package com.dorromex.geo.geofence;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.geohex.GeoHexRadius;

import org.geohex.geohex4j.GeoHex;

/**
 * Interface for factory for geofences and geofencing request objects.
 */
public interface GeofenceFactory {
    /**
     * Creates geofence object for given zone identifier.
     * @param zone the GeoHex zone
     * @param geoRadius the GeoHex radius enum
     * @param requestId the request identifier
     * @return geofence instance
     */
    Geofence createGeofenceForGeoHex(GeoHex.Zone zone, GeoHexRadius geoRadius, String requestId);

    /**
     * Creates geofencing request object for provided geofence.
     * @param fence geofence
     * @return geofencing request
     */
    GeofencingRequest createGeofenceRequestForGeofence(Geofence fence);
}

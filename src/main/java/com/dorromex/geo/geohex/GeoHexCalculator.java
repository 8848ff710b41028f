package com.dorromex.geo.geohex;

import android.location.Location;

import com.google.android.gms.location.GeofencingRequest;

import org.geohex.geohex4j.GeoHex;

/**
 * Calculates GeoHex objects.
 */
public interface GeoHexCalculator {
    /**
     * Returns GeoHex zone for specific location and level.
     * @param location received location
     * @param level level to calculate
     * @return zone
     */
    GeoHex.Zone getZoneForLocation(Location location, int level);

    /**
     * Returns geofence request for zone.
     * @param zone zone from GeoHex
     * @return fence request
     */
    GeofencingRequest getGeofenceForZone(GeoHex.Zone zone);

    /**
     * Returns GeoSafetyFence for provided GeoHex zone.
     * @param zone zone from GeoHex
     * @return geofence request
     */
    GeofencingRequest getGeoSafetyFenceForZone(GeoHex.Zone zone);
}

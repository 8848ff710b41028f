package com.dorromex.geo.geohex;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.geofence.GeofenceFactory;
import com.dorromex.utility.Parameter;

import org.geohex.geohex4j.GeoHex;

/**
 * Turns locations into GeoHex zones, and zones into single-fence requests. Null or unsupported
 * input gives null instead of an exception.
 */
public class GeoHexCalculatorImpl implements GeoHexCalculator {

    private GeoHexWrapper mGeoHexWrapper;
    private GeofenceFactory mGeoFenceFactory;

    /**
     * Inclusive bounds on the level accepted by getZoneForLocation; a level outside them gives a
     * null zone.
     */
    public static final int MAX_SUPPORTED_LEVEL = 15;
    public static final int MIN_SUPPORTED_LEVEL = 0;
    /**
     * Keeps the safety fence id distinct from the zone fence id of the same level. For level 7 the
     * ids are "7" and "7-prx-s".
     */
    private static final String GEO_HEX_SAFETY_FENCE_IDENTIFIER_SUFFIX = "-prx-s";

    /**
     * Instantiates GeoHexCalculatorImpl object.
     *
     * @param geoHexWrapper geohex wrapper
     * @param geoFenceFactory the geofence factory
     */
    public GeoHexCalculatorImpl(GeoHexWrapper geoHexWrapper, GeofenceFactory geoFenceFactory) {
        Parameter.isNotNull(geoHexWrapper, "Parameter geoHexWrapper must not be null.");
        Parameter.isNotNull(geoFenceFactory, "Parameter geoFenceFactory must not be null.");

        mGeoHexWrapper = geoHexWrapper;
        mGeoFenceFactory = geoFenceFactory;
    }

    /**
     * Returns GeoHex zone for specific location and level.
     *
     * @param location received location
     * @param level    level to calculate
     * @return zone
     */
    @Override
    public GeoHex.Zone getZoneForLocation(Location location, int level) {
        GeoHex.Zone zone = null;
        // A null location or a level outside 0..15 returns null without calling the wrapper.
        if (location != null && level >= MIN_SUPPORTED_LEVEL && level <= MAX_SUPPORTED_LEVEL) {
            zone = mGeoHexWrapper.getZoneByLocation(
                    location.getLatitude(), location.getLongitude(), level);
        }
        return zone;
    }

    /**
     * Returns geofence request for zone.
     *
     * @param zone zone from GeoHex
     * @return fence request
     */
    @Override
    public GeofencingRequest getGeofenceForZone(GeoHex.Zone zone) {
        GeofencingRequest request = null;
        if (zone != null) {
            // A level with no radius mapping yields a null request instead of a fence of undefined
            // size.
            GeoHexRadius radius = GeoHexRadius.getGeoHexRadius(zone.getLevel());
            if (radius != GeoHexRadius.UNKNOWN) {
                Geofence fence = mGeoFenceFactory.createGeofenceForGeoHex(zone, radius,
                        String.valueOf(zone.getLevel()));
                request = mGeoFenceFactory.createGeofenceRequestForGeofence(fence);
            }
        }
        return request;
    }

    /**
     * Returns GeoSafetyFence for provided GeoHex zone.
     *
     * @param zone zone from GeoHex
     * @return geofence request
     */
    @Override
    public GeofencingRequest getGeoSafetyFenceForZone(GeoHex.Zone zone) {
        GeofencingRequest request = null;
        if (zone != null) {
            // The safety fence uses one fixed radius for every level, and skips the UNKNOWN check.
            Geofence fence = mGeoFenceFactory.createGeofenceForGeoHex(zone, GeoHexRadius.SAFETY_FENCE,
                    zone.getLevel() + GEO_HEX_SAFETY_FENCE_IDENTIFIER_SUFFIX);
            request = mGeoFenceFactory.createGeofenceRequestForGeofence(fence);
        }
        return request;
    }

}

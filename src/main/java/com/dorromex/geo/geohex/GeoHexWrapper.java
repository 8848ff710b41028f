package com.dorromex.geo.geohex;

import org.geohex.geohex4j.GeoHex;

/**
 * Wrapper for geohex4j library.
 */
public class GeoHexWrapper {

    /**
     * Gets GeoHex zone by location and level.
     *
     * @param latitude  latitude in decimal degrees
     * @param longitude longitude in decimal degrees
     * @param level     zone level
     * @return geohex zone
     */
    GeoHex.Zone getZoneByLocation(double latitude, double longitude, int level) {
        // There is no range check here; GeoHexCalculatorImpl bounds the level to 0..15 before
        // calling.
        return GeoHex.getZoneByLocation(latitude, longitude, level);
    }
}

package com.dorromex.geo;

/**
 * It is responsible for starting the geofence monitoring for a geohex level.
 */
public interface GeoManager {

    /**
     * Starts geofence monitoring for geohex level.
     *
     * @param level It is geohex level for which monitoring will be started.
     */
    void startMonitoringForGeoHex(int level);

}

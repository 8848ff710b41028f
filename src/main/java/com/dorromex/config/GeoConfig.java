/*
 * Read-only view of whether geo tracking is switched on.
 */
package com.dorromex.config;

public interface GeoConfig {

    boolean isGeoTrackingEnabled();
}

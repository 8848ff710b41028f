/*
 * Chainable geo tracking setter; commit() applies the edit.
 */
package com.dorromex.config;

public interface GeoConfigEditor {

    GeoConfigEditor setGeoTrackingEnabled(boolean enabled);

    void commit();
}

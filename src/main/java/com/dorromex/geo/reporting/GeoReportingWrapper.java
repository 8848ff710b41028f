/*
 * Declares analytics reports for a zone transition with its location, a safety fence event and a
 * location failure.
 */
package com.dorromex.geo.reporting;

import android.location.Location;

import com.dorromex.geo.model.GeoHexZone;

public interface GeoReportingWrapper
{
    void reportGeoHexTransitionEvent(GeoHexZone lastTileLevel17, GeoHexZone tileLevel17, Location location);
    void reportGeoHexSafetyEvent();
    void reportGeoHexLocationFailedEvent();
}

/*
 * Turns zone reports into analytics events of type LOCATION and passes them to the tracker. Each
 * report gets a builder from getAnalyticsEventBuilder, sets a fixed event name and the type, and
 * sends the built event with the stored context. Only the transition report adds tile properties,
 * a dwell time and the location. Tile properties come from addTilePropertiesToEvent, which adds
 * nothing for a tile that is null or has no id.
 */
package com.dorromex.geo.reporting;

import android.content.Context;
import android.location.Location;

import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.EventType;
import com.dorromex.utility.Parameter;

public class GeoReportingWrapperImpl implements GeoReportingWrapper
{
    private static final String GEO_HEX_EVENT_TRANSITION_EVENT = "GeoHex Transition";
    private static final String GEO_HEX_SAFETY_FENCE_EVENT = "GeoHex Safety Fence";
    private static final String GEO_HEX_LOCATION_FAILED_EVENT = "GeoHex Location Failed";

    private static final String GEO_HEX_EVENT_PROPERTY_CURRENT_TILE = "current_tile";
    private static final String GEO_HEX_EVENT_PROPERTY_CURRENT_TILE_X = "current_tile_x";
    private static final String GEO_HEX_EVENT_PROPERTY_CURRENT_TILE_Y = "current_tile_y";
    private static final String GEO_HEX_EVENT_PROPERTY_LAST_TILE = "last_tile";
    private static final String GEO_HEX_EVENT_PROPERTY_LAST_TILE_X = "last_tile_x";
    private static final String GEO_HEX_EVENT_PROPERTY_LAST_TILE_Y = "last_tile_y";
    private static final String GEO_HEX_EVENT_PROPERTY_SECONDS_DWELLED = "seconds_in_last_tile";

    /**
     * This context is used both to create each builder and as the context passed to send.
     */
    private Context mContext;
    private AnalyticsTracker mTracker;

    public GeoReportingWrapperImpl(Context context, AnalyticsTracker tracker)
    {
        Parameter.isNotNull(context, "Parameter context must not be null");
        Parameter.isNotNull(tracker, "Parameter tracker must not be null");

        mContext = context;
        mTracker = tracker;
    }

    @Override
    public void reportGeoHexTransitionEvent(GeoHexZone lastTileLevel17, GeoHexZone tileLevel17, Location location)
    {
        // The base getAnalyticsEventBuilder returns a new builder on each call, so properties from
        // one report do not carry into the next.
        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);

        builder.setName(GEO_HEX_EVENT_TRANSITION_EVENT);
        builder.setType(EventType.LOCATION);

        // Either tile may be null, and its three properties are then left out of the event.
        addTilePropertiesToEvent(builder, lastTileLevel17, GEO_HEX_EVENT_PROPERTY_LAST_TILE, GEO_HEX_EVENT_PROPERTY_LAST_TILE_X,  GEO_HEX_EVENT_PROPERTY_LAST_TILE_Y);
        addTilePropertiesToEvent(builder, tileLevel17, GEO_HEX_EVENT_PROPERTY_CURRENT_TILE, GEO_HEX_EVENT_PROPERTY_CURRENT_TILE_X,  GEO_HEX_EVENT_PROPERTY_CURRENT_TILE_Y);

        // Dwell time needs both entry times, so it is reported whenever both tiles exist, even if
        // one of them lacks an id.
        if (lastTileLevel17 != null && tileLevel17 != null)
        {
            // For example, entry times of 10000 and 73500 give 63500 / 1000 = 63, and integer
            // division drops the remaining 500.
            int secondsInLastTile = (int) ((tileLevel17.getTimeZoneEntered() - lastTileLevel17.getTimeZoneEntered()) / 1000L); // whole seconds spent in the last tile
            builder.setProperty(GEO_HEX_EVENT_PROPERTY_SECONDS_DWELLED, secondsInLastTile);
        }

        // Only this report passes the location, while the other reports use the send overload
        // without it.
        mTracker.send(mContext, builder.build(), location);
    }

    @Override
    public void reportGeoHexSafetyEvent()
    {
        reportStandardEvent(GEO_HEX_SAFETY_FENCE_EVENT);
    }

    @Override
    public void reportGeoHexLocationFailedEvent()
    {
        reportStandardEvent(GEO_HEX_LOCATION_FAILED_EVENT);
    }

    /**
     * The safety report and the location-failure report both use this method, and their events
     * carry a name and type but no properties.
     */
    private void reportStandardEvent(String eventName)
    {
        AnalyticsEvent.AnalyticsEventBuilder builder = getAnalyticsEventBuilder(mContext);

        builder.setName(eventName);
        builder.setType(EventType.LOCATION);

        mTracker.send(mContext, builder.build());
    }

    private void addTilePropertiesToEvent(AnalyticsEvent.AnalyticsEventBuilder builder, GeoHexZone tile, String idKey, String xKey, String yKey)
    {
        // The zone id controls all three properties, so a tile without an id adds no coordinates
        // either.
        if (tile != null && tile.getZoneId() != null)
        {
            builder.setProperty(idKey, tile.getZoneId());
            builder.setProperty(xKey, tile.getXCoordinate());
            builder.setProperty(yKey, tile.getYCoordinate());
        }
    }

    /**
     * Creates the event builder; subclasses may override it.
     */
    protected AnalyticsEvent.AnalyticsEventBuilder getAnalyticsEventBuilder(Context context)
    {
        return new AnalyticsEvent.AnalyticsEventBuilder(context);
    }
}

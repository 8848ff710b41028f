/*
 * Holds one Analytics instance built by the factory, and forwards location, tracking, flush and
 * shutdown calls to it. initialise must run before setGlobalAnalyticsLocation, track, shutdown or
 * flush, because each of those uses mAnalytics directly. Location data is copied into an
 * AnalyticsContext.Location that is attached to the analytics context, so it applies to later
 * tracked events.
 */
package com.dorromex.reporting;

import android.content.Context;
import android.location.Location;

import com.dorromex.analytics.Analytics;
import com.dorromex.analytics.AnalyticsContext;
import com.dorromex.analytics.Properties;
import com.dorromex.config.ConfigManager;

/**
 * This class serves as the wrapper for the analytics lib.
 */
public class AnalyticsWrapper {

    /**
     * Keys for the location values that have no dedicated setter on AnalyticsContext.Location.
     */
    private static final String REPORTING_KEY_HORIZONTAL_ACCURACY = "horizontalAccuracy";
    private static final String REPORTING_KEY_LOCATION_PROVIDER = "provider";
    private static final String REPORTING_KEY_ALTITUDE = "altitude";
    private static final String REPORTING_KEY_BEARING = "bearing";

    private Context mContext;
    private Analytics mAnalytics;
    private ConfigManager mConfigManager;
    private AnalyticsFactory mAnalyticsFactory;

    public AnalyticsWrapper(Context context, ConfigManager configManager, AnalyticsFactory analyticsFactory) {
        mContext = context;
        mConfigManager = configManager;
        mAnalyticsFactory = analyticsFactory;
    }

    /**
     * Creates the analytics wrapper with the specified analytics configuration.
     */
    public void initialise(AnalyticsConfig analyticsConfig) {
        // Each call replaces mAnalytics. AnalyticsTracker calls shutdown on the old instance
        // before re-initialising with a changed config.
        mAnalytics = mAnalyticsFactory.createAnalytics(mContext, analyticsConfig);
    }

    /**
     * Gets the context within the analytics wrapper.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Sets the global analytics location.
     */
    public void setGlobalAnalyticsLocation(Location location) {
        // A null location returns early, leaving whatever location the analytics context already
        // holds.
        if (location == null) {
            return;
        }

        AnalyticsContext.Location analyticsLocation = new AnalyticsContext.Location();
        analyticsLocation.putLatitude(location.getLatitude());
        analyticsLocation.putLongitude(location.getLongitude());
        analyticsLocation.putValue(REPORTING_KEY_LOCATION_PROVIDER, location.getProvider());

        // Optional values are added only when the Location reports them present, so a missing
        // altitude is not sent as 0.
        if (location.hasAccuracy()) {
            analyticsLocation.putValue(REPORTING_KEY_HORIZONTAL_ACCURACY, location.getAccuracy());
        }

        if (location.hasAltitude()) {
            analyticsLocation.putValue(REPORTING_KEY_ALTITUDE, location.getAltitude());
        }

        if (location.hasBearing()) {
            analyticsLocation.putValue(REPORTING_KEY_BEARING, location.getBearing());
        }

        if (location.hasSpeed()) {
            analyticsLocation.putSpeed(location.getSpeed());
        }

        mAnalytics.getAnalyticsContext().putLocation(analyticsLocation);
    }

    /**
     * Tracks the event if reporting is enabled.
     */
    public void track(String name, Properties properties) {
        // The reporting flag is read on every call, so a config change applies at once. Events
        // tracked while it is off are dropped, not queued.
        if (mConfigManager.getReportingConfig().isReportingEnabled()) {
            mAnalytics.track(name, properties);
        }
    }

    /**
     * Shuts down the analytics instance.
     */
    public void shutdown() {
        mAnalytics.shutdown();
    }

    /**
     * Flush any outstanding analytics events.
     */
    public void flush() {
        mAnalytics.flush();
    }
}

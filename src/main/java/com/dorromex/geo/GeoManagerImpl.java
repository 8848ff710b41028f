package com.dorromex.geo;

import android.content.Context;

import com.dorromex.geo.geohex.GeoHexManager;
import com.dorromex.utility.Parameter;

/**
 * It starts geofence monitoring for geohex levels.
 */
public class GeoManagerImpl implements GeoManager {

    /**
     * Manages all operations in geohex level
     */
    private GeoHexManager mGeoHexManager;

    /**
     * The context
     */
    private Context mContext;

    /**
     * Instantiate the {@code GeoManagerImpl}
     *
     * @param context It provides the application specific resources from which resolve the dependencies.
     */
    public GeoManagerImpl(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        this.mContext = context;
        // Must run after the context is stored, because resolving reads it.
        resolveDependencies();
    }

    @Override
    public void startMonitoringForGeoHex(int level) {
        mGeoHexManager.startMonitoringForGeoHex(level);
    }

    /**
     * Setup the dependencies.
     */
    private void resolveDependencies() {
        // Returns the shared manager. If it already exists, it keeps the context it was first
        // built with.
        mGeoHexManager = getDependencyManager().getGeoHexManager(mContext);
    }

    /**
     * Gets the dependency factory.
     *
     * @return The dependency factory.
     */
    protected DependencyFactory getDependencyManager() {
        // Overridable, so a subclass can supply a different factory.
        return DependencyFactory.getInstance();
    }
}

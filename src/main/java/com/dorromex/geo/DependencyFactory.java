package com.dorromex.geo;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorromex.config.Config;
import com.dorromex.geo.geofence.GeofenceFactory;
import com.dorromex.geo.geofence.GeofenceFactoryImpl;
import com.dorromex.geo.geofence.GeofenceManager;
import com.dorromex.geo.geofence.GeofenceManagerImpl;
import com.dorromex.geo.geofence.LocationServicesWrapper;
import com.dorromex.geo.geohex.GeoHexCalculator;
import com.dorromex.geo.geohex.GeoHexCalculatorImpl;
import com.dorromex.geo.geohex.GeoHexManager;
import com.dorromex.geo.geohex.GeoHexManagerImpl;
import com.dorromex.geo.geohex.GeoHexWrapper;
import com.dorromex.geo.model.dao.DaoDependencyFactory;
import com.dorromex.geo.model.dao.DaoDependencyFactoryImpl;
import com.dorromex.geo.model.dao.GeoHexDao;
import com.dorromex.geo.reporting.GeoReportingWrapper;
import com.dorromex.geo.reporting.GeoReportingWrapperImpl;
import com.dorromex.reporting.AnalyticsTracker;
import com.dorromex.utility.HardwareUtil;
import com.dorromex.utility.Parameter;
import com.dorromex.utility.TimeHelper;

/**
 * It provides the dependencies for geo package.
 * Most dependencies are created lazily and cached by this singleton.
 */
public class DependencyFactory {

    private static final String CONTEXT_NOT_NULL_MESSAGE = "Parameter context must not be null.";
    private static Object mLock = new Object();
    private static DependencyFactory sInstance;

    private DaoDependencyFactory mDaoDependencyFactory;
    private GeofenceFactory mGeofenceFactory;

    private GeoHexManager mGeoHexManager;
    private GeoHexCalculator mGeoHexCalculator;
    private LocationServicesWrapper mLocationServiceWrapper;
    private GeoReportingWrapper mGeoReportingWrapper;
    private TimeHelper mTimeHelper;
    private GeofenceManagerImpl mGeofenceManager;
    private ScheduleManager mScheduleManager;
    private GeoHexWrapper mGeoHexWrapper;
    private AnalyticsTracker mAnalyticsTracker;
    private HardwareUtil mHardwareUtil;

    /**
     * Singleton DependencyFactory instance.
     */
    public static DependencyFactory getInstance() {
        // The lock ensures the first calls, even from several threads, create exactly one
        // instance.
        synchronized (mLock) {
            if (sInstance == null) {
                sInstance = new DependencyFactory(new DaoDependencyFactoryImpl(), new GeofenceFactoryImpl());
            }

            return sInstance;
        }
    }

    /**
     * Creates a new dependency factory object.
     */
    DependencyFactory(DaoDependencyFactory daoDependencyFactory, GeofenceFactory geofenceFactory) {
        this.mDaoDependencyFactory = daoDependencyFactory;
        this.mGeofenceFactory = geofenceFactory;
    }

    /**
     * Gets geoHexManager.
     *
     * @param context The context.
     * @return The geo hex manager object.
     */
    GeoHexManager getGeoHexManager(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if (mGeoHexManager == null) {
            // Built once from the other cached dependencies. The context of the first call is
            // kept, and later calls return this manager whatever context they pass.
            mGeoHexManager = new GeoHexManagerImpl(context, getGeoHexCalculator(), getGeoReportingWrapper(context), getGeoHexDao(context), getGeofenceManager(context), getTimerHelper(), getScheduleManager(context), Config.getConfigManager(context));
            return mGeoHexManager;
        }

        return mGeoHexManager;
    }

    /**
     * Gets scheduleManager.
     *
     * @param context The context.
     * @return The schedule manager object.
     */
    ScheduleManager getScheduleManager(Context context) {
        // The context is checked even when a cached instance is returned. As with the other cached
        // getters, only the first context is used.
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);
        if (mScheduleManager == null) {
            mScheduleManager = new ScheduleManagerImpl(context);
        }

        return mScheduleManager;
    }

    /**
     * Gets geoHexCalculator.
     *
     * @return The geo hex calculator object.
     */
    public GeoHexCalculator getGeoHexCalculator() {

        if (mGeoHexCalculator == null) {
            // Uses the geofence factory supplied to the constructor, together with the shared
            // wrapper.
            mGeoHexCalculator = new GeoHexCalculatorImpl(getGeoHexWrapper(), mGeofenceFactory);
        }

        return mGeoHexCalculator;
    }

    /**
     * Gets google api client.
     *
     * @param context           The context.
     * @param connectionCallbacks The connection call backs object.
     * @param connectionFailedListener    The connection failed listener object.
     * @return The google api client object.
     */
    public GoogleApiClient getGoogleApiClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        // A new client is built on every call, unlike the cached dependencies. The callbacks are
        // passed through without checks.
        return new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Gets google api client.
     *
     * @param context The context.
     * @return The google api client object.
     */
    GoogleApiClient getGoogleApiClient(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        // No connection callbacks are registered on this client.
        return new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Gets geoReportingWrapper.
     *
     * @param context The context.
     * @return The geo reporting wrapper object.
     */
    public GeoReportingWrapper getGeoReportingWrapper(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if (mGeoReportingWrapper == null) {
            mGeoReportingWrapper = new GeoReportingWrapperImpl(context, getAnalyticsTracker());
        }

        return mGeoReportingWrapper;
    }

    /**
     * Gets geoHexDao.
     *
     * @param context The context.
     * @return The geo hex dao object.
     */
    public GeoHexDao getGeoHexDao(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);
        // Not cached here; every call delegates to the DAO factory.
        return mDaoDependencyFactory.getGeoHexDao(context);
    }

    /**
     * Gets timer helper.
     *
     * @return The time helper object.
     */
    public TimeHelper getTimerHelper() {
        if (mTimeHelper == null) {
            mTimeHelper = new TimeHelper();
        }

        return mTimeHelper;
    }

    /**
     * Gets geofenceManager.
     *
     * @param context The context.
     * @return The geofence manager object.
     */
    public GeofenceManager getGeofenceManager(Context context) {
        Parameter.isNotNull(context, CONTEXT_NOT_NULL_MESSAGE);

        if (mGeofenceManager == null) {
            // Shares the single cached location services wrapper.
            mGeofenceManager = new GeofenceManagerImpl(context, getLocationServiceWrapper());
        }

        return mGeofenceManager;
    }

    /**
     * Gets locationServiceWrapper.
     *
     * @return The locationService wrapper object.
     */
    LocationServicesWrapper getLocationServiceWrapper() {
        if (mLocationServiceWrapper == null) {
            mLocationServiceWrapper = new LocationServicesWrapper();
        }

        return mLocationServiceWrapper;
    }

    /**
     * Gets hardware util.
     *
     * @return The hardware util object.
     */
    HardwareUtil getHardwareUtil() {
        if (mHardwareUtil == null) {
            mHardwareUtil = new HardwareUtil();
        }

        return mHardwareUtil;
    }

    /**
     * Gets geoHexWrapper
     *
     * @return The geo hex wrapper object.
     */
    private GeoHexWrapper getGeoHexWrapper() {
        if (mGeoHexWrapper == null) {
            mGeoHexWrapper = new GeoHexWrapper();
        }

        return mGeoHexWrapper;
    }

    /**
     * Gets AnalyticsTracker object.
     *
     * @return The analytics tracker object.
     */
    private AnalyticsTracker getAnalyticsTracker() {
        if (mAnalyticsTracker == null) {
            // The tracker instance is taken once and then reused.
            mAnalyticsTracker = AnalyticsTracker.getInstance();
        }

        return mAnalyticsTracker;
    }
}

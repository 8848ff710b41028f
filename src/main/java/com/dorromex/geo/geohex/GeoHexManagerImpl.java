package com.dorromex.geo.geohex;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.config.ConfigManager;
import com.dorromex.geo.DependencyFactory;
import com.dorromex.geo.GeofenceReceiver;
import com.dorromex.geo.ScheduleManager;
import com.dorromex.geo.geofence.GeofenceManager;
import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.geo.model.dao.GeoHexDao;
import com.dorromex.geo.reporting.GeoReportingWrapper;
import com.dorromex.utility.Parameter;
import com.dorromex.utility.TimeHelper;

import java.util.HashMap;
import java.util.Map;

import org.geohex.geohex4j.GeoHex;

/**
 * Keeps a zone fence and a safety fence per GeoHex level around the device's position. It stores
 * the zone reached per level and reports transitions. Levels wait in mLevelsToSetGeofences until a
 * location is available.
 */
public class GeoHexManagerImpl
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ScheduleManager.ScheduleManagerTimerListener,
        GeoHexManager {

    /**
     * Maximum number of retries for monitoring.
     */
    public static final int MAX_LOCATION_RETRY_COUNT = 4;

    /**
     * Action identifier for GeoHex intent.
     */
    private static final String INTENT_GEOHEX_ACTION = "com.dorromex.geo.GEOHEX_ACTION";

    /**
     * Action identifier for GeoHex safety fence event intent.
     */
    private static final String INTENT_GEOHEX_SAFETY_FENCE_ACTION = "com.dorromex.geo.GEOHEX_SAFETY_FENCE_ACTION";

    /**
     * Action identifier for GeoHex reset event intent.
     */
    public static final String INTENT_GEOHEX_RESET_ACTION = "com.dorromex.geo.GEOHEX_RESET_ACTION";

    /**
     * Parameter name for storing level.
     */
    private static final String INTENT_LEVEL_EXTRA = "com.dorromex.geo.LEVEL_EXTRA";

    private static final String TAG = GeoHexManagerImpl.class.getName();

    private final ConfigManager mConfigManager;
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private GeoHexCalculator mGeoHexCalculator;
    private GeoReportingWrapper mGeoReportingWrapper;
    private GeoHexDao mGeoHexDao;
    private TimeHelper mTimeHelper;
    private GeofenceManager mGeofenceManager;
    private final LocationProvider mLocationProvider;
    private ScheduleManager mRetryScheduler;

    /**
     * Maps each level to whether a transition should be reported when its fences are set. The
     * value is true for an external start and false for a re-arm after a fence event. A later put
     * for the same level overwrites the flag. Entries pile up across retries until a location is
     * found.
     */
    private Map<Integer, Boolean> mLevelsToSetGeofences = new HashMap<>();

    /**
     * Guards mLevelsToSetGeofences together with the location caching and zone storage done while
     * it is processed.
     */
    private final Object lock = new Object();

    /**
     * Instantiates GeoHexManagerImpl object.
     *
     * @param context              context
     * @param geoHexCalculator     geoHex calculator
     * @param geoReportingWrapper  geo reporting wrapper
     * @param geoHexDao            geoHex DAO
     * @param geofenceManager      geofence manager
     * @param timeHelper           helper to get current time
     * @param retryScheduler       retry scheduler object
     * @param configManager        the configuration manager
     */
    public GeoHexManagerImpl(Context context,
                             GeoHexCalculator geoHexCalculator,
                             GeoReportingWrapper geoReportingWrapper,
                             GeoHexDao geoHexDao,
                             GeofenceManager geofenceManager,
                             TimeHelper timeHelper,
                             ScheduleManager retryScheduler,
                             ConfigManager configManager) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(geoHexCalculator, "Parameter geoHexCalculator must not be null.");
        Parameter.isNotNull(geoReportingWrapper, "Parameter geoReportingWrapper must not be null.");
        Parameter.isNotNull(geoHexDao, "Parameter geoHexDao must not be null.");
        Parameter.isNotNull(geofenceManager, "Parameter geofenceManager must not be null.");
        Parameter.isNotNull(timeHelper, "Parameter timeHelper must not be null.");
        Parameter.isNotNull(retryScheduler, "Parameter scheduleManager must not be null.");
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");

        mContext = context;
        mGeoHexCalculator = geoHexCalculator;
        mGeoReportingWrapper = geoReportingWrapper;
        mGeoHexDao = geoHexDao;
        mTimeHelper = timeHelper;
        mGeofenceManager = geofenceManager;
        // The client must exist before the provider is built from it. Both getters are protected
        // and run inside the constructor, before subclass fields are set.
        mGoogleApiClient = getApiClient(mContext);
        mLocationProvider = getLocationProvider(mGoogleApiClient);
        mRetryScheduler = retryScheduler;
        // Makes onTimerEnded the retry path for pending levels.
        mRetryScheduler.setTimerListener(this);
        mConfigManager = configManager;
    }

    /**
     * Starts monitoring for GeoHex.
     *
     * @param level zone level from which fences are created
     */
    @Override
    public void startMonitoringForGeoHex(int level) {
        startMonitoringForGeoHex(level, true);
    }

    /**
     * Handles intent GeoHex intent:
     * * Reports transition event if provided with GeoHex transition event
     * * Starts monitoring for GeoHex event.
     *
     * @param intent   intent
     * @param location location of registered Geofence
     */
    @Override
    public void handleGeoHexEvent(Intent intent, Location location) {
        if (intent == null) {
            return;
        }

        // A missing level extra falls back to level 0.
        int level = intent.getIntExtra(INTENT_LEVEL_EXTRA, GeoHexCalculatorImpl.MIN_SUPPORTED_LEVEL);
        String action = intent.getAction();
        // Compares against the zone stored for this level, which startMonitoringForGeoHex below
        // replaces with the new zone.
        if (INTENT_GEOHEX_ACTION.equals(action)) {
            GeoHexZone zone = convertToStorableZone(mGeoHexCalculator.getZoneForLocation(location, level));
            GeoHexZone previousZone = mGeoHexDao.loadGeoHexZoneForLevel(level);

            mGeoReportingWrapper.reportGeoHexTransitionEvent(previousZone, zone, location);
        } else if (INTENT_GEOHEX_SAFETY_FENCE_ACTION.equals(action)) {
            mGeoReportingWrapper.reportGeoHexSafetyEvent();
        }

        // Caches the event's location so the re-arm uses it rather than a fused last location.
        // Reporting is off because the event was reported above. An unknown action still re-arms
        // the level.
        mLocationProvider.setLocation(location);
        startMonitoringForGeoHex(level, false);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection to google API client has been suspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "Connection to google API client has failed.");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Flushes the levels queued while the client was disconnected.
        tryReportAndSetGeofences(mLevelsToSetGeofences);
    }

    @Override
    public void onTimerEnded() {
        // A retry after a missing location processes the same pending map.
        tryReportAndSetGeofences(mLevelsToSetGeofences);
    }

    /**
     * Processes Geofence creation for specific level.
     * @param level GeoHex level
     * @param resetLocation if location should be reset or not
     */
    private void startMonitoringForGeoHex(int level, boolean resetLocation) {
        // With tracking disabled nothing is queued, so enabling it later replays no earlier calls.
        if (!mConfigManager.getGeoConfig().isGeoTrackingEnabled()) {
            return;
        }

        synchronized (lock) {
            mLevelsToSetGeofences.put(level, resetLocation);
            if (resetLocation) {
                // Drops any location cached from an earlier event, so the fused provider is asked
                // again.
                mLocationProvider.setLocation(null);
            }

            if (mGoogleApiClient.isConnected()) {
                tryReportAndSetGeofences(mLevelsToSetGeofences);
            } else {
                mGoogleApiClient.connect();
            }

            // The reset timer is rescheduled on every start, whether or not the client is
            // connected.
            mRetryScheduler.setNextGeofenceReset();
        }
    }

    /**
     * Generates pending intents for receiver for geofence monitoring.
     * @param level GeoHex level
     * @return pending intent
     */
    private PendingIntent getPendingIntentForGeofence(int level) {
        Intent geofenceBroadcastIntent = new Intent(mContext, GeofenceReceiver.class);
        geofenceBroadcastIntent.setAction(INTENT_GEOHEX_ACTION);
        geofenceBroadcastIntent.putExtra(INTENT_LEVEL_EXTRA, level);

        // The request code is the level, so each level gets its own intent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. The zone and safety intents share this code
        // but differ in action, so they stay two separate pending intents.
        return PendingIntent.getBroadcast(mContext,
                level,
                geofenceBroadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Generates pending intents for receiver for geo safety fence monitoring.
     * @param level GeoHex level
     * @return pending intent
     */
    private PendingIntent getPendingIntentForGeoSafetyFence(int level) {
        Intent geofenceBroadcastIntent = new Intent(mContext, GeofenceReceiver.class);
        geofenceBroadcastIntent.setAction(INTENT_GEOHEX_SAFETY_FENCE_ACTION);
        geofenceBroadcastIntent.putExtra(INTENT_LEVEL_EXTRA, level);

        return PendingIntent.getBroadcast(mContext,
                level,
                geofenceBroadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Attempts to report particular event and set geofences.
     * @param levels List of levels to process
     */
    private void tryReportAndSetGeofences(Map<Integer, Boolean> levels) {
        if (!mConfigManager.getGeoConfig().isGeoTrackingEnabled()) {
            return;
        }

        synchronized (lock) {
            // Uses the cached location first, else the fused last location. Null means there is no
            // fix or no permission.
            Location location = mLocationProvider.provideLocation();
            if (location != null) {
                for (Map.Entry<Integer, Boolean> mapEntry : levels.entrySet()) {
                    int level = mapEntry.getKey();
                    boolean shouldReport = mapEntry.getValue();
                    GeoHex.Zone currentZone = mGeoHexCalculator.getZoneForLocation(location, level);
                    // A level outside 0..15 gives no zone. That level is skipped, yet it is still
                    // cleared below and never retried.
                    if (currentZone == null) {
                        continue;
                    }

                    setupGeofencesOnZone(currentZone);

                    // Loaded before storeGeoHex, so it holds the zone from before this update.
                    GeoHexZone previousZone = mGeoHexDao.loadGeoHexZoneForLevel(level);
                    GeoHexZone storableZone = convertToStorableZone(currentZone);
                    mGeoHexDao.storeGeoHex(storableZone);
                    if (shouldReport) {
                        // A placeholder with a null id, stored by enableMonitoringOnLevel, counts
                        // as having no previous zone.
                        if (previousZone != null && previousZone.getZoneId() == null) {
                            previousZone = null;
                        }

                        mGeoReportingWrapper.reportGeoHexTransitionEvent(previousZone, storableZone, location);
                    }
                }
                // levels is the mLevelsToSetGeofences field itself, so this empties the shared
                // queue. The retry count resets only on success.
                levels.clear();
                mRetryScheduler.resetRetryCount();
            } else {
                // With no location, each pending level gets a placeholder zone if none is stored
                // yet. The map is kept for the next retry.
                for (Map.Entry<Integer, Boolean> mapEntry : levels.entrySet()) {
                    enableMonitoringOnLevel(mapEntry.getKey());
                }
                setMonitoringRetry();
            }
        }
    }

    /**
     * Setup geofences on specified zone.
     * @param zone zone to set the geofences on
     */
    private void setupGeofencesOnZone(GeoHex.Zone zone) {
        // Geofence request object
        GeofencingRequest geofenceRequest = mGeoHexCalculator.getGeofenceForZone(zone);
        // getGeofenceForZone returns null for an unmapped level, and monitorForGeofence then
        // ignores that request. The safety fence is still set.
        PendingIntent fencePendingIntent = getPendingIntentForGeofence(zone.getLevel());

        // Setting geofence
        mGeofenceManager.monitorForGeofence(geofenceRequest, fencePendingIntent);

        // Geo safety fence request object
        GeofencingRequest safetyFenceRequest = mGeoHexCalculator.getGeoSafetyFenceForZone(zone);
        PendingIntent safetyFencePendingIntent = getPendingIntentForGeoSafetyFence(zone.getLevel());

        // Setting geosafety fence
        mGeofenceManager.monitorForGeofence(safetyFenceRequest, safetyFencePendingIntent);
    }

    /**
     * Stores a placeholder zone for the level if no zone is stored for it yet.
     * @param level GeoHex level
     * @return true if a zone was already stored for the level
     */
    private boolean enableMonitoringOnLevel(int level) {
        // Stores a placeholder with a null id and the current time only when nothing is stored for
        // the level. An existing zone is left untouched.
        boolean geofenceResetOnServer = mGeoHexDao.loadGeoHexZoneForLevel(level) != null;
        if (!geofenceResetOnServer) {
            long timestamp = mTimeHelper.getCurrentTimeStampInMillis();
            GeoHexZone zone = new GeoHexZone(null, level, timestamp);
            mGeoHexDao.storeGeoHex(zone);
        }
        return geofenceResetOnServer;
    }

    /**
     * Converts GeoHex.Zone class to storable class GeoHexZone.
     * @param zone GeoHex zone
     * @return geoHex zone
     */
    private GeoHexZone convertToStorableZone(GeoHex.Zone zone) {
        GeoHexZone geoHexZone = null;
        if (zone != null) {
            // The timestamp is the time of conversion, not the time of the location fix.
            long time = mTimeHelper.getCurrentTimeStampInMillis();
            geoHexZone = new GeoHexZone(zone.code, zone.getLevel(), time);
            geoHexZone.setXY(zone.x, zone.y);
        }
        return geoHexZone;
    }

    /**
     * Sets monitoring retry, or reports a location failure once the retries are used up.
     */
    private void setMonitoringRetry() {
        // Retries are scheduled while the count is at most MAX_LOCATION_RETRY_COUNT. Past that,
        // the count resets and a single failure is reported. Pending levels stay queued for the
        // next connect or timer.
        if (mRetryScheduler.getRetryCount() <= MAX_LOCATION_RETRY_COUNT) {
            mRetryScheduler.startLocationRetry();
        } else {
            mRetryScheduler.resetRetryCount();
            mGeoReportingWrapper.reportGeoHexLocationFailedEvent();
        }
    }

    /**
     * Gets Google API client.
     *
     * @param context context
     * @return Google API client
     */
    protected GoogleApiClient getApiClient(Context context) {
        return DependencyFactory.getInstance().getGoogleApiClient(
                context, this, this);
    }

    /**
     * Gets location provider based on Google API client.
     * @param apiClient Google API client instance
     * @return location provider
     */
    protected LocationProvider getLocationProvider(GoogleApiClient apiClient) {
        return new LocationProvider(apiClient);
    }

}

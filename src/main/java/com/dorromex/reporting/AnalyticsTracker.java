package com.dorromex.reporting;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorromex.analytics.Properties;
import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.config.ConfigObserver;
import com.dorromex.reporting.model.AnalyticsEvent;
import com.dorromex.reporting.model.AnalyticsEventBuilderFactory;
import com.dorromex.reporting.reporter.BluetoothDeviceReporter;
import com.dorromex.reporting.reporter.BluetoothDeviceReporterImpl;
import com.dorromex.reporting.util.HardwareInteractionWrapper;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.HardwareUtil;
import com.dorromex.utility.Parameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The AnalyticsTracker is responsible for taking AnalyticsEvents and tracking them.
 */
public class AnalyticsTracker implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ScheduleManager.ScheduleManagerTimerListener {

    private static final String CONTEXT_PARAMETER_WARNING = "Parameter context must not be null.";

    private static final long LOCATION_RETRY_TIME = 2000l;
    private static final int MAX_LOCATION_RETRY_COUNT = 5;
    private static final String EVENT_PREFIX = "TapPoint.";

    private static AnalyticsTracker sInstance;

    private boolean sIsInitialised;
    private final Object lock = new Object();
    private List<AnalyticsEvent> mAnalyticsEventList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private AnalyticsWrapper mAnalyticsWrapper;
    private ScheduleManager mScheduleManager;
    private HardwareInteractionWrapper mHardwareInteractionWrapper;
    private WeakReference<Context> mContext;
    private ConfigObserver mConfigObserver;
    private AnalyticsConfig mLastAnalyticsConfig;
    private BluetoothDeviceReporter mBluetoothDeviceReporter;

    /**
     * The tracker registers itself as the timer listener, so each retry timer ends in onTimerEnded
     * and another location attempt.
     */
    AnalyticsTracker(ScheduleManager scheduleManager) {
        Parameter.isNotNull(scheduleManager, "Parameter scheduleManager must not be null.");
        this.mScheduleManager = scheduleManager;
        this.mScheduleManager.setTimerListener(this);
    }

    /**
     * Gets a singleton instance of the tracker.
     */
    public synchronized static AnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsTracker(new ScheduleManagerImpl());
        }

        return sInstance;
    }

    /**
     * Tracks an event without any location information attached.
     */
    public void send(Context context, AnalyticsEvent event) {
        send(context, event, null);
    }

    /**
     * Tracks an event including the given location information (which will be the state of the user at the
     * time the event was created).
     */
    public void send(Context context, AnalyticsEvent event, Location location) {
        synchronized (lock) {
            // The context is held weakly, and the most recent caller's context replaces any
            // earlier one.
            mContext = new WeakReference<>(context);

            getBluetoothDeviceReporter(context).handleBluetoothReportingEvent();
            // Events queue here and leave the list only when sendEvents reaches a ready wrapper.
            mAnalyticsEventList.add(event);

            // With no location given, one is requested, and sending waits for that path to finish.
            // With a location, everything queued is sent now.
            if (location == null) {
                connectToApiClientIfPermissionGranted();
            } else {
                setWrapperGlobalAnalyticsLocation(location, context);
                sendEvents();
            }
        }
    }

    /**
     * Flushes any outstanding calls to the analytics facade.
     */
    public void flush(Context context) {
        Parameter.isNotNull(context, CONTEXT_PARAMETER_WARNING);

        AnalyticsWrapper wrapper = getAnalyticsWrapperWithConfiguration(context);
        if (wrapper != null) {
            wrapper.flush();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        obtainLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // On suspension or failure the queued events are sent without a fresh location.
        disconnectGoogleApiClient();
        sendEvents();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectGoogleApiClient();
        sendEvents();
    }

    @Override
    public void onTimerEnded() {
        connectToApiClientIfPermissionGranted();
    }

    /**
     * Retrieves the local cached location information from the location provider interface.
     * If the location is available, this is passed into the analytics wrapper, else the retry is triggered.
     */
    private void obtainLocation() {
        synchronized (lock) {
            // The last known location can be null, for example just after connecting. Each retry
            // waits LOCATION_RETRY_TIME, so five retries add at least 10 s before events go out
            // without a location.
            Location cachedLocation = getHardwareInteractionWrapper().getLastLocation(mGoogleApiClient);
            if (cachedLocation == null) {
                handleMissingLocation();
            } else {
                // Try get the context if it has been caught, if it is null then we can no longer
                // report the events hence do not send them.
                Context context = mContext.get();
                if (context != null) {
                    setWrapperGlobalAnalyticsLocation(cachedLocation, context);
                    sendEvents();
                }
            }
        }
    }

    /**
     * Sends all events within the event list, resets the timer retry count.
     */
    private void sendEvents() {
        synchronized (lock) {
            // Resetting here gives the next batch the full number of location retries.
            mScheduleManager.resetRetryCount();

            // Try get the context if it has been caught, if it is null then we can no longer report the
            // events hence do not send them.
            Context context = mContext.get();
            // If the context is gone or the wrapper is not ready, events stay queued and are not
            // dropped.
            if (context != null) {
                // Initialise wrapper and check has been initialised before processing analytics
                AnalyticsWrapper analyticsWrapper = getAnalyticsWrapperWithConfiguration(context);
                if (analyticsWrapper != null) {
                    ReportingFilter reportingFilter = getReportingFilter(mLastAnalyticsConfig);
                    for (AnalyticsEvent analyticsEvent : mAnalyticsEventList) {
                        // The filter decides per event from the consent settings. Events it
                        // rejects are still cleared below.
                        if (reportingFilter.filter(analyticsEvent)) {
                            String eventName = EVENT_PREFIX + analyticsEvent.getName();
                            Properties properties = new Properties();
                            // Properties are copied into a new Properties object before tracking.
                            properties.putAll(analyticsEvent.getProperties());

                            analyticsWrapper.track(eventName, properties);
                        }
                    }
                    mAnalyticsEventList.clear();
                }
            }
        }
    }

    /**
     * Sets the global location data within the wrapper.
     */
    private void setWrapperGlobalAnalyticsLocation(Location location, Context context) {
        AnalyticsWrapper analyticsWrapper = getAnalyticsWrapperWithConfiguration(context);

        // mLastAnalyticsConfig was refreshed by the call just above. For opted-out users, null is
        // passed, and the wrapper then sets no location.
        boolean isOptedOut = mLastAnalyticsConfig == null
                || mLastAnalyticsConfig.getConsentStatus() == ConsentStatus.OPT_OUT;
        if (analyticsWrapper != null) {
            if (isOptedOut) {
                analyticsWrapper.setGlobalAnalyticsLocation(null);
            } else {
                analyticsWrapper.setGlobalAnalyticsLocation(location);
            }
        }
    }

    /**
     * If there was no location within the cache manager, start the retry timer.
     * If we have reached the retry limit (5 retries) then send the events without location data.
     */
    private void handleMissingLocation() {
        if (mScheduleManager.getRetryCount() < MAX_LOCATION_RETRY_COUNT) {
            mScheduleManager.startLocationRetry(LOCATION_RETRY_TIME);
        } else {
            sendEvents();
        }
    }

    /**
     * Disconnects the google api client.
     */
    private void disconnectGoogleApiClient() {
        // Disconnect only runs once the client is fully connected. A connection still in progress
        // is left for its callbacks to finish.
        if (mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Checks to see if the location services are enabled as well as the location permissions granted.
     * If all of these conditions are satisfied, bind to the google api client and enable location retrieval.
     * Else  send the events.
     */
    private void connectToApiClientIfPermissionGranted() {
        Context context = mContext.get();
        // Location needs both the setting on and the permission granted. Otherwise events go out
        // now without a location.
        if (context != null && getHardwareInteractionWrapper().isLocationEnabled(context) && getHardwareInteractionWrapper()
                .isLocationPermissionGranted(context)) {
            // If the client is already connected then make the cache request, otherwise create the new client and connect.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                obtainLocation();
            } else if (mGoogleApiClient == null || (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())) {
                mGoogleApiClient = getHardwareInteractionWrapper().getPlayServicesLocationClient(context, this, this);
                mGoogleApiClient.connect();
            }
        } else {
            sendEvents();
        }
    }

    /**
     * The wrapper is created once and keeps the first context passed in.
     */
    protected AnalyticsWrapper getAnalyticsWrapper(Context context) {
        if (mAnalyticsWrapper == null) {
            mAnalyticsWrapper = new AnalyticsWrapper(context, getConfigManager(context), getAnalyticsFactory());
        }
        return mAnalyticsWrapper;
    }

    protected HardwareInteractionWrapper getHardwareInteractionWrapper() {
        if (mHardwareInteractionWrapper == null) {
            mHardwareInteractionWrapper = new HardwareInteractionWrapper(new HardwareUtil());
        }

        return mHardwareInteractionWrapper;
    }

    protected ConfigManager getConfigManager(Context context) {
        return Config.getConfigManager(context);
    }

    protected AnalyticsFactory getAnalyticsFactory() {
        return new AnalyticsFactory();
    }

    private AnalyticsWrapper getAnalyticsWrapperWithConfiguration(Context context) {
        // The config is read again on every call. sendEvents and setWrapperGlobalAnalyticsLocation
        // rely on mLastAnalyticsConfig being set here.
        mLastAnalyticsConfig = getAnalyticsFactory().createAnalyticsConfig(getConfigManager(context));

        initializeWrapper(context, mLastAnalyticsConfig, false);
        if (sIsInitialised) {
            return getAnalyticsWrapper(context);
        } else {
            return null;
        }
    }

    private void initializeWrapper(Context context, AnalyticsConfig analyticsConfig, boolean force) {
        // A null config leaves the tracker uninitialised, so getAnalyticsWrapperWithConfiguration
        // returns null. When force is true and the tracker is already initialised, the previous
        // analytics instance is shut down before a new one is created.
        if (!sIsInitialised || force) {
            if (analyticsConfig == null) {
                return;
            }

            if (sIsInitialised && force) {
                getAnalyticsWrapper(context).shutdown();
            }

            getAnalyticsWrapper(context).initialise(analyticsConfig);
            // The observer is added once, on the first initialisation.
            startObservingConfigManager(context);
            sIsInitialised = true;
        }
    }

    private void startObservingConfigManager(Context context) {
        if (mConfigObserver != null) {
            return;
        }
        mConfigObserver = new ConfigManagerObserver(context);

        ConfigManager configManager = getConfigManager(context);
        configManager.getConfigObservable().addObserver(mConfigObserver);
    }

    private class ConfigManagerObserver implements ConfigObserver {

        private final Context context;

        ConfigManagerObserver(Context context) {
            this.context = context;
        }

        @Override
        public void update(ConfigManager configManager) {
            AnalyticsFactory analyticsFactory = getAnalyticsFactory();
            AnalyticsConfig newAnalyticsConfig = analyticsFactory.createAnalyticsConfig(configManager);
            // The wrapper is re-initialised only when the config differs by equals().
            if (newAnalyticsConfig != null && !newAnalyticsConfig.equals(mLastAnalyticsConfig)) {
                initializeWrapper(context, newAnalyticsConfig, true);

                // Set last analytics config
                mLastAnalyticsConfig = newAnalyticsConfig;
            }
        }
    }

    protected AnalyticsEventBuilderFactory getAnalyticsEventBuilderFactory() {
        return new AnalyticsEventBuilderFactory();
    }

    protected ReportingFilter getReportingFilter(AnalyticsConfig analyticsConfig) {
        return new ConsentFilter(analyticsConfig);
    }

    protected BluetoothDeviceReporter getBluetoothDeviceReporter(Context context) {
        if (mBluetoothDeviceReporter == null) {
            mBluetoothDeviceReporter = new BluetoothDeviceReporterImpl(
                    getHardwareInteractionWrapper(),
                    getConfigManager(context),
                    this,
                    getAnalyticsEventBuilderFactory(),
                    context);
        }
        return mBluetoothDeviceReporter;
    }
}

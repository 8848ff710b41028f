package com.dorromex.geo.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.dorromex.geo.DependencyFactory;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Geofence Manager takes care of monitoring of multiple geofences.
 * It handles creating Google API Client and received geofence
 * monitoring requests and stopping of monitoring geofence requests.
 *
 * For each geofence a separate pending intent must be provided.
 */
public class GeofenceManagerImpl
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        GeofenceManager {

    private static final String TAG = GeofenceManagerImpl.class.getSimpleName();

    private LocationServicesWrapper mLocationServicesWrapper;
    private GoogleApiClient mGoogleApiClient;

    /**
     * These hold the work queued until the client is connected, and are emptied after each flush.
     * The map is keyed by request, so queuing the same request object again keeps only the latest
     * intent.
     */
    private Map<GeofencingRequest, PendingIntent> mGeofencesToMonitorFor = new HashMap<>();
    private List<String> mGeofencesToStopMonitoringFor = new ArrayList<>();

    /**
     * Guards both queues. Java monitors are reentrant, so handleGeofenceMonitoring can take the
     * lock again when a public method that already holds it calls it.
     */
    private final Object lock = new Object();

    /**
     * Instantiates GeofenceManagerImpl object.
     *
     * @param context                 context
     * @param locationServicesWrapper location services wrapper
     */
    public GeofenceManagerImpl(Context context, LocationServicesWrapper locationServicesWrapper) {
        // Only the wrapper is checked; context goes straight to getApiClient.
        Parameter.isNotNull(locationServicesWrapper, "Parameter locationServicesWrapper must not be null.");

        mLocationServicesWrapper = locationServicesWrapper;
        // getApiClient is protected and runs inside the constructor, so an override runs before
        // any subclass fields are set.
        mGoogleApiClient = getApiClient(context);
    }

    /**
     * Request monitoring for given geofence.
     *
     * @param geofencingRequest the geofencing request configuration
     * @param geofenceIntent    intent to be notified returned with when geofence gets triggered
     */
    @Override
    public void monitorForGeofence(GeofencingRequest geofencingRequest, PendingIntent geofenceIntent) {
        synchronized (lock) {
            // A null request or intent is dropped silently: nothing is queued and no connection is
            // started.
            if (geofencingRequest != null && geofenceIntent != null) {
                mGeofencesToMonitorFor.put(geofencingRequest, geofenceIntent);
                if (mGoogleApiClient.isConnected()) {
                    handleGeofenceMonitoring();
                } else {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Stop monitoring for geofences with given request identifiers.
     *
     * @param geofenceRequestIdentifiers request identifiers
     */
    @Override
    public void stopMonitoringForGeofences(List<String> geofenceRequestIdentifiers) {
        synchronized (lock) {
            // A null list throws NullPointerException here. Duplicate identifiers are kept and
            // passed on as they are.
            mGeofencesToStopMonitoringFor.addAll(geofenceRequestIdentifiers);
            if (mGoogleApiClient.isConnected()) {
                handleGeofenceMonitoring();
            } else {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Subscribed for result of Geofence request monitoring.
     *
     * @param status result status
     */
    @Override
    public void onResult(Status status) {
        // Failures are only logged. The queue was already cleared, so the request is not retried.
        if (!status.isSuccess()) {
            Log.w(TAG, "Unable to set geofence. Status(" + status.getStatus() + "), " + status.getStatusMessage());
        }
    }

    /**
     * Called when client is connected to Google API service.
     *
     * @param connectionHint bundle of data provided to clients
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Flushes everything queued while the client was disconnected.
        handleGeofenceMonitoring();
    }

    /**
     * Called when client is temporarily in a disconnected state.
     *
     * @param cause cause of disconnection
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // The queues are left as they are; anything queued meanwhile waits for the next
        // onConnected.
        Log.w(TAG, "Connection to Google API client has been suspended.");
    }

    /**
     * Called when connection to Google API service has failed.
     *
     * @param connectionResult the connection result
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "Connection to Google API client has failed.");
    }

    /**
     * Starts monitoring for given geofences and stops monitoring for given fence identifiers.
     */
    private void handleGeofenceMonitoring() {
        // Adds are issued before removals. Each add reports back through onResult, because this
        // object is passed as its callback.
        synchronized (lock) {
            for (Map.Entry<GeofencingRequest, PendingIntent> entry : mGeofencesToMonitorFor.entrySet()) {
                GeofencingRequest request = entry.getKey();
                PendingIntent intent = entry.getValue();
                //noinspection ResultOfMethodCallIgnored
                mLocationServicesWrapper.addGeofence(mGoogleApiClient, request, intent, this);
            }
            if (!mGeofencesToStopMonitoringFor.isEmpty()) {
                mLocationServicesWrapper.stopMonitoringForGeofences(mGoogleApiClient, mGeofencesToStopMonitoringFor);
                // Cleared right after the call, although the wrapper was handed this same list
                // object.
                mGeofencesToStopMonitoringFor.clear();
            }
            // Cleared whether or not the adds succeed; failures only show up in onResult.
            mGeofencesToMonitorFor.clear();
        }
    }

    /**
     * Gets Google API client.
     *
     * @param context context
     * @return Google API client
     */
    protected GoogleApiClient getApiClient(Context context) {
        // This object serves as both the connection listener and the failure listener.
        return DependencyFactory.getInstance().getGoogleApiClient(
                context, this, this);
    }

}

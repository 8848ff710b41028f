package com.dorromex.geo.geohex;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;

/**
 * Wrapper to provide system location.
 */
class LocationProvider {

    private static final String TAG = LocationProvider.class.getSimpleName();

    private final GoogleApiClient apiClient;
    /**
     * Once set, this wins over the fused provider until it is set back to null; this class never
     * clears it itself.
     */
    private Location lastLocation;

    /**
     * Instantiates provider.
     * @param apiClient api client
     */
    LocationProvider(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Gets available location.
     * @return location
     */
    Location provideLocation() {
        Location location = lastLocation;
        if (location == null) {
            try {
                location = getFusedLocationProviderApi().getLastLocation(apiClient);
            } catch (SecurityException securityException) {
                Log.e(TAG, "No permission for obtaining location!");
                location = null;
            }
        }
        return location;
    }

    /**
     * Sets available location.
     * @param location location
     */
    void setLocation(Location location) {
        this.lastLocation = location;
    }

    /**
     * Gets fused location provider API.
     * @return instance of fused location provider API
     */
    protected FusedLocationProviderApi getFusedLocationProviderApi() {
        return LocationServices.FusedLocationApi;
    }
}

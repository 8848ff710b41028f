package com.dorromex.reporting.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorromex.utility.HardwareUtil;
import com.dorromex.utility.Parameter;

/**
 * This hardware manager encapsulates the calls to the hardware of the device.
 */
public class HardwareInteractionWrapper {

    private HardwareUtil mHardwareUtil;
    private GoogleApiClient mGoogleApiClient;

    /**
     * hardwareUtil is used only by isLocationEnabled. The other lookups go straight to the
     * platform.
     */
    public HardwareInteractionWrapper(HardwareUtil hardwareUtil) {
        Parameter.isNotNull(hardwareUtil, "Parameter hardwareUtil must not be null.");

        mHardwareUtil = hardwareUtil;
    }

    /**
     * Gets the connectivity manager for the given context.
     *
     * @param context Context to get connectivity service.
     * @return The {@link ConnectivityManager}.
     * @see android.content.Context#getSystemService(String)
     */
    public ConnectivityManager getConnectivityManager(Context context) {
        // getSystemService returns null when the service is unavailable, so callers must
        // null-check the result.
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Gets the default bluetooth adapter for the device. This method may return null if Bluetooth
     * is not supported on the device.
     *
     * @return Bluetooth Adapter for the device or {@code null} if Bluetooth not supported on the device.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        // Unlike the other lookups, this one needs no context because the default adapter is
        // process-wide.
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Gets the default NFC adapter for the device. This method may return null if NFC
     * is not supported on the device.
     *
     * @return NFC Adapter for the device or {@code null} if NFC not supported on the device.
     */
    public NfcAdapter getNfcAdapter(Context context) {
        return NfcAdapter.getDefaultAdapter(context);
    }

    /**
     * Gets the {@link WifiManager} for the device. This method may return null if the WiFi
     * cannot be accessed on the device.
     *
     * @return WiFi Manager for the device or {@code null} if WiFi cannot be accessed on the device.
     */
    public WifiManager getWifiManager(Context context) {
        // The WifiManager is taken from the application context. On older Android versions, a
        // WifiManager obtained from an Activity context can keep that Activity alive.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Gets the {@link TelephonyManager} for the device. This method may return null if data cannot
     * be accessed on the device.
     *
     * @return Telephony Manager for the device or {@code null} if data cannot be accessed on the
     * device.
     */
    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Gets the {@link LocationManager} to get the status of the location services on the device.
     *
     * @param context to acquire the LocationManager from.
     * @return the Location Manager for the device or {@code null} if the status of location services cannot be accessed on the device.
     */
    public LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Checks whether the ACCESS_FINE_LOCATION permission has been granted via
     * {@link ContextCompat#checkSelfPermission(Context, String)}.
     *
     * @param context used to retrieve permission.
     * @return {@link Boolean} representation of whether the {@link android.Manifest.permission#ACCESS_FINE_LOCATION} permission appears to
     * have been granted.
     */
    public boolean isLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the Google Play Services location client, creating it on first use.
     *
     * @param context              the context.
     * @param connectionCallbacks  google api client connection callbacks.
     * @param onConnectionListener google api client connection listener.
     * @return An instance of the Google Play Services Location Client.
     */
    public GoogleApiClient getPlayServicesLocationClient(Context context,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener onConnectionListener) {
        // Ensure only one client is created.
        if (mGoogleApiClient == null) {

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionListener)
                    .addApi(LocationServices.API);

            mGoogleApiClient = builder.build();

        }

        // Later calls return the cached client and ignore the context and listeners they pass. The
        // client is built here but not connected.
        return mGoogleApiClient;
    }

    /**
     * Get the last location on the location client.
     *
     * @param googleApiClient to use to get the last location.
     * @return Last location on the location client.
     */
    public Location getLastLocation(GoogleApiClient googleApiClient) {
        Parameter.isNotNull(googleApiClient, "Parameter googleApiClient must not be null.");
        // FusedLocationApi expects a connected client and can return null when no location is
        // known yet.
        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    /**
     * Whether location services are enabled on this device.
     *
     * @param context to check if location services are enabled.
     * @return {@link Boolean} indicating if location services are enabled.
     */
    public boolean isLocationEnabled(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        // The context is checked here, before delegating, instead of relying on HardwareUtil to
        // handle null.
        return mHardwareUtil.isLocationServiceEnabled(context);
    }

}

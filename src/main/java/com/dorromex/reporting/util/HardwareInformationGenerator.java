package com.dorromex.reporting.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorromex.reporting.model.HardwareInformation;
import com.dorromex.reporting.model.HardwareStatus;
import com.dorromex.utility.Parameter;

/**
 * Performs operations on the hardware and transforms the hardware state
 * into a representation that can be used inside of the SDK.
 */
public class HardwareInformationGenerator {

    private static final String TAG = HardwareInformationGenerator.class.getSimpleName();

    /**
     * Minimum SDK version at which the bluetooth status is reported.
     */
    private static final int MINIMUM_BLE_SDK_VERSION = 18;

    /**
     * In some cases the string is surrounded in quotations so they are removed.
     */
    private static final String SSID_PREFIX = "\"";

    private Context mContext;
    private HardwareInteractionWrapper mHardwareWrapper;

    /**
     * Both arguments are required. The context is kept and reused for every hardware lookup.
     */
    public HardwareInformationGenerator(Context context, HardwareInteractionWrapper wrapper) {
        Parameter.isNotNull(context, "Context must not be null");
        Parameter.isNotNull(wrapper, "Hardware interaction wrapper must not be null");

        mContext = context;
        mHardwareWrapper = wrapper;
    }

    /**
     * Gets information about the hardware statuses of the device. This includes SSID and
     * BSSID information if WiFi is enabled and connected.
     *
     * @return Hardware information for use in building the data event.
     */
    @SuppressWarnings("ConstantConditions")
    public HardwareInformation generateHardwareInformation() {
        HardwareInformation info = new HardwareInformation();
        BluetoothAdapter bluetoothAdapter;
        WifiManager wifiManager;
        NfcAdapter nfcAdapter;
        TelephonyManager telephonyManager;
        LocationManager locationManager;

        bluetoothAdapter = mHardwareWrapper.getBluetoothAdapter();
        // Below API 18, or on a device without Bluetooth, the Bluetooth status is never set.
        if (Build.VERSION.SDK_INT >= MINIMUM_BLE_SDK_VERSION && bluetoothAdapter != null) {
            boolean bluetoothEnabled = bluetoothAdapter.isEnabled();
            info.setBluetoothStatus(bluetoothEnabled ? HardwareStatus.ENABLED : HardwareStatus.DISABLED);
        }

        nfcAdapter = mHardwareWrapper.getNfcAdapter(mContext);
        if (nfcAdapter != null) {
            boolean nfcEnabled = nfcAdapter.isEnabled();
            info.setNfcStatus(nfcEnabled ? HardwareStatus.ENABLED : HardwareStatus.DISABLED);
        }

        wifiManager = mHardwareWrapper.getWifiManager(mContext);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiManager.isWifiEnabled() && SupplicantState.COMPLETED == wifiInfo.getSupplicantState()) {
                // wifiInfo may still contain information from previous connections, so isWifiEnabled
                // and whether there is an active supplicant is checked.
                info.setSsid(formatSsid(wifiInfo.getSSID()));
                info.setBssid(wifiInfo.getBSSID());
            }
            // The WiFi status is set whenever a WifiManager exists, even when the device is not
            // connected. SSID and BSSID are set only once association has completed.
            info.setWifiStatus(wifiManager.isWifiEnabled() ? HardwareStatus.ENABLED : HardwareStatus.DISABLED);
        }

        // A SecurityException here skips only the cellular status. The statuses already set are
        // kept, and the location check still runs.
        try {
            telephonyManager = mHardwareWrapper.getTelephonyManager(mContext);
            if (telephonyManager != null) {
                // Any state other than DATA_DISCONNECTED counts as ENABLED, including connecting
                // and suspended.
                boolean cellularConnected = telephonyManager.getDataState() != TelephonyManager.DATA_DISCONNECTED;
                info.setCellularStatus(cellularConnected ? HardwareStatus.ENABLED : HardwareStatus.DISABLED);
            }
        } catch (SecurityException se) {
            // Continue without the cellular status.
            Log.e(TAG, "Unable to access data state " + se.getLocalizedMessage());
        }

        locationManager = mHardwareWrapper.getLocationManager(mContext);
        if (locationManager != null) {
            // Only the GPS provider is checked, so a device with network-only location reports
            // DISABLED.
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            info.setLocationServiceStatus(gpsEnabled ? HardwareStatus.ENABLED : HardwareStatus.DISABLED);
        }

        return info;
    }

    /**
     * Format the SSID passed to remove the quotation marks around it if present.
     *
     * @param ssid to format.
     * @return formatted SSID without quotations.
     */
    private String formatSsid(String ssid) {
        String formattedSSID = ssid;
        // Only strip when the quoted SSID has at least one character between the quotes.
        if (ssid.startsWith(SSID_PREFIX) && ssid.length() >= 3) {
            // Example: "\"Cafe\"" becomes "Cafe". The last character is dropped without checking
            // that it is a quote. A bare "\"\"" has length 2 and is returned unchanged.
            formattedSSID = ssid.substring(1, formattedSSID.length() - 1);
        }
        return formattedSSID;
    }

}

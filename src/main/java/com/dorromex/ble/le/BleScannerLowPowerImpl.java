package com.dorromex.ble.le;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dorromex.ble.interfaces.TimeHelper;
import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.le.interfaces.BleScannerListener;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.config.ConfigManager;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link BleScanner} which scans for Beacons to run in low power mode
 *
 */
class BleScannerLowPowerImpl extends ScanCallback implements BleScanner {

    private Context mContext;

    private BleScannerParser mParser;

    private BleScannerListener mListener;

    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothLeScanner mLeScanner;

    private ScanSettings mScanSetting;

    private AbstractList<ScanFilter> mScanFilters;

    private ConfigManager mConfigManager;

    private TimeHelper mTimeHelper;

    private Set<BeaconEvent> mDiscoveredBeaconEvents;

    /**
     * Time of the last delivery taken from mTimeHelper, and 0 until the first one.
     */
    private long mLastResultTime;

    /**
     * Class constructor.
     *
     * @param context Application context to use.
     * @param parser Parser implementation used to parse beacons
     */
    public BleScannerLowPowerImpl(Context context, BleScannerParser parser, ConfigManager configManager, TimeHelper timeHelper) {
        this.mContext = context;
        this.mParser = parser;
        this.mConfigManager = configManager;
        this.mTimeHelper = timeHelper;
        this.mScanSetting = getScanBuild();
        this.mScanFilters = new ArrayList<>();
        this.mDiscoveredBeaconEvents = new HashSet<>();
    }

    @Override
    public void startScanning() {
        // When the config disables scanning, this stops any running scan rather than doing
        // nothing.
        scanLeDevice(mConfigManager.getBLEConfig().isBeaconScanningEnabled());
    }

    @Override
    public void stopScanning() {
        scanLeDevice(false);
    }

    @Override
    public void setScanListener(BleScannerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord != null) {
            BeaconEvent beaconEvent = mParser.parseDevice(result.getDevice(), scanRecord.getBytes(), result.getRssi());

            if (beaconEvent != null) {
                // The set keeps a single copy of equal events within one interval. A null from the
                // parser means no event and is dropped.
                mDiscoveredBeaconEvents.add(beaconEvent);
            }
        }

        // Results are only flushed from inside a scan callback, so if no advertisements arrive
        // nothing is sent, even after the interval has passed.
        if (shouldSendResult()) {
            completeLeScan();
        }
    }

    /**
     * When beacons are scanned the results are sent back once the configured interval has passed
     *
     * @return boolean if time has passed where results should be sent back
     */
    private boolean shouldSendResult() {
        // mLastResultTime starts at 0, so the first check compares against the interval alone.
        // Example: with an interval of 10000 and the last send at 50000, the first callback at or
        // after 60000 sends the results.
        long maxResultTime = mLastResultTime + mConfigManager.getBLEConfig().getBeaconScanInterval();
        return mTimeHelper.getCurrentTimeMilliseconds() >= maxResultTime;
    }

    /**
     * Switch scanning between on and off
     *
     * @param enable Boolean indicating scanning is enabled or disabled
     */
    @SuppressLint("NewApi")
    private void scanLeDevice(final boolean enable) {
        initialiseLeScanner(mContext);

        if (enable && isPermissionGranted() && mLeScanner != null && mBluetoothAdapter.isEnabled()) {
            // An empty filter list applies no filtering, so every advertisement reaches
            // onScanResult.
            mLeScanner.startScan(mScanFilters, mScanSetting, this);

        } else if (!enable && mLeScanner != null && mBluetoothAdapter.isEnabled()) {
            mLeScanner.stopScan(this);
        }
    }

    /**
     * Initialise a new bluetooth LE scanner
     *
     * @param context Application context to use.
     */
    private void initialiseLeScanner(Context context) {
        // Only obtain the scanner from the bluetooth service if it has not been obtained yet
        if (mLeScanner == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
                // getBluetoothLeScanner returns null while Bluetooth is off, which leaves
                // mLeScanner null so the next call looks it up again.
                mLeScanner = mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;
            }
        }
    }

    /**
     * Handle when a Ble scan has been performed, send the resultant data back
     */
    private void completeLeScan() {
        // Send parsed results back if there is a listener
        if (mListener != null) {

            // Send a copy of the results back
            List<BeaconEvent> discoveredBeaconEvents = new ArrayList<>(mDiscoveredBeaconEvents);
            // The listener gets a copy, so the clear below does not empty the list it holds. The
            // time is only reset when a listener exists; without one, events keep gathering and
            // every callback re-checks the interval.
            mListener.onScanComplete(discoveredBeaconEvents);

            // Reset the discovered events for the next results
            mDiscoveredBeaconEvents.clear();

            // Set time when last result was sent
            mLastResultTime = mTimeHelper.getCurrentTimeMilliseconds();
        }
    }

    /**
     * Check whether the given permission has been granted
     */
    private boolean isPermissionGrantedForPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Get the low power scan settings
     */
    @TargetApi(21)
    protected ScanSettings getScanBuild() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
    }

    /**
     * Check the appropriate permissions have been granted for scanning
     */
    protected boolean isPermissionGranted() {
        // Either location permission is enough, but BLUETOOTH_ADMIN is always required.
        return (isPermissionGrantedForPermission(Manifest.permission.ACCESS_FINE_LOCATION) || isPermissionGrantedForPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                isPermissionGrantedForPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }
}

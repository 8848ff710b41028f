package com.dorromex.ble.le;

import android.Manifest;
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
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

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
 * Implementation of {@link BleScanner} which scans for Beacons for a configured duration
 *
 */
class BleScannerManualImpl extends ScanCallback implements BleScanner {

    private static final String TAG = BleScannerManualImpl.class.getName();

    private Context mContext;

    private BleScannerParser mParser;

    private BleScannerListener mListener;

    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothLeScanner mLeScanner;

    private ScanSettings mScanSetting;

    private AbstractList<ScanFilter> mScanFilters;

    private ConfigManager mConfigManager;

    private Handler mHandler;

    private Set<BeaconEvent> mDiscoveredBeaconEvents;

    /**
     * Class constructor.
     *
     * @param context Application context to use.
     * @param parser Parser implementation used to parse beacons
     */
    public BleScannerManualImpl(Context context, BleScannerParser parser, ConfigManager configManager) {
        this.mContext = context;
        this.mParser = parser;
        this.mScanSetting = getScanBuild();
        this.mScanFilters = new ArrayList<>();
        // The no-argument Handler binds to the Looper of the constructing thread, so this must be
        // built on a thread that has one. Completions run on that thread.
        this.mHandler = new Handler();
        this.mDiscoveredBeaconEvents = new HashSet<>();
        this.mConfigManager = configManager;
    }

    @Override
    public void startScanning() {
        // Each call posts another completion, so repeated starts give one delivery per call.
        scanLeDevice(true);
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

        final ScanRecord scanRecord = result.getScanRecord();
        // Results without a scan record have no bytes to parse and are ignored.
        if (scanRecord == null) {
            return;
        }

        final BeaconEvent beaconEvent = mParser.parseDevice(result.getDevice(), scanRecord.getBytes(), result.getRssi());

        if (beaconEvent != null) {
            // The set keeps one copy of equal events per scan. A null from the parser adds
            // nothing.
            mDiscoveredBeaconEvents.add(beaconEvent);
        }
    }

    /**
     * Switch scanning between on and off
     *
     * @param enable Boolean indicating scanning is enabled or disabled
     */
    private void scanLeDevice(final boolean enable) {
        initialiseLeScanner(mContext);

        if (enable && mLeScanner != null) {
            // The completion is posted before the permission and adapter checks. After the
            // configured duration the listener is called even if no scan started, and then it gets
            // an empty list.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stopping is skipped while Bluetooth is off. completeLeScan still delivers
                    // whatever was gathered.
                    if (mBluetoothAdapter.isEnabled()) {
                        mLeScanner.stopScan(BleScannerManualImpl.this);
                    }
                    completeLeScan();
                }
            }, mConfigManager.getBLEConfig().getBeaconScanDuration());

            if (isPermissionGranted() && mBluetoothAdapter.isEnabled()) {
                try {
                    // startScan can still throw SecurityException. It is only logged, and the
                    // posted completion still runs.
                    mLeScanner.startScan(mScanFilters, mScanSetting, this);
                } catch (SecurityException secEx) {
                    Log.w(TAG, "Security Exception caught whilst attempting to scan for beacons. Ensure correct permissions have been granted");
                }
            }

        } else if (mLeScanner != null && mBluetoothAdapter.isEnabled()) {
            // This ends a scan early, but the pending completion is not removed and still delivers
            // after the duration.
            mLeScanner.stopScan(this);
        }
    }

    /**
     * Get the low latency scan settings
     */
    @TargetApi(21)
    protected ScanSettings getScanBuild() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /**
     * Check the appropriate permissions have been granted for scanning
     */
    protected boolean isPermissionGranted() {
        // Either location permission is enough, but BLUETOOTH_ADMIN is always required.
        return (isPermissionGrantedForPermission(Manifest.permission.ACCESS_FINE_LOCATION) || isPermissionGrantedForPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                isPermissionGrantedForPermission(Manifest.permission.BLUETOOTH_ADMIN);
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
            final List<BeaconEvent> discoveredBeaconEvents = new ArrayList<BeaconEvent>(mDiscoveredBeaconEvents);
            // The listener gets a copy, so the clear below does not affect it. Without a listener,
            // events carry over into the next scan.
            mListener.onScanComplete(discoveredBeaconEvents);

            // Reset the discovered events for the next scan
            mDiscoveredBeaconEvents.clear();
        }
    }

    /**
     * Check whether the given permission has been granted
     */
    private boolean isPermissionGrantedForPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

package com.dorromex.ble.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.le.interfaces.BleScannerListener;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link BleScanner} which scans for Beacons using the legacy scanning algorithm of {@link BluetoothAdapter.LeScanCallback}
 *
 */
class BleScannerSupportImpl implements BluetoothAdapter.LeScanCallback, BleScanner {

    private Context mContext;

    private BleScannerParser mParser;

    private BleScannerListener mListener;

    private BluetoothAdapter mBluetoothAdapter;

    private ConfigManager mConfigManager;

    private Handler mHandler;

    private Set<BeaconEvent> mDiscoveredBeaconEvents;

    public BleScannerSupportImpl(Context context, BleScannerParser parser, ConfigManager configManager) {
        this.mContext = context;
        this.mParser = parser;
        // The no-argument Handler uses the Looper of the constructing thread, and completions run
        // on that thread.
        this.mHandler = new Handler();
        this.mDiscoveredBeaconEvents = new HashSet<>();
        this.mConfigManager = configManager;
    }

    @Override
    public void startScanning() {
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
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // A null from the parser adds nothing. The set keeps one copy of equal events per scan.
        final BeaconEvent beaconEvent = mParser.parseDevice(device, scanRecord, rssi);

        if (beaconEvent != null) {
            mDiscoveredBeaconEvents.add(beaconEvent);
        }
    }

    /**
     * Switch scanning between on and off
     *
     * @param enable Boolean indicating scanning is enabled or disabled
     */
    private void scanLeDevice(final boolean enable) {
        initialiseLeScan(mContext);

        if (enable && mBluetoothAdapter != null) {
            // This is posted before the enabled check. After the duration the listener is called
            // even if scanning never started, possibly with an empty list. stopScanning does not
            // cancel it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.stopLeScan(BleScannerSupportImpl.this);
                    }
                    completeLeScan();
                }
            }, mConfigManager.getBLEConfig().getBeaconScanDuration());

            if (mBluetoothAdapter.isEnabled()) {
                // This uses the legacy adapter API, and no permission check is made before
                // starting.
                mBluetoothAdapter.startLeScan(this);
            }

        } else if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    /**
     * Initialise a new bluetooth LE scanner
     *
     * @param context Application context to use.
     */
    private void initialiseLeScan(Context context) {
        // Only obtain the adapter from the bluetooth service if it has not been obtained yet
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                // Stays null when the service is missing, so scanLeDevice does nothing and looks
                // it up again on the next call.
                mBluetoothAdapter = bluetoothManager.getAdapter();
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
            final List<BeaconEvent> discoveredBeaconEvents = new ArrayList<>(mDiscoveredBeaconEvents);
            // A copy is handed over, so clearing the set below leaves it intact. Without a
            // listener, events carry into the next scan.
            mListener.onScanComplete(discoveredBeaconEvents);

            // Reset the discovered events for the next scan
            mDiscoveredBeaconEvents.clear();
        }
    }
}

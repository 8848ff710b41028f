package com.dorromex.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.dorromex.ble.interfaces.BleScannerController;
import com.dorromex.ble.interfaces.BleScannerResultNotifier;
import com.dorromex.ble.interfaces.ScheduleManager;
import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.le.interfaces.BleScannerListener;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.config.ConfigManager;
import com.dorromex.utility.PlatformUtil;

import java.util.List;

/**
 * Chooses the low-power scanner when the platform supports continuous BLE scanning and the manual
 * scanner otherwise. This class also receives the low-power scanner's results.
 */
class BleScannerControllerImpl implements BleScannerController, BleScannerListener {

    public static final String PERMISSION_WARNING =
            "Location permission required for scanning BLE beacons";
    public static final String API_WARNING =
            "Android level 18 or over required for scanning BLE beacons";
    private static final String TAG = BleScannerControllerImpl.class.getSimpleName();
    private final Context mContext;
    private ScheduleManager mScheduleManager;
    private BleScanner mLowPowerScanner;
    private BleScanner mManualScanner;
    private BleScannerResultNotifier mNotifier;
    private ConfigManager mConfigManager;
    private PlatformUtil mPlatformUtil;

    /**
     * Creation occurs from an instance taken from the Dependency Factory
     */
    BleScannerControllerImpl(final Context context) {
        mContext = context;
        resolveDependencies(context);
    }

    @Override
    public void startMaintenanceScan() {
        if (canScan()) {
            // The stored Bluetooth state must be refreshed before startScanIfEnabled reads
            // isBluetoothEnabled(), or the check would use a stale value.
            updateBluetoothState();
            startScanIfEnabled(mManualScanner);
        }
    }

    @Override
    public void startContinuousBleScanning() {
        if (canScan()) {
            updateBluetoothState();
            if (mPlatformUtil.supportsContinuousBleScanning()) {
                startScanIfEnabled(mLowPowerScanner);
            } else {
                startScanIfEnabled(mManualScanner);
            }
        }
        // This runs even when canScan() fails, so the next hourly scan stays scheduled after a
        // permission or API check fails. Moving it inside the if would end the schedule until
        // something else restarts it.
        mScheduleManager.setNextScan();
    }

    @Override
    public void stopContinuousBleScanning() {
        if (canScan()) {
            updateBluetoothState();
            if (mPlatformUtil.supportsContinuousBleScanning()) {
                stopScanIfEnabled(mLowPowerScanner);
            } else {
                stopScanIfEnabled(mManualScanner);
            }
        }
    }


    /**
     * Location permission is only checked once BLE support passes. The log shows which of the two
     * checks failed.
     */
    private boolean canScan() {
        if (mPlatformUtil.supportsBleScanning()) {
            if (mPlatformUtil.hasLocationPermission(mContext)) {
                return true;
            } else {
                Log.w(TAG, PERMISSION_WARNING);
            }
        } else {
            Log.w(TAG, API_WARNING);
        }
        return false;
    }

    @Override
    public void onScanComplete(final List<BeaconEvent> scanEvents) {
        mNotifier.notifyListeners(scanEvents);
        // Only low-power results lead here, so a maintenance scan is only rescheduled after those.
        // Manual results go through BleManualScannerListener, which only notifies.
        if (mPlatformUtil.supportsContinuousBleScanning()) {
            mScheduleManager.setNextScanMaintenance();
        }
    }

    private void startScanIfEnabled(final BleScanner scanner) {
        // All three config flags must be true. isScanningEnabled is the flag that
        // BleScannerStateControllerImpl commits on start and stop.
        boolean noEnabledFlag = mConfigManager.getBLEConfig().isScanningEnabled();
        boolean bleEnabled = mConfigManager.getBLEConfig().isBluetoothEnabled();
        boolean customEnabled = mConfigManager.getBLEConfig().isBeaconScanningEnabled();
        if (noEnabledFlag && bleEnabled && customEnabled) {
            scanner.startScanning();
        }
    }

    /**
     * Stopping ignores the config flags, so a stop always reaches the scanner.
     */
    private void stopScanIfEnabled(final BleScanner scanner) {
        scanner.stopScanning();
    }

    private void resolveDependencies(final Context context) {
        // Get the current DependencyFactory
        DependencyFactory factory = getDependencyManager();
        // Resolve dependencies
        mNotifier = factory.getBleScannerNotifier(context);
        mScheduleManager = factory.getScheduleManager(context);
        mConfigManager = factory.getConfigManager(context);
        mLowPowerScanner = factory.getBleScanner(context);
        // Low-power results come back to onScanComplete here, which also schedules maintenance.
        mLowPowerScanner.setScanListener(this);
        mManualScanner = factory.getBleManualScanner(context);
        // Manual results go to the inner listener, which does not schedule a maintenance scan.
        mManualScanner.setScanListener(new BleManualScannerListener());
        mPlatformUtil = factory.getPlatformUtil();
    }

    /**
     * @return True if Bluetooth is enabled.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter btAdapter = getBluetoothAdapter();
        // getDefaultAdapter() returns null on devices without Bluetooth, and that case counts as
        // disabled.
        return btAdapter != null && btAdapter.isEnabled();
    }

    /**
     * Get the device's default Bluetooth adapter.
     *
     * @return Default BluetoothAdapter.
     */
    protected BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Get the current instance of the DependencyFactory.
     *
     * @return DependencyFactory
     */
    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }

    /**
     * Updates the Bluetooth state in the enabled() state for the ConfigManager.
     */
    private void updateBluetoothState() {
        mConfigManager.getBLEConfigEditor().setBluetoothEnabled(isBluetoothEnabled()).commit();
    }

    /**
     * Manual scan listener that will be used for manually scanning for a short period of time on
     * older devices.
     */
    class BleManualScannerListener implements BleScannerListener {

        /**
         * Receives the results of a manual scan, and forwards them onto the listener service
         * so they are processed via the same route as regular BLE scans.
         *
         * @param scanEvents A list of scan events.
         */
        @Override
        public void onScanComplete(final List<BeaconEvent> scanEvents) {
            // Propagate any found ranging events
            mNotifier.notifyListeners(scanEvents);
        }
    }

}

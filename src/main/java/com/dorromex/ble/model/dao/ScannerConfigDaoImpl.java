/*
 * Persists a ScannerConfig in a private SharedPreferences file and rebuilds it on load. save
 * writes only the scan and idle periods, while the scan flag, Bluetooth flag and last scan time
 * each have their own update method. load reads every key back and falls back to a default
 * wherever a key was never written.
 */
package com.dorromex.ble.model.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorromex.ble.model.ScannerConfig;
import com.dorromex.ble.model.dao.interfaces.ScannerConfigDao;
import com.dorromex.utility.Parameter;

/**
 * Class which handles saving/loading a {@link ScannerConfig} from {@link SharedPreferences}.
 */
class ScannerConfigDaoImpl implements ScannerConfigDao {

    private static final String TAG = ScannerConfigDaoImpl.class.getName();
    /**
     * The file name also prefixes every key below, so each value is stored as
     * "scanner_config.<field>".
     */
    private static final String SHARED_PREF_NAME = "scanner_config";
    private static final String SCAN_TIME_KEY = SHARED_PREF_NAME + ".scan_time";
    private static final String IDLE_TIME_KEY = SHARED_PREF_NAME + ".idle_time";
    private static final String SHOULD_SCAN_KEY = SHARED_PREF_NAME + ".should_scan";
    private static final String BLUETOOTH_ENABLED_KEY = SHARED_PREF_NAME + ".bluetooth_enabled";
    private static final String LAST_SCAN_TIME_KEY = SHARED_PREF_NAME + ".last_scan_time";

    private final SharedPreferences mSharedPreferences;

    public ScannerConfigDaoImpl(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mSharedPreferences =
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void save(ScannerConfig config) {
        // Leaves the flags and last scan time untouched. config must not be null, since its
        // getters are called directly. apply() updates the in-memory preferences at once and
        // writes to disk in the background.
        Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putInt(SCAN_TIME_KEY, config.getScanTime());
        prefEditor.putInt(IDLE_TIME_KEY, config.getIdleTime());
        prefEditor.apply();
    }

    @Override
    public void updateScanState(boolean shouldScan) {
        Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putBoolean(SHOULD_SCAN_KEY, shouldScan);
        prefEditor.apply();
    }

    @Override
    public void updateBluetoothState(boolean isBtEnabled) {
        Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putBoolean(BLUETOOTH_ENABLED_KEY, isBtEnabled);
        prefEditor.apply();
    }

    @Override
    public void updateLastScanProcessedTime(long timeInMillis) {
        Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putLong(LAST_SCAN_TIME_KEY, timeInMillis);
        prefEditor.apply();
    }

    @Override
    public ScannerConfig load() {
        // Missing periods fall back to 600 and 12000. The constructor throws
        // IllegalArgumentException when the idle period is below the scan period, so a stored pair
        // such as 5000 and 3000 makes load throw.
        ScannerConfig config = new ScannerConfig(
                mSharedPreferences.getInt(SCAN_TIME_KEY, ScannerConfig.DEFAULT_SCAN_DURATION),
                mSharedPreferences.getInt(IDLE_TIME_KEY, ScannerConfig.DEFAULT_IDLE_DURATION));
        // Both flags default to false, so shouldScan() stays false until both states have been
        // saved as true; the last scan time defaults to 0.
        config.setScanningEnabled(mSharedPreferences.getBoolean(SHOULD_SCAN_KEY, false));
        config.setBluetoothEnabled(mSharedPreferences.getBoolean(BLUETOOTH_ENABLED_KEY, false));
        config.setLastScanTime(mSharedPreferences.getLong(LAST_SCAN_TIME_KEY, 0));
        return config;
    }

}

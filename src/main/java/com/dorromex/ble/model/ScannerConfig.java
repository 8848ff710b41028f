package com.dorromex.ble.model;

/**
 * Data structure which stores configuration for the {@link com.dorromex.ble.BeaconScanner}.
 */
public class ScannerConfig {


    /**
     * Both defaults are in milliseconds. They satisfy the constructor's rule that idle is not
     * shorter than scan (600 <= 12000), even though the default constructor does not check it.
     */
    public static final int DEFAULT_SCAN_DURATION = 600;
    public static final int DEFAULT_IDLE_DURATION = 12000;

    private int mScanPeriod;
    private int mScanIdlePeriod;
    /**
     * Both flags start false, so a new instance never reports shouldScan() until both setters have
     * been called with true.
     */
    private boolean mShouldScan;
    private boolean mBluetoothEnabled;
    /**
     * Stays 0 until setLastScanTime is called.
     */
    private long mLastScanTime;

    /**
     * Initializes an instance with default settings.
     */
    public ScannerConfig() {
        mScanPeriod = DEFAULT_SCAN_DURATION;
        mScanIdlePeriod = DEFAULT_IDLE_DURATION;
    }

    /**
     * Initializes an instance.
     *
     * @param scanPeriod     The amount of time (in milliseconds) to scan for.
     * @param idlePeriod     The amount of time (in milliseconds) to pause scanning for.
     * @throws IllegalArgumentException If the scan period is greater than the idle period.
     */
    public ScannerConfig(int scanPeriod, int idlePeriod) {
        // Equal periods are allowed; only an idle period shorter than the scan period throws. For
        // example, (600, 600) passes and (600, 500) throws. Negative values are not checked.
        if (idlePeriod < scanPeriod) {
            throw new IllegalArgumentException("Scan idle period must not be less than the" +
                    " scan period.");
        }
        mScanPeriod = scanPeriod;
        mScanIdlePeriod = idlePeriod;
    }

    /**
     * Retrieves the amount of time to scan for Beacons.
     *
     * @return The scanning period in milliseconds.
     */
    public int getScanTime() {
        return mScanPeriod;
    }

    /**
     * Retrieves the amount of time to remain idle/paused before scanning for Beacons again.
     *
     * @return The idle period in milliseconds.
     */
    public int getIdleTime() {
        return mScanIdlePeriod;
    }

    /**
     * Checks if scanning should occur right now based on the scanning state and BT state.
     *
     * @return <code>true</code> if the scan period should occur, <code>false</code> otherwise.
     */
    public boolean shouldScan() {
        // Scanning needs both flags; either one being false stops it.
        return mShouldScan && mBluetoothEnabled;
    }

    /**
     * Sets whether scanning should occur.
     *
     * @param isEnabled <code>true</code> if scanning should occur, <code>false</code> otherwise.
     */
    public void setScanningEnabled(boolean isEnabled) {
        mShouldScan = isEnabled;
    }

    /**
     * Sets whether bluetooth is enabled.
     *
     * @param isEnabled <code>true</code> if BT is enabled, <code>false</code> otherwise.
     */
    public void setBluetoothEnabled(boolean isEnabled) {
        mBluetoothEnabled = isEnabled;
    }

    /**
     * Obtains the last time a scan was processed.
     *
     * @return The time in millis since epoch of when the last scan was processed.
     */
    public long getLastScanTime() {
        return mLastScanTime;
    }

    /**
     * Sets the last scan processed time.
     *
     * @param time The time to set in millis since epoch.
     */
    public void setLastScanTime(long time) {
        mLastScanTime = time;
    }
}

/*
 * Read-only view of the Bluetooth and beacon scanning settings and timings.
 */
package com.dorromex.config;

public interface BLEConfig {

    boolean isScanningEnabled();

    boolean isBluetoothEnabled();

    long getLastBluetoothEventTime();

    int getBeaconScanDuration();

    int getBeaconScanInterval();

    boolean isBeaconScanningEnabled();
}

/*
 * Chainable setters for the BLEConfig values; each returns a BLEConfigEditor, and commit() ends
 * the edit.
 */
package com.dorromex.config;

public interface BLEConfigEditor {

    BLEConfigEditor setScanningEnabled(boolean enabled);

    BLEConfigEditor setBluetoothEnabled(boolean enabled);

    BLEConfigEditor setLastBluetoothEventTime(long lastBluetoothEventTime);

    BLEConfigEditor setBeaconScanDuration(int duration);

    BLEConfigEditor setBeaconScanInterval(int duration);

    BLEConfigEditor setBeaconScanningEnabled(boolean beaconScanningEnabled);

    void commit();
}

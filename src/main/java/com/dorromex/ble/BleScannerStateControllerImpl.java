/*
 * Acts as an on/off switch for scanning: each call records the choice in the BLE config, then asks
 * the scanner controller to start or stop continuous scanning.
 */
package com.dorromex.ble;

import com.dorromex.ble.interfaces.BleScannerController;
import com.dorromex.ble.interfaces.BleScannerStateController;
import com.dorromex.config.ConfigManager;

class BleScannerStateControllerImpl implements BleScannerStateController {

    private BleScannerController mScannerController;
    private ConfigManager mConfigManager;

    BleScannerStateControllerImpl(final BleScannerController scannerController,
                                  final ConfigManager configManager) {
        mScannerController = scannerController;
        mConfigManager = configManager;
    }

    @Override
    public void startScanning() {
        // The flag is committed first because the controller only starts a scanner while
        // isScanningEnabled is true.
        mConfigManager.getBLEConfigEditor().setScanningEnabled(true).commit();
        mScannerController.startContinuousBleScanning();
    }

    @Override
    public void stopScanning() {
        mConfigManager.getBLEConfigEditor().setScanningEnabled(false).commit();
        mScannerController.stopContinuousBleScanning();
    }
}

/*
 * Stages configuration changes on one SharedPreferences.Editor and writes them when commit() is
 * called. Each setter puts one value under its SharedPrefsKeys entry and returns this, typed as
 * the narrower editor interface it belongs to, so calls can be chained. Nothing reaches storage
 * until commit(), which applies the edits and then notifies the CommitListener. A commit writes
 * every change staged so far on this instance, including changes staged by other callers.
 */
package com.dorromex.config.internal;

import static com.dorromex.config.internal.SharedPrefsKeys.*;

import android.content.SharedPreferences;

import com.dorromex.config.BLEConfigEditor;
import com.dorromex.config.ConfigEditor;
import com.dorromex.config.GeoConfigEditor;
import com.dorromex.config.RegistrationConfigEditor;
import com.dorromex.config.ReportingConfigEditor;
import com.dorromex.config.SDKConfigEditor;
import com.dorromex.config.SyncConfigEditor;
import com.dorromex.tappoint.model.ConsentStatus;

class SharedPrefsEditor implements ConfigEditor {

    /**
     * Called after every commit(), so it learns of each batch of changes.
     */
    private final CommitListener listener;
    /**
     * Held for the object's lifetime; staged values accumulate across setter calls until the next
     * commit.
     */
    private final SharedPreferences.Editor editor;

    SharedPrefsEditor(SharedPreferences.Editor edit, CommitListener listener) {
        editor = edit;
        this.listener = listener;
    }

    @Override
    public GeoConfigEditor setGeoTrackingEnabled(boolean enabled) {
        editor.putBoolean(GEO_TRACKING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public ReportingConfigEditor setDebuggingEnabled(boolean enabled) {
        editor.putBoolean(DEBUGGING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public ReportingConfigEditor setReportingEnabled(boolean enabled) {
        editor.putBoolean(REPORTING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public ReportingConfigEditor setWriteKey(String key) {
        // Putting a null string is treated as a removal, so SharedPrefsConfig falls back to its
        // default value for that key.
        editor.putString(WRITE_KEY_KEY, key);
        return this;
    }

    @Override
    public ReportingConfigEditor setReportingUrl(String url) {
        editor.putString(REPORTING_URL_KEY, url);
        return this;
    }

    @Override
    public ReportingConfigEditor setMaxQueueSize(int maxQueueSize) {
        // Stored as an int; SharedPrefsConfig must read each key with the same type it is written
        // with here.
        editor.putInt(MAX_QUEUE_SIZE_KEY, maxQueueSize);
        return this;
    }

    @Override
    public ReportingConfigEditor setExternalUserReference(String externalUserReference) {
        editor.putString(EXTERNAL_USER_REFERENCE_KEY, externalUserReference);
        return this;
    }

    @Override
    public RegistrationConfigEditor setConsumerId(String consumerId) {
        editor.putString(CONSUMER_ID_KEY, consumerId);
        return this;
    }

    @Override
    public RegistrationConfigEditor setApplicationId(String applicationId) {
        editor.putString(APPLICATION_ID_KEY, applicationId);
        return this;
    }

    @Override
    public RegistrationConfigEditor setApplicationName(String applicationName) {
        editor.putString(APPLICATION_NAME_KEY, applicationName);
        return this;
    }

    @Override
    public RegistrationConfigEditor setApplicationToken(String applicationToken) {
        editor.putString(APPLICATION_TOKEN_KEY, applicationToken);
        return this;
    }

    @Override
    public BLEConfigEditor setScanningEnabled(boolean enabled) {
        editor.putBoolean(SCANNING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public BLEConfigEditor setBluetoothEnabled(boolean bluetoothEnabled) {
        editor.putBoolean(BLUETOOTH_ENABLED_KEY, bluetoothEnabled);
        return this;
    }

    @Override
    public BLEConfigEditor setLastBluetoothEventTime(long lastBluetoothEventTime) {
        editor.putLong(LAST_BLUETOOTH_EVENT_TIME_KEY, lastBluetoothEventTime);
        return this;
    }

    @Override
    public BLEConfigEditor setBeaconScanDuration(int duration) {
        editor.putInt(BEACON_SCAN_DURATION_KEY, duration);
        return this;
    }

    @Override
    public BLEConfigEditor setBeaconScanInterval(int interval) {
        editor.putInt(BEACON_SCAN_INTERVAL_KEY, interval);
        return this;
    }

    @Override
    public BLEConfigEditor setBeaconScanningEnabled(boolean enabled) {
        editor.putBoolean(BEACON_SCANNING_ENABLED_KEY, enabled);
        return this;
    }

    @Override
    public SDKConfigEditor setConfigVersion(String configVersion) {
        editor.putString(CONFIG_VERSION_KEY, configVersion);
        return this;
    }

    @Override
    public SDKConfigEditor setMigration(int migration) {
        editor.putInt(MIGRATION_KEY, migration);
        return this;
    }

    @Override
    public SyncConfigEditor setLastSyncTime(int lastSyncTime) {
        // An int, while the trigger sync time and the Bluetooth event time are stored as longs.
        editor.putInt(LAST_SYNC_TIME_KEY, lastSyncTime);
        return this;
    }

    @Override
    public SyncConfigEditor setLastTriggerSyncTime(long lastTriggerSyncTime) {
        editor.putLong(LAST_TRIGGER_SYNC_TIME_KEY, lastTriggerSyncTime);
        return this;
    }

    @Override
    public SDKConfigEditor setConsentStatus(ConsentStatus consentStatus) {
        // Stored as the enum name so SharedPrefsConfig can rebuild it with valueOf; a null status
        // throws NullPointerException here.
        editor.putString(CONSENT_STATUS_KEY, consentStatus.name());
        return this;
    }

    @Override
    public void commit() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the listener and later reads see the new values even if the file is not yet written.
        editor.apply();
        listener.onCommit();
    }
}

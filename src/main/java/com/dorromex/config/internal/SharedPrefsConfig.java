/*
 * Reads SDK settings from SharedPreferences, layered over another config. Each overridden getter
 * returns the value stored under its SharedPrefsKeys entry, or what the superclass returns when
 * the key is absent. SharedPrefsEditor writes under the same keys, so a setting changes as soon as
 * the editor commits. Getters not overridden here come from ConfigDecorator.
 */
package com.dorromex.config.internal;

import static com.dorromex.config.internal.SharedPrefsKeys.*;

import android.content.SharedPreferences;

import com.dorromex.config.TappointConfig;
import com.dorromex.tappoint.model.ConsentStatus;

class SharedPrefsConfig extends ConfigDecorator {

    /**
     * Read on every call and never cached, so each getter reflects the latest applied edit.
     */
    private final SharedPreferences mSharedPreferences;

    SharedPrefsConfig(SharedPreferences sharedPreferences, TappointConfig defaultConfig) {
        super(defaultConfig);
        mSharedPreferences = sharedPreferences;
    }

    public String getConsumerId() {
        // Storing null through SharedPrefsEditor removes the key, so this getter falls back to the
        // superclass value again.
        return mSharedPreferences.getString(CONSUMER_ID_KEY, super.getConsumerId());
    }

    public String getApplicationId() {
        return mSharedPreferences.getString(APPLICATION_ID_KEY, super.getApplicationId());
    }


    public String getApplicationName() {
        return mSharedPreferences.getString(APPLICATION_NAME_KEY, super.getApplicationName());
    }


    public String getApplicationToken() {
        return mSharedPreferences.getString(APPLICATION_TOKEN_KEY, super.getApplicationToken());
    }

    public boolean isGeoTrackingEnabled() {
        // Each getter must read with the type the editor writes; reading a key stored as another
        // type throws ClassCastException.
        return mSharedPreferences.getBoolean(GEO_TRACKING_ENABLED_KEY, super.isGeoTrackingEnabled());
    }

    public int getLastSyncTime() {
        // Last sync time is stored as an int, but the trigger sync time below is stored as a long,
        // matching setLastSyncTime and setLastTriggerSyncTime.
        return mSharedPreferences.getInt(LAST_SYNC_TIME_KEY, super.getLastSyncTime());
    }

    public long getLastTriggerSyncTime() {
        return mSharedPreferences.getLong(LAST_TRIGGER_SYNC_TIME_KEY, super.getLastTriggerSyncTime());
    }

    public boolean isDebuggingEnabled() {
        return mSharedPreferences.getBoolean(DEBUGGING_ENABLED_KEY, super.isDebuggingEnabled());
    }

    public boolean isReportingEnabled() {
        return mSharedPreferences.getBoolean(REPORTING_ENABLED_KEY, super.isReportingEnabled());
    }

    public String getConfigVersion() {
        return mSharedPreferences.getString(CONFIG_VERSION_KEY, super.getConfigVersion());
    }

    public int getMigration() {
        return mSharedPreferences.getInt(MIGRATION_KEY, super.getMigration());
    }

    public String getWriteKey() {
        return mSharedPreferences.getString(WRITE_KEY_KEY, super.getWriteKey());
    }

    public String getReportingUrl() {
        return mSharedPreferences.getString(REPORTING_URL_KEY, super.getReportingUrl());
    }

    public int getMaxQueueSize() {
        return mSharedPreferences.getInt(MAX_QUEUE_SIZE_KEY, super.getMaxQueueSize());
    }

    public String getExternalUserReference() {
        return mSharedPreferences.getString(EXTERNAL_USER_REFERENCE_KEY, super.getExternalUserReference());
    }

    public boolean isScanningEnabled() {
        return mSharedPreferences.getBoolean(SCANNING_ENABLED_KEY, super.isScanningEnabled());
    }

    public boolean isBluetoothEnabled() {
        return mSharedPreferences.getBoolean(BLUETOOTH_ENABLED_KEY, super.isBluetoothEnabled());
    }

    public long getLastBluetoothEventTime() {
        return mSharedPreferences.getLong(LAST_BLUETOOTH_EVENT_TIME_KEY,
                                          super.getLastBluetoothEventTime());
    }

    public int getBeaconScanDuration() {
        return mSharedPreferences.getInt(BEACON_SCAN_DURATION_KEY, super.getBeaconScanDuration());
    }

    public int getBeaconScanInterval() {
        return mSharedPreferences.getInt(BEACON_SCAN_INTERVAL_KEY, super.getBeaconScanInterval());
    }

    public boolean isBeaconScanningEnabled() {
        return mSharedPreferences.getBoolean(BEACON_SCANNING_ENABLED_KEY, super.isBeaconScanningEnabled());
    }

    @Override
    public ConsentStatus getConsentStatus() {
        // The status is stored as its enum name and the fallback is also turned into a name, so
        // both pass through valueOf; that throws IllegalArgumentException for an unknown name.
        return ConsentStatus.valueOf(mSharedPreferences.
                                             getString(CONSENT_STATUS_KEY, super.getConsentStatus().name()));
    }
}

/*
 * Implements every TappointConfig getter by forwarding it unchanged to a fallback config, so a
 * subtype can override only the getters whose values it changes and inherit the rest. The class
 * holds no state of its own beyond the fallback reference. What a caller reads is therefore
 * exactly what the fallback returns, unless a subtype overrides that getter. The class and its
 * constructor are package-private, so only code in this package can build or extend it.
 */
package com.dorromex.config.internal;

import com.dorromex.config.TappointConfig;
import com.dorromex.tappoint.model.ConsentStatus;

import java.util.UUID;

class ConfigDecorator implements TappointConfig {

    /**
     * Every getter reads from this object; it is fixed at construction and never replaced.
     */
    private final TappointConfig mFallback;

    /**
     * The fallback is not checked for null here; with a null fallback, the first getter call would
     * throw NullPointerException.
     */
    ConfigDecorator(TappointConfig fallback) {
        mFallback = fallback;
    }

    @Override
    public String getConsumerId() {
        return mFallback.getConsumerId();
    }

    @Override
    public String getApplicationId() {
        return mFallback.getApplicationId();
    }

    @Override
    public String getApplicationName() {
        return mFallback.getApplicationName();
    }

    @Override
    public String getApplicationToken() {
        return mFallback.getApplicationToken();
    }

    /**
     * Consent status is forwarded unchanged like every other value here; any consent-specific
     * logic has to live in an overriding subtype.
     */
    @Override
    public ConsentStatus getConsentStatus() {
        return mFallback.getConsentStatus();
    }

    @Override
    public UUID getSessionId() {
        return mFallback.getSessionId();
    }

    @Override
    public boolean isGeoTrackingEnabled() {
        return mFallback.isGeoTrackingEnabled();
    }

    @Override
    public String getServerName() {
        return mFallback.getServerName();
    }

    @Override
    public String getServerUrl() {
        return mFallback.getServerUrl();
    }

    @Override
    public int getServerTimeout() {
        return mFallback.getServerTimeout();
    }

    /**
     * The last sync time is an int, while the last trigger sync time below is a long; both are
     * passed through without conversion.
     */
    @Override
    public int getLastSyncTime() {
        return mFallback.getLastSyncTime();
    }

    @Override
    public long getLastTriggerSyncTime() {
        return mFallback.getLastTriggerSyncTime();
    }

    @Override
    public boolean isDebuggingEnabled() {
        return mFallback.isDebuggingEnabled();
    }

    @Override
    public boolean isReportingEnabled() {
        return mFallback.isReportingEnabled();
    }

    @Override
    public String getSdkVersion() {
        return mFallback.getSdkVersion();
    }

    @Override
    public String getConfigVersion() {
        return mFallback.getConfigVersion();
    }

    @Override
    public int getMigration() {
        return mFallback.getMigration();
    }

    @Override
    public String getWriteKey() {
        return mFallback.getWriteKey();
    }

    @Override
    public String getReportingUrl() {
        return mFallback.getReportingUrl();
    }

    /**
     * Returns the fallback's queue size unchanged, with no range check.
     */
    @Override
    public int getMaxQueueSize() {
        return mFallback.getMaxQueueSize();
    }

    @Override
    public String getExternalUserReference() {
        return mFallback.getExternalUserReference();
    }

    @Override
    public boolean isScanningEnabled() {
        return mFallback.isScanningEnabled();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return mFallback.isBluetoothEnabled();
    }

    @Override
    public long getLastBluetoothEventTime() {
        return mFallback.getLastBluetoothEventTime();
    }

    @Override
    public int getBeaconScanDuration() {
        return mFallback.getBeaconScanDuration();
    }

    @Override
    public int getBeaconScanInterval() {
        return mFallback.getBeaconScanInterval();
    }

    @Override
    public boolean isBeaconScanningEnabled() {
        return mFallback.isBeaconScanningEnabled();
    }

}

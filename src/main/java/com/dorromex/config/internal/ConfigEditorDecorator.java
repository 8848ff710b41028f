/*
 * Implements every ConfigEditor setter and commit() by forwarding each one to a wrapped editor.
 * This lets a subtype intercept only the setters it cares about. No changes are buffered here:
 * each setter reaches the fallback at once, and commit() is handed straight to it, so the fallback
 * alone decides what is stored and when. Each setter returns whatever the fallback returns, not
 * this decorator. When a caller chains calls, such as setConsumerId(a).setApplicationId(b), the
 * second call goes to the fallback's returned editor. It therefore skips any override in a subtype
 * of this class.
 */
package com.dorromex.config.internal;

import com.dorromex.config.BLEConfigEditor;
import com.dorromex.config.ConfigEditor;
import com.dorromex.config.GeoConfigEditor;
import com.dorromex.config.RegistrationConfigEditor;
import com.dorromex.config.ReportingConfigEditor;
import com.dorromex.config.SDKConfigEditor;
import com.dorromex.config.SyncConfigEditor;
import com.dorromex.tappoint.model.ConsentStatus;

public class ConfigEditorDecorator implements ConfigEditor {

    /**
     * Target of every forwarded call, fixed at construction; it is not checked for null, so a null
     * value fails only at the first call.
     */
    private final ConfigEditor mFallback;

    /**
     * The class is public but its constructor is package-private, so only code in this package can
     * wrap or subclass it.
     */
    ConfigEditorDecorator(ConfigEditor fallback) {
        mFallback = fallback;
    }

    /**
     * The return value is the fallback's editor rather than this one, so chained calls leave this
     * decorator.
     */
    @Override
    public BLEConfigEditor setScanningEnabled(boolean scanningEnabled) {
        return mFallback.setScanningEnabled(scanningEnabled);
    }

    @Override
    public BLEConfigEditor setBluetoothEnabled(boolean bluetoothEnabled) {
        return mFallback.setBluetoothEnabled(bluetoothEnabled);
    }

    @Override
    public BLEConfigEditor setLastBluetoothEventTime(long lastBluetoothEventTime) {
        return mFallback.setLastBluetoothEventTime(lastBluetoothEventTime);
    }

    @Override
    public BLEConfigEditor setBeaconScanDuration(int duration) {
        return mFallback.setBeaconScanDuration(duration);
    }

    /**
     * The parameter is named duration but is passed on as the scan interval, as the method name
     * says.
     */
    @Override
    public BLEConfigEditor setBeaconScanInterval(int duration) {
        return mFallback.setBeaconScanInterval(duration);
    }

    @Override
    public BLEConfigEditor setBeaconScanningEnabled(boolean beaconScanningEnabled) {
        return mFallback.setBeaconScanningEnabled(beaconScanningEnabled);
    }

    @Override
    public GeoConfigEditor setGeoTrackingEnabled(boolean geoTrackingEnabled) {
        return mFallback.setGeoTrackingEnabled(geoTrackingEnabled);
    }

    @Override
    public RegistrationConfigEditor setConsumerId(String consumerId) {
        return mFallback.setConsumerId(consumerId);
    }

    @Override
    public RegistrationConfigEditor setApplicationId(String appId) {
        return mFallback.setApplicationId(appId);
    }

    @Override
    public RegistrationConfigEditor setApplicationName(String appName) {
        return mFallback.setApplicationName(appName);
    }

    @Override
    public RegistrationConfigEditor setApplicationToken(String token) {
        return mFallback.setApplicationToken(token);
    }

    @Override
    public ReportingConfigEditor setDebuggingEnabled(boolean debuggingEnabled) {
        return mFallback.setDebuggingEnabled(debuggingEnabled);
    }

    @Override
    public ReportingConfigEditor setReportingEnabled(boolean reportingEnabled) {
        return mFallback.setReportingEnabled(reportingEnabled);
    }

    @Override
    public ReportingConfigEditor setWriteKey(String key) {
        return mFallback.setWriteKey(key);
    }

    /**
     * The URL is forwarded without validation.
     */
    @Override
    public ReportingConfigEditor setReportingUrl(String cosmosUrl) {
        return mFallback.setReportingUrl(cosmosUrl);
    }

    @Override
    public ReportingConfigEditor setMaxQueueSize(int maxQueueSize) {
        return mFallback.setMaxQueueSize(maxQueueSize);
    }

    @Override
    public ReportingConfigEditor setExternalUserReference(String userReference) {
        return mFallback.setExternalUserReference(userReference);
    }

    @Override
    public SDKConfigEditor setConfigVersion(String version) {
        return mFallback.setConfigVersion(version);
    }

    @Override
    public SDKConfigEditor setMigration(int migration) {
        return mFallback.setMigration(migration);
    }

    /**
     * Consent status passes straight through here; a subtype that must react to consent changes
     * has to override this method.
     */
    @Override
    public SDKConfigEditor setConsentStatus(ConsentStatus consentStatus) {
        return mFallback.setConsentStatus(consentStatus);
    }

    @Override
    public SyncConfigEditor setLastSyncTime(int timestamp) {
        return mFallback.setLastSyncTime(timestamp);
    }

    @Override
    public SyncConfigEditor setLastTriggerSyncTime(long timestamp) {
        return mFallback.setLastTriggerSyncTime(timestamp);
    }

    /**
     * Only the fallback commits; nothing is held here that would need flushing first.
     */
    @Override
    public void commit() {
        mFallback.commit();
    }
}

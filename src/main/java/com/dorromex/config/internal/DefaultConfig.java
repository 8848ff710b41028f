/*
 * Supplies fixed fallback values for the SDK configuration, used when no value has been stored.
 * Most getters return constants, null, zero or UNDEFINED. The session id is created lazily and
 * kept for the life of the instance. The server host can be replaced through a string resource in
 * the app.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.content.res.Resources;

import com.dorromex.config.TappointConfig;
import com.dorromex.tappoint.model.ConsentStatus;

import java.util.UUID;

class DefaultConfig implements TappointConfig {

    private Context context;
    /**
     * Created on the first getSessionId() call; a new DefaultConfig instance gives a new id.
     */
    private UUID sessionUuid;

    DefaultConfig(Context context) {
        this.context = context;
    }

    public UUID getSessionId() {
        if (sessionUuid == null) {
            sessionUuid = UUID.randomUUID();
        }
        return sessionUuid;
    }

    @Override
    public int getMigration() {
        return 0;
    }

    @Override
    public String getReportingUrl() {
        return null;
    }

    @Override
    public String getSdkVersion() {
        return "3.4.1";
    }

    @Override
    public String getWriteKey() {
        return null;
    }

    @Override
    public String getConfigVersion() {
        return "0.0.0";
    }

    @Override
    public int getServerTimeout() {
        return 60000;
    }

    @Override
    public int getBeaconScanDuration() {
        return 3000;
    }

    @Override
    public int getBeaconScanInterval() {
        return 12000;
    }

    @Override
    public String getExternalUserReference() {
        return null;
    }

    @Override
    public String getApplicationId() {
        return null;
    }

    @Override
    public String getApplicationName() {
        return null;
    }

    @Override
    public String getApplicationToken() {
        return null;
    }

    @Override
    public String getConsumerId() {
        return null;
    }

    @Override
    public long getLastBluetoothEventTime() {
        return 0;
    }

    @Override
    public int getLastSyncTime() {
        return 0;
    }

    @Override
    public long getLastTriggerSyncTime() {
        return 0;
    }

    @Override
    public ConsentStatus getConsentStatus() {
        // SharedPrefsConfig calls name() on this value for its fallback, so it must stay a
        // non-null ConsentStatus.
        return ConsentStatus.UNDEFINED;
    }

    public String getServerName() {
        // An app can define a string resource named tappoint_sdk_server_name to point the SDK at
        // another host; without it the built-in host is used.
        String serverName = getString(context, "tappoint_sdk_server_name");
        if (serverName == null) {
            return "api.tappoint.com";
        }
        return serverName;
    }

    @Override
    public String getServerUrl() {
        return "https://" + getServerName();
    }

    private String getString(Context context, String key) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the app's package has no such resource, and the id > 0
        // check turns that into null.
        int id = resources.getIdentifier(key, "string", context.getPackageName());
        if (id > 0) {
            return resources.getString(id);
        }
        return null;
    }

    @Override
    public int getMaxQueueSize() {
        return 20;
    }

    @Override
    public boolean isBeaconScanningEnabled() {
        return true;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return false;
    }

    @Override
    public boolean isGeoTrackingEnabled() {
        return true;
    }

    @Override
    public boolean isReportingEnabled() {
        return true;
    }

    @Override
    public boolean isDebuggingEnabled() {
        return false;
    }

    @Override
    public boolean isScanningEnabled() {
        return false;
    }
}

/*
 * Entry point for the configuration. It folds a server JSON reply into stored settings and offers
 * one read-only view and one editor for each settings area. It also reports whether the
 * registration values are present, lets observers subscribe to changes, and can send queued
 * consent status.
 */
package com.dorromex.config;

import org.json.JSONObject;

public interface ConfigManager {

    void updateConfigFromResponse(JSONObject json);

    boolean isAuthenticated();

    /**
     * @return Read-only config object.
     */
    TappointConfig getConfig();

    BLEConfig getBLEConfig();

    RegistrationConfig getRegistrationConfig();

    ReportingConfig getReportingConfig();

    SDKConfig getSDKConfig();

    SyncConfig getSyncConfig();

    GeoConfig getGeoConfig();

    /**
     * @return mutable config.
     */
    ConfigEditor getConfigEditor();

    BLEConfigEditor getBLEConfigEditor();

    RegistrationConfigEditor getRegistrationConfigEditor();

    ReportingConfigEditor getReportingConfigEditor();

    SyncConfigEditor getSyncConfigEditor();

    GeoConfigEditor getGeoConfigEditor();

    ConfigObservable getConfigObservable();

    void consentSync();
}

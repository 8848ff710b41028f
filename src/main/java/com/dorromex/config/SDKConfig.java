/*
 * Read-only view of the SDK and config versions, migration step, consent status and server
 * settings.
 */
package com.dorromex.config;

import com.dorromex.tappoint.model.ConsentStatus;

public interface SDKConfig {

    String getSdkVersion();

    String getConfigVersion();

    int getMigration();

    ConsentStatus getConsentStatus();

    String getServerName();

    String getServerUrl();

    int getServerTimeout();
}

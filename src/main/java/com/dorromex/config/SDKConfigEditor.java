/*
 * Chainable setters for config version, migration step and consent status, finished by commit().
 */
package com.dorromex.config;

import com.dorromex.tappoint.model.ConsentStatus;

public interface SDKConfigEditor {

    SDKConfigEditor setConfigVersion(String configVersion);

    SDKConfigEditor setMigration(int migration);

    SDKConfigEditor setConsentStatus(ConsentStatus consentStatus);

    void commit();
}

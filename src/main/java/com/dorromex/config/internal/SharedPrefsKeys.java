/*
 * Names of the SharedPreferences entries that SharedPrefsEditor writes, SharedPrefsConfig reads,
 * and ConsentManagerImpl uses for the consent queue.
 */
package com.dorromex.config.internal;

/**
 * Changing a value leaves data saved under the old name unread, and each key must keep one value
 * type between writer and reader.
 */
class SharedPrefsKeys {
    // registration
    static final String CONSUMER_ID_KEY = "CONSUMER_ID";
    static final String APPLICATION_ID_KEY = "APPLICATION_ID";
    static final String APPLICATION_NAME_KEY = "APPLICATION_NAME";
    static final String APPLICATION_TOKEN_KEY = "APPLICATION_TOKEN";

    // reporting
    static final String MAX_QUEUE_SIZE_KEY = "MAX_QUEUE_SIZE";
    static final String REPORTING_URL_KEY = "REPORTING_URL";
    static final String WRITE_KEY_KEY = "WRITE_KEY";
    static final String EXTERNAL_USER_REFERENCE_KEY = "EXTERNAL_USER_REFERENCE";
    static final String DEBUGGING_ENABLED_KEY = "DEBUGGING_ENABLED";
    static final String REPORTING_ENABLED_KEY = "REPORTING_ENABLED";

    // sdk
    static final String MIGRATION_KEY = "MIGRATION";
    static final String CONFIG_VERSION_KEY = "CONFIG_VERSION";
    /**
     * Holds the consent status that the server has accepted.
     */
    static final String CONSENT_STATUS_KEY = "CONSENT_STATUS";

    // geo
    static final String GEO_TRACKING_ENABLED_KEY = "GEO_TRACKING_ENABLED";

    // beacons
    static final String BLUETOOTH_ENABLED_KEY = "BLUETOOTH_ENABLED";
    static final String SCANNING_ENABLED_KEY = "SCANNING_ENABLED";
    static final String LAST_BLUETOOTH_EVENT_TIME_KEY = "LAST_BLUETOOTH_EVENT_TIME";
    static final String BEACON_SCAN_DURATION_KEY = "BEACON_SCAN_DURATION";
    static final String BEACON_SCAN_INTERVAL_KEY = "BEACON_SCAN_INTERVAL";
    static final String BEACON_SCANNING_ENABLED_KEY = "BEACON_SCANNING_ENABLED";

    // sync
    static final String LAST_SYNC_TIME_KEY = "LAST_SYNC_TIME";
    static final String LAST_TRIGGER_SYNC_TIME_KEY = "LAST_TRIGGER_SYNC_TIME";

    /**
     * Holds a consent status that has been sent but not yet confirmed; ConsentManagerImpl removes
     * it once the server accepts that same status.
     */
    static final String QUEUED_CONSENT_STATUS_KEY = "QUEUED_CONSENT_STATUS";
}

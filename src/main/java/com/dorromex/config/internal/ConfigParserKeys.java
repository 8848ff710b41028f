/*
 * Field names in the server's config JSON that ConfigParserImpl reads. The version and settings
 * keys sit at the top level, and the rest are read inside the settings object. Changing a value
 * here changes which server field feeds that setting. The private constructor keeps the class from
 * being instantiated.
 */
package com.dorromex.config.internal;

final class ConfigParserKeys {

    public static final String JSON_CONFIG_VERSION_KEY = "config_version";
    /**
     * Names the nested object that holds every key declared below this one.
     */
    public static final String JSON_CONFIG_SETTINGS_KEY = "settings";
    public static final String JSON_CONFIG_GEO_TRACKING_STATE_KEY = "geo_tracking_enabled";
    public static final String JSON_CONFIG_BEACON_SCANNING_STATE_KEY = "beacon_scanning_enabled";
    public static final String JSON_CONFIG_BEACON_SCANNING_DURATION_KEY = "beacon_scanning_duration";
    public static final String JSON_CONFIG_BEACON_SCANNING_INTERVAL_KEY = "beacon_scanning_interval";
    public static final String JSON_CONFIG_REPORTING_STATE_KEY = "reporting_enabled";
    public static final String JSON_CONFIG_CONSENT_STATUS_KEY = "user_data_consent";
    public static final String JSON_CONFIG_REPORTING_KEY_KEY = "segment_write_key";
    public static final String JSON_CONFIG_REPORTING_URL_KEY = "reporting_url";

    private ConfigParserKeys() {
    }
}

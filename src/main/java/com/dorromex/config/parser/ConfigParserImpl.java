/*
 * Builds a TapPointConfig from a JSON configuration response, starting from a fresh config so that
 * any field the response lacks keeps its default. config_version is read from the top level and
 * the other settings from a nested "settings" object. A null response, or one without that object,
 * yields the defaults for those fields.
 */
package com.dorromex.config.parser;

import com.dorromex.config.model.TapPointConfig;

import org.json.JSONObject;

/**
 * Class which handles parsing configuration data.
 */
class ConfigParserImpl implements ConfigParser {

    /**
     * Initializes an instance.
     */
    public ConfigParserImpl() {
    }

    @Override
    public TapPointConfig getConfigFromResponse(JSONObject response) {
        TapPointConfig config = new TapPointConfig();
        if (response != null) {
            config.setConfigVersion(response.optString("config_version",
                    config.getConfigVersion()));
            JSONObject settings = response.optJSONObject("settings");

            if (settings != null) {
                populateConfigFromSettings(config, settings);
            }
        }
        return config;
    }

    /**
     * Sets the settings on the existing configuration.
     *
     * @param currentConfig The current configuration.
     * @param settings      The settings retrieved from the configuration response.
     */
    private void populateConfigFromSettings(TapPointConfig currentConfig, JSONObject settings) {
        currentConfig.setReportingUrl(settings.optString("reporting_url",
                currentConfig.getReportingUrl()));
        currentConfig.setReportingKey(settings.optString("segment_write_key",
                currentConfig.getReportingKey()));
        // optBoolean accepts true or false, including those words as strings; any other value
        // keeps the current setting.
        currentConfig.setGeoTrackingEnabled(settings.optBoolean("geo_tracking_enabled",
                currentConfig.isGeoTrackingEnabled()));
        currentConfig.setBeaconScanningEnabled(settings.optBoolean("beacon_scanning_enabled",
                currentConfig.isBeaconScanningEnabled()));
        currentConfig.setReportingEnabled(settings.optBoolean("reporting_enabled",
                currentConfig.isReportingEnabled()));
        // optInt also accepts numeric strings and truncates fractions, so 2500.9 gives 2500. A
        // value that cannot be read as a number keeps the default.
        currentConfig.setBeaconScanDuration(settings.optInt("beacon_scanning_duration",
                currentConfig.getBeaconScanDuration()));
        currentConfig.setBeaconScanInterval(settings.optInt("beacon_scanning_interval",
                currentConfig.getBeaconScanInterval()));
    }

}

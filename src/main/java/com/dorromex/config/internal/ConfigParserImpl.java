/*
 * Copies a server JSON reply into a ConfigEditor without committing it; the caller commits. A
 * top-level version string is applied first, then each known field in the nested settings object.
 * Every field is optional: a key that is missing or can't be read as the expected type is skipped,
 * and the stored value stays as it was. Only values actually found reach the editor, so a partial
 * reply updates only those settings.
 */
package com.dorromex.config.internal;

import com.dorromex.config.ConfigEditor;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_DURATION_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_INTERVAL_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_BEACON_SCANNING_STATE_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_CONSENT_STATUS_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_GEO_TRACKING_STATE_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_REPORTING_KEY_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_REPORTING_STATE_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_REPORTING_URL_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_SETTINGS_KEY;
import static com.dorromex.config.internal.ConfigParserKeys.JSON_CONFIG_VERSION_KEY;

class ConfigParserImpl implements ConfigParser {

    public ConfigParserImpl() {
    }

    @Override
    public void updateConfigInEditor(JSONObject body, ConfigEditor editor) {
        // Checked before the body so a null editor is reported even when there is nothing to
        // parse.
        Parameter.isNotNull(editor, "Parameter editor should be not null");

        // A null body is a no-op, so the caller's commit then writes nothing new.
        if (body == null) {
            return;
        }

        String version = parseString(body, JSON_CONFIG_VERSION_KEY);

        if (version != null) {
            editor.setConfigVersion(version);
        }

        // optJSONObject returns null for a missing or non-object settings value, so a reply with
        // only a version updates just the version.
        JSONObject settings = body.optJSONObject(JSON_CONFIG_SETTINGS_KEY);

        if (settings != null) {
            populateEditorFromSettings(editor, settings);
        }
    }

    /**
     * Each setting is read and applied on its own, so a bad value in one field doesn't stop the
     * fields after it.
     */
    private void populateEditorFromSettings(ConfigEditor editor, JSONObject settings) {
        String reportingUrl = parseString(settings, JSON_CONFIG_REPORTING_URL_KEY);
        if (reportingUrl != null) {
            editor.setReportingUrl(reportingUrl);
        }
        String reportingKey = parseString(settings, JSON_CONFIG_REPORTING_KEY_KEY);
        if (reportingKey != null) {
            editor.setWriteKey(reportingKey);
        }
        Boolean geoTrackingState = parseBoolean(settings, JSON_CONFIG_GEO_TRACKING_STATE_KEY);
        if (geoTrackingState != null) {
            editor.setGeoTrackingEnabled(geoTrackingState);
        }
        Boolean beaconScanningState = parseBoolean(settings, JSON_CONFIG_BEACON_SCANNING_STATE_KEY);
        if (beaconScanningState != null) {
            editor.setBeaconScanningEnabled(beaconScanningState);
        }
        Boolean reportingEnabled = parseBoolean(settings, JSON_CONFIG_REPORTING_STATE_KEY);
        if (reportingEnabled != null) {
            editor.setReportingEnabled(reportingEnabled);
        }
        // The JSON boolean becomes a consent status: true gives OPT_IN, false gives OPT_OUT, and a
        // missing or non-boolean value leaves consent unchanged.
        Boolean consentStatus = parseBoolean(settings, JSON_CONFIG_CONSENT_STATUS_KEY);
        if (consentStatus != null) {
            editor.setConsentStatus(consentStatus ? ConsentStatus.OPT_IN : ConsentStatus.OPT_OUT);
        }
        // Applied as read, with no range check; for example, a value of 0 would be stored as 0.
        Integer beaconScanningDuration = parseInteger(settings, JSON_CONFIG_BEACON_SCANNING_DURATION_KEY);
        if (beaconScanningDuration != null) {
            editor.setBeaconScanDuration(beaconScanningDuration);
        }
        Integer beaconScanningInterval = parseInteger(settings, JSON_CONFIG_BEACON_SCANNING_INTERVAL_KEY);
        if (beaconScanningInterval != null) {
            editor.setBeaconScanInterval(beaconScanningInterval);
        }
    }

    /**
     * The getter throws JSONException for a missing key or an unreadable value, and that exception
     * is turned into null, which callers treat as absent.
     */
    private String parseString(JSONObject json, String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (JSONException e) {
            // ignore
        }
        return value;
    }

    /**
     * A Boolean object is used rather than a primitive so null can mean absent.
     */
    private Boolean parseBoolean(JSONObject json, String key) {
        Boolean value = null;
        try {
            value = json.getBoolean(key);
        } catch (JSONException e) {
            // ignore
        }

        return value;
    }

    /**
     * Returns an Integer so null means absent or unreadable, which callers keep apart from a real
     * 0.
     */
    private Integer parseInteger(JSONObject json, String key) {
        Integer value = null;
        try {
            value = json.getInt(key);
        } catch (JSONException e) {
            // ignore
        }

        return value;
    }
}

package com.dorromex.tappoint.internal.component;

import android.content.Context;
import android.content.res.Resources;

import com.dorromex.utility.Parameter;

import java.util.UUID;

/**
 * Provides hard-coded 'default' configuration values.
 */
class Config {

    /** Default keys for accessing resources */
    private static final String SERVER_NAME_KEY = "tappoint_sdk_server_name";
    /**
     * These names are looked up in the host app's string resources; renaming them stops existing
     * overrides from being found.
     */
    private static final String USE_HTTPS_KEY = "tappoint_sdk_use_ssl";
    /**
     * Both lookups use the string resource type, including the HTTPS flag.
     */
    private static final String STRING_RESOURCE_KEY = "string";

    /** Defaults values for the server name and scheme */
    private static final String DEFAULT_SERVER_URL = "api.sdk-server.example";
    /**
     * The schemes include "://", so getServerUrl joins them directly to the server name.
     */
    private static final String HTTPS_SCHEME = "https://";
    private static final String HTTP_SCHEME = "http://";

    /** Defaults values */
    private static final int DEFAULT_SERVER_TIMEOUT = 60000;
    /**
     * This must stay in canonical UUID form, because getBleUuid parses it on every call.
     */
    private static final String DEFAULT_BLE_UUID = "50726f78-616d-4142-8c45-426561636f6e";
    /**
     * 12000 ms is a 12 s poll interval; 2000 ms below is a 2 s scan.
     */
    private static final int DEFAULT_BLE_POLL_INTERVAL = 12000;
    private static final int DEFAULT_BLE_SCAN_DURATION = 2000;

    /** Default values for REPORTING module */
    private static final String DEFAULT_REPORTING_WRITE_KEY = "YOUR_REPORTING_WRITE_KEY";
    /**
     * The queue size must stay above zero, or ReportingConfig rejects it.
     */
    private static final int DEFAULT_REPORTING_QUEUE_SIZE = 20;
    private static final boolean DEFAULT_REPORTING_DEBUG_ENABLED = false;

    /** The Android context */
    private final Context mContext;

    /**
     * Constructor
     * @param context The Android context. Must not be {@code null}.
     * @throws IllegalArgumentException if {@code context} is {@code null}.
     */
    public Config(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mContext = context;
    }

    /**
     * @return the scheme & name of the server
     */
    public String getServerUrl() {
        return getScheme() + getServerName();
    }

    /**
     * @return the server timeout in milliseconds
     */
    public int getServerTimeout() {
        return DEFAULT_SERVER_TIMEOUT;
    }

    /**
     * @return the BLE UUID
     */
    public UUID getBleUuid() {
        return UUID.fromString(DEFAULT_BLE_UUID);
    }

    /**
     * @return the BLE polling interval in milliseconds
     */
    public int getBlePollInterval() {
        return DEFAULT_BLE_POLL_INTERVAL;
    }

    /**
     * @return the BLE scan duration in milliseconds
     */
    public int getBleScanDuration() {
        return DEFAULT_BLE_SCAN_DURATION;
    }

    /** @return either "https://" or "http://". */
    private String getScheme() {
        String schemeResult = HTTPS_SCHEME;
        Boolean useSsl = getBoolean(mContext, USE_HTTPS_KEY);
        // HTTPS is used unless the resource exists and parses as false. Boolean.parseBoolean gives
        // true only for "true" (any case), so any other text selects HTTP.
        if (useSsl != null && !useSsl) {
            schemeResult = HTTP_SCHEME;
        }
        return schemeResult;
    }

    /** @return the name of the server. */
    private String getServerName() {
        String serverName = getString(mContext, SERVER_NAME_KEY);
        // Only a missing resource falls back to the default; an empty resource string is used as
        // it is.
        if (serverName == null) {
            serverName = DEFAULT_SERVER_URL;
        }
        return serverName;
    }

    /**
     * A simple method to try and retrieve the contents of a resource with a specified key.
     * @param context The context to use
     * @param key The key to use to find the resource
     * @return The resource string data if found, otherwise {@code null}.
     */
    private String getString(Context context, String key) {
        String resourceString = null;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(key, STRING_RESOURCE_KEY, context.getPackageName());
        // getIdentifier returns 0 when no resource with that name exists.
        if (resourceId > 0) {
            resourceString = resources.getString(resourceId);
        }
        return resourceString;
    }

    /**
     * A simple method to try and retrieve the contents of a resource with a specified key.
     * @param context The context to use
     * @param key The key to use to find the resource
     * @return The resource boolean data if found, otherwise {@code null}.
     */
    private Boolean getBoolean(Context context, String key) {
        Boolean resourceBool = null;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(key, STRING_RESOURCE_KEY, context.getPackageName());
        if (resourceId > 0) {
            // The flag is stored as a string resource and parsed here.
            resourceBool = Boolean.parseBoolean(resources.getString(resourceId));
        }
        return resourceBool;
    }

    /**
     * @return the version of the SDK
     */
    public String getSdkVersion() {
        // The version is fixed in code, unlike the server name and scheme, which can come from
        // resources.
        return "3.3.1";
    }

    /**
     *  @return the write key used to initialise the Analytics Integration system
     */
    public String getReportingWriteKey() {
        return DEFAULT_REPORTING_WRITE_KEY;
    }

    /** @return the queue size limit */
    public int getReportingQueueSize() {
        return DEFAULT_REPORTING_QUEUE_SIZE;
    }

    /** @return true if debug information should be sent to the dashboard */
    public boolean isReportingDebugEnabled() {
        return DEFAULT_REPORTING_DEBUG_ENABLED;
    }
}

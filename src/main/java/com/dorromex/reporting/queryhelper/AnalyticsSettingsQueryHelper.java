package com.dorromex.reporting.queryhelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.config.model.TapPointConfig;
import com.dorromex.reporting.ReportingConfig;
import com.dorromex.reporting.queryhelper.interfaces.IAnalyticsSettingsQueryHelper;
import com.dorromex.utility.Parameter;

import java.util.UUID;

/**
 * Helper class used for querying and updating analytics data including the SessionId,
 * the App Id and the Consumer Id. Stores data locally with SharedPreferences.
 */
class AnalyticsSettingsQueryHelper implements IAnalyticsSettingsQueryHelper {

    /**
     * Changing this file name or any key below leaves values stored under the old names unread.
     */
    private static final String ANALYTICS_SETTINGS_PREFERENCES = "analytics_settings";

    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_CONSUMER_ID = "consumer_id";
    private static final String KEY_SDK_VERSION = "sdkversion";
    private static final String KEY_EXT_USER_REF = "ext_user_reference";
    private static final String KEY_DEBUG_ENABLED = "debug_enabled";
    private static final String KEY_MAX_QUEUE_SIZE = "queue_size";
    private static final String KEY_WRITE_KEY = "write_key";

    private static final String KEY_BLUETOOTH_EVENT_TIME = "bluetooth_event_time";

    /** A cached way to access the consumer id */
    private static String sConsumerId;
    /** A cached version of the  application id */
    private static String sAppId;
    /** A cached version of the sdk version */
    private static String sSdkVersion;
    /** The session id, generated once and shared by all instances */
    private static UUID sSessionId;
    /** External user reference string */
    private static String sExtUserRef;
    /** Reporting Configuration Information */
    private static ReportingConfig sReportingConfig;

    /** Stores primitive app integrating data persistently */
    private SharedPreferences mSharedPreferences;

    /**
     * Constructor.
     * @param context Android context. Must not be {@code null}.
     * @throws IllegalArgumentException if the {@code context} is {@code null}.
     */
    public AnalyticsSettingsQueryHelper(final Context context) {
        Parameter.isNotNull(context, "Context must not be null");

        // The session id is static, so it is created on the first construction in the process and
        // every later instance reuses it.
        if (sSessionId == null) {
            sSessionId = UUID.randomUUID();
        }

        mSharedPreferences = context.getSharedPreferences(ANALYTICS_SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public UUID selectSessionId() {
        // This returns the same id for every instance, since it is held in a static field.
        return sSessionId;
    }

    @Override
    public synchronized void updateApplicationId(final String appId) {
        Parameter.isNotNullOrEmpty(appId, "App id must not be null or empty");

        // The cache holds only committed values. On a failed commit it is cleared, so the next
        // select re-reads whatever the preferences still hold.
        if (updateSharedPreferences(KEY_APP_ID, appId)) {
            sAppId = appId;
        } else {
            sAppId = null;
        }
    }

    @Override
    public synchronized void updateConsumerId(final String consumerId) {
        Parameter.isNotNullOrEmpty(consumerId, "Consumer id must not be null or empty");

        if (updateSharedPreferences(KEY_CONSUMER_ID, consumerId)) {
            sConsumerId = consumerId;
        } else {
            sConsumerId = null;
        }
    }

    @Override
    public synchronized void updateExternalUserReference(final String extUserRef) {
        Parameter.isNotNullOrEmpty(extUserRef, "External user reference cannot be null or empty");

        // Unlike app and consumer id, a failed commit here leaves the previous cached reference in
        // place.
        if (updateSharedPreferences(KEY_EXT_USER_REF, extUserRef)){
            sExtUserRef = extUserRef;
        }
    }

    @Override
    public synchronized void clearExternalUserReference() {
        // The cache is cleared only once the removal has been committed.
        if (removeFromSharedPreferences(KEY_EXT_USER_REF)) {
            sExtUserRef = null;
        }
    }

    @Override
    public String selectSdkVersion() {
        // The SDK version is written only by updateReportingConfig, so this stays null until a
        // config has been stored.
        if (sSdkVersion == null) {
            sSdkVersion = mSharedPreferences.getString(KEY_SDK_VERSION, null);
        }
        return sSdkVersion;
    }

    @Override
    public synchronized String selectApplicationId() {
        // A null cache means either not loaded yet or a failed update. If nothing is stored it
        // stays null and the lookup repeats on every call.
        if (sAppId == null) {
            sAppId = mSharedPreferences.getString(KEY_APP_ID, null);
        }
        return sAppId;
    }

    @Override
    public synchronized String selectConsumerId() {
        if (sConsumerId == null) {
            sConsumerId = mSharedPreferences.getString(KEY_CONSUMER_ID, null);
        }
        return sConsumerId;
    }

    @Override
    public synchronized String selectExternalUserReference() {
        // Returns null when no reference is stored.
        if (sExtUserRef == null && mSharedPreferences.contains(KEY_EXT_USER_REF)) {
            sExtUserRef = mSharedPreferences.getString(KEY_EXT_USER_REF, null);
        }
        return sExtUserRef;
    }

    @Override
    public synchronized void updateReportingConfig(final ReportingConfig config) {
        Parameter.isNotNull(config, "Parameter config must not be null.");

        // All four values go into one commit, so they are persisted together or not at all.
        SharedPreferences.Editor editor = mSharedPreferences.edit()
                .putString(KEY_WRITE_KEY, config.getWriteKey())
                .putString(KEY_SDK_VERSION, config.getSdkVersion())
                .putInt(KEY_MAX_QUEUE_SIZE, config.getMaxQueueSize())
                .putBoolean(KEY_DEBUG_ENABLED, config.isDebuggingEnabled());

        // On failure the cache is cleared so the next select rebuilds the config from stored
        // values and defaults.
        if (editor.commit()) {
            sReportingConfig = config;
            sSdkVersion = config.getSdkVersion();
        } else {
            sReportingConfig = null;
            sSdkVersion = null;
        }
    }

    @Override
    public synchronized ReportingConfig selectReportingConfig() {
        // Each missing key falls back to its TapPointConfig default, and debug falls back to
        // false. The ReportingConfig constructor validates the result, so an empty key or a
        // non-positive size throws IllegalArgumentException.
        if (sReportingConfig == null) {
            // set up defaults
            TapPointConfig defaultConfig = new TapPointConfig();

            // extract the data from shared preferences
            String writeKey = mSharedPreferences.getString(KEY_WRITE_KEY, defaultConfig.getReportingKey());
            int queueSize = mSharedPreferences.getInt(KEY_MAX_QUEUE_SIZE, defaultConfig.getReportingMaxQueueSize());
            boolean debugEnabled = mSharedPreferences.getBoolean(KEY_DEBUG_ENABLED, false);
            String sdkVersion = mSharedPreferences.getString(KEY_SDK_VERSION, defaultConfig.getSdkVersion());

            // set the data
            sReportingConfig = new ReportingConfig(writeKey, sdkVersion, queueSize, debugEnabled);
        }

        return sReportingConfig;
    }

    @Override
    public synchronized long selectTimeForLastBluetoothEvent() {
        // Returns 0 when no event time has been recorded.
        return mSharedPreferences.getLong(KEY_BLUETOOTH_EVENT_TIME, 0);
    }

    @Override
    public synchronized void updateTimeForLastBluetoothEvent(long time) {
        // apply() writes asynchronously and reports no failure, unlike the commit() calls used for
        // the other values.
        mSharedPreferences.edit().putLong(KEY_BLUETOOTH_EVENT_TIME, time).apply();
    }

    /**
     *  Updates shared preferences with the given parameter.
     * @param key   Key at which to store value
     * @param value Value to store
     * @return True-Success, False-Failure
     */
    private boolean updateSharedPreferences(final String key, final String value) {
        // commit() writes synchronously and returns whether it succeeded; callers use that result
        // to decide what to cache.
        return mSharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Removes the given key from the sharedpreferences
     * @param key   Key to remove
     * @return True-Success, False-Failure
     */
    private boolean removeFromSharedPreferences(final String key) {
        return mSharedPreferences.edit().remove(key).commit();
    }
}

package com.dorromex.reporting.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.ActivityCompat;

import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.util.HardwareInformationGenerator;
import com.dorromex.reporting.util.HardwareInteractionWrapper;
import com.dorromex.utility.Parameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Generates the {@link CoreProperties} to be used throughout the SDK.
 */
public class CorePropertiesGenerator
{

    // Location permission enabled/disabled Strings.
    private static final String LOCATION_PERMISSION_ENABLED = "enabled";
    private static final String LOCATION_PERMISSION_DISABLED = "disabled";

    /*
   * Index in the formatted timestamp at which a colon is inserted into the zone offset,
   * turning +0000 into +00:00.
   */
    private static final int INDEX_TIMESTAMP_COLON = 26;

    // UTC ISO-8601 format, of the form : 2011-08-12T20:17:46.384+0000
    // Do not remove the .SSS, this data is needed for reporting.
    private static final SimpleDateFormat UTC_ISO_8601_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    static {
        // Fixing the zone to UTC makes every timestamp end in +0000, which the fixed colon index
        // in getTimestamp depends on.
        UTC_ISO_8601_DATETIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private Context mContext;
    private HardwareInformationGenerator mHardwareInformationGenerator;
    private HardwareInteractionWrapper mHardwareInteractionWrapper;
    private ConfigManager mConfigManager;

    /**
     * All four collaborators are required, and each one is checked before any field is assigned.
     */
    public CorePropertiesGenerator(Context context, HardwareInformationGenerator hardwareInformationGenerator,
                                   HardwareInteractionWrapper wrapper, ConfigManager configManager) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        Parameter.isNotNull(hardwareInformationGenerator, "Parameter hardwareGenerator must not be null.");
        Parameter.isNotNull(wrapper, "Parameter hardwareWrapper must not be null.");
        Parameter.isNotNull(configManager, "Parameter configManager must not be null");

        mContext = context;
        mHardwareInformationGenerator = hardwareInformationGenerator;
        mHardwareInteractionWrapper = wrapper;
        mConfigManager = configManager;
    }

    /**
     * Generates and gets the core properties for the existing dataset.
     *
     * @return {@link CoreProperties} to be used by the SDK.
     */
    public CoreProperties getCoreProperties() {
        String timestamp = getTimestamp();
        String sdkVersion = mConfigManager.getReportingConfig().getSdkVersion();
        // A null session id makes toString throw here, so no CoreProperties is built.
        String sessionId = mConfigManager.getRegistrationConfig().getSessionId().toString();
        String applicationId = mConfigManager.getRegistrationConfig().getApplicationId();
        String consumerId = mConfigManager.getRegistrationConfig().getConsumerId();
        String activeNetworkName = getActiveNetworkName();
        HardwareInformation hardwareInformation = mHardwareInformationGenerator.generateHardwareInformation();
        String externalUserReference = mConfigManager.getReportingConfig().getExternalUserReference();
        String locationPermission = getLocationPermission();
        String configVersion = mConfigManager.getSDKConfig().getConfigVersion();

        return new CoreProperties(timestamp,
                sessionId,
                sdkVersion,
                applicationId,
                consumerId,
                activeNetworkName,
                hardwareInformation,
                externalUserReference,
                locationPermission,
                configVersion);
    }

    /**
     * Gets the timestamp to be used as a property in dorromex data event
     *
     * @return Timestamp in UTC ISO8601 Format. 2015-05-11T10:15:27.695+00:00
     */
    private String getTimestamp() {
        String timestamp;
        synchronized (UTC_ISO_8601_DATETIME_FORMAT) {
            timestamp = UTC_ISO_8601_DATETIME_FORMAT.format(new Date(System.currentTimeMillis()));
        }
        // Example: "2011-08-12T20:17:46.384+0000" is split at index 26, after "+00", giving
        // "...+00:00". The index only holds while the year has four digits and the pattern is left
        // as it is.
        return timestamp.substring(0, INDEX_TIMESTAMP_COLON) + ":"
                + timestamp.substring(INDEX_TIMESTAMP_COLON);
    }

    /**
     * Get the active network name as a String or if connectivity manager not found or no active network
     * available returns the lower case form of {@link HardwareStatus#UNAVAILABLE}.
     */
    private String getActiveNetworkName() {
        // A fixed locale keeps the result "unavailable" on every device. In a Turkish locale, for
        // example, the dotted and dotless i would change the value.
        String networkName = HardwareStatus.UNAVAILABLE.toString().toLowerCase(Locale.UK);

        ConnectivityManager connectivityManager = mHardwareInteractionWrapper.getConnectivityManager(mContext);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Type names such as "WIFI" or "MOBILE" are passed on as-is. Only the fallback is
                // lowercased.
                networkName = networkInfo.getTypeName();
            }
        }
        return networkName;
    }

    /**
     * Checks whether the ACCESS_FINE_LOCATION permission has been granted via
     * {@link ActivityCompat#checkSelfPermission(Context, String)}.
     *
     * @return A {@link String} representation of whether the the location permission allows
     * for tracking.
     */
    private String getLocationPermission() {
        String permission;
        // Only ACCESS_FINE_LOCATION counts. An app holding just coarse location reports
        // "disabled".
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permission = LOCATION_PERMISSION_ENABLED;
        } else {
            permission = LOCATION_PERMISSION_DISABLED;
        }

        return permission;
    }
}

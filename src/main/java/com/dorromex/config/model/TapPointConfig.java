package com.dorromex.config.model;

/**
 * Data type that stores configuration data for the app.
 */
public class TapPointConfig {

    /**
     * There is no setter, so this is always 20 for every instance.
     */
    private int mReportingMaxQueueSize = 20;
    /**
     * These initial values are the defaults. ConfigParserImpl reads them back as fallbacks, so
     * changing one changes what a response that omits that key produces. The API key and SDK
     * version are not read from a response; ConfigManagerImpl copies them from the current config.
     */
    private String mApiKey = "no_key",
            mSdkVersion = "3.3.1",
            mConfigVersion = "0.0.0",
            mReportingUrl = "https://api.segment.io/v1/import",
            mReportingKey = "YOUR_SEGMENT_WRITE_KEY";
    /**
     * All three features are enabled unless a response turns them off.
     */
    private boolean mBeaconScanningEnabled = true, mGeoTrackingEnabled = true,
            mReportingEnabled = true;
    /**
     * 3 * 1000 = 3000 and 12 * 1000 = 12000. These differ from the ScannerConfig defaults of 600
     * and 12000.
     */
    private int mBeaconScanDuration = 3 * 1000;
    private int mBeaconScanInterval = 12 * 1000;

    /**
     * Returns the apiKey.
     *
     * @return The apiKey.
     */
    public String getApiKey() {
        return mApiKey;
    }

    /**
     * Sets the apiKey.
     *
     * @param apiKey The value to set.
     */
    public void setApiKey(String apiKey) {
        // Accepts null. ConfigManagerImpl.storeApiKey skips null before calling this.
        mApiKey = apiKey;
    }

    /**
     * Returns the SDK Version.
     *
     * @return The sdk version.
     */
    public String getSdkVersion() {
        return mSdkVersion;
    }

    /**
     * Sets the SDK version.
     *
     * @param sdkVersion The value to set.
     */
    public void setSdkVersion(String sdkVersion) {
        // Accepts null. ConfigManagerImpl.storeSdkVersion skips null before calling this.
        mSdkVersion = sdkVersion;
    }

    /**
     * Returns the configurationVersion.
     *
     * @return The configurationVersion.
     */
    public String getConfigVersion() {
        return mConfigVersion;
    }

    /**
     * Sets the configuration version.
     *
     * @param configurationVersion The value to set.
     */
    public void setConfigVersion(String configurationVersion) {
        mConfigVersion = configurationVersion;
    }

    /**
     * Returns the reportingUrl.
     *
     * @return The reportingUrl.
     */
    public String getReportingUrl() {
        return mReportingUrl;
    }

    /**
     * Sets the reporting url.
     *
     * @param reportingUrl The value to set.
     */
    public void setReportingUrl(String reportingUrl) {
        mReportingUrl = reportingUrl;
    }

    /**
     * Returns the reportingKey.
     *
     * @return The reportingKey.
     */
    public String getReportingKey() {
        return mReportingKey;
    }

    /**
     * Sets the reporting key.
     *
     * @param reportingKey The value to set.
     */
    public void setReportingKey(String reportingKey) {
        mReportingKey = reportingKey;
    }

    /**
     * Returns the beaconScanningEnabled.
     *
     * @return True if beacon scanning enabled, false otherwise.
     */
    public boolean isBeaconScanningEnabled() {
        return mBeaconScanningEnabled;
    }

    /**
     * Sets the beaconScanningEnabled.
     *
     * @param beaconScanningEnabled The value to set.
     */
    public void setBeaconScanningEnabled(boolean beaconScanningEnabled) {
        mBeaconScanningEnabled = beaconScanningEnabled;
    }

    /**
     * Returns the geoTrackingEnabled.
     *
     * @return True if geotracking is enabled, false otherwise.
     */
    public boolean isGeoTrackingEnabled() {
        return mGeoTrackingEnabled;
    }

    /**
     * Sets geotracking state.
     *
     * @param geoTrackingEnabled The value to set.
     */
    public void setGeoTrackingEnabled(boolean geoTrackingEnabled) {
        mGeoTrackingEnabled = geoTrackingEnabled;
    }

    /**
     * Returns the reportingEnabled.
     *
     * @return True if reporting is enabled, false otherwise.
     */
    public boolean isReportingEnabled() {
        return mReportingEnabled;
    }

    /**
     * Set reporting state.
     *
     * @param reportingEnabled The value to set.
     */
    public void setReportingEnabled(boolean reportingEnabled) {
        mReportingEnabled = reportingEnabled;
    }

    /**
     * Returns the reportingMaxQueueSize.
     *
     * @return The reportingMaxQueueSize.
     */
    public int getReportingMaxQueueSize() {
        return mReportingMaxQueueSize;
    }

    /**
     * Returns the beaconScanDuration.
     *
     * @return The beaconScanDuration.
     */
    public int getBeaconScanDuration() {
        return mBeaconScanDuration;
    }

    /**
     * Sets the beaconScanDuration.
     *
     * @param beaconScanDuration The value to set.
     */
    public void setBeaconScanDuration(int beaconScanDuration) {
        // No range check, so zero or negative values are stored as given.
        mBeaconScanDuration = beaconScanDuration;
    }

    /**
     * Returns the beaconScanInterval.
     *
     * @return The beaconScanInterval.
     */
    public int getBeaconScanInterval() {
        return mBeaconScanInterval;
    }

    /**
     * Sets the beaconScanInterval.
     *
     * @param beaconScanInterval The value to set.
     */
    public void setBeaconScanInterval(int beaconScanInterval) {
        // Nothing here compares the interval with the scan duration, unlike the ScannerConfig
        // constructor.
        mBeaconScanInterval = beaconScanInterval;
    }
}

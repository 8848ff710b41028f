package com.dorromex.reporting;

import com.dorromex.utility.Parameter;

/**
 * Configuration information used for reporting.
 */
public class ReportingConfig {

    /** Indicates if debugging is enabled */
    private final boolean mIsDebuggingEnabled;
    /** The write key for the reporting */
    private final String mWriteKey;
    /** The application sdk version number */
    private String mSdkVersion;
    /** The maximum number of queued items */
    private final int mMaxQueueSize;

    /**
     * Constructor.
     * @param writeKey      The reporting write key. Must not be {@code null} or empty.
     * @param sdkVersion    The sdk version. Must not be {@code null} or empty.
     * @param maxQueueSize  The maximum number of items that can be queued. Must be greater than zero.
     * @param toEnableDebugging <b>TRUE</b> if you wish debugging to be enabled,
     *                          <b>FALSE</b> otherwise.
     * @throws IllegalArgumentException if the {@code writeKey} is {@code null} or empty.
     * @throws IllegalArgumentException if the {@code sdkVersion} is {@code null} or empty.
     * @throws IllegalArgumentException if the {@code maxQueueSize} is zero or negative.
     */
    public ReportingConfig(final String writeKey, final String sdkVersion,
                           final int maxQueueSize, final boolean toEnableDebugging) {
        // All arguments are checked before any field is set, so a rejected call never yields a
        // partly built config.
        Parameter.isNotNullOrEmpty(writeKey, "Parameter writeKey must not be null or empty.");
        Parameter.isNotNullOrEmpty(sdkVersion, "Parameter sdkVersion must not be null or empty.");
        // Zero is rejected along with negatives. A config loaded from stored values also passes
        // through here, so a bad stored size throws too.
        if (maxQueueSize <= 0) {
            throw new IllegalArgumentException("Parameter maxQueueSize must be greater than zero.");
        }

        // The debug flag has no constraint; either value is accepted.
        mIsDebuggingEnabled = toEnableDebugging;
        mWriteKey = writeKey;
        mSdkVersion = sdkVersion;
        mMaxQueueSize = maxQueueSize;
    }

    /** @return true if debugging is enabled */
    public boolean isDebuggingEnabled() {
        return mIsDebuggingEnabled;
    }

    /** @return the SDK version number */
    public String getSdkVersion() {
        return mSdkVersion;
    }

    /** @return the write key */
    public String getWriteKey() {
        return mWriteKey;
    }

    /** @return the maximum queue size */
    public int getMaxQueueSize() {
        return mMaxQueueSize;
    }
}

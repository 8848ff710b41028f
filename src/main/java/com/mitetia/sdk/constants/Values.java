package com.mitetia.sdk.constants;

/**
 * Fixed values of the survey SDK.
 */
public final class Values {
    /**
     * Below this API level ForeSee installs a facade that does nothing.
     */
    public static final int MINIMUM_SUPPORTED_ANDROID_VERSION = 14;
    public static final String SDK_VERSION = "1.0.0";

    private Values() {
    }
}

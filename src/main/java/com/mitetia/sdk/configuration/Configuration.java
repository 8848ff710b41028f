package com.mitetia.sdk.configuration;

/**
 * The SDK configuration, read by Gson from the configuration file (field names are the JSON keys).
 */
public class Configuration {
    private String clientId;
    private boolean sessionReplayEnabled;
    private boolean perfLoggingEnabled;
    private boolean skipPooling;
    private boolean debugLoggingEnabled;

    public String getClientId() {
        return clientId;
    }

    public boolean isSessionReplayEnabled() {
        return sessionReplayEnabled;
    }

    public boolean isPerfLoggingEnabled() {
        return perfLoggingEnabled;
    }

    public void setSkipPooling(boolean skipPooling) {
        this.skipPooling = skipPooling;
    }

    public void setDebugLoggingEnabled(boolean debugLoggingEnabled) {
        this.debugLoggingEnabled = debugLoggingEnabled;
    }
}

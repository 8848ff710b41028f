package com.dorromex.consumerauth.model;

import android.util.Log;

import com.dorromex.config.ConfigManager;
import com.dorromex.tappointauth.connect.RequestDetailContainer;

import java.util.Map;

import javax.inject.Inject;

/**
 * Builder of request container(s) for consumer authentication
 */
public class ConsumerRequestDetailBuilder {

    /**
     * The tag used for logging purposes
     */
    private static final String TAG = ConsumerRequestDetailBuilder.class.getSimpleName();

    /**
     * The URI for Tap Point registration
     */
    private static final String URI_REGISTRATION = "/api/connect/v2/consumers/register.json";

    /**
     * The URI for Tap Point login
     */
    private static final String URI_LOGIN = "/api/connect/v2/consumers/login.json";

    /**
     * The URI for Tap Point logout
     */
    private static final String URI_LOGOUT = "/api/connect/v1/consumers/logout.json";

    /**
     * The configuration manager
     */
    private ConfigManager mConfigManager;

    /**
     * Instantiate the {@code ConsumerRequestDetailBuilder} injecting the {@code ConfigManager}
     *
     * @param configManager the configuration manager from which server configurations are obtained
     */
    @Inject
    public ConsumerRequestDetailBuilder(final ConfigManager configManager) {
        // Not checked for null here; a null manager fails only when a URI is first built.
        this.mConfigManager = configManager;
    }

    /**
     * Constructs a request container for consumer registration with the given parameters
     *
     * @param parameters the parameters for the request
     * @return the {@code RequestDetailContainer} for registration
     */
    public RequestDetailContainer createRegisterRequestContainer(final Map<String, String> parameters) {
        Log.d(TAG, "Creating consumer registration request detail container");
        return new RequestDetailContainer(getRegistrationUri(), parameters);
    }

    /**
     * Constructs a request container for consumer login with the given parameters
     *
     * @param parameters the parameters for the request
     * @return the {@code RequestDetailContainer} for login
     */
    public RequestDetailContainer createLoginRequestContainer(final Map<String, String> parameters) {
        Log.d(TAG, "Creating consumer login request detail container");
        return new RequestDetailContainer(getLoginUri(), parameters);
    }

    /**
     * Constructs a request container for consumer logout with {@code null} parameters
     *
     * @return the {@code RequestDetailContainer} for logout with {@code null} parameters
     */
    public RequestDetailContainer createLogoutRequestContainer() {
        Log.d(TAG, "Creating consumer logout request detail container");
        // Logout sends no body parameters, unlike registration and login, which pass the caller's
        // map through unchanged.
        return new RequestDetailContainer(getLogoutUri(), null);
    }

    /**
     * Obtains the current host from the configured server {@code Url}
     *
     * @return the host (server) as a string
     */
    private String getHost() {
        // Read on every call, not cached, so a server change in the SDK config applies to the next
        // container built.
        return mConfigManager.getSDKConfig().getServerUrl();
    }

    /**
     * Gets the URI for registration processing
     *
     * @return the URI for registration
     */
    private String getRegistrationUri() {
        // The path is appended directly with no separator. A server URL "S" gives
        // "S/api/connect/v2/consumers/register.json". A server URL ending in "/" therefore yields
        // a double slash.
        StringBuilder builder = new StringBuilder();
        builder.append(getHost());
        builder.append(URI_REGISTRATION);

        return builder.toString();
    }

    /**
     * Gets the URI for login processing
     *
     * @return the URI for login
     */
    private String getLoginUri() {
        StringBuilder builder = new StringBuilder();
        builder.append(getHost());
        builder.append(URI_LOGIN);

        return builder.toString();
    }

    /**
     * Gets the URI for logout processing
     *
     * @return the URI for logout
     */
    private String getLogoutUri() {
        // Logout uses the v1 path, while login and registration use v2.
        StringBuilder builder = new StringBuilder();
        builder.append(getHost());
        builder.append(URI_LOGOUT);

        return builder.toString();
    }

}

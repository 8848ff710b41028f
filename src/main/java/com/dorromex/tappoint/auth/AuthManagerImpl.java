/*
 * Drives device authentication as a chain of asynchronous callbacks. authenticate stores the app
 * name, sets a busy flag under a lock and asks the auth state module for the stored state, passing
 * an Authenticator as the listener. The Authenticator then registers the application and then an
 * anonymous consumer, reports a failure, or goes straight to the registered step. Every terminal
 * path clears the shared mIsAuthenticating flag before notifying the caller's listener, so a later
 * authenticate call can start again. On success it also starts geo monitoring and a consent sync.
 */
package com.dorromex.tappoint.auth;

import com.dorromex.config.AuthDetails;
import com.dorromex.config.ConfigManager;
import com.dorromex.tappoint.error.ApiError;
import com.dorromex.tappoint.internal.auth.module.ApplicationRegistrationListener;
import com.dorromex.tappoint.internal.auth.module.ApplicationRegistrationModule;
import com.dorromex.tappoint.internal.auth.module.AuthState;
import com.dorromex.tappoint.internal.auth.module.AuthStateListener;
import com.dorromex.tappoint.internal.auth.module.AuthStateModule;
import com.dorromex.tappoint.internal.auth.module.ConsumerRegistrationListener;
import com.dorromex.tappoint.internal.auth.module.ConsumerRegistrationModule;
import com.dorromex.tappoint.internal.geo.module.GeoModule;
import com.dorromex.utility.Parameter;

/* package */class AuthManagerImpl implements AuthManager {

    private final ConfigManager mConfigManager;
    private AuthStateModule mAuthState;
    private ApplicationRegistrationModule mAppRegModule;
    private ConsumerRegistrationModule mConsumerRegModule;
    /**
     * True from the moment authenticate starts a request until one of the Authenticator's terminal
     * callbacks resets it; while it is true, further authenticate calls are refused.
     */
    private boolean mIsAuthenticating;
    private GeoModule mGeoModule;

    /* package */ AuthManagerImpl(AuthStateModule authState, ApplicationRegistrationModule appReg,
                                  ConsumerRegistrationModule consumerReg, GeoModule geoModule, ConfigManager configManager) {
        Parameter.isNotNull(authState, "Parameter authState must not be null.");
        Parameter.isNotNull(appReg, "Parameter appReg must not be null.");
        Parameter.isNotNull(consumerReg, "Parameter consumerReg must not be null.");
        Parameter.isNotNull(geoModule, "Parameter geoModule must not be null.");
        Parameter.isNotNull(configManager, "Parameter configManager must not be null.");

        mAuthState = authState;
        mAppRegModule = appReg;
        mConsumerRegModule = consumerReg;
        mGeoModule = geoModule;
        mConfigManager = configManager;
    }

    @Override
    public void authenticate(String appName, AuthListener listener) {
        Parameter.isNotNullOrEmpty(appName, "Parameter appName must not be null or empty.");
        Parameter.isNotNull(listener, "Parameter listener must not be null.");

        // Locking on this instance makes checking and setting the busy flag one step, so two
        // concurrent calls cannot both start authentication.
        synchronized (this) {
            // Check if already being authenticated so do not allow multiple requests for authentication.
            if (mIsAuthenticating) {
                // A second caller is rejected through its own listener, and the running request's
                // listener is left untouched.
                listener.onAuthFailure(ApiError.AUTHENTICATION_ALREADY_IN_PROGRESS);
                return;
            }

            // Store application name in configuration.
            mConfigManager.getRegistrationConfigEditor().setApplicationName(appName).commit();

            // Initiate authentication process.
            mIsAuthenticating = true;
            // Each request gets its own Authenticator holding that call's app name and listener,
            // so the later callbacks report back to the caller who started it.
            Authenticator authenticator = new Authenticator(mAppRegModule, mConsumerRegModule, appName, listener);
            mAuthState.getAuthState(appName, authenticator);
        }
    }

    class Authenticator implements ApplicationRegistrationListener, AuthStateListener, ConsumerRegistrationListener {

        private static final int GEOHEX_TRACKING_LEVEL = 8;

        private ApplicationRegistrationModule mAppRegModule;
        private ConsumerRegistrationModule mConsumerRegModule;
        private String mAppName;
        private AuthListener mListener;

        Authenticator(ApplicationRegistrationModule appRegModule, ConsumerRegistrationModule consumerRegModule,
                      String appName, AuthListener listener) {
            mAppRegModule = appRegModule;
            mConsumerRegModule = consumerRegModule;
            mAppName = appName;
            mListener = listener;
        }

        @Override
        public void onAuthenticationStateLoaded(AuthDetails authDetails) {
            AuthState state = authDetails.getAuthState();

            // There are three outcomes: NOT_AUTHENTICATED starts application registration, a state
            // stored under a different app name fails with ALREADY_AUTHENTICATED, and any other
            // state is treated as already registered.
            if (state == AuthState.NOT_AUTHENTICATED) {
                // Device is not registered, so register with the API.
                mAppRegModule.registerApplication(mAppName, this);
            } else if (state == AuthState.AUTHENTICATED_WITH_DIFFERENT_APP_NAME) {
                // Device is already registered, but with a different application name.
                mIsAuthenticating = false;
                mListener.onAuthFailure(ApiError.ALREADY_AUTHENTICATED);
            } else {
                // The device is already registered.
                onRegistered();
            }
        }

        @Override
        public void onApplicationRegistrationSuccess() {
            // Application registration is always followed by anonymous consumer registration for
            // the same app name; only that second step's success leads to onRegistered.
            mConsumerRegModule.registerAnonymousConsumer(mAppName, this);
        }

        @Override
        public void onApplicationRegistrationFailure(ApiError error) {
            mIsAuthenticating = false;
            mListener.onAuthFailure(error);
        }

        @Override
        public void onConsumerRegistrationSuccess() {
            onRegistered();
        }

        @Override
        public void onConsumerRegistrationFailure(ApiError error) {
            mIsAuthenticating = false;
            mListener.onAuthFailure(error);
        }

        /**
         * The flag is reset before the listener runs, so a listener that calls authenticate again
         * is not refused; geo monitoring at level 8 and the consent sync follow the success
         * notification.
         */
        private void onRegistered() {
            mIsAuthenticating = false;

            // Device is registered, so notify the listener.
            mListener.onAuthSuccess();

            // Start geo monitoring at the tracking level.
            mGeoModule.monitorForGoeHexLevel(GEOHEX_TRACKING_LEVEL);

            // Sync the consent status of the user.
            mConfigManager.consentSync();
        }
    }
}

package com.dorromex.tappoint.auth;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.tappoint.internal.auth.module.AuthModuleFactory;
import com.dorromex.tappoint.internal.component.ComponentModuleFactory;
import com.dorromex.tappoint.internal.geo.module.GeoModuleFactory;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The factory for creating or accessing the {@link AuthManager} instance.
 */
public final class Authentication {

    /**
     * One thread is shared by all auth modules, so their background tasks run one at a time, in
     * submission order.
     */
    private static final Executor AUTHENTICATION_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final ComponentModuleFactory COMPONENT_MODULE_FACTORY = new ComponentModuleFactory();

    private static AuthManager sAuthManager;

    // Hide default constructor.
    private Authentication() {
    }

    /**
     * Creates or gets the {@link AuthManager} using the provided context.
     *
     * @param context Context to access assets and the network.
     * @return The existing or the new {@link AuthManager} instance.
     */
    public static AuthManager getAuthManager(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");

        // The first context creates the manager, and later calls return the same instance
        // regardless of the context they pass.
        synchronized (Authentication.class) {
            if (sAuthManager == null) {
                // Only the application context is handed to the factories, so the long-lived
                // singleton holds no Activity.
                Context applicationContext = context.getApplicationContext();

                AuthModuleFactory authModuleFactory = new AuthModuleFactory(AUTHENTICATION_EXECUTOR,
                        applicationContext,
                        COMPONENT_MODULE_FACTORY.getInitialiser(applicationContext));
                GeoModuleFactory geoModuleFactory = new GeoModuleFactory(applicationContext);

                sAuthManager = new AuthManagerImpl(authModuleFactory.getAuthStateModule(),
                        authModuleFactory.getAppRegistrationModule(),
                        authModuleFactory.getConsumerRegistrationModule(),
                        geoModuleFactory.getGeoModule(),
                        Config.getConfigManager(context));
            }
        }

        return sAuthManager;
    }
}

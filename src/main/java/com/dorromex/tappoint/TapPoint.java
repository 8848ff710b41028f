package com.dorromex.tappoint;

import android.content.Context;

/**
 * The component used for accessing the {@link TapPointManager} instance.
 */
public class TapPoint {

    private static TapPointManager sTapPointManagerImpl;

    // Private constructor to prevent instantiation.
    private TapPoint() {

    }

    /**
     * Gets a singleton instance of the TapPoint SDK. Prefer
     * {@link com.dorromex.tappoint.auth.Authentication#getAuthManager(Context)}
     * which will create a SDK instance ready to register the device.
     *
     * @param context Context to access assets and the network.
     * @return The TapPoint instance.
     */
    public static TapPointManager getTapPointManager(Context context) {
        // The first caller's context creates the instance, and later contexts are ignored. Locking
        // on the TapPointManager class object serialises that creation.
        synchronized (TapPointManager.class) {
            if (sTapPointManagerImpl == null) {
                sTapPointManagerImpl = new TapPointManagerImpl(context);
            }
        }

        return sTapPointManagerImpl;
    }
}

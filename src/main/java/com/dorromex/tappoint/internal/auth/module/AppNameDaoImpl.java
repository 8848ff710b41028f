package com.dorromex.tappoint.internal.auth.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.utility.Parameter;

/**
 * Implementation of the {@link AppNameDao} interface. Used to implement access to the app name.
 */
class AppNameDaoImpl implements AppNameDao {

    /** The name of the saved preferences */
    private static final String PREFERENCES = "appname.instance.preferences";
    /** The key of the application name */
    private static final String NAME_ID = "appname.name";

    /** The Android context */
    private final Context mContext;

    /**
     * Constructor
     * @param context The Android context. Must not be {@code null}.
     * @throws IllegalArgumentException if {@code context} is {@code null}.
     */
    public AppNameDaoImpl(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mContext = context;
    }

    /** {@inheritDoc} */
    @Override
    public boolean clear() {
        // The lock is per instance, so another instance using the same preference file is not
        // excluded.
        synchronized (this) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.remove(NAME_ID);
            // A false result means the removal was not persisted.
            return editor.commit();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean save(final String appName) {
        synchronized (this) {
            // Validation runs inside the lock; a thrown exception releases it.
            Parameter.isNotNullOrEmpty(appName, "Parameter appName must not be null or empty.");

            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(NAME_ID, appName);
            return editor.commit();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String load() {
        synchronized (this) {
            // Returns null when no name was saved or after clear().
            return getSharedPreferences().getString(NAME_ID, null);
        }
    }

    /** @return The preferences of this object */
    private SharedPreferences getSharedPreferences() {
        // The preferences are looked up on every call rather than held in a field; the file name
        // never changes.
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

/*
 * Keeps one integer sync time, in seconds, in a private SharedPreferences file. saveLastSyncTime
 * writes it and loadLastSyncTime reads it back, and a read before any save returns 0.
 */
package com.dorromex.tappoint.internal.sync.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.utility.Parameter;

/**
 * Implementation of the {@link SyncTimeDao}
 *
 */
public class SyncTimeDaoImpl implements SyncTimeDao {

    private static final String PREFERENCES = "com.dorromex.tappoint.synctime";
    private static final String LAST_SYNCED_AT = "last_synced_time";
    private SharedPreferences mSharedPreferences;

    /**
     * Constructs a new sync time dao
     *
     * @param context The current context
     */
    public SyncTimeDaoImpl(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mSharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void saveLastSyncTime(final int seconds) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(LAST_SYNCED_AT, seconds);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following load sees the value but no disk failure is reported.
        editor.apply();
    }

    @Override
    public int loadLastSyncTime() {
        return mSharedPreferences.getInt(LAST_SYNCED_AT, 0);
    }
}

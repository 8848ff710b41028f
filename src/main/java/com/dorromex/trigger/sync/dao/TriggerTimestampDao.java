package com.dorromex.trigger.sync.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Creates DAO for saving long value for examples timestamp.
 *
 */
public class TriggerTimestampDao {

    private static final String TRIGGER_SHARED_PREFERENCES = "triggerPreferences";
    private static final String KEY_TRIGGER_TIMESTAMP = "triggerTimestamp";

    private final SharedPreferences mSharedPreferences;

    /**
     * Creates the dao.
     *
     * @param context current context for fetching the shared preferences
     */
    public TriggerTimestampDao(final Context context) {
        mSharedPreferences = context.getSharedPreferences(TRIGGER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Stores the timestamp.
     *
     * @return boolean indicating success  or failure.
     */
    public boolean save(final long timestamp) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putLong(KEY_TRIGGER_TIMESTAMP, timestamp);
        // commit() blocks until the value is written and reports whether it succeeded.
        return editor.commit();
    }

    /**
     * Gets the stored timestamp.
     *
     * @return timestamp
     */
    public long getTimestamp() {
        // Returns 0 when no timestamp is stored, including right after clear().
        return mSharedPreferences.getLong(KEY_TRIGGER_TIMESTAMP, 0);
    }

    public boolean clear() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // This empties the whole triggerPreferences file, not just the timestamp key, so any other
        // key added to this file is wiped too.
        editor.clear();
        return editor.commit();
    }
}

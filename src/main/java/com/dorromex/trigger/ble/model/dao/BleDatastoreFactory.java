/*
 * Hands out a SqliteDatastore for the ble_trigger_store database, kept in one static field shared
 * by all callers. The static getters create it lazily on their first call. An instance instead
 * collects model classes through chained addModel calls and builds a new datastore from them.
 */
package com.dorromex.trigger.ble.model.dao;

import android.content.Context;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

public class BleDatastoreFactory {

    public static final String DATABASE_NAME = "ble_trigger_store";

    private static SqliteDatastore mSqliteDatastore;

    private List<Class<?>> mModels;

    /**
     * Get the shared instance of our datastore, creating it with the given model classes if needed.
     */
    public static SqliteDatastore getBleDatastore(Context context, List<Class<?>> classes) {
        Parameter.isNotNull(context, "Parameter context must not be null");

        // Only the first call creates the datastore, so the classes passed on any later call are
        // ignored.
        if(mSqliteDatastore == null){
            mSqliteDatastore = new SqliteDatastore(context, DATABASE_NAME, classes);
        }

        return mSqliteDatastore;
    }

    public BleDatastoreFactory() {
        mModels = new ArrayList<>();
    }

    public BleDatastoreFactory addModel(Class<?> model) {
        mModels.add(model);
        return this;
    }

    public SqliteDatastore getBleDatastoreWithClasses(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null");
        // Always builds a new datastore and replaces the shared one, so later static
        // getBleDatastore calls return this instance.
        mSqliteDatastore = new SqliteDatastore(context, DATABASE_NAME, mModels);
        return mSqliteDatastore;
    }

    public static SqliteDatastore getBleDatastore(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null");

        if(mSqliteDatastore == null){
            mSqliteDatastore = new SqliteDatastore(context, DATABASE_NAME);
        }

        return mSqliteDatastore;
    }



}

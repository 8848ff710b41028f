package com.dorromex.trigger.ble.model.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.utility.Parameter;

/**
 * Provides read access to the BLE trigger table.
 *
 * @see {@link android.content.ContentProvider}
 */
public class BleTriggerProvider extends ContentProvider {

    private static final String BASE_PATH_BLE_TRIGGER = "ble_trigger_table";

    public static final int URI_TYPE_BLE_TRIGGER = 1;
    public static final int URI_TYPE_BLE_TRIGGER_ID = 2;

    public static Uri sContentUri = Uri.EMPTY;
    private static String sAuthority;

    private UriMatcher mUriMatcher;

    private SqliteDatastore mDatastore;

    /**
     * Initialise the UriMatcher and the authority.
     */
    @Override
    public boolean onCreate() {
        sAuthority = getContext().getPackageName() + ".bletriggerprovider";
        sContentUri = Uri.parse("content://" + sAuthority + "/"
                + BASE_PATH_BLE_TRIGGER);

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(sAuthority, BASE_PATH_BLE_TRIGGER, URI_TYPE_BLE_TRIGGER);
        mUriMatcher.addURI(sAuthority, BASE_PATH_BLE_TRIGGER + "/*", URI_TYPE_BLE_TRIGGER_ID);

        return true;
    }

    /**
     * Insert method is not supported
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Not Supported.
        return null;
    }

    /**
     * Update method is not supported
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Not supported.
        return 0;
    }

    /**
     * Method to query data from the BLE trigger datastore.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selArgs, String sortOrder) {
        Parameter.isNotNull(uri, "Parameter uri must not be null");

        String whereClause = selection;
        String[] whereArgs = selArgs;

        switch (mUriMatcher.match(uri)) {
            case URI_TYPE_BLE_TRIGGER:
                break;
            case URI_TYPE_BLE_TRIGGER_ID:
                whereArgs = new String[]{uri.getPathSegments().get(1)};
                whereClause = "_id = ?";
                break;

            default:
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        if (mDatastore == null) {
            mDatastore = BleDatastoreFactory.getBleDatastore(getContext());
        }

        Cursor retVal = mDatastore.query("ble_trigger",
                projection, whereClause, whereArgs, null, null, sortOrder);

        // Make sure that potential listeners are getting notified
        retVal.setNotificationUri(getContext().getContentResolver(), uri);
        return retVal;
    }

    /**
     * Delete method is not supported.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Not Supported.
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Allows the Content Provider's datastore to be replaced.
     */
    void setDatastore(SqliteDatastore datastore) {
        mDatastore = datastore;
    }


}

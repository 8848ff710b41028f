/*
 * Reads and writes BLE triggers in the ble_trigger table. The two matching methods turn a batch of
 * beacon events into one OR-joined where clause with positional arguments. They run a single query
 * and let the query helper map the cursor to trigger objects. The remaining reads, inserts,
 * updates and deletes delegate to the datastore directly.
 */
package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;

import com.dorromex.ble.model.AppleBeaconDevice;
import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.ble.model.BeaconProfile;
import com.dorromex.ble.model.EddystoneBeaconDevice;
import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleTriggerDatastoreQueryHelper;
import com.dorromex.trigger.ble.model.dao.interfaces.BleTriggerDao;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

public class BleTriggerDaoImpl implements BleTriggerDao {

    private static final String TABLE_NAME = "ble_trigger";

    /**
     * One parenthesised group per iBeacon event, binding major, minor and uuid in that order; the
     * uuid match ignores case, and the trailing OR is cut off once all groups are appended.
     */
    private static final String SQL_APPLE_WHERE =
            "(major =? AND minor =? AND LOWER(uuid) = LOWER(?)) OR ";

    /**
     * Same pattern for Eddystone, binding namespace then instance id, both compared
     * case-insensitively.
     */
    private static final String SQL_EDDYSTONE_WHERE =
            "(LOWER(trigger_namespace) = LOWER(?) AND LOWER(trigger_instance_id) = LOWER(?)) OR ";

    private static final String SQL_TRIGGER_SERVER_ID_WHERE =
            "server_id =?";

    /**
     * Rows whose current_state is 1 count as in range.
     */
    private static final String SQL_WHERE_IN_RANGE =
            "current_state = 1";

    private SqliteDatastore mDatastore;

    private BleTriggerDatastoreQueryHelper mQueryHelper;

    public BleTriggerDaoImpl(SqliteDatastore datastore, BleTriggerDatastoreQueryHelper queryHelper) {
        Parameter.isNotNull(datastore, "Parameter datastore must not be null.");
        Parameter.isNotNull(queryHelper, "Parameter queryHelper must not be null.");
        mQueryHelper = queryHelper;
        mDatastore = datastore;
    }

    @Override
    public List<AbstractBleTrigger> selectMatchingAppleTriggers(List<BeaconEvent> events) {
        List<AbstractBleTrigger> triggers = new ArrayList<>();

        StringBuilder stringBuilder = new StringBuilder();
        List<String> whereValues = new ArrayList<>();

        // Events of other profiles add neither a group nor arguments, so each iBeacon group stays
        // aligned with exactly three arguments.
        for (BeaconEvent event : events) {
            if (BeaconProfile.IBEACON == event.getBeaconProfile()) {
                AppleBeaconDevice bleDevice = event.getAppleBeaconDevice();
                stringBuilder.append(SQL_APPLE_WHERE);
                whereValues.add(String.valueOf(bleDevice.getMajor()));
                whereValues.add(String.valueOf(bleDevice.getMinor()));
                whereValues.add(bleDevice.getUuid());
            }
        }

        // With no iBeacon events no query runs and the empty list is returned. Example: two
        // iBeacon events build "(g1) OR (g2) OR "; removing the last four characters leaves "(g1)
        // OR (g2)" with six arguments.
        if (!whereValues.isEmpty()) {
            // Drop the trailing " OR "
            String whereClause = stringBuilder.substring(0, stringBuilder.length() - 4);
            Cursor cursor = mDatastore.query(TABLE_NAME, null, whereClause, whereValues.toArray(new String[ whereValues.size() ]), null, null, null);
            triggers = mQueryHelper.getTriggers(cursor);
        }

        return triggers;
    }

    @Override
    public List<AbstractBleTrigger> selectMatchingEddystoneTriggers(List<BeaconEvent> events) {
        List<AbstractBleTrigger> triggers = new ArrayList<>();

        StringBuilder stringBuilder = new StringBuilder();
        List<String> whereValues = new ArrayList<>();

        for (BeaconEvent event : events) {
            if (BeaconProfile.EDDYSTONE == event.getBeaconProfile()) {
                EddystoneBeaconDevice bleDevice = event.getEddystoneBeaconDevice();
                stringBuilder.append(SQL_EDDYSTONE_WHERE);
                whereValues.add(bleDevice.getNamespace());
                whereValues.add(bleDevice.getInstance());
            }
        }

        // Two arguments per Eddystone event; with no Eddystone events the empty list is returned
        // without querying.
        if (!whereValues.isEmpty()) {
            // Drop the trailing " OR "
            String whereClause = stringBuilder.substring(0, stringBuilder.length() - 4);
            Cursor cursor = mDatastore.query(TABLE_NAME, null, whereClause, whereValues.toArray(new String[ whereValues.size() ]), null, null, null);
            triggers = mQueryHelper.getTriggers(cursor);
        }

        return triggers;
    }

    @Override
    public List<AbstractBleTrigger> selectInRangeTriggers() {
        Cursor cursor = mDatastore.query(TABLE_NAME, null, SQL_WHERE_IN_RANGE, null, null, null, null);
        return mQueryHelper.getTriggers(cursor);
    }

    @Override
    public boolean updateTriggers(List<AbstractBleTrigger> triggers) {
        return mDatastore.update(triggers);
    }

    @Override
    public long insertTriggers(List<AbstractBleTrigger> triggers) {
        return mDatastore.insert(triggers);
    }

    @Override
    public int deleteTrigger(String triggerServerId) {
        // Removes every row with this server id and returns the datastore's delete result.
        return mDatastore.delete(TABLE_NAME, SQL_TRIGGER_SERVER_ID_WHERE,
                new String[]{triggerServerId});
    }

    @Override
    public List<AbstractBleTrigger> selectAllTriggers() {
        // Passes the helper's column list where the matching and in-range queries pass null for
        // the columns.
        Cursor cursor = mDatastore.query(TABLE_NAME,
                mQueryHelper.getColumns(), null, null, null, null, null);

        return mQueryHelper.getTriggers(cursor);
    }

    @Override
    public boolean isNewTrigger(String serverId) {
        // Fetches only _id for the server id, counts the rows and closes the cursor; true means no
        // stored trigger has that server id.
        Cursor cursor = mDatastore.query(TABLE_NAME, new String[]{"_id"},
                SQL_TRIGGER_SERVER_ID_WHERE, new String[]{serverId}, null, null, null);

        int count = cursor.getCount();
        cursor.close();

        return count == 0;
    }

}

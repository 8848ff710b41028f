/*
 * Persists beacon proximity events in the beacon_proximity_event table of a SqliteDatastore.
 * Inserts go straight to the datastore, and deletes filter either by beacon address or by age.
 * Reads run a raw select and hand the cursor to the injected cursor parser, which turns it into
 * event objects.
 */
package com.dorromex.trigger.ble.model.dao;

import android.database.Cursor;

import com.dorromex.persistence.sqlite.SqliteDatastore;
import com.dorromex.trigger.ble.model.BeaconProximityEvent;
import com.dorromex.trigger.ble.model.dao.interfaces.IBeaconProximityEventDao;
import com.dorromex.utility.Parameter;

import java.util.List;

public class BeaconProximityEventDao implements IBeaconProximityEventDao {

    private static final String TABLE_NAME = "beacon_proximity_event";
    private static final String SQL_SELECT_PROXIMITY_EVENTS = "SELECT * FROM beacon_proximity_event";
    private static final String SQL_DELETE_OLD_ENTRIES = "time_last_seen <= ? ";
    private static final String SQL_DELETE_NO_LONGER_VISIBLE_BEACONS = "address = ?";
    /**
     * One day in seconds, subtracted from the current epoch second to get the age cutoff in
     * deleteOldEvents.
     */
    private final int DAY_LENGTH_SECONDS = 86400; // 24h (seconds)

    private SqliteDatastore mDatastore;

    private BeaconProximityEventCursorParser mCursorParser;


    public BeaconProximityEventDao(SqliteDatastore datastore, BeaconProximityEventCursorParser cursorParser){
        Parameter.isNotNull(datastore, "Parameter datastore must not be null.");
        Parameter.isNotNull(cursorParser, "Parameter cursorParser must not be null.");
        this.mDatastore = datastore;
        this.mCursorParser = cursorParser;
    }

    @Override
    public void insert(BeaconProximityEvent beaconProximityEvent) {
        mDatastore.insert(beaconProximityEvent);
    }

    @Override
    public void delete(BeaconProximityEvent event) {
        // Deletes every row whose address equals this event's address, not just one row for this
        // single event.
        mDatastore.delete(TABLE_NAME, SQL_DELETE_NO_LONGER_VISIBLE_BEACONS, new String[]{event.getAddress()});
    }

    @Override
    public int deleteOldEvents() {
        // Epoch seconds, so time_last_seen is compared as seconds. Example: a now of 1,000,000
        // gives a cutoff of 913,600, and rows last seen at or before that second are removed.
        int now = (int) (System.currentTimeMillis()/1000);
        return mDatastore.delete(TABLE_NAME, SQL_DELETE_OLD_ENTRIES,
                new String[]{Integer.toString(now-DAY_LENGTH_SECONDS)});
    }

    @Override
    public List<BeaconProximityEvent> getBeaconProximityEvents(){
        Cursor cursor = mDatastore.getReadableDatabase().rawQuery(SQL_SELECT_PROXIMITY_EVENTS, new String[]{});
        return  mCursorParser.getBeaconProximityEvents(cursor);
    }
}

/*
 * Wraps one SQLiteDatabase handle and carries out the app's reads and writes on it: station search
 * and lookup, saved stations and journeys, live board lists, cloud messages, alerts and terms
 * acceptance. Each method builds SQL text, runs it on the shared db field and maps cursor rows
 * into Station, Journey, Board or alert objects; several methods instead hand the raw cursor to
 * the caller, who must close it. Station rows are read by position through setStationFromCursor or
 * createStationFromCursor, both relying on the column order of stationColumns, and
 * loadStationSaved then sets the flags held in station_saved. Saved rows carry deleted and added
 * flags that countUnsyncedChanges, getStationsDeleted and clearUnsyncedChanges work from, and
 * writes to saved stations or journeys raise the app-wide favourite-changed flag.
 */
package uk.co.welnovel.nre.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.webservice.CreateVerifiedLoraAlertRequest;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;

/**
 * Keeps no cached results: every call queries the database again through the db field.
 */
public class NREDatabase {

	/**
	 * Column names shared by the search queries and stationColumns.
	 */
	public static final String KEY_STATION_NAME = "station_name";
	public static final String KEY_STATION_CRS_CODE = "station_crs_code";
	/**
	 * A search text of exactly this length is ranked as a likely CRS code, putting code matches
	 * before name matches; any other length ranks name matches first.
	 */
	private static final int MIN_QUERY_LENGTH = 3;
	static final String TAG = "NREDatabase";
    /**
     * Fixed column order read by index in setStationFromCursor and createStationFromCursor: 0 _id,
     * 1 name, 2 CRS, 3 is_lu, 4 is_dlr, 5 is_group, 6 longitude, 7 latitude, 8 to 12 address
     * lines, 13 postcode and 14 group_id from Station_Group_Link. Reordering this string breaks
     * both readers.
     */
    public static final String stationColumns = BaseColumns._ID + "," + 
    KEY_STATION_NAME + "," +
    KEY_STATION_CRS_CODE + "," +
    "is_lu, " + 
    "is_dlr, " + 
    "is_group, " +
    "longitude, " +
    "latitude, " +
    "address_line1, " +
    "address_line2, " +
    "address_line3, " +
    "address_line4, " +
    "address_line5, " +
    "postcode, " +
    "group_id";	

    /**
     * Shared handle for every query; set by the constructors and replaced by getWritableDatabase,
     * and left null when opening fails.
     */
    private SQLiteDatabase db = null;	
    private final NREOpenHelper mDatabaseOpenHelper;
    
    /**
     * Run by latestTAndCAccepted when reading the table throws, so the table exists before a
     * version is stored.
     */
    public static final String CREATE_TERMS_AND_CONDITIONS_TABLE = 
    		"CREATE TABLE IF NOT EXISTS terms_and_conditions (" +
    				"latest_accepted integer);";
    
    /**
     * Takes an already opened handle as given, so no open is attempted here; the helper built from
     * the context is only used later by upgradeDatabase.
     */
    @SuppressLint("DefaultLocale")
	public NREDatabase(Context context, SQLiteDatabase db) {
		mDatabaseOpenHelper = new NREOpenHelper(context);
		this.db = db;
	}

	/**
	 * Opens the database through the given helper. If the first open leaves db null or read-only,
	 * one more open is attempted before logging; an SQLiteException while opening is only logged,
	 * so db can still be null afterwards.
	 */
	public NREDatabase(NREOpenHelper mDatabaseOpenHelper) throws Exception {
		// load db
		this.mDatabaseOpenHelper = mDatabaseOpenHelper;
		getWritableDatabase();
    	if (db == null) {
    		getWritableDatabase();
    		Logger.e(TAG, "Cannot open database!");
    	} else if (db.isReadOnly()) {
    		getWritableDatabase();
    		Logger.v(TAG, "Database is read-only");
    	} 
	}

	/**
	 * Catches only SQLiteException, in which case db keeps whatever value it had before.
	 */
	private void getWritableDatabase() {
		try {
			db = mDatabaseOpenHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Logger.e(TAG, "Cannot open database!", e);
		}
	}
		
	/**
	 * Returns a cursor of station search matches, or null for an empty match. Three LIKE
	 * subqueries tag rows with orderCol 1, 2 or 3; GROUP BY _id collapses a station matched by
	 * several of them and min(orderCol) keeps its best rank, so results sort by rank and then
	 * name. The caller must close the cursor.
	 */
	public Cursor getStationsAll(String match, boolean onlyTrainStations, Station ignoreStation) {
		if (TextUtils.isEmpty(match)) 
        	return null;
        // Rows are dropped by possible_search_screen: value 1 by default, value 2 instead when
        // only train stations are wanted.
        String filter = " AND possible_search_screen!=1";
        if(onlyTrainStations) {
        	filter = " AND possible_search_screen!=2";
        }
        // like1 matches the text at the start of any word after a space and like2 after an opening
        // bracket, while q1 matches a prefix. For match "ox", like1 is "% ox%", like2 "%(ox%" and
        // q1 "ox%".
        int len = match.length();
        String like1 = "% " + match + "%";
        String like2 = "%(" + match + "%";
        String q = "";
        String q1 = "";
        if (match.equals("")) {
            return null;
        } else {
            q1 = match.concat("%");
        }         
        // For a three-letter query such as "PAD", CRS prefix matches rank 1 and name prefix
        // matches rank 2; for other lengths name prefix ranks 1 and CRS prefix 2. Word-start name
        // matches rank 3 in both forms.
        if (len == MIN_QUERY_LENGTH) {
            q = "SELECT _id, station_name, station_crs_code, is_dlr, is_lu, is_group, possible_search_screen  " +
            "FROM " +
            "(SELECT _id, station_name, station_crs_code, is_dlr, is_lu, is_group, possible_search_screen  , '1' AS orderCol " +
            "FROM Station " +
            "WHERE (station_crs_code LIKE ?)" + filter + " " +
            "UNION " +
            "SELECT _id, station_name, station_crs_code, is_dlr, is_lu, is_group, possible_search_screen  , '2' AS orderCol " +
            "FROM Station " + 
            "WHERE (station_name LIKE ?)" + filter + " " +
            "UNION " +
            "SELECT  _id, station_name, station_crs_code, is_dlr, is_lu, is_group, possible_search_screen  , '3' AS orderCol " +
            "FROM Station " +
            "WHERE (station_name LIKE ? OR station_name LIKE ?)" + filter + " " +
            "ORDER BY orderCol, station_name" + ") AS s " +
            "GROUP BY s._id " +
            "ORDER BY min(s.orderCol) , station_name"; 
        } else {
        	q = "SELECT _id, station_name, station_crs_code, is_dlr, is_lu, is_group, possible_search_screen  " +
            "FROM " +
    		"(SELECT  _id, station_name, station_crs_code, is_dlr, is_lu, is_group, possible_search_screen  , '1' AS orderCol " +
    		"FROM Station " +
    		"WHERE (station_name LIKE ?)" + filter + " " +
    		"UNION " +
    		"SELECT  _id, station_name, station_crs_code, is_dlr, is_lu, is_group, possible_search_screen  , '2' AS orderCol " +
    		"FROM Station " +
    		"WHERE (station_crs_code LIKE ?)" + filter + " " +
    		"UNION " +
    		"SELECT  _id, station_name, station_crs_code, is_dlr, is_lu, is_group, possible_search_screen  , '3' AS orderCol " +
    		"FROM Station " +
    		"WHERE (station_name LIKE ? OR station_name LIKE ?)" + filter + " " +
    		"ORDER BY orderCol, station_name" + ") AS s " +
    		"GROUP BY s._id " +
    		"ORDER BY min(s.orderCol) , station_name";
        }
		Logger.d(TAG, "q=" + q);
        // Arguments bind in placeholder order: q1 to both prefix LIKEs, then like1 and like2 to
        // the word-start subquery, which holds for both query forms.
        return db.rawQuery(q, new String[] { q1, q1, like1, like2 });
    }
	
	/**
	 * Returns saved stations of one type that are not soft-deleted, joined from Station_Saved.
	 * Every extra condition is appended inside the ON clause, which is why the closing bracket is
	 * added only after them. The caller must close the cursor.
	 */
	public Cursor getStationsSaved(int type, boolean onlyTrainStations, Station ignoreStation) {
		String filter = " AND possible_search_screen!=1";
		if (onlyTrainStations) {
			filter = " AND possible_search_screen!=2";
		}
		String q = "SELECT s._id,s.station_name,s.station_crs_code FROM Station s INNER JOIN Station_Saved ss ON (deleted=0 AND s._id=ss.station_id AND ss.type=" + type;	
		String[] args = null;
		// The filter string is built above but appended only when onlyTrainStations is set, so
		// otherwise no possible_search_screen condition applies.
		if (onlyTrainStations)
			q += filter;
		// An ignored station is excluded by its CRS; if it is an LU or DLR station, every LU and
		// DLR station is excluded as well.
		if (ignoreStation != null) {
			q += " AND s.station_crs_code != ?";
			args = new String[] { String.valueOf(ignoreStation.getCRS()) };
			if (ignoreStation.getIsDLR() || ignoreStation.getIsLU()) {
				q += " AND s.is_lu" + "=0 AND s.is_dlr" + "=0";
			}
		}		
		q += ")";		
		// Recent stations are limited to the ten most recently viewed; other types come back
		// without ordering or limit.
		if (type == Station.TYPE_RECENT)
			q += " ORDER BY date_last_viewed DESC LIMIT 10"; 
		return db.rawQuery(q, args);
    }
	
	/**
	 * Recent stations with the flag columns the search list shows, read from Station_Saved with a
	 * LEFT JOIN and WHERE conditions rather than an ON clause; at most ten rows, newest first.
	 */
	public Cursor getStationsRecent(boolean onlyTrainStations, Station ignoreStation) {
		String q = "SELECT " +
							"s." + BaseColumns._ID + ", " +
							KEY_STATION_NAME + ", " +
							KEY_STATION_CRS_CODE + ", " +
							"is_dlr" + ", " +
							"is_lu" + ", " +
							"is_group" + ", " + 
							"possible_search_screen" + " " +
				" FROM Station_Saved ss LEFT JOIN Station s ON (s._id=ss.station_id)" +
				" WHERE deleted=0 AND ss.type=" + Station.TYPE_RECENT;
		String[] args = null;
		if (onlyTrainStations)
			q += " AND possible_search_screen!=2";
		if (ignoreStation != null) {
			q += " AND s.station_crs_code != ?";
			args = new String[] { String.valueOf(ignoreStation.getCRS()) };
			if (ignoreStation.getIsDLR() || ignoreStation.getIsLU()) {
				q += " AND s.is_lu" + "=0 AND s.is_dlr" + "=0";
			}
		}
		q += " ORDER BY date_last_viewed DESC LIMIT 10";
		return  db.rawQuery(q, args);
	}
	
	/**
	 * Takes the first saved home row and reloads the full station by its _id through the app's
	 * shared database, which also applies its saved flags; returns null when no home station is
	 * saved.
	 */
	public Station getHomeStation() {
		Station station = null;
		Cursor cursor = getStationsSaved(Station.TYPE_HOME, false, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			station = NREApp.getDatabase().loadStation(cursor.getInt(0));
		}
		if (cursor != null)
			cursor.close();
		return station;
	}
	
	/**
	 * Same steps as getHomeStation, for the work type.
	 */
	public Station getWorkStation() {
		Station station = null;
		Cursor cursor = getStationsSaved(Station.TYPE_WORK, false, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			station = NREApp.getDatabase().loadStation(cursor.getInt(0));
		}
		if (cursor != null)
			cursor.close();
		return station;
	}

	/**
	 * Distinct stations with a live saved row of type 1, 2 or 5, ordered by type and then name;
	 * the ignore rules match getStationsSaved.
	 */
	public Cursor getStationsFavourite(boolean onlyTrainStations, Station ignoreStation) {
		String q = "SELECT DISTINCT s._id,s.station_name,s.station_crs_code FROM Station s INNER JOIN Station_saved ss ON (deleted=0 AND s._id=ss.station_id AND ss.type IN (1,2,5)";
		if (onlyTrainStations) {
			// Rebuilds the same base query and then adds the train-only condition inside the ON
			// clause.
			q = "SELECT DISTINCT s._id,s.station_name,s.station_crs_code FROM Station s INNER JOIN Station_saved ss ON (deleted=0 AND s._id=ss.station_id AND ss.type IN (1,2,5)";
			q += " AND possible_search_screen!=2";			
		}
		String[] args = null;
		if (ignoreStation != null) {
			q += " AND s.station_crs_code != ?";
			args = new String[] { String.valueOf(ignoreStation.getCRS()) };
			if (ignoreStation.getIsDLR() || ignoreStation.getIsLU()) {
				q += " AND s.is_lu" + "=0 AND s.is_dlr" + "=0";
			}
		}
		q += ")";
		q += " ORDER BY ss.type, s.station_name";
		return db.rawQuery(q, args);
	}
	
	/**
	 * Stores one alarm row with the station id, the wake-up time as text with a numeric zone
	 * offset and the service hash that the load and delete methods look it up by. Returns false
	 * when insertOrThrow fails, because r stays -1.
	 */
	public boolean saveWakeUpAlarm(WakeUpAlarm alarm) {		
		// This pattern must match the one used for parsing in loadWakeUpAlarmByServiceHash, or
		// stored times cannot be read back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
		ContentValues initialValues = new ContentValues();
		long r = -1;
		initialValues.put("wake_up_station", alarm.getWakeUpStation().getId());
		initialValues.put("wake_up_time", sdf.format((alarm.getWakeUpTime())));
		initialValues.put("service_hash", alarm.getServiceHash());
		try {
			r = db.insertOrThrow("wake_up_alarm", null, initialValues);
			Logger.v(TAG, "Wake up alarm saved: " + alarm.toString());
		} catch (Exception e) {
			Logger.e(TAG, e.getStackTrace().toString());
		}
		return r != -1;
	}
	
	/**
	 * Fills the given alarm in place from the first row with its service hash; does nothing when
	 * the hash is null or no row matches. The time is set only if the stored station still loads
	 * as valid, and a parse failure leaves the time as it was.
	 */
	public void loadWakeUpAlarmByServiceHash(WakeUpAlarm alarm) {		
		if (alarm.getServiceHash() == null)
			return;
		Cursor cursor = null;
		String query = "SELECT wake_up_station, wake_up_time  " +
						" FROM wake_up_alarm" +
						" WHERE service_hash = ?";
		cursor = db.rawQuery(query, new String[] { alarm.getServiceHash() });
		if (cursor != null && cursor.moveToFirst()) {
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
			Station wakeUpStation = loadStation(cursor.getInt(0));		
			if (Station.isValid(wakeUpStation)) {
				alarm.setWakeUpStation(wakeUpStation);
				try {
					alarm.setWakeUpTime(sdf.parse(cursor.getString(1)));
				} catch (Exception e) {
					Logger.e(TAG, e.getStackTrace().toString());
				}
			}
		}
		if (cursor != null)
			cursor.close();
	}
	
	/**
	 * Deletes every row with the alarm's service hash; with a null hash nothing is deleted.
	 */
	public void deleteWakeUpAlarm(WakeUpAlarm alarm) {
		try {
			if (alarm.getServiceHash() != null) {				
				db.delete("wake_up_alarm", "service_hash= ? ", new String[] { alarm.getServiceHash() });
				Logger.v(TAG, "Wake up alarm deleted: " + alarm.toString());
			}
		} catch (Exception e) {
			Logger.e(TAG, "Cannot delete alarm: " + alarm.toString(), e);
		}
	}
	
	/**
	 * Uses the departing board type.
	 */
	public boolean saveStation(Station station, Station filterStation, int saveType, int myStationId) {
		return saveStation(station, filterStation, saveType, myStationId, Board.BoardType.DEPARTING);
	}
	
	/**
	 * saveStation gets its ContentValues through this method rather than constructing them
	 * directly.
	 */
	public ContentValues createContentValues() {
		return new ContentValues();
	}
	
	/**
	 * For home, work and recent live train types, the station's existing row of that type with
	 * filter 0 is first removed or flagged deleted through unsaveStation before the new values are
	 * written.
	 */
	@SuppressLint("UseSparseArrays")
	public boolean saveStation(Station station, Station filterStation, int saveType, int myStationId, Board.BoardType boardType) {
		// tries to insert; if the station is already saved (constraint violation) the existing entry is updated
		// a postcode station updates the existing entry for the same postcode and type if there is one
		// returns false if saving failed
		if (saveType == Station.TYPE_HOME || saveType == Station.TYPE_WORK || saveType == Station.TYPE_RECENT_LIVE_TRAIN)
			unsaveStation(station, null, saveType);
		Timestamp timestamp;
		long r = 0;
		ContentValues initialValues = createContentValues();
		initialValues.put("station_id", station.getId());
		// Arriving maps to flag 1, departing to 0 and any other board type also to 1;
		// retrieveBoardFromDB reads 1 back as arriving and anything else as departing.
		switch (boardType) {
		case ARRIVING:
			initialValues.put("depart_arrive_live_trains_flag", 1);
			break;
		case DEPARTING:
			initialValues.put("depart_arrive_live_trains_flag", 0);
			break;
		default:
			initialValues.put("depart_arrive_live_trains_flag", 1);
			break;
		}
		
		// A missing postcode, or the text "null", is stored as the placeholder "EMPTY" and written
		// back onto the station object too.
		if (station.getPostcode() == null || station.getPostcode().equalsIgnoreCase("null")) {
			station.setPostcode("EMPTY");
		}
		initialValues.put("postcode", station.getPostcode());
		initialValues.put("type", saveType);
		// The added flag marks rows still to be synced and is counted by countUnsyncedChanges:
		// rows given an nreStationId, and the recent and favourite types, start at 0; any other
		// type starts at 1.
		if (myStationId != -1) {
			initialValues.put("nreStationId", myStationId);
			initialValues.put("added", 0);

		} else if (saveType == Station.TYPE_RECENT || saveType == Station.TYPE_RECENT_LIVE_TRAIN || saveType == Station.TYPE_FAVOURITE) {
			initialValues.put("added", 0);
		} else {
			initialValues.put("added", 1);
		}
		initialValues.put("deleted", 0);
		// Filter id 0 means no live board filter; unsaveStation and loadStationSaved use the same
		// 0 when no filter station is given.
		if (filterStation != null && filterStation.getId() != null) {
			initialValues.put("live_board_filter_station", filterStation.getId());
		} else {
			initialValues.put("live_board_filter_station", 0);
		}
		// date_last_viewed is stored as Timestamp text, which the ORDER BY date_last_viewed
		// queries and the recent trimming compare.
		timestamp = new Timestamp(new Date().getTime());   		
		initialValues.put("date_last_viewed", timestamp.toString());
		try {
			// Ordinary stations rely on insertOrThrow: a constraint violation means the row exists
			// and is handled by the update in the SQLiteConstraintException branch.
			if (!station.isPostcodeMode()) {
				r = db.insertOrThrow("station_saved", null, initialValues);				
				Logger.v(TAG, "Station saved: " + station.toString() + "; type=" + saveType + "; nreStationId=" + myStationId);
			} else {
				// a postcode station already saved with this type is updated instead of inserted again
				boolean postcodeStationSaved = false;
				Cursor cursor = null;
				String query = "SELECT _id" +
								" FROM station_saved " +
								" WHERE deleted=0" + 
								" AND postcode = ?" + 
								" AND type = ? ";
				// Looks for a live row with the same postcode and type; if one exists the update
				// that follows matches postcode together with filter station, type and board flag,
				// otherwise a new row is inserted.
				cursor = db.rawQuery(query, new String[] {station.getPostcode(), Integer.toString(saveType)});
				if (cursor != null && cursor.moveToFirst()) {
					postcodeStationSaved = true;
				}
				if (cursor != null)
					cursor.close();
				if (postcodeStationSaved) {
					initialValues.put("date_last_viewed", timestamp.toString());
					db.update("station_saved", initialValues, "postcode = ?" + " AND live_board_filter_station=" + initialValues.get("live_board_filter_station") + " AND type=" + saveType + " AND depart_arrive_live_trains_flag=" + initialValues.get("depart_arrive_live_trains_flag"), new String[] { station.getPostcode() });
				}
				else 
					r = db.insertOrThrow("station_saved", null, initialValues);
			}
		} catch (SQLiteConstraintException e) {			
			Logger.v(TAG, "Station already saved: " + station.toString() + "; type=" + saveType + "; nreStationId=" + myStationId);
			initialValues.put("date_last_viewed", timestamp.toString());
			db.update("station_saved", initialValues, "station_id = " + station.getId() + " AND live_board_filter_station = " + initialValues.get("live_board_filter_station") + " AND type = " + saveType + " AND depart_arrive_live_trains_flag = " + initialValues.get("depart_arrive_live_trains_flag"), null);
		} catch (Exception e) {
			// a failure after a successful insert keeps the inserted row id
			if (r == 0)
				r = -1;
			Logger.e(TAG, e.getStackTrace().toString());
		}				
		// keep only the newest recent stations
		if (saveType == Station.TYPE_RECENT) {
			// deleteRecentStations keeps the newest rows of this type up to the limit and deletes
			// those after them.
			deleteRecentStations(Station.RECENT_LIMIT, saveType);
		} else if (saveType == Station.TYPE_RECENT_LIVE_TRAIN) {
			deleteRecentStations(Station.RECENT_LIVE_TRAIN_LIMIT, saveType);
		}
		// Raised whether or not saving succeeded.
		NREApp.setIsFavouriteChanged(true);
		return r != -1;
	}
	
	/**
	 * Links every station_saved row of this station id, of any type, to the given nreStationId and
	 * clears both added and deleted, which also restores soft-deleted rows.
	 */
	public void setMyStationId(int stationId, int myStationId) { 
		try {				
			ContentValues values = new ContentValues();
        	values.put("nreStationId", myStationId);
			values.put("added", 0);
			values.put("deleted", 0);
			db.update("station_saved", values, "station_id=" + stationId , null);
			Logger.v(TAG, "setNreStationId: station_id=" + stationId +  "; myStationId=" + myStationId);
		} catch (Exception e) {
			Logger.e(TAG, "Cannot setNreStationId: station_id=" + stationId +  "; myStationId=" + myStationId, e);
		}
	}
	
	/**
	 * Rows without an nreStationId (-1) are deleted outright, while linked rows are only flagged
	 * deleted=1 so getStationsDeleted and clearUnsyncedChanges can find them. Both paths match
	 * station id, type and filter id, where a missing filter station means 0; a null station or id
	 * returns at once.
	 */
	public void unsaveStation(Station station, Station filterStation, int unsaveType) {
		int stationIdFilter = 0;
		if (station == null || station.getId() == null)
			return;
		if (filterStation != null && filterStation.getId() != null) {
			stationIdFilter = filterStation.getId();
		}
		if (station.getNreStationId() == -1) { // not synced
			db.delete(
					"station_saved",
					"station_id=" + station.getId() + 
							" AND type=" + unsaveType + 
							" AND live_board_filter_station=" + stationIdFilter, 
					null);			
			NREApp.setIsFavouriteChanged(true);
			Logger.e(TAG, "Station deleted: " + station.toString() + "; type=" + unsaveType);
		} else {
			try { 
				ContentValues values = new ContentValues();
	        	values.put("deleted", 1);
				db.update(
						"station_saved", 
						values, 
						"station_id=" + station.getId() + 
								" AND type=" + unsaveType + 
								" AND live_board_filter_station=" + stationIdFilter, 
								null);
				Logger.e(TAG, "Station unsaved: " + station.toString() + "; type=" + unsaveType);
				NREApp.setIsFavouriteChanged(true);
			} catch (Exception e) {
				Logger.e(TAG, "Cannot unsave station: " + station.toString(), e);
			}
		}
	}
	
	/**
	 * Selects stations in a square box of half-width longDelta degrees around the point, applied
	 * to longitude and latitude alike, with no distance ordering. For longitude -0.1, latitude
	 * 51.5 and delta 0.05, rows with longitude between -0.15 and -0.05 and latitude between 51.45
	 * and 51.55 match.
	 */
	public Cursor getStationsNearest(double longitude, double latitude, double longDelta, boolean onlyTrainStations, Station ignoreStation) {
		// Coordinates are written into the SQL text inside brackets, so a negative value gives
		// longitude-(-0.1) rather than an invalid double minus.
		String q = "SELECT _id,station_name,station_crs_code,postcode,longitude,latitude, " + " is_lu, is_dlr, is_group, group_id" + " FROM Station LEFT JOIN Station_Group_Link ON _id = station_id WHERE ABS(longitude-(" + longitude + "))<" + longDelta + " AND ABS(latitude-(" + latitude + "))<" + longDelta;
		// Unlike getStationsSaved, the default possible_search_screen condition is applied
		// whenever onlyTrainStations is false.
		if (onlyTrainStations)
			q += " AND possible_search_screen!=2";
		else 
			q += " AND possible_search_screen!=1";
		String[] args = null;
		if (ignoreStation != null) {
			q += " AND station_crs_code != ?";
			args = new String[] { String.valueOf(ignoreStation.getCRS()) };
			if (ignoreStation.getIsDLR() || ignoreStation.getIsLU()) {
				q += " AND is_lu" + "=0 AND is_dlr" + "=0";
			}
		}
		
		return db.rawQuery(q, args);
	}
	
	/**
	 * Returns the _id of a live journey with the same endpoints and type, or 0 when none matches
	 * or an input is missing. Each endpoint matches by station id or by postcode, and a missing
	 * value is bound as the text "null".
	 */
	public long isJourneySaved(Journey journey, int type) {
		if (db == null || journey == null || journey.getStationFrom() == null || journey.getStationTo() == null)
			return 0;
		String subquery = "";
		String subselect = "";
		PostcodeJourneyPlanRequest.AdvancedMode advancedMode = journey.getAdvancedMode();
		// With both a via station and an advanced mode, the journey must also join a via_stations
		// row holding that station and the mode's ordinal.
		if (advancedMode != null && journey.getStationAdvanced() != null) {
			subquery = " JOIN via_stations ON journey._id = via_stations.journey_id ";
			subselect = " AND via_stations.via_station_id = ?" + " AND via_stations.advanced_mode = ? ";
		}
		String query = "SELECT _id" +
						" FROM journey " +
						subquery +
						" WHERE deleted=0" + 
						" AND (from_station = ?" + " OR from_postcode = ?" + ")" +
						" AND (to_station = ?" + " OR to_postcode = ?" + ")" +
						" AND type = ? " +
						subselect;
		Cursor cursor = null;
		String fastStationId = "null";
		if (journey.getStationFrom().getId() != null){
			fastStationId = Integer.toString(journey.getStationFrom().getId());
		}
		String fastPostcode = "null";
		if (journey.getStationFrom().getPostcode() != null){
			fastPostcode = journey.getStationFrom().getPostcode();
		}
		String toStationId = "null";
		if (journey.getStationTo().getId() != null){
			toStationId = Integer.toString(journey.getStationTo().getId());
		}
		String toPostcode = "null";
		if (journey.getStationTo().getPostcode() != null){
			toPostcode = journey.getStationTo().getPostcode();
		} 

		// Seven arguments when the via clause was added and five otherwise, matching the
		// placeholders in the query.
		if (journey.getAdvancedMode() != null && journey.getStationAdvanced() != null)
			cursor = db.rawQuery(query, new String[] { fastStationId, fastPostcode, toStationId, toPostcode, Integer.toString(type), Integer.toString(journey.getStationAdvanced().getId()), Integer.toString(journey.getAdvancedMode().ordinal()) });
		else
			cursor = db.rawQuery(query, new String[] { fastStationId, fastPostcode, toStationId, toPostcode, Integer.toString(type) });
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(0);
			cursor.close();
			return id;
		}
		if (cursor != null)
			cursor.close();
		return 0;
	}
	
	public boolean saveJourney(Journey journey, int type, long nreJourneyId) {
		// inserts the journey or updates it if it is already saved
		// returns true if saved
		
		if (db.isReadOnly())
			return false;
		// savedId keeps the lookup result: 0 leads to an insert, otherwise the existing row is
		// updated and id stays that row's _id.
		long id = isJourneySaved(journey, type);
		long savedId = id;
		// set once the journey row is written; later failures keep its id
		boolean journeyWritten = false;
		try {
			db.beginTransaction();   
			Timestamp timestamp;
			ContentValues initialValues = new ContentValues();
			initialValues.put("from_station", journey.getStationFrom().getId());
			initialValues.put("from_postcode", journey.getStationFrom().getPostcode());
			initialValues.put("to_station", journey.getStationTo().getId());		
			initialValues.put("to_postcode", journey.getStationTo().getPostcode());		
			initialValues.put("type", type);
			initialValues.put("deleted", 0);
			// As in saveStation, added=1 marks rows still to sync; journeys with a
			// favouriteJourneyId and recent journeys start at 0.
			if (nreJourneyId != -1) {
				initialValues.put("favouriteJourneyId", nreJourneyId);
				initialValues.put("added", 0);
			} else {
				if (type == Journey.TYPE_RCNT) {
					initialValues.put("added", 0);
				} else {
					initialValues.put("added", 1);
				}
			}
			timestamp = new Timestamp(new Date().getTime());   		
			initialValues.put("date_last_viewed", timestamp.toString());
			// Times are stored as epoch milliseconds and time modes as enum ordinals; getJourneys
			// reads the ordinals back with values(), so reordering TimeModeEnum changes the
			// meaning of stored rows.
			if (journey.getInwardTime() != null) {
				initialValues.put("inward_time", journey.getInwardTime().getTime());
			}
			if (journey.getOutwardTime() != null) {							
				initialValues.put("outward_time", journey.getOutwardTime().getTime());
			}
			if (journey.getInwardTimeMode() != null) {
				initialValues.put("inward_time_mode", journey.getInwardTimeMode().ordinal());
			}
			if (journey.getOutwardTimeMode() != null) {							
				initialValues.put("outward_time_mode", journey.getOutwardTimeMode().ordinal());
			}
			if (savedId == 0) {
				id = db.insertOrThrow("journey", null, initialValues);
			} else {
				db.update(
						"journey", 
						initialValues,
						"_id = " + id,
						null);	
			}
			journeyWritten = true;
			// A via row is written only for a newly inserted journey; updating an existing journey
			// leaves its via row as it is.
			if (id > 0) {
				if (savedId == 0 && journey.getStationAdvanced() != null){
					ContentValues viaStationValues = new ContentValues();
					viaStationValues.put("journey_id", id);
					viaStationValues.put("via_station_id", journey.getStationAdvanced().getId());
					viaStationValues.put("advanced_mode", journey.getAdvancedMode().ordinal());
					long s = db.insertOrThrow("via_stations", null, viaStationValues);
					if (s<=0){
						// Returning here leaves setTransactionSuccessful uncalled, so the journey
						// insert is rolled back.
						db.endTransaction();
						return false;
					}
				}
				db.setTransactionSuccessful();
			} else {
				db.endTransaction();
				return false;
			}
		} catch (SQLiteConstraintException e) {
			Logger.v(TAG, "Journey already saved: " + journey.toString() + "; type=" + type + "; favouriteJourneyId=" + nreJourneyId);
			id = journey.getId();
		} catch (Exception e) {
			if (!journeyWritten)
				id = -1;
			Logger.e(TAG, "Cannot save journey: " + journey.toString(), e);
		} finally {
			// Without setTransactionSuccessful, ending the transaction rolls back every write made
			// inside it.
			db.endTransaction();
		}

		// A positive id is stored on the journey, and saving a recent journey trims the recent
		// list to RECENT_LIMIT.
		if (id > 0) {
			journey.setId(id);
			Logger.v(TAG, "Journey saved: " + journey.toString() + "; type=" + type + "; favouriteJourneyId=" + nreJourneyId);
			// keep only the newest recent journeys
			if (type == Journey.TYPE_RCNT) {
				deleteRecentJourneys(Journey.RECENT_LIMIT);
			}
		}
		NREApp.setIsFavouriteChanged(true);
		// Any id other than -1 counts as saved.
		return id != -1;
	}
	
	/**
	 * Flags the journey row deleted=1 but removes its via_stations rows outright; a journey
	 * without an id is left untouched.
	 */
	public void deleteJourney(Journey journey) {
		Logger.e("db","deleteJourney()");
		try {
				Logger.e("db", "getId = "+journey.getId());
				Logger.e("db", "isFav = "+journey.isFavourite());
				if (journey.getId() != null) {
					ContentValues values = new ContentValues();
					values.put("deleted", 1);
					db.update(
							"journey", 
							values,
							"_id=" + journey.getId(), 
							null);							
					db.delete("via_stations", "journey_id=" + journey.getId(), null);
					Logger.e(TAG, "Journey deleted: " + journey.toString());
					NREApp.setIsFavouriteChanged(true);
				}
		} catch (Exception e) {
			Logger.e(TAG, "Cannot delete journey: " + journey, e);
		}
	}
	
	/**
	 * Hard-deletes every saved row sharing the station's nreStationId; stations without one (-1)
	 * are skipped.
	 */
	public void removeStation(Station station) {
		if (station.getNreStationId() != -1){
			Logger.v(TAG,"removing station=" + station.toString());
			db.delete("Station_saved", "nreStationId=" + station.getNreStationId(), null);
		}
	}
	
	/**
	 * Deletes recent journeys ranked after the newest offset rows by date_last_viewed. The
	 * subquery's LIMIT 100 caps each call: with offset 10, rows ranked 11 to 110 are deleted and
	 * any older ones remain.
	 */
	public void deleteRecentJourneys(int offset) {
		int affected = db.delete(
				"journey", 
				"_id IN ( SELECT _id FROM journey WHERE type = " + Journey.TYPE_RCNT + " ORDER BY date_last_viewed DESC LIMIT 100"+" OFFSET "+offset+")",
				null);
		Logger.v(TAG, "Journeys deleted: " + affected);
	}
	
	/**
	 * Same trimming as deleteRecentJourneys, for saved station rows of the given type.
	 */
	public void deleteRecentStations(int offset, int type) {
		int affected = db.delete(
				"station_saved", 
				"_id IN ( SELECT _id FROM station_saved WHERE type = " + type + " ORDER BY date_last_viewed DESC LIMIT 100"+" OFFSET "+offset+")",
				null);
		Logger.v(TAG, "Stations deleted, type " + type + ": " + affected);
	}
	
	/**
	 * Loads a live journey by id, or returns null. Each endpoint comes from its station id when
	 * present, else from a postcode-only Station in postcode mode; with neither, the endpoint
	 * stays unset. Time modes and via data are not read here.
	 */
	public Journey loadJourney(long id) {
		Cursor cursor = db.rawQuery("SELECT _id" + 
				",from_station" + 
				",to_station" + 
				",inward_time" + 
				",outward_time" + 
				",favouriteJourneyId" +
				", from_postcode" +
				", to_postcode" +
				" FROM journey" +		 
				" WHERE deleted=0" + 
				" AND _id" + 
				" = ?", 
				new String[] { Long.toString(id) });
		if (cursor != null && cursor.moveToFirst()) {
			Journey journey = new Journey();
			journey.setId(id);
			if ( ! cursor.isNull(1) ) {
				journey.setStationFrom(loadStation(cursor.getInt(1)));
			} else {
				if ( ! cursor.isNull(6) ) {
					// there was no id for this station but there was a post code
					Station fastStation = new Station();
					fastStation.setPostcode(cursor.getString(6));
					fastStation.setPostcodeMode(true);
					journey.setStationFrom(fastStation);
				}
			}
			if ( ! cursor.isNull(2) ) {
				journey.setStationTo(loadStation(cursor.getInt(2)));
			} else {
				if ( ! cursor.isNull(7) ) {
					// there was no id for this station but there was a post code
					Station fastStation = new Station();
					fastStation.setPostcode(cursor.getString(7));
					fastStation.setPostcodeMode(true);
					journey.setStationTo(fastStation);
				}
			}
			if ( ! cursor.isNull(3) ) {
				journey.setInwardTime(new Date(cursor.getLong(3)));
			}
			if ( ! cursor.isNull(4) ) {
				journey.setOutwardTime(new Date(cursor.getLong(4)));				
			}
			if (! cursor.isNull(5)) {
				journey.setNreJourneyId(cursor.getLong(5));
			}
			cursor.close();			
			Logger.v(TAG, "Journey loaded: " + journey.toString());
			return journey;
		}
		if (cursor != null)
			cursor.close();
		return null;
	}
	
	/**
	 * Builds the journey list for display: favourites only, newest viewed first, or all journeys
	 * ordered by type and then newest viewed. The LEFT JOIN supplies via_station_id and
	 * advanced_mode at indexes 8 and 9, null when a journey has no via row.
	 */
	public Journey [] getJourneys(boolean onlyFavorites) {
		String q = "SELECT _id" + 
		", from_station" + 
		", to_station" + 
		", inward_time" + 
		", outward_time" + 
		", inward_time_mode" + 
		", outward_time_mode" + 
		", type" + 
		", via_station_id" + 
		", advanced_mode" + 
		", favouriteJourneyId" +
		", from_postcode" +
		", to_postcode " +
		" FROM journey" +
		" LEFT JOIN via_stations" +
		" ON journey._id = via_stations.journey_id" +
		" WHERE journey.deleted=0 ";
		if (onlyFavorites) {
			q += "AND journey.type = " + Journey.TYPE_FAVR;
			q += " ORDER BY date_last_viewed DESC";
		} else {			
			q += "  ORDER BY type ASC"
			+ ", date_last_viewed DESC";
		}
		Cursor cursor = db.rawQuery(q, null);
		ArrayList<Journey> list = new ArrayList<Journey>();
		Journey [] journeys = new Journey [] {} ;
		ArrayList<String> uniqueList = new ArrayList<String>();
		if (cursor != null) {
			cursor.moveToFirst();	
			while( ! cursor.isAfterLast() ) {				
				String identifier = "";
				
				/**
				 * Using MD5 on the start station, end station, via station and travel mode to uniquely identify a journey plan for filtering.
				 */
				if ( ( ! cursor.isNull(8) ) && ( ! cursor.isNull(9) ) ){
					identifier = cursor.getInt(1) + "" + cursor.getInt(2) + "" + cursor.getInt(8) + "" + cursor.getInt(9);
					identifier = NREApp.md5(identifier);
				} else {
					identifier = cursor.getInt(1) + "" + cursor.getInt(2);
					identifier = NREApp.md5(identifier);
				} 		
				// if not already on the list add it.
				if ( ! uniqueList.contains(identifier)  ) {
					uniqueList.add(identifier);
					Journey j = new Journey();
					j.setId(cursor.getLong(0));					
					if ( ! cursor.isNull(1) ) {
						Station stationFrom = loadStation(cursor.getInt(1));
						loadStationSaved(stationFrom, null);
						j.setStationFrom(stationFrom);				
					} else {
						if ( ! cursor.isNull(11) ) {
							// there was no id for this station but there was a post code
							Station fastStation = new Station();
							fastStation.setPostcode(cursor.getString(11));
							fastStation.setPostcodeMode(true);
							j.setStationFrom(fastStation);
						} else {
							// continue bypasses the moveToNext at the end of the loop, so the
							// cursor must be advanced here to avoid reading the same row forever.
							cursor.moveToNext();
							continue;
						}
					}
					if ( ! cursor.isNull(2) ) {
						Station stationTo = loadStation(cursor.getInt(2));
						loadStationSaved(stationTo, null);
						j.setStationTo(stationTo);
					} else {
						if ( ! cursor.isNull(12) ) {
							// there was no id for this station but there was a post code
							Station fastStation = new Station();
							fastStation.setPostcode(cursor.getString(12));
							fastStation.setPostcodeMode(true);
							j.setStationTo(fastStation);
						} else {
							cursor.moveToNext();
							continue;
						}
					}
					if ( ! cursor.isNull(3) ) {
						j.setInwardTime(new Date(cursor.getLong(3)));
					}
					if ( ! cursor.isNull(4) ) {
						j.setOutwardTime(new Date(cursor.getLong(4)));
					}
					
					if (! cursor.isNull(5)) {
						// Stored ordinals index straight into values(), so a value outside the
						// enum's range throws.
						j.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.values()[cursor.getInt(5)]);
					}
					
					if (! cursor.isNull(6)) {
						j.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.values()[cursor.getInt(6)]);
					}
					if ( ! cursor.isNull(7) ) {
						// The type decides the favourite or recent flag; other types set neither.
						int saveType = cursor.getInt(7);
						if (saveType == Journey.TYPE_FAVR) {
							j.setFavourite(true);
						} else if (saveType == Journey.TYPE_RCNT) {
							j.setRecent(true);
						}
					}
					if ( ! cursor.isNull(8) ) {
						Station stationAdvanced = loadStation(cursor.getInt(8));
						loadStationSaved(stationAdvanced, null);
						j.setStationAdvanced(stationAdvanced);
					}
					if (!cursor.isNull(9)){
						j.setAdvancedMode(PostcodeJourneyPlanRequest.AdvancedMode.values()[cursor.getInt(9)]);
					}
					if (! cursor.isNull(10)) {
						j.setNreJourneyId(cursor.getLong(10));
					}
					list.add(j);
				}
				cursor.moveToNext();
			}
			cursor.close();
			journeys = list.toArray(journeys);
		}
		return journeys;
	}
	
	/**
	 * Boards for live saved rows excluding types 3, 5 and 6, one per station and filter pair,
	 * sorted by lowest type and then oldest viewed first; boards for recent live trains (type 6)
	 * are appended after them.
	 */
	public Board [] getStationsSavedAsBoards(boolean addSearchStation) { 			
		Board [] boards = new Board [] {};
		String q = "SELECT DISTINCT station_id,live_board_filter_station,depart_arrive_live_trains_flag FROM Station_saved WHERE deleted=0 AND type NOT IN (3, 5, 6)" + "GROUP BY station_id,live_board_filter_station ORDER BY min(type), date_last_viewed ASC";
		ArrayList<Board> list = retrieveBoardFromDB(q, addSearchStation);
		
		// handle recently live trains
		ArrayList<Board> listRecentLiveTrains = getRecentLiveTrainsStationsSavedAsBoards(addSearchStation);		
		list.addAll(list.size(), listRecentLiveTrains);
		return list.toArray(boards);
	}
	
	public ArrayList<Board> getRecentLiveTrainsStationsSavedAsBoards(boolean searchStationAdded) { 			
		// returns at most 5 recent live train boards
		ArrayList<Board> list = new ArrayList<Board>();
		ArrayList<Board> l = retrieveBoardFromDB("SELECT DISTINCT station_id,live_board_filter_station,depart_arrive_live_trains_flag FROM Station_saved WHERE deleted=0 AND type IN (6)" + " GROUP BY station_id,live_board_filter_station ORDER BY date_last_viewed DESC", searchStationAdded);
		// Removing at i and stepping i back rechecks the element that slid into position i.
		for(int i=0; i<l.size(); i++){
			
			//Remove the favourite live train, home and work stations
			if(l.get(i).getStationBoard().isFavouriteLiveTrain() || l.get(i).getStationBoard().isHome() || l.get(i).getStationBoard().isWork()){
				l.remove(i);
				i--;
			}
		}
		// Copies at most the first five remaining boards, which are in newest-viewed order.
		for (int i=0; i<5; i++) {
			if ( i < l.size() ) {
				list.add(l.get(i));
			} else {
				break;
			}
		}
		return list;
	}
	
	/**
	 * Expects query columns station_id, filter station id and board flag, and turns each row into
	 * a Board. Rows whose station does not load are skipped; with searchStationAdded set, group
	 * stations and stations whose type is not 1 are skipped too.
	 */
	public ArrayList<Board> retrieveBoardFromDB(String q, boolean searchStationAdded) {
		SQLiteCursor cursor = (SQLiteCursor)db.rawQuery(q, null);
		ArrayList<Board> list = new ArrayList<Board>();
		if (cursor != null && cursor.moveToFirst()) {
			//get from cursor to array list
			cursor.moveToFirst();	
			while( ! cursor.isAfterLast() ) {
				Station station = loadStation(cursor.getInt(0)); //station_id
				if (station != null && (!searchStationAdded || (!station.isGroup() && station.getType() == 1))) {
					Board b = new Board();
					// Flag 1 means arriving; a null or any other value means departing.
					if (! cursor.isNull(2) && cursor.getInt(2) == 1) {
						b.setBoardType(Board.BoardType.ARRIVING);
					} else {
						b.setBoardType(Board.BoardType.DEPARTING);
					}
					// A filter id above 0 makes a two-station board: when the filter station is
					// valid and differs from the board station, the favourite live train flag is
					// reset and re-read for that pair; a filter equal to the board station drops
					// the row. A filter that is not valid gives a plain board.
					if ( ! cursor.isNull(1) && cursor.getInt(1) > 0) {
						//station_id_filter	
						Station stationFilter = loadStation(cursor.getInt(1));
						if (Station.isValid(stationFilter)) {
							if (!stationFilter.getId().equals(station.getId())) {
								b.setStationDistant(stationFilter);
								station.setFavouriteLiveTrain(false);									
								loadStationSaved(station, stationFilter);
								b.setStationBoard(station);
								list.add(b);
							}
						} else {
							b.setStationBoard(station);
							list.add(b);
						}
					} else {
						b.setStationBoard(station);
						list.add(b);
					}
				}
				cursor.moveToNext();
			}
		}
		if (cursor!=null)
			cursor.close();
		return list;
	}
	
	/**
	 * Boards for live saved rows of type 4, each with its distant station when a filter id above 0
	 * is set. The flag maps 1 to arriving and 0 or any other value to departing; a null flag
	 * leaves the board type unset here.
	 */
	public Board [] getFavouriteLiveTrains(boolean searchStationAdded) {
		
		String q = "SELECT DISTINCT station_id,live_board_filter_station,depart_arrive_live_trains_flag FROM Station_Saved WHERE deleted=0 AND type = 4";
		
		SQLiteCursor cursor = (SQLiteCursor)db.rawQuery(q, null);
		Board [] boards = new Board [] {};
		if (cursor != null && cursor.moveToFirst()) {
  			//get from cursor to array list
			ArrayList<Board> list = new ArrayList<Board>(); 
			cursor.moveToFirst();	
			while( ! cursor.isAfterLast() ) {
				Station station = loadStation(cursor.getInt(0)); //station_id				
				if (!searchStationAdded || (!station.isGroup() && station.getType() == 1)) {
					Board b = new Board();
					if ( ! cursor.isNull(1) && cursor.getInt(1) > 0) {
						//station_id_filter	
						Station stationFilter = loadStation(cursor.getInt(1));
						b.setStationDistant(stationFilter);
						// The favourite flag is cleared before loadStationSaved re-reads the flags
						// for this station and filter pair.
						station.setFavourite(false);
						loadStationSaved(station, stationFilter);
					}
					if ( ! cursor.isNull(2) ) {
						switch (cursor.getInt(2)) {
						case 0:
							b.setBoardType(Board.BoardType.DEPARTING);
							break;
						case 1:
							b.setBoardType(Board.BoardType.ARRIVING);
							break;
						default:
							b.setBoardType(Board.BoardType.DEPARTING);
							break;
						}
					}
					b.setStationBoard(station);
					list.add(b);
				}
				cursor.moveToNext();
			}
			boards = list.toArray(boards);			
		} 
		if (cursor!=null)
			cursor.close();
		return boards;
	}
	
	/**
	 * Loads each distinct station saved as type 5 by its id; an id that no longer loads adds null
	 * to the array.
	 */
	public Station [] getFavouriteStations() {
		String q = "SELECT DISTINCT station_id FROM Station_saved WHERE deleted=0 AND type = 5";
		SQLiteCursor cursor = (SQLiteCursor)db.rawQuery(q, null);
		Station [] list = new Station [] {};
		if (cursor != null && cursor.moveToFirst()) {
  			//get from cursor to array list 
			ArrayList<Station> l = new ArrayList<Station>(); 
			cursor.moveToFirst();	
			while( ! cursor.isAfterLast() ) {
				Station s = loadStation(cursor.getInt(0)); //station_id				
				l.add(s);
				cursor.moveToNext();
			}
			list = l.toArray(list);			
		} 
		if (cursor!=null)
			cursor.close();
		return list;
	}
	
	/**
	 * True when any live saved row of a type other than 3 or any live journey exists; the journey
	 * table is queried only when no station row is found, and a null db gives false.
	 */
	public boolean hasLiveTrainsOrJourneys() {
		boolean hasEntries = false;
		Cursor cursor = null;
		if (db != null) {
			String q = "SELECT _id FROM Station_saved WHERE deleted=0 AND type != 3 LIMIT 1";
			cursor = (SQLiteCursor)db.rawQuery(q, null);
			if (cursor != null && cursor.getCount() > 0) {
				hasEntries = true;
			}
			if (cursor!=null)
				cursor.close();
			if (!hasEntries) {
				q = "SELECT _id FROM journey WHERE deleted=0 LIMIT 1";
				cursor = db.rawQuery(q, null);
				if (cursor != null && cursor.getCount() > 0) {
					hasEntries = true;
				}
				if (cursor!=null)
					cursor.close();
			}
		}
		return hasEntries;
	}
	
	/**
	 * Counts live type 5 rows, leaving out one station id; an id that matches no row counts them
	 * all.
	 */
	public int countFavouriteStations(int ignoreStationId) {
		String q = "SELECT COUNT(*) FROM Station_Saved WHERE deleted=0 AND type = 5 AND station_id != " + ignoreStationId;
		Cursor cursor = db.rawQuery(q, null);
		int count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		if (cursor!=null)
			cursor.close();
		return count;
	}
	
	/**
	 * Counts live type 4 rows, leaving out one station id.
	 */
	public int countFavouriteLiveTrains(int ignoreStationId) {
		String q = "SELECT COUNT(*) FROM Station_Saved WHERE deleted=0 AND type = 4 AND station_id != " + ignoreStationId;
		Cursor cursor = db.rawQuery(q, null);
		int count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		if (cursor!=null)
			cursor.close();
		return count;
	}
	
	/**
	 * Counts live favourite journeys, leaving out one journey id.
	 */
	public int countFavouriteJourneys(long ignoreJourneyId) {
		String q = "SELECT COUNT(*) FROM journey WHERE deleted=0 AND type = " + Journey.TYPE_FAVR + " AND _id != " + ignoreJourneyId;
		Cursor cursor = db.rawQuery(q, null);
		int count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		if (cursor!=null)
			cursor.close();
		return count;
	}
	
	/**
	 * Fills the given station in place from the Station row with its CRS; if it still has no name
	 * afterwards, the name comes from crs_map and becomes null when that table has no row either.
	 */
	public void loadStationByCRS(Station station) {
		if (station == null || station.getCRS() == null || station.getCRS().length() < 1)
			return;
		Cursor cursor = null;
		cursor = db.rawQuery("SELECT " + 
				stationColumns +
				" FROM Station LEFT JOIN Station_Group_Link ON _id = station_id" +
				" WHERE " + KEY_STATION_CRS_CODE + " = ?", 
				new String[] { station.getCRS() });
		if (cursor != null) {
			if (cursor.moveToFirst())
				setStationFromCursor(station, cursor);
			cursor.close();
		}
		if (station.getNameOnly() == null || station.getNameOnly().equals("")){
			station.setName(getNameByCRSMapping(station.getCRS()));
		}
	}
		
	/**
	 * Returns a new Station for the CRS, or null when the code is empty or not in Station; the
	 * crs_map name fallback applies only to a found row with no name.
	 */
	public Station getStationFromCRS(String crs){
		Station station = null;
		if (crs == null || crs.length() < 1)
			return station;
		Cursor cursor = null;
		cursor = db.rawQuery("SELECT " + 
				stationColumns +
				" FROM Station LEFT JOIN Station_Group_Link ON _id = station_id" +
				" WHERE " + KEY_STATION_CRS_CODE + " = ?", 
				new String[] { crs });
		if (cursor != null) {
			if (cursor.moveToFirst()){
				// Starts from an empty name and the CRS, then every column is overwritten from the
				// row.
				station = new Station("", crs);
				setStationFromCursor(station, cursor);
				if (station.getNameOnly() == null || station.getNameOnly().equals("")){
					station.setName(getNameByCRSMapping(station.getCRS()));
				}
			}
			cursor.close();
		}
		return station;
	}


	/**
	 * Fills each listed station in place by its CRS and returns a new list holding the same
	 * objects; stations not found keep their values, and an empty name is looked up in crs_map.
	 */
	public ArrayList<Station> loadStationListByCRS(ArrayList<Station> list){
		ArrayList<Station> stationList = new ArrayList<>();
		for (Station station : list){
			Cursor cursor = null;
			cursor = db.rawQuery("SELECT " +
							stationColumns +
							" FROM Station LEFT JOIN Station_Group_Link ON _id = station_id" +
							" WHERE " + KEY_STATION_CRS_CODE + " = ?",
					new String[]{station.getCRS()});
			if (cursor != null) {
				if (cursor.moveToFirst())
					setStationFromCursor(station, cursor);
				cursor.close();
			}
			if (station.getNameOnly().equals("")){
				station.setName(getNameByCRSMapping(station.getCRS()));
			}
			stationList.add(station);
		}
		return stationList;
	}
	
	/**
	 * Name from crs_map for the code, or null when no row exists.
	 */
	public String getNameByCRSMapping(String crs){
		String name = null;
		Cursor cursor = db.rawQuery("SELECT name FROM crs_map WHERE crs = ?", 
				new String[] { crs });
		if(cursor!=null && cursor.moveToFirst())
			name = cursor.getString(0);
		if (cursor!=null)
			cursor.close();
		return name;
	}
	
	/**
	 * station_name from Station for the code, or null when no row exists.
	 */
	public String getStationNameByCRSMapping(String crs){
		String name = null;
		Cursor cursor = db.rawQuery("SELECT station_name FROM Station WHERE station_crs_code = ?", 
				new String[] { crs });
		if(cursor!=null && cursor.moveToFirst())
			name = cursor.getString(0);
		if (cursor!=null)
			cursor.close();
		return name;
	}
			
	/**
	 * Builds a new Station from the row with this id and applies its saved flags with no filter;
	 * returns null for an unknown id.
	 */
	public Station loadStation(int id) {
		Cursor cursor = null;
		cursor = db.rawQuery("SELECT " + 
				stationColumns +
				" FROM Station LEFT JOIN Station_Group_Link ON _id = station_id" +
				" WHERE _id = ?", 
				new String[] { Integer.toString(id) });
		if (cursor != null && cursor.moveToFirst()) {
			Station station = createStationFromCursor(cursor);
			cursor.close();
			// The cursor is closed before loadStationSaved opens its own query.
			loadStationSaved(station, null);
			return station;
		}
		if (cursor != null)
			cursor.close();
		return null;
	}
	
	/**
	 * CRS takes priority over id when both are set; loadStationSaved runs either way and returns
	 * at once when the station has no id.
	 */
	public void loadStation(Station station) {
		if (station == null)
			return;
		if (station.getCRS() != null)
			loadStationByCRS(station);
		else if (station.getId() != null)
			loadStationById(station);		
		loadStationSaved(station, null);
	}
	
	/**
	 * Fills the station in place from the row with its id, doing nothing for a station that
	 * Station.isValid rejects.
	 */
	public void loadStationById(Station station) {
		if (!Station.isValid(station))
			return;
		Cursor cursor = null;
		cursor = db.rawQuery("SELECT " + 
				stationColumns +
				" FROM Station LEFT JOIN Station_Group_Link ON _id = station_id" +
				" WHERE _id = ?", 
				new String[] { Integer.toString(station.getId()) });
		if (cursor != null && cursor.moveToFirst()) {
			setStationFromCursor(station, cursor);
		} 
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Hard-deletes all saved stations, via rows, journeys and terms acceptance rows, leaving no
	 * soft-deleted rows behind to sync.
	 */
	public void clearFavouritesAndRecents() {
		db.delete("station_saved", null, null);
		db.delete("via_stations", null, null);
		db.delete("journey", null, null);
		db.delete("terms_and_conditions", null, null);
		NREApp.setIsFavouriteChanged(true);
	}
	
	// private - helper methods
	private void setStationFromCursor(Station station, Cursor cursor) {
		// Reads the stationColumns values by position onto an existing station.
		station.setId(cursor.getInt(0));
		station.setName(cursor.getString(1));
		station.setCRS(cursor.getString(2));
		station.setIsLU(cursor.getInt(3)>0 ? true : false);
		station.setIsDLR(cursor.getInt(4)>0 ? true : false);
		station.setGroup(cursor.getInt(5)>0 ? true : false);		
		station.setLongitude(cursor.getDouble(6));
		station.setLatitude(cursor.getDouble(7));		
		station.setAddressLine1(cursor.getString(8));
		station.setAddressLine2(cursor.getString(9));
		station.setAddressLine3(cursor.getString(10));
		station.setAddressLine4(cursor.getString(11));
		station.setAddressLine5(cursor.getString(12));
		station.setPostcode(cursor.getString(13));
		// A group station uses its own CRS as group CRS; a station with a group_id loads the group
		// station by that id to copy its CRS, which also loads that station's saved flags.
		if (station.isGroup()) {
			station.setGroupCRS(station.getCRS());
		} else if (cursor.getString(14) != null) {
			station.setGroupId(cursor.getLong(14));
			Station groupStation = loadStation(cursor.getInt(14));
			if (groupStation != null ) {
				station.setGroupCRS(groupStation.getCRS());
			}
		}
	}

	/**
	 * Reads the same columns as setStationFromCursor but builds a new Station through its full
	 * constructor, so the group CRS has to be found before construction.
	 */
	private Station createStationFromCursor(Cursor cursor) {
		String groupCRS = null;
		// a group uses its own CRS, a grouped station the CRS of its group
		if (cursor.getInt(5) > 0) {
			groupCRS = cursor.getString(2);
		} else if (cursor.getString(14) != null) {
			Station groupStation = loadStation(cursor.getInt(14));
			if (groupStation != null ) {
				groupCRS = groupStation.getCRS();
			}
		}		
		Station station = new Station(
				cursor.getInt(0), // id
				cursor.getString(1), // name
				cursor.getString(2), // crs
				cursor.getInt(3)>0 ? true : false, // lu
				cursor.getInt(4)>0 ? true : false, // dlr
				cursor.getInt(5)>0 ? true : false, // group
				cursor.getDouble(6), // longitude
				cursor.getDouble(7), // latitude
				cursor.getString(8), // address line 1
				cursor.getString(9), // address line 2
				cursor.getString(10), // address line 3
				cursor.getString(11), // address line 4
				cursor.getString(12), // address line 5
				cursor.getString(13), // post code
				groupCRS
		);						
		if (cursor.getString(14) != null)
			station.setGroupId(cursor.getLong(14));
		return station;
	}

	/**
	 * Sets flags on the station from every live station_saved row with its id and the filter id, 0
	 * without a filter. nreStationId is overwritten by each row, so the last row read wins; flags
	 * are only set to true here, never cleared.
	 */
	public void loadStationSaved(Station station, Station filterStation) {			
		if (station == null || station.getId() == null)
			return;
		int filterStationId = 0;
		if (filterStation != null && filterStation.getId() != null)
			filterStationId = filterStation.getId();
		Cursor cursor = db.rawQuery(
				"SELECT type, live_board_filter_station, nreStationId" +
				" FROM station_saved" +  
				" WHERE deleted=0" + 
				" AND station_id = ?" +
				" AND live_board_filter_station = ?", 
				new String[] { Integer.toString(station.getId()), Integer.toString(filterStationId) });
		if (cursor != null) {
			cursor.moveToFirst();
			while ( ! cursor.isAfterLast() ) {
				station.setNreStationId(cursor.getInt(2));
				switch (cursor.getInt(0)) {
				case Station.TYPE_HOME:
					station.setHome(true);
					break;
				case Station.TYPE_WORK:
					station.setWork(true);
					break;
				case Station.TYPE_FAVOURITE_STATION:
					station.setFavourite(true);
					// falls through
				case Station.TYPE_RECENT:
					station.setRecent(true);
					break;
				case Station.TYPE_FAVOURITE:
					// The query already limits rows to this filter id, so the comparison is made
					// against the same value.
					if (filterStation != null) {
						if (filterStation.getId() == cursor.getInt(1)) {
							// this station was saved as a favourite train for this board
							station.setFavouriteLiveTrain(true);
						}
					} else {
						station.setFavouriteLiveTrain(true);
					}
					break;
				case Station.TYPE_RECENT_LIVE_TRAIN:
					station.setRecentLiveTrain(true);
					break;
				default:
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}				
	}
	
	/**
	 * Sets nreStationId from live rows of the given type; with several rows the last one wins, and
	 * with none the station keeps its value.
	 */
	public void loadNreStationId(Station station, int type) { 
		if (!Station.isValid(station))
			return;
		Cursor cursor = db.rawQuery(
				"SELECT nreStationId" + 
				" FROM station_saved" +  
				" WHERE deleted=0" + 
				" AND station_id = ?" +
				" AND type = ?", 
				new String[] { Integer.toString(station.getId()), Integer.toString(type) });
		if (cursor != null) {
			cursor.moveToFirst();
			while ( ! cursor.isAfterLast() ) {
				station.setNreStationId(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();
		}				
	}
	
	/**
	 * Reads every reason code row into a new list; an empty table gives an empty list.
	 */
	public ReasonCodeList loadReasonCodeList() {
		Cursor cursor = null;
		cursor = db.rawQuery("SELECT code" + 
				", lateReason" +
				", cancReason " +
				" FROM reason_code_list", 
				null);
		ReasonCodeList rcl = new ReasonCodeList();
		if (cursor != null) {
			cursor.moveToFirst();
			while( ! cursor.isAfterLast() ) {
				rcl.add(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
				cursor.moveToNext();
			}
			cursor.close();			
		}
		return rcl;
	}
	
	/**
	 * Decides whether a received message matches something stored: messages of type "LRA" must
	 * match a virtual alert by origin and destination CRS, other messages an alert by station ids
	 * and exact departure time. An exception in the second path returns false, while an unparsable
	 * date or an unknown station returns true.
	 */
	public boolean isCloudMessageAllowed(CloudMessage cm) {
		String originStationCRS = cm.get("data_jo");
		String destinationStationCRS = cm.get("data_jd");		
		String query;
		Cursor cursor;
		if (  cm.get("data_t") != null && cm.get("data_t").equals("LRA") ) {
			query = "SELECT * FROM virtual_alerts" +
					" WHERE " + "origin_station_crs= ? AND destination_station_crs = ?";
			cursor = db.rawQuery(query, new String[] { String.valueOf(originStationCRS), String.valueOf(destinationStationCRS) });
		} else {		
			Calendar reference = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
			try {
				// data_dd is read as a two-digit day, one separator character and a three-letter
				// month name: "05 Mar" gives day "05" and month "03". A month name not listed is
				// passed on unchanged and fails the parse.
				String month = cm.get("data_dd").substring(3);
				if (month.equals("Jan")) {
					month = "01";
				} else if (month.equals("Feb")) {
					month = "02";
				} else if (month.equals("Mar")) {
					month = "03";
				} else if (month.equals("Apr")) {
					month = "04";
				} else if (month.equals("May")) {
					month = "05";
				} else if (month.equals("Jun")) {
					month = "06";
				} else if (month.equals("Jul")) {
					month = "07";
				} else if (month.equals("Aug")) {
					month = "08";
				} else if (month.equals("Sep")) {
					month = "09";
				} else if (month.equals("Oct")) {
					month = "10";
				} else if (month.equals("Nov")) {
					month = "11";
				} else if (month.equals("Dec")) {
					month = "12";
				}
				String day = cm.get("data_dd").substring(0, 2);
				// The year is the current year in London time and data_dt is read as four digits
				// HHmm; for "05 Mar" and "0915" the text becomes the current year, then -03-05
				// 0915, parsed in DateUtils.DEFAULT_TIME_ZONE.
				String ddMMyyyy = reference.get(Calendar.YEAR) + "-" + month + "-" + day + " " + cm.get("data_dt");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmm", Locale.UK);
				sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
				// Parsing with a ParsePosition returns null instead of throwing, which the check
				// below turns into true.
				Date scheduled_departure = sdf.parse(ddMMyyyy, new ParsePosition(0));
				if (scheduled_departure == null)
					return true;
				Station originStation = NREApp.getDatabase().getStationFromCRS(originStationCRS);
				if (!Station.isValid(originStation))
					return true;
				Station destinationStation = NREApp.getDatabase().getStationFromCRS(destinationStationCRS);
				if (!Station.isValid(destinationStation))
					return true;
				// departure_time holds epoch milliseconds as written by setAlert, so the departure
				// must match to the millisecond.
				query = "SELECT * FROM alerts" + 
						" WHERE origin_station= " + originStation.getId() +
						" AND destination_station = " + destinationStation.getId() +
						" AND departure_time = " + scheduled_departure.getTime();
				cursor = db.rawQuery(query, null);
			} catch (Exception e) {
				return false;
			}
		}
		Boolean b = false;
		if (cursor != null && cursor.getCount() != 0)
			b = true;
		if (cursor != null)
			cursor.close();
		return b;
	}
	
	/**
	 * Copies the fixed set of data_ keys into a new cloud_message row inside a transaction.
	 * Returns false when the database is read-only or the insert fails.
	 */
	public boolean saveCloudMessage(CloudMessage cm) {
		if (db.isReadOnly())
			return false;
		long r = -1;
		try {
			db.beginTransaction();
			ContentValues initialValues = new ContentValues();
			initialValues.put("data_m", cm.get("data_m"));
			initialValues.put("data_t", cm.get("data_t"));
			initialValues.put("data_jo", cm.get("data_jo"));
			initialValues.put("data_jd", cm.get("data_jd"));
			initialValues.put("data_o", cm.get("data_o"));
			initialValues.put("data_d", cm.get("data_d"));
			initialValues.put("data_ss", cm.get("data_ss"));
			initialValues.put("data_dd", cm.get("data_dd"));
			initialValues.put("data_dt", cm.get("data_dt"));
			initialValues.put("data_a", cm.get("data_a"));
			initialValues.put("data_dy", cm.get("data_dy"));
			initialValues.put("data_v", cm.get("data_v"));
			initialValues.put("data_l", cm.get("data_l"));
			initialValues.put("data_u", cm.get("data_u"));
			// Epoch seconds, unlike the millisecond times used for alerts, because the cloud
			// message queries compare this column through datetime(...,'unixepoch').
			initialValues.put("received_timestamp", new Date().getTime()/1000);
			r = db.insertOrThrow("cloud_message", null, initialValues);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.d(TAG, "Cannot save CloudMessage=" + cm, e);
		} finally {
			db.endTransaction();
		}
		if (r>0) {
			Logger.v(TAG, "CloudMessage saved; _id=" + r);
		} 
		return r != -1;
	}
	
	/**
	 * Returns messages received within the last day, newest first. Every column other than _id is
	 * put into the message as text under its column name, received_timestamp included.
	 */
	public ArrayList<CloudMessage> getCloudMessages() {
		ArrayList<CloudMessage> list = new ArrayList<CloudMessage>();
		if (db != null) {
			String query = "SELECT * FROM cloud_message" +
					" WHERE datetime(received_timestamp,'unixepoch') > datetime('now','-1 day')" +
					" ORDER BY received_timestamp DESC";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				cursor.moveToFirst();	
				while( ! cursor.isAfterLast() ) {
					CloudMessage cm = new CloudMessage();
					for (int i=0; i<cursor.getColumnCount(); i++) {
						String columnName = cursor.getColumnName(i);
						if (columnName.equals(BaseColumns._ID)) {
							cm.setId(cursor.getLong(i));
						} else {
							cm.put(columnName, cursor.getString(i));
						}
					}
					list.add(cm);
					cursor.moveToNext();
				}
				cursor.close();			
			}
		}
		return list;
	}
	
	/**
	 * Counts messages in the same one-day window that getCloudMessages reads.
	 */
	public int countCloudMessages() {
		int count = 0;	
		if (db != null) {
			String query = "SELECT COUNT(*) FROM cloud_message" +
					" WHERE datetime(received_timestamp,'unixepoch') > datetime('now','-1 day')";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Counts every alert row; a failing query is logged and gives 0.
	 */
	public int countAlerts(){
		int count = 0;
		try {
			if(db != null){
				String query = "SELECT COUNT(*) FROM alerts";
				Cursor cursor = db.rawQuery(query, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						count = cursor.getInt(0);
					cursor.close();
				}
			}
		} catch (Exception e) {
			Logger.e(TAG,"An exception has been thrown while counting alerts", e);
		}
		return count;
	}
	
	/**
	 * Deletes messages older than one day; a message exactly one day old is neither read nor
	 * deleted, since both comparisons are strict.
	 */
	public void clearExpiredAlertMessages() {
		if (db != null) {
			String selection = "datetime(received_timestamp,'unixepoch') < datetime('now','-1 day')";
			int deletedRows = db.delete("cloud_message", selection, null);
			if(deletedRows > 0)
				Logger.v(TAG, deletedRows + " cloud messages was deleted.");
		}
	}

	/**
	 * Removes saved data that points at station ids no longer in Station: saved station rows
	 * first, then journeys with their via rows, then virtual alerts with their alerts and lora
	 * alerts. An exception stops the remaining steps and is only logged.
	 */
	public void clearSavedData() {
		try {
			List<Integer> allSavedStationsId = getAllSavedStationsId();
			for (Integer id : allSavedStationsId){
				if(!isStationInDb(id)){
					removeSavedStation(id);
				}
			}
			clearSavedJourneys();
			clearAlerts();
			Logger.i(TAG, "Cleared saved data");
		} catch (Exception e) {
			Logger.e(TAG,"An exception has been thrown while clearing up data", e);
		}
	}
	
	/**
	 * Collects virtual alerts whose origin or destination station id is missing from Station,
	 * removing saved rows for that station id on the way, and deletes the collected alerts once
	 * the scan ends.
	 */
	private void clearAlerts() {
		if(db!=null)
		{
			String query = "SELECT _id, origin_station, destination_station FROM virtual_alerts";
			Cursor cursor = db.rawQuery(query, null);
			if(cursor != null)
			{
				// A set, so an alert missing both stations is removed only once.
				Set<Integer> idList = new HashSet<>();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
					Integer virtualId = cursor.getInt(0);
					if(!cursor.isNull(1)){
						int stationId = cursor.getInt(1);
						if(!isStationInDb(stationId)){
							removeSavedStation(stationId);
							idList.add(virtualId);
						}
					}
					if(!cursor.isNull(2)){
						int stationId = cursor.getInt(2);
						if(!isStationInDb(stationId)){
							removeSavedStation(stationId);
							idList.add(virtualId);
						}
					}
				}
				removeSavedAlerts(idList);
				cursor.close();
			}
		}
	}

	/**
	 * For each virtual id, deletes the virtual alert row and then its alerts and lora alerts by
	 * virtual_id.
	 */
	private void removeSavedAlerts(Set<Integer> idList) {
		if(db != null){
			String sqlVirtual = "DELETE FROM virtual_alerts WHERE _id=";
			String sqlAlert = "DELETE FROM alerts WHERE virtual_id=";
            String sqlLora = "DELETE FROM lora_alerts WHERE virtual_id=";

            for(Integer id:idList){
				db.execSQL(sqlVirtual+id);
				db.execSQL(sqlAlert + id);
                db.execSQL(sqlLora+id);
				Logger.i(TAG, "Removed all alerts with ID: " +id);
			}
		}
	}

	/**
	 * Same scan for journeys, checking from, to and via station ids; a journey with several via
	 * rows appears once per row, which the set collapses.
	 */
	private void clearSavedJourneys() {
		if(db != null){
			String query = "SELECT _id, from_station, to_station" +
					", via_station_id" +
					" FROM journey LEFT JOIN via_stations ON journey._id = via_stations.journey_id";
			Cursor cursor = db.rawQuery(query, null);
			if(cursor != null){
				Set<Long> idList = new HashSet<>();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
					Long journeyId = cursor.getLong(0);
					if(!cursor.isNull(1)){
						int stationId = cursor.getInt(1);
						if(!isStationInDb(stationId)){
							removeSavedStation(stationId);
							idList.add(journeyId);
						}
					}
					if(!cursor.isNull(2)){
						int stationId = cursor.getInt(2);
						if(!isStationInDb(stationId)){
							removeSavedStation(stationId);
							idList.add(journeyId);
						}
					}
					if(!cursor.isNull(3)){
						int stationId = cursor.getInt(3);
						if(!isStationInDb(stationId)){
							removeSavedStation(stationId);
							idList.add(journeyId);
						}
					}
				}
				removeSavedJourneys(idList);
				cursor.close();
			}
		}
	}
	
	/**
	 * Deletes the via rows before the journey row for each id; these are hard deletes, unlike the
	 * flagging in deleteJourney.
	 */
	private void removeSavedJourneys(Set<Long> idList) {
		if(db!=null){
			String viaSql = "DELETE FROM via_stations WHERE journey_id = ";
			String sql = "DELETE FROM journey WHERE _id = ";
			for(Long id:idList){
				db.execSQL(viaSql+id);
				db.execSQL(sql+id);
				Logger.i(TAG, "Removed journey with ID: "+id);
			}
			
		}
	}

	/**
	 * Distinct station ids from every saved row, soft-deleted ones included; empty when db is
	 * null.
	 */
	private List<Integer> getAllSavedStationsId() {
		List<Integer> idList = new ArrayList<>();
		if (db != null) {
			String q = "SELECT DISTINCT station_id FROM Station_Saved";
			SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(q, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// get from cursor to array list
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int station_id = cursor.getInt(0); // station_id
						idList.add(station_id);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} else {
			Logger.e(TAG, "getAllSavedStations - database not initialized");
		}
		return idList;
	}

	/**
	 * Counts as present when db is null, so cleanup deletes nothing without a database; a null
	 * cursor counts as missing.
	 */
	private boolean isStationInDb(Integer id) {
		boolean exists = true;
		if(db != null){
			Cursor cursor = db.rawQuery("SELECT " +
							stationColumns +
							" FROM Station LEFT JOIN Station_Group_Link ON _id = station_id" +
							" WHERE _id = ?",
					new String[] { id.toString() });
			if (cursor != null){
				exists = cursor.moveToFirst();
				cursor.close();
			}
			else
				exists = false;
		}
		else Logger.e(TAG, "isStationInDb - database not initialized");
		return exists;
	}
	
	/**
	 * Hard-deletes every saved row of this station id, across all types.
	 */
	private void removeSavedStation(Integer id) {
		if (db != null) {
			db.delete("Station_Saved", "station_id=" + id, null);
			Logger.i(TAG, "Removed saved station = " + id.toString());
		} else
			Logger.e(TAG, "removeSavedStation - database not initialized");
	}

	
	/**
	 * Deletes by _id; a message without an id is skipped.
	 */
	public void deleteCloudMessage(CloudMessage cm) {
		Long id = cm.getId();
		if (id != null) {
			String selection = "_id=" + Long.toString(id);
			int deletedRows = db.delete("cloud_message", selection, null);
			if(deletedRows>0)
				Logger.v(TAG, "CloudMessage=[" + cm + "] has been deleted.");
		}
	}
	
	/**
	 * Inserts a new virtual alert when virtualId is -1 and returns its new _id, otherwise updates
	 * that row and returns the given id. The lora window times are written only on insert;
	 * updateVirtualAlertLora changes them later. Booleans are stored as "1" or "0", and -1 comes
	 * back when the database is read-only or the insert fails.
	 */
	public long setVirtualAlert(long virtualId, String originStationCRS, String destinationStationCRS, byte [] journeyPlans, int originStation, int destinationStation, int repeatDays, long departure, int numOfJourneyPlans, boolean isReturn, long loraStart, long loraEnd, long loraInwardStart, long loraInwardEnd, int latenessThreshold, int notificationWindowStart, int notificationWindowEnd, boolean loraOnly) {
		if (db.isReadOnly())
			return -1;
		long r = -1;
		try {
			db.beginTransaction();
			ContentValues initialValues = new ContentValues();
			initialValues.put("origin_station_crs", originStationCRS);
			initialValues.put("destination_station_crs", destinationStationCRS);
			// Stored as a blob that loadVirtualAlert turns back into an object through
			// NREApp.deserializeObject.
			initialValues.put("journey_plans", journeyPlans);
			initialValues.put("origin_station", originStation);
			initialValues.put("destination_station", destinationStation);
			initialValues.put("repeat_days", repeatDays);
			initialValues.put("departure_time", departure);
			initialValues.put("num_of_journey_plans", numOfJourneyPlans);
			initialValues.put("is_return", isReturn?"1":"0");
			initialValues.put("lateness_threshold", latenessThreshold);
			initialValues.put("notification_window_start",notificationWindowStart);
			initialValues.put("notification_window_end", notificationWindowEnd);
			initialValues.put("lora_only", loraOnly?"1":"0");
			
			if(virtualId == -1){
				initialValues.put("lora_start", loraStart);
				initialValues.put("lora_end", loraEnd);
				initialValues.put("lora_inward_start", loraInwardStart);
				initialValues.put("lora_inward_end", loraInwardEnd);
				virtualId = db.insertOrThrow("virtual_alerts", null, initialValues);
				r = virtualId;
			}
			else{
				r = virtualId;
				db.update("virtual_alerts", initialValues, "_id = " + virtualId, null);

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "Cannot save virtual alert", e);
		} finally {
			db.endTransaction();
		}
		if (r>0) {
			Logger.d(TAG, "Virtual alert saved; _id=" + virtualId);
			Logger.d(TAG, "Virtual alert saved; _id=" + virtualId +"; origin_station_crs = "+originStationCRS);
			Logger.d(TAG, "Virtual alert saved; _id=" + virtualId + "; destination_station_crs = " +destinationStationCRS);
		}
		return  r;
	
	}

	/**
	 * Writes only the inward or only the outward lora window. Returns true once the update runs
	 * without throwing, even when no row has that id.
	 */
	public boolean updateVirtualAlertLora(long virtualId, boolean inward, long loraStart, long loraEnd) {
		if (db.isReadOnly())
			return false;
		long r = -1;
		try {
			ContentValues initialValues = new ContentValues();
			if(inward){
					initialValues.put("lora_inward_start", loraStart);
					initialValues.put("lora_inward_end", loraEnd);
			}
			else{
					initialValues.put("lora_start", loraStart);
					initialValues.put("lora_end", loraEnd);
			}

			db.update("virtual_alerts", initialValues, "_id = " + virtualId, null);
			Logger.d(TAG, "Virtual alert updated; virtualId=" + virtualId);
			r=0;
		} catch (Exception e) {
			Logger.e(TAG, "Cannot update virtual alert; virtualId=" + virtualId, e);
		}
		return r!=-1;
	}

	/**
	 * Stores one lora alert linked to a virtual alert, with times in epoch milliseconds. With
	 * instantTrigger the expiration is the start time; otherwise it is the end time plus the
	 * constant 1384828928. Returns false when read-only or the insert fails.
	 */
	public boolean setLoraAlert(CreateVerifiedLoraAlertRequest res, long alertId, long virtualId, boolean inward, boolean instantTrigger) {
		if(db.isReadOnly())
			return false;
		long r=-1;
		try{
			db.beginTransaction();
			ContentValues initialValues = new ContentValues();
			initialValues.put("alert_id", alertId);
			initialValues.put("virtual_id", virtualId);
			initialValues.put("start_time", res.startTime.getTime());
			initialValues.put("end_time", res.endTime.getTime());

			initialValues.put("is_inward", inward?"1":"0");
			if(instantTrigger){
				initialValues.put("expiration_time", res.startTime.getTime());
			}
			else{
				initialValues.put("expiration_time", res.endTime.getTime() + 1384828928L);
			}
			r = db.insertOrThrow("lora_alerts", null, initialValues);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "Cannot save lora alert; alertId=" + alertId, e);
		} finally {
			db.endTransaction();
		}
		if (r>0) {
			Logger.d(TAG, "Lora alert saved; _id=" + r + "; alertId=" + alertId);
		}
		return r != -1;
	}

	/**
	 * Stores an alert for a journey plan and links it to a virtual alert; returns false without
	 * writing when either station has no id. With instantTrigger the expiration is the arrival
	 * time, otherwise the departure time plus the same constant as setLoraAlert.
	 */
	public boolean setAlert(JourneyPlan journeyPlan, long alertId, boolean instantTrigger, int repeatDays, long virtualId){
		if(db.isReadOnly())
			return false;
		if(journeyPlan.getFromStation().getId()==null || journeyPlan.getToStation().getId()==null )
			return false;
		long r=-1;
		try{
			db.beginTransaction();
			ContentValues initialValues= new ContentValues();
			initialValues.put("alert_id", alertId);
			initialValues.put("origin_station",journeyPlan.getFromStation().getId());
			initialValues.put("origin_postcode",journeyPlan.getFromStation().getId());
			initialValues.put("destination_station",journeyPlan.getToStation().getId());
			initialValues.put("destination_postcode",journeyPlan.getToStation().getId());
			initialValues.put("departure_time", journeyPlan.getDeparture().getTime());
			initialValues.put("arrival_time", journeyPlan.getArrival().getTime());
			initialValues.put("repeat_days", repeatDays);
			initialValues.put("virtual_id", virtualId);
			if(instantTrigger){
				initialValues.put("expiration_time", journeyPlan.getArrival().getTime());
			}
			else{
				initialValues.put("expiration_time", journeyPlan.getDeparture().getTime() + 1384828928L);
			}
			r= db.insertOrThrow("alerts", null, initialValues);
			db.setTransactionSuccessful();
		}catch(Exception e){
			Logger.e(TAG, "Cannot save alert; alertId=" +alertId, e);
		}finally{
			db.endTransaction();
		}
		if(r>0){
			Logger.d(TAG, "Alert saved; _id=" + r + "; alertId="+alertId);
		}
		return r != -1;
	}

	/**
	 * Cursor over every alert row; the caller must close it.
	 */
	public Cursor getAlerts() {
		Cursor c = db.rawQuery("SELECT * FROM alerts", null);
		return c;
	}

	/**
	 * repeat_days of 0 marks one-off alerts and above 0 repeating ones; this query and
	 * getVirtualAlertsRepeatingOnly return the same fourteen columns in the same order.
	 */
	public Cursor getVirtualAlertsOneOffOnly() {
		Cursor c = db.rawQuery("SELECT _id, origin_station_crs, destination_station_crs"
				+", origin_station, destination_station, repeat_days"
				+", departure_time, num_of_journey_plans"
				+", is_return, lora_start, lora_end"
                +",  lora_inward_start, lora_inward_end, lora_only"
                + " FROM virtual_alerts WHERE repeat_days = 0"
				, null);
		return c;
	}

	/**
	 * Repeating alerts, with the same columns as getVirtualAlertsOneOffOnly.
	 */
	public Cursor getVirtualAlertsRepeatingOnly() {
		Cursor c = db.rawQuery("SELECT _id, origin_station_crs, destination_station_crs"
                +", origin_station, destination_station, repeat_days"
                +", departure_time, num_of_journey_plans"
                +", is_return, lora_start, lora_end"
                +", lora_inward_start, lora_inward_end, lora_only"
                + " FROM virtual_alerts WHERE repeat_days > 0", null);
		return c;
	}

	/**
	 * True when an alert has the same station ids, departure and arrival times in epoch
	 * milliseconds and repeat days; false when any of those inputs is missing.
	 */
	public boolean isAlert(JourneyPlan journeyPlan, int repeatDays) {
		if(journeyPlan.getFromStation().getId() == null || journeyPlan.getToStation().getId() == null
				|| journeyPlan.getDeparture() == null || journeyPlan.getArrival() == null)
			return false;
		String[] args = {Integer.toString(journeyPlan.getFromStation().getId()),Integer.toString(journeyPlan.getToStation().getId()), Long.toString(journeyPlan.getDeparture().getTime()),Long.toString(journeyPlan.getArrival().getTime()),
				Integer.toString(repeatDays)};
		Cursor c= db.rawQuery("SELECT alert_id"
				+" FROM alerts" 
				+ " WHERE origin_station=? AND "+
				"destination_station=? AND "+
				"departure_time=? AND "+
				"arrival_time=? AND "+
				"repeat_days=?",
				args);
		boolean r=false;
		if(c != null){
			if(c.getCount()>0)
				r=true;
			c.close();
		}
		return r;
	}

	/**
	 * Cursor of alert_id, arrival_time and departure_time for one virtual alert; the caller must
	 * close it.
	 */
	public Cursor getAlertsByVirtualId(long virtualId) {
		String q = "SELECT alert_id, arrival_time, departure_time FROM alerts WHERE virtual_id="+virtualId;
		Cursor c= db.rawQuery(q, null);
		return c;
	}

	/**
	 * Both flags return every lora alert of the virtual alert, isTo only outward ones (is_inward
	 * 0), isBack only inward ones, and neither adds 0 = 1 so the cursor is empty.
	 */
	public Cursor getLoraAlertsByVirtualId(long virtualId, boolean isTo, boolean isBack) {
		String q = "SELECT alert_id FROM lora_alerts WHERE virtual_id="+virtualId +
                (isTo && isBack?"":(isTo?" AND is_inward = 0":(isBack?" AND is_inward = 1":" AND 0 = 1")));
		Cursor c= db.rawQuery(q, null);
		return c;
	}

	/**
	 * Cursor of all columns for one lora alert; the caller must close it.
	 */
	public Cursor getLoraAlert(long alertId){
		String q = "SELECT * FROM lora_alerts WHERE alert_id="+alertId;
		Cursor c = db.rawQuery(q, null);
		return c;
	}

	/**
	 * Fills the passed alert in place from its virtual_alerts row and returns the journey plans
	 * deserialised from the blob, or null when the id is not positive or no row exists. Lora
	 * window times of 0 or less are left unset.
	 */
	public Object loadVirtualAlert(AlertVirtual virtual) {
		if(virtual.getVirtualId() <=0)
			return null;
		AlertVirtual alert= null;
		String q = "SELECT * FROM virtual_alerts WHERE _id="+virtual.getVirtualId();
		Cursor c = db.rawQuery(q, null);
		if(c!=null && c.moveToFirst()){
			alert = virtual;
			alert.setDepartureTime(new Date(c.getLong(c.getColumnIndex("departure_time"))));
			alert.setOriginStation(loadStation(c.getInt(c.getColumnIndex("origin_station"))));
			alert.setDestinationStation(loadStation(c.getInt(c.getColumnIndex("destination_station"))));
			alert.setNumOfJourneyPlans(c.getInt(c.getColumnIndex("num_of_journey_plans")));
			alert.setReturn(c.getInt(c.getColumnIndex("is_return"))>0?true:false);
            long start = c.getLong(c.getColumnIndex("lora_start"));
            if(start > 0) {
                alert.setLoraStart(new Date(start));
            }
            long end = c.getLong(c.getColumnIndex("lora_end"));
            if(end > 0) {
                alert.setLoraEnd(new Date(end));
            }
            long startInward = c.getLong(c.getColumnIndex("lora_inward_start"));
            if(startInward > 0) {
                alert.setLoraInwardStart(new Date(startInward));
            }
            long endInward = c.getLong(c.getColumnIndex("lora_inward_end"));
            if(endInward > 0) {
                alert.setLoraInwardEnd(new Date(endInward));
            }

			alert.setLatenessThreshold(c.getInt(c.getColumnIndex("lateness_threshold")));
			alert.setNotificationWindowStart(c.getInt(c.getColumnIndex("notification_window_start")));
			alert.setNotificationWindowEnd(c.getInt(c.getColumnIndex("notification_window_end")));
			alert.setRepeatDays(c.getInt(c.getColumnIndex("repeat_days")));

			byte[] ba = c.getBlob(c.getColumnIndex("journey_plans"));
			Object o1 = NREApp.deserializeObject(ba);
			c.close();
			return o1;
		}
		if (c != null)
			c.close();
		return null;
	}

	/**
	 * Deletes by alert_id; a failure is logged and not rethrown.
	 */
	public void deleteAlert(long alertId) {
		try {
			db.delete(
					"alerts",
					"alert_id="+alertId,null);
			Logger.v(TAG,"Alert deleted: "+alertId);
		} catch (Exception e) {
			Logger.e(TAG,"Cannot delete alert: "+alertId, e);
		}
	}

	/**
	 * Deletes lora alerts by alert_id; a failure is logged and not rethrown.
	 */
	public void deleteLoraAlert(long alertId) {
		try {
			db.delete(
					"lora_alerts",
					"alert_id="+alertId,null);
			Logger.v(TAG,"Lora alert deleted: "+alertId);
		} catch (Exception e) {
			Logger.e(TAG,"Cannot delete lora alert: "+alertId, e);
		}
	}

	/**
	 * Deletes one virtual alert by _id, leaving its alerts and lora alerts in place.
	 */
	public void deleteVirtualAlert(long virtualId) {
		try {
			db.delete(
					"virtual_alerts",
					"_id="+virtualId, null);
			Logger.v(TAG, "Virtual alert deleted: " + virtualId);
		} catch (Exception e) {
			Logger.e(TAG, "Cannot delete virtual alert: " + virtualId, e);
		}
	}

	/**
	 * Number of Station rows; 0 when db is null or the query fails.
	 */
	public int countStations(){
		int count = 0;
		try {
			if(db!=null){
				Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Station", null);
				if(cursor != null){
					cursor.moveToFirst();
					count = cursor.getInt(0);
					cursor.close();
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
		return count;
	}

	/**
	 * Passes the current handle to the helper's upgrade step.
	 */
	public void upgradeDatabase() {
		mDatabaseOpenHelper.upgradeDatabase(db);
	}

	public long isStationPartOfGroup(Station station) {
		// will return the group id if the station is linked to a group
		// will return 0 if no such link exists or station is null
		if (station == null || station.getId() == null)
			return 0;
		Cursor cursor = null;
		String query = "SELECT group_id" + 
		" FROM Station_Group_Link" + 
		"  WHERE station_id" + 
		" = ?";
		cursor = db.rawQuery(query, new String[] { Integer.toString(station.getId()) });
		// If a station has several link rows, only the first is used.
		if (cursor != null && cursor.moveToFirst()) {
			long id = cursor.getLong(0);
			cursor.close();
			return id;
		}
		if (cursor != null)
			cursor.close();
		return 0;
	}

	/**
	 * True when the station has a live saved row of type 1, 2 or 5; a null id makes the condition
	 * station_id = null, which matches no row.
	 */
	public boolean isAlreadyFavouriteStation(Station s) {
		if (s == null)
			return false;
		String q = "SELECT station_id FROM Station_Saved"
										+ " WHERE deleted=0" + 
										" AND type" + 
										" IN (1,2,5)" +
							 	 " AND station_id = " + s.getId();									
		Cursor cursor = db.rawQuery(q, null); 
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return true;
		} else {
			if (cursor != null)
				cursor.close();
			return false;
		}
	}
	
	/**
	 * Sum of station_saved and journey rows flagged deleted or added, the rows still to be synced;
	 * a row with both flags counts once.
	 */
	public int countUnsyncedChanges() {
		String q = "SELECT * FROM station_saved" +
				" WHERE " +
				"deleted=1" +
				" OR " +
				"added=1";
		Cursor cursor = db.rawQuery(q, null);
		int count = cursor.getCount();
		cursor.close();
		
		q = "SELECT * FROM journey" +
				" WHERE " +
				"deleted=1" +
				" OR " +
				"added=1";
		
		 cursor = db.rawQuery(q, null);
		 count += cursor.getCount();
		 cursor.close();
		 
		 return count;
	}
	
	/**
	 * Loads each soft-deleted station and sets its nreStationId from the deleted row last, so the
	 * values read from live rows by loadStationSaved cannot overwrite it.
	 */
	public ArrayList<Station> getStationsDeleted() {
		String q = "SELECT DISTINCT station_id,nreStationId FROM station_saved WHERE deleted=1";
		SQLiteCursor cursor = (SQLiteCursor)db.rawQuery(q, null);
		ArrayList<Station> list = new ArrayList<Station>();
		if (cursor != null && cursor.moveToFirst()) {  			
			cursor.moveToFirst();	
			while( ! cursor.isAfterLast() ) {
				Station s = loadStation(cursor.getInt(0));
				loadStationSaved(s, null);
				s.setNreStationId(cursor.getInt(1));
				list.add(s);
				cursor.moveToNext();
			}
		} 
		if (cursor!=null)
			cursor.close();
		return list;
	}
	
	/**
	 * Hard-deletes saved rows of types 1, 2 and 5 and journeys of type 1; via rows go first
	 * because their subquery selects from the journey rows about to be deleted.
	 */
	public void clearFavourites() {
		Logger.v(TAG, "clearFavourites();");
		db.delete("Station_Saved", "type IN (1,2,5)", null);
		db.delete("via_stations", "journey_id IN (SELECT _id FROM journey j WHERE j.type=1)", null);
		db.delete("journey", "type=1", null);
		NREApp.setIsFavouriteChanged(true);
	}
	
	/**
	 * Hard-deletes soft-deleted rows; via rows are deleted before journeys because their subquery
	 * selects from the deleted journey rows.
	 */
	public void clearUnsyncedChanges() {		
		db.delete("Station_saved", "deleted=1", null);
		db.delete("via_stations", "journey_id IN (SELECT _id FROM journey j WHERE deleted=1)", null);
		db.delete("journey", "deleted=1", null);
		
	}
	
	/**
	 * Code from nlc_codes for the CRS, or null when no row exists.
	 */
	public String getNLC(String crs){
		String query = "SELECT nlc" +
				" FROM nlc_codes" +
				" WHERE crs = ?";
		Cursor c = db.rawQuery(query, new String[]{crs});
		String nlc = null;
		if (c != null && c.moveToFirst()) {
			nlc = c.getString(0);
			c.close();
		}
		if(c != null)
			c.close();
		return nlc;
	}
	
	/**
	 * Updates by the row _id, not by the alert_id that deleteAlert matches.
	 */
	public void updateAlert(int alertId, ContentValues values) {
		db.update("alerts", values, "_id = " + alertId, null);
	}

	/**
	 * True when a station with this CRS has a nonzero is_lts; the bare column in WHERE is tested
	 * as a truth value.
	 */
	public boolean checkLTSExists(String crs){
		boolean exists = false;
		String q = "SELECT is_lts FROM station WHERE station_crs_code = ? AND is_lts";
		Cursor cursor = db.rawQuery(q, new String[] { String.valueOf(crs) });
		if(cursor!=null){
			if(cursor.getCount()>0){
				exists =true;
			}
			cursor.close();
		}
		return exists;
	}


	/**
	 * Returns the highest accepted version. When the query throws an SQLiteException, such as for
	 * a missing table, the table is created, seeded with NREApp.getLastAcceptedVersionNumber() and
	 * that value is returned.
	 */
	public int latestTAndCAccepted() {
		int acceptedVersion;
		try {
			acceptedVersion = getLastSavedTermsAndConditionVersion();
		}catch (SQLiteException exception){
			db.execSQL(CREATE_TERMS_AND_CONDITIONS_TABLE);
			acceptedVersion = NREApp.getLastAcceptedVersionNumber();
			setLatestAcceptedTnC(acceptedVersion);
		}
		return acceptedVersion;
	}

	/**
	 * MAX gives one row even on an empty table, and its null value reads as 0 from getInt.
	 */
	private int getLastSavedTermsAndConditionVersion() {
		int version = 0;
		if (db != null) {
			String q = "SELECT MAX(latest_accepted) FROM terms_and_conditions";
			SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(q, null);
			if (cursor != null && cursor.moveToFirst())
				version = cursor.getInt(0);
			cursor.close();
		} else {
			Logger.e(TAG, "getLatestAcceptedTnC - database not initialized");
		}
		return version;
	}

	/**
	 * Appends a new row rather than updating, so the table keeps every accepted version and
	 * readers take the MAX; returns false when read-only or the insert fails.
	 */
	public boolean setLatestAcceptedTnC(int acceptedVersion) {
		if (db.isReadOnly())
			return false;
		long rowIndex = -1;
		try {
			db.beginTransaction();
			ContentValues initialValues = new ContentValues();
			initialValues.put("latest_accepted", acceptedVersion);
			rowIndex = db.insertOrThrow("terms_and_conditions", null, initialValues);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "Cannot save terms and conditions", e);
		} finally {
			db.endTransaction();
		}
		if (rowIndex > 0) {
			Logger.d(TAG, "T and C saved; _id=" + rowIndex);
		}
		return rowIndex != -1;
	}
}

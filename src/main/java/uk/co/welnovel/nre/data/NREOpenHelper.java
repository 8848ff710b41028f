/*
 * Creates, upgrades and fills the app's SQLite database, pairing the schema strings with importers
 * that load reference tables from CSV files packaged as raw resources. On a fresh install,
 * onCreate builds every table and index. It then starts one background thread that imports
 * stations, station group links, reason codes, NLC codes, LTS flags and the CRS map, in that
 * order. onUpgrade walks a chain of version steps, rebuilding and reimporting only the tables each
 * step touches, and always finishes by rebuilding the Station and station_info tables. Each start
 * method stores the database in a shared field before its thread starts, and every import and add
 * method writes through that field.
 */
package uk.co.welnovel.nre.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class NREOpenHelper extends SQLiteOpenHelper {

    private final Context mHelperContext;

    /**
     * Assigned only by the start methods and read by every import and add method, so one of the
     * start methods must have run before any of those are called. Each start method assigns it
     * before Thread.start, so the new thread sees the value. When onUpgrade calls several start
     * methods in turn, they all store the same database, and their threads may run at the same
     * time, each in its own transaction.
     */
    private SQLiteDatabase mDatabase;

    // key for the type of item stored
    static final String KEY_TYPE = "type";

    private static final String NLC_CODES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS nlc_codes (_id integer primary key autoincrement, crs text, nlc text);";

    /**
     * The unique index on crs makes a second row with the same CRS fail on insert, which
     * addNLCCode reports as -1.
     */
    private static final String NLC_CODES_TABLE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS nlc_codes_idx ON nlc_codes (crs)";

    private static final String LORA_ALERTS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS lora_alerts (_id integer primary key autoincrement, alert_id integer, virtual_id integer, start_time integer, end_time integer, is_inward boolean, expiration_time integer);";

    private static final String VIRTUAL_ALERTS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS virtual_alerts (_id integer primary key autoincrement,origin_station_crs text, destination_station_crs text, origin_station integer, destination_station integer,repeat_days integer, departure_time integer, num_of_journey_plans integer, journey_plans blob, is_return boolean, lora_start integer, lora_end integer, lora_inward_start integer, lora_inward_end integer, notification_window_start integer, notification_window_end integer, lateness_threshold integer, lora_only boolean);";

    /**
     * code is the integer primary key, so a repeated code in the CSV fails that row's insert
     * instead of adding a second entry.
     */
    private static final String REASON_CODES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS reason_code_list (code integer primary key,lateReason text,cancReason text)";

    private static final String CRS_MAP_TABLE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS crs_map_idx ON crs_map (crs)";

    private static final String LTS_CODES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS lts_codes (_id integer primary key autoincrement, lts text)";

    private static final String CRS_MAP_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS crs_map (_id integer primary key autoincrement, crs text, name text)";

    private static final String STATION_SAVED_TABLE_INDEX2 = "CREATE INDEX IF NOT EXISTS station_saved_idx2 ON Station_Saved (postcode)";

    /**
     * The index is unique over the three columns together, so the same station can be saved more
     * than once only with a different type or live board filter station.
     */
    private static final String STATION_SAVED_TABLE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS station_saved_idx ON Station_Saved(station_id, type, live_board_filter_station)";

    /**
     * The deleted, added, nreStationId, postcode and depart_arrive_live_trains_flag columns are
     * the ones onUpgrade steps add with ALTER TABLE, so fresh and upgraded databases end up with
     * the same column names.
     */
    private static final String STATION_SAVED_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Station_Saved (_id integer primary key autoincrement,  station_id integer, type integer, date_last_viewed INTEGER, live_board_filter_station INTEGER, deleted INTEGER DEFAULT 0, added INTEGER DEFAULT 0, nreStationId INTEGER DEFAULT -1, postcode TEXT, depart_arrive_live_trains_flag INTEGER DEFAULT 0);";

    private static final String STATION_GROUP_LINK_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Station_Group_Link (station_id integer, group_id integer, PRIMARY KEY (station_id, group_id));";

    /**
     * _id comes from the stations CSV rather than being generated, and the unique index on
     * station_crs_code makes a repeated CRS code fail its insert. is_lts is not filled from the
     * stations file; importLTSCodesFromCSV sets it afterwards.
     */
    private static final String STATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Station (_id integer primary key, station_crs_code text, station_name text, is_lu BOOLEAN, is_dlr BOOLEAN, is_group BOOLEAN, is_lts INTEGER BOOLEAN, longitude FLOAT, latitude FLOAT, address_line1 TEXT, address_line2 TEXT, address_line3 TEXT, address_line4 TEXT, address_line5 TEXT, postcode TEXT,possible_search_screen INTEGER);";

    /**
     * The column list is built from indices 0 to 16 of StationInfo's two name arrays: seventeen
     * boolean columns from DB_TAGS_ENABLED, then seventeen text columns from DB_TAGS_HTML, after
     * crs and last_updated. Adding a tag means extending this string as well as the arrays.
     */
    private static final String STATION_INFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS station_info (_id integer primary key autoincrement,crs text, last_updated bigint, "
            + StationInfo.DB_TAGS_ENABLED[0] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[1] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[2] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[3] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[4] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[5] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[6] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[7] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[8] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[9] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[10] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[11] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[12] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[13] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[14] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[15] + " boolean,"
            + StationInfo.DB_TAGS_ENABLED[16] + " boolean,"
            + StationInfo.DB_TAGS_HTML[0] + " text,"
            + StationInfo.DB_TAGS_HTML[1] + " text,"
            + StationInfo.DB_TAGS_HTML[2] + " text,"
            + StationInfo.DB_TAGS_HTML[3] + " text,"
            + StationInfo.DB_TAGS_HTML[4] + " text,"
            + StationInfo.DB_TAGS_HTML[5] + " text,"
            + StationInfo.DB_TAGS_HTML[6] + " text,"
            + StationInfo.DB_TAGS_HTML[7] + " text,"
            + StationInfo.DB_TAGS_HTML[8] + " text,"
            + StationInfo.DB_TAGS_HTML[9] + " text,"
            + StationInfo.DB_TAGS_HTML[10] + " text,"
            + StationInfo.DB_TAGS_HTML[11] + " text,"
            + StationInfo.DB_TAGS_HTML[12] + " text,"
            + StationInfo.DB_TAGS_HTML[13] + " text,"
            + StationInfo.DB_TAGS_HTML[14] + " text,"
            + StationInfo.DB_TAGS_HTML[15] + " text,"
            + StationInfo.DB_TAGS_HTML[16] + " text);";


	/**
	 * Only records the name and version from DatabaseConstants. SQLiteOpenHelper opens the file on
	 * the first getReadableDatabase or getWritableDatabase call, then calls onCreate for a new
	 * file or onUpgrade when the stored version is lower.
	 */
	public NREOpenHelper(Context context) {
		super(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.DATABASE_VERSION);
		mHelperContext = context;
	}

    private static final String STATION_TABLE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS station_idx ON Station(station_crs_code)";


	@Override
	public void onCreate(SQLiteDatabase db) {
        Logger.v(NREOpenHelper.class.getSimpleName(), "creating database");
		// Every statement uses IF NOT EXISTS, so tables that already exist keep their rows.
		db.execSQL(STATION_TABLE_CREATE);
		db.execSQL(STATION_GROUP_LINK_TABLE_CREATE);
		db.execSQL(STATION_TABLE_INDEX);
		db.execSQL(STATION_SAVED_TABLE_CREATE);
		db.execSQL(STATION_SAVED_TABLE_INDEX);
        db.execSQL(STATION_SAVED_TABLE_INDEX2);
		db.execSQL("CREATE TABLE IF NOT EXISTS journey (_id integer primary key autoincrement,from_station integer,from_postcode text,to_station integer,to_postcode text,outward_time integer,outward_time_mode integer,inward_time integer,inward_time_mode integer,type integer, date_last_viewed integer, deleted INTEGER DEFAULT 0, added INTEGER DEFAULT 0, favouriteJourneyId INTEGER DEFAULT -1);");
		db.execSQL("CREATE TABLE IF NOT EXISTS via_stations (journey_id integer,via_station_id integer, advanced_mode integer, PRIMARY KEY(journey_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS wake_up_alarm (wake_up_id integer primary key,wake_up_station integer,wake_up_time text,service_hash text);");
		db.execSQL("CREATE TABLE IF NOT EXISTS cloud_message (_id integer primary key autoincrement, received_timestamp integer, data_m text,data_t text,data_jo text,data_jd text,data_o text,data_d text,data_ss text,data_dd text,data_dt text,data_a text,data_dy text, data_v text, data_l text, data_u text);");
		db.execSQL("CREATE TABLE IF NOT EXISTS alerts (_id integer primary key autoincrement, alert_id integer, virtual_id integer,origin_station integer, origin_postcode text,destination_station integer, destination_postcode text,departure_time integer, arrival_time integer, expiration_time integer, repeat_days integer);");
		db.execSQL(NLC_CODES_TABLE_CREATE);
		db.execSQL("CREATE TABLE IF NOT EXISTS terms_and_conditions (latest_accepted integer);");
		db.execSQL(NLC_CODES_TABLE_CREATE);
		db.execSQL(NLC_CODES_TABLE_INDEX);
		db.execSQL(LORA_ALERTS_TABLE_CREATE);
		db.execSQL(VIRTUAL_ALERTS_TABLE_CREATE);
        db.execSQL(LTS_CODES_TABLE_CREATE);
        db.execSQL(STATION_INFO_TABLE_CREATE);
        db.execSQL(CRS_MAP_TABLE_CREATE);
        db.execSQL(CRS_MAP_TABLE_INDEX);
        db.execSQL(REASON_CODES_TABLE_CREATE);
		// Runs after all tables exist because the thread writes into Station, Station_Group_Link,
		// reason_code_list, nlc_codes and crs_map. onCreate returns without waiting for the import
		// to finish.
		startImportThread(db);
	}



    /**
     * Runs the six importers one after another on a new thread. Stations go first because
     * importLTSCodesFromCSV only updates Station rows that already carry the CRS code. An
     * IOException is rethrown unchecked, which ends the thread through its uncaught-exception
     * handler and skips every importer after the failing one.
     */
    protected void startImportThread(final SQLiteDatabase db) {
        mDatabase = db;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    importStationsFromCSV();
                    importStationsGroupsLinksFromCSV();
                    importReasonCodeListFromCSV();
                    importNLCCodesListFromCSV();
                    importLTSCodesFromCSV();
                    importCRSMapListFromCSV();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
       });
       t.start();
    }

    /**
     * Reimports the stations file and then the LTS flags, in that order because the LTS step
     * updates the Station rows just inserted. createStationAndStationInfoTables calls this right
     * after recreating Station.
     */
    protected void startImportStationsOnly(final SQLiteDatabase db) {
        mDatabase = db;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    importStationsFromCSV();
                    importLTSCodesFromCSV();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        t.start();
    }

    /**
     * Used by the upgrade step for versions 8 to 10, right after crs_map is created.
     */
    protected void startImportCRSMapOnly(final SQLiteDatabase db) {
        mDatabase = db;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    importCRSMapListFromCSV();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        t.start();
    }

	
	/**
	 * Load in stations from the comma-separated-values file.
	 */
	protected void importStationsFromCSV() throws IOException {

        // Reads the first row as headings, then inserts one Station row per CSV row inside a
        // single transaction. The transaction is marked successful only after the last row, so a
        // row that throws, for example a non-numeric column 14 making Integer.parseInt fail, rolls
        // back every station from the file.
        Logger.i("NREDatabase", "importing stations from CSV file");
		// where is the data stored
        InputStream source = mHelperContext.getResources().openRawResource(R.raw.stations_full);

		BufferedReader reader = new BufferedReader(new InputStreamReader(source));
		CSVReader csvReader = new CSVReader(reader);
		String[] row = null;

		// The finally block ends this transaction and closes the CSVReader, which also closes the
		// wrapped resource stream.
		mDatabase.beginTransaction();
		// step over the headings
		csvReader.readNext();
		try {

			// keep going until finished
			while ((row = csvReader.readNext()) != null) {
                // Rows with fewer than two fields, such as a blank line, are skipped. Any other
                // row must have at least 15 fields, since indices 0 to 14 are read.
                if (row.length<2){
                    continue;
                }
				// Expected column order: id, CRS code, name, LU, DLR, group, latitude, longitude,
				// five address lines, postcode, search screen flag.
				long id = addStation(row[0].trim(), row[1].trim(), row[2].trim(), row[3].trim(), row[4].trim(), row[5].trim(), row[6].trim(), row[7].trim(),row[8].trim(),row[9].trim(),row[10].trim(),row[11].trim(),row[12].trim(),row[13].trim(),Integer.parseInt(row[14].trim()));

                // SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a
                // constraint, such as a repeated _id or CRS code. That row is logged and skipped
                // while the rest of the file carries on.
                if (id < 0) {
                    Logger.e("NREDatabase", "unable to import station: " + row[0].trim() + "Station name =" + row[2].trim());
                }

			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
			csvReader.close();
		}
	}

    /**
     * Loads station-to-group pairs, skipping a heading row first like the stations importer. The
     * pair is the table's primary key, so a repeated pair fails its insert and is logged and
     * skipped.
     */
    private void importStationsGroupsLinksFromCSV() throws IOException {

        // where is the data stored
        InputStream source = mHelperContext.getResources().openRawResource(R.raw.group_station_link);
        BufferedReader reader = new BufferedReader(new InputStreamReader(source));
        CSVReader csvReader = new CSVReader(reader);
        String[] row = null;

        mDatabase.beginTransaction();
        // step over the headings
        csvReader.readNext();
        try {

            // keep going until finished
            while ((row = csvReader.readNext()) != null) {
                if (row.length<2){
                    continue;
                }
                long id = addStationGroupLink(row[0].trim(), row[1].trim());
                if (id < 0) {
                    Logger.e("NREDatabase", "unable to import group link: " + row[0].trim() + row[1].trim());
                }

            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            csvReader.close();
        }
    }

	/**
	 * Add a station to the database. Empty lu/dlr/group values are stored as "0".
	 * 
	 * @return rowId or -1 if failed
	 */
	public long addStation(String id, String CrsCode, String name, String lu, String dlr, String group, String latitude, String
                           longitude, String line1, String line2, String line3, String line4, String line5, String postcode, int
                           possibleSearchScreen)
	{

		ContentValues initialValues = new ContentValues();

        // Example: a row with an empty LU field and "1" for DLR stores is_lu "0" and is_dlr "1".
        String luValue = lu.length() == 0 ? "0" : lu;
        String dlrValue = dlr.length() == 0 ? "0" : dlr;
        String groupValue = group.length() == 0 ? "0" : group;

		// Values are put as strings; SQLite's column affinity stores the id as an integer in the
		// integer primary key.
		initialValues.put("_id", id);
		initialValues.put("station_name", name);
		initialValues.put("station_crs_code", CrsCode);
        initialValues.put("is_lu", luValue);
        initialValues.put("is_dlr", dlrValue);
        initialValues.put("is_group", groupValue);
        initialValues.put("longitude", longitude);
        initialValues.put("latitude", latitude);
        initialValues.put("address_line1", line1);
        initialValues.put("address_line2", line2);
        initialValues.put("address_line3", line3);
        initialValues.put("address_line4", line4);
        initialValues.put("address_line5", line5);
        initialValues.put("postcode", postcode);
        initialValues.put("possible_search_screen", possibleSearchScreen);

		// For this table the returned rowid equals the id passed in, since _id is the integer
		// primary key.
		long id_long = mDatabase.insert("Station", null, initialValues);

		return id_long;
	}



    /**
     * Neither id is checked against Station; the link table declares no foreign key.
     */
    public long addStationGroupLink(String staId, String groupId)
    {

        ContentValues initialValues = new ContentValues();

        initialValues.put("station_id", staId);
        initialValues.put("group_id", groupId);


        long id_long = mDatabase.insert("Station_Group_Link", null, initialValues);

        return id_long;
    }

    /**
     * Used by the upgrade step that drops and recreates reason_code_list.
     */
    protected void startReasonCodeListImportThread(final SQLiteDatabase db) {
        mDatabase = db;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    importReasonCodeListFromCSV();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        t.start();
    }

    /**
     * Used by both upgrade steps that drop and recreate nlc_codes.
     */
    protected void startNLCCodesListImportThread(final SQLiteDatabase db) {
        mDatabase = db;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    importNLCCodesListFromCSV();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        t.start();
    }

    protected void importNLCCodesListFromCSV() throws IOException {

        // Unlike the stations and group link importers, this skips no heading row. Every row with
        // two or more fields is tried as a CRS code in column 0 and an NLC code in column 1.
        Logger.i("NREDatabase", "importing NLC codes list from CSV file");
        // where is the data stored
        InputStream source = mHelperContext.getResources().openRawResource(R.raw.nlc_codes);
        BufferedReader reader = new BufferedReader(new InputStreamReader(source));
        CSVReader csvReader = new CSVReader(reader);
        String[] row = null;

        mDatabase.beginTransaction();
        try {

            // keep going until finished
            while ((row = csvReader.readNext()) != null) {
                if (row.length<2){
                    continue;
                }
                long id = addNLCCode(row[0].trim(), row[1].trim());
                if (id < 0) {
                    Logger.e("NREDatabase", "unable to import nlc code: " + row[0].trim() + "; " + row[1].trim());
                }

            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            csvReader.close();
        }
    }

    /**
     * Starts a thread that imports the CRS map list.
     * @param db
     */
    private void startCRSMapListImportThread(final SQLiteDatabase db) {

        mDatabase = db;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    importCRSMapListFromCSV();
                } catch (IOException e){
                    throw new RuntimeException(e);
                }
            }
        });
        t.start();
    }

    protected void importCRSMapListFromCSV() throws IOException {

        // Also skips no heading row. Column 0 is passed as the name and column 1 as the CRS code,
        // matching addCRSMap's parameter order.
        Logger.i("NREDatabase", "importing CRS map list from CSV file");
        // where is the data stored
        InputStream source = mHelperContext.getResources().openRawResource(R.raw.empty_crs_mapping);
        BufferedReader reader = new BufferedReader(new InputStreamReader(source));
        CSVReader csvReader = new CSVReader(reader);
        String[] row = null;

        mDatabase.beginTransaction();
        try {

            // keep going until finished
            while ((row = csvReader.readNext()) != null) {
                if (row.length<2){
                    continue;
                }
                long id = addCRSMap(row[0].trim(), row[1].trim());
                if (id < 0) {
                    Logger.e("NREDatabase", "unable to import CRS map: " + row[0].trim() + "; " + row[1].trim());
                }

            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            csvReader.close();
        }
    }



    protected void importReasonCodeListFromCSV() throws IOException {

        // Reads from the first row. Any row with two or more fields must have three: code, late
        // reason and cancellation reason.
        Logger.i("NREDatabase", "importing reason code list from CSV file");
        // where is the data stored
        InputStream source = mHelperContext.getResources().openRawResource(R.raw.reason_code_list);
        BufferedReader reader = new BufferedReader(new InputStreamReader(source));
        CSVReader csvReader = new CSVReader(reader);
        String[] row = null;
        // Counts only successful inserts. It is logged in the finally block, so it still appears
        // when a later row throws and the transaction rolls back, although none of the counted
        // rows are kept then.
        int reasonCodeListCount = 0;

        mDatabase.beginTransaction();
        try {

            // keep going until finished
            while ((row = csvReader.readNext()) != null) {
                if (row.length<2){
                    continue;
                }
                long id = addReason(row[0].trim(), row[1].trim(), row[2].trim());
                if (id < 0) {
                    Logger.e("NREDatabase", "unable to import disruption reason: " + row[0].trim());
                }else {
                    reasonCodeListCount = reasonCodeListCount + 1;
                }

            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            csvReader.close();
            Logger.i("NREDatabase", "reason code list imported : " + reasonCodeListCount);
        }
    }

    /**
     * Imports the comma-separated list of London Transfer Stations.
     */
    protected void importLTSCodesFromCSV() throws IOException {
        // Marks existing Station rows instead of inserting rows, so it has to run after the
        // stations import. Only column 1, the CRS code, is used; column 0 appears only in the log
        // message.
        Logger.v("NREDatabase", "importing London Transfer Station (LTS) codes list from CSV file");
        InputStream source = mHelperContext.getResources().openRawResource(R.raw.london_transfer_station_list);
        BufferedReader reader = new BufferedReader(new InputStreamReader(source));
        CSVReader csvReader = new CSVReader(reader);
        String[] row = null;
        int LTSCount = 0;

        mDatabase.beginTransaction();
        try {

            // keep going until finished
            while ((row = csvReader.readNext()) != null) {
                if (row.length<2){
                    continue;
                }
                long id = addLTSCode(row[1].trim());
                if (id < 0) {
                    Logger.e("NREDatabase", "Unable to import London Transfer Station: " + row[0].trim() + "; " + row[1].trim());
                } else {
                    LTSCount = LTSCount + 1;
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            csvReader.close();
            Logger.v("NREDatabase", "London Transfer Stations list not imported: " + LTSCount);
        }
    }

    /**
     * Runs the LTS update alone; Station must already hold the stations it marks.
     */
    protected void startLTSCodesImportThread(final SQLiteDatabase db) {
        mDatabase = db;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    importLTSCodesFromCSV();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        t.start();
    }

    public long addReason(String code, String LateReason, String CanceReason)
    {
        ContentValues initialValues = new ContentValues();
        // code goes into the integer primary key, so a repeated code returns -1.
        initialValues.put("code", code);
        initialValues.put("lateReason", LateReason);
        initialValues.put("cancReason", CanceReason);

        long id_long = mDatabase.insert("reason_code_list", null, initialValues);

        return id_long;
    }

    /**
     * Returns the number of rows updated: 1 when the CRS matches a station (the unique index
     * allows at most one), 0 when none matches. The lower-case table name still targets Station
     * because SQLite table names are case-insensitive.
     */
    public long addLTSCode(String crsCode) {
        int update;
        ContentValues values = new ContentValues();
        values.put("is_lts", "1");
        update = mDatabase.update("station", values, "station_crs_code = ?", new String[]{crsCode});
        return update;
    }

    public long addNLCCode(String crsCode, String nlcCode)
    {

        ContentValues initialValues = new ContentValues();

        initialValues.put("crs", crsCode);
        initialValues.put("nlc", nlcCode);


        long id_long = mDatabase.insert("nlc_codes", null, initialValues);

        return id_long;
    }

    /**
     * crs_map's unique index on crs makes a second name for the same CRS fail with -1, so the
     * first row read for a CRS is the one kept.
     */
    public long addCRSMap(String name, String crsCode)
    {

        ContentValues initialValues = new ContentValues();

        initialValues.put("crs", crsCode);
        initialValues.put("name", name);


        long id_long = mDatabase.insert("crs_map", null, initialValues);

        return id_long;
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs only when oldVersion equals the version it starts from, then sets
        // oldVersion to the version it reaches, so one call walks every later step it qualifies
        // for. Example, 1 to 18: 1→3, 3→4, 4→7, 7→8, 8→11, 11→12, 12→15, then the last step sets
        // 17. Starting from 2, only the last two steps run. The finally block records the value
        // oldVersion has reached, even if a step throws.
        try {
            Logger.i("NREDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion);
            if (oldVersion == 1 && newVersion >=3){
                db.execSQL("ALTER TABLE Station_Saved ADD deleted INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE Station_Saved ADD added INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE Station_Saved ADD nreStationId INTEGER");
                db.execSQL("ALTER TABLE journey ADD deleted INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE journey ADD added INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE journey ADD favouriteJourneyId INTEGER");
                oldVersion = 3;
            }
            if (oldVersion == 3 && newVersion >=4){
                db.execSQL("ALTER TABLE Station_Saved ADD postcode TEXT");
                // The postcode index is built after the column it covers has been added.
                db.execSQL(STATION_SAVED_TABLE_INDEX2);
                oldVersion = 4;
            }
            if (oldVersion == 4 && newVersion >=7){
                // nlc_codes is refilled on a background thread and onUpgrade does not wait, so the
                // table can be empty for a short time after the upgrade.
                db.execSQL("DROP INDEX IF EXISTS nlc_codes_idx");
                db.execSQL("DROP TABLE IF EXISTS nlc_codes");
                db.execSQL(NLC_CODES_TABLE_CREATE);
                db.execSQL(NLC_CODES_TABLE_INDEX);
                startNLCCodesListImportThread(db);
                oldVersion = 7;
            }
            if (oldVersion == 7 && newVersion >=8){
                // IF NOT EXISTS on both creates leaves existing tables as they are.
                db.execSQL(VIRTUAL_ALERTS_TABLE_CREATE);
                db.execSQL(LORA_ALERTS_TABLE_CREATE);
                db.execSQL("ALTER TABLE cloud_message ADD data_v text");
                db.execSQL("ALTER TABLE cloud_message ADD data_l text");
                db.execSQL("ALTER TABLE cloud_message ADD data_u text");
                db.execSQL("ALTER TABLE alerts ADD virtual_id integer");
                oldVersion = 8;
            }
            // The range lets 9 and 10 reach this step too, since no earlier step ends on them.
            if (oldVersion >= 8 && oldVersion <= 10 && newVersion >= 11){
                db.execSQL(CRS_MAP_TABLE_CREATE);
                db.execSQL(CRS_MAP_TABLE_INDEX);
                startImportCRSMapOnly(db);
                oldVersion = 11;
                Logger.e("NREOpenHelper", "db upgraded to 11");
            }
            // Same rebuild as the 4 to 7 step, reloading nlc_codes from the current resource.
            if (oldVersion==11 && newVersion>=12) {
                db.execSQL("DROP INDEX IF EXISTS nlc_codes_idx");
                db.execSQL("DROP TABLE IF EXISTS nlc_codes");
                db.execSQL(NLC_CODES_TABLE_CREATE);
                db.execSQL(NLC_CODES_TABLE_INDEX);
                startNLCCodesListImportThread(db);
                oldVersion = 12;
            }

            // Covers 12 to 14, plus lower versions that matched no earlier step, such as 2, 5 or
            // 6.
            if (oldVersion<15 && newVersion>=15){
                db.execSQL("ALTER TABLE Station_Saved ADD COLUMN depart_arrive_live_trains_flag INTEGER DEFAULT 0");
                oldVersion = 15;
            }

            // Removes two specific group links, then drops, recreates and reimports
            // reason_code_list in the background. oldVersion is set to 17 even when newVersion is
            // higher, so 17 is the value recorded.
            if (oldVersion <= 17 && newVersion > 17) {
                db.execSQL("DELETE FROM Station_Group_Link WHERE station_id = 381 AND group_id = 3156");
                db.execSQL("DELETE FROM Station_Group_Link WHERE station_id = 382 AND group_id = 3156");
                db.execSQL("DROP TABLE IF EXISTS " + "reason_code_list");
                db.execSQL(REASON_CODES_TABLE_CREATE);
                startReasonCodeListImportThread(db);
                oldVersion = 17;
            }
            // Runs on every upgrade whatever the versions, deleting all Station and station_info
            // rows. Stations and LTS flags are reloaded by a background thread, while station_info
            // is left empty; Station_Saved and Station_Group_Link keep their rows.
            createStationAndStationInfoTables(db);
        }finally{
            /**
             * Keep track of the old database version. Perform all upgrading before doing this.
             */
            DatabaseConstants.setOldDatabaseVersion(oldVersion);
        }

	}

    private void createStationAndStationInfoTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Station");
        db.execSQL(STATION_TABLE_CREATE);
        // The index is created again because dropping Station also drops its index.
        db.execSQL(STATION_TABLE_INDEX);
        db.execSQL("DROP TABLE IF EXISTS station_info");
        db.execSQL(STATION_INFO_TABLE_CREATE);
        startImportStationsOnly(db);
    }

    @Override
    public void onOpen (SQLiteDatabase db){

        // Only logs; opening does no schema work.
        Logger.v("NREDatabase", "Database nre opened. Version " + db.getVersion());
    }

    /**
     * Public entry to the same rebuild that ends onUpgrade; a null database is ignored. The
     * started import thread keeps writing to db after this returns.
     */
    public void upgradeDatabase(SQLiteDatabase db) {
        if (db == null){
            return;
        }
        createStationAndStationInfoTables(db);

    }
}

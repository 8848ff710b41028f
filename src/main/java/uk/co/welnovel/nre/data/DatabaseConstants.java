/*
 * Holds the names of the app's local database and its tables, the current schema version, and two
 * static settings that code outside this class can set during a database upgrade. The class cannot
 * be instantiated.
 */
package uk.co.welnovel.nre.data;

/**
 * Constants for the NR Database
 */
public final class DatabaseConstants
{
	/**
	 * Index of the id column in query results, for reading the id by position.
	 */
	public static final int ID_COLUMN_INDEX = 0;

	public static final String STATION_TABLE = "Station";

	public static final String STATION_SAVED_TABLE = "Station_Saved";

	public static final String STATION_GROUP_LINK_TABLE = "Station_Group_Link";

	public static final String DATABASE_NAME = "nre";
	/**
	 * The current schema version.
	 */
	public static final int DATABASE_VERSION = 40;

	public static final String VIA_STATIONS_TABLE = "via_stations";
	
	public static final String TANDC_TABLE = "terms_and_conditions";

	public static final String ALERTS_TABLE = "alerts";
	
	public static final String JOURNEY_TABLE = "journey";

	public static final String REASON_CODE_LIST_TABLE = "reason_code_list";
	
	public static final String VIRTUAL_ALERTS_TABLE = "virtual_alerts";
	
	public static final String CLOUD_MESSAGE_TABLE = "cloud_message";
	
	public static final String LORA_ALERTS_TABLE = "lora_alerts";
	
	/**
	 * Starts false and changes only through setDatabaseUpgraded; the value is process-wide static
	 * state.
	 */
	private static boolean databaseUpgraded = false;

	private DatabaseConstants()
	{
	}

	public static boolean isDatabaseUpgraded()
	{
		return databaseUpgraded;
	}

	public static void setDatabaseUpgraded(boolean databaseUpgraded)
	{
		DatabaseConstants.databaseUpgraded = databaseUpgraded;
	}

	/**
	 * OLD_DATABASE_VERSION_NUMBER is a compile-time constant, so even though it is declared below,
	 * this field starts at 39.
	 */
	private static int oldDatabaseVersionNumber = DatabaseConstants.OLD_DATABASE_VERSION_NUMBER;
	private static final int OLD_DATABASE_VERSION_NUMBER = 39;

	public static int getOldDatabaseVersion()
	{
		return oldDatabaseVersionNumber;
	}

	public static void setOldDatabaseVersion(int oldDatabaseVersionNumber)
	{
		DatabaseConstants.oldDatabaseVersionNumber = oldDatabaseVersionNumber;
	}
}

/*
 * Holds the string keys for the live-trains screen's saved stations, radio mode and
 * save-protection flags, all prefixed "SAVED_LT_".
 */
package uk.co.welnovel.nre.data;

public interface LocalSaveLiveTrains
{
    public static final String STATION_FROM = "SAVED_LT_STATION_FROM";
    public static final String STATION_TO = "SAVED_LT_STATION_TO";
    
    public static final String RADIO_MODE = "SAVED_LT_RADIO_MODE";
    
    public static final String SAVE_PROTECTION = "SAVED_LT_SAVE_PROTECTION";
    public static final String SAVE_PROTECTION_NEEDS_RESTORE = "SAVED_LT_SAVE_PROTECTION_NEEDS_RESTORE";
}

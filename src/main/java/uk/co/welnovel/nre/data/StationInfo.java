/*
 * Holds a station's facility information as a name plus a list of StationInfoItem entries, and
 * defines parallel lookup tables for the facility categories. Each TAGS_ constant is an index that
 * selects the same category in JSON_INPUT_TAGS, RES_ID_STRINGS, DB_TAGS_HTML and DB_TAGS_ENABLED.
 * The two database tables are built at class initialisation by appending a suffix to each private
 * base name.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.dravovo.google.R;

public class StationInfo implements Serializable {

    private String name;
    /**
     * Fixed so serialized instances stay readable; changing it makes previously serialized
     * StationInfo objects fail to deserialize.
     */
    private static final long serialVersionUID = -4823978459542079631L;

    /**
     * Key names are exposed as constants; this class itself does not read them.
     */
    public static final String JSON_TAG_TITLE = "Title";
    public static final String JSON_TAG_HTML = "Html";
    public static final String JSON_TAG_NAME = "Name";
    public static final String JSON_TAG_ENABLED = "Enabled";

    /**
     * These index 0 to 16 into every category table, and TAGS_STRIDE, 17, equals each table's
     * length. Adding a category means inserting it at the same index in every table.
     */
    public static final int TAGS_SEATING_FACILITIES = 0;
    public static final int TAGS_TROLLEYES = 1;
    public static final int TAGS_REFRESHMENTS = 2;
    public static final int TAGS_ATM_MACHINE = 3;
    public static final int TAGS_TOILETS = 4;
    public static final int TAGS_BICYCLE_PARKING = 5;
    public static final int TAGS_BICYCLE_HIRE = 6;
    public static final int TAGS_PAYPHONE = 7;
    public static final int TAGS_INTERNET = 8;
    public static final int TAGS_POSTBOX = 9;
    public static final int TAGS_TOURIST_INFO = 10;
    public static final int TAGS_SHOPS = 11;
    public static final int TAGS_TRANSPORT_LINKS = 12;
    public static final int TAGS_TICKET_BUYING = 13;
    public static final int TAGS_ACCESSIBILITY = 14;
    public static final int TAGS_GENERAL_SERVICES = 15;
    public static final int TAGS_STAFFING = 16;
    public static final int TAGS_STRIDE = 17;

    /**
     * The order must match the TAGS_ indices, e.g. JSON_INPUT_TAGS[TAGS_TOILETS], index 4, is
     * Toilets.
     */
    public static final String[] JSON_INPUT_TAGS = {"SeatingFacilities", "Trolleys", "Refreshments", "AtmMachine",
            "Toilets", "BicycleParking",
            "BicycleHire", "PayPhone", "Internet", "PostBox", "TouristInformationOffice", "Shops", "TransportLinks",
            "TicketBuyingAndCollection",
            "AccessibilityAndMobilityAccess", "GeneralServicesInformation", "Staffing"};
    /**
     * Same order again: RES_ID_STRINGS[4] is station_details_info_toilets.
     */
    public static final int[] RES_ID_STRINGS = new int[]{R.string.station_details_info_seating_facilities,
            R.string.station_details_info_trolleyes,
            R.string.station_details_info_refreshments, R.string.station_details_info_atms,
            R.string.station_details_info_toilets,
            R.string.station_details_info_bicycle_parking, R.string.station_details_info_bicycle_hire,
            R.string.station_details_info_pay_phone,
            R.string.station_details_info_internet, R.string.station_details_info_postbox,
            R.string.station_details_info_tourist_info,
            R.string.station_details_info_shops, R.string.station_details_info_transport_links_title,
            R.string.station_details_info_ticket_buying,
            R.string.station_details_info_accessibility, R.string.station_details_info_general_services,
            R.string.station_details_info_staffing
    };

    /**
     * Base names for the database tables; they must be declared above the derived arrays, since
     * Java rejects a forward reference in a static initializer.
     */
    private final static String[] DB_TAGS_UNIFIED = new String[]{"seating_facilities",
            "trolleys",
            "refreshments",
            "atm_machine",
            "toilets",
            "bicycle_parking",
            "bicycle_hire",
            "payphone",
            "internet",
            "postbox",
            "tourist_info",
            "shops",
            "transport_links",
            "ticket_buying",
            "accessibility",
            "general_services",
            "staffing"
    };
    private final static String DB_SUFFIX_HTML = "_html";
    private final static String DB_SUFFIX_ENABLED = "_enabled";
    /**
     * Each entry is a base name plus _html, e.g. TAGS_TOILETS, 4, gives toilets_html; entries are
     * written out by index, so their order follows the TAGS_ constants.
     */
    public final static String[] DB_TAGS_HTML = new String[]{DB_TAGS_UNIFIED[TAGS_SEATING_FACILITIES] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_TROLLEYES]
            + DB_SUFFIX_HTML, DB_TAGS_UNIFIED[TAGS_REFRESHMENTS] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_ATM_MACHINE]
                    + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_TOILETS] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_BICYCLE_PARKING]
                    + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_BICYCLE_HIRE] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_PAYPHONE] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_INTERNET]
                    + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_POSTBOX] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_TOURIST_INFO]
                    + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_SHOPS] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_TRANSPORT_LINKS]
                    + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_TICKET_BUYING] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_ACCESSIBILITY]
                    + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_GENERAL_SERVICES] + DB_SUFFIX_HTML,
            DB_TAGS_UNIFIED[TAGS_STAFFING] + DB_SUFFIX_HTML
    };

    /**
     * Same pattern with _enabled, e.g. index 4 gives toilets_enabled.
     */
    public final static String[] DB_TAGS_ENABLED = new String[]{
            DB_TAGS_UNIFIED[TAGS_SEATING_FACILITIES]
                    + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_TROLLEYES] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_REFRESHMENTS] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_ATM_MACHINE]
                    + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_TOILETS] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_BICYCLE_PARKING]
                    + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_BICYCLE_HIRE] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_PAYPHONE] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_INTERNET]
                    + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_POSTBOX] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_TOURIST_INFO]
                    + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_SHOPS] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_TRANSPORT_LINKS]
                    + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_TICKET_BUYING] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_ACCESSIBILITY]
                    + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_GENERAL_SERVICES] + DB_SUFFIX_ENABLED,
            DB_TAGS_UNIFIED[TAGS_STAFFING] + DB_SUFFIX_ENABLED
    };

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Public mutable list that starts empty; callers add items directly, with no copy or
     * validation.
     */
    public ArrayList<StationInfoItem> items = new ArrayList<StationInfoItem>();
    private long lastUpdated;
}

/*
 * Each constant describes one kind of permission request: an integer request code, a string
 * resource for its label, a layout resource shown when the permission is missing, and a flag for
 * requests tied to location. PermissionManager passes the integer to the platform permission
 * request and turns it back into a constant with getPermissionCodeByValue.
 */
package uk.co.welnovel.nre.util.permissions;

import uk.co.dravovo.google.R;

/**
 * Enum that identifies permission requests and holds information
 * for what should be displayed in a specific circumstance where
 * permission had not been granted.
 */
public enum PermissionCode
{
    /**
     * Request codes must stay distinct, because getPermissionCodeByValue returns the first
     * constant whose code matches.
     */
    LOCATION(0, R.string.find_a_station, R.layout.helpermessage_nopermission, true),
    /**
     * -1 stands for no layout, so getErrorPageId returns -1 here and for GEO_FENCING and
     * LOCATION_SERVICES.
     */
    CALENDAR(1, R.string.calendar, -1, false),
    GET_ME_HOME(2, R.string.get_home_now, R.layout.helpermessage_nopermission_getmehome, true),
    GEO_FENCING(3, R.string.geo_fencing, -1, false),
    LOCATION_SERVICES(4, R.string.location, -1, false);

    private final int permissionCode;
    private final int message;
    private final int errorPageId;
    private final boolean locationRelated;

    PermissionCode(int permissionCode,
                   int message,
                   int errorPageId,
                   boolean locationRelated)
    {
        this.permissionCode = permissionCode;
        this.message = message;
        this.errorPageId = errorPageId;
        this.locationRelated = locationRelated;
    }

    public int getPermissionCode()
    {
        return permissionCode;
    }

    public int getMessage()
    {
        return message;
    }

    public int getErrorPageId()
    {
        return errorPageId;
    }

    public boolean isLocationRelated()
    {
        return locationRelated;
    }
}

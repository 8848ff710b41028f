/*
 * Static helpers that check and request Android runtime permissions and map request codes or names
 * back to PermissionCode constants. Checks go through ContextCompat.checkSelfPermission and
 * requests through ActivityCompat.requestPermissions. Each request passes the PermissionCode
 * integer as its request code, which getPermissionCodeByValue can turn back into a constant. A
 * shared static field remembers the last non-null Activity given to the Activity overloads, and
 * they fall back to it when passed null, while the Context overloads fall back to the application
 * context. Unknown names or codes are logged and raised as IllegalArgumentException.
 */
package uk.co.welnovel.nre.util.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.SettingMenuFragmentHelper;

public final class PermissionManager
{

    /**
     * Set by every Activity-based check or request that receives a non-null activity, and used in
     * its place when a later call passes null; it is null until the first such call.
     */
    private static Activity lastActivityUsed;

    private PermissionManager() {}

    public static boolean isCalendarPermissionGranted(Activity activityCurrent)
    {
        return isPermissionGranted(activityCurrent, Manifest.permission.WRITE_CALENDAR);
    }

    public static boolean isLocationPermissionGranted(Activity activityCurrent)
    {
        return isPermissionGranted(activityCurrent, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isStoragePermissionGranted(Activity activityCurrent)
    {
        return isPermissionGranted(activityCurrent, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isLocationPermissionGranted(Context contextCurrent)
    {
        return isPermissionGranted(contextCurrent, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Asks in one request for whatever is missing: fine location, plus external storage writing on
     * debuggable builds. For example, location and storage both denied on a debuggable build asks
     * for both together, while location granted on a non-debuggable build asks for nothing. Every
     * branch uses the same request code.
     */
    public static void requestRequiredPermissions(Activity activityCurrent, PermissionCode permissionCode)
    {
        if ((!isLocationPermissionGranted(activityCurrent)))
        {
            if (SettingMenuFragmentHelper.isDebuggable(activityCurrent) && (!isStoragePermissionGranted(activityCurrent)))
            {
                requestPermissions(activityCurrent, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionCode.getPermissionCode());
            }
            else
            {
                requestPermission(activityCurrent,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        permissionCode.getPermissionCode());
            }
        }
        else if (SettingMenuFragmentHelper.isDebuggable(activityCurrent) && (!isStoragePermissionGranted(activityCurrent)))
        {
            requestPermission(activityCurrent,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    permissionCode.getPermissionCode());
        }
    }

    public static void requestLocationPermission(Activity activityCurrent, PermissionCode permissionCode)
    {
        if (!isLocationPermissionGranted(activityCurrent))
        {
            requestPermission(activityCurrent, Manifest.permission.ACCESS_FINE_LOCATION, permissionCode.getPermissionCode());
        }
    }

    /**
     * Always uses the CALENDAR code, whatever screen asks.
     */
    public static void requestCalendarPermission(Activity activityCurrent)
    {
        if (!isCalendarPermissionGranted(activityCurrent))
        {
            requestPermission(activityCurrent, Manifest.permission.WRITE_CALENDAR, PermissionCode.CALENDAR.getPermissionCode());
        }
    }

    /**
     * Compares against each constant's name, ignoring case, so "get_me_home" gives GET_ME_HOME;
     * null or unknown text reaches the exception.
     */
    public static PermissionCode getPermissionByStringValue(String permissionCodeString)
    {
        if(PermissionCode.LOCATION.toString().equalsIgnoreCase(permissionCodeString))
        {
            return PermissionCode.LOCATION;
        }
        else if(PermissionCode.CALENDAR.toString().equalsIgnoreCase(permissionCodeString))
        {
            return PermissionCode.CALENDAR;
        }
        else if(PermissionCode.GET_ME_HOME.toString().equalsIgnoreCase(permissionCodeString))
        {
            return PermissionCode.GET_ME_HOME;
        }
        else if(PermissionCode.GEO_FENCING.toString().equalsIgnoreCase(permissionCodeString))
        {
            return PermissionCode.GEO_FENCING;
        }
        else if(PermissionCode.LOCATION_SERVICES.toString().equalsIgnoreCase(permissionCodeString))
        {
            return PermissionCode.LOCATION_SERVICES;
        }
        else
        {
            // logAndThrowException only builds and logs the exception; this throw is what leaves
            // the method.
            throw logAndThrowException();
        }
    }

    /**
     * Reverse of getPermissionCode: 2 gives GET_ME_HOME, and any value outside 0 to 4 throws
     * IllegalArgumentException.
     */
    public static PermissionCode getPermissionCodeByValue(int permissionCodeString)
    {
        if(PermissionCode.LOCATION.getPermissionCode() == permissionCodeString)
        {
            return PermissionCode.LOCATION;
        }
        else if(PermissionCode.CALENDAR.getPermissionCode() == permissionCodeString)
        {
            return PermissionCode.CALENDAR;
        }
        else if(PermissionCode.GET_ME_HOME.getPermissionCode() == permissionCodeString)
        {
            return PermissionCode.GET_ME_HOME;
        }
        else if(PermissionCode.GEO_FENCING.getPermissionCode() == permissionCodeString)
        {
            return PermissionCode.GEO_FENCING;
        }
        else if(PermissionCode.LOCATION_SERVICES.getPermissionCode() == permissionCodeString)
        {
            return PermissionCode.LOCATION_SERVICES;
        }
        else
        {
            throw logAndThrowException();
        }
    }

    private static void requestPermission(Activity activityCurrent, String permissionToRequest, int permissionRequestCode)
    {
        // The request code is handed back to the activity's permission result callback.
        ActivityCompat.requestPermissions(
                getLastActivityIfCurrentIsNull(activityCurrent),
                new String[]{permissionToRequest}, permissionRequestCode);
    }

    private static void requestPermissions(Activity activityCurrent, String[] permissionsToRequest, int permissionRequestCode)
    {
        ActivityCompat.requestPermissions(
                getLastActivityIfCurrentIsNull(activityCurrent),
                permissionsToRequest,
                permissionRequestCode);
    }


    /**
     * @return whether the permission has been granted
     */
    private static boolean isPermissionGranted(Activity activityCurrent, String permissionToCheck)
    {
        // Remembers a non-null activity or substitutes the last remembered one; if neither exists
        // the answer is false and no check is made.
        activityCurrent = getLastActivityIfCurrentIsNull(activityCurrent);

        return (activityCurrent != null && ContextCompat.checkSelfPermission(activityCurrent, permissionToCheck) == PackageManager.PERMISSION_GRANTED);
    }

    
    /**
     * A null context gives false here, unlike isLocationPermissionGranted(Context), which checks
     * against the application context instead.
     */
    public static boolean checkForLocationPermission(Context context)
    {
        return (context != null) &&
                isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean isPermissionGranted(Context contextCurrent, String permissionToCheck)
    {
        // A null context is replaced by the application context before checking.
        contextCurrent = getLastActivityIfCurrentIsNull(contextCurrent);

        return (ContextCompat.checkSelfPermission(contextCurrent, permissionToCheck) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Records a non-null activity as the last one used, then returns the stored value, which
     * equals the argument unless the argument was null.
     */
    private static Activity getLastActivityIfCurrentIsNull(Activity activityCurrent)
    {
        if(activityCurrent != null)
        {
            lastActivityUsed = activityCurrent;
        }

        return lastActivityUsed;
    }

    /**
     * Shares its name with the Activity version but stores nothing; it is chosen only for
     * arguments typed as Context.
     */
    private static Context getLastActivityIfCurrentIsNull(Context contextCurrent)
    {
        return (contextCurrent != null) ? contextCurrent : NREApp.getAppContext();
    }

    /**
     * Returns rather than throws, so callers write "throw logAndThrowException()" and the compiler
     * treats the branch as finished; the message is logged at error level under the tag NREApp.
     */
    private static IllegalArgumentException logAndThrowException()
    {
        IllegalArgumentException e = new IllegalArgumentException("Invalid permission code requested");
        Log.e("NREApp", e.getMessage());
        return e;
    }
}

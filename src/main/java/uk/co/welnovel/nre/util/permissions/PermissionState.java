package uk.co.welnovel.nre.util.permissions;

import android.util.Log;

/**
 * Enum that defines states into which permissions can be in.
 * Valid states:
 *  <p>
 *      NOT_DEFINED - Permission has not been granted
 *  </p>
 *  <p>
 *      ACCEPTED - Permission has been granted
 *  </p>
 *  <p>
 *      DECLINED - Permission has been declined
 *  </p>
 */
public enum PermissionState
{
    NOT_DEFINED, ACCEPTED, DECLINED;

    /**
     * Parses a stored constant name, case-sensitive. Null or an unknown name gives NOT_DEFINED
     * instead of an exception.
     */
    public static PermissionState toPermissionStateEnum(String permissionState)
    {
        if(permissionState != null)
        {
            try
            {
                return PermissionState.valueOf(permissionState);
            }
            catch(IllegalArgumentException e)
            {
                Log.d("PermissionStateTranslateException", e.getMessage());
            }
        }

        return PermissionState.NOT_DEFINED;
    }
}

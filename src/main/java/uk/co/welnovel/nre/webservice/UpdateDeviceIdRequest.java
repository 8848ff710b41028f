package uk.co.welnovel.nre.webservice;

/**
 * Asks the alerting service to move a device's alerts from an old push id to a new one; isFcmId
 * tells whether the new id is an FCM token.
 */
public class UpdateDeviceIdRequest
{
    private final String oldDeviceId;
    private final String newDeviceId;
    private final boolean fcmId;

    public UpdateDeviceIdRequest(String oldDeviceId, String newDeviceId, boolean isFcmId)
    {
        this.oldDeviceId = oldDeviceId;
        this.newDeviceId = newDeviceId;
        this.fcmId = isFcmId;
    }

    public String getOldDeviceId()
    {
        return oldDeviceId;
    }

    public String getNewDeviceId()
    {
        return newDeviceId;
    }

    public boolean isFcmId()
    {
        return fcmId;
    }

}

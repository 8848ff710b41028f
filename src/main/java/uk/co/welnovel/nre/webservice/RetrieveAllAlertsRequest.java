/*
 * Carries a device id and an alert type for an alert lookup. The alert type starts as "ANONYMOUS"
 * unless the caller assigns another value.
 */
package uk.co.welnovel.nre.webservice;

public class RetrieveAllAlertsRequest
{
    public String deviceId;
    public String alertType = "ANONYMOUS";
}

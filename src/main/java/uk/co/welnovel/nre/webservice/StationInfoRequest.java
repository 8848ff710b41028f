/*
 * Carries the CRS code whose station info is wanted, stored exactly as given with no check on its
 * format.
 */
package uk.co.welnovel.nre.webservice;

public class StationInfoRequest
{
    private String crs;

    public String getCRS()
    {
        return crs;
    }

    public void setCRS(String crs)
    {
        this.crs = crs;
    }
}

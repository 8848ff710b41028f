/*
 * Holds station info only as the raw response string; nothing splits it into separate fields.
 */
package uk.co.welnovel.nre.webservice;

public class StationInfoResult
{
    public String result;
}

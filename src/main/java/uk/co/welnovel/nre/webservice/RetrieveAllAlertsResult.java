package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;

import uk.co.welnovel.nre.data.AlertVirtual;

public class RetrieveAllAlertsResult
{
    // Request success or error (see message)
    public NREWebService.ResponseEnum response;

    // Response code and message
    public String responseDetails;

    /**
     * Stays null until assigned.
     */
    public ArrayList<AlertVirtual> alerts;
}

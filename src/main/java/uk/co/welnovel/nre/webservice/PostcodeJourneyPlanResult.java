/*
 * Holds the answer to a postcode journey-plan query. It carries the response status with its
 * details, the nearest stations found, and a list of RealtimeJourneyPlanResult plan results, all
 * as public fields that start null.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;

import uk.co.welnovel.nre.data.Station;

public class PostcodeJourneyPlanResult
{
    // Request success or error (see message)
    public NREWebService.ResponseEnum response;

    public String responseDetails;

    public ArrayList<Station> nearestStations;

    public ArrayList<RealtimeJourneyPlanResult> planResults;
}

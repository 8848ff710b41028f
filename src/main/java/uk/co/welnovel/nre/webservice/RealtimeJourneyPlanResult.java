/*
 * Holds a real-time journey-plan answer: status and details, generation time, and the station the
 * plans were made for. Outward and inward JourneyPlan objects are kept in separate lists, and all
 * fields are public and start null.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Station;

public class RealtimeJourneyPlanResult
{
    public NREWebService.ResponseEnum response;

    public String responseDetails;

    public Date generatedTime;

    public Station selectedStation;

    public ArrayList<JourneyPlan> outwardJourneyPlans;
    public ArrayList<JourneyPlan> inwardJourneyPlans;
}

/*
 * Reuses every field, default and accessor of PostcodeJourneyPlanRequest unchanged and adds
 * nothing of its own.
 */
package uk.co.welnovel.nre.webservice;

public class RealtimeJourneyPlanRequest extends PostcodeJourneyPlanRequest
{
}

/*
 * Builds the JSON handoff payload from a fare basket and keeps it, with the chosen vendor and a
 * response id, in static fields shared by every caller. setJSONHandoffRequest has to run before
 * getHandoffRequestObject, because the latter wraps whatever request is stored at that moment,
 * which is an empty one until the first build. The search criteria are taken from
 * HandoffSearchCriteriaHelper's stored object, so that helper should be filled before the build.
 * Legs and fares are converted by other helpers, and each station's NLC is looked up in the app
 * database by its CRS.
 */
package uk.co.welnovel.nre.util.handoff;

import java.util.ArrayList;
import java.util.List;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.FareBasket;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.data.TicketProvider;
import uk.co.welnovel.nre.model.json.handoff.Fare;
import uk.co.welnovel.nre.model.json.handoff.FareVendorRequest;
import uk.co.welnovel.nre.model.json.handoff.JSONHandoffRequest;
import uk.co.welnovel.nre.model.json.handoff.JsonStation;
import uk.co.welnovel.nre.model.json.handoff.SelectedVendor;

public final class HandoffRequestHelper {

	private HandoffRequestHelper() {
		
	}
	
	/**
	 * Replaced as a whole by setJSONHandoffRequest and read by getHandoffRequestObject and
	 * isOutwardFareIsReturnFare, so all of them see the most recent build.
	 */
	private static JSONHandoffRequest jsonHandoffRequest = new JSONHandoffRequest();	
	/**
	 * Changed only by setSelectedVendor or by a non-null vendor passed to getHandoffRequestObject;
	 * a null vendor leaves the earlier value in place.
	 */
	private static TicketProvider selectedVendor = null ;
	private static String   responseId = null ;
		
	/**
	 * The fareJourneys list always holds exactly one entry, the stored request; with a null vendor
	 * the result has no selected vendor set.
	 */
	public static FareVendorRequest getHandoffRequestObject(TicketProvider vendor)
	{
		FareVendorRequest fvr = new FareVendorRequest();
		List<JSONHandoffRequest> fareJourneys = new ArrayList<JSONHandoffRequest>();
		fareJourneys.add(jsonHandoffRequest);
		fvr.setFareJourneys(fareJourneys);
		if (vendor!=null){
			selectedVendor = vendor;
			SelectedVendor selVendor = new SelectedVendor();
			selVendor.setVendorName(vendor.getName());
			fvr.setSelectedVendor(selVendor);
		}
		
		return fvr;
	}
	
	public static JSONHandoffRequest setJSONHandoffRequest(FareBasket mFareBasket)
	{
		// A fresh object is made so inward fields from an earlier return journey are not carried
		// into a single journey.
		jsonHandoffRequest = new JSONHandoffRequest();
		
		// The outward journey plan and its legs are dereferenced without checks, so the basket
		// must have them.
		jsonHandoffRequest.setOrigin(createJSONStation(mFareBasket.getOutwardJourneyPlan().getFromStation()));
		jsonHandoffRequest.setDestination(createJSONStation(mFareBasket.getOutwardJourneyPlan().getToStation()));
		jsonHandoffRequest.setOutwardDepartTime(mFareBasket.getOutwardJourneyPlan().getDeparture());
		jsonHandoffRequest.setOutwardArriveTime(mFareBasket.getOutwardJourneyPlan().getArrival());
		jsonHandoffRequest.setOutwardLegs(getLegList(mFareBasket.getOutwardJourneyPlan().getLegs()));
		
		jsonHandoffRequest.setOutwardFares(HandoffFareHelper.getFareList(mFareBasket.getOutwardFare()));
		// This is the object stored in HandoffSearchCriteriaHelper at call time, so it reflects
		// the last setSearchCriteriaUsingJourney.
		jsonHandoffRequest.setSearchCriteria(HandoffSearchCriteriaHelper.getSearchCriteria());
		
		// A null inward plan means a single journey: returnJourney and all inward fields stay
		// unset.
		if (mFareBasket.getInwardJourneyPlan() != null)
		{
			jsonHandoffRequest.setReturnJourney(true);
			jsonHandoffRequest.setInwardOrigin(createJSONStation(mFareBasket.getInwardJourneyPlan().getFromStation()));
			jsonHandoffRequest.setInwardDestination(createJSONStation(mFareBasket.getInwardJourneyPlan().getToStation()));
			jsonHandoffRequest.setInwardDepartTime(mFareBasket.getInwardJourneyPlan().getDeparture());
			jsonHandoffRequest.setInwardArriveTime(mFareBasket.getInwardJourneyPlan().getArrival());
			jsonHandoffRequest.setInwardLegs(getLegList(mFareBasket.getInwardJourneyPlan().getLegs()));
			
			// Inward fares come from the basket's inward fare if there is one; otherwise the
			// outward list is reused when its first fare is a RETURN; otherwise they stay unset.
			if(mFareBasket.getInwardFare() != null) {
				jsonHandoffRequest.setInwardFares(HandoffFareHelper.getFareList(mFareBasket.getInwardFare()));
			} else if (isOutwardFareIsReturnFare()) {
				// Replicate outward fares in inward fares if the outward fare is a return ticket
				jsonHandoffRequest.setInwardFares(jsonHandoffRequest.getOutwardFares());
			}
		}
		
		return jsonHandoffRequest;
		
	}
	
	private static boolean isOutwardFareIsReturnFare() {
		
		// Only the first outward fare is checked; an outward list of a RETURN fare followed by
		// SINGLE fares still counts as return.
		return null != jsonHandoffRequest.getOutwardFares() &&
			   jsonHandoffRequest.getOutwardFares().size() > 0 &&
			   jsonHandoffRequest.getOutwardFares().get(0).getDirection() == 
				uk.co.welnovel.nre.data.Fare.FareDirection.RETURN;
	}

	/*
	 *   Creates a LEG JSON for JSONHandoffRequest. It just does incremental copy of source Leg
	 */
	protected static List<uk.co.welnovel.nre.model.json.handoff.Leg> getLegList(List<Leg> mLegs) {
		// One converted leg per source leg, in the same order; an empty list gives an empty list.
		List<uk.co.welnovel.nre.model.json.handoff.Leg> legs = new ArrayList<uk.co.welnovel.nre.model.json.handoff.Leg>();
		for (Leg origLeg : mLegs ) {
			uk.co.welnovel.nre.model.json.handoff.Leg leg = HandoffLegConversionHelper.getLeg(origLeg);
			legs.add(leg);
		}
		return legs;
	}

	protected static JsonStation createJSONStation(Station station) {
		// A null station yields null, so origin or destination can be absent from the JSON.
		if (station == null)
			return null;
		
		JsonStation jsonStation = new JsonStation();
		jsonStation.setName(station.getName());
		jsonStation.setCrs(station.getCRS());
		jsonStation.setNlc(NREApp.getDatabase().getNLC(station.getCRS()));
		return jsonStation;
	}

	public static JSONHandoffRequest getJsonHandoffRequest() {
		return jsonHandoffRequest;
	}

	public static void setJsonHandoffRequest(JSONHandoffRequest jsonHandoffRequest) {
		HandoffRequestHelper.jsonHandoffRequest = jsonHandoffRequest;
	}

	public static TicketProvider getSelectedVendor() {
		return selectedVendor;
	}

	public static void setSelectedVendor(TicketProvider selectedVendor) {
		HandoffRequestHelper.selectedVendor = selectedVendor;
	}

	public static String getResponseId() {
		return responseId;
	}

	public static void setResponseId(String responseId) {
		HandoffRequestHelper.responseId = responseId;
	}
	
}

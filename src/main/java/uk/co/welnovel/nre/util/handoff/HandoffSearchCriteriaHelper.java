/*
 * Builds the search criteria for a handoff from a Journey and keeps them in a static field that
 * HandoffRequestHelper reads when it assembles its request. setSearchCriteriaUsingJourney replaces
 * that object and then fills origin and destination as CRS or postcode, the outward and optional
 * inward times, one optional intermediate station, fare class, passenger counts and grouped
 * railcards. Conversion to the JSON enum types is left to HandoffEnumCoverter.
 */
package uk.co.welnovel.nre.util.handoff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.Railcards;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.model.json.handoff.AdvancedIntermediateType;
import uk.co.welnovel.nre.model.json.handoff.IntermediateStation;
import uk.co.welnovel.nre.model.json.handoff.JourneyTime;
import uk.co.welnovel.nre.model.json.handoff.JsonRailCard;
import uk.co.welnovel.nre.model.json.handoff.JsonRailcardType;
import uk.co.welnovel.nre.model.json.handoff.SearchCriteria;
import uk.co.welnovel.nre.util.general.NREStringUtils;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;

public final class HandoffSearchCriteriaHelper {

	private HandoffSearchCriteriaHelper() {
		
	}
	
	/**
	 * Shared state: getSearchCriteria returns this exact object, so whatever was built last is
	 * what the next handoff request carries.
	 */
	private static SearchCriteria searchCriteria = new SearchCriteria();
	private static final int CRS_LENGTH = 3;

	public static void setSearchCriteriaUsingJourney(Journey journey)	{	
		
		// Starting from a new object keeps optional fields such as inward time, railcards,
		// intermediates, and postcode versus CRS from leaking in from an earlier journey.
		searchCriteria = new SearchCriteria();
		setFromToInfo(journey);
		searchCriteria.setOutwardTime(getJourneyTime(journey.getOutwardTime(), 
													journey.getOutwardTimeMode()));
		searchCriteria.setIntermediates(getIntermediateStation(journey));
		// Both the inward time and its mode must be present; if either is missing, no inward time
		// is sent.
		if (journey.getInwardTime() != null && journey.getInwardTimeMode() != null)
			searchCriteria.setInwardTime(getJourneyTime(journey.getInwardTime(),
													journey.getInwardTimeMode()));

		searchCriteria.setFareClassEnum(HandoffEnumCoverter.getFareClassEnum(journey.getFareClass()));
		searchCriteria.setNoOfAdults(journey.getFareAdultsCount());
		searchCriteria.setNoOfChildren(journey.getFareChildrenCount());

		// A null or empty railcard list leaves railCards unset rather than sending an empty list.
		if(journey.getRailcards() != null && journey.getRailcards().size() > 0)
			searchCriteria.setRailCards(getRailCardList(journey.getRailcards()));
	}

	// A value longer than a CRS code is sent as a postcode,
	// otherwise it is sent as the from/to CRS
	private static void setFromToInfo(Journey journey) {
		// getCrsOrPostCode can return null for a missing station; how that is treated is decided
		// by isLengthGreaterThan.
		String fromStationCrsOrPC = getCrsOrPostCode(journey.getStationFrom());
		// For example, "EUS" (length 3) is set as the origin, while a postcode such as "SW1A 1AA"
		// (length 8) is set as postcodeOrigin.
		if (NREStringUtils.isLengthGreaterThan(fromStationCrsOrPC, CRS_LENGTH)) {
			searchCriteria.setPostcodeOrigin(fromStationCrsOrPC);
		} else {
			searchCriteria.setOrigin(fromStationCrsOrPC);
		}
		String toStationCrsOrPC = getCrsOrPostCode(journey.getStationTo());
		if (NREStringUtils.isLengthGreaterThan(toStationCrsOrPC, CRS_LENGTH)) {
			searchCriteria.setPostcodeDestination(toStationCrsOrPC);
		} else {
			searchCriteria.setDestination(toStationCrsOrPC);
		}
	}

	protected static List<IntermediateStation> getIntermediateStation(Journey journey) {

		// Returns null, not an empty list, when either the advanced station or the mode is
		// missing; otherwise the list has exactly one entry.
		if (journey.getStationAdvanced() == null || journey.getAdvancedMode() == null)
			return null;

		List<IntermediateStation> interStations = new ArrayList<IntermediateStation>();
		
		IntermediateStation interStation  = new IntermediateStation();
		interStation.setStationCrs(journey.getStationAdvanced().getCRS());
		
		AdvancedIntermediateType inteType = new AdvancedIntermediateType();
		inteType.setIntermediateMode(HandoffEnumCoverter.getAdvanceSearchMode(journey.getAdvancedMode()));
		
		interStation.setIntermediateType(inteType);
		interStations.add(interStation);
		
		return interStations;

	}

	protected static String getCrsOrPostCode(Station station) {
		
		if(station == null)
			return null;

		// The CRS wins when present; a station with neither CRS nor postcode gives null.
		return (station.getCRS() != null) ? station.getCRS() : station.getPostcode();
	}

	/*
	 * Groups the railcards by type code; each entry carries the railcard type
	 * and the number of railcards of that type in Quantity.
	 */
	protected static List<JsonRailCard> getRailCardList(ArrayList<Railcards.Railcard> railcards) {
		List<JsonRailCard> retRailcards = new ArrayList<JsonRailCard>();
		
		// If a railcard of the same type is already in the list,
		// increment its quantity by 1
		for (Railcards.Railcard rc : railcards) {
			
			// Linear search of the entries built so far for one with the same type code; each
			// railcard's code must be non-null because equals is called on it.
			int foundAtIndex = -1;
			for (int i=0; i<retRailcards.size(); i++){
				JsonRailcardType jsonRcType = retRailcards.get(i).getRailcardType();
				if (jsonRcType != null && rc.getCode().equals(jsonRcType.getCode())) {
					foundAtIndex = i;
					break;
				}
			}
			
			JsonRailCard newJsonRc = null;
			
			if (foundAtIndex == -1)	{				
				JsonRailcardType rcType = new JsonRailcardType();
				rcType.setCode(rc.getCode());
				
				newJsonRc = new JsonRailCard();
				newJsonRc.setRailcardType(rcType);
				newJsonRc.setQuantity(1);				
			} else {			
				// The matched entry is removed and re-added at the end, so the output is ordered
				// by each type's last occurrence: codes A, B, A give [B x1, A x2].
				newJsonRc = retRailcards.remove(foundAtIndex);
				newJsonRc.setQuantity(newJsonRc.getQuantity() + 1);
			}
			
			retRailcards.add(newJsonRc);
		}
		
		
		return retRailcards;
	}

	protected static JourneyTime getJourneyTime(Date date, PostcodeJourneyPlanRequest.TimeModeEnum timeMode) {
		// Pairs the date with the converted time mode; neither argument is checked for null here.
		JourneyTime journyTime = new JourneyTime();
		journyTime.setEnquiryDate(date);
		journyTime.setJourneyPlanType(HandoffEnumCoverter.getJourneyPlanType(timeMode));
		return journyTime;
	}

	public static SearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

	public static void setSearchCriteria(SearchCriteria searchCriteria) {
		HandoffSearchCriteriaHelper.searchCriteria = searchCriteria;
	}
	
}

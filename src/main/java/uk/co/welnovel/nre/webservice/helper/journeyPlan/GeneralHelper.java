package uk.co.welnovel.nre.webservice.helper.journeyPlan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.JourneyLegInstants;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.RailcardFare;
import uk.co.welnovel.nre.data.ServiceBulletin;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;
import uk.co.welnovel.nre.util.handoff.HandoffLegConversionHelper;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;

/**
 * Turns journey-plan SOAP response tags into legs, bulletins and fares, and builds the XML
 * fragments used in journey-plan requests.
 */
public class GeneralHelper {

	/**
	 * Request templates whose %s is filled by String.format; values are inserted exactly as given.
	 */
	private static final String SOAP_VIA = "<jpd:via>%s</jpd:via>";
	private static final String SOAP_NOT_VIA = "<jpd:notVia>%s</jpd:notVia>";
	private static final String SOAP_INTERCHANGE = "<jpd:interchange>%s</jpd:interchange>";
	private static final String SOAP_EXCLUDED_INTERCHANGES = "<jpd:excludedInterchanges>%s</jpd:excludedInterchanges>";
	private static final String SOAP_STATION_CRS = "<com:stationCRS>%s</com:stationCRS>";
	private static final String SOAP_GROUP_CRS = "<com:groupCRS>%s</com:groupCRS>";

	private static final String SOAP_FARE_REQUEST = "<jpd:fareRequestDetails><jpd:passengers><com:adult>%s</com:adult><com:child>%s</com:child></jpd:passengers><jpd:fareClass>%s</jpd:fareClass>%s</jpd:fareRequestDetails>";
	private static final String SOAP_RAILCARD = "<jpd:railcard><jpd:code>%s</jpd:code><jpd:count>%s</jpd:count></jpd:railcard>";

	private static final String SOAP_ARRIVE_BY = "<jpd:arriveBy>%s</jpd:arriveBy>";
	private static final String SOAP_DEPART_BY = "<jpd:departBy>%s</jpd:departBy>";
	private static final String SOAP_LAST_TRAIN_OF_DAY = "<jpd:lastTrainOfDay>%s</jpd:lastTrainOfDay>";
	private static final String SOAP_FIRST_TRAIN_OF_DAY = "<jpd:firstTrainOfDay>%s</jpd:firstTrainOfDay>";
	
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	
	/**
	Translates a leg tag within the Journey tag into a data model or boolean toggles
	depending upon what the leg tag represents
	@param t - extracted soap leg tag
	@param jp - data model for the expecting journey
	@param legList - list of journey legs to use and update
	@param sbList - list of service bulletins to use and update
	@param addRTInstants - whether realtime station instants are added to journey legs
	**/

	protected void parseLegTag(SoapObject t, JourneyPlan jp, ArrayList<Leg> legList,
			ArrayList<ServiceBulletin> sbList, boolean addRTInstants) throws ParseException{

		//board means for this instance that we are just dealing with a journey leg
		if(t.hasProperty("board")) {
			translateBoardIntoLegs(t, legList, addRTInstants);
		}

		//tag may hold a service bulletin in allStatuses
		else if(t.hasProperty("disruption")) {
			ServiceBulletin serv = new ServiceBulletin();
			serv.setTitle(t.getPropertySafelyAsString("title"));
			serv.setDescription(t.getPropertySafelyAsString("description"));
			serv.setUrl(t.getPropertySafelyAsString("url"));
			serv.setDisruption(t.getPropertySafelyAsString("disruption")
					.equalsIgnoreCase("true"));
			serv.setAlert(t.getPropertySafelyAsString("alert").equalsIgnoreCase(
					"true"));
			serv.setCleared(t.getPropertySafelyAsString("cleared")
					.equalsIgnoreCase("true"));

			sbList.add(serv);

		}

		// indicates this tag is representing fare information
		else if(t.hasProperty("totalPrice")) {
			Fare f = parseFare(t);
			if(f != null){
				jp.getFares().add(f);
			}
		}

	}


	/**
	* Extracts information from the SoapObject and creates a new Leg within legList
	* @param t - the SoapObject with the information
	* @param legList the list of legs to add the leg to
	* @param addRTInstants - whether realtime station instants are added to the leg
	*/

	private void translateBoardIntoLegs(SoapObject t,
			ArrayList<Leg> legList, boolean addRTInstants) throws ParseException {

		//get the primary id to stop duplicates
		Integer idValue = HandoffLegConversionHelper.getIntegerFromString(t.getPropertySafelyAsString("id"));

		//gets the board and alight stations of the tag
		SoapObject board = (SoapObject) t.getPropertySafely("board");
		Leg instLeg = new Leg();

		instLeg.setId(idValue);
		//For a journey plan station, we will initially work off the crsCode,
		//then implement a search for the exact station once we have a list
		instLeg.setBoardStation(new Station("", board
				.getPropertySafelyAsString("crsCode")));

		SoapObject alight = (SoapObject) t.getPropertySafely("alight");
		instLeg.setAlightStation(new Station("",alight
				.getPropertySafelyAsString("crsCode")));

		//defines the realtime classification value of the leg
		instLeg.setRealtimeClassification(JourneyPlan.RealtimeClassification.valueOf(t.getPropertySafelyAsString("realtimeClassification")));

		//creates and defines the timetabled arrival and departure
		SoapObject ttable = (SoapObject) t.getPropertySafely("timetable");
		SoapObject scheduled = (SoapObject) ttable.getPropertySafely("scheduled");
		instLeg.setArrival(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(scheduled.getPropertySafelyAsString("arrival")));
		instLeg.setDeparture(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(scheduled.getPropertySafelyAsString("departure")));

		//creates and defines the real time arrival and departure where available
		//by getting the realtime tag from the timetable tag
		SoapObject realtime = (SoapObject) ((SoapObject) t.getPropertySafely("timetable")).getPropertySafely("realtime");
		//if there are properties at realtime, then there is relevant information to use
		if(realtime.getPropertyCount() > 0) {
			instLeg.setArrivalRealtime(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(realtime.getPropertySafelyAsString("arrival")));
			instLeg.setDepartureRealtime(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(realtime.getPropertySafelyAsString("departure")));
		}

		instLeg.setDestinationPlatform(t
				.getPropertySafelyAsString("destinationPlatform"));
		instLeg.setOriginPlatform(t.getPropertySafelyAsString("originPlatform"));


		instLeg.setMode(JourneyPlan.TravelModeEnum.valueOf(t.getPropertySafelyAsString("mode")));
		instLeg.setUndergroundTravelInformation(SoapObjectTagProcessingHelper.getLondonUndergroundMessage(t));

		instLeg.setTrainRID(t.getPropertySafelyAsString("trainRID"));
		instLeg.setTrainRetailID(t.getPropertySafelyAsString("trainRetailID"));
		instLeg.setTrainTripID(t.getPropertySafelyAsString("iptisTripIdentifier"));

		parseOperatorTags(t, instLeg);

		//ensures that additional RT data is picked up when requested
		if(addRTInstants) {
			addInstantsToLeg(t, instLeg);
		}


		legList.add(instLeg);
	}

	/**
	 * Merges the realtime origin and destination instants of a leg tag into the leg. Afterwards it
	 * refreshes the destination description for train legs.
	 */
	protected void addInstantsToLeg(SoapObject t, Leg instLeg) throws ParseException {
		// Properties are walked by position because a leg can hold several destinationInstants or
		// originInstants tags, and a lookup by name returns just one. Each match is merged into
		// the list built so far, so tag order is kept.
		for(int y = 0; y < t.getPropertyCount(); y++){

			PropertyInfo pi = new PropertyInfo();
			t.getPropertyInfo(y, pi);

			if("destinationInstants".equals(pi.getName())) {
				instLeg.destinationInstants = SoapObjectTagProcessingHelper.getUpdatedLegInstanceList((SoapObject) t.getProperty(y), instLeg.destinationInstants);
			} else if("originInstants".equals(pi.getName())) {
				instLeg.originInstants = SoapObjectTagProcessingHelper.getUpdatedLegInstanceList((SoapObject) t.getProperty(y), instLeg.originInstants);
			}

		}

		//updates the STRING based description of the leg
		if(instLeg.getMode() == JourneyPlan.TravelModeEnum.TRAIN) {
			ArrayList<JourneyLegInstants> destinationInstants = instLeg.destinationInstants;
			if(destinationInstants != null) {
				instLeg.setDestinationStationDescription(SoapObjectTagProcessingHelper.getStationInstantsDescription(destinationInstants));
			}
		}
	}

	/**
	Reads the operator name and code from the operator sub-tag of the leg tag,
	skipping values that are missing or empty
	@param t - current soap leg tag
	@param instLeg - journey leg to update
	**/

	protected void parseOperatorTags(SoapObject t, Leg instLeg) {
		if(t.hasProperty("operator")) {
			SoapObject operator = (SoapObject) t.getPropertySafely("operator");
			if(operator.hasProperty("name")) {
				instLeg.setOperator(operator.getPropertySafelyAsString("name"));
			}
			if(operator.hasProperty("code")) {
				String operatorCode = operator.getPropertySafelyAsString("code");
				// The literal "anyType{}" is treated as no value, so the leg keeps its current
				// operator code.
				if(operatorCode != null && !operatorCode.equals("anyType{}")) {
					instLeg.setTrainOperatorCode(operatorCode);
				}
			}
		}
	}

	/**
	Converting the subtag into a usable data model with an id, description
	and prices
	@param t - SoapObject containing the fare information
	@return a Fare object containing parsed information
	**/

	protected Fare parseFare(SoapObject t){
		//just a series of set operations for the below translated into setter operations
		Fare f = new Fare();

		// id has no null check, unlike most fields below, so a fare tag without a numeric id makes
		// parseInt throw NumberFormatException.
		f.setId(Integer.parseInt(t.getPropertySafelyAsString("id")));

		f.setDescription(t.getPropertySafelyAsString("description"));

		if(t.getPropertySafelyAsString("totalPrice") != null) {
			f.setTotalPrice(Integer.parseInt(t.getPropertySafelyAsString("totalPrice")));
		}

		addUndiscountedFareToFare(t, f);

		f.setTypeCode(t.getPropertySafelyAsString("typeCode"));

		if(t.getPropertySafelyAsString("fareClass") != null) {
			f.setFareClass(Fare.FareClass.valueOf(t.getPropertySafelyAsString("fareClass")));
		}

		if(t.getPropertySafelyAsString("fareCategory") != null) {
			// Hyphens are stripped so the service value can match an enum constant name. valueOf
			// throws IllegalArgumentException for any text that still matches no constant.
			f.setFareCategory(Fare.FareCategory.valueOf(t.getPropertySafelyAsString("fareCategory").replace("-", "")));
		}

		if(t.getPropertySafelyAsString("originNlc") != null) {
			f.setOriginNLC(t.getPropertySafelyAsString("originNlc"));
		}

		if(t.getPropertySafelyAsString("destinationNlc") != null) {
			f.setDestinationNlc(t.getPropertySafelyAsString("destinationNlc"));
		}

		f.setRouteCode(t.getPropertySafelyAsString("routeCode"));

		if(t.getPropertySafelyAsString("fareSetter") != null) {
			f.setFareSetter(t.getPropertySafelyAsString("fareSetter"));
		}

		if(t.getPropertySafelyAsString("startLegId") != null) {
			f.setStartLegId(Integer.parseInt(t.getPropertySafelyAsString("startLegId")));
		}
		if(t.getPropertySafelyAsString("endLegId") != null) {
			f.setEndLegId(Integer.parseInt(t.getPropertySafelyAsString("endLegId")));
		}
		if(t.getPropertySafelyAsString("direction") != null) {
			f.setDirection(Fare.FareDirection.valueOf(t.getPropertySafelyAsString("direction")));
		}

		addIndividualFareToFareItem(t, f);
		addGroupFareToFare(t, f);
		addRailcardsToFare(t, f);
		addInvalidFareComponentToFare(t, f);

		return f;

	}

	/**
	 * Reads undiscounted adult and child prices when the undiscountedPrices tag exists; a missing
	 * price leaves that field unset.
	 */
	protected void addUndiscountedFareToFare(SoapObject t, Fare f) {
		SoapObject udp = (SoapObject) t.getPropertySafely("undiscountedPrices");
		if(udp != null){
			if(udp.getPropertySafelyAsString("adult") != null) {
				f.setUndiscountedPricesAdult(Integer.parseInt(udp
						.getPropertySafelyAsString("adult")));
			}

			if(udp.getPropertySafelyAsString("child") != null) {
				f.setUndiscountedPricesChild(Integer.parseInt(udp
						.getPropertySafelyAsString("child")));
			}
		}
	}

	/**
	 * Every invalidFareComponent property is collected, not just the first one.
	 */
	protected void addInvalidFareComponentToFare(SoapObject t, Fare f) {
		if(t.hasProperty("invalidFareComponent")) {
			int propertyCount = t.getPropertyCount();
			for(int index = 0; index < propertyCount; index++){
				if(getPropertyInfoFromTag(t, index).getName().equals("invalidFareComponent")) {
					SoapObject fare = (SoapObject) t.getProperty(index);
					// Each invalidFareComponent is parsed as a full Fare, so its own nested
					// components are read recursively too. Any entry here later gets the parent
					// fare dropped by removeInvalidFares.
					f.getInvalidFareComponent().add(parseFare(fare));
				}
			}
		}
	}

	/**
	 * Reads the group fare price and ticket count when a groupFare tag is present.
	 */
	protected void addGroupFareToFare(SoapObject t, Fare f) {
		if(t.hasProperty("groupFare")) {
			SoapObject groupfare = (SoapObject) t.getPropertySafely("groupFare");
			if(groupfare != null) {
				// A groupFare tag must hold both price and noOfTickets as integers, or parseInt
				// throws.
				f.setGroupFarePrice(Integer.parseInt(groupfare.getPropertySafelyAsString("price")));
				f.setGroupFareNoOfTickets(Integer.parseInt(groupfare.getPropertySafelyAsString("noOfTickets")));
			}
		}
	}

	/**
	 * Reads individual fare prices and passenger counts; a missing sub-tag or value leaves that
	 * field unset.
	 */
	protected void addIndividualFareToFareItem(SoapObject t, Fare f) {
		if(t.hasProperty("individualFare")) {
			SoapObject fare = (SoapObject) t.getPropertySafely("individualFare");
			if(fare != null) {
				SoapObject prices = (SoapObject) fare.getPropertySafely("prices");
				if(prices != null) {
					if(prices.getPropertySafelyAsString("adult") != null) {
						f.setIndividualFarePricesAdult(Integer.parseInt(prices.getPropertySafelyAsString("adult")));
					}
					if(prices.getPropertySafelyAsString("child") != null) {
						f.setIndividualFarePricesChild(Integer.parseInt(prices.getPropertySafelyAsString("child")));
					}
				}
				SoapObject passengers = (SoapObject) fare.getPropertySafely("passengers");
				if(passengers != null) {
					if(passengers.getPropertySafelyAsString("adult") != null) {
						f.setIndividualFarePassengersAdult(Integer.parseInt(passengers.getPropertySafelyAsString("adult")));
					}
					if(passengers.getPropertySafelyAsString("child") != null) {
						f.setIndividualFarePassengersChild(Integer.parseInt(passengers.getPropertySafelyAsString("child")));
					}
				}

			}
		}
	}

	protected void addRailcardsToFare(SoapObject t, Fare f) {
		//railcard is a sub-tag within fare, and can occur quite  a few times
		if(t.hasProperty("railcardFare")) {
			int propertyCount = t.getPropertyCount();
			// The scan starts at 0 because a railcardFare property can sit at any position, as
			// hasProperty also finds it anywhere; addRailcard skips other property names.
			for(int index = 0; index < propertyCount; index++){
				addRailcard(t, f, index);
			}
		}
	}

	/**
	 * Adds a railcard fare only when the property at index is named railcardFare. Other property
	 * names at that index are ignored.
	 */
	protected void addRailcard(SoapObject t, Fare f, int index) {
		if(getPropertyInfoFromTag(t, index).getName().equals("railcardFare")) {
			SoapObject fare = (SoapObject) t.getProperty(index);
			RailcardFare railcard = new RailcardFare();
			railcard.setCode(fare.getPropertySafelyAsString("code"));
			if(fare.getPropertySafelyAsString("count") != null) {
				railcard.setCount(Integer.parseInt(fare.getPropertySafelyAsString("count")));
			}

			SoapObject prices = (SoapObject) fare.getPropertySafely("prices");
			if(prices != null) {
				if(prices.getPropertySafelyAsString("adult") != null) {
					railcard.setPricesAdult(Integer.parseInt(prices.getPropertySafelyAsString("adult")));
				}
				if(prices.getPropertySafelyAsString("child") != null) {
					railcard.setPricesChild(Integer.parseInt(prices.getPropertySafelyAsString("child")));
				}
			}

			SoapObject passengers = (SoapObject) fare.getPropertySafely("passengers");
			if(passengers != null) {
				if(passengers.getPropertySafelyAsString("adult") != null) {
					railcard.setPassengersAdult(Integer.parseInt(passengers.getPropertySafelyAsString("adult")));
				}
				if(passengers.getPropertySafelyAsString("child") != null) {
					railcard.setPassengersChild(Integer.parseInt(passengers.getPropertySafelyAsString("child")));
				}
			}

			f.getRailcardFare().add(railcard);
		}
	}

	/**
	 * Gives the name and other details of the property at index, used to match repeated tags by
	 * name.
	 */
	protected PropertyInfo getPropertyInfoFromTag(SoapObject t, int index) {
		PropertyInfo info = new PropertyInfo();
		t.getPropertyInfo(index, info);
		return info;
	}

	/**
	Receive a RealtimeJourneyPlanResult and filter its fares (remove
	invalid ones, PAP and POP etc) from its inwardJourneyPlans and
	outwardJourneyPlans
	@param rjpr - the result whose journey plans are filtered
	**/

	protected void filterFares(RealtimeJourneyPlanResult rjpr) {
		// Outward plans are filtered first, then inward; a null list on either side is skipped.
		removeInvalidFares(rjpr.outwardJourneyPlans);
		removeInvalidFares(rjpr.inwardJourneyPlans);
	}

	private void removeInvalidFares(List<JourneyPlan> jpList) {
		if(jpList != null) {
			if(jpList.size() > 0) {
				for(JourneyPlan currentjp : jpList){

					if(currentjp.getFares() != null) {
						if(currentjp.getFares().size() > 0) {
							Iterator<Fare> iterator = currentjp.getFares().iterator();


							while(iterator.hasNext()) {
								Fare currFare = iterator.next();

								// some fare types are just invalid
								if(currFare.getTypeCode().equalsIgnoreCase("PAP") ||
										currFare.getTypeCode().equalsIgnoreCase("POP") ) {
									// Removal goes through the iterator; removing from the list
									// inside this loop would throw
									// ConcurrentModificationException.
									iterator.remove();
								}

								//some have invalid fare components
								else if(currFare.getInvalidFareComponent().size() > 0) {
									iterator.remove();
								}
							}
						}
					}
				}
			}
		}
	}


	//a range of methods for creating SOAP compatible
	//strings

	public String formatTimeModeEnumToString(Date dd,
			PostcodeJourneyPlanRequest.TimeModeEnum timeMode) {
		String soapTimeModeName;

		// ARRIVE_BY and DEPART_BY send a full date-time. Last train uses only the yyyy-MM-dd date,
		// and the default branch sends the first-train-of-day element for any other mode.
		switch (timeMode) {
		case ARRIVE_BY:
			soapTimeModeName = String.format(SOAP_ARRIVE_BY, DateTimeFormattingHelper.getFullDateFormatString(dd));
			break;
		case DEPART_BY:
			soapTimeModeName = String.format(SOAP_DEPART_BY, DateTimeFormattingHelper.getFullDateFormatString(dd));
			break;
		case LAST_TRAIN_OF_DAY:
			soapTimeModeName = String.format(SOAP_LAST_TRAIN_OF_DAY, SIMPLE_DATE_FORMAT.format(dd).toString());
			break;
		default:
			soapTimeModeName = String.format(SOAP_FIRST_TRAIN_OF_DAY, SIMPLE_DATE_FORMAT.format(dd).toString());
			break;
		}
		return soapTimeModeName;
	}

	public String translatefareRequest(PostcodeJourneyPlanRequest jpr) {
		String railcardRequestString = "";

		//a count and fareclass provide the basis for getting fares
		if(jpr.getAdult() > -1) {

			if(jpr.getRailcard() != null && jpr.getRailcard().size() > 0) {
				for(PostcodeJourneyPlanRequest.RailcardRequest currRail : jpr.getRailcard()) {
					// One railcard element is added per entry, in list order. For example, two
					// railcards give two <jpd:railcard> elements.
					railcardRequestString += String.format(SOAP_RAILCARD,
							currRail.code,
							currRail.count);
				}
			}
			// The variable is reused, so the railcard elements become the last placeholder inside
			// fareRequestDetails.
			railcardRequestString = String.format(SOAP_FARE_REQUEST,
					jpr.getAdult(),
					jpr.getChild(),
					jpr.getFareClass().toString(),
					railcardRequestString);
		}
		return railcardRequestString;
	}

	public void translateIntermediates(List<Station> viaStations,
			List<Station> notViaStations,
			List<Station> interchangeStations,
			List<Station> excludedInterchangeStations,
			StringBuilder sb) {
		// A null list is skipped and an empty list appends nothing. Elements are written as via,
		// notVia, interchange, then excluded interchanges.
		if(viaStations != null) {
			appendStationsToSoapRequest(viaStations, SOAP_VIA, sb);
		}
		if(notViaStations != null) {
			appendStationsToSoapRequest(notViaStations, SOAP_NOT_VIA, sb);
		}
		if(interchangeStations != null) {
			appendStationsToSoapRequest(interchangeStations, SOAP_INTERCHANGE, sb);
		}
		if(excludedInterchangeStations != null) {
			appendStationsToSoapRequest(excludedInterchangeStations, SOAP_EXCLUDED_INTERCHANGES, sb);
		}
	}

	public void appendStationsToSoapRequest(List<Station> thatList,
			String intermediaDescription, StringBuilder sb) {
		for(Station currStat : thatList) {
			// Each station gets its own outer element, using groupCRS for a group and stationCRS
			// otherwise. For example, two via stations produce two <jpd:via> elements.
			String stationTypeSpecifier = currStat.isGroup() ? SOAP_GROUP_CRS : SOAP_STATION_CRS;
			stationTypeSpecifier = String.format(stationTypeSpecifier, currStat.getCRS());
			sb.append(String.format(intermediaDescription, stationTypeSpecifier));
		}
	}

}

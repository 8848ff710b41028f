/*
 * Parses a postcode journey-plan SOAP response string into a PostcodeJourneyPlanResult.
 * parsePostcodeJourneyPlan converts the XML to a SoapObject, checks the response status, then
 * walks the top-level children. Each postcodeStations entry becomes a Station in nearestStations.
 * Each postcodeResponse entry goes to parsePostcodeResponse, which builds outward and inward
 * JourneyPlan lists and appends one RealtimeJourneyPlanResult to the shared list. The
 * GeneralHelper field supplies leg parsing and fare filtering to parsePostcodeResponse, and it can
 * be swapped through its setter before a parse.
 */
package uk.co.welnovel.nre.webservice.helper.journeyPlan;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.ServiceBulletin;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanResult;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;
import uk.co.welnovel.nre.webservice.ResponseParsingCommonHelper;

public class PostcodeHelper {

	/**
	 * Used by parsePostcodeResponse for property lookup, leg parsing and fare filtering;
	 * setGeneralHelper replaces it.
	 */
	private GeneralHelper generalHelper = new GeneralHelper();

	
	/**
	 * Builds a full result only when the response field equals "Ok", ignoring case; otherwise only
	 * response and responseDetails are set. When shouldSkipResponse is true, postcodeResponse
	 * elements are cut from the text before parsing and also ignored in the loop, so no plan
	 * results are collected while nearestStations is still filled.
	 */
	public PostcodeJourneyPlanResult parsePostcodeJourneyPlan(String postcodeJourneyPlanXMLString, boolean shouldSkipResponse) throws XmlPullParserException, IOException, ParseException{
		
		long startTime = System.currentTimeMillis();
		
		String responseString;
		String responseDetails;
		

		if (shouldSkipResponse){		
			// Without the DOTALL flag the greedy .* does not cross line breaks, so this removes
			// everything from the first opening tag to the last closing tag on the same line,
			// including any text between separate elements on that line.
			postcodeJourneyPlanXMLString = postcodeJourneyPlanXMLString.replaceAll("<ns2:postcodeResponse>.*</ns2:postcodeResponse>", "");
		}
		
		SoapObject soapPostcodeJourneyPlanRespones = ResponseParsingCommonHelper.getSoapObjectFromStringXML(postcodeJourneyPlanXMLString);

		responseString= soapPostcodeJourneyPlanRespones.getPropertySafelyAsString("response");
		responseDetails = soapPostcodeJourneyPlanRespones.getPropertySafelyAsString("responseDetails");

		if (responseString.equalsIgnoreCase("Ok")){

			int propertyCount = soapPostcodeJourneyPlanRespones.getPropertyCount();

			PostcodeJourneyPlanResult jpr = new PostcodeJourneyPlanResult();
			jpr.nearestStations = new ArrayList<Station>();
			ArrayList<RealtimeJourneyPlanResult> journeyPlanResults = new ArrayList<RealtimeJourneyPlanResult>();
			
			// Children at index 0 and 1 are never examined, and any tag other than the two names
			// below is ignored.
			for (int i = 2; i < propertyCount; i++ ){
				
				PropertyInfo pi = new PropertyInfo();
			
				soapPostcodeJourneyPlanRespones.getPropertyInfo(i, pi);
								

				if (pi.name.equalsIgnoreCase("postcodeResponse")){
					
					if (!shouldSkipResponse){
						// The index i is passed so parsePostcodeResponse reads this same child;
						// each call appends exactly one entry to journeyPlanResults.
						parsePostcodeResponse(soapPostcodeJourneyPlanRespones, journeyPlanResults, i);
					}
					

				} else if (pi.name.equalsIgnoreCase("postcodeStations")){
					
					SoapObject postcodeStation = (SoapObject)soapPostcodeJourneyPlanRespones.getProperty(i);
										
					// The station gets an empty name and only its CRS code.
					Station station = new Station("",postcodeStation.getPropertySafelyAsString("crsCode"));
					// A distance that is not a number makes parseDouble throw
					// NumberFormatException, which is not caught in this method.
					station.setDistance(Double.parseDouble((postcodeStation.getPropertySafelyAsString("distance"))));
					
					jpr.nearestStations.add(station);

				} 
				
			}
			
			jpr.planResults = journeyPlanResults;
            // valueOf needs responseString to match a constant name exactly, while the check above
            // ignores case.
            jpr.response = NREWebService.ResponseEnum.valueOf(responseString);
            jpr.responseDetails = responseDetails;
			
			// Elapsed milliseconds divided by 1000.0 are logged as seconds, so 1234 ms is logged
			// as 1.234.
			Logger.d(PostcodeHelper.class.toString(), "parsePostcodeJourneyPlan execution time: " +Double.toString( (System.currentTimeMillis() - startTime) / 1000.0));
			
			return jpr;
		} else {
			Logger.d("WebService", "PostcodeJourneyPlan Error: " + responseString + " " + responseDetails);

			PostcodeJourneyPlanResult result = new PostcodeJourneyPlanResult();
			result.response = NREWebService.ResponseEnum.valueOf(responseString);
            result.responseDetails = responseDetails;
			
			return result;
		}
	
	}

	
	/**
	 * Reads the postcodeResponse child at iPostcodeResp and turns each outwardJourney or
	 * inwardJourney child, from index 2 on, into a JourneyPlan. It then appends a single
	 * RealtimeJourneyPlanResult holding both lists, the selected station and the generated time,
	 * after fare filtering.
	 */
	protected void parsePostcodeResponse (SoapObject soapPostcodeJourneyPlanRespones, ArrayList<RealtimeJourneyPlanResult> journeyPlanResults , int iPostcodeResp) throws ParseException{
		
		SoapObject records = (SoapObject)soapPostcodeJourneyPlanRespones.getProperty(iPostcodeResp);
		
		String selectedStation = records.getPropertySafelyAsString("selectedStation");
		
		int propertyCountRecord = records.getPropertyCount();
		
		ArrayList<JourneyPlan> journeyplansOut = new ArrayList<JourneyPlan>();
		ArrayList<JourneyPlan> journeyplansIn = new ArrayList<JourneyPlan>();
		
		for (int j = 2; j < propertyCountRecord; j++) {
			
			PropertyInfo pi = generalHelper.getPropertyInfoFromTag(records, j);
			
			// isInJourneys is true for every tag other than the two journey tags, so the block
			// below runs only for outwardJourney and inwardJourney.
			boolean isInJourneys = !pi.getName().equalsIgnoreCase("outwardJourney") && !pi.getName().equalsIgnoreCase("inwardJourney");
			
			if (!isInJourneys){
			
				SoapObject records1 = (SoapObject)records.getProperty(j);
				int propertyCountRecord1 = records1.getPropertyCount();
				
				JourneyPlan journeyplan = new JourneyPlan();
				
				Station stationo = new Station("",records1.getPropertySafelyAsString("origin"));
				journeyplan.setFromStation(stationo);
				
				Station stationd = new Station("",records1.getPropertySafelyAsString("destination"));
				journeyplan.setToStation(stationd);
				
				journeyplan.setRealtimeClassification((JourneyPlan.RealtimeClassification.valueOf(records1.getPropertySafelyAsString("realtimeClassification"))));
				
				SoapObject timetable = (SoapObject)records1.getPropertySafely("timetable");
				SoapObject scheduledTimes = (SoapObject)timetable.getPropertySafely("scheduled");
				journeyplan.setArrival(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(scheduledTimes.getPropertySafelyAsString("arrival")));
				journeyplan.setDeparture(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(scheduledTimes.getPropertySafelyAsString("departure")));
				
				SoapObject realtimeTimes = (SoapObject)timetable.getPropertySafely("realtime");
				
				// Realtime times are set only when the realtime element has children; otherwise
				// the plan keeps only its scheduled times.
				if (realtimeTimes.getPropertyCount() > 0) {
					journeyplan.setArrivalRealtime(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(realtimeTimes.getPropertySafelyAsString("arrival")));
					journeyplan.setDepartureRealtime(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(realtimeTimes.getPropertySafelyAsString("departure")));
				}
				
				ArrayList<Leg> legs = new ArrayList<Leg>();
				
				ArrayList<ServiceBulletin> serviceBulletins = new ArrayList<ServiceBulletin>();

				// Children before index 5 are not treated as legs. Each later child is cast to
				// SoapObject and parsed into legs and bulletins, with false as the last argument
				// where RealTimeJourneyPlanHelper passes true.
				for (int k = 5; k < propertyCountRecord1; k++) {
					SoapObject legso = (SoapObject)records1.getProperty(k);
					
					generalHelper.parseLegTag(legso, journeyplan, legs, serviceBulletins, false);
					
				}
				
				journeyplan.setLegs(legs);
				journeyplan.setServiceBulletins(serviceBulletins);
				
				if (pi.getName().equalsIgnoreCase("outwardJourney")) {
					journeyplansOut.add(journeyplan);
				} else {
					journeyplansIn.add(journeyplan);
				}

			}
		}
		
		RealtimeJourneyPlanResult rjpr = new RealtimeJourneyPlanResult();
		rjpr.inwardJourneyPlans = journeyplansIn;
		rjpr.outwardJourneyPlans = journeyplansOut;
		rjpr.selectedStation = new Station("", selectedStation);
		
		
		try{
			// generatedTime is read from the outer response, not from the postcodeResponse
			// element. A parse failure is logged and leaves generatedTime unassigned instead of
			// failing the whole parse.
			rjpr.generatedTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapPostcodeJourneyPlanRespones.getPropertySafelyAsString("generatedTime"));
		} catch (Exception ex) {
			Logger.d("Date Parser","Date Parser Error: "+ ex.getMessage() );
		}
		
		// Fares are filtered before the result is added, so the shared list only receives the
		// filtered result.
		generalHelper.filterFares(rjpr);
		
		journeyPlanResults.add(rjpr);
		
	}
	
	
	
	
	
	/**
	 * @return the general helper
	 */
	public GeneralHelper getGeneralHelper() {
		return generalHelper;
	}

	/**
	 * @param shpah the general helper to set
	 */
	public void setGeneralHelper(GeneralHelper shpah) {
		this.generalHelper = shpah;
	}

	
}

/*
 * Parses a realtime journey-plan SOAP response into a RealtimeJourneyPlanResult.
 * parseRealtimeJourneyPlan checks the status and sorts outwardJourney and inwardJourney children
 * into two lists via translateToJourneyPlan. It then sets the generated time and response fields
 * and filters fares through the shared GeneralHelper. translateToJourneyPlan builds one
 * JourneyPlan with its stations, scheduled and realtime times, legs, bulletins, and platforms
 * taken from the first and last legs.
 */
package uk.co.welnovel.nre.webservice.helper.journeyPlan;

import android.util.Log;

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
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;
import uk.co.welnovel.nre.webservice.ResponseParsingCommonHelper;

public class RealTimeJourneyPlanHelper {


	/**
	 * Shared by both methods: translateToJourneyPlan uses it for leg parsing and
	 * parseRealtimeJourneyPlan for fare filtering.
	 */
	GeneralHelper generalHelper = new GeneralHelper();
	

	/**
	 * On a non-Ok status only response and responseDetails are set on the returned result.
	 */
	public RealtimeJourneyPlanResult parseRealtimeJourneyPlan(String jpxmlString) throws XmlPullParserException, IOException, ParseException{		
		
		long startTime = System.currentTimeMillis();
		
		SoapObject soapObjectRealTimeFromArrivalStationBoardFullResponse = ResponseParsingCommonHelper.getSoapObjectFromStringXML(jpxmlString);
			
		String responseString = soapObjectRealTimeFromArrivalStationBoardFullResponse.getPropertySafelyAsString("response");
		String responseDetails = soapObjectRealTimeFromArrivalStationBoardFullResponse.getPropertySafelyAsString("responseDetails");

		if (responseString.equalsIgnoreCase("Ok")){
			
			int propertyCount = soapObjectRealTimeFromArrivalStationBoardFullResponse.getPropertyCount();
			
			ArrayList<JourneyPlan> journeyplansOut = new ArrayList<JourneyPlan>();
			ArrayList<JourneyPlan> journeyplansIn = new ArrayList<JourneyPlan>();
			for (int i = 2; i < propertyCount; i++ ){
				
				try{
					// The cast happens before the tag name is checked. Any child from index 2 on
					// that is not a SoapObject throws ClassCastException, which is caught below,
					// and that child is skipped.
					SoapObject journeyOutward = (SoapObject)soapObjectRealTimeFromArrivalStationBoardFullResponse.getProperty(i);
					
					PropertyInfo pi = new PropertyInfo();
				
					soapObjectRealTimeFromArrivalStationBoardFullResponse.getPropertyInfo(i, pi);

					if (pi.name.equalsIgnoreCase("outwardJourney") || pi.name.equalsIgnoreCase("inwardJourney")){
						
						JourneyPlan journeyplan = translateToJourneyPlan(journeyOutward.getPropertyCount(), journeyOutward);
						
						if (pi.name.equalsIgnoreCase("outwardJourney")){
							journeyplansOut.add(journeyplan);
						} else {
							journeyplansIn.add(journeyplan);
						}
					}

					
				} catch (ClassCastException ex) {
					Log.d("Exception", ex.getMessage());
				}
			}
			
			RealtimeJourneyPlanResult jpr = new RealtimeJourneyPlanResult();
			jpr.inwardJourneyPlans = journeyplansIn;
			jpr.outwardJourneyPlans = journeyplansOut;
			
			try{
				// A failure parsing generatedTime is logged and leaves the field unset, without
				// aborting the parse.
				jpr.generatedTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapObjectRealTimeFromArrivalStationBoardFullResponse.getPropertySafelyAsString("generatedTime"));
			} catch (Exception ex) {
				Logger.d("Date Parser","Date Parser Error: "+ ex.getMessage() );
			}

			jpr.response = NREWebService.ResponseEnum.valueOf(responseString);
			jpr.responseDetails = responseDetails;
			
			Logger.d(RealTimeJourneyPlanHelper.class.toString(), "parseRealtimeJourneyPlan execution time: " +Double.toString( (System.currentTimeMillis() - startTime) / 1000.0));
			
			Logger.d("RealtimeJourneyPlan parsed", "Outward: "+ jpr.outwardJourneyPlans.size() + " Inward: "+ jpr.inwardJourneyPlans.size());
			
			// Fares are filtered on the finished result just before it is returned.
			generalHelper.filterFares(jpr);
			
			return jpr;
		} else {
			Logger.d("WebService", "RealtimeJourneyPlan Error: " + responseString + " " + responseDetails);

			RealtimeJourneyPlanResult result = new RealtimeJourneyPlanResult();
			result.response = NREWebService.ResponseEnum.valueOf(responseString);
			result.responseDetails = responseDetails;
			
			return result;
		}
		
	}
	
	
	/**
	 * propertyCountRecord1 is the child count of records1 as supplied by the caller, and it bounds
	 * the leg loop.
	 */
	protected JourneyPlan translateToJourneyPlan(int propertyCountRecord1, SoapObject records1) throws ParseException{

		JourneyPlan journeyplan = new JourneyPlan();
		
		Station stationo = new Station("",records1.getPropertySafelyAsString("origin"));
		journeyplan.setFromStation(stationo);
		
		Station stationd = new Station("",records1.getPropertySafelyAsString("destination"));
		journeyplan.setToStation(stationd);
		
		// valueOf throws IllegalArgumentException unless the text matches a constant name exactly;
		// it is not caught here.
		journeyplan.setRealtimeClassification((JourneyPlan.RealtimeClassification.valueOf(records1.getPropertySafelyAsString("realtimeClassification"))));
		
		SoapObject timetable = (SoapObject)records1.getPropertySafely("timetable");
		SoapObject scheduledTimes = (SoapObject)timetable.getPropertySafely("scheduled");
		journeyplan.setArrival(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(scheduledTimes.getPropertySafelyAsString("arrival")));
		journeyplan.setDeparture(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(scheduledTimes.getPropertySafelyAsString("departure")));
		
		SoapObject realtimeTimes = (SoapObject)timetable.getPropertySafely("realtime");
		
		// Realtime arrival and departure are set only when the realtime element has children.
		if (realtimeTimes.getPropertyCount() > 0) {
			journeyplan.setArrivalRealtime(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(realtimeTimes.getPropertySafelyAsString("arrival")));
			journeyplan.setDepartureRealtime(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(realtimeTimes.getPropertySafelyAsString("departure")));
		}
		
		
		ArrayList<Leg> legs = new ArrayList<Leg>();
		
		ArrayList<ServiceBulletin> serviceBulletins = new ArrayList<ServiceBulletin>();
		
		// Children before index 5 are not legs. Each later child is parsed with true as the last
		// argument, where PostcodeHelper passes false.
		for (int k = 5; k <  propertyCountRecord1; k++) {
			SoapObject legso = (SoapObject)records1.getProperty(k);
			
			generalHelper.parseLegTag(legso, journeyplan, legs, serviceBulletins, true);

		}
		
		
		journeyplan.setServiceBulletins(serviceBulletins);
		journeyplan.setLegs(legs);
		
		int size = legs.size();
		// Requires at least one parsed leg. With three legs, the origin platform comes from
		// legs.get(0) and the destination platform from legs.get(2); with none, get(0) throws
		// IndexOutOfBoundsException.
		journeyplan.setOriginPlatform(legs.get(0).getOriginPlatform());
		
		journeyplan.setDestinationPlatform(legs.get(size-1).getDestinationPlatform());
		
		return journeyplan;
	}
	
	
}

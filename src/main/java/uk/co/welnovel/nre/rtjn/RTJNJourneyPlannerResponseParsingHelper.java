/*
 * Turns a SOAP realtime journey-plan response into RTJNRealtimeJourneyResponse objects and picks
 * the one departing first. parseRealRealtimeJourneyPlan walks the top-level properties, and
 * translateToJourneyPlan reads each outwardJourney. parseLegTag then splits that journey's later
 * tags into the first boarding leg and any service bulletins. Dates go through
 * DateTimeFormattingHelper and enum values through valueOf, so unexpected text stops parsing with
 * an exception that reaches the caller.
 */
package uk.co.welnovel.nre.rtjn;

import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.ServiceBulletin;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;
import uk.co.welnovel.nre.webservice.ResponseParsingCommonHelper;

public final class RTJNJourneyPlannerResponseParsingHelper {
	
	private static final int ZERO = 0;
	/**
	 * Index of the first top-level property examined; the two before it are skipped.
	 */
	private static final int START_INDEX = 2;
	/**
	 * Index of the first journey child passed to parseLegTag; the children before it are read by
	 * name instead.
	 */
	private static final int FIFTH_TAG = 5;

	
	private RTJNJourneyPlannerResponseParsingHelper() {

	}
	
	/**
	 * Returns the journey with the earliest realtime departure, or null when no outwardJourney was
	 * parsed, in which case the raw response is sent as a debug notification.
	 */
	public static RTJNRealtimeJourneyResponse getFirstRealJourneyFromResponse(String xmlResponse) throws ParseException, XmlPullParserException, IOException
	{
		List<RTJNRealtimeJourneyResponse> journyPlanningResponseList = parseRealRealtimeJourneyPlan(xmlResponse);
		if(journyPlanningResponseList.size()>0)
		{
			// Sorting uses RTJNRealtimeJourneyResponse.compareTo, so realtime departures of 10:20
			// and 10:05 leave the 10:05 journey at index 0.
			Collections.sort(journyPlanningResponseList);
			return journyPlanningResponseList.get(0);
			
		}
		else
		{
			//notification here to see if anything gone wrong
			RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn("Problem while parsing a response: "+xmlResponse);
		}
		return null;
	}
	
	protected static List<RTJNRealtimeJourneyResponse> parseRealRealtimeJourneyPlan(String xmlResponse) throws XmlPullParserException, IOException, ParseException
	{
		List<RTJNRealtimeJourneyResponse> journyPlanningResponseList=new ArrayList<RTJNRealtimeJourneyResponse>();
		
		SoapObject soapObject= ResponseParsingCommonHelper.getSoapObjectFromStringXML(xmlResponse);
		String response=soapObject.getPropertySafelyAsString("response");

		// Any status other than Ok, compared case-insensitively, yields an empty list.
		if(response.equalsIgnoreCase("Ok"))
		{
			int propertyCount = soapObject.getPropertyCount();
			for (int i = START_INDEX; i < propertyCount; i++) {
				try{
					// A property that is not a SoapObject throws ClassCastException here; it is
					// logged and skipped, and the loop goes on with the next index.
					SoapObject journeyObject=(SoapObject)soapObject.getProperty(i);
					PropertyInfo pi=new PropertyInfo();
					soapObject.getPropertyInfo(i, pi);
					String property = pi.name;
					// Only properties named outwardJourney become results; all others are passed
					// over.
					if(property.equalsIgnoreCase("outwardJourney"))
					{
						RTJNRealtimeJourneyResponse itenary = translateToJourneyPlan(journeyObject.getPropertyCount(),journeyObject);
						journyPlanningResponseList.add(itenary);
					}
				}
				catch(ClassCastException e){
					Log.d("Exception",e.getMessage());
				}
			}
		}
		return journyPlanningResponseList;
	}
	
	 private static RTJNRealtimeJourneyResponse translateToJourneyPlan(int tagCount, SoapObject soapObject) throws ParseException {
	   
		
		RTJNRealtimeJourneyResponse response=new RTJNRealtimeJourneyResponse();
		
		Station toStation=new Station("",soapObject.getPropertySafelyAsString("destination"));
		response.setToStation(toStation);
		
		// Enum valueOf needs the exact constant name and throws IllegalArgumentException for any
		// other text.
		response.setRealtimeClassification(JourneyPlan.RealtimeClassification.valueOf(soapObject.getPropertySafelyAsString("realtimeClassification")));
		
		
		SoapObject timetable=(SoapObject)soapObject.getPropertySafely("timetable");
		SoapObject scheduledTimetable=(SoapObject)timetable.getPropertySafely("scheduled");
		Date formatedDate = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(scheduledTimetable.getPropertySafelyAsString("departure"));
		response.setScheduleDeparture(formatedDate);
		
		
		SoapObject realtimeTimetable=(SoapObject)timetable.getPropertySafely("realtime");
		// With no realtime data, the scheduled time is reused as the realtime departure. The
		// notification text then reads this as on time because the two dates compare equal.
		if(realtimeTimetable.getPropertyCount()>0){
			Date formatedDateTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(realtimeTimetable.getPropertySafelyAsString("departure"));
			response.setRealtimeDeparture(formatedDateTime);
		}
		else{
			response.setRealtimeDeparture(formatedDate);
		}
		
		
		List<Leg> LegList=new ArrayList<Leg>();
		List<ServiceBulletin> disruptionMessageList=new ArrayList<ServiceBulletin>();
		// Each child from FIFTH_TAG up to tagCount is cast to SoapObject; a non-object child
		// throws ClassCastException, which this method does not catch.
		for (int i = FIFTH_TAG; i < tagCount; i++) {
			SoapObject propertyInfo = (SoapObject)soapObject.getProperty(i);
			parseLegTag(propertyInfo,LegList,disruptionMessageList);
		}
		
		response.setDisruptionMessage(disruptionMessageList);
		// The first parsed leg supplies the platform, the mode and the first alighting CRS, so at
		// least one board tag must have been found or get(0) throws IndexOutOfBoundsException.
		response.setPlatformNumber(LegList.get(ZERO).getOriginPlatform());
		response.setTravelMode(LegList.get(ZERO).getMode());
		response.setFirstLegDestinationCRS(LegList.get(ZERO).getAlightStation().getCRS());
		
		return response;
	}
	
	
	private static void parseLegTag(SoapObject propertyInfo,List<Leg> LegList,List<ServiceBulletin> disruptionMessageList) throws ParseException {
			// Only the first board tag becomes a leg. After that, a tag is kept only if it has a
			// title, and it is then read as a bulletin.
			if(propertyInfo.hasProperty("board") && LegList.size()==0){
				translateBoardIntoLegs(propertyInfo,LegList);
			}else if(propertyInfo.hasProperty("title")){
				ServiceBulletin ServiceBulletin=new ServiceBulletin();
				ServiceBulletin.setTitle(propertyInfo.getPropertySafelyAsString("title"));
				ServiceBulletin.setDescription(propertyInfo.getPropertySafelyAsString("description"));
				ServiceBulletin.setUrl(propertyInfo.getPropertySafelyAsString("url"));
	            // Each flag is true only when its text equals true, ignoring case; any other text
	            // counts as false.
	            ServiceBulletin.setDisruption(propertyInfo.getPropertySafelyAsString("disruption").equalsIgnoreCase("true"));
	            ServiceBulletin.setAlert(propertyInfo.getPropertySafelyAsString("alert").equalsIgnoreCase("true"));
	            ServiceBulletin.setCleared(propertyInfo.getPropertySafelyAsString("cleared").equalsIgnoreCase("true"));
				
				disruptionMessageList.add(ServiceBulletin);
			}
	}
	
	
	private static void translateBoardIntoLegs(SoapObject soapObject,List<Leg> LegList) throws ParseException  {
		Leg leg=new Leg();
		// The leg stores just the alighting station CRS, the origin platform and the travel mode.
		SoapObject alightTag=(SoapObject)soapObject.getPropertySafely("alight"); 
		Station destination=new Station("",alightTag.getPropertySafelyAsString("crsCode"));
		
		leg.setAlightStation(destination);
		leg.setOriginPlatform(soapObject.getPropertySafelyAsString("originPlatform"));
		leg.setMode(JourneyPlan.TravelModeEnum.valueOf(soapObject.getPropertySafelyAsString("mode")));
		LegList.add(leg);
	}



}

/*
 * Turns a realtime calling-points SOAP response into a RealtimeCallingPointsResult.
 * parseRealtimeCallingPoints checks the response status, reads the leg times and the origin and
 * destination, then passes each leg child that has a station property to
 * translateRealtimeCallingPoint. That method fills the scheduled times. When realtime data is
 * present, it also sets the cancelled flag and disruption text, and
 * translateUpdatedTimesCallingPoints adds estimated or actual times.
 */
package uk.co.welnovel.nre.webservice.helper.journeyPlan;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.RealtimeCallingPointsResult;
import uk.co.welnovel.nre.webservice.ResponseParsingCommonHelper;

public class RealTimeCallingPointHelper {


	/**
	 * On a non-Ok response this returns null rather than a result carrying the error, so callers
	 * must check for null.
	 */
	public RealtimeCallingPointsResult parseRealtimeCallingPoints(String jpxmlString) throws XmlPullParserException, ParseException, IOException{
		
		long startTime = System.currentTimeMillis();
		
		SoapObject soapCallingPointResponse = ResponseParsingCommonHelper.getSoapObjectFromStringXML(jpxmlString);

		String responseString = soapCallingPointResponse.getPropertySafelyAsString("response");
		String responseDetails = soapCallingPointResponse.getPropertySafelyAsString("responseDetails");

		if (responseString.equalsIgnoreCase("Ok")){
			// the response is ok
			
			RealtimeCallingPointsResult callingPointsResult = new RealtimeCallingPointsResult();
			callingPointsResult.realtimeCallingPoints = new ArrayList<RealtimeCallingPointsResult.RealtimeCallingPoint>();

			SoapObject soapLeg = (SoapObject)  soapCallingPointResponse.getPropertySafely("leg");
			
			int propertyCount = soapLeg.getPropertyCount();
			
			// Arrival and departure come from the leg element, while origin and destination come
			// from the top-level response.
			callingPointsResult.arrivalTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapLeg.getPropertySafelyAsString("arrival"));
			callingPointsResult.departureTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapLeg.getPropertySafelyAsString("departure"));
			callingPointsResult.originStation= new Station("", soapCallingPointResponse.getPropertySafelyAsString("origin"));
			callingPointsResult.destinationStation = new Station("", soapCallingPointResponse.getPropertySafelyAsString("destination"));
			
			// Children before index 6 are skipped. Every later child is cast to SoapObject, but
			// only those with a station property become calling points, kept in document order.
			for (int i=6; i<propertyCount; i++){
				
				SoapObject legChild = (SoapObject) soapLeg.getProperty(i);
				
				if (legChild.hasProperty("station")){
				
					RealtimeCallingPointsResult.RealtimeCallingPoint callingPoint = translateRealtimeCallingPoint(legChild);
					callingPointsResult.realtimeCallingPoints.add(callingPoint);
				
				}
			}
			
			try{
			// A generatedTime that fails to parse is logged and left unset; the rest of the result
			// is still returned.
			callingPointsResult.generatedTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapCallingPointResponse.getPropertySafelyAsString("generatedTime"));
			}catch (Exception ex) {
				Logger.d("Date Parser","Date Parser Error: "+ ex.getMessage() );
			}

			// valueOf needs the exact constant name, even though the check above ignores case.
			callingPointsResult.response = NREWebService.ResponseEnum.valueOf(responseString);
			callingPointsResult.responseDetails = responseDetails;
			
			Logger.d(RealTimeCallingPointHelper.class.toString(), "parseRealtimeCallingPoints execution time: " +Double.toString( (System.currentTimeMillis() - startTime) / 1000.0));
			
			Logger.d("RealtimeCallingPoints parsed", "Calling points: "+ callingPointsResult.realtimeCallingPoints.size());
			
			return callingPointsResult;
			
		} else {
			
			Logger.d(RealTimeCallingPointHelper.class.getSimpleName(),"RealtimeCallingPoints Error: " + responseString + " " + responseDetails);
			
			return null;
		}
	}
	
	/**
	 * Each scheduled arrival or departure is set only when its element is present, so a stop
	 * lacking one keeps that field unassigned.
	 */
	protected RealtimeCallingPointsResult.RealtimeCallingPoint translateRealtimeCallingPoint(SoapObject soapCallingPoing) throws ParseException{
		
		RealtimeCallingPointsResult.RealtimeCallingPoint  callingPoint = new RealtimeCallingPointsResult.RealtimeCallingPoint();
		
		callingPoint.station = new Station("", soapCallingPoing.getPropertySafelyAsString("station"));
		callingPoint.platform = soapCallingPoing.getPropertySafelyAsString("platform");
		
		SoapObject soapTimetable = (SoapObject)  soapCallingPoing.getPropertySafely("timetable");
		
		SoapObject soapScheduledTimes = (SoapObject)  soapTimetable.getPropertySafely("scheduledTimes");

		if (soapScheduledTimes.hasProperty("arrival")){
			callingPoint.scheduledArrivalTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapScheduledTimes.getPropertySafelyAsString("arrival"));
		}
		
		if (soapScheduledTimes.hasProperty("departure")){
			callingPoint.scheduledDepartureTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapScheduledTimes.getPropertySafelyAsString("departure"));
		}
		
		
		SoapObject soapRealtime = (SoapObject) soapCallingPoing.getPropertySafely("realtime");
		
		// An empty realtime element leaves the cancelled flag, disruption text and updated times
		// untouched.
		if (soapRealtime.getPropertyCount() > 0){
		
			String isCancelledS = soapRealtime.getPropertySafelyAsString("cancelled");
			
			// cancelled is only ever set to true here; any value other than "true" (ignoring case)
			// leaves the field as it was.
			if (isCancelledS.equalsIgnoreCase("true")){
				callingPoint.cancelled = true;
			}
			
			
			// A cancellation reason takes priority; the late-running reason is used only when no
			// cancellation reason exists.
			if (soapRealtime.hasProperty("cancellationReason")){
				callingPoint.disruptionText = soapRealtime.getPropertySafelyAsString("cancellationReason");
			} else if (soapRealtime.hasProperty("lateRunningReason")){
				callingPoint.disruptionText = soapRealtime.getPropertySafelyAsString("lateRunningReason");
			}
			
			if (soapRealtime.hasProperty("updatedTimes")){
				translateUpdatedTimesCallingPoints(callingPoint, soapRealtime);
			}
		}
		
		return callingPoint;
	}
	
	
	/**
	 * Departure and arrival are handled independently. Each is stored as estimated when its type
	 * is ESTIMATE and as actual when it is ACTUAL, ignoring case. For example, a departure of type
	 * "actual" fills actualDepartureTime and leaves estimatedDepartureTime untouched. Any other
	 * type sets nothing.
	 */
	protected void translateUpdatedTimesCallingPoints (RealtimeCallingPointsResult.RealtimeCallingPoint callingPoint, SoapObject soapRealtime) throws ParseException{
		
		// update actual arrivel and departure times and estimated arrival and departure times
		
		SoapObject soapUpdatedTimes = (SoapObject)  soapRealtime.getPropertySafely("updatedTimes");
		
		if (soapUpdatedTimes.hasProperty("departure")){
			SoapObject soapDeparture = (SoapObject)  soapUpdatedTimes.getPropertySafely("departure");
			String type = soapDeparture.getPropertySafelyAsString("type");
			
			if(type.equalsIgnoreCase("ESTIMATE")){

				callingPoint.estimatedDepartureTime= DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapDeparture.getPropertySafelyAsString("time"));
			
			} else if (type.equalsIgnoreCase("ACTUAL")){
				
				callingPoint.actualDepartureTime= DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapDeparture.getPropertySafelyAsString("time"));
			}
		}
		
		if (soapUpdatedTimes.hasProperty("arrival")){
			SoapObject soapArrival = (SoapObject)  soapUpdatedTimes.getPropertySafely("arrival");
			
			String type = soapArrival.getPropertySafelyAsString("type");
			
			if(type.equalsIgnoreCase("ESTIMATE")){
				callingPoint.estimatedArrivalTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapArrival.getPropertySafelyAsString("time"));
			} else if (type.equalsIgnoreCase("ACTUAL")){
				callingPoint.actualArrivalTime = DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(soapArrival.getPropertySafelyAsString("time"));
			}
		}
	}
	
}

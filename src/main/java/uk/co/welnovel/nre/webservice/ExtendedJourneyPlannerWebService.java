/*
 * Builds an extended journey planner SOAP request from an ExtendedJourneyPlanner, sends it, and
 * turns the reply into an ExtendedJourneyPlannerResponse. The response holds the fare's total
 * price and category plus a list of outward journeys. getExtendedJourneyPlanner only stores the
 * planner and listener through setCall. run later takes that stored request and builds and sends
 * the XML through runExtendedJourneyPlannerRequest, which parses the reply with
 * parseExtendedJourneyPlannerResponse. run then posts the result, or the exception, to the
 * listener runnable through the inherited handler.
 */
package uk.co.welnovel.nre.webservice;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.data.RailcardFare;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.ServiceType;
import uk.co.welnovel.nre.model.ExtendedJourneyPlanner;
import uk.co.welnovel.nre.model.ExtendedJourneyPlannerResponse;
import uk.co.welnovel.nre.model.OutwardJourney;
import uk.co.welnovel.nre.util.Logger;

/**
 * (Extended)JourneyPlanner Web Service
 */
public class ExtendedJourneyPlannerWebService extends NREWebService {
	
	private static String EXTENDED_JOURNEY_PLANNER_REQUEST = "";	


	/**
	 * Instantiates a new "Extended" journey planner web service.
	 *
	 * @param ji the instance of the JNI interface
	 */
	public ExtendedJourneyPlannerWebService(JniInterface ji) {
		super(ji);
	}

	
	/**
	 * Nothing is sent here; the request is built and sent only when run executes and reads the
	 * planner stored by setCall.
	 */
	public NREWebService getExtendedJourneyPlanner(ExtendedJourneyPlanner extJourneyPlanner, WebServiceResultListener resultListener) {
		super.setCall(extJourneyPlanner, resultListener); 
		
		return this;
	}
	
	
	/****************************************************************
	 ***  Here we run the service
	 ***************************************************************/
	private ExtendedJourneyPlannerResponse runExtendedJourneyPlannerRequest(ExtendedJourneyPlanner extJourneyPlanner) throws IOException
	{
		// The body is built by plain string appends in a fixed order. Each optional element is
		// written only when its getter gives a non-empty string, because TextUtils.isEmpty treats
		// null and "" alike.
		StringBuffer extJourneyPlannerRequest = new StringBuffer();
		extJourneyPlannerRequest.append("<jpd:ExtendedJourneyPlannerRequest>");
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getDepartureCRS()))
			{
				extJourneyPlannerRequest.append("<jpd:departureCrs>");
					extJourneyPlannerRequest.append("<com:stationCRS>");
					extJourneyPlannerRequest.append(extJourneyPlanner.getDepartureCRS());
					extJourneyPlannerRequest.append("</com:stationCRS>");
				extJourneyPlannerRequest.append("</jpd:departureCrs>");
			}
			
			if (!TextUtils.isEmpty(extJourneyPlanner.getArrivalCrs()))
			{
				extJourneyPlannerRequest.append("<jpd:arrivalCrs>");
					extJourneyPlannerRequest.append("<com:stationCRS>");
					extJourneyPlannerRequest.append(extJourneyPlanner.getArrivalCrs());
					extJourneyPlannerRequest.append("</com:stationCRS>");
				extJourneyPlannerRequest.append("</jpd:arrivalCrs>");
			}
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getOutwardSearchDate()))
			{
				extJourneyPlannerRequest.append("<jpd:outwardSearchDate>");
				extJourneyPlannerRequest.append(extJourneyPlanner.getOutwardSearchDate());
				extJourneyPlannerRequest.append("</jpd:outwardSearchDate>");
			}
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getRealTimeEnquiry()))
			{
				extJourneyPlannerRequest.append("<jpd:realtimeEnquiry>");
				extJourneyPlannerRequest.append(extJourneyPlanner.getRealTimeEnquiry());
				extJourneyPlannerRequest.append("</jpd:realtimeEnquiry>");
			}
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getNotVia()))
			{
				extJourneyPlannerRequest.append("<jpd:notVia>");
					extJourneyPlannerRequest.append("<com:stationCRS>");
					extJourneyPlannerRequest.append(extJourneyPlanner.getNotVia());
					extJourneyPlannerRequest.append("</com:stationCRS>");
				extJourneyPlannerRequest.append("</jpd:notVia>");
			}
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getTicketClass()))
			{
				// ticketClass uses the com prefix rather than jpd and sits directly inside the
				// request element.
				extJourneyPlannerRequest.append("<com:ticketClass>");
				extJourneyPlannerRequest.append(extJourneyPlanner.getTicketClass());
				extJourneyPlannerRequest.append("</com:ticketClass>");
			}
			
		// Adult and child counts have no emptiness check, so the passengers element appears in
		// every request.
		extJourneyPlannerRequest.append("<jpd:passengers>");
			extJourneyPlannerRequest.append("<com:adult>");
			extJourneyPlannerRequest.append(extJourneyPlanner.getAdult());
			extJourneyPlannerRequest.append("</com:adult>");
				extJourneyPlannerRequest.append("<com:child>");
			extJourneyPlannerRequest.append(extJourneyPlanner.getChild());
			extJourneyPlannerRequest.append("</com:child>");
		extJourneyPlannerRequest.append("</jpd:passengers>");
		
		// specifiedFare is always written, and fare code and category inside it are unconditional.
		// Setter, route, origin, destination and total fare follow the skip-if-empty rule.
		extJourneyPlannerRequest.append("<jpd:specifiedFare>");
			extJourneyPlannerRequest.append("<jpd:fareCode>");
			extJourneyPlannerRequest.append(extJourneyPlanner.getFareCode());
			extJourneyPlannerRequest.append("</jpd:fareCode>");
			
			extJourneyPlannerRequest.append("<jpd:fareCategory>");
			extJourneyPlannerRequest.append(extJourneyPlanner.getFareCategory());
			extJourneyPlannerRequest.append("</jpd:fareCategory>");
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getFareSetter()))
			{
				extJourneyPlannerRequest.append("<jpd:fareSetter>");
				extJourneyPlannerRequest.append(extJourneyPlanner.getFareSetter());
				extJourneyPlannerRequest.append("</jpd:fareSetter>");
			}
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getRouteCode()))
			{
				extJourneyPlannerRequest.append("<jpd:routeCode>");
				extJourneyPlannerRequest.append(extJourneyPlanner.getRouteCode());
				extJourneyPlannerRequest.append("</jpd:routeCode>");
			}
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getFareOrigin()))
			{
			extJourneyPlannerRequest.append("<jpd:fareOrigin>");
			extJourneyPlannerRequest.append(extJourneyPlanner.getFareOrigin());
			extJourneyPlannerRequest.append("</jpd:fareOrigin>");
			}
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getFareDestination()))
			{
			extJourneyPlannerRequest.append("<jpd:fareDestination>");
			extJourneyPlannerRequest.append(extJourneyPlanner.getFareDestination());
			extJourneyPlannerRequest.append("</jpd:fareDestination>");
			}
		
			if (!TextUtils.isEmpty(extJourneyPlanner.getTotalFare()))
			{
			extJourneyPlannerRequest.append("<jpd:totalFare>");
			extJourneyPlannerRequest.append(extJourneyPlanner.getTotalFare());
			extJourneyPlannerRequest.append("</jpd:totalFare>");
			}
			
			// here we are working out the fares. We have put them in a list.
			List<RailcardFare> railcardFares = extJourneyPlanner.getRailcardFares();
			//going through the list for getting the passengers and other information
			if (railcardFares != null && railcardFares.size() > 0)
			{
				//first we open the tag 
				extJourneyPlannerRequest.append("<jpd:railcardFare>");
				// A single railcardFare element wraps every entry, and each RailcardFare appends
				// code, count, prices and passengers as consecutive siblings. For example, two
				// railcards give code, count, prices, passengers, code, count, prices, passengers
				// inside one element. A null or empty list leaves the element out.
				for (RailcardFare railcardFare : railcardFares)
				{
					extJourneyPlannerRequest.append("<jpd:code>");
					extJourneyPlannerRequest.append(railcardFare.getCode());
					extJourneyPlannerRequest.append("</jpd:code>");
					
					extJourneyPlannerRequest.append("<jpd:count>");
					extJourneyPlannerRequest.append(railcardFare.getCount());
					extJourneyPlannerRequest.append("</jpd:count>");
					
					// Prices and passengers reuse the com adult and child element names and are
					// told apart only by their jpd parent.
					extJourneyPlannerRequest.append("<jpd:prices>");
					extJourneyPlannerRequest.append("<com:adult>");
					extJourneyPlannerRequest.append(railcardFare.getPricesAdult());
					extJourneyPlannerRequest.append("</com:adult>");
					extJourneyPlannerRequest.append("<com:child>");
					extJourneyPlannerRequest.append(railcardFare.getPricesChild());
					extJourneyPlannerRequest.append("</com:child>");
					extJourneyPlannerRequest.append("</jpd:prices>");
						
					extJourneyPlannerRequest.append("<jpd:passengers>");
					extJourneyPlannerRequest.append("<com:adult>");
					extJourneyPlannerRequest.append(railcardFare.getPassengersAdult());
					extJourneyPlannerRequest.append("</com:adult>");
					extJourneyPlannerRequest.append("<com:child>");
					extJourneyPlannerRequest.append(railcardFare.getPassengersChild());
					extJourneyPlannerRequest.append("</com:child>");
					extJourneyPlannerRequest.append("</jpd:passengers>");					
				}
				//last we close the previous tag
				extJourneyPlannerRequest.append("</jpd:railcardFare>");
			}
			
		extJourneyPlannerRequest.append("</jpd:specifiedFare>");
		extJourneyPlannerRequest.append("</jpd:ExtendedJourneyPlannerRequest>");
						
		

		// Wraps the body in a SOAP 1.1 envelope with an empty Header. The jpd and com prefixes
		// used throughout the body are declared only here, so any new prefix needs a matching
		// declaration.
		String request = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:jpd=\"http://www.thalesgroup.com/ojp/jpdlr\" xmlns:com=\"http://www.thalesgroup.com/ojp/common\">" +
										  "<soapenv:Header/>" +
										  "<soapenv:Body>%s</soapenv:Body>" +
										  "</soapenv:Envelope>", extJourneyPlannerRequest);
		//we now make a connection with the Service
		String result = callWebService(ServiceType.ExterndedJourneyPlanner, "", request, true, false);
		// A null reply is passed up as a null result rather than an error, so run posts null with
		// no exception.
		if (result == null)
			return null;

		// will return the parsed reply
		try
		{
			// Any failure while parsing, including a cast error, is logged with the raw reply and
			// rethrown as an IOException, which run posts as the exception.
			return parseExtendedJourneyPlannerResponse(result);
		}
		catch (Exception e)
		{
			Logger.d(ExtendedJourneyPlannerWebService.class.getSimpleName(), "Cannot parse response:\n"+result + e.getMessage());
			throw new IOException("Cannot parse response");
		}
	}

	/**
	 * Returns null when the first body property is not "Ok" in any letter case; otherwise it fills
	 * and returns the response. Errors from the XML parse or the fare lookups propagate to the
	 * caller.
	 */
	private ExtendedJourneyPlannerResponse parseExtendedJourneyPlannerResponse(String r) throws XmlPullParserException, IOException
	{
		// Removes the anyType wrapper tags, so the text handed to the pull parser is the inner
		// markup without that wrapper element.
		r = r.replace("<anyType xmlns=\"http://www.w3.org/2001/XMLSchema\">", "");
		r = r.replace("</anyType>", "");
		
		ExtendedJourneyPlannerResponse extJourneyPlannerResponse = new ExtendedJourneyPlannerResponse();
		StringReader sr = new StringReader(r);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(sr);			
		// The ksoap2 envelope reads the whole document from the parser. bodyIn then holds the body
		// content as a SoapObject, whose properties are read below both by position and by name.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
		soapEnvelope.parse(parser);
		SoapObject response = (SoapObject)soapEnvelope.bodyIn;
		int propCount = response.getPropertyCount();
		// we work out the response if "ok"
		String status = response.getProperty(0).toString();
		
		
		if ("Ok".equalsIgnoreCase(status))
		{
			List<OutwardJourney> outwardJourneyList = new ArrayList<OutwardJourney>();
			// These fare lookups sit outside the per-journey try, so a failure here aborts the
			// whole parse rather than just one journey.
			SoapObject fareLists = (SoapObject)response.getPropertySafely("fareList");
			SoapObject fareDetailsFirstItem = (SoapObject)fareLists.getPropertySafely("fare") ;
			String totalPrice = fareDetailsFirstItem.getPropertySafely("totalPrice").toString();
			
			String fareCategory = fareDetailsFirstItem.getPropertySafely("fareCategory").toString();
			extJourneyPlannerResponse.setTotalPrice(totalPrice);
			extJourneyPlannerResponse.setFareCategory(fareCategory);

			// Properties 0 and 1 and the last two are not read as journeys. With 7 properties,
			// only indexes 2, 3 and 4 are tried, and entries among them that are not SoapObjects
			// are ignored.
			for (int i = 2; i < propCount - 2; i++)
			{
				Object outwardObject = response.getProperty(i);
				if (outwardObject instanceof SoapObject)
				{
					try
					{
						OutwardJourney outwardJourney = new OutwardJourney();
						SoapObject outwardSoapObject = (SoapObject)outwardObject;
						// A missing id, origin, destination, legality flag or classification
						// yields the null default. specifiedFareLegal is true only when its text
						// equals "true" ignoring case.
						String outwardId = outwardSoapObject.getPropertySafelyAsString("id", null);
						boolean isSpecifiedFareLegal = "true".equalsIgnoreCase(outwardSoapObject.getPropertySafelyAsString("specifiedFareLegal", null));
						String outwardOrigin = outwardSoapObject.getPropertySafelyAsString("origin", null);
						String outwardDestination = outwardSoapObject.getPropertySafelyAsString("destination", null);
						int legCount = 0;
						//count the "leg" properties of this journey
						for (int index = 0; index < outwardSoapObject.getPropertyCount(); index++)
						{
							// Names come through PropertyInfo, so each child named leg in any case
							// adds one; three leg children give a legCount of 3.
							PropertyInfo pi = new PropertyInfo();
							outwardSoapObject.getPropertyInfo(index, pi);
							if ("leg".equalsIgnoreCase(pi.getName()))
								++legCount;
						}
						
						outwardJourney.setId(outwardId);
						outwardJourney.setSpecifiedFareLegal(isSpecifiedFareLegal);
						outwardJourney.setOrigin(outwardOrigin);
						outwardJourney.setLegCount(legCount);
						outwardJourney.setDestination(outwardDestination);
						
						// Times are the scheduled departure and arrival under timetable. Any
						// exception while reading these, or vstpService, drops only this journey,
						// because the catch below swallows it and the loop continues.
						SoapObject timetableSOAPObject = (SoapObject)outwardSoapObject.getPropertySafely("timetable");
						SoapObject timetableScheduledSOAPObject = (SoapObject)timetableSOAPObject.getPropertySafely("scheduled");
						String departureTimetable = timetableScheduledSOAPObject.getPropertySafelyAsString("departure");
						String arrivalTimetable = timetableScheduledSOAPObject.getPropertySafelyAsString("arrival");
						outwardJourney.setDepartureTime(departureTimetable);
						outwardJourney.setArrivalTime(arrivalTimetable);
						outwardJourney.setRealTimeClassification(outwardSoapObject.getPropertySafelyAsString("realtimeClassification", null));
						outwardJourney.setVstpService("true".equalsIgnoreCase(outwardSoapObject.getPropertySafely("vstpService").toString()));
						
						outwardJourneyList.add(outwardJourney);
					}
					catch(Exception e)
					{
						//journeys that cannot be parsed are skipped
					}
				}
			}
			
			// The list is set even when empty, so an Ok reply with no readable journeys gives an
			// empty list, not null.
			extJourneyPlannerResponse.setOutwardJourney(outwardJourneyList);
			
			
			return extJourneyPlannerResponse;
		}
		return null;
	}

	
	@Override
    public void run()
    {
        try
        {
        	// The type check runs before any network call, so a wrong request object reaches the
        	// listener as an InvalidClassException through the catch below.
        	if (! (request instanceof ExtendedJourneyPlanner) )
        		throw new InvalidClassException("request class is not ExtendedJourneyPlannerRequest"); // if it's true then we are good to go and can run JourneyPlannerRequest
        	ExtendedJourneyPlannerResponse	result = runExtendedJourneyPlannerRequest((ExtendedJourneyPlanner)request);
        	
            // Thread.interrupted clears the interrupt flag as it reads it; when the flag was set,
            // the result is dropped and nothing is posted.
            if (! Thread.interrupted())
            {
            	// The result, null for a missing or non-Ok reply, goes to the shared runnable,
            	// which is posted so the listener runs on the handler's thread.
            	resultListenerRunnable.setResult(result);
            	handler.post(resultListenerRunnable);
            }

        }
        catch (Exception e)
        {
            // Network, parse and type errors all end here and are posted the same way, unless the
            // thread was interrupted.
            if (! Thread.interrupted())
            {
                resultListenerRunnable.setException(e);
                handler.post(resultListenerRunnable);
            }
        }
    }
}

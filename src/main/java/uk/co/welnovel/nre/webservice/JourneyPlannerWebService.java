/*
 * Builds SOAP XML requests for a journey planner service, sends them through the inherited
 * callWebService, and turns the replies into result objects using per-instance helper parsers. A
 * caller first stores a request and a listener with one of the public methods that take a
 * listener. run() then picks the matching private method by the request's exact class and posts
 * the result or exception through handler. Each private method checks its input and fills a body
 * template that is then wrapped in SOAP_ENVELOPE. It returns null (false for postcode validation)
 * when the call yields no text, and throws IOException when the reply cannot be parsed.
 */
package uk.co.welnovel.nre.webservice;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.ServiceType;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.UserSettingHelper;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.TimeModeEnum;
import uk.co.welnovel.nre.webservice.helper.journeyPlan.GeneralHelper;
import uk.co.welnovel.nre.webservice.helper.journeyPlan.PostcodeHelper;
import uk.co.welnovel.nre.webservice.helper.journeyPlan.RealTimeCallingPointHelper;
import uk.co.welnovel.nre.webservice.helper.journeyPlan.RealTimeJourneyPlanHelper;

public class JourneyPlannerWebService extends NREWebService {

	/**
	 * Value placed in the includeAdditionalInformation element of
	 * SOAP_REALTIME_JOURNEY_PLAN_ADDITIONAL_INFO.
	 */
	private static final String INCLUDE_ADDITIONAL_FIELDS="true";
	/**
	 * The single %s receives a complete request body built from one of the templates below.
	 */
	private static final String SOAP_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:jpd=\"http://www.thalesgroup.com/ojp/jpdlr\" xmlns:com=\"http://www.thalesgroup.com/ojp/common\">"
			+ "<soapenv:Header/><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
	private static final String SOAP_INWARD_TIME = "<jpd:inwardTime>%s</jpd:inwardTime>";
	private static final String SOAP_JOURNEY_PLAN_STATION = "<com:station>%s</com:station>";
	private static final String SOAP_STATION_CRS = "<com:stationCRS>%s</com:stationCRS>";
	private static final String SOAP_GROUP_CRS = "<com:groupCRS>%s</com:groupCRS>";
	private static final String SOAP_POSTCODE_JOURNEY_PLAN_POSTCODE_DETAILS = "<com:postcodeDetails><com:postcode>%s"
			+ "</com:postcode></com:postcodeDetails>";
	/**
	 * Nine slots in order: origin, destination, realtime enquiry, outward time, inward-time
	 * element, intermediate-station XML, direct-trains flag, fares XML, overtaken flag. The
	 * inward-time, intermediate and fares slots hold whole elements, so passing an empty string
	 * leaves them out of the request.
	 */
	private static final String SOAP_POSTCODE_JOURNEY_PLAN = "<jpd:PostcodeJourneyPlanRequest>"
			+ "<jpd:origin>%s</jpd:origin>" + "<jpd:destination>%s</jpd:destination>"
			+ "<jpd:realtimeEnquiry>%s</jpd:realtimeEnquiry>" + "<jpd:outwardTime>%s</jpd:outwardTime>" + "%s%s"
			+ "<jpd:directTrains>%s</jpd:directTrains>" + "%s"
			+ "<jpd:overtakenTrains>%s</jpd:overtakenTrains>"
			+ "</jpd:PostcodeJourneyPlanRequest>";

	private PostcodeHelper postcodeHelper = new PostcodeHelper();
	private GeneralHelper generalHelper = new GeneralHelper();
	private RealTimeJourneyPlanHelper realTimeJourneyPlanHelper = new RealTimeJourneyPlanHelper();
	private RealTimeCallingPointHelper realTimeCallingPointHelper = new RealTimeCallingPointHelper();
	private static final String SOAP_VALIDATE_POSTCODE = "<jpd:ValidatePostcodeRequest>"
			+ "<jpd:postcode>%s</jpd:postcode>" + "</jpd:ValidatePostcodeRequest>";
	/**
	 * Same nine slots as the postcode template, without the additional-information element.
	 */
	private static final String SOAP_REALTIME_JOURNEY_PLAN = "<jpd:RealtimeJourneyPlanRequest>"+
			"<jpd:origin>%s</jpd:origin>" + 
			"<jpd:destination>%s</jpd:destination>" +
			"<jpd:realtimeEnquiry>%s</jpd:realtimeEnquiry>" + 
			"<jpd:outwardTime>%s</jpd:outwardTime>" +
			"%s%s"+
			"<jpd:directTrains>%s</jpd:directTrains>" + 
			"%s"+
			"<jpd:overtakenTrains>%s</jpd:overtakenTrains>" + 
			"</jpd:RealtimeJourneyPlanRequest>";
	
	/**
	 * Ten slots: the nine of the plain realtime template plus includeAdditionalInformation as the
	 * last.
	 */
	private static final String SOAP_REALTIME_JOURNEY_PLAN_ADDITIONAL_INFO = "<jpd:RealtimeJourneyPlanRequest>"+
			"<jpd:origin>%s</jpd:origin>" + 
			"<jpd:destination>%s</jpd:destination>" +
			"<jpd:realtimeEnquiry>%s</jpd:realtimeEnquiry>" + 
			"<jpd:outwardTime>%s</jpd:outwardTime>" +
			"%s%s"+
			"<jpd:directTrains>%s</jpd:directTrains>" + 
			"%s"+
			"<jpd:overtakenTrains>%s</jpd:overtakenTrains>" + 
			"<jpd:includeAdditionalInformation>%s</jpd:includeAdditionalInformation>"+
			"</jpd:RealtimeJourneyPlanRequest>";
	
	/**
	 * Four slots: origin CRS, destination CRS, then departure and arrival times as formatted
	 * timestamps.
	 */
	private static final String SOAP_REALTIME_CALLING_POINTS = "<jpd:RealtimeCallingPointsRequest>" +
			"<jpd:origin>%s</jpd:origin>" + 
			"<jpd:destination>%s</jpd:destination>" +
			"<jpd:departure>%s</jpd:departure>" + 
			"<jpd:arrival>%s</jpd:arrival>" +
			"</jpd:RealtimeCallingPointsRequest>";
	
	public JourneyPlannerWebService() {
		super(new JniInterface());
	}
	
	public JourneyPlannerWebService(JniInterface jniInterface) {
		super(jniInterface);
	}
	
	/**
	 * Plans a journey where one end is a postcode and the other a station; isOriginPostcode
	 * decides which end gets the postcode.
	 */
	private PostcodeJourneyPlanResult getPostcodeJourneyPlan(PostcodeJourneyPlanRequest request)
			throws IOException, IllegalArgumentException {
		final StringBuilder builder = new StringBuilder();

		Station origin = request.getOriginStation();
		Station dest = request.getDestinationStation();
		Date outwardTime = request.getOutwardTime();
		TimeModeEnum outwardTimeMode = request.getOutwardTimeMode();

		validateBasicElements( origin, dest, outwardTime);

		if (request.getPostcode() == null) {
			throw new IllegalArgumentException("Postcode needs to be set");
		}

		// With isOriginPostcode true, origin becomes a postcodeDetails element. Destination then
		// becomes a station element wrapping groupCRS when dest.isGroup() is true, otherwise
		// stationCRS. With isOriginPostcode false the two roles swap.
		String postcodeStationOrigin = request.isOriginPostcode?String.format(SOAP_POSTCODE_JOURNEY_PLAN_POSTCODE_DETAILS, request.getPostcode()):
			String.format(SOAP_JOURNEY_PLAN_STATION, (origin.isGroup() ? (String.format(SOAP_GROUP_CRS,origin.getCRS())) :
				(String.format(SOAP_STATION_CRS, origin.getCRS()))));

		String postcodeStationDestination = !request.isOriginPostcode?String.format(SOAP_POSTCODE_JOURNEY_PLAN_POSTCODE_DETAILS, request.getPostcode()):
			String.format(SOAP_JOURNEY_PLAN_STATION, (dest.isGroup()? (String.format(SOAP_GROUP_CRS, dest.getCRS()))
					: (String.format(SOAP_STATION_CRS, dest.getCRS()))));

		String outwardTimeString = generalHelper.formatTimeModeEnumToString(outwardTime, outwardTimeMode);
		String inwardTimeString = "";
		String faresDatum ="";
		boolean returnStationsOnlyBool = request.isReturnStationsOnly();
		boolean directTrains = false;
		boolean overtaken = false;
		// In returnStationsOnly mode the inward time, intermediates and fares slots stay empty.
		// Both flags are sent as false instead of the user settings.
		if (!returnStationsOnlyBool) {
			if (request.getInwardTime() != null) {
				inwardTimeString = String.format(SOAP_INWARD_TIME, generalHelper.formatTimeModeEnumToString(
						request.getInwardTime(), request.getInwardTimeMode()));
			}

			generalHelper.translateIntermediates(request.getViaStations(),
					request.getNotViaStations(), request.getInterchangeStations(),
					request.getExcludedInterchangeStations(), builder);
			directTrains = UserSettingHelper.isDirectTrain();
			overtaken = UserSettingHelper.isOvertakenTrains();
			faresDatum = generalHelper.translatefareRequest(request);

		}

		// Arguments follow the nine slots of SOAP_POSTCODE_JOURNEY_PLAN in order.
		String soapRequest = String.format(SOAP_ENVELOPE,
						String.format(
										SOAP_POSTCODE_JOURNEY_PLAN, postcodeStationOrigin,
										postcodeStationDestination,request.getRealtimeEnquiry().toString(),
										outwardTimeString, inwardTimeString,
										builder.toString(),
										String.valueOf(directTrains),
										faresDatum,
										String.valueOf(overtaken)));
		Logger.v(JourneyPlannerWebService.class.getSimpleName(),"PostcodeJourneyPlan request:\n" + soapRequest);

		String result = callWebService(soapRequest);

		// A null reply reaches the listener as a null result, unlike a parse failure, which
		// becomes an exception.
		if (result == null) {
			return null;
		}

		try {
			PostcodeJourneyPlanResult response = postcodeHelper.parsePostcodeJourneyPlan(result, request.isReturnStationsOnly());
			return response;

		} catch (Exception e) {
			Logger.d(JourneyPlannerWebService.class.getSimpleName(),"Cannot parse response:\n" + result + e.getMessage());
		}
		// Reached only when parsing threw. The original exception is only logged and is replaced
		// by a plain IOException.
		throw new IOException("Cannot parse response");
	}

	/**
	 * Basic elements validation, common for the journey plan requests
	 * @param origin
	 * @param destination
	 * @param outwardDate
	 */
	protected void validateBasicElements(Station origin, Station destination,
			Date outwardDate) {
		// Only the case where both stations are null is rejected here; a single null station
		// passes this check.
		if (origin == null && destination == null) {
			throw new IllegalArgumentException("Both station arguments cannot be null");
		}

		if (outwardDate == null) {
			throw new IllegalArgumentException("Outward time cannot be null");
		}

	}

	/**
	 * Unlike the journey plan methods, this requires both stations and both times.
	 */
	private RealtimeCallingPointsResult getRealtimeCallingPoints(RealtimeCallingPointsRequest request) throws IOException, IllegalArgumentException{

		if((request.getOriginStation() ==null || request.getDestinationStation() ==null)){
			throw new IllegalArgumentException("Stations cannot be null");
		}
		
		if((request.getDepartureTime()==null|| request.getArrivalTime() ==null)){
			throw new IllegalArgumentException("Dates cannot be null");
		}
		
		// Times are sent in DateUtils.DEFAULT_TIME_ZONE as year-month-day, a literal T, then
		// hours:minutes:seconds, with no zone suffix. A new formatter is made per call because
		// SimpleDateFormat keeps mutable state.
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		
		String soapRequest = String.format(SOAP_ENVELOPE,
				String.format(
								SOAP_REALTIME_CALLING_POINTS,  request.getOriginStation().getCRS(),request.getDestinationStation().getCRS(),
								sdf.format(request.getDepartureTime()),sdf.format(request.getArrivalTime())
								));
		
		String soapResponse = callWebService(soapRequest);
		
		if (soapResponse == null) {
			return null;
		}
		
		try {
			RealtimeCallingPointsResult response = realTimeCallingPointHelper.parseRealtimeCallingPoints(soapResponse);
			return response;

		} catch (Exception e) {
			Logger.d(JourneyPlannerWebService.class.getSimpleName(),"Cannot parse response:\n" + soapResponse + e.getMessage());
		}
		
		throw new IOException("Cannot parse response");
	}

	/**
	 * Every request in this class goes through this overload with the JourneyPlanner service type
	 * and the same fixed remaining arguments.
	 */
	private String callWebService(String soapRequest) throws IOException {
		return callWebService(ServiceType.JourneyPlanner, "",soapRequest, true, false);
	}

	
	/**
	 * run() passes a RealtimeJourneyPlanRequest here cast to PostcodeJourneyPlanRequest. The
	 * postcode field is not used; both ends are stations.
	 */
	private RealtimeJourneyPlanResult getRealtimeJourneyPlan(PostcodeJourneyPlanRequest request) throws IOException, IllegalArgumentException{

		
		Station originStation = request.getOriginStation();
		Station destinationStation = request.getDestinationStation();
		Date outwardTime = request.getOutwardTime();
		TimeModeEnum outwardTimeMode = request.getOutwardTimeMode();

		validateBasicElements( originStation, destinationStation, outwardTime);
		
		// This method requires a time mode, since it is formatted together with the outward time
		// just below.
		if (outwardTimeMode == null) {
			throw new IllegalArgumentException("Outward time mode cannot be null");
		}
		String outwardTimeString = generalHelper.formatTimeModeEnumToString(outwardTime, outwardTimeMode);
		String inwardTimeString = "";
		if (request.getInwardTime()!= null) {
			// A missing inward mode defaults to FIRST_TRAIN_OF_DAY. The default is written back
			// onto the request object, so the caller's request is changed.
			if (request.getInwardTimeMode() == null) {
				request.setInwardTimeMode(TimeModeEnum.FIRST_TRAIN_OF_DAY);
			}
			inwardTimeString = String.format(SOAP_INWARD_TIME, generalHelper.formatTimeModeEnumToString(
					request.getInwardTime(), request.getInwardTimeMode()));
		}

		StringBuilder builder = new StringBuilder();
		generalHelper.translateIntermediates(request.getViaStations(),request.getNotViaStations(), request.getInterchangeStations(),
				request.getExcludedInterchangeStations(), builder);
		
		// User settings are read on every call, so a changed setting applies to the next request.
		boolean directTrains 			= UserSettingHelper.isDirectTrain();
		boolean overtaken 				= UserSettingHelper.isOvertakenTrains();
		// Origin and destination are placed bare inside their elements, without the station
		// wrapper the postcode plan uses.
		String orig 					= originStation.isGroup()? String.format(SOAP_GROUP_CRS, originStation.getCRS()):
			String.format(SOAP_STATION_CRS, originStation.getCRS());
		String dest 					= destinationStation.isGroup()? String.format(SOAP_GROUP_CRS, destinationStation.getCRS()):
			String.format(SOAP_STATION_CRS, destinationStation.getCRS());
		String faresData = generalHelper.translatefareRequest(request);
		
		// Uses the ten-slot template; INCLUDE_ADDITIONAL_FIELDS fills the last slot.
		String soapRequest = String.format(SOAP_ENVELOPE,
				String.format(SOAP_REALTIME_JOURNEY_PLAN_ADDITIONAL_INFO, 
				orig,dest,request.getRealtimeEnquiry().toString(),
				outwardTimeString,inwardTimeString,
				builder.toString(),
				String.valueOf(directTrains),faresData,String.valueOf(overtaken),INCLUDE_ADDITIONAL_FIELDS
				));
		Logger.v("RealtimeJourneyPlan request",soapRequest);
		String soapResponse = callWebService(soapRequest);
		
		if (soapResponse == null) {
			return null;
		}
		
		try {
			RealtimeJourneyPlanResult response = realTimeJourneyPlanHelper.parseRealtimeJourneyPlan(soapResponse);
			return response;

		} catch (Exception e) {
			Logger.d(JourneyPlannerWebService.class.getSimpleName(),"Cannot parse response:\n" + soapResponse + e.getMessage());
		}
		
		throw new IOException("Cannot parse response");

	}

	/**
	 * A null reply yields false, so the listener cannot tell it apart from a postcode the service
	 * called invalid.
	 */
	private boolean validatePostcode(ValidatePostcodeRequest request)
			throws IOException, IllegalArgumentException {

		String soapRequest = String.format(SOAP_ENVELOPE,
				String.format(SOAP_VALIDATE_POSTCODE,request.postcode));

		String soapResponse = callWebService(soapRequest);

		if (soapResponse == null) {
			return false;
		}

		try {
			boolean response = parseValidatePostcode(soapResponse);
			return response;

		} catch (Exception e) {
			Logger.d(JourneyPlannerWebService.class.getSimpleName(),	"Cannot parse response:\n" + soapResponse + e.getMessage());
		}

		throw new IOException("Cannot parse response");
	}

	/**
	 * Parse the ValidatePostcode response from the NRE response.
	 * 
	 * @param soapResponse
	 *            The XML soap response to parse.
	 * 
	 * @return true if the postcode is reported as valid
	 */
	@SuppressWarnings("rawtypes")
	private boolean parseValidatePostcode(String soapResponse)
			throws XmlPullParserException, IOException {

		StringReader sr = new StringReader(soapResponse);
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(sr);
		// The envelope is parsed first. If its body is not a SoapObject, the cast below throws,
		// and validatePostcode turns that into IOException.
		SoapEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.parse(xpp);

		((SoapObject) envelope.bodyIn).getProperty(0).toString();
		envelope.bodyIn.toString();

		String startTag = "response";
		String text = "";

		String name;
		// The scan restarts the parser on the same response text from its beginning.
		xpp.setInput(new StringReader(soapResponse));
		int eventType = xpp.getEventType();
		// Looks for an element named response, in any letter case. Text InvalidPostcode returns
		// false and Ok returns true. Any other text lets the scan go on to later elements.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {

				name = xpp.getName();

				if (name.equalsIgnoreCase(startTag)) {

					// nextText leaves the parser on the end tag, so the next() below resumes after
					// that element.
					text = xpp.nextText();
					if (text.equals("InvalidPostcode")) {
						return false;
					} else if (text.equals("Ok")) {
						return true;
					}
				}
			}

			eventType = xpp.next();
		}

		// No response element, or none with recognised text, counts as invalid.
		return false;
	}

	/**
	 * These four public methods only record the request and listener through setCall and return
	 * this. The network call and parsing happen later, in run().
	 */
	public NREWebService validatePostcode(ValidatePostcodeRequest request,WebServiceResultListener resultListener) {
		super.setCall(request, resultListener);
		return this;
	}

	public NREWebService getRealtimeCallingPoints(RealtimeCallingPointsRequest request,WebServiceResultListener resultListener) {
		super.setCall(request, resultListener);
		return this;
	}

	public NREWebService getPostcodeJourneyPlan(PostcodeJourneyPlanRequest request,WebServiceResultListener resultListener) {
		super.setCall(request, resultListener);
		return this;
	}

	/**
	 * The request is stored as given; run() later hands it to getRealtimeJourneyPlan, which takes
	 * the PostcodeJourneyPlanRequest type.
	 */
	public NREWebService getRealtimeJourneyPlan(RealtimeJourneyPlanRequest request,WebServiceResultListener resultListener) {
		super.setCall(request, resultListener);
		return this;
	}
	
	@Override
	public void run() {
		try {
			Object result;

			// equals matches the exact class, so a RealtimeJourneyPlanRequest reaches its own
			// branch and not the postcode one. Any class not listed, including other subclasses,
			// falls to the exception.
			final Class requestClazz = request.getClass();
			if (requestClazz.equals(PostcodeJourneyPlanRequest.class)) {
				result = getPostcodeJourneyPlan((PostcodeJourneyPlanRequest) request);
			} else if (requestClazz.equals(RealtimeJourneyPlanRequest.class)) {
				result = getRealtimeJourneyPlan((PostcodeJourneyPlanRequest) request);
			} else if (requestClazz.equals(RealtimeCallingPointsRequest.class)) {
				result = getRealtimeCallingPoints((RealtimeCallingPointsRequest) request);
			} else if (requestClazz.equals(ValidatePostcodeRequest.class)) {
				// The boolean is autoboxed, so the listener receives a Boolean result.
				result = validatePostcode((ValidatePostcodeRequest) request);
			} else {
				throw new IllegalArgumentException("request class not found: "	+ requestClazz.getSimpleName());
			}

			// Thread.interrupted also clears the interrupt flag. When the thread was interrupted,
			// the result is dropped and the listener is never posted.
			if (!Thread.interrupted()) {
				resultListenerRunnable.setResult(result);
				handler.post(resultListenerRunnable); //publish
			}
		} catch (Exception e) {
			if (!Thread.interrupted()) {
				resultListenerRunnable.setException(e);
				handler.post(resultListenerRunnable);
			}
		}
	
	}

}

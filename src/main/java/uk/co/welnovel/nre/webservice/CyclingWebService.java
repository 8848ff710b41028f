/*
 * Sends two kinds of cycle policy query, one for a journey of legs and one for a single operator,
 * and turns the XML replies into result objects. A caller picks the query with either public
 * method, which stores the request and listener through setCall and returns this without doing any
 * network work. run then chooses the private builder from the request's class, makes the blocking
 * call through callWebService, and posts the result or exception to resultListenerRunnable through
 * handler. A null reply becomes a null result. A parse failure is logged and rethrown as an
 * IOException.
 */
package uk.co.welnovel.nre.webservice;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.JourneyLegInstants;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.ServiceType;
import uk.co.welnovel.nre.model.JourneyCyclePolicyInfo;
import uk.co.welnovel.nre.util.Logger;

public class CyclingWebService extends NREWebService {
	/**
	 * Reply values equal to this text, compared ignoring case, are treated as missing and are not
	 * copied into results.
	 */
	protected static final String ANY_TYPE = "anyType{}";
	
	/**
	 * One %s for the operator code. It is inserted as is, so it must already be valid XML text.
	 */
	private static final String SOAP_TOC_CYCLE_POLICY = "<jpd:TOCCyclePolicyRequest><" +
			"jpd:operatorCode>%s</jpd:operatorCode>" +
			"</jpd:TOCCyclePolicyRequest>";
	
	/**
	 * Seven %s slots, in this order: the origin elements, the destination elements, the operator
	 * code, the board code and time, then the alight code and time.
	 */
	private static final String SOAP_JOURNEY_CYCLE_POLICY_LEG = "<jpd:leg>%s%s" +
			"<jpd:operatorCode>%s</jpd:operatorCode>" +
			"<jpd:board><jpd:code>%s</jpd:code><jpd:time>%s</jpd:time></jpd:board>" +
			"<jpd:alight><jpd:code>%s</jpd:code><jpd:time>%s</jpd:time></jpd:alight>" +			
			"</jpd:leg>";
	
	/**
	 * Written once for each origin instant; the results are joined into the leg's first slot.
	 */
	private static final String SOAP_JOURNEY_CYCLE_POLICY_LEG_PART_ORIGIN = "<jpd:origin><jpd:code>%s</jpd:code><jpd:time>%s</jpd:time></jpd:origin>";
	private static final String SOAP_JOURNEY_CYCLE_POLICY_LEG_PART_DESTINATION = "<jpd:destination><jpd:code>%s</jpd:code><jpd:time>%s</jpd:time></jpd:destination>";
	
	/**
	 * The single %s takes every leg element joined together. An empty legs list yields an empty
	 * JourneyCyclePolicyRequest element.
	 */
	private static final String SOAP_JOURNEY_CYCLE_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:jpd=\"http://www.thalesgroup.com/ojp/jpdlr\">" +
			"<soapenv:Header/>" +
			"<soapenv:Body>" +
			"<jpd:JourneyCyclePolicyRequest>%s</jpd:JourneyCyclePolicyRequest>" +
			"</soapenv:Body>" +
			"</soapenv:Envelope>";
	
	public CyclingWebService(JniInterface jniInterface) {
		super(jniInterface);
	}
	
	/**
	 * Only records the request and listener; the query runs later in run.
	 */
	public NREWebService getJourneyCyclePolicy(JourneyCyclePolicyRequest request,
			WebServiceResultListener resultListener) {

		super.setCall(request, resultListener);
		return this;
	}

	/**
	 * Builds one jpd:leg element for each leg, in list order, wraps them in the envelope, sends
	 * it, and parses the reply. boardTime and alightTime must be non-null, because
	 * SimpleDateFormat.format cannot format null.
	 */
	private JourneyCyclePolicyResult getJourneyCyclePolicy(JourneyCyclePolicyRequest journeyCyclePolicyRequest) throws IOException, IllegalArgumentException {
		
		// Times are written as local date-times with no offset, in DateUtils.DEFAULT_TIME_ZONE.
		// For example, 08:05 in that zone becomes the date followed by T08:05:00.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
		dateFormat.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		
		// legs for SOAP envelope
		String SOAPlegs = ""; 
		
		// Origin and destination parts are reset for each leg, so a leg's instants never reach the
		// next leg.
		for (int i = 0; i < journeyCyclePolicyRequest.legs.size(); i++) {
			
			ArrayList<JourneyLegInstants> originInstants = journeyCyclePolicyRequest.legs.get(i).originInstantslist;
			
			String origin = ""; // origin of the leg
			String destination = ""; // destination of the leg
			// origin coming in the request
			if (originInstants != null) {	
				for (int a = 0; a < journeyCyclePolicyRequest.legs.get(i).originInstantslist.size(); a++) {
					origin += String.format(SOAP_JOURNEY_CYCLE_POLICY_LEG_PART_ORIGIN,
							journeyCyclePolicyRequest.legs.get(i).originInstantslist.get(a).getInstantCRS(), dateFormat.format(journeyCyclePolicyRequest.legs.get(i).originInstantslist.get(a).getInstantDate()));
				}				
			}
			
			ArrayList<JourneyLegInstants> destinationInstants = journeyCyclePolicyRequest.legs.get(i).destInstantsList;
			// destination coming in the request
			if (destinationInstants != null) {
				for (int a = 0; a < journeyCyclePolicyRequest.legs.get(i).destInstantsList.size(); a++) {
					destination += String.format(SOAP_JOURNEY_CYCLE_POLICY_LEG_PART_DESTINATION,
							journeyCyclePolicyRequest.legs.get(i).destInstantsList.get(a).getInstantCRS(), dateFormat.format(journeyCyclePolicyRequest.legs.get(i).destInstantsList.get(a).getInstantDate()));
				}
			}
			
			// create legs for SOAP envelope
			SOAPlegs +=	String.format(SOAP_JOURNEY_CYCLE_POLICY_LEG,
					origin, destination,
					journeyCyclePolicyRequest.legs.get(i).opCode,
					journeyCyclePolicyRequest.legs.get(i).boardCRS, dateFormat.format(journeyCyclePolicyRequest.legs.get(i).boardTime),
					journeyCyclePolicyRequest.legs.get(i).alightCRS, dateFormat.format(journeyCyclePolicyRequest.legs.get(i).alightTime));
		}
		
		// create SOAP envelope 
		String SOAPRequest = String.format(SOAP_JOURNEY_CYCLE_ENVELOPE,	SOAPlegs);
		
		// use SOAP envelope to call our web service
		String xml = callWebService(ServiceType.CyclePolicy, "", SOAPRequest, true, false);
		// A null reply is passed on as a null result, so run posts null to the listener.
		if (xml == null) {
			return null;
		} else {
			try {
				return parseJourneyCyclePolicyResult(xml);
			} catch (Exception e) {
				Logger.e(CyclingWebService.class.getSimpleName(), "Cannot parse response:\n"+xml, e);
				throw new IOException("Cannot parse response");
			}
		}

	}
	
 /**
  * Each child of the SOAP body becomes one JourneyCyclePolicyInfo, in reply order. The list is
  * wrapped in a JourneyCyclePolicyResult.
  */
 private JourneyCyclePolicyResult parseJourneyCyclePolicyResult(String xml) throws XmlPullParserException, IOException {
		
		// Removes the opening anyType tag with the XMLSchema namespace and every closing anyType
		// tag, leaving a bare SOAP envelope for the parser.
		xml = xml.replace("<anyType xmlns=\"http://www.w3.org/2001/XMLSchema\">", "").replace("</anyType>", "");
		
		StringReader sReader = new StringReader(xml);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(sReader);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.parse(parser);

		SoapObject journeyCycleResponse = (SoapObject) envelope.bodyIn;
		int cycleResponseNum = journeyCycleResponse.getPropertyCount();
		
		final ArrayList<JourneyCyclePolicyInfo> journeyCyclePolicyInfoList = new ArrayList<JourneyCyclePolicyInfo>();
		
		for (int i=0; i<cycleResponseNum; i++) {
			
			final JourneyCyclePolicyInfo journeyCyclePolicyInfo = new JourneyCyclePolicyInfo();
			
			final SoapObject cyclePolicyLegInfo = (SoapObject)journeyCycleResponse.getProperty(i);
			
			String operatorCode = cyclePolicyLegInfo.getPropertySafelyAsString("operatorCode");
			if (operatorCode != null && !ANY_TYPE.equalsIgnoreCase(operatorCode)) {
				journeyCyclePolicyInfo.setOperatorCode(operatorCode);
			}
			
			SoapObject board = (SoapObject)cyclePolicyLegInfo.getPropertySafely("board");
			SoapObject alight = (SoapObject)cyclePolicyLegInfo.getPropertySafely("alight");
			String boardCrs = board.getPropertySafelyAsString("code");
			String toCrs = alight.getPropertySafelyAsString("code");
			
			// A code that the local station database cannot resolve to a valid station gives an
			// empty name rather than an error.
			Station stationFrom = NREApp.getDatabase().getStationFromCRS(boardCrs);
			Station stationTo = NREApp.getDatabase().getStationFromCRS(toCrs);
			
			journeyCyclePolicyInfo.setStationsFrom(Station.isValid(stationFrom) ? stationFrom.getName() : "");
			journeyCyclePolicyInfo.setStationsTo(Station.isValid(stationTo) ? stationTo.getName() : "");
			
			String status = cyclePolicyLegInfo.getPropertySafelyAsString("status");
			
			// Status is compared ignoring case. Ok fills in the policy fields and Failed only sets
			// the failed flag. Any other status leaves just the operator and station names set.
			if (status.equalsIgnoreCase("Ok")) {
				
				
				// getProperty by name is used here, so an Ok leg must carry a legCyclePolicy
				// element.
				SoapObject legCyclePolicy = (SoapObject) cyclePolicyLegInfo.getProperty("legCyclePolicy");
				
				String cycleAllowed = legCyclePolicy.getPropertySafelyAsString("cycleAllowed");
				// An empty value leaves the flag untouched. Otherwise only true, ignoring case,
				// sets it: "TRUE" gives true and "yes" gives false.
				if (!cycleAllowed.equalsIgnoreCase("")) {
					
					if (cycleAllowed.equalsIgnoreCase("true")) {
						journeyCyclePolicyInfo.setCycleAllowed(true);
					} else {
						journeyCyclePolicyInfo.setCycleAllowed(false);
					}
				}
				
				String typesOfCycle = legCyclePolicy.getPropertySafelyAsString("typesOfCycle");
				if (typesOfCycle != null && !ANY_TYPE.equalsIgnoreCase(typesOfCycle)) {
					journeyCyclePolicyInfo.setTypesOfCycle(typesOfCycle);
				}
				
				String reservationRequired = legCyclePolicy.getPropertySafelyAsString("reservationRequired");
				if (!reservationRequired.equalsIgnoreCase("")) {
					// Kept as the raw string rather than turned into a boolean.
					journeyCyclePolicyInfo.setReservationRequired(reservationRequired);
				}
				
				String numberOfCycleSpaces = legCyclePolicy.getPropertySafelyAsString("numberOfCycleSpaces");
				if (numberOfCycleSpaces != null && !ANY_TYPE.equalsIgnoreCase(numberOfCycleSpaces)) {
					journeyCyclePolicyInfo.setNumberOfCycleSpaces(numberOfCycleSpaces);
				}
				
				String policyDescription = legCyclePolicy.getPropertySafelyAsString("policyDescription");
				if (policyDescription != null && !ANY_TYPE.equalsIgnoreCase(policyDescription)) {
					journeyCyclePolicyInfo.setPolicyDescription(policyDescription);
				}
			
			} else if (status.equalsIgnoreCase("Failed")) {
				journeyCyclePolicyInfo.setFailed(true);
			}
			
			// Every body entry is added, failed ones included, so the list length equals the
			// number of body children.
			journeyCyclePolicyInfoList.add(journeyCyclePolicyInfo);
		}
		
		final JourneyCyclePolicyResult journeyCyclePolicyResult = new JourneyCyclePolicyResult();
		journeyCyclePolicyResult.setJourneyCyclePolicyInfoList(journeyCyclePolicyInfoList);
		
		return journeyCyclePolicyResult;
	}
 
	/**
	 * Only records the request and listener; run performs the query.
	 */
	public NREWebService getTOCCyclePolicy(TOCCyclePolicyRequest TOCCyclePolicyRequest,
			WebServiceResultListener resultListener) {

		super.setCall(TOCCyclePolicyRequest, resultListener);

		return this;
	}

	/**
	 * Sends a single operator request in an envelope that also declares the com namespace. Null
	 * replies and parse failures are handled as in the journey query, but this one logs at debug
	 * level with only the exception message.
	 */
	private TOCCyclePolicyResult getTOCCyclePolicy(TOCCyclePolicyRequest request) throws IOException, IllegalArgumentException {
		
		// body for SOAP envelope
		String SOAPReq_TOCCyclePol = String.format(SOAP_TOC_CYCLE_POLICY,
				request.getOperatorCode());
		
		// create SOAP envelope 
		String SOAPRequest = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:jpd=\"http://www.thalesgroup.com/ojp/jpdlr\" xmlns:com=\"http://www.thalesgroup.com/ojp/common\">" +
				"<soapenv:Header/>" +
				"<soapenv:Body>%s</soapenv:Body>" +
				"</soapenv:Envelope>", SOAPReq_TOCCyclePol);
		
		String xml = callWebService(ServiceType.CyclePolicy, "", SOAPRequest, true, false);
		if (xml == null) {
			return null;
		} else {
			try {
				return parseTOCCyclePolicyResult(xml);
			} catch (Exception e) {
				Logger.d(CyclingWebService.class.getSimpleName(), "Cannot parse response:\n"+xml+e.getMessage());
				throw new IOException("Cannot parse response");
			}
		}
	}
	
	/**
	 * Reads the first body child as the operator result. A null child gives a result with success
	 * set to false.
	 */
	private TOCCyclePolicyResult parseTOCCyclePolicyResult(String xml) throws XmlPullParserException, IOException {
		StringReader sReader = new StringReader(xml);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(sReader);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.parse(parser);

		SoapObject cyclePolicyObject = (SoapObject) envelope.bodyIn;
		
		TOCCyclePolicyResult TOCCyclePolicyResult = new TOCCyclePolicyResult();
		
		SoapObject policyResultObject = (SoapObject)cyclePolicyObject.getProperty(0);
		
		if (policyResultObject == null) {
			TOCCyclePolicyResult.setSuccess(false);
			return TOCCyclePolicyResult;
		} 
		
		String status = policyResultObject.getPropertySafelyAsString("status");
		
		// A missing status or ANY_TYPE sets neither success nor any text here.
		if (status != null && !ANY_TYPE.equalsIgnoreCase(status)) {
			
			// Only Ok, ignoring case, counts as success and copies the description. Every other
			// status is a failure and copies errorMessage when present.
			if("Ok".equalsIgnoreCase(status)) {
				TOCCyclePolicyResult.setSuccess(true);
				String policyDescription = policyResultObject.getPropertySafelyAsString("policyDescription");
				if (policyDescription != null && !ANY_TYPE.equalsIgnoreCase(policyDescription)) {
					TOCCyclePolicyResult.setResult(policyDescription);
				}
			} else {
				TOCCyclePolicyResult.setSuccess(false);
				String errorMessage = policyResultObject.getPropertySafelyAsString("errorMessage");
				if (errorMessage != null && !ANY_TYPE.equalsIgnoreCase(errorMessage)) {
					TOCCyclePolicyResult.setErrorMessage(errorMessage);
				}
			}
		}
		
		return TOCCyclePolicyResult;
	}

	/**
	 * Runs the stored request and delivers the outcome through handler.post, so the listener runs
	 * on the handler's thread.
	 */
	@Override
	public void run() {
		try {
			
			Object webServiceResult;
			
			if (request instanceof TOCCyclePolicyRequest)
				webServiceResult = getTOCCyclePolicy((TOCCyclePolicyRequest) request);
			else if (request instanceof JourneyCyclePolicyRequest)
				webServiceResult = getJourneyCyclePolicy((JourneyCyclePolicyRequest) request);
			else
				throw new IllegalArgumentException("request class not found: " + request.getClass().getSimpleName());

			// Thread.interrupted also clears the flag. When the thread was interrupted, the result
			// is dropped and the listener is never called.
			if (Thread.interrupted())
				return;

			resultListenerRunnable.setResult(webServiceResult);
			handler.post(resultListenerRunnable);

		} catch (Exception e) {
			if (Thread.interrupted())
				return;

			resultListenerRunnable.setException(e);
			handler.post(resultListenerRunnable);
		}
	

	}

}

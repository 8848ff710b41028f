/*
 * Builds SOAP request envelopes for an alerting service by filling String.format templates with
 * TPA credentials from jniInterface and with request fields, sends them through callWebService,
 * and turns the XML replies into alert IDs, booleans or alert lists. Each operation has a blocking
 * method and a listener overload. The blocking method throws IllegalArgumentException on bad input
 * and wraps every other failure in IOException. The listener overload only passes the request to
 * setCall. run later picks the blocking method by the exact class of the stored request and posts
 * its result or exception to resultListenerRunnable through handler.
 */
package uk.co.welnovel.nre.webservice;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.AlertVirtual;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.ServiceType;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;

/**
 * Relies on the superclass for jniInterface, callWebService, request, resultListenerRunnable and
 * handler. The templates below are static and shared, while every call builds its own strings and
 * formatters.
 */
public class AlertingPersonalizationWebService extends NREWebService{

	
	/**
	 * Outer wrapper for every request; its single %s takes a fully formatted request body.
	 */
	private static final String SOAP_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tpa=\"http://www.thalesgroup.com/ojp/tpa\" xmlns:com=\"http://www.thalesgroup.com/ojp/common\">" +
			"<soapenv:Header/>" +
			"<soapenv:Body>" +
			"%s" +		//	body
			"</soapenv:Body>" +
			"</soapenv:Envelope>";
		
	/**
	 * Filled with the TPA service name and password and inserted as the first %s of every request
	 * body.
	 */
	private static final String SOAP_SERVICE_CREDENTIALS = "<tpa:serviceName>%s</tpa:serviceName>" +
			"<tpa:servicePassword>%s</tpa:servicePassword>";
	
	private static final String SOAP_RETRIEVE_ALL_ALERTS = "<tpa:RetrieveAllAlertsRequest>" +
			"%s" +		//	service credentials
			"<tpa:anonymousUserDeviceIdentification>" +
			"<tpa:deviceId>%s</tpa:deviceId>" +
			"</tpa:anonymousUserDeviceIdentification>" +
			"<tpa:alertType>%s</tpa:alertType>" +
			"</tpa:RetrieveAllAlertsRequest>";
	
	/**
	 * Takes twelve arguments in order: credentials, deviceId, frequency, deliveryChannel, origin,
	 * destination, routes, startTime, endTime, startDate, the optional duration element and the
	 * optional daysOfAlert element.
	 */
	private static final String SOAP_CREATE_VERIFIED_LORA_ALERT = "<tpa:CreateVerifiedLoraAlertRequest>" +
			"%s" +		//	service credentials
			"<tpa:identification>" +
			"<tpa:deviceId>%s</tpa:deviceId>" +
			"</tpa:identification>" +
			"<tpa:alertDetails>" +
			"<tpa:frequency>%s</tpa:frequency>" +
			"<tpa:deliveryChannel>%s</tpa:deliveryChannel>" +
			"<tpa:origin>%s</tpa:origin>" +
			"<tpa:destination>%s</tpa:destination>" +
			"%s" +
			"<tpa:alertWindow>" +
			"<tpa:startTime>%s</tpa:startTime>" +	//	HH:mm:ss
       		"<tpa:endTime>%s</tpa:endTime>" +		//	HH:mm:ss
       		"</tpa:alertWindow>" +
       		"<tpa:startDate>%s</tpa:startDate>" +	//	yyyy-MM-dd
       		"%s" +			//	duration
       		"%s" +			//	days of alert
       		"</tpa:alertDetails>" +
       		"</tpa:CreateVerifiedLoraAlertRequest>";
	
	/**
	 * Takes fourteen arguments in order; the legs slot receives zero or more SOAP_LEG fragments
	 * concatenated together.
	 */
	private static final String SOAP_CREATE_VERIFIED_ALERT = "<tpa:CreateVerifiedAlertRequest>" +
			"%s" +		//	service credentials
			"<tpa:identification>" +
	        "<tpa:deviceId>%s</tpa:deviceId>" +
	        "</tpa:identification>" +
	        "<tpa:journey>" +
	        "<tpa:journeyDetails>" +
	        "<tpa:originStationCrs>%s</tpa:originStationCrs>" +				//fromStation CRS
	        "<tpa:destinationStationCrs>%s</tpa:destinationStationCrs>" +	//toStation CRS
	        "<tpa:departure>%s</tpa:departure>" + //yyyy-MM-dd'T'HH:mm:ss
	        "<tpa:arrival>%s</tpa:arrival>" + //yyyy-MM-dd'T'HH:mm:ss
	        "</tpa:journeyDetails>" +
	        "%s" +	//legs
	        "</tpa:journey>" +
	        "<tpa:alertDetails>" +
	        "<tpa:frequency>%s</tpa:frequency>" +
	        "<tpa:deliveryChannel>%s</tpa:deliveryChannel>" +
	        "<tpa:latenessThreshold>%s</tpa:latenessThreshold>" +
	        "<tpa:notificationWindowStart>%s</tpa:notificationWindowStart>" +
	        "<tpa:notificationWindowEnd>%s</tpa:notificationWindowEnd>" +
	        "<tpa:duration>%s</tpa:duration>" +
	        "%s" +	//	days of the alert
	        "</tpa:alertDetails>" +
	        "</tpa:CreateVerifiedAlertRequest>";
	
	/**
	 * Leg with both CRS codes and timestamps, used by the non-Lora create request.
	 */
	private static final String SOAP_LEG = "<tpa:leg>" +
			"<tpa:originStationCrs>%s</tpa:originStationCrs>" +
			"<tpa:destinationStationCrs>%s</tpa:destinationStationCrs>" +
			"<tpa:departure>%s</tpa:departure>" +
			"<tpa:arrival>%s</tpa:arrival>" +
			"</tpa:leg>";
	
	/**
	 * Lora leg carries only the two CRS codes, under element names that differ from SOAP_LEG.
	 */
	private static final String SOAP_LORA_LEG = "<tpa:leg>" +
			"<tpa:originCrs>%s</tpa:originCrs>" +
			"<tpa:destinationCrs>%s</tpa:destinationCrs>" +
			"</tpa:leg>";
	
	/**
	 * Optional fragments: each is substituted as an empty string when the frequency is not
	 * FREQUENT.
	 */
	private static final String SOAP_DAYS = "<tpa:daysOfAlert>%s</tpa:daysOfAlert>"; 
	
	private static final String SOAP_DURATION = "<tpa:duration>%s</tpa:duration>";
	
	private static final String SOAP_DELETE_SPECIFIC_ALERT = "<tpa:DeleteSpecificAlertRequest>" +
			"%s" +		//	service credentials
			"<tpa:anonymousUserDeviceIdentification>" +
			"<tpa:deviceId>%s</tpa:deviceId>" +
			"</tpa:anonymousUserDeviceIdentification>" +
			"<tpa:alertId>%s</tpa:alertId>" +
			"</tpa:DeleteSpecificAlertRequest>";
	
	private static final String SOAP_DELETE_SPECIFIC_LORA_ALERT = "<tpa:DeleteSpecificLoraAlertRequest>" +
			"%s" +		//	service credentials
			"<tpa:anonymousUserDeviceIdentification>" +
			"<tpa:deviceId>%s</tpa:deviceId>" +
			"</tpa:anonymousUserDeviceIdentification>" +
			"<tpa:alertId>%s</tpa:alertId>" +
			"</tpa:DeleteSpecificLoraAlertRequest>";
	
	private static final String SOAP_UPDATE_DEVICE_ID = "<tpa:UpdateDeviceIdRequest>" +
			"%s" +		//	service credentials
			"<tpa:oldDeviceId>%s</tpa:oldDeviceId>" +
			"<tpa:newDeviceId>%s</tpa:newDeviceId>" +
			"<tpa:gcmId>%s</tpa:gcmId>" +
			"</tpa:UpdateDeviceIdRequest>";
	
	public AlertingPersonalizationWebService(JniInterface initJNI) {
		super(initJNI);
	}
	
	// hides the service password before an envelope is written to the log
	private static String maskPassword(String envelope) {
		// (?s) lets the dot match newlines and the reluctant .*? stops at the first closing tag,
		// so each password element is replaced on its own rather than everything between the first
		// opening and the last closing tag.
		return envelope.replaceAll("(?s)<tpa:servicePassword>.*?</tpa:servicePassword>", "<tpa:servicePassword>***</tpa:servicePassword>");
	}
	
	/**
	 * Blocking call. It returns null when callWebService gives no response, otherwise the alert ID
	 * parsed from the reply, where 0 means the service did not report a usable ID.
	 */
	protected Long createVerifiedAlert(CreateVerifiedAlertRequest r) throws IOException, IllegalArgumentException {	
		String responseStr = null;
		String cgiResponse = "";
		
		String legs = "";
		String days = "";
		
		try {
			// Checked inside the try, but the IllegalArgumentException handler below lets it reach
			// the caller unchanged.
			if(r.journeyPlan==null)
				throw new IllegalArgumentException("Journey plan cannot be null");
			
			// Both the journey and its legs use this pattern in the default zone of DateUtils, so
			// a departure at 7:05 formats with a time part of 07:05:00.
			SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SDF.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);

			// Legs are appended in plan order; a plan with no legs leaves the legs slot empty.
			for (Iterator<Leg> iterator = r.journeyPlan.getLegs().iterator(); iterator.hasNext();) {
				Leg l = iterator.next();
				legs = legs + String.format(SOAP_LEG, l.getBoardStation().getCRS(), l.getAlightStation().getCRS(),
						SDF.format(l.getDeparture()).toString(), 
						SDF.format(l.getArrival()).toString());
			}
			
			// The comparison ignores case. For any other frequency, days stays empty and no
			// daysOfAlert element is sent, whereas duration is always sent in this request.
			if(r.frequency.equalsIgnoreCase("FREQUENT"))
				days = String.format(SOAP_DAYS, r.daysOfAlert);
			
			// The argument order must match the fourteen placeholders of
			// SOAP_CREATE_VERIFIED_ALERT; a missing argument makes String.format throw, and that
			// exception is reported as an IOException.
			String requestBody = String.format(SOAP_CREATE_VERIFIED_ALERT, 
					String.format(SOAP_SERVICE_CREDENTIALS, 
							jniInterface.getServiceUsername(ServiceType.TPA), 
							jniInterface.getServicePassword(ServiceType.TPA)),
					r.deviceId, 
					r.journeyPlan.getFromStation().getCRS(), 
					r.journeyPlan.getToStation().getCRS(), 
					SDF.format(r.journeyPlan.getDeparture()).toString(), 
					SDF.format(r.journeyPlan.getArrival()).toString(), 
					legs, r.frequency, r.deliveryChannel, 
					r.latenessThreshold, r.notificationWindowStart, 
					r.notificationWindowEnd, r.duration, days);
			
			String envelope = String.format(SOAP_ENVELOPE, 
					requestBody);
			Logger.d("CreateVerifiedAlert envelope: ", ""+maskPassword(envelope));
			
			responseStr = callWebService(ServiceType.Alerting, cgiResponse, envelope, true, false);
			
			// A null response yields null rather than an exception, so callers must tell "no
			// answer" (null) apart from "not created" (0).
			if (responseStr == null) {
				return null;
			}
			
			return parseCreateVerifiedAlertResult(responseStr);	
		} 
		catch (IllegalArgumentException e) {
			// Rethrown as is so the broader catch below does not turn validation errors into
			// IOException.
			throw e;
		}
		catch (Exception e) {			
			Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Cannot parse response:\n" + responseStr + e.getMessage());
			// Any other failure, including one raised while building the request before anything
			// is sent, surfaces under the same message.
			throw new IOException("Cannot parse response");			
		}
	}
	
	/**
	 * Sends one alert covering several journey plans, each encoded as a route of CRS-only legs.
	 * Null and zero results mean the same as in createVerifiedAlert.
	 */
	protected Long createVerifiedLoraAlert(CreateVerifiedLoraAlertRequest r) throws IOException, IllegalArgumentException {	
		String responseStr = null;
		String cgiResponse = "";
		
		String loraRoutes = "";
		String daysOfAlert = "";
		String duration = "";
		
		try {
			if(r.journeyPlans==null)
				throw new IllegalArgumentException("Journey plans cannot be null");
			
			// sdf writes the startDate element as yyyy-MM-dd and stf writes the window times as
			// HH:mm:ss, so a start at 18:30 becomes 18:30:00.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
			SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
			
			if(r.frequency.equalsIgnoreCase("FREQUENT"))
				daysOfAlert = String.format(SOAP_DAYS, r.daysOfAlert);
			
			Logger.d("AlertPersonalizationWebService", "request.daysOfAlert = " + r.daysOfAlert);
			Logger.d("AlertPersonalizationWebService", "daysOfAlert = " + daysOfAlert);
				
			// Each plan becomes one route. With two plans of two and one legs, the output is a
			// route element holding two leg elements, followed by a route element holding one.
			for(int i = 0; i < r.journeyPlans.size(); i++){
				loraRoutes = loraRoutes + "<tpa:route>";
				
				for (Iterator<Leg> iterator = r.journeyPlans.get(i).getLegs().iterator(); iterator.hasNext();) {
					Leg l = iterator.next();
					loraRoutes = loraRoutes + 
							String.format(SOAP_LORA_LEG, l.getBoardStation().getCRS(), l.getAlightStation().getCRS());
				}
				
				loraRoutes = loraRoutes + "</tpa:route>";
			}
			
			Logger.d("loraRoutes", "" + loraRoutes);
			
			// Unlike the non-Lora request, duration is included only for FREQUENT alerts.
			if(r.frequency.equalsIgnoreCase("FREQUENT"))
				duration = String.format(SOAP_DURATION, r.duration);
			
			Logger.d("lora TIME START", "" + stf.format(r.startTime).toString());
			Logger.d("lora TIME END", "" + stf.format(r.endTime).toString());

			// Origin and destination come from the first plan only. An empty journeyPlans list
			// makes get(0) throw, which the generic catch reports as an IOException.
			String requestBody = String.format(SOAP_CREATE_VERIFIED_LORA_ALERT, 
					String.format(SOAP_SERVICE_CREDENTIALS, 
							jniInterface.getServiceUsername(ServiceType.TPA), 
							jniInterface.getServicePassword(ServiceType.TPA)),
					r.deviceId, 
					r.frequency,
					r.deliveryChannel,
					r.journeyPlans.get(0).getFromStation().getCRS(),
					r.journeyPlans.get(0).getToStation().getCRS(),
					loraRoutes,
					stf.format(r.startTime).toString(),
					stf.format(r.endTime).toString(),
					sdf.format(r.startDate).toString(),
					duration,
					daysOfAlert);
			
			String envelope = String.format(SOAP_ENVELOPE, 
					requestBody);
			Logger.d("CreateVerifiedLoraAlert envelope: ", ""+maskPassword(envelope));
			
			responseStr = callWebService(ServiceType.Alerting, cgiResponse, envelope, true, false);
			
			Logger.d("CreatePersonalizationWebService", "" +responseStr);
			
			if (responseStr == null) {
				return null;
			}
			
			return parseCreateVerifiedLoraAlertResult(responseStr);	
		} 
		catch (IllegalArgumentException e) {
			throw e;
		}
		catch (Exception e) {			
			Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Cannot parse response:\n" + responseStr + e.getMessage());
			throw new IOException("Cannot parse response");			
		}
	}
	
	
	/**
	 * Starts from 0 and replaces it only when the response is Ok and alertId parses as a long. A
	 * missing or non-numeric ID is swallowed, so the result stays 0.
	 */
	protected Long parseCreateVerifiedLoraAlertResult(String xml) throws XmlPullParserException, IOException, ParseException {		
		Long alertId = Long.parseLong("0");
		SoapObject responseObj = ResponseParsingCommonHelper.getSoapObjectFromStringXML(xml);
		String response = responseObj.getPropertySafelyAsString("response");
						
		if (response.equalsIgnoreCase("Ok")){
			try {
				alertId = Long.parseLong(responseObj.getPropertySafelyAsString("alertId"));
			} 
			catch (Exception ex) {
			}
		}
		else {
			// Failure details are only logged; the caller receives 0.
			String responseDetails = responseObj.getPropertySafelyAsString("responseDetails");
			Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Alert not created: " + response + " " + responseDetails);
		}
		
		return alertId;
	}
	
	
	/**
	 * Same rules as the Lora parser: 0 unless an Ok response carries a numeric alertId.
	 */
	protected Long parseCreateVerifiedAlertResult(String xml) throws XmlPullParserException, IOException, ParseException {		
		Long alertId = Long.parseLong("0");
		SoapObject responseObj = ResponseParsingCommonHelper.getSoapObjectFromStringXML(xml);
		String response = responseObj.getPropertySafelyAsString("response");
						
		if (response.equalsIgnoreCase("Ok")){
			try {
				alertId = Long.parseLong(responseObj.getPropertySafelyAsString("alertId"));
			} 
			catch (Exception ex) {
			}
		}
		else {
			String responseDetails = responseObj.getPropertySafelyAsString("responseDetails");
			Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Alert not created: " + response + " " + responseDetails);
		}
		
		return alertId;
	}
	
	
	/**
	 * Non-blocking form. It hands the request and listener to setCall and returns this, and run
	 * later calls the blocking overload.
	 */
	public NREWebService createVerifiedAlert(CreateVerifiedAlertRequest r, WebServiceResultListener resultListener) {
		super.setCall(r, resultListener);		
	
		return this;
	}
	
	public NREWebService createVerifiedLoraAlert(CreateVerifiedLoraAlertRequest r, WebServiceResultListener resultListener) {
		super.setCall(r, resultListener);		
	
		return this;
	}
	
	public Long deleteSpecificAlert(DeleteSpecificAlertRequest dsr) throws IOException, IllegalArgumentException {
		// Checked before the try, so this exception reaches the caller directly. An alertId of 0
		// never reaches the service.
		if(dsr.alertId==0)
			throw new IllegalArgumentException("Alert ID not specified");
		
		String response = null;
		String cgiResponse = "";
		
		try {			
			String requestBody = String.format(SOAP_DELETE_SPECIFIC_ALERT, 
					String.format(SOAP_SERVICE_CREDENTIALS, 
							jniInterface.getServiceUsername(ServiceType.TPA), 
							jniInterface.getServicePassword(ServiceType.TPA)),
					dsr.deviceId, dsr.alertId);
			
			String envelope = String.format(SOAP_ENVELOPE, requestBody);
			
			response = callWebService(ServiceType.Alerting, cgiResponse, envelope, true, false);
			
			if (response == null) {
				return null;
			}
			
			// The requested ID is passed along because the reply is not read for an ID; it is
			// echoed back on success.
			return parseDeleteSpecificAlertResult(response, dsr.alertId);	
		}
		catch (Exception e) {			
			// Parsing and transport failures alike are reported as IOException.
			Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Cannot parse response:\n" + response + e.getMessage());
			throw new IOException("Cannot parse response");			
		}
	}
	
	public NREWebService deleteSpecificAlert(DeleteSpecificAlertRequest dsr, WebServiceResultListener resultListener) {
		super.setCall(dsr, resultListener);		
	
		return this;
	}
	
	
	/**
	 * Returns the given alertId when the response is Ok, OJPOtherError or SingleAlertNotFound, and
	 * null for any other response. For example, id 42 with SingleAlertNotFound returns 42, so the
	 * caller treats the alert as gone.
	 */
	private Long parseDeleteSpecificAlertResult(String xml, Long alertId) throws XmlPullParserException, IOException, ParseException {
		Long answer = null;
		SoapObject responseObj = ResponseParsingCommonHelper.getSoapObjectFromStringXML(xml);
		String response = responseObj.getPropertySafelyAsString("response");
		
		Logger.d(AlertingPersonalizationWebService.class.getName().toString(), "Remove alert " + alertId + ": " + response);

		if (response.equalsIgnoreCase("Ok")){
			answer = alertId;
		}
		else if (response.equalsIgnoreCase("OJPOtherError") || response.equalsIgnoreCase("SingleAlertNotFound")){
			//force oust of alert
			answer = alertId;
		}
		return answer;
	}
	
	
	/**
	 * Mirrors deleteSpecificAlert for Lora alerts: 0 is rejected up front, null means no response,
	 * and other failures become IOException.
	 */
	public Long deleteSpecificLoraAlert(DeleteSpecificLoraAlertRequest dslar) throws IOException, IllegalArgumentException {
		if(dslar.alertId==0)
			throw new IllegalArgumentException("Lora alert ID not specified");
		
		String response = null;
		String cgiResponse = "";
		
		try {			
			String requestBody = String.format(SOAP_DELETE_SPECIFIC_LORA_ALERT, 
					String.format(SOAP_SERVICE_CREDENTIALS, 
							jniInterface.getServiceUsername(ServiceType.TPA), 
							jniInterface.getServicePassword(ServiceType.TPA)),
					dslar.deviceId, dslar.alertId);
			
			String envelope = String.format(SOAP_ENVELOPE, requestBody);
			Logger.d(getClass().getSimpleName(), "Delete LORA: " + maskPassword(envelope));
			
			response = callWebService(ServiceType.Alerting, cgiResponse, envelope, true, false);
			
			if (response == null) {
				return null;
			}
			
			return parseDeleteSpecificLoraAlertResult(response, dslar.alertId);	
		}
		catch (Exception e) {			
			Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Cannot parse lora delete response:\n" + response + e.getMessage());
			throw new IOException("Cannot parse lora delete response");			
		}
	}
	
	public NREWebService deleteSpecificLoraAlert(DeleteSpecificLoraAlertRequest dslar, WebServiceResultListener resultListener) {
		super.setCall(dslar, resultListener);			
		
		return this;
	}
	
	
	/**
	 * Same outcome rules as parseDeleteSpecificAlertResult, so a non-null result means the caller
	 * may drop the alert.
	 */
	private Long parseDeleteSpecificLoraAlertResult(String xml, Long alertId) throws XmlPullParserException, IOException, ParseException {
		Long answer = null;
		SoapObject responseObj = ResponseParsingCommonHelper.getSoapObjectFromStringXML(xml);
		String response = responseObj.getPropertySafelyAsString("response");
		
		Logger.d(AlertingPersonalizationWebService.class.getName().toString(), "Remove lora alert " + alertId + ": " + response);

		if (response.equalsIgnoreCase("Ok")){
			answer = alertId;
		}
		else if (response.equalsIgnoreCase("OJPOtherError") || response.equalsIgnoreCase("SingleAlertNotFound")){
			//force oust of alert
			answer = alertId;
		}
		return answer;
	}
	
	
	/**
	 * Both IDs must be non-null and non-empty before any request is built. Returns TRUE or FALSE
	 * from the reply, or null when no response arrives.
	 */
	public Boolean updateDeviceId(UpdateDeviceIdRequest urdir) throws IOException, IllegalArgumentException {
		Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Start update device ID");
		if(urdir.getOldDeviceId() == null || urdir.getOldDeviceId().equals(""))
			throw new IllegalArgumentException("oldDeviceId not specified");
		if(urdir.getNewDeviceId() == null || urdir.getNewDeviceId().equals(""))
			throw new IllegalArgumentException("newDeviceId not specified");
		
		String response = null;
		String cgiResponse = "";
		
		try {
			// Fills the old ID, the new ID, then the value of isFcmId, in the order of the three
			// placeholders after the credentials.
			String requestBody = String.format(SOAP_UPDATE_DEVICE_ID, 
					String.format(SOAP_SERVICE_CREDENTIALS, 
							jniInterface.getServiceUsername(ServiceType.TPA), 
							jniInterface.getServicePassword(ServiceType.TPA)),	
					urdir.getOldDeviceId(), urdir.getNewDeviceId(), urdir.isFcmId());
			
			String envelope = String.format(SOAP_ENVELOPE, 
					requestBody);
			
			response = callWebService(ServiceType.Alerting, cgiResponse, envelope, true, false);
			
			if (response == null) {
				return null;
			}
			
			return parseUpdateDeviceIdResult(response);
		}
		catch (Exception e) {			
			Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Cannot parse response:\n" + response + e.getMessage());
			throw new IOException("Cannot parse response");			
		}
	}
	
	public NREWebService updateDeviceId(UpdateDeviceIdRequest urdir, WebServiceResultListener resultListener) {
		super.setCall(urdir, resultListener);			
		
		return this;
	}
	
	
	private Boolean parseUpdateDeviceIdResult(String xml) throws XmlPullParserException, IOException, ParseException {
		Boolean answer;
		// Only the response field is read; any value other than Ok, compared ignoring case, gives
		// FALSE.
		String response = ResponseParsingCommonHelper.getSoapObjectFromStringXML(xml).getPropertySafelyAsString("response");
						
		if (response.equalsIgnoreCase("Ok")) {
			Logger.d(AlertingPersonalizationWebService.class.getName().toString(), "C2DM ID updated");
			answer = Boolean.valueOf(true);
		} else {
			Logger.d(AlertingPersonalizationWebService.class.getName().toString(), "C2DM ID not updated");
			answer = Boolean.valueOf(false);
		}
		
		return answer;
	}

	/**
	 * Registers the request for run, like the other listener overloads.
	 */
	public NREWebService retrieveAllAlerts(RetrieveAllAlertsRequest r, WebServiceResultListener resultListener) {
		super.setCall(r, resultListener);			
				
		return this;
	}
	
	/**
	 * Returns null when no response arrives. An Ok reply yields the parsed alerts, and any other
	 * reply yields a result with an empty alert list, except AccountNotFoundOrPasswordWrong, which
	 * is thrown.
	 */
	public RetrieveAllAlertsResult retrieveAllAlerts(RetrieveAllAlertsRequest r) throws IOException, IllegalArgumentException, AccountNotFoundOrPasswordWrongException {
		String responseStr = null;
		String cgiResponse = "";
		try {
			
			String requestBody = String.format(SOAP_RETRIEVE_ALL_ALERTS, 
					String.format(SOAP_SERVICE_CREDENTIALS, 
							jniInterface.getServiceUsername(ServiceType.TPA), 
							jniInterface.getServicePassword(ServiceType.TPA)),
					r.deviceId, 
					r.alertType);
			
			String envelope = String.format(SOAP_ENVELOPE, 
					requestBody);
			
			Logger.v("RetrieveAllAlerts request", maskPassword(envelope));
			
			responseStr = callWebService(ServiceType.Alerting, cgiResponse, envelope, true, false);
			
			if (responseStr == null) {
				return null;
			}
			
			return parseRetrieveAllAlerts(responseStr);	
		}
		catch (AccountNotFoundOrPasswordWrongException e) {			
			// This handler comes before the generic one, so a wrong account or password stays
			// distinguishable instead of becoming an IOException.
			throw new AccountNotFoundOrPasswordWrongException();
		}
		catch (Exception e) {			
			Logger.d(AlertingPersonalizationWebService.class.getSimpleName(), "Cannot parse response:\n" + responseStr + e.getMessage());
			throw new IOException("Cannot parse response");			
		}
	}

	
	
	/**
	 * Reads the response code and details and then walks the top-level properties to build one
	 * AlertVirtual per alert element.
	 */
	private RetrieveAllAlertsResult parseRetrieveAllAlerts(String xml) throws XmlPullParserException, IOException, ParseException, AccountNotFoundOrPasswordWrongException {
		SoapObject responseObj = ResponseParsingCommonHelper.getSoapObjectFromStringXML(xml);
		String responseEnum = responseObj.getPropertySafelyAsString("response");
		String responseDetails = responseObj.getPropertySafelyAsString("responseDetails");
		
		RetrieveAllAlertsResult result = new RetrieveAllAlertsResult();
		// Uses Enum.valueOf on the raw string, which matches the constant name exactly, so an
		// unknown value throws and retrieveAllAlerts reports it as an IOException.
		result.response = ResponseEnum.valueOf(responseEnum);
		result.responseDetails = responseDetails;
		// Set before any check, so callers see an empty list rather than null whenever the reply
		// is not Ok or has no retrievedAlerts.
		result.alerts = new ArrayList<AlertVirtual>(); //empty collection by default
		
		if (responseEnum.equalsIgnoreCase("Ok")){
			if (responseObj.hasProperty("retrievedAlerts")){				
				// Walks property indexes 1 to count minus 1. A reply with three properties is read
				// at indexes 1 and 2 only.
				int alertsCount = responseObj.getPropertyCount();
				int index = 1; //the first property is skipped
				while (index < alertsCount) {
					//for each alert property
					SoapObject alertObj = (SoapObject) responseObj.getProperty(index);
					// Entries without alertId are passed over but still advance index.
					if (alertObj.hasProperty("alertId")) {
						AlertVirtual alert = new AlertVirtual();
						alert.setJourneyPlans(new ArrayList<JourneyPlan>());
						
						SoapObject journeyObj = (SoapObject)alertObj.getPropertySafely("journey");
						SoapObject journeyDetailsObj = (SoapObject)journeyObj.getPropertySafely("journeyDetails");
						
						JourneyPlan journeyPlan = new JourneyPlan();
						
						// alertId is parsed as an int here, although the create calls return it as
						// a Long.
						journeyPlan.setAlertId(Integer.parseInt(alertObj.getPropertySafelyAsString("alertId")));
						//use local database to load the stations
						journeyPlan.setFromStation(new Station("", journeyDetailsObj.getPropertySafelyAsString("originStationCrs")));
						NREApp.getDatabase().loadStation(journeyPlan.getFromStation());
						journeyPlan.setToStation(new Station("", journeyDetailsObj.getPropertySafelyAsString("destinationStationCrs")));
						NREApp.getDatabase().loadStation(journeyPlan.getToStation());
						// Both timestamps go through the same helper, and arrival is set before
						// departure; the order has no effect on the plan.
						journeyPlan.setArrival(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(journeyDetailsObj.getPropertySafelyAsString("arrival")));
						journeyPlan.setDeparture(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(journeyDetailsObj.getPropertySafelyAsString("departure")));
						
						SoapObject alertDetailsObj = (SoapObject)alertObj.getPropertySafely("alertDetails");
						// The window and threshold must be integer strings; a missing or
						// non-numeric value throws NumberFormatException, and the whole retrieval
						// then fails as an IOException.
						alert.setNotificationWindowStart(Integer.parseInt(alertDetailsObj.getPropertySafelyAsString("notificationWindowStart")));
						alert.setNotificationWindowEnd(Integer.parseInt(alertDetailsObj.getPropertySafelyAsString("notificationWindowEnd")));
						alert.setLatenessThreshold(Integer.parseInt(alertDetailsObj.getPropertySafelyAsString("latenessThreshold")));
						
						//fill the legs
						for (int index2=1; index2<journeyObj.getPropertyCount(); index2++) {
							// Every journey property from index 1 is cast to SoapObject and read
							// as a leg; property 0 is never read as a leg.
							SoapObject legObj = (SoapObject)journeyObj.getProperty(index2);
							
							Leg leg = new Leg();
							leg.setBoardStation(new Station("", legObj.getPropertySafelyAsString("originStationCrs")));
							NREApp.getDatabase().loadStation(leg.getBoardStation());
							leg.setAlightStation(new Station("", legObj.getPropertySafelyAsString("destinationStationCrs")));
							NREApp.getDatabase().loadStation(leg.getAlightStation());
							leg.setArrival(DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(legObj.getPropertySafelyAsString("arrival")));
							leg.setDeparture((DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(legObj.getPropertySafelyAsString("departure"))));
							journeyPlan.getLegs().add(leg);
						}
						// Each alert holds exactly one journey plan, even though the create calls
						// can send several for Lora alerts.
						alert.getJourneyPlans().add(journeyPlan);
						result.alerts.add(alert);
					}

					index++;
				}
			}
		}
		else if (responseEnum.equalsIgnoreCase("AccountNotFoundOrPasswordWrong")) {
			// Thrown after the result object was built; the partial result is discarded.
			throw new AccountNotFoundOrPasswordWrongException();
		}
		return result;
	}
	
    @Override
	public void run() {		
		Object result = null;

		try {  	    
			 Class<?> requestClass = request.getClass();
			
		     // Dispatch compares exact classes, so a subclass of a request type falls through to
		     // the IllegalArgumentException branch.
		     if (requestClass.equals(CreateVerifiedAlertRequest.class))			    	 
		    	 result = createVerifiedAlert((CreateVerifiedAlertRequest)request);  	
		     else if (requestClass.equals(CreateVerifiedLoraAlertRequest.class))
		    	 result = createVerifiedLoraAlert((CreateVerifiedLoraAlertRequest)request);
			 else if (requestClass.equals(DeleteSpecificAlertRequest.class))			    	 
		    	 result = deleteSpecificAlert((DeleteSpecificAlertRequest)request);
		     else if (requestClass.equals(DeleteSpecificLoraAlertRequest.class))			    	 
		    	 result = deleteSpecificLoraAlert((DeleteSpecificLoraAlertRequest)request);
		     else if (requestClass.equals(UpdateDeviceIdRequest.class))			    	 
		    	 result = updateDeviceId((UpdateDeviceIdRequest)request);
		     else if (requestClass.equals(RetrieveAllAlertsRequest.class))			    	 
			  	 result = retrieveAllAlerts((RetrieveAllAlertsRequest)request);
		     else
		    	 throw new IllegalArgumentException("request class not found: " + requestClass.getSimpleName());
		     
		     // Thread.interrupted also clears the interrupt flag. If the thread was interrupted,
		     // or no listener runnable is set, the result is silently dropped.
		     if (!Thread.interrupted() && resultListenerRunnable != null) {
		    	 resultListenerRunnable.setResult(result);	    	
		    	 handler.post(resultListenerRunnable);
		     }
		} 
		catch (Exception e) {					
			// Validation errors, IOExceptions and the unknown-class error are all delivered to the
			// listener in the same way as a result.
			if (!Thread.interrupted() && resultListenerRunnable != null) {
				resultListenerRunnable.setException(e);
		    	handler.post(resultListenerRunnable);
			}
		}
	}
}

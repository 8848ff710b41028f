package uk.co.welnovel.nre.webservice;

import com.google.gson.Gson;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.DebugConfig;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.ServiceType;
import uk.co.welnovel.nre.model.json.handoff.LogHandoffRequest;
import uk.co.welnovel.nre.model.json.handoff.VendorResponseJSON;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.handoff.HandoffRequestHelper;
import uk.co.welnovel.nre.webservice.Handoff.BadResponseException;
import uk.co.welnovel.nre.webservice.Handoff.HandshakeHelper;
import uk.co.welnovel.nre.webservice.JsonGson.GsonHelper;

/**
 * Hand-off Web Service.
 */
public class HandOffWebService extends NREWebService{

	public HandOffWebService(JniInterface ji)
	{
		super(ji);
	}

	//  call this method first
	
	private HandOffResult getHandOff(HandOffRequest handOffRequest) throws IOException, IllegalArgumentException
	{
		// The JSON body is derived from the selected vendor alone.
		String handOffRequestString = GsonHelper.createJsonString(HandoffRequestHelper.getHandoffRequestObject(handOffRequest.getSelectedVendor()));
		//post JSON request string
		
		logDebugValues(handOffRequest, handOffRequestString);
		
		
		//get result / response from server
		String result = callWebService(handOffRequest.isGetXMLRequest() ? ServiceType.HandoffXml : ServiceType.Handoff, "", handOffRequestString, true, true);

		//Handling Debugging values
		logDebugValuesResponse(handOffRequest, result);
		
		//Log the response
		Logger.v(HandOffWebService.class.getSimpleName(), "HandOff result:\n"+result);
		// Debug capture and verbose logging both happen before this check, so a null reply is
		// recorded too.
		if (result == null)
			return null;

		// parse the response
		try
		{
			return parseHandOff(result, handOffRequest.isGetXMLRequest());
		}
		catch (Exception e)
		{
			Logger.d(HandOffWebService.class.getSimpleName(), "Cannot parse response:\n"+result+e.getMessage());	
			throw new IOException("Cannot parse response");
		}
	}

	/**
	 * Stores the request in the XML slot or the vendor-list slot of DebugConfig, depending on the
	 * request's flag.
	 */
	private void logDebugValues(HandOffRequest handOffRequest, String handOffRequestString) {
		// Handling Debugging values
		if(handOffRequest.isGetXMLRequest()) {
			DebugConfig.setXmlRequest(handOffRequestString);
		} else {
			DebugConfig.setVendorListRequest(handOffRequestString);
		}
	}
	
	private void logDebugValuesResponse(HandOffRequest handOffRequest, String handOffResponse) {
		// Handling Debugging values
		if(handOffRequest.isGetXMLRequest()) {
			DebugConfig.setXmlReponse(handOffResponse);
		} else {
			DebugConfig.setVendorListResponse(handOffResponse);
		}
	}
	
	//run after having a successful HandOff
	private void logHandoff (LogHandoffRequest request) throws IOException, IllegalArgumentException
	{
		// Posts the log request as JSON; nothing from the reply is passed back to the caller.
		String jsonString = GsonHelper.createJsonString(request);
		
		//get result / response from server
		String result = callWebService(ServiceType.LogHandoff, "", jsonString, true, true);
		
		if(result.contains("OK")) {
			Logger.d("Logged Handoff", "Handoff Logged successfully");
		}
	}
	
	//run after hand off and logging handoff has been successful
	private PurchaseTicketResult purchaseTicket(PurchaseTicketRequest request) throws IOException, IllegalArgumentException
	{
		Logger.v(HandOffWebService.class.getSimpleName(), "PurchaseTicket request:\n"+request.requestXml.trim());
		
		//get result / response from server
		String result = callWebServiceHandshake(request.handshakeUrl,request.requestXml.trim());
		
		Logger.v(HandOffWebService.class.getSimpleName(), "PurchaseTicket result:\n"+result);
		if (result == null)
			return null;

		PurchaseTicketResult response = null;
		// parse the response
		try
		{
			response = HandshakeHelper.parsePurchaseTicket(result);
		}
		catch (Exception e)
		{
			Logger.d(HandOffWebService.class.getSimpleName(), "Cannot parse response:\n"+result+e.getMessage());			
			// The empty-response message is kept distinct, so callers can tell it apart from the
			// generic "Cannot parse response".
			if ("Empty response from handshake service".equals(e.getMessage()))
			{
				throw new IOException("Empty response from handshake service");
			}
			throw new IOException("Cannot parse response");
		}
		
		return response;
	}	

		
	private static HandOffResult parseHandOff(String r, boolean isGetXMLRequest) throws XmlPullParserException, IOException
	{
		HandOffResult handOffResult = new HandOffResult();
		
		//using Gson to populate the object model
		VendorResponseJSON vendorListResponeJSON = new Gson().fromJson(r, VendorResponseJSON.class);
		// The payload object, when present, becomes the result, and the envelope's status is copied onto it.
		if (vendorListResponeJSON.getPayload() != null)
			handOffResult = vendorListResponeJSON.getPayload();
		handOffResult.setStatus(vendorListResponeJSON.getStatus());

		//setting the responseId to be used later on when getting the XML for the hand off
		if(isGetXMLRequest) {
			// The response id is stored only for XML hand-off requests, for use when fetching the
			// XML later.
			HandoffRequestHelper.setResponseId(vendorListResponeJSON.getResponseId());
		}
		
		return handOffResult;
	}

	/**
	 * Sets up the Handoff service call.
	 * @param handOffRequest the hand-off request
	 * @param resultListener the listener receiving the result
	 * @return this service
	 */
	public NREWebService getHandOff(HandOffRequest handOffRequest, WebServiceResultListener resultListener)
	{
		super.setCall(handOffRequest, resultListener); 

		return this;
	}		
	
	public NREWebService purchaseTicket(PurchaseTicketRequest request, WebServiceResultListener resultListener)
	{
		super.setCall(request, resultListener); 

		return this;
	}	
	
	public NREWebService logHandoff(LogHandoffRequest request, WebServiceResultListener resultListener)
	{
		super.setCall(request, resultListener); 

		return this;
	}	
	
		
	
	@Override
	public void run()
	{
		try
		{
			//calling the correct method based on what the user is trying to do
			Class<?>requestClass = request.getClass();// gets the class of the request
			Object results = null;
			// Dispatch uses exact class equality, so a subclass of any of these request types
			// falls through to IllegalArgumentException.
			if(requestClass.equals(HandOffRequest.class)){
				results = getHandOff((HandOffRequest)request);
			} else if (requestClass.equals(PurchaseTicketRequest.class)){ 
			  	results = purchaseTicket((PurchaseTicketRequest)request);
			} else if(requestClass.equals(LogHandoffRequest.class)){
				// A log-handoff call leaves results null, so its listener receives a null result.
				logHandoff((LogHandoffRequest)request);
			} else {
				throw new IllegalArgumentException("request class not found: "+requestClass.getSimpleName());
			}
			
			if (!Thread.interrupted() && resultListenerRunnable != null)
			{
                // For a hand-off, a missing result or a status other than "ok" sets a BadResponseException, and the
                // result is still set and posted along with it.
                if (requestClass.equals(HandOffRequest.class)){
                	// the handoff response did not contain "ok"
                	if(results == null || !((HandOffResult)results).getStatus().equalsIgnoreCase("ok"))
                		resultListenerRunnable.setException(new BadResponseException());
                } 
				
				// Here we are getting the Object that will be returned.
				resultListenerRunnable.setResult(results);
				handler.post(resultListenerRunnable);
			}
			
		}
		catch (Exception e)
		{
			if (!Thread.interrupted() && resultListenerRunnable != null)
			{
				resultListenerRunnable.setException(e);
				handler.post(resultListenerRunnable);
			}
		}
	}




	
}

package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;

import uk.co.welnovel.nre.data.TicketProvider;

/**
 * The hand-off reply's payload: the vendors to choose from and the preferred one, or, for an XML
 * request, the response to hand to the vendor with its id. Status is copied from the envelope.
 */
public class HandOffResult {

	private ArrayList<TicketProvider> vendors;
	private TicketProvider preferredVendor;
	private String responseId;
	private String response;
	private String status;

	public ArrayList<TicketProvider> getVendors() {
		return vendors;
	}
	public TicketProvider getPreferredVendor() {
		return preferredVendor;
	}
	public String getResponseId() {
		return responseId;
	}
	public String getResponse() {
		return response;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}

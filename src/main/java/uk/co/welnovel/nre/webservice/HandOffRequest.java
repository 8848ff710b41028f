package uk.co.welnovel.nre.webservice;

import uk.co.welnovel.nre.data.TicketProvider;

/**
 * Holds the chosen vendor, plus a flag that makes HandOffWebService call the XML hand-off service
 * instead of the vendor list service.
 */
public class HandOffRequest {

	/** the vendor selected by the user */
	private TicketProvider selectedVendor = null;
	
	/**
	 * Whether the XML hand-off is requested instead of the vendor list
	 */
	private boolean getXMLRequest = false;

	public TicketProvider getSelectedVendor() {
		return selectedVendor;
	}

	public void setSelectedVendor(TicketProvider selectedVendor) {
		this.selectedVendor = selectedVendor;
	}

	public boolean isGetXMLRequest() {
		return getXMLRequest;
	}

	public void setGetXMLRequest(boolean getXMLRequest) {
		this.getXMLRequest = getXMLRequest;
	}
	
	
	
}

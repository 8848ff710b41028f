/*
 * Groups a list of handoff journeys with a selected vendor and a vendor channel type, forming one
 * fare vendor request.
 */
package uk.co.welnovel.nre.model.json.handoff;

import java.util.List;

public class FareVendorRequest {

    /**
     * Defaults to MOBILE_WEB_APP, so the getter returns that value when no setter has been called.
     * Only fareJourneys and selectedVendor start as null.
     */
    private VendorChannelType vendorChannelType = VendorChannelType.MOBILE_WEB_APP;
    private List<JSONHandoffRequest> fareJourneys;
	private SelectedVendor selectedVendor;

	public VendorChannelType getVendorChannelType() {
		return vendorChannelType;
	}

	public void setVendorChannelType(VendorChannelType vendorChannelType) {
		this.vendorChannelType = vendorChannelType;
	}

	public List<JSONHandoffRequest> getFareJourneys() {
		return fareJourneys;
	}

	public void setFareJourneys(List<JSONHandoffRequest> fareJourneys) {
		this.fareJourneys = fareJourneys;
	}

	public SelectedVendor getSelectedVendor() {
		return selectedVendor;
	}


	public void setSelectedVendor(SelectedVendor selectedVendor) {
		this.selectedVendor = selectedVendor;
	}


	
}

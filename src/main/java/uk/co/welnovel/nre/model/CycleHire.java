/*
 * Holder wrapping one AvailabilityDetails, which stays null until setAvailabilityDetails is
 * called.
 */
package uk.co.welnovel.nre.model;

public class CycleHire {

	private AvailabilityDetails availabilityDetails;

	public AvailabilityDetails getAvailabilityDetails() {
		return availabilityDetails;
	}

	public void setAvailabilityDetails(AvailabilityDetails availabilityDetails) {
		this.availabilityDetails = availabilityDetails;
	}

}

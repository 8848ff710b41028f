package uk.co.welnovel.nre.model.json.handoff;

import java.util.Date;

/**
 * A JourneyTime object defines the enquiry date and the journey plan type
 * for this search.
 * 
 * 
 */
public class JourneyTime {

	/**
	 * The Date is mutable and held by reference. journeyPlanType has no default, so it stays null
	 * until set.
	 */
	private Date enquiryDate;
	private JourneyPlanType journeyPlanType;

	/**
	 * Gets the value of the enquiryDate property.
	 * 
	 */
	public Date getEnquiryDate() {
		return enquiryDate;
	}

	/**
	 * Sets the value of the enquiryDate property.
	 * 
	 */
	public void setEnquiryDate(Date value) {
		this.enquiryDate = value;
	}

	/**
	 * Gets the value of the journeyPlanType property.
	 * 
	 */
	public JourneyPlanType getJourneyPlanType() {
		return journeyPlanType;
	}

	/**
	 * Sets the value of the journeyPlanType property.
	 * 
	 */
	public void setJourneyPlanType(JourneyPlanType value) {
		this.journeyPlanType = value;
	}

}

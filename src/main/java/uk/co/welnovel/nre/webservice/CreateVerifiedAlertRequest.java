/*
 * Public-field request for an alert on one journey plan. Its threshold, timing, days, delivery
 * channel and device are passed as strings the caller formats.
 */
package uk.co.welnovel.nre.webservice;

import uk.co.welnovel.nre.data.JourneyPlan;

public class CreateVerifiedAlertRequest {

	public String latenessThreshold;
	public String duration;
	public String frequency;
	public JourneyPlan journeyPlan;
	
	public String daysOfAlert;

	public String notificationWindowStart;
	public String notificationWindowEnd;
	
	public String deliveryChannel;
	public String deviceId;
	
}

/*
 * Public-field request for an alert between an origin and a destination that covers several
 * journey plans. It carries a start date, a daily time window, repeat days, a delivery channel and
 * a device.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.data.JourneyPlan;

public class CreateVerifiedLoraAlertRequest {
	public String origin;
	public String destination;
	public String duration;
	public String frequency;
	public Date startDate;
	public String daysOfAlert;
	public Date startTime;
	public Date endTime;
	public String deliveryChannel;
	public String deviceId;
	public ArrayList<JourneyPlan> journeyPlans;
}

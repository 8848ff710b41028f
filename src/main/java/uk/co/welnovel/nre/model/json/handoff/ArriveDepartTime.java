package uk.co.welnovel.nre.model.json.handoff;

import java.util.Date;

/**
 * An ArriveDepartTime object holds the arrival and departure times of a leg,
 * either scheduled or realtime
 */
public class ArriveDepartTime {

	private Date arrival;
	private Date departure;

	public void setArrival(Date arrival) {
		this.arrival = arrival;
	}

	public void setDeparture(Date departure) {
		this.departure = departure;
	}
}

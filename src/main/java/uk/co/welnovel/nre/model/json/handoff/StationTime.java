/*
 * Records a station code with its real and scheduled times as java.util.Date objects, which are
 * stored and returned by reference, so a caller that mutates a Date changes this object's value
 * too.
 */
package uk.co.welnovel.nre.model.json.handoff;

import java.util.Date;

public class StationTime {
	private String stationCRS;
	private Date realTime;
	private Date scheduledTime;

	public String getStationCRS() {
		return stationCRS;
	}

	public void setStationCRS(String stationCRS) {
		this.stationCRS = stationCRS;
	}

	public Date getRealTime() {
		return realTime;
	}

	public void setRealTime(Date realTime) {
		this.realTime = realTime;
	}

	public Date getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(Date scheduledTime) {
		this.scheduledTime = scheduledTime;
	}
}

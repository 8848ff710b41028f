/*
 * Holds a realtime and a scheduled ArriveDepartTime side by side; both start null and are stored
 * as given.
 */
package uk.co.welnovel.nre.model.json.handoff;

public class TimeTable {
	private ArriveDepartTime realtime;
	private ArriveDepartTime scheduled;

	public ArriveDepartTime getRealtime() {
		return realtime;
	}

	public void setRealtime(ArriveDepartTime realtime) {
		this.realtime = realtime;
	}

	public ArriveDepartTime getScheduled() {
		return scheduled;
	}

	public void setScheduled(ArriveDepartTime scheduled) {
		this.scheduled = scheduled;
	}
}

package uk.co.welnovel.nre.model.json.handoff;

/**
 * A PassengerCounts object holds the number of adult and child passengers
 */
public class PassengerCounts {

	private Integer adult;
	private Integer child;

	public void setAdult(Integer adult) {
		this.adult = adult;
	}

	public void setChild(Integer child) {
		this.child = child;
	}
}

package uk.co.welnovel.nre.model.json.handoff;

/**
 * A PassengerCounts object holds the number of adult and child passengers
 */
public class PassengerCounts {

	private Integer adult;
	private Integer child;

	public Integer getAdult() {
		return adult;
	}

	public void setAdult(Integer adult) {
		this.adult = adult;
	}

	public Integer getChild() {
		return child;
	}

	public void setChild(Integer child) {
		this.child = child;
	}
}

package uk.co.welnovel.nre.model.json.handoff;

/**
 * A Prices object holds an adult and a child price, in pence
 */
public class Prices {

	private Integer adult;
	private Integer child;

	public void setAdult(Integer adult) {
		this.adult = adult;
	}

	public void setChild(Integer child) {
		this.child = child;
	}
}

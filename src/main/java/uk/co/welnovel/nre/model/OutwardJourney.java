package uk.co.welnovel.nre.model;

/**
 * One outward journey of an extended journey planner response. The times are kept as the
 * unparsed timetable strings; fields stay null, 0 or false until set.
 */
public class OutwardJourney {

	private String id;
	private boolean specifiedFareLegal;
	private String origin;
	private String destination;
	private int legCount;
	private String departureTime;
	private String arrivalTime;
	private String realTimeClassification;
	private boolean vstpService;

	public void setId(String id) {
		this.id = id;
	}

	public boolean isSpecifiedFareLegal() {
		return specifiedFareLegal;
	}

	public void setSpecifiedFareLegal(boolean specifiedFareLegal) {
		this.specifiedFareLegal = specifiedFareLegal;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * The number of legs, so the number of changes is one less.
	 */
	public int getLegCount() {
		return legCount;
	}

	public void setLegCount(int legCount) {
		this.legCount = legCount;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	/**
	 * The classification as sent by the server, e.g. "ONTIME" or "CANCELLED", in any case.
	 */
	public String getRealTimeClassification() {
		return realTimeClassification;
	}

	public void setRealTimeClassification(String realTimeClassification) {
		this.realTimeClassification = realTimeClassification;
	}

	public void setVstpService(boolean vstpService) {
		this.vstpService = vstpService;
	}
}

/*
 * Read-only holder for one station's CRS code, name, status text and Interchange cycle details;
 * there are no setters, so fields start null.
 */
package uk.co.welnovel.nre.model;

public class StationInformation {

	private Interchange interchange;
	private String stationCrsCode;
	private String stationInfoStatus;
	private String stationName;

	public Interchange getInterchange() {
		return interchange;
	}

	public String getStationCrsCode() {
		return stationCrsCode;
	}

	public String getStationInfoStatus() {
		return stationInfoStatus;
	}

	public String getStationName() {
		return stationName;
	}
}

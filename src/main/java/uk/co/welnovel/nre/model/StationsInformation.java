/*
 * Wrapper exposing one StationInformation, which is null unless set elsewhere.
 */
package uk.co.welnovel.nre.model;

public class StationsInformation {

	private StationInformation stationInformation;

	public StationInformation getStationInformation() {
		return stationInformation;
	}
}

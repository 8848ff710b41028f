/*
 * Each strategy runs one search and returns a displayable station result.
 */
package uk.co.welnovel.nre.stationpicker;

public interface IStationSearchStrategy {

	public IStationSearchResult search();
	
}

package uk.co.welnovel.nre.stationpicker;

/*
 * This is the abstract class which handles the input to select a station.
 * It is usually implemented as a wrapper of an existing cursor,
 * or as a wrapper class around a List of stations
 */
public abstract class StationSearch implements IStationSearchStrategy {

	@Override
	public IStationSearchResult search() {
		// The default gives no result. Subclasses override this with a more specific return type.
		return null;
	}

	
}

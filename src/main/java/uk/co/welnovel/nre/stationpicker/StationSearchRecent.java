/*
 * Fetches recently used stations, filtered by the NRE-only flag and the filter station. Returns
 * them in a cursor-backed result marked as a recent search, so its adapter is built with that
 * flag.
 */
package uk.co.welnovel.nre.stationpicker;

import android.database.Cursor;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Station;

/*
 * StationSearchFavourites and StationSearchRecent selects the respective favourites/recently visited 
 * stations.
 */
public class StationSearchRecent extends StationSearch {

	
	
	/**
	 * Returns null when the database gives no cursor; otherwise the open cursor passes to the
	 * result, which closes it only when finalized.
	 */
	public StationSearchResultCursor search() {
		Cursor c = NREApp.getDatabase().getStationsRecent(nreOnly,filterStation);
		if (c!=null) {
			
			StationSearchResultCursor result = new StationSearchResultCursor();
			result.setRecentSearch(true);
			result.setResult(c);
			return result;
		}
		return null;
	}

	private boolean nreOnly = false;

	public boolean isNreOnly() {
		return nreOnly;
	}

	public void setNreOnly(boolean nreOnly) {
		this.nreOnly = nreOnly;
	}

	private Station filterStation;

	public Station getFilterStation() {
		return filterStation;
	}

	public void setFilterStation(Station filterStation) {
		this.filterStation = filterStation;
	}	
	
	private boolean includePostcode = false;

	public boolean isIncludePostcode() {
		return includePostcode;
	}

	public void setIncludePostcode(boolean includePostcode) {
		this.includePostcode = includePostcode;
	}	
}

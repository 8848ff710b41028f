/*
 * Fetches all stations matching the text filter, the NRE-only flag and the filter station through
 * the app database, and wraps the returned cursor in a cursor-backed result.
 */
package uk.co.welnovel.nre.stationpicker;

import android.database.Cursor;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Station;

public class StationSearchAll extends StationSearch {
	
	private String filter="";
	
	public String getFilter() {
		return filter;
	}

	/**
	 * Returns null when the database gives no cursor; otherwise the cursor stays open, owned by
	 * the result, which closes it on finalization.
	 */
	public StationSearchResultCursor search() {
		
		Cursor c = NREApp.getDatabase().getStationsAll(filter,nreOnly,filterStation);
		if (c!=null) {
			StationSearchResultCursor result = new StationSearchResultCursor();
			result.setResult(c);
			return result;
		}
		return null;
	}

	public void setFilter(String filter) {
		this.filter = filter;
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
}

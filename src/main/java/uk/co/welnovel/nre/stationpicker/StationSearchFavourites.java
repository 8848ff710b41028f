/*
 * Builds a list of fully loaded favourite stations. The favourites cursor supplies ids in column
 * 0, each id is loaded through loadStation, and the cursor is closed before the list is wrapped in
 * a list-backed result.
 */
package uk.co.welnovel.nre.stationpicker;

import android.database.Cursor;

import java.util.ArrayList;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Station;

public class StationSearchFavourites extends StationSearch {

	@Override
	public StationSearchResultArrayList search() {
		Cursor c = NREApp.getDatabase().getStationsFavourite(nreOnly,filterStation);
		if (c!=null) {
			ArrayList<Station> r = new ArrayList<>();
			c.moveToFirst();
			while (!c.isAfterLast()){
				// One extra database load per row, kept in cursor order.
				Station s = NREApp.getDatabase().loadStation(c.getInt(0));

				r.add(s);
				c.moveToNext();
			}
			c.close();
			StationSearchResultArrayList result = new StationSearchResultArrayList();
			result.setResult(r);
			return result;

		}
		// Null only when the database returns no cursor; an empty cursor gives an empty list.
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
}

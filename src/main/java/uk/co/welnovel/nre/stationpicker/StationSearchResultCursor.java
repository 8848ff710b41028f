/*
 * Wraps a database cursor of stations for the picker. The adapter binds station_name and
 * station_crs_code to the row's name and CRS views and passes the recentSearch flag to
 * StationCursorAdapter. getItemAtPosition moves the same cursor to a row and builds a Station from
 * it. The cursor stays open for the life of this object and is closed in finalize.
 */
package uk.co.welnovel.nre.stationpicker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.widget.ListAdapter;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.data.StationCursorAdapter;
import uk.co.dravovo.google.R;

/*
 * Result of a station search - contains the result object and the translator methods
 * so we can access it without changing the interface for other Search Results
 */
public class StationSearchResultCursor implements IStationSearchResult {

	private boolean recentSearch = false;
	
	public void setRecentSearch(boolean value) {
		recentSearch = value;
	}
	
	private Cursor result;

	public Cursor getResult() {
		return result;
	}

	public void setResult(Cursor result) {
		this.result = result;
	}
	@Override
	protected void finalize() throws Throwable {
		result.close();
		super.finalize();
	}

	@Override
	public ListAdapter getStationPickerListAdapter(Context c) {
		String[] from = new String[] { "station_name", "station_crs_code", "is_dlr","is_lu" };
		int[] to = new int[] {R.id.name, R.id.CRS };
		 ListAdapter adapter = new StationCursorAdapter(
				 	  c,
				 	  R.layout.station_list_row, 
				 	  this.getResult(),
				 	  from,
				 		 to , this.recentSearch);
		return adapter;
		
	}

	@Override
	public Station getItemAtPosition(int position) {
		// The cast requires a SQLiteCursor; columns 0 to 2 give the int id and two strings for the
		// Station constructor, and the object is then passed to loadStation.
		this.result.moveToPosition(position);
		Station s = new Station(((SQLiteCursor)this.result).getInt(0), 
				((SQLiteCursor)this.result).getString(1),
				((SQLiteCursor)this.result).getString(2));
		NREApp.getDatabase().loadStation(s);
		return s;
	}
	
	
	
}

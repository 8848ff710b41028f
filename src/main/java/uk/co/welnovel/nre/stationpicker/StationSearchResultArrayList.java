package uk.co.welnovel.nre.stationpicker;

import android.content.Context;
import android.widget.ListAdapter;

import java.util.ArrayList;

import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.data.StationArrayAdapter;
import uk.co.dravovo.google.R;

/*
 * Result of a station search held as a list of stations already loaded, e.g. nearby or favourite
 * stations.
 */
public class StationSearchResultArrayList implements IStationSearchResult {

	private ArrayList<Station> result;

	public void setResult(ArrayList<Station> result) {
		this.result = result;
	}

	@Override
	public ListAdapter getStationPickerListAdapter(Context c) {
		return new StationArrayAdapter(c, R.layout.station_list_row, this.result);
	}

	@Override
	public Station getItemAtPosition(int position) {
		return this.result.get(position);
	}

}

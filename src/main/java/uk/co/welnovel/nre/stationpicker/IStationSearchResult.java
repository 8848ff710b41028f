/*
 * Search results supply a picker list adapter and map list positions back to stations.
 */
package uk.co.welnovel.nre.stationpicker;

import android.content.Context;
import android.widget.ListAdapter;

import uk.co.welnovel.nre.data.Station;

public interface IStationSearchResult {

	public ListAdapter getStationPickerListAdapter(Context c);
	
	public Station getItemAtPosition(int position);
	
}

/*
 * Lists the saved favourite live-train boards as a multi-select list and deletes the checked ones.
 * onResume calls showMyLiveTrainsList, which reads the boards from the app database into the
 * boards field and binds them to the list. The delete listener maps checked list positions back
 * into that same array, removes each board from the database and from geofencing, then reloads.
 * Cancel pops the fragment back stack without changing anything.
 */
package uk.co.welnovel.nre.fragments;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.SettingsLiveTrainsListAdapter;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.rtjn.FavouriteLiveTrainsGeoFencingHelper;
import uk.co.dravovo.google.R;

public class SettingsFavouriteLiveTrainsFragment extends AtocFragment {
	
	private LinearLayout liveTrainsButtons;
	private ListView liveTrainsList;

	/**
	 * Boards currently bound to the list, in adapter order; checked positions index straight into
	 * this array, so it must only be replaced together with the adapter.
	 */
	private Board[] boards;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		View v = inflater.inflate(R.layout.settings_favourites_livetrains, container, false);
		setHeaderTitle(R.string.live_trains);

		liveTrainsButtons = (LinearLayout) v.findViewById(R.id.settingsLiveTrainsButtons);
		liveTrainsList = (ListView) v.findViewById(R.id.settingsLiveTrainsList);
		liveTrainsList.setItemsCanFocus(false);
		// Multiple choice lets several boards be checked and removed with one delete.
		liveTrainsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		liveTrainsList.setEmptyView(v.findViewById(R.id.emptySettingsLiveTrains));
		
		Button cancelButton = (Button) v.findViewById(R.id.cancelLiveTrains);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		Button deleteButton = (Button) v.findViewById(R.id.deleteLiveTrains);
		deleteButton.setOnClickListener(deleteLiveTrainsButtonListener);

		return v;
	}
	
	/**
	 * Delete the live trains from the list and remove the geofence. 
	 */
	View.OnClickListener deleteLiveTrainsButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Keys are list positions, and an entry can exist with a false value for a row that
			// was checked and then unchecked, hence the valueAt test below. Example: rows 0 and 2
			// checked removes boards[0] and boards[2].
			final SparseBooleanArray checked = liveTrainsList.getCheckedItemPositions();
			if (checked != null) {
				if (checked.size() > 0) {
					final int size = checked.size();
					for (int i = 0; i < size; i++) {
						if (checked.valueAt(i)) {
							//remove from database				
							NREApp.getDatabase().unsaveStation(boards[checked.keyAt(i)].getStationBoard(), boards[checked.keyAt(i)].getStationDistant(), Station.TYPE_FAVOURITE);
							
							//remove geofence
							FavouriteLiveTrainsGeoFencingHelper.removeFavBoardFromGeoFencing(boards[checked.keyAt(i)], getActivityInTab());
						}
					}
					// Reloading only after the loop keeps boards unchanged while positions are
					// still being looked up; the new adapter then shows the list without the
					// deleted boards.
					showMyLiveTrainsList();
				}
			}
		}
	};
	
	protected void showMyLiveTrainsList() {
		boards = NREApp.getDatabase().getFavouriteLiveTrains(true);
		// With no boards the adapter is cleared and the button bar is hidden, so the empty view
		// set in onCreateView is what remains.
		if (boards.length > 0) {
			SettingsLiveTrainsListAdapter debugTrainsListAdapter = new SettingsLiveTrainsListAdapter(getActivity().getApplicationContext(), 0, boards);
			liveTrainsList.setAdapter(debugTrainsListAdapter);
			liveTrainsButtons.setVisibility(View.VISIBLE);
		} else {
			liveTrainsList.setAdapter(null);
			liveTrainsButtons.setVisibility(View.GONE);
		}
		
		NREApp.setListViewHeightBasedOnChildren(liveTrainsList);
	}

	@Override
	public void onResume() {
		super.onResume();
		showMyLiveTrainsList();
	}

	/**
	 * Ad unit identifier used for this screen's adverts.
	 */
	@Override
	public String getAdUnitId() {
		return "/00000000/placeholder/settings";
	}

	@Override
	public Map<String, String> getExtraValues() {
		Map<String, String> extras = new HashMap<String, String>();
		return extras;
	}
}

/*
 * Runs a station search flow. On resume it launches StationPickerActivity for a result; a picked
 * station is loaded from the database and shown by swapping StationDetailsFragment into the
 * content area. The Mode field orders this across lifecycle calls. PICKER opens the picker once
 * and switches to NOOP. An OK result sets INFO and shows details. The next onResume in INFO loads
 * the station again, shows details once more and settles in NOOP. coldStart resets to PICKER, and
 * Back goes to My Travel.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.activities.StationPickerActivity;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class StationsSearchFragment extends AtocFragment {

    private enum Mode {
        PICKER,
        INFO,
        NOOP
    }

	/**
	 * Static, so it is shared by every instance of this class and survives recreation of the
	 * fragment within the process.
	 */
	private static Station pickedStation = null;
    private Mode mode = Mode.PICKER;
    /**
     * The last search text from the picker is sent back on the next launch; it is null before any
     * result arrives.
     */
    private String returnedSearchText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(container == null) {
			return null;
		}
		
		View rowView = inflater.inflate(R.layout.stations, container, false);
		setHeaderTitle(R.string.stations);

		return rowView;
	}

    @Override
	public void onActivityCreated (Bundle savedInstanceState) {
    	Logger.v(StationsSearchFragment.class.getSimpleName(), "onActivityCreated();");
    	super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onResume() {
		// Setting NOOP before launching keeps a later onResume from opening a second picker while
		// the first is still open.
		if(mode == Mode.PICKER) {
            mode = Mode.NOOP;
			runStationPicker();
        }
		if (mode == Mode.INFO) {
            mode = Mode.NOOP;
			// pickedStation is static and set in onActivityResult, so this branch shows the
			// station from the latest OK result.
			NREApp.getDatabase().loadStation(pickedStation);
			runStationDetails(pickedStation);
		}
		super.onResume();
	}

	@Override
	public Map<String, String> getExtraValues() { return new HashMap<String, String>(); }

	private void runStationDetails(Station station) {

		Fragment newFragment = new StationDetailsFragment();
		// The content area is replaced and the transaction goes on the back stack, so Back returns
		// here.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// Pass the station as an argument.
		Bundle args = new Bundle();
		args.putSerializable("station", station);
		newFragment.setArguments(args);

		// Replace the content view with this fragment,
		// and add the transaction to the back stack
		transaction.replace(R.id.content, newFragment, StationDetailsFragment.class.getSimpleName());
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}
	
	private void runStationPicker() {

        // The picker receives the last search text, so a repeat search starts from it.
        Intent intent = new Intent(this.getApplicationContext(), StationPickerActivity.class);
        intent.putExtra("nreOnly", true);
        intent.putExtra("noBackAction", true);
        intent.putExtra("searchText", returnedSearchText);

		// Request code 0; onActivityResult does not check it.
		startActivityForResult(intent, 0);
    }
    
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
    	Logger.v(StationsSearchFragment.class.getSimpleName(), "onActivityResult();");
    	// Only OK results act; after a cancel the mode stays NOOP, so nothing happens until
    	// coldStart.
    	if (resultCode == AtocFragment.RESULT_OK) {      
    		returnedSearchText = data.getStringExtra("searchText");
    		pickedStation = (Station)data.getSerializableExtra("pickedStation");
    		NREApp.getDatabase().loadStation(pickedStation);

    		mode = Mode.INFO;
    		runStationDetails(pickedStation);
    	}
    }
    
    @Override
    public void coldStart() {    	
		// Forcing PICKER and calling onResume directly reopens the picker; this also runs
		// super.onResume.
		mode = Mode.PICKER;
		onResume();
    }
    
    @Override
    public void onBackPressed() {
    	Logger.v(StationsSearchFragment.class.getSimpleName(), "onBackPressed();");
    	// If a HomeActivity instance exists, its My Travel tab is selected. Otherwise
    	// MyTravelActivity is started.
    	HomeActivity mtActivity = HomeActivity.getInstance();
    	if (mtActivity != null) {
    		mtActivity.clickMyTravelTab(getView());
    	} else {
            startActivity(new Intent(getApplicationContext(), MyTravelActivity.class));
    	}    	
    }
    @Override
    public String getAdUnitId() {
        return null;
    }
}

/*
 * Shows up to two tappable rows, each opening StationDetailsFragment for one of the stations
 * passed to the constructor. onCreateView first filters the stations: a station with no id, a
 * group, or one flagged DLR or LU gets no link. If the first station fails, the second, reloaded
 * from the database by id, takes its place; if both fail, no view is built. A second row appears
 * only for a valid second station with a different CRS code. Each row's click clears any showing
 * popup and calls startStationDetailsFragment.
 */
package uk.co.welnovel.nre.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.dravovo.google.R;

public class StationDetailsLinksFragment extends AtocFragment {
	
	/**
	 * Set by the three-argument constructor and possibly swapped or nulled in onCreateView. The
	 * click listeners read these fields at tap time, so later changes alter which station opens.
	 */
	Station station1;
	Station station2;
    Fragment oldFragment;
    
    /**
     * Leaves both stations null, so onCreateView returns no view for an instance made this way.
     */
    public StationDetailsLinksFragment() {
    	super();
    }
	
	public StationDetailsLinksFragment(Station st1, Station st2, Fragment oldFragment) {
		super();
		this.station1 = st1;
		this.station2 = st2;
        this.oldFragment = oldFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if(container == null) {
			return null;
		}
		// Without a first station there is nothing to link.
		if (station1 == null) return null;
		
		// Example: the first station is a group and the second is an ordinary station with an id,
		// so station1 becomes that station reloaded by id, station2 is cleared, and one row is
		// shown.
		if (station1.getId() == null || station1.isGroup() || station1.getIsDLR() || station1.getIsLU()) {
			if (station2==null || (station2.getId() == null || (station2.isGroup() || station2.getIsDLR() || station2.getIsLU()))) {
				return null;
		    } else {
				station1 = NREApp.getDatabase().loadStation(station2.getId());
				station2 = null;
		    }
		}		
		// A second station that fails the same test is dropped and only the first row is shown.
		if (station2!=null && (station2.getId() == null || (station2.isGroup() || station2.getIsDLR() || station2.getIsLU()))) {
			station2 = null;
		}
		
		View rowView = inflater.inflate(R.layout.station_details_links, container, false);

	    LinearLayout st1rowView = (LinearLayout)rowView.findViewById(R.id.stationDetailsLink1);
	    LinearLayout st2rowView = (LinearLayout)rowView.findViewById(R.id.stationDetailsLink2);

	    
	    TextView stationDetailsLinkNameTxt1 = (TextView)rowView.findViewById(R.id.stationDetailsLinkName1);
        stationDetailsLinkNameTxt1.setText(station1.getName());

        // The same CRS on both stations gives a single row with both corners rounded. Different
        // codes round the first row's top and show the second row below it.
        if (station2!=null && !station1.getCRS().equals(station2.getCRS())) {
        	st1rowView.setBackgroundResource(R.drawable.rounded_listrow_top);
        	st2rowView.setVisibility(View.VISIBLE);
    	    TextView stationDetailsLinkNameTxt2 = (TextView)rowView.findViewById(R.id.stationDetailsLinkName2);
    	    stationDetailsLinkNameTxt2.setText(station2.getName());
        } else {
        	st2rowView.setVisibility(View.GONE);
        	st1rowView.setBackgroundResource(R.drawable.rounded_listrow_both);        	
        }
        
        st1rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any popup that is showing is acknowledged before leaving this screen.
                if (PopupHelper.popupIsShowing()) {
                    PopupHelper.acknowledgePopup();
                }
                startStationDetailsFragment(station1);
            }
        });
        
        if (station2 != null) {
	        st2rowView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	if (PopupHelper.popupIsShowing()) {
	                    PopupHelper.acknowledgePopup();
	                }
	                startStationDetailsFragment(station2);
	            }
	        });
        }
        
		return rowView;
	}
	
	public void startStationDetailsFragment(Station station) {
		// Without a hosting tab activity there is nowhere to navigate, so the tap does nothing.
		if(getActivityInTab() == null)
			return;
		
		// This is an exact class match, so subclasses do not count; only then is the fares panel
		// hidden before navigating.
		if (getActivityInTab().getClass().equals(JourneyPlannerActivity.class)) {
			JourneyPlannerActivity activity = (JourneyPlannerActivity)getActivityInTab();
			JourneyPlannerActivity.getFares().hideFares();
		}

		Fragment newFragment = new StationDetailsFragment();

		// Pass the station as an argument.
		Bundle args = new Bundle();
		// The station goes in as a Serializable under the key "station", the same key
		// StationsSearchFragment uses.
		args.putSerializable("station", station);
		newFragment.setArguments(args);

        getActivityInTab().navigateTo(null, newFragment);
	}

	@Override
	public Map<String, String> getExtraValues() { return new HashMap<String, String>(); }
    @Override
    public String getAdUnitId() {
        return null;
    }
}

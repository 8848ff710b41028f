/*
 * Shows the railcard list in a ListView and reports the user's choice back through
 * AtocFragment.setResult before popping itself off the back stack. Tapping a row sends BUTTON_SAVE
 * with the railcard object and its position, tagged with the add-railcard request code. Back sends
 * only BUTTON_BACK. On resume, a missing database makes the fragment finish before the header is
 * set.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.RailcardArrayAdapter;
import uk.co.welnovel.nre.data.Railcards;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

/**
 * UI to pick a railcard from the list of railcards
 */
public class AddRailcardFragment extends AtocFragment {

    /**
     * Values of the "buttonClicked" extra, telling the receiver whether the user backed out or
     * picked a railcard.
     */
    public final static int BUTTON_BACK     = 1;
    public final static int BUTTON_SAVE     = 2;


    private ListView railcardList;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// With no container there is nothing to attach to, so no view is inflated and myView stays
    	// null.
    	if(container == null) {
    		return null;
    	}
    	myView = inflater.inflate(R.layout.journeyplanner_add_railcard, container, false);
    	
    	return myView;
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        railcardList = (ListView)findViewById(R.id.railcardList);
        railcardList.setOnItemClickListener(railcardClickListener);

        // Rows come from the same Railcards list that the click listener indexes, so a row
        // position maps straight to a list element.
        RailcardArrayAdapter adapter = new RailcardArrayAdapter(getApplicationContext(), 0, Railcards.getInstance().getRailcardList());
        railcardList.setAdapter(adapter);
	}
	
	@Override
	public String getAdUnitId() {
		return null;
	}

	@Override
	public Map<String, String> getExtraValues() {
		return new HashMap<>();
	}


    AdapterView.OnItemClickListener railcardClickListener =
    		new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("buttonClicked", BUTTON_SAVE);
                    // The railcard is cast to Serializable so it can go into the Intent; tapping
                    // position 3 sends the fourth list entry and the number 3.
                    intent.putExtra("pickedRailcard", (Serializable) Railcards.getInstance().getRailcardList().get(position));
                    intent.putExtra("pickedRailcardPos", position);
                    // The request code must be set before setResult, which reads it when
                    // forwarding the result to the calling or root fragment.
                    setRequestCode(JourneyPlannerFares.REQUEST_CODE_ADD_RAILCARD);
                    setResult(RESULT_OK, intent);
            		finish();					
				}    		
    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // No railcard extras are added and the request code is left as it is, so the receiver only
        // learns that the user backed out.
        intent.putExtra("buttonClicked", BUTTON_BACK);
        setResult(RESULT_OK, intent);
        finish();
    }

	@Override
	public void onResume() {
		super.onResume();

		// Returning after finish skips setting the header on a fragment that is about to be
		// popped.
		if(NREApp.getDatabase() == null) {
			Logger.e(AddRailcardFragment.class.getSimpleName(), "Exiting application");
            finish();
            return;
		}
		
		setHeaderTitle(R.string.add_railcard);
	}
}

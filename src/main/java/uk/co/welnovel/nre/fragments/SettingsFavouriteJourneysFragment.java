/*
 * Lets the user delete favourite journeys. On each resume the database's journeys are loaded into
 * a multi-choice list. The delete button removes each checked journey from the database and from
 * geofencing, then reloads the list. The buttons are hidden when there are no journeys, and cancel
 * pops the back stack.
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
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.SettingsJourneysListAdapter;
import uk.co.welnovel.nre.rtjn.FavouriteJourneyGeoFencingHelper;
import uk.co.dravovo.google.R;

public class SettingsFavouriteJourneysFragment extends AtocFragment {

    /**
     * This is the exact array given to the adapter, so a checked list position is a direct index
     * into it.
     */
    private Journey journeys[];
    private ListView journeysList;
    private LinearLayout journeysButtons;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.settings_favourites_journeys, container, false);

        setHeaderTitle(R.string.journeys);

        journeysButtons = v.findViewById(R.id.settingsJourneysButtons);
        journeysList = v.findViewById(R.id.settingsJourneysList);
        journeysList.setItemsCanFocus(false);
        journeysList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        journeysList.setEmptyView(v.findViewById(R.id.emptySettingsJourneys));

        Button cancel = v.findViewById(R.id.cancelJourneys);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        Button confirm = v.findViewById(R.id.deleteJourneys);
        confirm.setOnClickListener(deleteJourneysButtonListener);
        return v;
    }

    @Override
    public Map<String, String> getExtraValues() {
        return new HashMap<>();
    }

    /**
     * Reloads from the database each time, so the list and the journeys array always match after a
     * delete. With no journeys, the adapter is cleared so the empty view shows, and the buttons
     * are hidden.
     */
    protected void showMyJourneysList() {
        journeys = NREApp.getDatabase().getJourneys(true);

        if (journeys.length > 0) {
            SettingsJourneysListAdapter aa = new SettingsJourneysListAdapter(getActivity().getApplicationContext(), 0, journeys);
            journeysList.setAdapter(aa);
            journeysButtons.setVisibility(View.VISIBLE);
        }
        else {
            journeysList.setAdapter(null);
            journeysButtons.setVisibility(View.GONE);
        }
        NREApp.setListViewHeightBasedOnChildren(journeysList);
    }

    View.OnClickListener deleteJourneysButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // getCheckedItemPositions can keep entries for rows that were checked and then
            // unchecked, with a false value. valueAt is tested so that only rows still checked are
            // deleted.
            SparseBooleanArray checked = journeysList.getCheckedItemPositions();
            if ((checked != null) && (checked.size() > 0)) {
                int size = checked.size();
                for (int i=0; i<size; i++) {
                    if (checked.valueAt(i)) {
                        // Each journey is removed from both the database and geofencing, so no
                        // geofence is left for a deleted favourite.
                        NREApp.getDatabase().deleteJourney(journeys[checked.keyAt(i)]);
                        FavouriteJourneyGeoFencingHelper.removeFavJourneyFromGeoFencing(journeys[checked.keyAt(i)], getActivityInTab());
                    }
                }
                showMyJourneysList();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        showMyJourneysList();
    }

    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/settings";
    }
}

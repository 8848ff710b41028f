/*
 * Edits the user's home station, work station and up to three favourite stations. Tapping a row
 * opens the station picker with a request code naming the slot. onActivityResult receives the
 * picked Station and rejects it if it is already in any slot; otherwise it deletes the slot's old
 * record from the app database, saves the new one and refreshes the screen. showMyStations runs
 * from onResume and after favourite changes, and reloads homeStation, workStation and favourites
 * from the database; the duplicate check and the remove buttons act on those fields. Home and work
 * changes also update geofencing through HomeAndWorkStationsGeoFencingHelper.
 */
package uk.co.welnovel.nre.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.FavouritesActivity;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.rtjn.HomeAndWorkStationsGeoFencingHelper;
import uk.co.dravovo.google.R;

public class SettingsFavouriteStationsFragment extends AtocFragment {

	/**
	 * Request codes sent to the picker and matched in onActivityResult; each one names the slot
	 * the picked station goes into.
	 */
	public static final int REQUEST_CODE_STATION_HOME = 1;
	public static final int REQUEST_CODE_STATION_WORK = 2;
	public static final int REQUEST_CODE_STATION_FAVOURITE1 = 3;
	public static final int REQUEST_CODE_STATION_FAVOURITE2 = 4;
	public static final int REQUEST_CODE_STATION_FAVOURITE3 = 5;
	/**
	 * Key of the boolean extra set to true on every picker launch from this screen.
	 */
	public static final String NRE_ONLY = "nreOnly";
	/**
	 * Shown in place of a station name for an empty slot.
	 */
	public static final String NONE_SELECTED = "None selected";
	public static final String ERROR = "Error";
	public static final String YOU_HAVE_ALREADY_SET_THIS_STATION_AS_ONE_OF_YOUR_FAVOURTIES = "You have already set this station as one of your favourties";
	
	private LinearLayout favourite1;
	private LinearLayout favourite2;
	private LinearLayout favourite3;
	private TextView homeStationText;
	private TextView workStationText;
	private TextView favourite1StationText;
	private TextView favourite2StationText;
	private TextView favourite3StationText;
	
	private ImageButton removeHomeButton;
	private ImageButton removeWorkButton;
	private ImageButton removeFavourite1Button;
	private ImageButton removeFavourite2Button;
	private ImageButton removeFavourite3Button;
	
	/**
	 * These fields mirror the database as last read by showMyStations or after a save; favourites
	 * stays null until showMyStations first runs.
	 */
	private Station homeStation;
	private Station workStation;
	private Station[] favourites;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container there is nothing to attach to, so no view is created.
		if (container == null) {
			return null;
		}

		View v = inflater.inflate(R.layout.settings_favourites_stations, container, false);
		setHeaderTitle(R.string.favourite_stations);

		removeHomeButton = (ImageButton) v.findViewById(R.id.removeHome);
		removeWorkButton = (ImageButton) v.findViewById(R.id.removeWork);
		removeFavourite1Button = (ImageButton) v.findViewById(R.id.removeFavourite1);
		removeFavourite2Button = (ImageButton) v.findViewById(R.id.removeFavourite2);
		removeFavourite3Button = (ImageButton) v.findViewById(R.id.removeFavourite3);

		LinearLayout home = (LinearLayout) v.findViewById(R.id.settings_home_station);
		homeStationText = (TextView) v.findViewById(R.id.settings_home_station_text);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle extras = new Bundle();
				extras.putBoolean(NRE_ONLY, true);
				// The result arrives in onActivityResult with REQUEST_CODE_STATION_HOME; the work
				// row and the three favourite rows follow the same pattern with their own codes.
				getActivityInTab().startStationPickerForResult(SettingsFavouriteStationsFragment.this, REQUEST_CODE_STATION_HOME, extras);
			}
		});
		
		removeHomeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Geofencing for home and work is removed before the home record is deleted. The
				// field and row are then reset to the same empty look that showMyStations uses,
				// without reloading from the database.
				HomeAndWorkStationsGeoFencingHelper.removeHomeAndWorkStationsFromGeoFencing(getActivityInTab());				
                NREApp.getDatabase().unsaveStation(homeStation, null, Station.TYPE_HOME);
				homeStation = null;
				homeStationText.setText(NONE_SELECTED);
				homeStationText.setTextColor(Color.parseColor("#ff666666"));
				removeHomeButton.setVisibility(View.GONE);
			}
		});

		LinearLayout work = (LinearLayout) v.findViewById(R.id.settings_work_station);
		workStationText = (TextView) v.findViewById(R.id.settings_work_station_text);
		
		removeWorkButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Mirrors the home remove button for the work slot, including removing geofencing
				// for both home and work.
				HomeAndWorkStationsGeoFencingHelper.removeHomeAndWorkStationsFromGeoFencing(getActivityInTab());				
                NREApp.getDatabase().unsaveStation(workStation, null, Station.TYPE_WORK);
				workStation = null;
				workStationText.setText(NONE_SELECTED);
				workStationText.setTextColor(Color.parseColor("#ff666666"));
				removeWorkButton.setVisibility(View.GONE);
			}
		});
		
		work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle extras = new Bundle();
				extras.putBoolean(NRE_ONLY, true);
				getActivityInTab().startStationPickerForResult(SettingsFavouriteStationsFragment.this, REQUEST_CODE_STATION_WORK, extras);
			}
		});

		favourite1 = (LinearLayout) v.findViewById(R.id.settings_favourite1);
		favourite2 = (LinearLayout) v.findViewById(R.id.settings_favourite2);
		favourite3 = (LinearLayout) v.findViewById(R.id.settings_favourite3);
		
		favourite1StationText = (TextView) v.findViewById(R.id.settings_favourite1_text);
		favourite2StationText = (TextView) v.findViewById(R.id.settings_favourite2_text);
		favourite3StationText = (TextView) v.findViewById(R.id.settings_favourite3_text);
		
		removeFavourite1Button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// The null guard skips the delete when the slot holds no station. showMyStations
				// then refills the rows in order from the array that getFavouriteStations returns,
				// so with two favourites left, rows 1 and 2 show them and row 3 shows
				// NONE_SELECTED.
				if (favourites[0] != null){
					NREApp.getDatabase().unsaveStation(favourites[0], null, Station.TYPE_FAVOURITE_STATION);
					showMyStations();
				}
			}
		});
		
		removeFavourite2Button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				if (favourites[1] != null){
					NREApp.getDatabase().unsaveStation(favourites[1], null, Station.TYPE_FAVOURITE_STATION);
					showMyStations();
				}
			}
		});
		
		removeFavourite3Button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				if (favourites[2] != null){
					NREApp.getDatabase().unsaveStation(favourites[2], null, Station.TYPE_FAVOURITE_STATION);
					showMyStations();
				}
			}
		});

		favourite1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle extras = new Bundle();
				extras.putBoolean(NRE_ONLY, true);
				getActivityInTab().startStationPickerForResult(SettingsFavouriteStationsFragment.this, REQUEST_CODE_STATION_FAVOURITE1, extras);
			}
		});

		favourite2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle extras = new Bundle();
				extras.putBoolean(NRE_ONLY, true);
				getActivityInTab().startStationPickerForResult(SettingsFavouriteStationsFragment.this, REQUEST_CODE_STATION_FAVOURITE2, extras);
			}
		});

		favourite3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle extras = new Bundle();
				extras.putBoolean(NRE_ONLY, true);
				getActivityInTab().startStationPickerForResult(SettingsFavouriteStationsFragment.this, REQUEST_CODE_STATION_FAVOURITE3, extras);
			}
		});
		return v;
	}

	@Override
	public Map<String, String> getExtraValues() {
		Map<String, String> extras = new HashMap<String, String>();
		return extras;
	}

	/**
	 * Refreshes every slot from the database and stores the results in the fields used by the
	 * click and result handlers. A filled slot shows the station name in the filled-state colour
	 * with its remove button visible; an empty slot shows NONE_SELECTED in the empty-state colour
	 * with its remove button gone.
	 */
	private void showMyStations() {
        homeStation = NREApp.getDatabase().getHomeStation();
		if (homeStation != null) {
			homeStationText.setText(homeStation.getName());
			homeStationText.setTextColor(Color.parseColor("#ff333333"));
			removeHomeButton.setVisibility(View.VISIBLE);
		} else {
			homeStationText.setText(NONE_SELECTED);
			homeStationText.setTextColor(Color.parseColor("#ff666666"));
			removeHomeButton.setVisibility(View.GONE);
		}
        
        workStation = NREApp.getDatabase().getWorkStation();
		if (workStation != null) {
			workStationText.setText(workStation.getName());
			workStationText.setTextColor(Color.parseColor("#ff333333"));
			removeWorkButton.setVisibility(View.VISIBLE);
		} else {
			workStationText.setText(NONE_SELECTED);
			workStationText.setTextColor(Color.parseColor("#ff666666"));
			removeWorkButton.setVisibility(View.GONE);
		}
		
        // Favourite rows are shown one beyond the saved count, up to three, and the row
        // backgrounds give the visible group rounded top and bottom ends. Example: length 0 shows
        // only row 1, rounded at both ends; length 1 shows row 1 filled at the top and an empty
        // row 2 at the bottom; length 2 shows rows 1 and 2 filled with an empty row 3; length 3
        // fills all three.
        favourites = NREApp.getDatabase().getFavouriteStations();
        if (favourites.length == 0) {
        	favourite1.setBackgroundResource(R.drawable.rounded_listrow_both);
        	favourite1StationText.setText(NONE_SELECTED);
			favourite1StationText.setTextColor(Color.parseColor("#ff666666"));
			removeFavourite1Button.setVisibility(View.GONE);
			
			favourite2.setVisibility(View.GONE);
			favourite3.setVisibility(View.GONE);
        } else if (favourites.length == 1) {
        	favourite1.setBackgroundResource(R.drawable.rounded_listrow_top);
			favourite1StationText.setText(favourites[0].getName());
			favourite1StationText.setTextColor(Color.parseColor("#ff333333"));
			removeFavourite1Button.setVisibility(View.VISIBLE);
		
			favourite2.setVisibility(View.VISIBLE);
			favourite2.setBackgroundResource(R.drawable.rounded_listrow_bottom);
			favourite2StationText.setText(NONE_SELECTED);
			favourite2StationText.setTextColor(Color.parseColor("#ff666666"));
			removeFavourite2Button.setVisibility(View.GONE);
			
			favourite3.setVisibility(View.GONE);
		} else {
			favourite1.setBackgroundResource(R.drawable.rounded_listrow_top);
			favourite1StationText.setText(favourites[0].getName());
			favourite1StationText.setTextColor(Color.parseColor("#ff333333"));
			removeFavourite1Button.setVisibility(View.VISIBLE);
		
			favourite2.setBackgroundResource(R.drawable.listrow_gradient);
			favourite2StationText.setText(favourites[1].getName());
			favourite2StationText.setTextColor(Color.parseColor("#ff333333"));
			removeFavourite2Button.setVisibility(View.VISIBLE);

			favourite3.setBackgroundResource(R.drawable.rounded_listrow_bottom);
			favourite2.setVisibility(View.VISIBLE);
			favourite3.setVisibility(View.VISIBLE);
			if (favourites.length == 2) {
				favourite3StationText.setText(NONE_SELECTED);
				favourite3StationText.setTextColor(Color.parseColor("#ff666666"));
				removeFavourite3Button.setVisibility(View.GONE);
			} else if (favourites.length == 3) {
				favourite3StationText.setText(favourites[2].getName());
				favourite3StationText.setTextColor(Color.parseColor("#ff333333"));
				removeFavourite3Button.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves every slot unchanged. On success the picker returns
		// the Station as the serializable extra pickedStation.
		if (resultCode == Activity.RESULT_OK) {
			Station pickedStation = (Station) data.getSerializableExtra("pickedStation");
			switch (requestCode) {
			case REQUEST_CODE_STATION_HOME:
				// The duplicate check covers all five slots, including the one being replaced, so
				// picking the station already in this slot shows the error instead of saving. The
				// error dialog needs the host activity to be a FavouritesActivity, because
				// getActivity() is cast to it.
				if (isAlreadyFavourite(pickedStation)) {
					((FavouritesActivity) getActivity()).showErrorDialog(ERROR, YOU_HAVE_ALREADY_SET_THIS_STATION_AS_ONE_OF_YOUR_FAVOURTIES);
				} else {
					// Any existing home record is removed, together with the geofences, before the
					// new one is saved; geofencing is updated again only after the save.
					if (homeStation != null) {
						HomeAndWorkStationsGeoFencingHelper.removeHomeAndWorkStationsFromGeoFencing(getActivityInTab());				
						NREApp.getDatabase().unsaveStation(homeStation, null, Station.TYPE_HOME);
					}
					NREApp.getDatabase().saveStation(pickedStation, null, Station.TYPE_HOME, -1);
					pickedStation.setHome(true);
					HomeAndWorkStationsGeoFencingHelper.updateHomeAndWorkStationsFromGeoFencing(getActivityInTab());
					// Re-reading from the database keeps homeStation in step with what was stored,
					// which is what isAlreadyFavourite and the remove button use. The row text
					// comes straight from pickedStation.
					homeStation = NREApp.getDatabase().getHomeStation();
					startService();
					homeStationText.setText(pickedStation.getName());
					homeStationText.setTextColor(Color.parseColor("#ff333333"));
					removeHomeButton.setVisibility(View.VISIBLE);
				}
				break;
			case REQUEST_CODE_STATION_WORK:
				if (isAlreadyFavourite(pickedStation)) {
					((FavouritesActivity) getActivity()).showErrorDialog(ERROR, YOU_HAVE_ALREADY_SET_THIS_STATION_AS_ONE_OF_YOUR_FAVOURTIES);
				} else {
					// Same sequence as the home case, applied to the work slot.
					if (workStation != null) {
						HomeAndWorkStationsGeoFencingHelper.removeHomeAndWorkStationsFromGeoFencing(getActivityInTab());				
						NREApp.getDatabase().unsaveStation(workStation, null, Station.TYPE_WORK);
					}
					NREApp.getDatabase().saveStation(pickedStation, null, Station.TYPE_WORK, -1);
					pickedStation.setWork(true);
					HomeAndWorkStationsGeoFencingHelper.updateHomeAndWorkStationsFromGeoFencing(getActivityInTab());
					workStation = NREApp.getDatabase().getWorkStation();
					startService();
					workStationText.setText(pickedStation.getName());
					workStationText.setTextColor(Color.parseColor("#ff333333"));
					removeWorkButton.setVisibility(View.VISIBLE);
				}
				break;
			case REQUEST_CODE_STATION_FAVOURITE1:
			case REQUEST_CODE_STATION_FAVOURITE2:
			case REQUEST_CODE_STATION_FAVOURITE3:
				if (isAlreadyFavourite(pickedStation)) {
					((FavouritesActivity) getActivity()).showErrorDialog(ERROR, YOU_HAVE_ALREADY_SET_THIS_STATION_AS_ONE_OF_YOUR_FAVOURTIES);
				} else {
					// Only the slot named by the request code is cleared, and only if the array
					// reaches that index. Example: with one favourite saved, picking from row 2
					// finds length 1, which is not greater than 1, so nothing is deleted and the
					// pick is added as a second favourite.
					if ((requestCode == REQUEST_CODE_STATION_FAVOURITE1) && (favourites.length > 0) && (favourites[0] != null)) {
						NREApp.getDatabase().unsaveStation(favourites[0], null, Station.TYPE_FAVOURITE_STATION);
					} else if ((requestCode == REQUEST_CODE_STATION_FAVOURITE2) && (favourites.length > 1) && (favourites[1] != null)){
						NREApp.getDatabase().unsaveStation(favourites[1], null, Station.TYPE_FAVOURITE_STATION);
					} else if ((requestCode == REQUEST_CODE_STATION_FAVOURITE3) && (favourites.length > 2) && (favourites[2] != null)) {
						NREApp.getDatabase().unsaveStation(favourites[2], null, Station.TYPE_FAVOURITE_STATION);
					}
					NREApp.getDatabase().saveStation(pickedStation, null, Station.TYPE_FAVOURITE_STATION, -1);
					pickedStation.setFavourite(true);
					startService();
					// The favourites are redrawn from the database instead of setting a single
					// row, because the row a station appears in follows the order that
					// getFavouriteStations returns.
					showMyStations();
				}
			}
		}
	}
	
	/**
	 * Returns true when the picked station's id equals the id of the home station, the work
	 * station or any of the first three favourites. The comparison calls equals on the picked id,
	 * so that id must not be null, and favourites must already have been loaded by showMyStations.
	 */
	private boolean isAlreadyFavourite(Station pickedStation) {
		//check against work station
		if (workStation != null) {
			if (pickedStation.getId().equals(workStation.getId())) {
				return true;
			}
		}
		
		//check against home station
		if (homeStation != null) {
			if (pickedStation.getId().equals(homeStation.getId())) {
				return true;
			}
		}
		
		//check against each of the favourites
		if ((favourites.length > 0) && (favourites[0] != null)) {
			if (pickedStation.getId().equals(favourites[0].getId())) {
				return true;
			}
		}
		if ((favourites.length > 1) && (favourites[1] != null)) {
			if (pickedStation.getId().equals(favourites[1].getId())) {
				return true;
			}
		}
		if ((favourites.length > 2) && (favourites[2] != null)) {
			if (pickedStation.getId().equals(favourites[2].getId())) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so that returning to this screen shows the current database
		// contents, and sets favourites before the handlers read it.
		showMyStations();
	}

	/**
	 * Ad unit identifier used for this screen's adverts.
	 */
	@Override
	public String getAdUnitId() {
		return "/00000000/placeholder/settings";
	}
}

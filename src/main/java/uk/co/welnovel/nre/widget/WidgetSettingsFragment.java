/*
 * Edits the widget settings: a refresh interval and two checkbox flags stored in the
 * "NrePrefsFile" shared preferences, plus home and work stations stored in the app database.
 * Station picks go to the station picker under request codes 14 and 15 and come back through
 * onActivityResult. That method rejects a station already used in either slot, replaces the saved
 * one, updates geofencing and redraws through showMyStations. homeStation and workStation are
 * reloaded from the database on every resume and after each pick. stationChanged tells
 * WidgetConfigActivity whether Back should update the widget.
 */
package uk.co.welnovel.nre.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.fragments.AtocFragment;
import uk.co.welnovel.nre.rtjn.HomeAndWorkStationsGeoFencingHelper;
import uk.co.dravovo.google.R;

public class WidgetSettingsFragment extends AtocFragment {

	public static final int REQUEST_CODE_WIGET_SELECTION_STATION_HOME = 14;
	public static final int REQUEST_CODE_WIGET_SELECTION_STATION_WORK = 15;

	/**
	 * Set true only by the two remove buttons and reset at the end of onCreateView;
	 * WidgetConfigActivity reads it on Back to choose between updating and cancelling.
	 */
	private boolean stationChanged = false;
	/**
	 * Copy of the database home station, where null means none is saved; showMyStations overwrites
	 * it.
	 */
	private Station homeStation;
	private Station workStation;
	private TextView homeStationText;
	private TextView workStationText;
	private ImageButton removeHomeButton;
	private ImageButton removeWorkButton;
	/**
	 * Refresh intervals in minutes, read by position, so their order must match the spinner
	 * entries from R.array.alert_lateness_threshold.
	 */
	private int widgetRefreshRateValues[];
	//Station errors
	public static final String ERROR = "Error";
	public static final String NONE_SELECTED = "None selected";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is built.
		if (container == null) {
			return null;
		}

		widgetRefreshRateValues= getResources().getIntArray(R.array.widget_refresh_values);

		SharedPreferences sp = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", MODE_PRIVATE );
		//Default refresh is 30 minutes
		int widgetRefresh = sp.getInt("pref_widget_refresh_rate", 30);

		View v = inflater.inflate(R.layout.widget_settings, container, false);

		Spinner latenessSpinner = (Spinner) v.findViewById(R.id.settingLatenessThreshold);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.alert_lateness_threshold, R.layout.spinner_custom);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		latenessSpinner.setAdapter(adapter);

		// binarySearch assumes the values are sorted ascending and returns a negative number when
		// the stored rate is absent, for example -1 when it is below every entry, and that case
		// leaves the spinner on its first item.
		int pos = Arrays.binarySearch(widgetRefreshRateValues, widgetRefresh);

		if (pos != -1) latenessSpinner.setSelection(pos);

		// Each later selection writes the matching interval back to preferences.
		latenessSpinner.setOnItemSelectedListener(new LatenessThresholdSelectedListener());

		CheckBox swapHomeWorkCheckbox = (CheckBox) v.findViewById(R.id.swapHomeWorkCheckbox);
		// The saved state is applied before the listener is attached, so this setChecked call
		// writes nothing back.
		swapHomeWorkCheckbox.setChecked(sp.getBoolean("pref_widget_swap_work_home", false));
		swapHomeWorkCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = NREApp.getAppContext().getSharedPreferences("NrePrefsFile",
						MODE_PRIVATE );
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("pref_widget_swap_work_home", isChecked);
				// commit writes synchronously, so the widget service sees the new value on its
				// next run.
				editor.commit();
			}
		});

		CheckBox refreshOnWakeupCheckbox = (CheckBox) v.findViewById(R.id.refreshOnWakeUpCheckbox);
		refreshOnWakeupCheckbox.setChecked(sp.getBoolean("pref_widget_refresh_on_wakeup", false));
		refreshOnWakeupCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = NREApp.getAppContext().getSharedPreferences("NrePrefsFile",
						MODE_PRIVATE );
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("pref_widget_refresh_on_wakeup", isChecked);
				editor.commit();
			}
		});

		Button updateButton = (Button) v.findViewById(R.id.updateButton);
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The widget is only updated once both stations are set, and the casts assume the
				// host activity is WidgetConfigActivity.
				if (homeStation == null || workStation == null) {
					((WidgetConfigActivity)getActivity()).showErrorDialog(ERROR, getString(R.string.widget_no_station));
				} else {
					((WidgetConfigActivity)getActivity()).updateWidget();
				}
			}
		});

		setHeaderTitle(R.string.widget_settings);

		//Fetch the textviews to update and the buttons to caller station
		removeHomeButton = (ImageButton) v.findViewById(R.id.removeHome);
		removeWorkButton = (ImageButton) v.findViewById(R.id.removeWork);
		LinearLayout homeStationWrapper = (LinearLayout) v.findViewById(R.id.settings_home_station);
		homeStationText = (TextView) v.findViewById(R.id.settings_home_station_text);
		//Set up station wrapper button
		homeStationWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("nreOnly", true);
				// The pick returns through onActivityResult under request code 14.
				getActivityInTab().startStationPickerForResult(WidgetSettingsFragment.this,
						REQUEST_CODE_WIGET_SELECTION_STATION_HOME, bundle);
			}
		});
		removeHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marking a change makes Back update the widget instead of cancelling.
				stationChanged = true;
				//Remove current from Geofences
				HomeAndWorkStationsGeoFencingHelper
						.removeHomeAndWorkStationsFromGeoFencing(getActivityInTab());
				// Geofencing is cleared before the row is deleted, and the field and the label are
				// then reset to the empty state.
				NREApp.getDatabase().unsaveStation(homeStation, null, Station.TYPE_HOME);
				homeStation = null;
				homeStationText.setText(NONE_SELECTED);
				homeStationText.setTextColor(0xFF666666);
				removeHomeButton.setVisibility(View.GONE);
			}

		});
		//Work station
		LinearLayout workStationWrapper = (LinearLayout) v.findViewById(R.id.settings_work_station);
		workStationText = (TextView) v.findViewById(R.id.settings_work_station_text);
		//Set up station wrapper button
		removeWorkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stationChanged = true;
				//Remove current from Geofences
				HomeAndWorkStationsGeoFencingHelper
						.removeHomeAndWorkStationsFromGeoFencing(getActivityInTab());
				NREApp.getDatabase().unsaveStation(workStation, null, Station.TYPE_WORK);
				workStation = null;
				workStationText.setText(NONE_SELECTED);
				workStationText.setTextColor(0xFF666666);
				removeWorkButton.setVisibility(View.GONE);
			}

		});
		workStationWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("nreOnly", true);
				// The pick returns through onActivityResult under request code 15.
				getActivityInTab().startStationPickerForResult(WidgetSettingsFragment.this,
						REQUEST_CODE_WIGET_SELECTION_STATION_WORK, bundle);
			}
		});

		// Resetting here means that building the view never counts as a change.
		stationChanged = false;

    	return v;
	}

	@Override
	protected boolean canCallAdsInCreateView() {
		return false;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing and skips the redraw, and data is assumed non-null on
		// RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			Station station = (Station) data.getSerializableExtra("pickedStation");
			switch (requestCode) {
				case REQUEST_CODE_WIGET_SELECTION_STATION_HOME:
					//Check if selected station is not already either the home or work station
					if (isAlreadyFavourite(station)){
						((WidgetConfigActivity)getActivity()).showErrorDialog(ERROR, "You have already set this station as one of the favourties");
					} else {
						// The old home is removed from geofencing and the database before the new
						// one is saved, and the geofence update runs after the save so it sees the
						// new pair.
						if (homeStation != null) {
							//Remove current from Geofences
							HomeAndWorkStationsGeoFencingHelper
									.removeHomeAndWorkStationsFromGeoFencing(getActivityInTab());
							NREApp.getDatabase().unsaveStation(homeStation, null, Station.TYPE_HOME);
						}
						NREApp.getDatabase().saveStation(station, null, Station.TYPE_HOME, -1);
						// Save home station to Geofences
						HomeAndWorkStationsGeoFencingHelper.updateHomeAndWorkStationsFromGeoFencing(getActivityInTab());
						homeStationText.setText(station.getName());
						homeStationText.setTextColor(0xFF333333);
						removeHomeButton.setVisibility(View.VISIBLE);
					}
					break;
				case REQUEST_CODE_WIGET_SELECTION_STATION_WORK:
					//Check if selected station is not already either the work or home station
					if (isAlreadyFavourite(station)){
						((WidgetConfigActivity)getActivity()).showErrorDialog(ERROR, "You have already set this station as one of the favourties");
					} else {
						// The order matches the home branch: drop the old work station, save the
						// new one, then update geofencing.
						if (workStation != null) {
							//Remove current from Geofences
							HomeAndWorkStationsGeoFencingHelper
									.removeHomeAndWorkStationsFromGeoFencing(getActivityInTab());
							NREApp.getDatabase().unsaveStation(workStation, null, Station.TYPE_WORK);
						}
						NREApp.getDatabase().saveStation(station, null, Station.TYPE_WORK, -1);
						// Saving home and work stations to Geofences
						HomeAndWorkStationsGeoFencingHelper.updateHomeAndWorkStationsFromGeoFencing(getActivityInTab());
						workStationText.setText(station.getName());
						workStationText.setTextColor(0xFF333333);
						removeWorkButton.setVisibility(View.VISIBLE);
					}
					break;
			}
			// The switch never assigns homeStation or workStation; this reload from the database
			// is what brings a new pick into the fields.
			showMyStations();
		}
	}

	@Override
	public Map<String, String> getExtraValues() {
		// A new empty map on each call, so there are no extra values to report.
		return new HashMap<String, String>();
	}

	public boolean isStationChanged() {
		return stationChanged;
	}

	/**
	 * Expects a non-null station with a non-null id; empty slots are skipped and ids are compared
	 * with equals.
	 */
	private boolean isAlreadyFavourite(Station station) {
		return ((workStation != null && station.getId().equals(workStation.getId()))
				|| (homeStation != null && station.getId().equals(homeStation.getId())));
	}

	@Override
	public void onResume() {
		// Reloading on resume keeps the labels in step with the database after the picker closes
		// or the app returns.
		super.onResume();
		//Show the saved stations
		showMyStations();
	}

	/**
	 * A saved station is shown in dark grey 0xFF333333 with its remove button visible. An empty
	 * slot shows NONE_SELECTED in lighter 0xFF666666 with the button gone.
	 */
	private void showMyStations() {
		//Home station
		homeStation = NREApp.getDatabase().getHomeStation();
		if (homeStation != null) {
			homeStationText.setText(homeStation.getName());
			homeStationText.setTextColor(0xFF333333);
			removeHomeButton.setVisibility(View.VISIBLE);
		} else {
			homeStationText.setText(NONE_SELECTED);
			homeStationText.setTextColor(0xFF666666);
			removeHomeButton.setVisibility(View.GONE);
		}
		//Work station
		workStation = NREApp.getDatabase().getWorkStation();
		if (workStation != null) {
			workStationText.setText(workStation.getName());
			workStationText.setTextColor(0xFF333333);
			removeWorkButton.setVisibility(View.VISIBLE);
		} else {
			workStationText.setText(NONE_SELECTED);
			workStationText.setTextColor(0xFF666666);
			removeWorkButton.setVisibility(View.GONE);
		}
	}

	@Override
	public String getAdUnitId() {
		return "YOUR_AD_UNIT_ID";
	}

	/**
	 * Turns a spinner position into an interval from widgetRefreshRateValues and stores it under
	 * "pref_widget_refresh_rate", which WidgetConfigActivity multiplies into milliseconds.
	 */
	public class LatenessThresholdSelectedListener implements AdapterView.OnItemSelectedListener {
	    
		public LatenessThresholdSelectedListener() {
	    }

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// A position past the end of the values array, for example 5 with four values, writes
			// nothing.
			if (pos >= widgetRefreshRateValues.length) return;
			int widgetRefresh	= widgetRefreshRateValues[pos];

	        SharedPreferences sp = NREApp.getAppContext().getSharedPreferences("NrePrefsFile",MODE_PRIVATE );
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("pref_widget_refresh_rate", widgetRefresh);
			editor.commit();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	}
}

/*
 * Lets the user pick a station or a postcode and returns the choice to its caller as a
 * "pickedStation" extra through setResult and finish. A radio group selects a list mode: all
 * stations filtered by the search box, nearest by location, favourites, or recent. Radio changes
 * go through applyStationListMode, which stores the mode in the shared preference
 * "pref_stationpicker_mode". It then either calls updateList, which builds the matching
 * StationSearch and installs its adapter, or starts a Geolocator whose callback calls updateList.
 * Typing re-runs updateList through a text watcher that switches to a postcode panel when the text
 * looks like a postcode. Location failures open HelperMessageActivity, and its Try again or Back
 * answer in onActivityResult either restarts the location search or falls back to the all-stations
 * list.
 */
package uk.co.welnovel.nre.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.DatabaseConstants;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.fragments.AtocFragment;
import uk.co.welnovel.nre.fragments.FirebaseHelper;
import uk.co.welnovel.nre.stationpicker.Geolocator;
import uk.co.welnovel.nre.stationpicker.IStationSearchResult;
import uk.co.welnovel.nre.stationpicker.StationSearch;
import uk.co.welnovel.nre.stationpicker.StationSearchAll;
import uk.co.welnovel.nre.stationpicker.StationSearchByGeolocation;
import uk.co.welnovel.nre.stationpicker.StationSearchFavourites;
import uk.co.welnovel.nre.stationpicker.StationSearchRecent;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PostcodeUtils;
import uk.co.welnovel.nre.util.permissions.PermissionCode;
import uk.co.welnovel.nre.util.permissions.PermissionManager;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.widget.WidgetSettingsFragment;
import uk.co.dravovo.google.R;

public class StationPickerActivity extends AtocFragment {
	private final int REQUEST_CODE_NO_CONNECTION = 1;
	private final int REQUEST_CODE_SLOW_CONNECTION = 2;
	private final int REQUEST_CODE_NO_RESULTS = 3;
	private final int REQUEST_CODE_ERROR = 4;
	
	private static final String TAG = "StationPickerActivity";
	/**
	 * Values 1 to 3 are read in onResume from the "newHeaderString" argument to choose the header
	 * title; 1 and 2 are also matched against getRequestCode() in the item click listener.
	 */
	public static final int REQUEST_CODE_STATION_HOME = 1;
	public static final int REQUEST_CODE_STATION_WORK = 2;
	public static final int REQUEST_CODE_GET_ME_HOME = 3;
	/**
	 * List mode values, stored under "pref_stationpicker_mode". The postcode mode (5) has no radio
	 * button of its own and maps to the All button; the nearest button sets CURRENT (6), while
	 * NEAREST (2) is only tested when location providers are off.
	 */
	public static final int STATION_LIST_MODE_ALL = 1;
	public static final int STATION_LIST_MODE_POSTCODE = 5;
	private static final int STATION_LIST_MODE_NEAREST = 2;
	public static final int STATION_LIST_MODE_FAVOURITES = 3;
	public static final int STATION_LIST_MODE_RECENT = 4;
	public static final int STATION_LIST_MODE_CURRENT = 6;
	/**
	 * Set from the "mode" argument. Only MODE_POSTCODE_ENABLED lets a typed postcode be picked;
	 * the other values show an explanatory panel instead.
	 */
	public static final int MODE_STATIONONLY = 1;
	public static final int MODE_POSTCODE_ENABLED = 2;
	public static final int MODE_POSTCODE_DISABLED = 3;
	public static final int MODE_POSTCODE_VIA = 4;

	private EditText stationSearchEditText;
	private View stationPickerView;
	/**
	 * Static, written by the global layout listener and read by the scroll listener and
	 * isKeyboardVisible().
	 */
	private static boolean isKeyboardVisible;
	private ListView stationList;
	/**
	 * Copy of the search box text, refreshed in afterTextChanged and used by every postcode check
	 * and by onPostcodeEntered.
	 */
	private String stationSearchText = "";
	private RadioGroup stationListModeRadioGroup;
	/**
	 * Static, so it is shared by every instance and by setDefaultStationMode and
	 * setNearestStationMode; onActivityCreated and onResume reload it from preferences.
	 */
	private static int stationListMode = STATION_LIST_MODE_CURRENT;
	private Geolocator geolocator;
	private Location currentLocation;
	private NREWebService currentWebServiceCall;
	/**
	 * Attached only after the initial check in onActivityCreated, so that first check runs no
	 * search; later checks run applyStationListMode.
	 */
	private RadioGroup.OnCheckedChangeListener stationListModeRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			applyStationListMode(checkedId);
		}
	};
	private ProgressDialog progressDialog;
	private boolean nreOnly;
	/**
	 * Height of the tab's content view, read once in onActivityCreated; the layout listener
	 * compares it with the picker's height to infer the keyboard.
	 */
	private int contentHeight;
	private int headerHeight;
	/**
	 * Search text received in the arguments; used as the "searchText" result extra when the box is
	 * empty at pick time.
	 */
	private String enteredSearchText;
	private int mode = MODE_STATIONONLY;
	/**
	 * When set, the next startGeoLocationSearch call clears it and returns early, unless
	 * forceGeoSearchAfterResetCancel is also set.
	 */
	private boolean doNotGeoSearchAgain;
	private Station filterStation;
	/**
	 * When set, the next onResume uses the All mode instead of the stored one and clears this
	 * flag.
	 */
	private boolean forceStationSearch;
	private boolean forceGeoSearchAfterResetCancel;
	private boolean noBackAction;
	/**
	 * Set when the geolocator could not start; the next onResume then re-checks the nearest button
	 * so geolocation is tried again.
	 */
	private boolean shouldTryGeoFirst = false;

	public StationPickerActivity() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// Without a container there is nowhere to attach the layout, so no view is created.
		if (container == null) {
			return null;
		}

		myView = inflater.inflate(R.layout.station_picker, container, false);

		// Runs on each view creation until the flag is set: a non-empty station table marks the
		// database as upgraded, and an empty one triggers upgradeDatabase.
		if (!DatabaseConstants.isDatabaseUpgraded()) {
			if (NREApp.getDatabase().countStations() > 0) {
				DatabaseConstants.setDatabaseUpgraded(true);
			} else {
				NREApp.getDatabase().upgradeDatabase();
			}
		}

		return myView;
	}

	@Override
	public Map<String, String> getExtraValues() {
		// No extra values; a new empty map is returned on each call.
		return new HashMap<String, String>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.d(TAG, "onActivityCreated();");

		super.onActivityCreated(savedInstanceState);

		stationList = (ListView) findViewById(R.id.stationList);
		stationList.setOnItemClickListener(new StationListOnClickListener());
		stationList.setOnScrollListener(new StationListOnScrollListener());
		geolocator = new Geolocator();
		geolocator.setLocatorListener(locatorListener);
		stationSearchLayout = findViewById(R.id.stationSearchLayout);
		stationListModeRadioGroup = (RadioGroup) findViewById(R.id.stationListModeRadioGroup);

		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("NrePrefsFile", 0);
		// Defaults to CURRENT, so a first run opens on the nearest-stations list.
		stationListMode = sharedPreferences.getInt("pref_stationpicker_mode", STATION_LIST_MODE_CURRENT);

		// With both the GPS and network providers off, nearest modes fall back to All so that no
		// location search is attempted.
		if (isLocationDisabled()) {
			if (stationListMode == STATION_LIST_MODE_NEAREST || stationListMode == STATION_LIST_MODE_CURRENT) {
				stationListMode = STATION_LIST_MODE_ALL;
			}
		}

		// Postcode mode checks the All button because postcodes are typed into the All search box;
		// NEAREST (2) has no case and leaves the group as it is.
		switch (stationListMode) {
		case STATION_LIST_MODE_ALL:
			stationListModeRadioGroup.check(R.id.allRadioButton);
			break;
		case STATION_LIST_MODE_FAVOURITES:
			stationListModeRadioGroup.check(R.id.favouritesRadioButton);
			break;
		case STATION_LIST_MODE_POSTCODE:
			stationListModeRadioGroup.check(R.id.allRadioButton);
			break;
		case STATION_LIST_MODE_RECENT:
			stationListModeRadioGroup.check(R.id.recentRadioButton);
			break;
		case STATION_LIST_MODE_CURRENT:
			stationListModeRadioGroup.check(R.id.nearestRadioButton);
			break;
		}

		stationListModeRadioGroup.setOnCheckedChangeListener(stationListModeRadioGroupOnCheckedChangeListener);

		stationSearchEditText = (EditText) findViewById(R.id.stationSearchEditText);
		stationSearchEditText.addTextChangedListener(new StationTextWatcher());
		stationSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// On Next or Done the keyboard is hidden; a postcode is picked only when no
				// station rows are listed, the text is a full postcode and the arguments enabled
				// postcodes. Returning false lets the default editor handling continue.
				if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(stationSearchEditText.getWindowToken(), 0);

					if (stationList.getCount() == 0) {
						if (PostcodeUtils.isPostcode(stationSearchText)) {
							if (mode == MODE_POSTCODE_ENABLED) {
								onPostcodeEntered();
							}
						}
					}
				}

				return false;
			}
		});

		// Setting the text fires StationTextWatcher, which recomputes the mode from the text and
		// calls updateList.
		stationSearchEditText.setText("");

		// Tapping the found-postcode row returns the typed postcode, like Done in the editor.
		findViewById(R.id.layoutPostcodeFound).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onPostcodeEntered();
			}
		});

		headerHeight = getResources().getDimensionPixelOffset(R.dimen.header_height);
		contentHeight = getActivityInTab().findViewById(R.id.content).getHeight();
		stationPickerView = findViewById(R.id.stationPickerView);

		// Resize the picker to the visible area so the soft keyboard does not
		// hide the UI.
		stationPickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// r will be populated with the coordinates of your view
						// that area still visible.
						stationPickerView.getWindowVisibleDisplayFrame(r);

						// Visible height minus the header: a visible frame from top 50 to bottom
						// 1850 with a 150 header gives 1650.
						int newLayoutHeight = r.bottom - r.top - headerHeight;

						final ViewGroup.LayoutParams layoutParams = stationPickerView.getLayoutParams();
						// setLayoutParams requests a new layout, which fires this listener again;
						// changing only on a difference stops that repeating.
						if (layoutParams.height != newLayoutHeight) {
							layoutParams.height = newLayoutHeight;
							stationPickerView.setLayoutParams(layoutParams);
						}

						// The keyboard is taken as visible whenever the picker height differs from
						// the content height read at creation: with contentHeight 1650, a computed
						// 1650 gives false, while a keyboard shrinking the frame bottom to 1100
						// gives 900 and true.
						isKeyboardVisible = !(contentHeight == layoutParams.height); 
					}
				});

		findViewById(R.id.stationPickerView).requestFocus();

	}

	@Override
	public void onBackPressed() {
		// With noBackAction set, the default back handling is skipped and the user goes to the My
		// Travel tab, or to a new MyTravelActivity when no HomeActivity instance exists.
		if (!noBackAction) {
			super.onBackPressed();
		}

		if (noBackAction) {
			Logger.v(TAG, "onBackPressed();");

			HomeActivity homeActivity = HomeActivity.getInstance();
			if (homeActivity != null) {
				homeActivity.clickMyTravelTab(getView());
			} else {
				Intent intent = new Intent(getApplicationContext(), MyTravelActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume() {
		Logger.v(TAG, "onResume();");

		
		// Without a database the app is killed and super.onResume is not called.
		if (NREApp.getDatabase() == null) {
			Logger.d(TAG, "Exiting application");
			killApp();
			return;
		}
		
		// Reset on every resume, so it holds only while the current arguments ask for it.
		noBackAction = false;
		
		Bundle bundle = getArguments();

		if (bundle != null) {
			nreOnly = bundle.getBoolean("nreOnly", false);
			mode = bundle.getInt("mode", MODE_STATIONONLY);
			noBackAction = bundle.getBoolean("noBackAction", false);

			// The argument holds one of the request codes 1 to 3; another value leaves the header
			// unchanged, and an absent value (-1) shows the generic title.
			final int newHeaderId = bundle.getInt("newHeaderString", -1);
			if (newHeaderId != -1) {
				switch (newHeaderId) {
				case StationPickerActivity.REQUEST_CODE_STATION_HOME:
					setHeaderTitle(R.string.find_home_station);
					break;
				case StationPickerActivity.REQUEST_CODE_STATION_WORK:
					setHeaderTitle(R.string.find_work_station);
					break;
				case StationPickerActivity.REQUEST_CODE_GET_ME_HOME:
					setHeaderTitle(R.string.find_your_home_station);
					break;
				}
			} else {
				setHeaderTitle(R.string.find_a_station);
			}
		} else {
			// With no arguments, all stations are listed and postcodes are accepted.
			nreOnly = false;
			mode = MODE_POSTCODE_ENABLED;
		}

		if (mode == MODE_POSTCODE_ENABLED) {
			stationSearchEditText.setHint("Station or postcode");
		} else {
			stationSearchEditText.setHint("Station");
		}



		// Overrides the stored mode for this resume only.
		if (forceStationSearch) {
			stationListMode = STATION_LIST_MODE_ALL;
			forceStationSearch = false;
		} else {
			// Get previous value from shared preferences
			SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("NrePrefsFile", 0);
			stationListMode = sharedPreferences.getInt("pref_stationpicker_mode", STATION_LIST_MODE_CURRENT);

			if (isLocationDisabled()) {
				if (stationListMode == STATION_LIST_MODE_NEAREST || stationListMode == STATION_LIST_MODE_CURRENT) {
					stationListMode = STATION_LIST_MODE_ALL;
				}
			} else if (shouldTryGeoFirst) {
				shouldTryGeoFirst = false;
				stationListModeRadioGroup.check(R.id.nearestRadioButton);
			}
		}

		switch (stationListMode) {
		case STATION_LIST_MODE_ALL:
			stationListModeRadioGroup.check(R.id.allRadioButton);
			break;
		case STATION_LIST_MODE_FAVOURITES:
			stationListModeRadioGroup.check(R.id.favouritesRadioButton);
			break;
		case STATION_LIST_MODE_POSTCODE:
			stationListModeRadioGroup.check(R.id.allRadioButton);
			break;
		case STATION_LIST_MODE_RECENT:
			stationListModeRadioGroup.check(R.id.recentRadioButton);
			break;
		case STATION_LIST_MODE_CURRENT:
			stationListModeRadioGroup.check(R.id.nearestRadioButton);
			break;
		}

		// Runs the search for whichever button is checked, because check() on an already checked
		// button does not call the listener.
		applyStationListMode(stationListModeRadioGroup.getCheckedRadioButtonId());

		// In All mode a "searchText" argument re-runs the filter with that text and keeps it for
		// the result, while the search box itself stays empty.
		if (stationListMode == STATION_LIST_MODE_ALL) {
			if (bundle != null) {
				final String searchText = bundle.getString("searchText");

				if (searchText != null) {
					enteredSearchText = searchText;
					updateListFromString(searchText);
				}
			}
		}

		// Cleared after the searches above have used it.
		filterStation = null;

		super.onResume();
	}

	private class StationListOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			// The position indexes the result from the most recent updateList or
			// updateListFromString call, the one whose adapter is on the list.
			final Station station = stationSearchResult.getItemAtPosition(position);

			Logger.v(TAG, "Station picked: _id=" + station.getId() + "; stationName=" + station.getName() + "; CRS=" + station.getCRS());

			// Read before saving so that the widget's home and work picks can unsave the station
			// being replaced.
			final Station currentHomeStation = NREApp.getDatabase().getHomeStation();
			final Station currentWorkStation = NREApp.getDatabase().getWorkStation();

			// The widget's home and work picks (14, 15) unsave the current home or work station
			// before saving the new one. The favourite stations screen checks and saves its own
			// home, work (1, 2) and favourite picks, so 1 and 2 only send the Firebase event, as
			// 14 and 15 do. Every other pick, a via or favourite one (3 to 5) too, is saved as
			// recent (3).
			final int code = getRequestCode();
			switch (code) {
			case StationPickerActivity.REQUEST_CODE_STATION_HOME:
			case WidgetSettingsFragment.REQUEST_CODE_WIGET_SELECTION_STATION_HOME:
				if (code == WidgetSettingsFragment.REQUEST_CODE_WIGET_SELECTION_STATION_HOME) {
					updateStationDetails(true, station, currentHomeStation, Station.TYPE_HOME);
				}
				FirebaseHelper.getInstance().sendHomeStationEvent(station);
				break;
			case StationPickerActivity.REQUEST_CODE_STATION_WORK:
			case WidgetSettingsFragment.REQUEST_CODE_WIGET_SELECTION_STATION_WORK:
				if (code == WidgetSettingsFragment.REQUEST_CODE_WIGET_SELECTION_STATION_WORK) {
					updateStationDetails(true, station, currentWorkStation, Station.TYPE_WORK);
				}
				FirebaseHelper.getInstance().sendWorkStationEvent(station);
				break;
			default:
				updateStationDetails(false, station, null, Station.TYPE_RECENT);
				break;
			}

			Intent intent = new Intent();
			intent.putExtra("resultCode", RESULT_OK);
			intent.putExtra("pickedStation", station);

			// An empty box, as after a search driven by the "searchText" argument, falls back to
			// enteredSearchText.
			String searchText = stationSearchEditText.getText().toString();
			if (searchText.equalsIgnoreCase("")) {
				searchText = enteredSearchText;
			}
			intent.putExtra("searchText", searchText);

			setResult(RESULT_OK, intent);

			// Hidden before finish so the keyboard does not stay open over the calling screen.
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(stationSearchEditText.getWindowToken(), 0);

			finish();
		}
	}

	@Override
	public String getAdUnitId() {
		return null;
	}

	/**
	 * Drops the adapter and result together, so clicks and isStationListAdapterNullOrEmpty see no
	 * stale list.
	 */
	private void clearList() {
		stationList.setAdapter(null);
		stationListAdapter = null;
		stationSearchResult = null;
	}

	private class StationTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable editable) {
			// Every edit recomputes the mode from the text: a full or partial postcode selects the
			// postcode panel, anything else the All search, and updateList then redraws.
			stationSearchText = editable.toString();
			if (PostcodeUtils.isPostcode(stationSearchText)) {
				Logger.v(TAG, "Postcode detected; stationSearchEditText=" + stationSearchText);
				stationListMode = STATION_LIST_MODE_POSTCODE;
			} else if (PostcodeUtils.isPartialPostcode(stationSearchText)) {
				Logger.v(TAG, "Partial postcode detected; stationSearchEditText=" + stationSearchText);
				stationListMode = STATION_LIST_MODE_POSTCODE;
			} else {
				stationListMode = STATION_LIST_MODE_ALL;
			}

			updateList();
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	}

	/**
	 * The live search result and its adapter: the click listener reads stations from the result,
	 * and the emptiness checks read the adapter.
	 */
	private IStationSearchResult stationSearchResult = null;
	private ListAdapter stationListAdapter;

	/**
	 * Searches all stations with the given string instead of the box text, leaving stationListMode
	 * unchanged. Its only call, in onResume, happens in All mode, so the focus request at the end
	 * is skipped there.
	 */
	private void updateListFromString(String string) {
		clearList();
		clearList();
		StationSearchAll stationSearch = new StationSearchAll();
		stationSearch.setFilter(string);
		stationSearch.setNreOnly(nreOnly);
		stationSearch.setFilterStation(filterStation);

		// Sets focus neighbours for key navigation from the list and from the empty-list view to
		// the radio buttons.
		stationList.setNextFocusLeftId(R.id.recentRadioButton);
		stationList.setNextFocusRightId(R.id.nearestRadioButton);
		stationList.setNextFocusUpId(R.id.nearestRadioButton);

		findViewById(R.id.emptyStations).setNextFocusLeftId(R.id.recentRadioButton);
		findViewById(R.id.emptyStations).setNextFocusRightId(R.id.nearestRadioButton);
		findViewById(R.id.emptyStations).setNextFocusUpId(R.id.allRadioButton);

		findViewById(R.id.stationListPostcodeLayout).setVisibility(View.GONE);
		findViewById(R.id.emptyStations).setVisibility(View.GONE);

		// A null result leaves the list cleared and the empty-list view hidden.
		stationSearchResult = stationSearch.search();
		if (stationSearchResult == null) {
			Logger.v(TAG, "StationSearch: Result is null");
			return;
		}
		stationListAdapter = stationSearchResult.getStationPickerListAdapter(getApplicationContext());
		setListAdapter(stationListAdapter);
		if (stationListMode != STATION_LIST_MODE_ALL) {
			stationList.requestFocus(View.FOCUS_DOWN);
		}
	}

	/**
	 * Builds the StationSearch for the current mode, sets focus neighbours and hides the postcode
	 * panel, then runs the search in the shared tail and installs the adapter through
	 * setListAdapter. Postcode mode returns early with the postcode panel and no search. The
	 * default branch, reached by modes with no case such as NEAREST (2), searches all stations
	 * with the box text.
	 */
	private void updateList() {
		StationSearch stationSearch;

		clearList();

		final String searchText = stationSearchEditText.getText().toString();

		clearList();

		switch (stationListMode) {
		case STATION_LIST_MODE_ALL: {
			StationSearchAll allSearch = new StationSearchAll();
			stationSearch = allSearch;
			allSearch.setFilter(searchText);
			allSearch.setNreOnly(nreOnly);
			allSearch.setFilterStation(filterStation);

			stationList.setNextFocusLeftId(R.id.recentRadioButton);
			stationList.setNextFocusRightId(R.id.nearestRadioButton);
			stationList.setNextFocusUpId(R.id.nearestRadioButton);

			findViewById(R.id.emptyStations).setNextFocusLeftId(R.id.recentRadioButton);
			findViewById(R.id.emptyStations).setNextFocusRightId(R.id.nearestRadioButton);
			findViewById(R.id.emptyStations).setNextFocusUpId(R.id.allRadioButton);

			findViewById(R.id.stationListPostcodeLayout).setVisibility(View.GONE);
			findViewById(R.id.emptyStations).setVisibility(View.GONE);
			break;
		}
		case STATION_LIST_MODE_CURRENT: {
			StationSearchByGeolocation geolocationSearch = new StationSearchByGeolocation();
			stationSearch = geolocationSearch;
			// Location, NRE-only and filter settings are applied only once locatorListener has
			// stored a location.
			if (currentLocation != null) {
				geolocationSearch.setLocation(currentLocation);
				geolocationSearch.setNreOnly(nreOnly);
				geolocationSearch.setFilterStation(filterStation);
			}

			stationList.setNextFocusLeftId(R.id.allRadioButton);
			stationList.setNextFocusRightId(R.id.favouritesRadioButton);
			stationList.setNextFocusUpId(R.id.nearestRadioButton);

			findViewById(R.id.emptyStations).setNextFocusLeftId(R.id.allRadioButton);
			findViewById(R.id.emptyStations).setNextFocusRightId(R.id.favouritesRadioButton);
			findViewById(R.id.emptyStations).setNextFocusUpId(R.id.nearestRadioButton);

			findViewById(R.id.stationListPostcodeLayout).setVisibility(View.GONE);
			break;
		}
		case STATION_LIST_MODE_FAVOURITES: {
			StationSearchFavourites favouritesSearch = new StationSearchFavourites();
			stationSearch = favouritesSearch;
			favouritesSearch.setNreOnly(nreOnly);
			favouritesSearch.setFilterStation(filterStation);

			stationList.setNextFocusLeftId(R.id.nearestRadioButton);
			stationList.setNextFocusUpId(R.id.favouritesRadioButton);
			stationList.setNextFocusRightId(R.id.recentRadioButton);

			findViewById(R.id.emptyStations).setNextFocusLeftId(R.id.nearestRadioButton);
			findViewById(R.id.emptyStations).setNextFocusRightId(R.id.recentRadioButton);
			findViewById(R.id.emptyStations).setNextFocusUpId(R.id.favouritesRadioButton);

			findViewById(R.id.stationListPostcodeLayout).setVisibility(View.GONE);
			break;
		}
		// No search runs while a postcode is typed: the list is emptied and the postcode panel
		// explains what happens next.
		case STATION_LIST_MODE_POSTCODE:
			stationSearchResult = null;
			stationListAdapter = null;
			stationList.setAdapter(null);
			findViewById(R.id.emptyStations).setVisibility(View.GONE);
			showStationListPostcodeLayout();
			return;
		case STATION_LIST_MODE_RECENT: {
			StationSearchRecent recentSearch = new StationSearchRecent();
			stationSearch = recentSearch;
			recentSearch.setNreOnly(nreOnly);
			recentSearch.setFilterStation(filterStation);

			stationList.setNextFocusLeftId(R.id.favouritesRadioButton);
			stationList.setNextFocusRightId(R.id.recentRadioButton);
			stationList.setNextFocusUpId(R.id.recentRadioButton);

			findViewById(R.id.emptyStations).setNextFocusLeftId(R.id.favouritesRadioButton);
			findViewById(R.id.emptyStations).setNextFocusRightId(R.id.recentRadioButton);
			findViewById(R.id.emptyStations).setNextFocusUpId(R.id.recentRadioButton);

			findViewById(R.id.stationListPostcodeLayout).setVisibility(View.GONE);
			break;
		}
		default: {
			StationSearchAll allSearch = new StationSearchAll();
			stationSearch = allSearch;
			allSearch.setFilter(searchText);
			allSearch.setNreOnly(nreOnly);
			allSearch.setFilterStation(filterStation);

			stationList.setNextFocusLeftId(R.id.allRadioButton);
			stationList.setNextFocusRightId(R.id.favouritesRadioButton);
			stationList.setNextFocusUpId(R.id.nearestRadioButton);

			findViewById(R.id.emptyStations).setNextFocusLeftId(R.id.allRadioButton);
			findViewById(R.id.emptyStations).setNextFocusRightId(R.id.favouritesRadioButton);
			findViewById(R.id.emptyStations).setNextFocusUpId(R.id.nearestRadioButton);

			stationSearchResult = stationSearch.search();
			if (stationSearchResult != null) {
				stationListAdapter = stationSearchResult.getStationPickerListAdapter(getApplicationContext());
			}
			stationList.setAdapter(stationListAdapter);

			findViewById(R.id.stationListPostcodeLayout).setVisibility(View.GONE);
			break;
		}
		}

		// A null result leaves the list as clearList left it, with the empty-list view unchanged.
		stationSearchResult = stationSearch.search();
		if (stationSearchResult == null) {
			Logger.v(TAG, "StationSearch: Result is null");
			return;
		}
		stationListAdapter = stationSearchResult.getStationPickerListAdapter(getApplicationContext());
		setListAdapter(stationListAdapter);
		// Focus moves into the list for every mode except All, where it stays in the search box
		// while the user types.
		if (stationListMode != STATION_LIST_MODE_ALL) {
			stationList.requestFocus(View.FOCUS_DOWN);
		}
	}

	/**
	 * Hides the postcode sub-layouts, then shows the one chosen by the mode argument. With
	 * postcodes enabled, a full postcode shows the found row with the text in upper case, and a
	 * partial one shows progress text.
	 */
	private void showStationListPostcodeLayout() {
		findViewById(R.id.layoutPostcodePartial).setVisibility(View.GONE);
		findViewById(R.id.layoutPostcodeFound).setVisibility(View.GONE);
		findViewById(R.id.layoutPostcodeError1).setVisibility(View.GONE);
		findViewById(R.id.layoutPostcodeError2).setVisibility(View.GONE);

		if (mode == MODE_STATIONONLY) {
			findViewById(R.id.layoutPostcodeError2).setVisibility(View.VISIBLE);
		} else if (mode == MODE_POSTCODE_DISABLED) {
			findViewById(R.id.layoutPostcodeError1).setVisibility(View.VISIBLE);
		} else if (mode == MODE_POSTCODE_VIA) {
			findViewById(R.id.layoutPostcodeError3).setVisibility(View.VISIBLE);
		} else if (mode == MODE_POSTCODE_ENABLED) {
			if (PostcodeUtils.isPostcode(stationSearchText)) {
				findViewById(R.id.layoutPostcodeFound).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.postcodeText)).setText(stationSearchText.toUpperCase());
			} else if (PostcodeUtils.isPartialPostcode(stationSearchText)) {
				final TextView textView = (TextView) findViewById(R.id.postcodePartialText);
				findViewById(R.id.layoutPostcodePartial).setVisibility(View.VISIBLE);

				// Spaces are ignored in the length: a partial entry of 8 characters once spaces
				// are removed shows the invalid icon and "Postcode not valid", while 7 or fewer
				// shows "Please keep typing...".
				if (stationSearchText.replace(" ", "").length() > 7) {
					findViewById(R.id.invalidPostcodeImage).setVisibility(View.VISIBLE);
					textView.setText("Postcode not valid");
				} else {
					findViewById(R.id.invalidPostcodeImage).setVisibility(View.INVISIBLE);
					textView.setText("Please keep typing...");
				}

			}
		}

		// The panel container is shown whichever sub-layout was chosen.
		findViewById(R.id.stationListPostcodeLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * Saves with saveType 3 and removes nothing. Unlike the list click listener, it adds no
	 * searchText extra.
	 */
	public void onListItemClick(ListView listView, View view, int position, long id) {
		final Station station = stationSearchResult.getItemAtPosition(position);

		Logger.v(TAG, "Station picked: _id=" + station.getId() + "; stationName=" + station.getName() + "; CRS=" + station.getCRS());

		// Saved as a recent station with -1 as the last argument, the same call the click
		// listener's default branch makes through updateStationDetails.
		NREApp.getDatabase().saveStation(station, null, Station.TYPE_RECENT, -1);

		Intent intent = new Intent();
		intent.putExtra("resultCode", RESULT_OK);
		intent.putExtra("pickedStation", station);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class StationListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			// Any change of scroll state closes the keyboard when the layout listener last saw it
			// open, so the list is not partly hidden while scrolling.
			if (isKeyboardVisible) {
				hideKeyboard();
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}

	/**
	 * Maps a radio button to a mode, shows the search box only for All, runs that mode's list
	 * update and then stores the mode. For All, the text decides between All and postcode mode, so
	 * postcode mode can be stored and later reopens on the All button. Nearest clears the list and
	 * waits for a location instead of searching at once.
	 */
	public void applyStationListMode(int checkedId) {
		switch (checkedId) {	
		case R.id.allRadioButton:
			if (PostcodeUtils.isPostcode(stationSearchText)) {
				Logger.v(TAG, "Postcode detected; stationSearchEditText=" + stationSearchText);
				stationListMode = STATION_LIST_MODE_POSTCODE;
			} else if (PostcodeUtils.isPartialPostcode(stationSearchText)) {
				Logger.v(TAG, "Partial postcode detected; stationSearchEditText=" + stationSearchText);
				stationListMode = STATION_LIST_MODE_POSTCODE;
			} else {
				stationListMode = STATION_LIST_MODE_ALL;
			}
			stationSearchLayout.setVisibility(View.VISIBLE);
			updateList();

			// The keyboard opens in All mode when the search produced no adapter or no rows,
			// inviting the user to type.
			if (isStationListAdapterNullOrEmpty()) {
				showKeyboard();
			}
			break;
		case R.id.nearestRadioButton:
			hideKeyboard();
			stationListMode = STATION_LIST_MODE_CURRENT;
			stationSearchLayout.setVisibility(View.GONE);
			clearList();
			startGeoLocationSearch();
			break;
		case R.id.favouritesRadioButton:
			hideKeyboard();
			stationListMode = STATION_LIST_MODE_FAVOURITES;
			stationSearchLayout.setVisibility(View.GONE);
			updateList();
			break;
		case R.id.recentRadioButton:
			hideKeyboard();
			stationListMode = STATION_LIST_MODE_RECENT;
			stationSearchLayout.setVisibility(View.GONE);
			updateList();
			break;
		}

		// Runs for every call, including an id with no case, which stores the current mode
		// unchanged.
		persistStationModeInSharedPreferences();
	}

	/**
	 * Static so the static mode setters can use it, hence the application context instead of the
	 * fragment's; commit writes synchronously.
	 */
	private static void persistStationModeInSharedPreferences() {
		SharedPreferences sharedPreferences = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", 0);

		// Persist last mode
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("pref_stationpicker_mode", stationListMode);
		editor.commit();
	}

	@Override
	public void onPause() {
		// Stops location updates so no location arrives while paused, and closes the progress
		// dialog and keyboard.
		geolocator.stopListening();
		hideProgressDialog();
		hideKeyboard();
		super.onPause();
	}

	/**
	 * Returns a Station holding only the postcode, upper-cased with spaces removed ("ab1 2cd"
	 * becomes "AB12CD") and flagged as a postcode. Nothing is saved to the database and no
	 * "searchText" extra is added.
	 */
	public void onPostcodeEntered() {
		Station station = new Station();
		station.setPostcode(stationSearchText.toUpperCase().replace(" ", ""));
		station.setPostcodeMode(true);

		Logger.v(TAG, "Station picked: postcode=" + station.getPostcode());

		Intent intent = new Intent();
		intent.putExtra("resultCode", RESULT_OK);
		intent.putExtra("pickedStation", station);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void startGeoLocationSearch() {
		// Without location permission, permission is requested unless HelperMessageActivity
		// reports it was already denied.
		if (PermissionManager.isLocationPermissionGranted(getActivityInTab())) {
			// The block flag is consumed here: after a Back in the helper, the next nearest tap
			// clears it and returns with no search, and a following tap searches. With
			// forceGeoSearchAfterResetCancel set by Try again, both flags are cleared and the
			// search goes ahead.
			if (doNotGeoSearchAgain) {
				doNotGeoSearchAgain = false;
				if (!forceGeoSearchAfterResetCancel) {
					return;
				}
				forceGeoSearchAfterResetCancel = false;
			}

			// An active geolocator already has a dialog and a pending callback, so a second start
			// is skipped.
			if (geolocator.isListening()) {
				return;
			}

			findViewById(R.id.emptyStations).setVisibility(View.GONE);

			// The dialog is cancellable; cancelling it in nearest mode stops the geolocator and
			// shows the empty-list view.
			buildProgressDialog();
			progressDialog.setMessage("Waiting for geolocation. Please wait...");
			progressDialog.show();

			// When listening cannot start, the first-time flag is cleared as well, so a later
			// network-only case goes straight to the helper screen.
			if (!geolocator.startListening(getApplicationContext())) {
				SharedPreferences sharedPreferences = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", 0);
				final boolean firstTimeForThis = sharedPreferences.getBoolean("pref_station_picker_wifi_but_no_gps_first_time", true);
	
				if (firstTimeForThis) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("pref_station_picker_wifi_but_no_gps_first_time", false);
					editor.commit();
				}
				
				showErrorMessage();
				shouldTryGeoFirst = true;
				return;
			}
			
			// Network provider on but GPS off: the first time, the picker switches to the All list
			// without a message; the check fires applyStationListMode. Later times show the helper
			// and block the next automatic search. The geolocator was started above, and
			// locatorListener refreshes the list only while the mode is still nearest.
			if (isLocationEnabledButNoGPS()) {
				SharedPreferences sharedPreferences = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", 0);
				final boolean firstTimeForThis = sharedPreferences.getBoolean("pref_station_picker_wifi_but_no_gps_first_time", true);
	
				if (firstTimeForThis) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("pref_station_picker_wifi_but_no_gps_first_time", false);
					editor.commit();
										
					stationListModeRadioGroup.check(R.id.allRadioButton);
					doNotGeoSearchAgain = false;
					forceGeoSearchAfterResetCancel = false;
					lastClickedTryAgain = false;
					shouldTryGeoFirst = false;
					hideProgressDialog();
					return;
				} else {
					showErrorMessage();
					doNotGeoSearchAgain = true;
					forceGeoSearchAfterResetCancel = false;
					lastClickedTryAgain = false;
				}
			}
		} else {
			if (!HelperMessageActivity.isLocationPermissionDenied())
				PermissionManager.requestLocationPermission(getActivity().getParent(), PermissionCode.LOCATION);
		}
	}
	
	/**
	 * Change the shared mode and store it for the next onActivityCreated or onResume; the radio
	 * buttons of a live picker are not touched.
	 */
	public static void setDefaultStationMode() {
		stationListMode = STATION_LIST_MODE_ALL;
		persistStationModeInSharedPreferences();
	}
	public static void setNearestStationMode() {
		stationListMode = STATION_LIST_MODE_CURRENT;
		persistStationModeInSharedPreferences();		
	}

	/**
	 * Records whether the helper's last answer was Try again; cleared by startGeoLocationSearch on
	 * network-only outcomes.
	 */
	private boolean lastClickedTryAgain = false;
	
	/**
	 * Closes the progress dialog and opens the no-GPS helper; its answer comes back in
	 * onActivityResult under REQUEST_CODE_NO_GPS.
	 */
	private void showErrorMessage() {
		hideProgressDialog();
		Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
		intent.putExtra("layoutId", R.layout.helpermessage_nogps);
		startActivityForResult(intent, REQUEST_CODE_NO_GPS);
	}

	public static final int REQUEST_CODE_NO_GPS = 9;
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		Logger.d(TAG, "onActivityResult();");

		// Only a RESULT_OK answer from the no-GPS helper is handled, read from its "buttonClicked"
		// extra.
		if (resultCode == Activity.RESULT_OK) {
			// From GPS helper
			if (REQUEST_CODE_NO_GPS == requestCode) {
				final Bundle bundle = data.getExtras();
				final int buttonClicked = bundle.getInt("buttonClicked");
				boolean doUpdate = false;
				switch (buttonClicked) {		
				case HelperMessageActivity.BUTTON_TRY_AGAIN:
					doNotGeoSearchAgain = false;
					forceGeoSearchAfterResetCancel = true;
					lastClickedTryAgain = true;
					doUpdate = true;
					break;
				// Back blocks the next automatic location search and checks All, which through the
				// listener lists all stations and stores that mode.
				case HelperMessageActivity.BUTTON_BACK:
					lastClickedTryAgain = false;
					doNotGeoSearchAgain = true;
					doUpdate = false;
					findViewById(R.id.emptyStations).setVisibility(View.GONE);
					stationListModeRadioGroup.check(R.id.allRadioButton);
					break;
				}
				
				// Try again restarts the search with the force flag set, so the
				// doNotGeoSearchAgain gate in startGeoLocationSearch lets it through.
				if (doUpdate) {
					doNotGeoSearchAgain = false;
					forceGeoSearchAfterResetCancel = true;
					startGeoLocationSearch();
				}

			}
		}
		
	}

	/**
	 * Creates a new spinner dialog on each call and replaces the field; callers set their own
	 * message before showing it. Cancelling it by BACK or an outside touch stops location
	 * listening in nearest mode, and otherwise interrupts any pending web service call.
	 */
	private void buildProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading. Please wait...");
		// Cancelable with the BACK key and by touching outside the dialog
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (stationListMode == StationPickerActivity.STATION_LIST_MODE_CURRENT) {
					geolocator.stopListening();
					findViewById(R.id.emptyStations).setVisibility(View.VISIBLE);
				} else if (currentWebServiceCall != null) {
					currentWebServiceCall.interrupt();
					currentWebServiceCall = null;
				}
			}
		});

		this.progressDialog = progressDialog;
	}

	/**
	 * Dismisses and forgets the dialog; exceptions from dismiss are ignored.
	 */
	private void hideProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				// Failures while dismissing are ignored
			}
		}
	}

	/**
	 * When removePrevious is set, the previous station is unsaved under the same saveType before the
	 * new one is saved.
	 */
	private void updateStationDetails(final boolean removePrevious, final Station station, final Station previousStation, final int saveType) {
		// The previous station is unsaved under the same saveType, so only the new home or work
		// station remains.
		if (removePrevious) {
			NREApp.getDatabase().unsaveStation(previousStation, null, saveType);
		}
		
		NREApp.getDatabase().saveStation(station, null, saveType, -1);
	}

	private void showKeyboard() {
		Logger.v(TAG, "show keyboard");

		Toast.makeText(getApplicationContext(), "Show keyboard", Toast.LENGTH_SHORT);

		// toggleSoftInput with SHOW_IMPLICIT asks for the keyboard, and focusing the search box
		// directs the typing there.
		final InputMethodManager inputMethodManager = (InputMethodManager) getActivityInTab().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// toggle the soft keyboard on
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		stationSearchEditText.requestFocus();
	}

	private boolean isStationListAdapterNullOrEmpty() {
		// True after clearList, after a search returned null, or when the search found no rows.
		return (stationListAdapter == null) || stationListAdapter.isEmpty();
	}

	private View stationSearchLayout;
	private void hideKeyboard() {
		// Uses the search box's window token, which closes the keyboard whichever view has focus
		// in that window.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(stationSearchEditText.getWindowToken(), 0);
	}

	public static boolean isKeyboardVisible() {
		return isKeyboardVisible;
	}

	/**
	 * Installs the adapter and then sets the empty-list view. It stays hidden when rows exist, or
	 * in All mode with an empty search box, so the blank start screen shows no message. It shows
	 * otherwise, for example favourites with none saved or All text that matches nothing. The box
	 * text is checked, not the string passed to updateListFromString.
	 */
	private void setListAdapter(ListAdapter adapter) {
		stationList.setAdapter(adapter);

		if (isStationListAdapterNullOrEmpty()) {
			if (stationListMode == STATION_LIST_MODE_ALL && stationSearchEditText.getText().toString().equals("")) {
				findViewById(R.id.emptyStations).setVisibility(View.GONE);

			} else {
				findViewById(R.id.emptyStations).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.emptyStations).setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the Geolocator: it closes the dialog and stores the location. A null location
	 * opens the no-GPS helper and blocks the next automatic search. The list is refreshed only
	 * while the mode is still nearest, so a late location does not replace another mode's list.
	 */
	private Geolocator.LocatorListener locatorListener = new Geolocator.LocatorListener() {
		@Override
		public void onLocationReceived(Location location) {
			Logger.v(TAG, "locationListener.onLocationReceived(); stationListMode=" + stationListMode);
			hideProgressDialog();
			currentLocation = location;
			if (currentLocation == null) {
				Logger.d(TAG, "Current location is null");

				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_nogps);
				startActivityForResult(intent, REQUEST_CODE_NO_GPS);

				doNotGeoSearchAgain = true;
				forceGeoSearchAfterResetCancel = false;
			} else {
				Logger.d(TAG, "Current location is: " + currentLocation.toString());
			}

			if (stationListMode == STATION_LIST_MODE_CURRENT) {
				updateList();
			}
		}
	};

	/**
	 * Both providers off; used to keep nearest modes from being restored.
	 */
	private boolean isLocationDisabled() {
		return !isGpsEnabled() && !isNetworkProviderEnabled();
	}

	/**
	 * Network-based location on but GPS off; startGeoLocationSearch treats this case separately.
	 */
	private boolean isLocationEnabledButNoGPS() {
		return !isGpsEnabled() && isNetworkProviderEnabled();
	}

	/**
	 * Any exception from the provider check counts as the provider being off.
	 */
	private boolean isNetworkProviderEnabled() {
		boolean isEnabled = false;
		try {
			isEnabled = getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// no need to do anything
		}

	    return isEnabled;
	}

	private boolean isGpsEnabled() {
		boolean isEnabled = false;
		try {
			isEnabled = getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			// no need to do anything
		}

		return isEnabled;
	}

	/**
	 * Looked up from the application context on every call instead of being cached.
	 */
	private LocationManager getLocationManager() {
		return ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
	}
}

/*
 * Shows one station's details: its name, address, favourite checkbox, links to live boards and a
 * map, and a list of facilities fetched over the network. onCreateView inflates the layout, caches
 * its views and routes every tap to onClick, and onActivityCreated then reads the Station from the
 * fragment arguments, fills in the static fields and submits the info request. Both Volley
 * callbacks go to StationInfoListener, which either rebuilds the facilities list and shows the
 * section headers or swaps in the error layout. The station and the last StationInfo response are
 * the shared state that the click handlers read, so the service links need a successful response
 * first.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.activities.LiveTrainsActivity;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.model.StationInfo;
import uk.co.welnovel.nre.model.StationInfoItem;
import uk.co.welnovel.nre.net.JsonRequest;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.general.LogToFileService;
import uk.co.dravovo.google.R;

/**
 * Serves as the single click listener for the board links, map link, service links, update bar,
 * retry buttons and every facility row; onClick tells them apart by view id.
 */
public class StationDetailsFragment extends AtocFragment implements View.OnClickListener {

    public static final int REQUEST_CODE_NO_RESULTS = 6;
    public static final int REQUEST_CODE_NO_CONNECTION = 7;
    public static final int REQUEST_CODE_SLOW_CONNECTION = 8;
    public static final int REQUEST_CODE_NO_GPS = 9;
    public static final int REQUEST_CODE_ERROR = 10;

    /**
     * Tapping this update bar requests the info again. It is hidden while the full-screen loader
     * or an error layout is up, and populateStationInfo shows it again after a success.
     */
    private View updateView;
    private View stationServiceNameView;
    private View stationFacilitiesNameView;
    private View stationDetailsServicesList;
    private View errorBadResponseView;
    private int lastClickedViewOffsY;

    /**
     * Holds the last successful response and stays null until populateStationInfo runs. The
     * service-link and facility-row branches of onClick read it directly, so they expect a
     * response to have arrived.
     */
    private StationInfo stationInfo;
    /**
     * Created on the first request and then reused, so one object handles both the success and the
     * error callback of every request.
     */
    private StationInfoListener stationInfoListener;
    private JniInterface jniInterface;

    private LinearLayout facilitiesList;
    private Station station;
    /**
     * Kept from onCreateView so populateStationInfo can inflate facility rows after the response
     * arrives.
     */
    private LayoutInflater layoutInflater;
    private double stationInfoValidTime = 30.0 * 24 * 3600 * 1000; // 30 days

    /**
     * onClick compares facility titles with these two values, exactly and case-sensitively, to
     * decide whether to send a tracking event for the tapped row.
     */
    public static final String BICYCLE_PARKING = "Bicycle Parking";
    public static final String BICYCLE_HIRE_PLUS_BIKE = "Bicycle Hire - PlusBike";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is nothing to attach to, so no view is built and none of the
        // fields below are set.
        if (container == null) {
            return null;
        }
        // Has to run before the next line, because it is what assigns updateView.
        initializeFields(inflater, container);
        updateView.setOnClickListener(this);
        setOnClickListeners();
        // Created here so that it exists before onActivityCreated calls submitStationInfoRequest,
        // which reads the URL template from it.
        jniInterface = new JniInterface();
        return myView;
    }

    private void initializeFields(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        myView = inflater.inflate(R.layout.station_details, container, false);
        layoutInflater = inflater;

        facilitiesList = (LinearLayout) myView.findViewById(R.id.stationDetails_facilities_list);
        updateView = myView.findViewById(R.id.stationDetails_UpdateLayout);
        errorBadResponseView = myView.findViewById(R.id.stationDetails_loading_error_bad_response_layout);
        stationServiceNameView = myView.findViewById(R.id.stationDetails_services_name_layout);
        stationFacilitiesNameView = myView.findViewById(R.id.stationDetails_facilities_name_layout);
        stationDetailsServicesList = myView.findViewById(R.id.stationDetails_services_list);
    }

    private void setOnClickListeners() {
        myView.findViewById(R.id.stationDetailsArrivalsLink).setOnClickListener(this);
        myView.findViewById(R.id.stationDetailsDeparturesLink).setOnClickListener(this);
        myView.findViewById(R.id.stationDetailsMapLinkLayout).setOnClickListener(this);
        myView.findViewById(R.id.stationDetails_transport_links_link).setOnClickListener(this);
        myView.findViewById(R.id.stationDetails_ticket_buying_link).setOnClickListener(this);
        myView.findViewById(R.id.stationDetails_accessibility_access_link).setOnClickListener(this);
        myView.findViewById(R.id.stationDetails_general_services_link).setOnClickListener(this);
        myView.findViewById(R.id.stationDetails_staffing_link).setOnClickListener(this);
        myView.findViewById(R.id.stationDetails_tryAgainButton).setOnClickListener(this);
        myView.findViewById(R.id.stationDetails_tryAgainButton_badServer).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHeaderTitle(R.string.station_details);

        // The listener is attached before the checkbox is set from station.isFavourite() below.
        // CompoundButton notifies only on a real state change, so setting it to true calls
        // setFavourite(true), which returns early because the station is already a favourite.
        CheckBox favoriteBox = (CheckBox) findViewById(R.id.isFavouriteStationCheckBox);

        favoriteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                setFavourite(isChecked);
            }
        });

        // Keeps the section headers and services list hidden until a response arrives.
        hideAllButtons();

        // Get the station object passed into the fragment, if it's not there then quit.
        Bundle bundle = getArguments();
        // Without arguments or a station, the method stops here, so the headers stay hidden and no
        // request is sent.
        if (bundle == null) {
            return;
        }

        station = (Station) bundle.getSerializable("station");

        if (station == null) {
            return;
        }

        // Records a page view only once a station is present.
        gaTrackResults();

        ((CheckBox) findViewById(R.id.isFavouriteStationCheckBox)).setChecked(station.isFavourite());

        // sets station name
        ((TextView) findViewById(R.id.stationDetailsName)).setText(station.getName() + " [" +
                station.getCRS() + "]");


        // Hidden rather than left blank when no address part is usable.
        String address = constructAddress();
        TextView stationAddress = (TextView) findViewById(R.id.stationDetailsAddress);
        stationAddress.setText(address);
        if (TextUtils.isEmpty(address)) {
            stationAddress.setVisibility(View.GONE);
        } else {
            stationAddress.setVisibility(View.VISIBLE);
        }

        // The arrival and departure links are shown only when neither getIsDLR nor getIsLU is
        // true.
        if (!station.getIsDLR() && !station.getIsLU()) {
            findViewById(R.id.stationDetailsBoardLinks).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.stationDetailsBoardLinks).setVisibility(View.GONE);
        }

        // Both coordinates must be non-zero. For example, latitude 51.5 with longitude 0.0 also
        // hides the map link.
        if (station.getLatitude() != 0.0 && station.getLongitude() != 0.0) {
            findViewById(R.id.stationDetailsMapLinkLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.stationDetailsMapLinkLayout).setVisibility(View.GONE);
        }

        getActivityInTab().setIntent(null);

        // The update bar stays hidden as well, so nothing can be tapped until the first response
        // or error arrives.
        hideAllButtons();
        updateView.setVisibility(View.GONE);
        submitStationInfoRequest(station.getCRS());

        // Optional.of throws on null, but station has already been checked for null above.
        Optional.of(station).ifPresent(FirebaseHelper.getInstance()::sendStationInfo);
    }

    private String constructAddress() {
        String address = station.getAddressLine1();
        String fullAddress = "";
        if (address != null) {

            if (nullCheck(station.getAddressLine1())) {
                fullAddress = fullAddress + station.getAddressLine1();
            }
            if (nullCheck(station.getAddressLine2())) {
                fullAddress = fullAddress + ", " + station.getAddressLine2();
            }
            if (nullCheck(station.getAddressLine3())) {
                fullAddress = fullAddress + ", " + station.getAddressLine3();
            }
            if (nullCheck(station.getAddressLine4())) {
                fullAddress = fullAddress + ", " + station.getAddressLine4();
            }
            if (nullCheck(station.getAddressLine5())) {
                fullAddress = fullAddress + ", " + station.getAddressLine5();
            }
            if (nullCheck(station.getPostcode())) {
                fullAddress = fullAddress + ", " + station.getPostcode();
            }
        }
        return fullAddress;
    }

    /**
     * Returns true only for text that is non-empty and is not the literal "null" or "EMPTY" in any
     * letter case.
     */
    private boolean nullCheck(String value) {
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value) && !"EMPTY".equalsIgnoreCase(value);
    }

    /**
     * Called from the checkbox listener. Checking the box saves the station as a favourite,
     * subject to a duplicate check and a count limit, and resets the box when it is refused.
     * Unchecking the box removes the saved entry.
     */
    private void setFavourite(boolean favourite) {

        NREDatabase database = NREApp.getDatabase();

        // Without a database id there is nothing to save or remove.
        if (station == null || station.getId() == null) {
            return;
        }

        if (favourite) {
            // Also absorbs the callback fired when onActivityCreated sets the box from the
            // station's own flag.
            if (station.isFavourite()) {
                return;
            } else if (NREApp.getDatabase().isAlreadyFavouriteStation(station)) {
                ((CheckBox) findViewById(R.id.isFavouriteStationCheckBox)).setChecked(false);
                getActivityInTab().showErrorDialog("Error", "You have already set this station as home/work");
            } else if (database.countFavouriteStations(station.getId()) < Station.FAVOURITE_STATION_LIMIT) {

                // The flag is set and the saved data reloaded only when saveStation reports
                // success; on failure the box stays checked but nothing changes.
                if (database.saveStation(station, null, Station.TYPE_FAVOURITE_STATION, -1)) {
                    station.setFavourite(favourite);
                    database.loadStationSaved(station, null);
                }
            } else {
                ((CheckBox) findViewById(R.id.isFavouriteStationCheckBox)).setChecked(false);
                getActivityInTab().showErrorDialog("Error", "Limit for favourites is 3. You can remove some in Favourites -> Stations");
            }
        } else {
            // A value of -1 means the stored id has not been loaded, so it is fetched before
            // unsaveStation runs.
            if (station.getNreStationId() == -1) {
                database.loadNreStationId(station, Station.TYPE_FAVOURITE_STATION);
            }
            database.unsaveStation(station, null, Station.TYPE_FAVOURITE_STATION);
            station.setFavourite(favourite);
            Logger.d("nreStationId", "" + station.getNreStationId());

        }

    }

    private void updateFavCheckBoxIcon() {
        // Checks the box only if the station is still among the saved favourites
        Station[] stations = NREApp.getDatabase().getFavouriteStations();

        CheckBox favoriteBox = (CheckBox) findViewById(R.id.isFavouriteStationCheckBox);
        // The box stays unchecked unless a saved favourite has the same CRS. Stations are
        // matched by CRS, not by object.
        boolean isFavourite = false;
        if (stations.length > 0) {
            for (int i = 0; i < stations.length; i++) {
                // Equal CRS codes count as a match.
                if (getStation().getCRS().equals(stations[i].getCRS())) {
                    isFavourite = true;
                    break;
                }
            }
        }
        favoriteBox.setChecked(isFavourite);
    }

    /**
     * Refreshes the favourite checkbox each time the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle(R.string.station_details);

        // The class has to match exactly, so a subclass of JourneyPlannerActivity does not hide
        // the tickets button.
        if (getActivityInTab().getClass().equals(JourneyPlannerActivity.class)) {
            JourneyPlannerActivity journeyPlannerActivity = (JourneyPlannerActivity) getActivityInTab();
            JourneyPlannerActivity.getFares().hideTicketsButton();
        }

        // Reads the saved favourites from the database on every resume, so the box follows the
        // stored list rather than only the flag carried by the Station object.
        updateFavCheckBoxIcon();
    }

    /**
     * Hides the services list and both section headers. facilitiesList is left alone, because
     * populateStationInfo controls its visibility.
     */
    void hideAllButtons() {
        stationDetailsServicesList.setVisibility(View.GONE);
        stationServiceNameView.setVisibility(View.GONE);
        stationFacilitiesNameView.setVisibility(View.GONE);
        stationDetailsServicesList.setVisibility(View.GONE);
    }

    void showAllButtons() {
        stationDetailsServicesList.setVisibility(View.VISIBLE);
        stationServiceNameView.setVisibility(View.VISIBLE);
        stationFacilitiesNameView.setVisibility(View.VISIBLE);
        stationDetailsServicesList.setVisibility(View.VISIBLE);
    }

    void showUpdateButton() {
        updateView.setVisibility(View.VISIBLE);
    }

    void hideUpdateButton() {
        updateView.setVisibility(View.GONE);
    }

    void hideBigLoadingLayout() {
        findViewById(R.id.stationDetails_loading_info_layout).setVisibility(View.GONE);
    }

    /**
     * Also hides the update bar, so only one loading indicator is visible at a time.
     */
    void showBigLoadingLayout() {
        findViewById(R.id.stationDetails_loading_info_layout).setVisibility(View.VISIBLE);
        hideUpdateButton();
    }


    /**
     * Each error layout brings the update bar back when it is hidden. The retry path in onClick
     * relies on calling showBigLoadingLayout afterwards to hide the bar again.
     */
    void hideLoadingErrorLayout() {
        findViewById(R.id.stationDetails_loading_error_layout).setVisibility(View.GONE);
        updateView.setVisibility(View.VISIBLE);
    }

    void showLoadingErrorLayout() {
        findViewById(R.id.stationDetails_loading_error_layout).setVisibility(View.VISIBLE);
        updateView.setVisibility(View.GONE);
    }

    void hideLoadingErrorBadServerLayout() {
        errorBadResponseView.setVisibility(View.GONE);
        updateView.setVisibility(View.VISIBLE);
    }

    void showLoadingErrorBadServerLayout() {
        errorBadResponseView.setVisibility(View.VISIBLE);
        updateView.setVisibility(View.GONE);
    }

    /**
     * The update-bar tap shows these, and populateStationInfo hides them.
     */
    void hideMiniProgressBars() {
        findViewById(R.id.stationDetails_services_progressbar).setVisibility(View.GONE);
        findViewById(R.id.stationDetails_facilities_progressbar).setVisibility(View.GONE);
    }

    void showMiniProgressBars() {
        findViewById(R.id.stationDetails_services_progressbar).setVisibility(View.VISIBLE);
        findViewById(R.id.stationDetails_facilities_progressbar).setVisibility(View.VISIBLE);
    }

    boolean isStationDetailsMainLayoutVisible() {
        return findViewById(R.id.stationDetails_layout).getVisibility() == View.VISIBLE;
    }

    boolean isStationDetailsInfoLayoutVisible() {
        return findViewById(R.id.stationDetails_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * Volley delivers both callbacks on the main thread, so each one can change views directly.
     */
    private class StationInfoListener
            implements Response.Listener<StationInfo>, Response.ErrorListener {
        @Override
        public void onResponse(StationInfo response) {
            populateStationInfo(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // showLoadingErrorLayout also hides the update bar, leaving the retry button as the
            // only way to request again.
            hideAllButtons();
            showLoadingErrorLayout();
            hideBigLoadingLayout();
        }

    }

    /**
     * Stores the response and rebuilds the facilities list. The removeAllViews call stops a
     * refresh from adding rows twice.
     */
    private void populateStationInfo(StationInfo stationInfo) {
        this.stationInfo = stationInfo;
        List<StationInfoItem> infoItems = stationInfo.getStationInfoItems();
        facilitiesList.removeAllViews();
        if (infoItems != null) {
            for (int i = 0; i < infoItems.size(); i++) {
                final StationInfoItem item = infoItems.get(i);

                // Inflated with a null parent, so the row's own root layout attributes are not
                // applied.
                View facilitiesItem = layoutInflater.inflate(R.layout.view_facilities_list, null);
                View facilitiesContainer = facilitiesItem.findViewById(R.id.view_facilities_item);
                TextView titleView = (TextView) facilitiesItem.findViewById(R.id.view_facilities_title);

                // The tag is the row's index in getStationInfoItems. onClick reads it back under
                // view_facilities_item; for example, the third row carries tag 2 and opens item 2.
                facilitiesContainer.setTag(i);
                facilitiesContainer.setOnClickListener(this);

                titleView.setText(item.getTitle());
                // Enabled items show a tick and disabled items a cross; every row has a right
                // arrow at the end.
                if (item.isEnabled()) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0,
                            R.drawable.icon_arrow_right, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x_off, 0,
                            R.drawable.icon_arrow_right, 0);
                }


                facilitiesList.addView(facilitiesItem);

            }
            // Made visible only when the response has an item list. Otherwise the list keeps its
            // previous visibility, now with no rows.
            facilitiesList.setVisibility(View.VISIBLE);
        }
        // These steps run even when the response has no items, so a response without items still
        // ends the loading state.
        hideMiniProgressBars();
        showAllButtons();
        hideBigLoadingLayout();
        showUpdateButton();
    }

    /**
     * Parses a day-name, day, month, year, time and zone string, then prints it as "last updated"
     * followed by the short day name, day and month. Any exception during parsing or printing
     * returns "-".
     */
    private String getFormattedDate(String dateStr) {
        try {
            DateTimeFormatter d1 = DateTimeFormat.forPattern("EEE, d MMM yyyy HH:mm:ss zzz");
            DateTime date = d1.parseDateTime(dateStr);

            DateTimeFormatter d2 = DateTimeFormat.forPattern("'last updated' EEE d MMM");
            return d2.print(date);
        } catch (Exception e) {
            return "-";
        }
    }


    /**
     * Google Analytics tracking of Station details page.
     */
    public void gaTrackResults() {
        // A null tracker means no page view is recorded.
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker != null) {
            tracker.trackPageView("station/results");
        }
    }

    @Override
    public Map<String, String> getExtraValues() {
        Map<String, String> extraValues = new HashMap<String, String>();
        if (station != null) {
            extraValues.put("destst", station.getCRS());
            if (station.getGroupCRS() != null) {
                extraValues.put("destcity", station.getGroupCRS());
            }

        }
        return extraValues;
    }

    /**
     * An empty or null CRS sends no request, so the screen keeps whatever state it already had.
     */
    protected void submitStationInfoRequest(String crsCode) {
        if (!TextUtils.isEmpty(crsCode)) {
            if (stationInfoListener == null) {
                stationInfoListener = new StationInfoListener();
            }

            // The URL comes from the template by replacing the "{station_code}" placeholder with
            // the CRS.
            JsonRequest<StationInfo> stationInfoRequest =
                    new JsonRequest<StationInfo>(
                            jniInterface.getStationInformationUrl().replace("{station_code}", crsCode),
                            StationInfo.class,
                            stationInfoListener,
                            stationInfoListener);
            // Volley caching is turned off, so every update or retry goes to the network.
            stationInfoRequest.setShouldCache(false);
            getRequestQueue().add(stationInfoRequest);
        }
    }


    /**
     * onClick builds its board intents with this method.
     */
    Intent createIntent(Context appContext, Class fragmentActivity) {
        return new Intent(appContext, fragmentActivity);
    }

    /**
     * onClick checks the host activity's class through this method.
     */
    FragmentActivity getInternalActivity() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.stationDetailsArrivalsLink: {
                // Builds an arrivals board for this station, and the intent extras ask the
                // live-trains screen to show it straight away.
                Board b = new Board();
                b.setBoardType(Board.BoardType.ARRIVING);
                b.setStationBoard(station);
                Intent arrivingIntent = createIntent(NREApp.getAppContext(),
                        LiveTrainsActivity.class);
                arrivingIntent.putExtra("inputBoard", b);
                arrivingIntent.putExtra("showBoard", true);
                // marks the board as opened from Station Info
                arrivingIntent.putExtra("firedFromStationInfo", true);

                // Compares by simple class name. Inside LiveTrainsActivity, the board is handed to
                // the tab activity, its back stack is cleared to the root, and the root fragment's
                // onResume is called again with the new intent in place. In any other activity a
                // new LiveTrainsActivity is started.
                if (getInternalActivity().getClass().getSimpleName().equals("LiveTrainsActivity")) {
                    getActivityInTab().setIntent(arrivingIntent);
                    getActivityInTab().clearBackstackToRoot();
                    getActivityInTab().getRootFragment().onResume();
                } else {
                    startActivity(arrivingIntent);
                }
            }
            break;
            case R.id.stationDetailsDeparturesLink: {
                // Same flow as the arrivals link, except the board type is DEPARTING; the intent
                // variable keeps the name arrivingIntent.
                Board b = new Board();
                b.setBoardType(Board.BoardType.DEPARTING);
                b.setStationBoard(station);
                Intent arrivingIntent = createIntent(NREApp.getAppContext(),
                        LiveTrainsActivity.class);
                arrivingIntent.putExtra("inputBoard", b);
                arrivingIntent.putExtra("showBoard", true);
                // marks the board as opened from Station Info
                arrivingIntent.putExtra("firedFromStationInfo", true);

                if (getInternalActivity().getClass().getSimpleName().equals("LiveTrainsActivity")) {
                    getActivityInTab().setIntent(arrivingIntent);
                    getActivityInTab().clearBackstackToRoot();
                    getActivityInTab().getRootFragment().onResume();
                } else {
                    startActivity(arrivingIntent);
                }
            }
            break;
            case R.id.stationDetailsMapLinkLayout:
                try {
                    // Builds a geo URI of the form "geo:0,0?q=lat,lon(name)&ll=lat,lon". For
                    // example, 51.5, -0.12 and name X give
                    // "geo:0,0?q=51.5,-0.12(X)&ll=51.5,-0.12".
                    Intent geoLocationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + station.getLatitude() + "," + station.getLongitude() + "(" + station.getName() + ")&ll=" + station.getLatitude() + "," + station.getLongitude()));
                    startActivity(geoLocationIntent);
                } catch (Exception ex) {
                    // upon failing to start the geo:// intent, opening the url in browser.
                    Intent geoLocationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?q=" + station.getLatitude() + "," + station.getLongitude() + "(" + station.getName() + ")&ll=" + station.getLatitude() + "," + station.getLongitude()));
                    startActivity(geoLocationIntent);
                }
                break;
            case R.id.stationDetails_transport_links_link:
                // Merges the bicycle parking, bicycle hire and transport links HTML into one item,
                // in that order, and opens it as HTML. Nothing opens when the merged HTML is
                // empty.
                StationInfoItem transportLinks = new StationInfoItem();
                List<String> transportLinksData = getTransportLinksData();
                transportLinks.setTitle(getString(R.string.station_details_info_transport_links_title));
                String transportLinksHtml = Utils.appendMultipleHTMLWithRoundedCorner(transportLinksData);
                if (!TextUtils.isEmpty(transportLinksHtml)) {
                    transportLinks.setHtml(transportLinksHtml);
                    launchStationDetailsItemInfoFragment(transportLinks, true);
                }


                break;
            case R.id.stationDetails_ticket_buying_link:
                // Sets the title on the item object taken from stationInfo, so the stored response
                // is changed too. A null item is ignored by launchStationDetailsItemInfoFragment.
                StationInfoItem ticketBuying = stationInfo.getTicketBuyingAndCollection();
                ticketBuying.setTitle(getString(R.string.station_details_info_ticket_buying));
                launchStationDetailsItemInfoFragment(ticketBuying);
                break;
            case R.id.stationDetails_accessibility_access_link:
                StationInfoItem accessibility = stationInfo.getAccessibilityAndMobilityAccess();
                accessibility.setTitle(getString(R.string.station_details_info_accessibility));
                launchStationDetailsItemInfoFragment(accessibility);
                break;
            case R.id.stationDetails_general_services_link:
                StationInfoItem generalServices = stationInfo.getGeneralServicesInformation();
                generalServices.setTitle(getString(R.string.station_details_info_general_services));
                launchStationDetailsItemInfoFragment(generalServices);
                break;
            case R.id.stationDetails_staffing_link:
                StationInfoItem staffing = stationInfo.getStaffing();
                staffing.setTitle(getString(R.string.station_details_info_staffing));
                launchStationDetailsItemInfoFragment(staffing);
                break;
            case R.id.stationDetails_UpdateLayout:
                // The update bar stays visible, and only the small progress bars show that a
                // refresh is running.
                showMiniProgressBars();
                submitStationInfoRequest(station.getCRS());
                break;
            case R.id.stationDetails_tryAgainButton:
            case R.id.stationDetails_tryAgainButton_badServer:
                // Both error layouts are hidden first, which shows the update bar again, and
                // showBigLoadingLayout then hides it. Reversing this order would leave the bar
                // visible during the reload.
                hideLoadingErrorLayout();
                hideLoadingErrorBadServerLayout();
                showBigLoadingLayout();
                submitStationInfoRequest(station.getCRS());
                break;
            case R.id.view_facilities_item:
                // Index set as the tag in populateStationInfo, applied to the item list of the
                // current stationInfo.
                int position = (int) v.getTag();
                StationInfoItem tmpItem = stationInfo.getStationInfoItems().get(position);
                // Only the two bicycle titles send a Firebase click event and a file log line
                // before the item opens.
                if (BICYCLE_HIRE_PLUS_BIKE.equals(tmpItem.getTitle())) {
                    LogToFileService.logText("Sending GA tracking event, Click on Station details - Bicycle hire/Plusbike");
                    FirebaseHelper.getInstance().sendTrackingEvent("action", "click", "Station details - Bicycle hire/Plusbike");
                }

                if (BICYCLE_PARKING.equals(tmpItem.getTitle())) {
                    LogToFileService.logText("Sending GA tracking event, Click on Station details - Bicycle Parking");
                    FirebaseHelper.getInstance().sendTrackingEvent("action", "click", "Station details - Bicycle Parking");
                }

                launchStationDetailsItemInfoFragment(tmpItem);
                break;
        }

    }

    /**
     * Adds each of the three sections only when it exists and has non-empty HTML. The result can
     * be an empty list, and the transport-links click then opens nothing.
     */
    protected List<String> getTransportLinksData() {
        List<String> transportLinksHtml = new ArrayList<>();
        if (stationInfo.getBicycleParking() != null && !TextUtils.isEmpty(stationInfo.getBicycleParking().getHtml())) {
            transportLinksHtml.add(stationInfo.getBicycleParking().getHtml());
        }

        if (stationInfo.getBicycleHire() != null && !TextUtils.isEmpty(stationInfo.getBicycleHire().getHtml())) {
            transportLinksHtml.add(stationInfo.getBicycleHire().getHtml());
        }

        if (stationInfo.getTransportLinks() != null && !TextUtils.isEmpty(stationInfo.getTransportLinks()
                .getHtml())) {
            transportLinksHtml.add(stationInfo.getTransportLinks()
                    .getHtml());
        }
        return transportLinksHtml;
    }

    /**
     * Same as the two-argument overload with isHtml set to false.
     */
    protected void launchStationDetailsItemInfoFragment(StationInfoItem item) {
        if (item != null) {
            getActivityInTab().navigateTo(getActivityInTab()
                            .getCurrentFragment(),
                    StationDetailsItemInfoFragment.newInstance(item, false));
        }
    }

    /**
     * Navigates from the tab's current fragment to a new item-detail fragment. A null item does
     * nothing.
     */
    protected void launchStationDetailsItemInfoFragment(StationInfoItem item, boolean isHtml) {
        if (item != null) {
            getActivityInTab().navigateTo(getActivityInTab()
                            .getCurrentFragment(),
                    StationDetailsItemInfoFragment.newInstance(item, isHtml));
        }
    }

    /**
     * updateFavCheckBoxIcon reads the station through this getter.
     */
    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    protected StationInfo getStationInfo() {
        return stationInfo;
    }

    protected void setStationInfo(StationInfo stationInfo) {
        this.stationInfo = stationInfo;
    }

    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/station/results";
    }
}

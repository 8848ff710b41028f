/*
 * Finds the user's current location, asks a nearest-postcode web service for the postcode at that
 * point, and opens the journey planner from that postcode to the home station passed in the
 * fragment arguments. onActivityCreated does the setup when location permission is granted: it
 * builds a Geolocator wired to locatorListener, prepares the list and a cancellable progress
 * dialog, reads homeStation, and starts listening. Each fix goes to locatorListener, which stores
 * it in currentLocation and calls performGetNearestPostcode; currentWebServiceCall holds the
 * running call, so only one lookup runs at a time. The result listener either launches the planner
 * or opens a helper screen, and onActivityResult turns that screen's Back or Try again button into
 * finish() or a fresh onActivityCreated. onPause stops listening and cancels the call, and
 * onResume starts listening again.
 */
package uk.co.welnovel.nre.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.stationpicker.Geolocator;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.permissions.PermissionCode;
import uk.co.welnovel.nre.util.permissions.PermissionManager;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NearestPostcodeRequest;
import uk.co.welnovel.nre.webservice.NearestPostcodeResult;
import uk.co.welnovel.nre.webservice.NearestPostcodeWebService;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.dravovo.google.R;

/**
 * Fragment used when searching for journeys home (user is looking for journeys starting at his current GPS location).
 */
public class GetHomeNowFragment extends AtocFragment {

    protected static final boolean DEBUG = false;
    /**
     * Request codes passed to startActivityForResult when a helper screen is opened, and matched
     * again in onActivityResult to decide what to do with the button the user pressed.
     */
    public static final int REQUEST_CODE_NO_RESULTS = 6;
    public static final int REQUEST_CODE_NO_CONNECTION = 7;
    public static final int REQUEST_CODE_SLOW_CONNECTION = 8;
    public static final int REQUEST_CODE_NO_GPS = 9;
    public static final int REQUEST_CODE_ERROR = 10;
    /** Helper message extras */
    public static final String LAYOUT_ID = "layoutId";
    /**
     * Intent extra keys: LAYOUT_ID carries the layout resource the helper screen shows, and
     * BUTTON_CLICKED is read back from the helper's result data.
     */
    public static final String BUTTON_CLICKED = "buttonClicked";


	//GPS
	private Geolocator geolocator;
	/**
	 * Null until locatorListener stores the first fix; getNearestPostcode reads its latitude and
	 * longitude, so performGetNearestPostcode refuses to run while it is null.
	 */
	private Location currentLocation = null;

	//WEB SERVICES
	private NREWebService currentWebServiceCall = null;

    /** Home station (station at which user is looking to arrive for) */
	private Station homeStation;

    /** Nearest stations list handler */
    private ListView nearestStationsList;

    /** Progress indicator dialog (shown until the GPS location is retrieved) */
	private ProgressDialog progressDialog;

    /** View returned when there are no nearest stations retieved from the web service */
	private TextView emptyView;

    /**
     * Prefix for the debug log lines written by each failure branch of the postcode listener.
     */
    public static final String CANNOT_GET_NEAREST_POSTCODE = "Cannot get NearestPostcode ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        // Without a container there is nothing to attach to, so no view is created.
        if (container == null) {
            // no container to attach the view to
            return null;
        }
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; keeping it in myView lets findViewById work in onActivityCreated.
        myView = inflater.inflate(R.layout.gethomenow, container, false);
        return myView;
    }

    @Override
    public Map<String, String> getExtraValues() {
        // This screen adds no extra values, so a new empty map is returned on each call.
        return new HashMap<String, String>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // All setup depends on the permission; without it geolocator stays null, which is how
        // onPause and onResume tell that the setup never ran.
        if (PermissionManager.isLocationPermissionGranted(getActivityInTab())){
            geolocator = new Geolocator();
            geolocator.setLocatorListener(locatorListener);

            emptyView = (TextView)findViewById(R.id.emptyNearestStations);

            //hide the empty view by default
            emptyView.setVisibility(View.GONE);

            nearestStationsList = (ListView)findViewById(R.id.nearestStationsList);

            //create header for ads
            if (NREApp.getAdsState() == 1 && nearestStationsList.getHeaderViewsCount() == 0) {
                // The ads header is added only when the ads state is 1 and no header exists yet,
                // because onActivityCreated can run again (Try again, or onResume after permission
                // is granted) on the same ListView and would otherwise stack duplicate headers.
                LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View headerView = li.inflate(R.layout.ads, null, false);
                nearestStationsList.addHeaderView(headerView);
            }
            nearestStationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
                    // The tapped row's Station becomes the journey origin and homeStation the
                    // destination, skipping the postcode lookup entirely.
                    Station inputStationFrom = (Station)nearestStationsList.getItemAtPosition(position);

                    Intent showJourneySummary = new Intent(getApplicationContext(), JourneyPlannerActivity.class);
                    showJourneySummary.putExtra("inputStationFrom", inputStationFrom);
                    showJourneySummary.putExtra("inputStationTo", homeStation);
                    startActivity(showJourneySummary);

                }
            });

            //Display a progress dialog when waiting for geolocation
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Waiting for geolocation. Please wait...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                //if the user cancels the request, then exit the activity
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the wait, by Back or a touch outside the dialog, closes the whole
                    // screen rather than leaving it without a location.
                    finish();
                }
            });

            // getArguments() must be non-null here; a missing homeStation makes the screen close
            // before any listening starts.
            homeStation = (Station)getArguments().getSerializable("homeStation");
            if (homeStation == null){
                Logger.v(GetHomeNowFragment.class.getSimpleName(), "Cannot start GetHomeNowActivity. Cause: homeStation is null");
                //this activity cannot run without a valid homeStation :(
                finish();
                return;
            }
            Logger.v(GetHomeNowFragment.class.getSimpleName(), "Starting GetHomeNowActivity; homeStation=[" + homeStation.toString() + "]");

            // Without the app database the screen closes before showing the dialog or starting
            // location updates.
            if (NREApp.getDatabase() == null){
                Logger.e(GetHomeNowFragment.class.getSimpleName(), "Exiting application");
                finish();
                return;
            }

            // The dialog is shown before listening starts so it covers the whole wait; it is
            // dismissed by either postcode listener, by a null fix, or by onPause.
            progressDialog.show();

            // startListening returns false when updates cannot start; the helper opened here comes
            // back through onActivityResult with REQUEST_CODE_NO_GPS.
            if (!geolocator.startListening(getApplicationContext())){
                //GPS is disabled, so show helper page
                Intent homeNowHelper = new Intent(getApplicationContext(), HelperMessageActivity.class);
                homeNowHelper.putExtra(LAYOUT_ID, R.layout.helpermessage_nogps);
                startActivityForResult(homeNowHelper, REQUEST_CODE_NO_GPS);

            }
        } else {
            // The request is skipped once the helper screen has recorded a denial; it is sent
            // through the parent activity with the GET_ME_HOME code, so its answer is handled
            // there.
            if (!HelperMessageActivity.isLocationPermissionDenied()) {
                PermissionManager.requestLocationPermission(getActivity().getParent(), PermissionCode.GET_ME_HOME);
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        setHeaderTitle(R.string.get_home_now);

        // Re-checked on each resume because permission may have been granted after the first setup
        // was skipped.
        if (PermissionManager.isLocationPermissionGranted(getActivityInTab())){
            if (geolocator != null) {
                // Listening was stopped in onPause, so it restarts here with the dialog shown
                // again; a null geolocator means setup never ran and is done now in full.
                if (!geolocator.isListening()) {
                    progressDialog.show();
                    geolocator.startListening(getApplicationContext());
                }
            } else {
                onActivityCreated(null);
            }
        }

    }

    @Override
    public void onPause() {

        // Guarded because geolocator, emptyView and progressDialog are only created when setup
        // ran.
        if (geolocator != null){
            geolocator.stopListening();

            emptyView.setVisibility(View.VISIBLE);

            try{
                progressDialog.dismiss();
            } catch (Exception e){
                //do nothing. this should be only happen if we do now have a valid progressDialog reference
            }


            //stop any current calls
            if (currentWebServiceCall != null){
                // Cancelling and clearing the field lets performGetNearestPostcode start a new
                // lookup after the screen resumes, since it skips the call while the field is
                // non-null.
                currentWebServiceCall.cancel(true);
                currentWebServiceCall = null;
            }

        }

        super.onPause();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK closes the screen; for RESULT_OK the data Intent must
        // carry extras, since BUTTON_CLICKED is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NO_GPS:
                    int buttonClicked = data.getExtras().getInt(BUTTON_CLICKED);
                    switch (buttonClicked) {
                        case HelperMessageActivity.BUTTON_BACK:
                            finish();
                            break;
                        case HelperMessageActivity.BUTTON_TRY_AGAIN:
                            // Try again repeats the full setup, which creates a new Geolocator and
                            // restarts listening. For example, a NoInternetException opens the
                            // helper with REQUEST_CODE_NO_CONNECTION, and if it returns RESULT_OK
                            // with BUTTON_TRY_AGAIN, the branch below runs onActivityCreated(null)
                            // and a new fix triggers a new lookup.
                            onActivityCreated(null);
                            break;
                    }
                    break;
                case REQUEST_CODE_NO_CONNECTION:
                case REQUEST_CODE_SLOW_CONNECTION:
                    buttonClicked = data.getExtras().getInt(BUTTON_CLICKED);
                    switch (buttonClicked) {
                        case HelperMessageActivity.BUTTON_BACK:
                            finish();
                            break;
                        case HelperMessageActivity.BUTTON_TRY_AGAIN:
                            onActivityCreated(null);
                            break;
                    }
                    break;
                case REQUEST_CODE_NO_RESULTS:
                case REQUEST_CODE_ERROR:
                    buttonClicked = data.getExtras().getInt(BUTTON_CLICKED);
                    switch (buttonClicked) {
                        case HelperMessageActivity.BUTTON_BACK:
                            finish();
                            break;
                        case HelperMessageActivity.BUTTON_TRY_AGAIN:
                            onActivityCreated(null);
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            finish();
        }
    }

    /**
	 * Builds the async call to the nearest postcode webservice for the current location
	 */
	private NREWebService getNearestPostcode(){

		// The request holds only the coordinates of currentLocation, which the caller has already
		// checked is non-null.
		NearestPostcodeRequest request = new NearestPostcodeRequest();
		request.setLatitude(currentLocation.getLatitude());
		request.setLongitude(currentLocation.getLongitude());

		Logger.d(GetHomeNowFragment.class.getSimpleName(), "Performing getNearestPostcode web service call: latitude=" + currentLocation.getLatitude() + "; longitude=" + currentLocation.getLongitude());

		// The call is built here but not started; performGetNearestPostcode runs execute on it and
		// stores the returned handle so onPause can cancel it.
		return new NearestPostcodeWebService(new JniInterface())
					.getNearestPostcode(request, getNearestPostcodeResultListener);
	}

    /**
     * Starts the nearest postcode lookup unless one is already running.
     */
    protected void performGetNearestPostcode(){

        if (currentLocation == null){
            //this should never happen
            Logger.d(GetHomeNowFragment.class.getSimpleName(), "Could not preform NearestPostcode. Cause: currentLocation is null;");
            return;
        }

        try{
            // Location updates can keep arriving while a lookup is running; this check stops each
            // new fix from starting another request. If building or executing throws, the
            // exception is only printed and the field stays null, so the next fix tries again.
            if (currentWebServiceCall == null) {
                currentWebServiceCall = getNearestPostcode().execute("");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

	//WEB SERVICE RESULT LISTENER FOR GETTING NEAREST POSTCODE
	private GetNearestPostcodeResultListener getNearestPostcodeResultListener = new GetNearestPostcodeResultListener();
	/**
	 * Receives the outcome of the postcode call; both callbacks dismiss the progress dialog and
	 * clear currentWebServiceCall so a later fix can start a new lookup.
	 */
	private class GetNearestPostcodeResultListener implements NREWebService.WebServiceResultListener {

		@Override
		public void onWebServiceResult(Object webServiceResult) {
            Logger.d(GetNearestPostcodeResultListener.class.getSimpleName(), "onWebServiceResult");

            // Cleared first so the guard in performGetNearestPostcode is open again whatever this
            // result holds.
            currentWebServiceCall = null;

            try{
                progressDialog.dismiss();
            } catch (Exception e){
                //do nothing. this should be happen only if we do have a valid progressDialog reference.
            }

            NearestPostcodeResult mNearestPostcodeResult= (NearestPostcodeResult)webServiceResult;

            // Only a non-empty postcode leads anywhere: it becomes an origin Station in postcode
            // mode. A null or empty postcode leaves the screen open with the dialog already
            // dismissed.
            if (mNearestPostcodeResult.postcode != null && !mNearestPostcodeResult.postcode.equals("") ){
                //a postcode is returned so lets load the JourneyPlanner for the input
                final Station inputStationFrom = new Station();
                inputStationFrom.setPostcode(mNearestPostcodeResult.postcode);
                inputStationFrom.setPostcodeMode(true);
                Intent homeNowJourneyPlanner = new Intent(getApplicationContext(), JourneyPlannerActivity.class);
                homeNowJourneyPlanner.putExtra("inputStationFrom", inputStationFrom);
                homeNowJourneyPlanner.putExtra("inputStationTo", homeStation);

                // The planner gets the postcode-based origin and homeStation as destination, the
                // same extras the list-tap path uses.
                finish();
                startActivity(homeNowJourneyPlanner);
            }


        }

        @Override
        public void onWebServiceException(Exception ex){
            try{
                progressDialog.dismiss();
            } catch (Exception e){
                //do nothing. this should be happen only if we do have a valid progressDialog reference.
            }

            try {
                // rethrow raises ex again so the catch clauses below can sort it by type; they are
                // tried in order, so the specific types listed first take priority over
                // IOException and the final Exception catch.
                NREWebService.rethrow(ex);
            } catch (NoInternetException mInsufficientConnectivityException){

                Logger.d(GetNearestPostcodeResultListener.class.getName(), CANNOT_GET_NEAREST_POSTCODE + mInsufficientConnectivityException.getMessage());
                Intent homeNowHelper = new Intent(getApplicationContext(), HelperMessageActivity.class);
                homeNowHelper.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(homeNowHelper, REQUEST_CODE_NO_CONNECTION);

            } catch (NREWebServiceFaultException mNREWebServiceFaultException){

                Logger.d(GetNearestPostcodeResultListener.class.getName(), CANNOT_GET_NEAREST_POSTCODE + mNREWebServiceFaultException.getMessage());
                Intent homeNowHelper = new Intent(getApplicationContext(), HelperMessageActivity.class);
                homeNowHelper.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                // The service's fault string is passed on as the helper's "message" extra; the
                // general-error branch below sends no message.
                homeNowHelper.putExtra("message", mNREWebServiceFaultException.faultstring);
                startActivityForResult(homeNowHelper, REQUEST_CODE_NO_RESULTS);

            } catch (IOException mIOException){
                Logger.d(GetNearestPostcodeResultListener.class.getName(), CANNOT_GET_NEAREST_POSTCODE + mIOException.getMessage());

                Intent homeNowHelper = new Intent(getApplicationContext(), HelperMessageActivity.class);
                homeNowHelper.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(homeNowHelper, REQUEST_CODE_NO_CONNECTION);

            } catch (Exception mException){
                //any other exception show as general error...

                Logger.d(GetNearestPostcodeResultListener.class.getName(), CANNOT_GET_NEAREST_POSTCODE + mException.getMessage());

                Intent homeNowHelper = new Intent(getApplicationContext(), HelperMessageActivity.class);
                homeNowHelper.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                startActivityForResult(homeNowHelper, REQUEST_CODE_NO_RESULTS);
            }

            // Cleared again after every error branch so Try again or a later fix can issue a new
            // request.
            currentWebServiceCall = null;
        }


    };

	//LOCATION LISTENER FOR THE CURRENT GPS POSITION
	public Geolocator.LocatorListener locatorListener = new Geolocator.LocatorListener() {

		@Override
		public void onLocationReceived(Location location) {

			// The fix is stored before the null check, so a null fix also resets currentLocation.
			currentLocation = location;


			if (currentLocation == null){
				//THIS SHOULD NEVER HAPPEN, BUT JUST IN CASE...
				Logger.v(getClass().getSimpleName(), "locationListener.onLocationReceived(); Current location is null;");

				//hide the progress dialog
                try{
                    progressDialog.dismiss();
                } catch (Exception e){
                    //do nothing. this should be happen only if we do have a valid progressDialog reference.
                }

				//close the activity
				finish();
			} else {
				//we got GPS fix
				performGetNearestPostcode();
			}

		}

	};

    @Override
    public String getAdUnitId() {
        // Fixed ad unit identifier returned for this screen's ads.
        return "/7369/nreandroid";
    }
}

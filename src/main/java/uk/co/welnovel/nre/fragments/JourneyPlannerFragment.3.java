package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observer;
import java.util.Optional;
import org.joda.time.DateTime;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.JourneyPlannerFragmentHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;
import uk.co.dravovo.google.R;

@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements Observer, View.OnClickListener {

	/**
	 * journey starts non-null so that onResume can read its times before any extras arrive.
	 */
	private Journey journey = new Journey();

	private String returnedSearchTextFrom;
	private String returnedSearchTextTo;
	private String returnedSearchTextVia;

	private ListView nfaResultsList;

	/**
	 * Holds Via text field embedded within Advanced Options
	 */
	private TextView stationAdvancedEditText;

	/**
	 * Page index used by getAdUnitId: 0 form, 1 results, 2 plan, 4 postcode.
	 */
	private int shownPage;

	/**
	 * Holds Station that user picked or potentially picked
	 */
	private Station stationFrom = null;
	private Station stationTo = null;
	
	/**
	 * Holds Text that user picked or potentially picked
	 */
	private TextView stationFromEditText;
	private TextView stationToEditText;

	/**
	 * Records which view the incoming extras opened: results for inputJourney, the plan page for
	 * inputJourneyPlan.
	 */
	private int finishAfterViewId = 0;

	/**
	 * Holds the one request in flight, or null.
	 */
	private NREWebService currentWebServiceCall = null;

	private boolean isGoButtonClikced = false;

	/**
	 * use MODE to keep Application states prevJourney\newJourney
	 */
	private int mode = 0;

	private Journey prevJourney = new Journey();

	private boolean editButtonClicked = false;
	public ArrayList<RealtimeJourneyPlanResult> pcjpPlanResults;

	@Override
	public void onResume() {

        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onResume();");
        //debug check that Database is NOT NULL
        if(NREApp.getDatabase() == null){
        	Logger.e(JourneyPlannerFragment.class.getSimpleName(), "Exiting application");
        	killApp();
        	// The Fragment contract still requires super.onResume even on this early exit;
        	// skipping it throws.
        	super.onResume();
        	return;
        }

		setProperHeaderTitle();
        updateFavCheckBoxIcon();
        
		lastUpdatedRefresh();

		if(findViewById(R.id.plannerForm).getVisibility() == View.VISIBLE) shownPage = 0;
		else if(findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
			// If the results page is visible but empty and no call is running, the realtime plan
			// is requested again. This covers a call that onPause cancelled.
			if(isResultEmpty() && currentWebServiceCall == null) currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
			shownPage = 1;
		}
		else if(findViewById(R.id.journeyPlan).getVisibility() == View.VISIBLE) {
			shownPage = 2;
		}
		else if(findViewById(R.id.plannerPostcodeResults).getVisibility() == View.VISIBLE) {
			// shownPage changes here only when postcode results are empty; with results present it
			// keeps its previous value.
			if(NullOrEmptyChecker.isEmpty(pcjpPlanResults)) {
				showProgressDialog();
				shownPage = 4;
				if(currentWebServiceCall == null) currentWebServiceCall = getPostcodeJourneyPlan(true).execute("go baby!");
			}
		}
		
		/**
		 * Get references to incoming Intent, then set it to null
		 */
		Intent intent = getActivityFromParent().getIntent();
		// The incoming intent is read once and then cleared, so its extras are applied on a single
		// resume only. Later resumes see null and take the branch that refreshes stale times
		// instead.
		getActivityFromParent().setIntent(null);
		
		updateStationEditTextHints();
		
		if(intent == null) {
			Calendar cal = Calendar.getInstance(Locale.UK);
			cal.setTime(journey.getOutwardTime());
			// An outward time that has already passed is reset to now before the form is shown.
			if(JourneyPlannerFragmentHelper.isPast(journey.getOutwardTime())) {
				setOutwardTimeModeNow();
				displayTimeEditText(true);
			}			
			if(isInwardTimeNeedsUpdate())
			{
				setInwardTimeModeNow();
				displayTimeEditText(false);
			}
			
		} else {
			// An external request resets navigation to the root before its extras are applied.
			getActivity2().clearBackstackToRoot();
			Bundle b = intent.getExtras();
			if(null != b)
				processExtrasOnResume(b);
		
	        // Optional.of throws on null, so journey must be non-null here.
	        Optional.of(journey).ifPresent(FirebaseHelper.getInstance()::sendOjpResultsEvent);
		}
		
		
		super.onResume();
	}

	
	/**
	 * Extras are applied in order. inputJourney sets finishAfterViewId to the results page, and a
	 * later inputJourneyPlan overrides it with the plan page. Each station path cold-starts before
	 * applying its stations.
	 */
	private void processExtrasOnResume(Bundle b) {
		Serializable s = b.getSerializable("inputJourney");		
        boolean ifPastSetTimeNow = b.getBoolean("ifPastSetTimeNow", false);
		if(null != s) {
			coldStart();
			
			finishAfterViewId = R.id.plannerResults;
			
			setJourney((Journey)s, ifPastSetTimeNow);			

			// In edit-favourite mode, mode is 1 and prevJourney keeps the favourite's original
			// ends and id.
			if(b.getBoolean("editFavMode", false)) {
				// edit favourite journey mode
				mode = 1;
				prevJourney.setStationFrom(journey.getStationFrom());
				prevJourney.setStationTo(journey.getStationTo());
				prevJourney.setId(journey.getId());
				setProperHeaderTitle();
			}	
			
	    	updateEditButtonVisibility();	    	
		}
		
		s = b.getSerializable("inputJourneyPlan");
		if(null != s) {
			finishAfterViewId = R.id.journeyPlan;			
			setJourneyPlan((JourneyPlan)s); 
		}
		
		// The stations path here runs even when stationTo is null. The else path applies stations
		// only when both are present.
		if(b.getBoolean("runJPfromLTafterEmpty", false)) {
			Station stationFrom = (Station) b.getSerializable("inputStationFrom");
			Station stationTo = (Station) b.getSerializable("inputStationTo");
			
			coldStart();
			
			if(null != stationTo)
				fromLTwithStations(stationFrom, stationTo);
			else
				fromLTwithStations(stationFrom, null);
		} 
		else {
			Station inputStationFrom = (Station) b.getSerializable("inputStationFrom");
			Station inputStationTo = (Station) b.getSerializable("inputStationTo");
			
			if(NullOrEmptyChecker.allNotNull(inputStationFrom, inputStationTo)) {
				coldStart();
				setJourneyByStations(inputStationFrom, inputStationTo);
			}
		}	
		nfaResultsList.setAdapter(null);		
	}
	
	
	/*
	 * @return boolean true if Inward Time is in the past and we need to update it
	 */
	private boolean isInwardTimeNeedsUpdate() {
		// Refresh the inward time only when it is set, the return box is visible and the time is
		// already past.
		return (journey.getInwardTime() != null) && (findViewById(R.id.returnJourneyBox).getVisibility() == View.VISIBLE) && JourneyPlannerFragmentHelper.isPast(journey.getInwardTime());
	}
	
	@Override
	public void onStart(){
	     super.onStart();
	     HomeActivity.getThisTabWidget().setVisibility(View.VISIBLE);
	}
	
	@Override
	public String getAdUnitId() {
		// Values other than 0 to 4 give no ad unit.
		switch(shownPage) {
		case 0: return "/7369/nreandroid/jp/landing";
		case 1: return "/7369/nreandroid/jp/results";
		case 2: return "/7369/nreandroid/jp/details";
		case 3: return "/7369/nreandroid/jp/journey";
		case 4: return "/7369/nreandroid/jp/postcode";
		default: return null;
		}
	}
	
	private void setOutwardTimeModeNow() {
		Date d = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0);
		journey.setOutwardTime(d);
		setOutwardTime(d);
	}
	
	private void setInwardTimeModeNow() {
		Date d = null;
		if(null != journey.getOutwardTime()) {
			// The default return is outward plus two hours, for example 09:15 becomes 11:15.
			d = new DateTime(journey.getOutwardTime()).plusHours(2).toDate();
		} else
			d = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(2);
		journey.setInwardTime(d);
		setInwardTime(d);
	}

	@Override
	public void onPause() {
		
		// Cancel and clear the call so that onResume and the retry buttons, which only start a
		// request when this is null, can start a new one.
		if(currentWebServiceCall != null) {
			currentWebServiceCall.cancel(true);
			currentWebServiceCall = null;
		}
		hideProgressDialog();
		super.onPause();
	}

	/**
	 * @param requestCode This is provided by the data we push out using startActivityForResult() event
	 * @param resultCode Whether it was successful or failed
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onActivityResult();");

		// Only RESULT_OK results are handled. Each case reads data without a null check.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// Button 1 returns to the form only when there are no results. Button 2 retries the
			// postcode or realtime plan if no call is running.
			case 10:
				{
					int buttonClicked = data.getExtras().getInt("buttonClicked"); 
					if(buttonClicked == 1) {
						if(!isResultEmpty())
							break;
						
						gaTrackLanding();
						findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
						findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
						findViewById(R.id.plannerResults).setVisibility(View.GONE);
						findViewById(R.id.journeyPlan).setVisibility(View.GONE);
				        
					} else if(buttonClicked == 2) {
						if(isPCJP()) {
							if(currentWebServiceCall == null) currentWebServiceCall = getPostcodeJourneyPlan(true).execute("go baby!");
						} else {
							if(currentWebServiceCall == null) currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
						}
					}
				}
				break;
				
			// picked outward date
			case 4:
				{
					Date d = (Date) data.getSerializableExtra("pickedDate");
					journey.setOutwardTime(d);
					setOutwardTime(d);
					displayTimeEditText(true);
					onFormDatesChange();
					customSaveState();
				}
				break;
			// picked return date
			case 5:
				{
					Date d = (Date) data.getSerializableExtra("pickedDate");
					journey.setInwardTime(d);
					setInwardTime(d);
					displayTimeEditText(false);
					onFormDatesChange();
					customSaveState();
				}
				break;

             // picked start station
             case 12:{

                 Station s = (Station) data.getSerializableExtra("pickedStation");
                 if(s != null){
                     stationFrom = s;
                     journey.setStationFrom(s);
                     // From and to fields show the name through cutStationName, while the via
                     // field shows the full name.
                     stationFromEditText.setText(Utils.cutStationName(s.getName()));
                     returnedSearchTextFrom = data.getStringExtra("searchText");
                 }
                break;
             }

			// picked end station
			case 13:
					{
						Station s = (Station) data.getSerializableExtra("pickedStation");
						if(s != null)
						{
							stationTo = s;
							journey.setStationTo(s);
							stationToEditText.setText(Utils.cutStationName(s.getName()));
							returnedSearchTextTo = data.getStringExtra("searchText");
						}
					}			
					break;
					
			// picked via/avoid station
			case 3:
				{
					Station s = (Station) data.getSerializableExtra("pickedStation");
					if(s != null)
					{
						journey.setStationAdvanced(s);
						stationAdvancedEditText.setText(s.getName());
						returnedSearchTextVia = data.getStringExtra("searchText");
						// Only a via/avoid pick triggers onFormStationsChange.
						onFormStationsChange();
					}
				}	
				break;
					
			// Codes 7 and 8 share handling, which matches code 10.
			case 7:
			case 8: {
				int buttonClicked = data.getExtras().getInt("buttonClicked");
				
				if(buttonClicked == 1){
					
					if(isResultEmpty())
					{
						gaTrackLanding();
					findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
					findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
					findViewById(R.id.plannerResults).setVisibility(View.GONE);
					findViewById(R.id.journeyPlan).setVisibility(View.GONE);
					}
						
				} else if(buttonClicked == 2){
					if(isPCJP()) {
						if(currentWebServiceCall == null) currentWebServiceCall = getPostcodeJourneyPlan(true).execute("go baby!");
					} else {
						if(currentWebServiceCall == null) currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
					}
				}
			}
			break;
			// railcard added
			case 20: {
				getFares().onAddRailcardResult(requestCode, resultCode, data);
				break;
			}
			// Button 1 returns to the form only when results are empty; button 2 always does. Both
			// re-read the journey mode from the radio buttons.
			case 6: {
				int buttonClicked = data.getExtras().getInt("buttonClicked"); 
				
				switch(buttonClicked) {
				case 1: 
					if(isResultEmpty()){
						setJourneyModeFromRadio();
						findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
						findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
						findViewById(R.id.plannerResults).setVisibility(View.GONE);
						findViewById(R.id.journeyPlan).setVisibility(View.GONE);
					}
				break;
				case 2: {
					setJourneyModeFromRadio();
					gaTrackLanding();
					findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
					findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
					findViewById(R.id.plannerResults).setVisibility(View.GONE);
					findViewById(R.id.journeyPlan).setVisibility(View.GONE);
					
					break;
					}
				}
				break;
			}
			}
			// The header is refreshed after every successful result, whatever the code.
			setProperHeaderTitle();
		}
	}
	
	
	public void onGoButtonClick(View v) {
		editButtonClicked = false;
		isGoButtonClikced = true;
		// The cache is cleared before validation, so it is cleared even when validation fails.
		clearCache();

		if(!validateJourney()) { return; }
		
		nfaResultsList.setAdapter(null);
		
		// A postcode at either end switches to the postcode planner. This reads the picked-station
		// fields, not the journey.
		boolean isFormPcjp = (stationFrom.isPostcodeMode() || stationTo.isPostcodeMode());
		if(isFormPcjp) {
			// Size the list to its children before showing postcode results.
			NREApp.setListViewHeightBasedOnChildren(nfaResultsList);
			gotoPostcodeResults();
			return;
		}
		
		gotoResults(false);
	}
	

	protected boolean validateJourney() {
		// The validate* helpers return true on failure, while this method returns true on success.
		// Short-circuiting means only the first failing check shows its dialog.
		if(validateStations() || validateDates() || validatePassengerInfo()) { return false; }
		
		// Both ends being London Underground or DLR is rejected; one such end is allowed.
		if(journey.getStationFrom().getIsDLR() || journey.getStationFrom().getIsLU())
			if(journey.getStationTo().getIsDLR() || journey.getStationTo().getIsLU()) {
				((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Sorry", "Sorry, we can only plan to or from a London Underground/DLR station, we cannot plan between 2 London Underground/DLR stations.");
				return false;
			}

		return true;
	}
	
	private boolean validateDates() {
		if(null == journey.getOutwardTime()){
			Logger.v("JourneyPlannerActivity", "Cannot GO: outwardTime is null");
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Error", "Enter outward time.");
			return true;
		}
		
		Date outwardTime = journey.getOutwardTime();
		Date inwardTime = journey.getInwardTime();
		
		// For first or last train of day, the comparison uses adjusted temporary timestamps. The
		// journey's stored times are left unchanged.
		if(journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY)
			outwardTime = JourneyPlannerFragmentHelper.updateTempTimeStamp(journey.getOutwardTime(),
					PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);
		if(journey.getInwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY)
			inwardTime = JourneyPlannerFragmentHelper.updateTempTimeStamp(journey.getInwardTime(), PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);

		if(journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY)
			outwardTime = JourneyPlannerFragmentHelper.updateTempTimeStamp(journey.getOutwardTime(), PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
		if(journey.getInwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY)
			inwardTime = JourneyPlannerFragmentHelper.updateTempTimeStamp(journey.getInwardTime(), PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
		
		// Only a return strictly earlier than the outward time is rejected; equal times pass.
		if(NullOrEmptyChecker.allNotNull(outwardTime, inwardTime) && inwardTime.compareTo(outwardTime) < 0){
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Wrong date", "Return journey time can't be before outward journey time. Please amend date/time to proceed.");
			return true;
		}
		
		if(JourneyPlannerFragmentHelper.isPast(outwardTime)){
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Wrong date", "You can't plan a journey in the past.");
			return true;
		}
		
		// A null inward time means a single journey, so the past check is skipped.
		if(inwardTime != null && JourneyPlannerFragmentHelper.isPast(inwardTime)){
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Wrong date", "You can't plan a return journey in the past. ");
			return true;
		}
		
		return false;
	}
	
	protected boolean validatePassengerInfo() {
		
		// Rules: at least one passenger, no more railcards than passengers, and at most 8
		// passengers. For example, 3 railcards with 2 passengers fails.
		if(getFares().totalPassengersSelected() == 0)
		{
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Passengers error", "At least one passenger must be travelling.");
			return true;
		}

		int noOfRailcards = journey.getRailcards().size();
		if(noOfRailcards > getFares().totalPassengersSelected()) 
		{
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Railcards error", "More railcards than passengers. Please remove a railcard or increase the number of passengers.");
			return true;			
		}

		if(getFares().totalPassengersSelected()>8)
		{
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Passengers error", "The total number of passengers (adult and children) must not exceed 8 people.");
			return true;
		}
		return false;
	}

	private boolean validateStations() {
		if(null == journey.getStationFrom()){
			Logger.v("JourneyPlannerActivity", "Cannot GO: stationFrom is null");
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Your start location must be specified", "Please give a start location for your journey. ");
			return true;
		}
		
		if(null == journey.getStationTo()){
			Logger.v("JourneyPlannerActivity", "Cannot GO: stationTo is null");
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Your end location must be specified", "Please give an end location for your journey.");
			return true;
		}
		
		if( Station.compare(journey.getStationFrom(), journey.getStationTo()) )
		{
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Your start and end location can't be the same", "Please change one of them to proceed.");
			return true;
		}
		
		// The advanced (via/avoid) station is only checked against the ends when the journey is in
		// advanced mode.
		if( isAdvancedModeJourney(journey) && Station.compare(journey.getStationFrom(), journey.getStationAdvanced()) )
		{
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Wrong location", "Your start location conflicts with your advanced options");
			return true;
		}
		
		if( isAdvancedModeJourney(journey) && Station.compare(journey.getStationTo(), journey.getStationAdvanced()) )
		{
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Wrong location", "Your end location conflicts with your advanced options");
			return true;
		}
		
		return false;
	}	
		
	/**
	 * Error dialogs cast this to JourneyPlannerActivity, so the host must be one.
	 */
	protected FragmentActivity getActivityFromParent() {
		return getActivity();
	}
}

package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.JourneyPlanLegsArrayAdapter;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.util.handoff.HandoffSearchCriteriaHelper;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.dravovo.google.R;

/**
 * Suppresses the Android lint suggestion to use SparseArray in place of integer-keyed HashMaps.
 */
@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements Observer, View.OnClickListener {

	private RadioGroup outwardTimeModeRadioGroup;
	private RadioGroup inwardTimeModeRadioGroup;
	private TextView stationAdvancedEditText;
	

	private ListView nearestStationsList;

	private ListView nfaResultsList;	
	private ListView journeyPlanList;

	private Button moreStationsButton;

	private Button setAlertsButton;
	
	private Button setAlertButton2;
	
	/**
	 * Hold the journey's time modes as captured when a postcode search starts.
	 */
	private PostcodeJourneyPlanRequest.TimeModeEnum outwardMode;
	private PostcodeJourneyPlanRequest.TimeModeEnum inwardMode;
	
	/**
	 * Page currently shown: 0 for planner form, 2 for journey plan details, 4 for postcode results ..
	 */
	private int shownPage;
	
	private Journey journey = new Journey();
	private Station stationFrom = null;	
	private Station stationTo = null;
	
	/**
	 * After a postcode search each list holds at most one date: the outward time, and the inward
	 * time only for a return.
	 */
	private List<Date> startDates;	
	private List<Date> startDatesInward;

	private TextView stationFromEditText;
	private TextView stationToEditText;
	private TextView inwardTimeEditText;	
	private TextView outwardTimeEditText;	
	private RefreshHandler lastUpdatedHandler = new RefreshHandler();

	/**
	 * 0 in the normal form state, 1 after editing from the results page.
	 */
	private int mode = 0;
	private boolean editButtonClicked = false;
	
	private void onEditButtonClick(View v) {
		// Only acts while the results page is visible. Otherwise the click does nothing.
		if (findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
			editButtonClicked = true;
			// Set before updateGoButtonText so the go button reflects edit mode. coldStart resets
			// this to 0.
			mode = 1;
			this.updateGoButtonText();
			getFares().hideFares();
			getFares().hideTicketsButton();
			// An adapter on the postcode results list means the search went through the postcode
			// page, so editing returns there (page 4) rather than to the form.
			if (nfaResultsList.getAdapter() != null) {
				findViewById(R.id.plannerForm).setVisibility(View.GONE);		
				findViewById(R.id.plannerPostcodeResults).setVisibility(View.VISIBLE);
				this.shownPage = 4;
				findViewById(R.id.plannerResults).setVisibility(View.GONE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);			
				setProperHeaderTitle();
			}
			else {
				gaTrackLanding();
				this.shownPage = 0;
				findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);		
				findViewById(R.id.plannerResults).setVisibility(View.GONE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);			
				setProperHeaderTitle();
				// Copies the checked radio buttons back into the journey. If a group has no
				// checked button, that direction's time mode is left unchanged.
				this.setJourneyModeFromRadio();
			}
		}
	}
	
	
	
	private void setJourneyModeFromRadio() {
		switch (this.outwardTimeModeRadioGroup.getCheckedRadioButtonId()) {
			case R.id.firstRadioButton:
				journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);
				break;
			case R.id.lastRadioButton:
				journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
				break;
			case R.id.outwardArrivingRadioButton:
				journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
				break;
			case R.id.outwardDepartingRadioButton:
				journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
				break;					
		}
		switch (this.inwardTimeModeRadioGroup.getCheckedRadioButtonId()) {
			case R.id.inwardArrivingRadioButton:
				journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
				break;
			case R.id.inwardDepartingRadioButton:
				journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
				break;
			case R.id.inwardFirstRadioButton:
				journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);
				break;					
			case R.id.inwardLastRadioButton:
				journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
				break;
		}
	}

	public PostcodeJourneyPlanRequest.TimeModeEnum getOutwardMode() {
		return outwardMode;
	}



	public void setOutwardMode(PostcodeJourneyPlanRequest.TimeModeEnum outwardMode) {
		this.outwardMode = outwardMode;
	}

	

	public PostcodeJourneyPlanRequest.TimeModeEnum getInwardMode() {
		return inwardMode;
	}



	public void setInwardMode(PostcodeJourneyPlanRequest.TimeModeEnum inwardMode) {
		this.inwardMode = inwardMode;
	}



	public void gaTrackLanding() {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.trackPageView("jp/landing");
		}
	}

	public void gaTrackResults() {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.trackPageView("jp/results");
		}
	}

	public void gaTrackDetails(JourneyPlan jp) {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.trackPageView("jp/details");
		}
	}
	

	@Override
	public Map<String,String> getExtraValues() {
		// The map returned depends on the page shown: null on the planner form, the selected
		// plan's details on page 2, postcode results on page 4, and the whole journey's search
		// criteria on any other page.
		switch (shownPage) {
			case 0:
				return null;
			case 2:
				return getRefreshDetails();
			case 4:
				//postcode results
				return adRefreshPostcodeResults();
			default:
				HashMap<String,String> vals = new HashMap<String, String>();
				if (journey.getStationFrom() != null) {
					vals.put("locst", journey.getStationFrom().getCRS());			
					if (journey.getStationFrom().getGroupCRS() != null) {
						vals.put("loccity", journey.getStationFrom().getGroupCRS());		
					}
				}
				if (journey.getStationTo() != null) {
					vals.put("destst", journey.getStationTo().getCRS());			
					if (journey.getStationTo().getGroupCRS() != null) {
						vals.put("destcity", journey.getStationTo().getGroupCRS());
					}
				}
				// The return-leg keys swap the stations: the return starts at the outward
				// destination ("rtnlocst" is stationTo) and ends at the outward origin
				// ("rtndestst" is stationFrom).
				if (journey.getStationTo() != null) {
					vals.put("rtnlocst", journey.getStationTo().getCRS());			
					if (journey.getStationTo().getGroupCRS() != null) {
						vals.put("rtnloccity", journey.getStationTo().getGroupCRS());		
					}
				}
				if (journey.getStationFrom() != null) {
					vals.put("rtndestst", journey.getStationFrom().getCRS());			
					if (journey.getStationFrom().getGroupCRS() != null) {
						vals.put("rtndestcity", journey.getStationFrom().getGroupCRS());
					}
				}				
				
				vals.put("toc", journey.getAdExtraTrainOperatorCodes());
				vals.put("status", journey.getAdExtraTrainStatusCodes());
				vals.put("ovngt", journey.getAdExtraOvernight());
				vals.put("dd", journey.getAdExtraDDs());
				vals.put("mm", journey.getAdExtraMMs());
				vals.put("yyyy", journey.getAdExtraYYYYs());
				vals.put("ti", journey.getAdExtraHHMMs());
				
				vals.put("rtndd", journey.getAdExtraRtnDDs());
				vals.put("rtnmm", journey.getAdExtraRtnMMs());
				vals.put("rtnyyyy", journey.getAdExtraRtnYYYYs());
				vals.put("rtnti", journey.getAdExtraRtnHHMMs());
				
				vals.put("svc", journey.getAdExtraTimeModes());
				// Fare class becomes "1" for FIRST and "2" for any other class.
				vals.put("class", journey.getFareClass().equals(Fare.FareClass.FIRST) ? "1" : "2");
				vals.put("adult", String.valueOf(journey.getFareAdultsCount()));
				vals.put("child", String.valueOf(journey.getFareChildrenCount()));
				vals.put("rc", journey.getAdExtraRailcardCodes());
				return vals;
		}
	}
		
	/**
	 * Returns an empty map, not null, when no plan adapter or plan is set. Station and time keys
	 * come from the selected plan, while service, class, passenger and railcard keys come from the
	 * journey.
	 */
	private HashMap<String,String> getRefreshDetails() {
		HashMap<String,String> vals = new HashMap<String, String>();
		JourneyPlanLegsArrayAdapter adapter = (JourneyPlanLegsArrayAdapter) journeyPlanList.getAdapter();
		
		if (adapter != null) {
			
			JourneyPlan jp = adapter.getJourneyPlan();
			if (jp != null) {
	
				if (jp.getFromStation() != null) {
					vals.put("locst", jp.getFromStation().getCRS());			
					if (jp.getFromStation().getGroupCRS() != null) {
						vals.put("loccity", jp.getFromStation().getGroupCRS());		
					}
				}
				if (jp.getToStation() != null) {
					vals.put("destst", jp.getToStation().getCRS());			
					if (jp.getToStation().getGroupCRS() != null) {
						vals.put("destcity", jp.getToStation().getGroupCRS());
					}
				}
				
				vals.put("toc", jp.getAdExtraTrainOperatorCodes());
				vals.put("status", jp.getAdExtraTrainStatusCodes());
				vals.put("ovngt", jp.getAdExtraOvernight());
				vals.put("dd", jp.getAdExtraDD());
				vals.put("mm", jp.getAdExtraMM());
				vals.put("yyyy", jp.getAdExtraYYYY());
				vals.put("ti", jp.getAdExtraHHMM());
				
				vals.put("svc", journey.getAdExtraTimeModes());
				vals.put("class", journey.getFareClass().equals(Fare.FareClass.FIRST) ? "1" : "2");
				vals.put("adult", String.valueOf(journey.getFareAdultsCount()));
				vals.put("child", String.valueOf(journey.getFareChildrenCount()));
				vals.put("rc", journey.getAdExtraRailcardCodes());
			}			
		}
		
		return vals;
	}
	
	@Override
	public void coldStart() {
		super.coldStart();
		findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);		
		findViewById(R.id.plannerResults).setVisibility(View.GONE);
		findViewById(R.id.journeyPlan).setVisibility(View.GONE);	
		findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
		
		// Clearing both station fields goes through the same handlers as the clear buttons.
		onClearStationFromButtonClick((ImageView) findViewById(R.id.clearStationFromButton));
		onClearStationToButtonClick((ImageView) findViewById(R.id.clearStationToButton));			
		
		((LinearLayout) findViewById(R.id.advancedOptionsForm)).setVisibility(View.GONE);		
		((Button) findViewById(R.id.textAdvancedOptions)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_navy, 0, 0, 0);
		this.stationAdvancedEditText.setText("Station name");
		
		journey.setAdvancedMode(null);
		journey.setStationAdvanced(null);
		journey.setRailcards(new ArrayList<>());
		
		((Spinner) findViewById(R.id.advancedModeSpinner)).setSelection(0);	
		
		// The outward mode is set to departing before the time is set to now, and the time field
		// is then shown.
		this.outwardTimeModeRadioGroup.check(R.id.outwardDepartingRadioButton);
		this.setOutwardTimeModeNow();
		this.displayTimeEditText(true);
		
		// Passes a null view, so the handler must not rely on its argument here.
		this.onRemoveReturnJourneyButtonClick(null);
		
		getFares().resetFareOptions();
		
		setProperHeaderTitle();
		this.gaTrackLanding();
		((Button)findViewById(R.id.goButton)).setText(R.string.go);
		this.mode = 0;
		
		// The cache is cleared last, after every field has been reset.
		this.clearCache();
	}
	
	
	/**
	 * Enabled only if some plan has at least one TRAIN leg and both of that plan's stations have
	 * an id. It stops at the first match, and it is disabled when there is no journey or no
	 * result.
	 */
	private void toggleSetAlertsResultsButton() {
		if (this.journey == null || this.isResultEmpty()) {
			setAlertsButton.setEnabled(false);
		}
		else {
			for (JourneyPlan jp : journey.getPlans()) {
				if (NullOrEmptyChecker.isNotEmpty(jp.getLegs())) {
					for (Leg leg : jp.getLegs()) {
						if (leg.getMode() == JourneyPlan.TravelModeEnum.TRAIN && jp.getFromStation().getId() != null && jp.getToStation().getId() != null) {
							setAlertsButton.setEnabled(true);	
							return;
						}						
					}
				}
			}
			setAlertsButton.setEnabled(false);
		}
	}
	
	/**
	 * Same rule as the results button, but for one plan: at least one TRAIN leg, and both the from
	 * and to station ids set.
	 */
	private void toggleSetAlertPlanButton(JourneyPlan jp) {
		if (jp == null || NullOrEmptyChecker.isEmpty(jp.getLegs())) {
			setAlertButton2.setEnabled(false);
		}
		else {			
			for (Leg leg : jp.getLegs()) {
				if (leg.getMode() == JourneyPlan.TravelModeEnum.TRAIN && NullOrEmptyChecker.allNotNull(jp.getFromStation().getId(), jp.getToStation().getId())) {
					setAlertButton2.setEnabled(true);	
					return;
				}						
			}
			setAlertButton2.setEnabled(false);			
		}
	}
	
	public void onFormStationsChange() {
		updateStationEditTextHints();
		// Reads "Name - label" when a station is chosen and just the label when not. The
		// intermediate station field follows the same rule.
		stationFromEditText.setContentDescription((journey.getStationFrom() != null ? journey.getStationFrom().getName() + " - " : "") + getString(R.string.journey_departing));
		stationToEditText.setContentDescription((journey.getStationTo() != null ? journey.getStationTo().getName() + " - " : "") + getString(R.string.journey_arriving));
		stationAdvancedEditText.setContentDescription((journey.getStationAdvanced() != null ? journey.getStationAdvanced().getName() + " - " : "")+ getString(R.string.journey_intermediate));		
		customSaveState();
	}             
	public void onFormDatesChange() {		
		// Reads "<shown time>. label" when a time is set and just the label when not.
		outwardTimeEditText.setContentDescription((journey.getOutwardTime() != null ? outwardTimeEditText.getText() + ". " : "") + getString(R.string.journey_outward_date));
		inwardTimeEditText.setContentDescription((journey.getInwardTime() != null ? inwardTimeEditText.getText() + ". " : "") + getString(R.string.journey_inward_date));		
	}	
	
	/**
	 * Returns null when the fragment has no activity.
	 */
	public JourneyPlannerFares getFares() {
		if (this.getActivity2() == null) {
			return null;
		}
		JourneyPlannerActivity jpa = (JourneyPlannerActivity) this.getActivity2();
		return jpa.getFares();
	}
	
	@Override
	public void update(Observable observable, Object data) {

		if (journey.getStationFrom() != null) {					
			stationFromEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.standard));			
			this.findViewById(R.id.clearStationFromButton).setVisibility(View.VISIBLE);
		}
		else {			
			stationFromEditText.setText("Station or postcode");
			stationFromEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.empty_field));
			this.findViewById(R.id.clearStationFromButton).setVisibility(View.GONE);
		}	

		if (journey.getStationTo() != null) {			
			stationToEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.standard));			
			this.findViewById(R.id.clearStationToButton).setVisibility(View.VISIBLE);
		}
		else {
			stationToEditText.setText("Station or postcode");
			stationToEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.empty_field));
			this.findViewById(R.id.clearStationToButton).setVisibility(View.GONE);
		}
		this.onFormStationsChange();

	}
	
	public void lastUpdatedRefresh() {	
		String lastUpdated = NREApp.formatLastUpdated(this.journey.getLastUpdated());			
		((Button) findViewById(R.id.refreshJourneyButton)).setText(lastUpdated);
		((Button) findViewById(R.id.refreshJourneyButton2)).setText(lastUpdated);
		((Button) findViewById(R.id.refreshJourneyButton3)).setText(lastUpdated);
		((Button) findViewById(R.id.refreshJourneyButton4)).setText(lastUpdated);
		// Passes 10000 ms, i.e. 10 seconds, to lastUpdatedHandler after all four refresh buttons
		// show the same text.
		lastUpdatedHandler.sleep(10000);		
	}	
	
	
	public void showJourneyResultsDates() {
		TextView outwardDelayedDisruptedText = (TextView) findViewById(R.id.resultsTravellingOnText);
		// A return journey shows separate outward and return headers. A single journey shows only
		// the outward time in the "travelling on" text and hides both headers.
		if (journey.getInwardTime() != null) {
			outwardDelayedDisruptedText.setVisibility(View.GONE);			
			((TextView) findViewById(R.id.headerOutwardJourneyText)).setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>Outward</b> "+ getTimeText(true)));
			((TextView) findViewById(R.id.headerInwardJourneyText)).setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>Return</b> " + getTimeText(false)));
			findViewById(R.id.headerInwardJourney).setVisibility(View.VISIBLE);
			findViewById(R.id.headerOutwardJourney).setVisibility(View.VISIBLE);
		}
		else {
			outwardDelayedDisruptedText.setVisibility(View.VISIBLE);			
			outwardDelayedDisruptedText.setText(getTimeText(true));
			findViewById(R.id.headerInwardJourney).setVisibility(View.GONE);
			findViewById(R.id.headerOutwardJourney).setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Records the journey's criteria and times, then drops any earlier plans so stale results are
	 * not shown while the postcode search runs.
	 */
	private void gotoPostcodeResults() {
		HandoffSearchCriteriaHelper.setSearchCriteriaUsingJourney(journey);
		
		// Cleared first so each list holds only the current search's date. The inward list stays
		// empty for a single journey.
		startDates.clear();			
		startDatesInward.clear();
		
		startDates.add(journey.getOutwardTime());
		if (journey.getInwardTime() != null) {
			startDatesInward.add(journey.getInwardTime());
		}
		setInwardTime(journey.getInwardTime());
		setOutwardTime(journey.getOutwardTime());
		setOutwardMode(journey.getOutwardTimeMode());
		setInwardMode(journey.getInwardTimeMode());		

		journey.setPlans(null);
		journey.setInwardPlans(null);
		gaTrackResults();
		// Set before setProperHeaderTitle is called.
		this.shownPage = 4;
		findViewById(R.id.plannerForm).setVisibility(View.GONE);		
		findViewById(R.id.plannerPostcodeResults).setVisibility(View.VISIBLE);
		findViewById(R.id.plannerResults).setVisibility(View.GONE);
		findViewById(R.id.journeyPlan).setVisibility(View.GONE);			
		setProperHeaderTitle();
		
		
		TextView stationText = (TextView) findViewById(R.id.postcodeResultsStationFromText);				
		// Uses the stationFrom and stationTo fields, not the journey's stations, for the header
		// and its content description.
		stationText.setText(TextViewUtils.getSpannedFromSuppliedStringText(this.stationFrom.getName() + " <font color='#76aad3'>to</font> " + this.stationTo.getName()));	

		stationText.setContentDescription(this.stationFrom.getName() + " to "+this.stationTo.getName()+" "+getTimeText(true));
		
		((TextView) findViewById(R.id.postcodeResultsOutwardDateTime)).setText("Outward: " + getTimeText(true));
		TextView inwardText = (TextView) findViewById(R.id.postcodeResultsInwardDateTime);
		if (journey.getInwardTime() != null) {
			inwardText.setVisibility(View.VISIBLE);
			inwardText.setText("Return: " + getTimeText(false));
		}
		else {
			inwardText.setVisibility(View.GONE);
		}
		
		// The nearest-stations list is hidden and its adapter dropped before the request starts,
		// so no earlier list shows alongside the progress dialog.
		showProgressDialog();
		this.moreStationsButton.setVisibility(View.GONE);
		this.nearestStationsList.setVisibility(View.GONE);
		this.nearestStationsList.setAdapter(null);
		getPostcodeJourneyPlan(true).execute(new String[] { "go baby!" });
	}
}

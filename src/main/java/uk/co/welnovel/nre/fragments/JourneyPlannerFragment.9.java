package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observer;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.Railcards;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.general.LogToFileService;
import uk.co.welnovel.nre.webservice.JourneyPlannerWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;
import uk.co.dravovo.google.R;

@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements Observer, View.OnClickListener {
	
	private Journey journey = new Journey();
	
	private Station stationFrom = null;
	private Station stationTo = null;
	
	private TextView stationFromEditText;
	private TextView stationToEditText;
	private TextView stationAdvancedEditText;
	
	private RadioGroup inwardTimeModeRadioGroup;
	private RadioGroup outwardTimeModeRadioGroup;
	
	private int mode = 0;
	
	private boolean isFavouriteChecked;
	private Button editButton;
	
	public ArrayList<RealtimeJourneyPlanResult> pcjpPlanResults;
	private PostcodeJourneyPlanRequest pcjpRequest = null;
	private GetPostcodeJourneyPlanResultListener gpjprl = new GetPostcodeJourneyPlanResultListener();
	
	/**
	 * Builds and sends a postcode journey plan request. Both stations must be non-null, and at
	 * least one must be in postcode mode. The origin is checked first, so if both ends are
	 * postcodes, only the origin postcode is sent.
	 */
	private NREWebService getPostcodeJourneyPlan(boolean revalidationOnly)
	{
		// Clears earlier results so a stale list is never read while this request is in flight.
		pcjpPlanResults = null;
        
		pcjpRequest = new PostcodeJourneyPlanRequest();
		
		if(stationFrom.isPostcodeMode())
		{
			pcjpRequest.setPostcode(stationFrom.getPostcode().toUpperCase());
			pcjpRequest.setDestinationStation(this.stationTo);
			pcjpRequest.setOriginPostcode(true);
			
			Logger.d(JourneyPlannerFragment.class.getSimpleName(), "Performing getPostcodeJourneyPlan web service call: originPostcode=" + pcjpRequest.getPostcode() + "; destinationStation=[" + pcjpRequest.getDestinationStation().toString() + "]");
		}
		else
		if(stationTo.isPostcodeMode())
		{
			pcjpRequest.setPostcode(stationTo.getPostcode().toUpperCase());
			pcjpRequest.setOriginStation(this.stationFrom);
			pcjpRequest.setOriginPostcode(false);
			
			Logger.d(JourneyPlannerFragment.class.getSimpleName(), "Performing getPostcodeJourneyPlan web service call: originStation=" + pcjpRequest.getOriginStation().toString() + "; destinationPostcode=[" + pcjpRequest.getPostcode() + "]");
		}
		else
		{
			// Reached only when neither end is a postcode. Callers should check isPCJP() before
			// calling.
			throw new IllegalAccessError("None of stations are in postcode mode.");
		}
		
		pcjpRequest.setOutwardTime(this.getOutwardTime());
		pcjpRequest.setOutwardTimeMode(getOutwardMode());
		pcjpRequest.setInwardTime(this.getInwardTime());
		pcjpRequest.setInwardTimeMode(getInwardMode());
		
		
		// Fare details are sent only for revalidation, and only once a fare class has been chosen.
		// Otherwise the request carries just the stations and times.
		if(revalidationOnly && journey.getFareClass() != null)
		{
			pcjpRequest.setFareClass(journey.getFareClass());
			pcjpRequest.setAdult(journey.getFareAdultsCount());
			pcjpRequest.setChild(journey.getFareChildrenCount());
			
			// Repeated railcard codes fold into one entry with a higher count. For example,
			// railcards A, A, B become two entries: A with its count raised once, and B.
			for(Railcards.Railcard rc : journey.getRailcards())
			{
				if(pcjpRequest.getRailcard().size() == 0)
				{
					pcjpRequest.getRailcard().add(pcjpRequest.new RailcardRequest(rc.getCode()));
				}
				else
				{
					int index = pcjpRequest.getRailcardIndexByCode(rc.getCode());
					if (index == -1)
					{
						pcjpRequest.getRailcard().add(pcjpRequest.new RailcardRequest(rc.getCode()));
					} 
					else
					{
						((PostcodeJourneyPlanRequest.RailcardRequest) pcjpRequest.getRailcard().get(index)).count++;
					}
				}
			}
		}
		
		// The single gpjprl listener instance is reused for every request this fragment sends.
		return new JourneyPlannerWebService(new JniInterface()).getPostcodeJourneyPlan(pcjpRequest, gpjprl);
	}
	
	private void updateStationEditTextHints()
	{
		// A postcode is only allowed at one end of the journey
		if(this.stationFrom == null)
		{
			if(this.stationTo != null && this.stationTo.isPostcodeMode())
			{
				stationFromEditText.setHint("Station");
			}
			else
			{
				stationFromEditText.setHint("Station or postcode");
			}
		}
		
		if(this.stationTo == null)
		{
			if(this.stationFrom != null && this.stationFrom.isPostcodeMode())
			{
				stationToEditText.setHint("Station");
			}
			else
			{
				stationToEditText.setHint("Station or postcode");
			}
		}
	}
	
	private boolean isPCJP()
	{
		return (this.stationFrom != null && this.stationFrom.isPostcodeMode())
				|| (this.stationTo != null && this.stationTo.isPostcodeMode());
	}
	
	/**
	 * Both stations must be set and a fare class chosen; otherwise this throws. Only the station
	 * end goes into the map, as destst/destcity when the origin is a postcode, or locst/loccity
	 * when the destination is.
	 */
	public HashMap<String, String> adRefreshPostcodeResults()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		
		if(stationFrom.isPostcodeMode())
		{
			params.put("destst", stationTo.getCRS());
			if(stationTo.getGroupCRS() != null)
			{
				params.put("destcity", stationTo.getGroupCRS());
			}
		}
		else
		if(stationTo.isPostcodeMode())
		{
			params.put("locst", stationFrom.getCRS());
			if(stationFrom.getGroupCRS() != null)
			{
				params.put("loccity", stationFrom.getGroupCRS());
			}
		}
		
		params.put("ovngt", journey.getAdExtraOvernight());
		
		SimpleDateFormat yearFormat = DateUtils.getSimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = DateUtils.getSimpleDateFormat("MM");
		SimpleDateFormat dayFormat = DateUtils.getSimpleDateFormat("dd");
		SimpleDateFormat timeFormat = DateUtils.getSimpleDateFormat_HHmm();
		
		params.put("dd", dayFormat.format(getOutwardTime()));
		params.put("mm", monthFormat.format(getOutwardTime()));
		params.put("yyyy", yearFormat.format(getOutwardTime()));
		params.put("ti", timeFormat.format(getOutwardTime()));
		
		// Return date and time fields are added only when an inward time exists.
		if(getInwardTime() != null)
		{
			params.put("rtndd", dayFormat.format(getInwardTime()));
			params.put("rtnmm", monthFormat.format(getInwardTime()));
			params.put("rtnyyyy", yearFormat.format(getInwardTime()));
			params.put("rtnti", timeFormat.format(getInwardTime()));
		}
		
		params.put("svc", journey.getAdExtraTimeModes());
		// Any class other than FIRST is sent as "2".
		params.put("class", journey.getFareClass().equals(Fare.FareClass.FIRST) ? "1" : "2");
		params.put("adult", String.valueOf(journey.getFareAdultsCount()));
		params.put("child", String.valueOf(journey.getFareChildrenCount()));
		params.put("rc", journey.getAdExtraRailcardCodes());
		
		return params;
	}
	
	private void updateEditButtonVisibility()
	{
		if(isFavouriteChecked && mode == 1) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
	}
	
	private void updateGoButtonText()
	{
		// Reads the favourite state from the journey, not from the field set by
		// updateFavCheckBoxIcon, so the two can differ.
		boolean isFavouriteChecked = journey.isFavourite();
		
		final Button go = (Button)findViewById(R.id.goButton);
		go.setText( (isFavouriteChecked && mode == 1) ? R.string.save_and_go : R.string.go);
	}
	
	private void updateFavCheckBoxIcon()
	{
		// A journey counts as a favourite when its id matches one of the stored journeys.
		Journey[] journeys = NREApp.getDatabase().getJourneys(true);
		isFavouriteChecked = false;
		for(Journey j : journeys)
		{
			if (j.getId().equals(this.getJourney().getId()))
			{
				isFavouriteChecked = true;
				break;
			}
		}
		CheckBox checkBox = (CheckBox)findViewById(R.id.isFavouriteCheckBoxJourney);
		checkBox.setChecked(isFavouriteChecked);
	}
	
	private boolean stateRestorationFirstSave = false;

	/**
	 * Writes the planner form to the shared prefs file. Missing stations are stored as "-1", and
	 * missing times or spinner positions as -1; customLoadState reads these same sentinels.
	 */
	public void customSaveState() 
	{
		// customLoadState sets this while it rebuilds the form. Saving partway through would
		// overwrite the stored state with a half-restored one.
		if(this.waitForSave)
		{
			return;
		}
		
		// Only the first save after creation is checked. If a restore is still pending, that save
		// is skipped and the flag cleared, so the stored state is not replaced before it can be
		// loaded.
		if (! this.stateRestorationFirstSave) 
		{
			this.stateRestorationFirstSave = true;

			if (NREApp.getAppContext()
					.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
					.getBoolean("SAVED_JP_SAVE_PROTECTION_NEEDS_RESTORE", false)) 
			{
				
				NREApp.markJourneyPlannerSaveProtectionNeedsRestore(false);
				
				return;
			}
		}
		
		SharedPreferences.Editor prefsEditor = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE).edit();

		String stationTO = this.journey.getStationTo() != null ? this.journey
				.getStationTo().getCRS() : "-1";
		String stationFROM = this.journey.getStationFrom() != null ? this.journey
				.getStationFrom().getCRS() : "-1";
		String stationADVANCED = this.journey.getStationAdvanced() != null ? this.journey
				.getStationAdvanced().getCRS() : "-1";

		// Spinner positions and radio button ids are stored as they are, so they only make sense
		// with the same layout and spinner contents.
		int advancedModePosition = ((Spinner) findViewById(R.id.advancedModeSpinner))
				.getSelectedItemPosition();

		int outwardSelectedMode = this.outwardTimeModeRadioGroup
				.getCheckedRadioButtonId();
		long outwardTime = this.journey.getOutwardTime() != null ? this.journey
				.getOutwardTime().getTime() : -1;

		boolean returnJourneyVisible = findViewById(R.id.returnJourneyBox)
				.getVisibility() == View.VISIBLE;
		int inwardSelectedMode = this.inwardTimeModeRadioGroup
				.getCheckedRadioButtonId();
		long inwardTime = this.journey.getInwardTime() != null ? this.journey
				.getInwardTime().getTime() : -1;

		// The fares section may not exist yet. In that case visibility is stored as false and the
		// positions as -1.
		boolean fareOptionsBoxVisible = this.getFares() != null && this.getFares().getFareOptionsBox() != null && this.getFares().getFareOptionsBox().getVisibility() == View.VISIBLE;
				
		int fareClass = (this.getFares() != null && this.getFares().getFareOptionClassSpinner() != null ? this.getFares().getFareOptionClassSpinner().getSelectedItemPosition() : -1);
		int fareAdultsCount = (this.getFares() != null && this.getFares().getFareOptionAdultCountSpinner() != null ? this.getFares().getFareOptionAdultCountSpinner().getSelectedItemPosition() : -1);
		int fareChildrenCount = (this.getFares() != null && this.getFares().getFareOptionChildrenCountSpinner() != null ? this.getFares().getFareOptionChildrenCountSpinner().getSelectedItemPosition() : -1);
		
		prefsEditor.putString("SAVED_JP_STATION_TO", stationTO);
		prefsEditor.putString("SAVED_JP_STATION_FROM", stationFROM);
		prefsEditor.putString("SAVED_JP_STATION_ADVANCED", stationADVANCED);
		prefsEditor.putInt("SAVED_JP_STATION_ADVANCED_MODE", advancedModePosition);
		prefsEditor.putInt("SAVED_JP_OUTWARD_RADIO_MODE", outwardSelectedMode);
		prefsEditor.putLong("SAVED_JP_OUTWARD_TIME", outwardTime);
		prefsEditor.putBoolean("SAVED_JP_RETURN_JOURNEY_VISIBLE", returnJourneyVisible);
		prefsEditor.putInt("SAVED_JP_INWARD_RADIO_MODE", inwardSelectedMode);
		prefsEditor.putLong("SAVED_JP_INWARD_TIME", inwardTime);
		prefsEditor.putBoolean("SAVED_JP_FARE_OPTIONS_VISIBLE", fareOptionsBoxVisible);		
		prefsEditor.putInt("SAVED_JP_FARE_OPTIONS_CLASS", fareClass);
		prefsEditor.putInt("SAVED_JP_FARE_OPTIONS_ADULT_COUNT", fareAdultsCount);
		prefsEditor.putInt("SAVED_JP_FARE_OPTIONS_CHILDREN_COUNT", fareChildrenCount);
		prefsEditor.commit();

		// Marks that stored state exists for the next first save to protect.
		NREApp.markJourneyPlannerSaveProtectionNeedsRestore(true);

		return;
	}

	private boolean waitForSave = false;

	/**
	 * Restores the form from the shared prefs file. waitForSave stays true throughout so
	 * customSaveState ignores calls made meanwhile.
	 */
	private void customLoadState() 
	{
		this.waitForSave = true;

		boolean isSaved = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getBoolean("SAVED_JP_SAVE_PROTECTION", false);
		
		if (!isSaved) 
		{
			this.waitForSave = false;
			
			return;
		}

		String stationTO = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getString("SAVED_JP_STATION_TO", "-1");
		String stationFROM = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getString("SAVED_JP_STATION_FROM", "-1");
		String stationADVANCED = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getString("SAVED_JP_STATION_ADVANCED", "-1");
		int advancedModePosition = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getInt("SAVED_JP_STATION_ADVANCED_MODE", -1);

		int outwardSelectedMode = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getInt("SAVED_JP_OUTWARD_RADIO_MODE", -1);
		long outwardTime = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getLong("SAVED_JP_OUTWARD_TIME", -1);
		boolean returnJourneyVisible = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getBoolean("SAVED_JP_RETURN_JOURNEY_VISIBLE", false);
		int inwardSelectedMode = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getInt("SAVED_JP_INWARD_RADIO_MODE", -1);
		long inwardTime = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getLong("SAVED_JP_INWARD_TIME", -1);
		boolean fareOptionsVisible = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getBoolean("SAVED_JP_FARE_OPTIONS_VISIBLE", false);		
		int fareClass = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getInt("SAVED_JP_FARE_OPTIONS_CLASS", -1);		
		int fareAdultsCount = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getInt("SAVED_JP_FARE_OPTIONS_ADULT_COUNT", -1);
		int fareChildrenCount = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getInt("SAVED_JP_FARE_OPTIONS_CHILDREN_COUNT", -1);

		boolean dataProblem = false;
		
		// Stations are restored in a fixed order: to, from, advanced. Once one fails, every later
		// one is treated as failed as well.
		if(stationTO.compareToIgnoreCase("-1") != 0)
		{
			Station s = NREApp.getDatabase().getStationFromCRS(stationTO);

			
			if(Station.isValid(s))
			{
				this.stationTo = s;
				this.journey.setStationTo(this.stationTo);
				((TextView) this.stationToEditText).setText(Utils.cutStationName(stationTo.getName()));
			}
			else
			{
				dataProblem = true;				
			}
		}

		if(stationFROM.compareToIgnoreCase("-1") != 0)
		{
			Station s = NREApp.getDatabase().getStationFromCRS(stationFROM);
			
			
			if(! dataProblem && Station.isValid(s))
			{
				this.stationFrom = s;
				this.journey.setStationFrom(this.stationFrom);
				((TextView) this.stationFromEditText).setText(Utils.cutStationName(stationFrom.getName()));
			}
			else
			{
				dataProblem = true;				
			}
		}

		
		if(stationADVANCED.compareToIgnoreCase("-1") != 0)
		{
			Station s = NREApp.getDatabase().getStationFromCRS(stationADVANCED);
			
			
			if(! dataProblem && Station.isValid(s))
			{
				this.journey.setStationAdvanced(s);
				stationAdvancedEditText.setText(s.getName());

        		final View advancedOptionsForm = findViewById(R.id.advancedOptionsForm);
        		final Button advancedOptionsButton = (Button) findViewById(R.id.textAdvancedOptions);
        		advancedOptionsForm.setVisibility(View.VISIBLE);
        		advancedOptionsButton.setBackgroundResource(R.drawable.lightblue_button);
        		advancedOptionsButton.setText(getString(R.string.remove_advanced_options));
			}
			else
			{
				dataProblem = true;				
			}
		}
		
		// Any station that cannot be found clears all three stations and the advanced options
		// form. Times and fares are then not restored, and nothing is saved.
		if(dataProblem)
		{
			this.waitForSave = false;
			
			this.stationTo = null;
			this.stationFrom = null;
			this.journey.setStationTo(this.stationTo);
			this.journey.setStationFrom(this.stationFrom);
			this.journey.setStationAdvanced(null);
			((TextView) this.stationToEditText).setText("");
			((TextView) this.stationFromEditText).setText("");
			((TextView) this.stationAdvancedEditText).setText("");

			findViewById(R.id.advancedOptionsForm).setVisibility(View.GONE);
			final Button advOptionsButton = (Button) findViewById(R.id.textAdvancedOptions);
			advOptionsButton.setBackgroundResource(R.drawable.rounded_lightblue_bottom_button);
			advOptionsButton.setText(getString(R.string.advanced_options));
			
			return;
		}
		
		if(advancedModePosition > -1)
		{
			Spinner advancedModeSpinner = (Spinner)findViewById(R.id.advancedModeSpinner);			
			advancedModeSpinner.setSelection(advancedModePosition);
			// The journey's advance mode is taken from the spinner's actual selection, not the
			// stored number.
			this.setAdvanceModeOnJourney(advancedModeSpinner.getSelectedItemPosition());
		}
		
		if(outwardSelectedMode > -1)
		{
			((RadioGroup) findViewById(R.id.outwardTimeModeRadioGroup)).check(outwardSelectedMode);
		}
		
		Date d;
		
		if(outwardTime > -1)
		{
			d = new Date(outwardTime);
			
			this.journey.setOutwardTime(d);
			this.setOutwardTime(d);
			
			this.displayTimeEditText(true);
		}
		
		if(returnJourneyVisible)
		{
			((LinearLayout) findViewById(R.id.returnJourneyBox)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.addReturnJourneyButton)).setVisibility(View.GONE);
			
			// The inward mode is reset to now before any stored inward mode or time is applied
			// over it.
			this.setInwardTimeModeNow();
			
			this.displayTimeEditText(false);
		}
		
		if(inwardSelectedMode > -1)
		{
			((RadioGroup) findViewById(R.id.inwardTimeModeRadioGroup)).check(inwardSelectedMode);
		}
		
		if(inwardTime > -1)
		{
			d = new Date(inwardTime);
			
			this.journey.setInwardTime(d);
			this.setInwardTime(d);
			
			this.displayTimeEditText(false);
		}
		
		if(fareOptionsVisible)
		{
			this.getFares().updateFareOptionsBoxVisibility(View.VISIBLE);
			this.getFares().updateFareOptionsButtonVisibility(View.GONE);
		}
		
		if(fareClass > -1)
		{
			this.getFares().setSelectionFareOptionClassSpinner(fareClass);
			// The stored spinner position is used as an index into FareClass.values(), so the
			// spinner order must match the enum order.
			this.getJourney().setFareClass(Fare.FareClass.values()[fareClass]);
			this.getFares().invalidateBasketView();
		}
		
		if(fareAdultsCount > -1)
		{
			this.getFares().setSelectionFareOptionAdultCountSpinner(fareAdultsCount);
			// The spinner position itself is the passenger count, so position 0 means no adults.
			this.getJourney().setFareAdultsCount(fareAdultsCount);
			this.getFares().invalidateBasketView();
			this.getFares().refreshRailcardsList();
		}
		
		if(fareChildrenCount > -1)
		{
			this.getFares().setSelectionFareOptionChildrenCountSpinner(fareChildrenCount);
			this.getJourney().setFareChildrenCount(fareChildrenCount);
			this.getFares().invalidateBasketView();
			this.getFares().refreshRailcardsList();
		}	
		
		// Clears the pending restore flag, then saves once so the stored state matches what was
		// restored.
		NREApp.markJourneyPlannerSaveProtectionNeedsRestore(false);		
		
		this.waitForSave = false;
		this.customSaveState();
	}
	
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
        {
			case R.id.travelling_with_bicycle_select_arrival_restrictions_btn:
				LogToFileService.logText("Sending GA tracking event, Click on Journey details - Cycle restrictions");
				FirebaseHelper.getInstance().sendTrackingEvent("action", "click", "Journey details - Cycle restrictions");
				runCyclingWebService();
			break;
			
			case R.id.travelling_with_bicycle_plus_bike_btn:
				LogToFileService.logText("Sending GA tracking event, Click on Journey details - Cycle hire/parking");
				FirebaseHelper.getInstance().sendTrackingEvent("action", "click", "Journey details - Cycle hire/parking");

				// Empty strings are passed on when the journey has no station at that end.
				String stationFrom = "";
				String stationTo = "";

				if(this.journey != null)
				{
					if(this.journey.getStationFrom() != null)
					{
						stationFrom = this.journey.getStationFrom().getCRS();
					}

					if(this.journey.getStationTo() != null)
					{
						stationTo = this.journey.getStationTo().getCRS();
					}
				}

				launchPlusBikeFragment(stationFrom, stationTo);
				break;
		}
	}

}

package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.JourneyPlannerFragmentHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.dravovo.google.R;

@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements Observer, View.OnClickListener {

	private Journey journey = new Journey();
	private Station stationFrom = null;
	private Station stationTo = null;

	/** View id on which a back press kills the app instead of navigating back */
	private int finishAfterViewId = 0;

	private int shownPage;

	private int mode = 0;

	// Room for journeyPlans local caching...
	private Map<Integer, Journey> cacheOutward = new ConcurrentHashMap<Integer, Journey>(10, 0.9f, 1);
	private Map<Integer, Journey> cacheInward = new ConcurrentHashMap<Integer, Journey>(10, 0.9f, 1);
	private int cacheIdxOutward;
	private int cacheIdxInward;

	/**
	 * Records which page move the pending fetch or fade stands for. It is set before the cache
	 * check in each paging handler.
	 */
	private enum CacheMoveDirection {
		OUTWARD_PLUS, OUTWARD_MINUS, INWARD_PLUS, INWARD_MINUS, NOOP, INIT_PHASE
	}
	private boolean cacheInternalDebug = false;
	private CacheMoveDirection cacheMoveDirection = CacheMoveDirection.NOOP;
	private boolean cacheIsOutwardChanged = false;
	private boolean cacheIsInwardChanged = false;

	private NREWebService currentWebServiceCall = null;

	private TextView stationFromEditText;
	private TextView stationToEditText;
	private TextView stationAdvancedEditText;

	private Date inwardTime = null;

	private List<Date> startDatesInward;

	private ListView nfaResultsList;

	private ListView resultsList;
	private ListView resultsInwardList;

	public void onSeeLaterTrainsButtonClick(View view) {
		if (isResultNotEmpty()) {
			FirebaseHelper.getInstance().sendLaterTrainsEvent(getJourney());
			// The time is formatted before the format's zone is set to the default and parsed
			// after. Reordering these changes the parsed instant unless both zones match. The
			// pattern also drops milliseconds.
			SimpleDateFormat s = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String output = s.format(
									 ((JourneyPlan) getJourney().getPlans().get(getJourney().getPlans().size() - 1))
									 .getDeparture()
									 );
			s.setTimeZone(TimeZone.getDefault());
			ParsePosition ps = new ParsePosition(0);
			// If the last shown departure has already gone, the next search starts from the
			// helper's current time instead of that departure.
			if (JourneyPlannerFragmentHelper.isPast(
													((JourneyPlan) getJourney().getPlans().get(getJourney().getPlans().size() - 1))
													.getDeparture())) {
				setOutwardTime(JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0));
			} else {
				// With a ParsePosition, a failed parse returns null instead of throwing.
				setOutwardTime(s.parse(output, ps));
			}
			setOutwardMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);

			Button seeEarlierTrainsButton = (Button) findViewById(R.id.seeEarlierTrainsButton);
			seeEarlierTrainsButton.setVisibility(View.VISIBLE);
			showJourneyResultsDates();

			cacheIsOutwardChanged = true;

			boolean isForwardDirection = true;
			// isForwardDirection is always true, so the cache is cleared whenever the inward leg
			// has also been paged. Cached pages only match one fixed leg on the other side.
			if (isForwardDirection && cacheIsInwardChanged) {
				if (this.cacheInternalDebug) Logger.e("--cache--", "cacheIsOutwardChanged && cacheIsInwardChanged == true, clearing cache...");
				clearCache();
			}

			cacheMoveDirection = CacheMoveDirection.OUTWARD_PLUS;
			// The next outward page can come from cache only if the inward side is covered too.
			// Either the inward index is already ahead, or the next inward page is also cached.
			// Otherwise both are fetched together.
			if ( isInCache(cacheOutward, cacheIdxOutward+1) ) {
				if ( !getJourney().getInwardPlans().isEmpty() ) {
					if ( cacheIdxOutward < cacheIdxInward ) {
						doSeeLaterAnimation();
					} else {
						if ( isInCache(cacheInward, cacheIdxInward+1) ) {
							doSeeLaterAnimation();
							doSeeLaterInwardAnimation();
						} else {
							if (this.cacheInternalDebug) Toast.makeText(getApplicationContext(), "Reading journey from webservice", Toast.LENGTH_SHORT).show();
							// A new request starts only while no call is outstanding, so repeated
							// taps do not start parallel fetches.
							if (this.currentWebServiceCall == null) {this.currentWebServiceCall = this.getRealtimeJourneyPlan(true).execute("");}
						}
					}
				} else {
					// outward only
					doSeeLaterAnimation();
				}
			} else {
				if (this.cacheInternalDebug) Toast.makeText(getApplicationContext(), "Reading journey from webservice", Toast.LENGTH_SHORT).show();
				if (this.currentWebServiceCall == null) {this.currentWebServiceCall = this.getRealtimeJourneyPlan(true).execute("");}
			}

		}
	}

	/**
	 * The results list fades out over 200 ms, and the listener runs when the fade ends.
	 */
	private void doSeeLaterAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(200);
		set.addAnimation(fade);
		set.setAnimationListener(new doSeeLaterAnimationListener());
		resultsList.startAnimation(set);
	}

	public void onSeeEarlierTrainsInwardButtonClick(View view) {
		if (inwardPlansNotEmpty()) {
			// retrieve the second-precision time from the previous offering result
			SimpleDateFormat s = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// Earlier inward trains are searched as arrive-by the first shown arrival. Later ones
			// are searched as depart-by the last shown departure.
			String output = s.format(((JourneyPlan) getJourney().getInwardPlans().get(0)).getArrival());
			s.setTimeZone(TimeZone.getDefault());
			ParsePosition ps = new ParsePosition(0);
			setInwardTime(s.parse(output, ps));
			setInwardMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
			Button seeEarlierTrainsInwardButton = (Button) findViewById(R.id.seeEarlierTrainsInwardButton);
			seeEarlierTrainsInwardButton.setVisibility(View.VISIBLE);

			cacheIsInwardChanged = true;
			boolean isForwardDirection = true;
			if (cacheIsOutwardChanged && isForwardDirection) {
				if (this.cacheInternalDebug) Logger.e("--cache--", "cacheIsOutwardChanged && cacheIsInwardChanged == true, clearing cache...");
				clearCache();
			}

			cacheMoveDirection = CacheMoveDirection.INWARD_MINUS;
			if ( isInCache(cacheInward, cacheIdxInward-1) ) {
				try {
					// the earlier inward journey must still depart after the outward journey
					if ( ((JourneyPlan) getFromCache(cacheInward, cacheIdxInward-1).getInwardPlans().get(0)).getDeparture().compareTo(((JourneyPlan) getJourney().getPlans().get(0)).getDeparture()) > 0 ) {
						doSeeEarlierInwardAnimation();
					} else {
						// Request code 6 with the no-results layout is shown when the cached
						// earlier return would not leave after the outward train.
						startActivityForResult(new Intent(getApplicationContext(), HelperMessageActivity.class).putExtra("layoutId", R.layout.helpermessage_noresults), 6);
						hideProgressDialog();
						this.currentWebServiceCall = null;
					}
				} catch (Exception e) {
					if (this.cacheInternalDebug) Logger.e(JourneyPlannerFragment.class.getSimpleName(), Log.getStackTraceString(e));
					if (this.cacheInternalDebug) Toast.makeText(getApplicationContext(), "Exception: Reading journey from webservice", Toast.LENGTH_SHORT).show();
					if (this.currentWebServiceCall == null) {this.currentWebServiceCall = this.getRealtimeJourneyPlan(true).execute("");}
				}
			} else {
				if (this.cacheInternalDebug) Toast.makeText(getApplicationContext(), "Reading journey from webservice", Toast.LENGTH_SHORT).show();
				if (this.currentWebServiceCall == null) {this.currentWebServiceCall = this.getRealtimeJourneyPlan(true).execute("");}
			}
		}
	}

	private void doSeeEarlierInwardAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(200);
		set.addAnimation(fade);
		set.setAnimationListener(new doSeeEarlierInwardAnimationListener());
		resultsInwardList.startAnimation(set);
	}

	public void onSeeLaterTrainsInwardButtonClick(View view) {
		if (inwardPlansNotEmpty()) {
			// retrieve the second-precision time from the previous offering result
			SimpleDateFormat s = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String output = s.format(((JourneyPlan) getJourney().getInwardPlans().get(getJourney().getInwardPlans().size() - 1)).getDeparture());
			s.setTimeZone(TimeZone.getDefault());
			ParsePosition ps = new ParsePosition(0);
			setInwardTime(s.parse(output, ps));
			// Each later-inward page appends its start time, so this list grows by one per tap.
			startDatesInward.add(inwardTime);
			setInwardMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
			Button seeEarlierTrainsInwardButton = (Button) findViewById(R.id.seeEarlierTrainsInwardButton);
			seeEarlierTrainsInwardButton.setVisibility(View.VISIBLE);

			cacheIsInwardChanged = true;
			boolean isForwardDirection = true;
			if (cacheIsOutwardChanged && isForwardDirection) {
				if (this.cacheInternalDebug) Logger.e("--cache--", "cacheIsOutwardChanged && cacheIsInwardChanged == true, clearing cache...");
				clearCache();
			}

			cacheMoveDirection = CacheMoveDirection.INWARD_PLUS;
			if ( isInCache(cacheInward, cacheIdxInward+1) ) {
				doSeeLaterInwardAnimation();
			} else {
				if (this.cacheInternalDebug) Toast.makeText(getApplicationContext(), "Reading journey from webservice", Toast.LENGTH_SHORT).show();
				if (this.currentWebServiceCall == null) {this.currentWebServiceCall = this.getRealtimeJourneyPlan(true).execute("");}
			}
		}
	}

	private void doSeeLaterInwardAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(200);
		set.addAnimation(fade);
		set.setAnimationListener(new doSeeLaterInwardAnimationListener());
		resultsInwardList.startAnimation(set);
	}

	@Override
	public void onBackPressed() {
		Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onBackPressed();");
		// An in-flight search is cancelled first so its result cannot change screens after
		// navigating back.
		if (currentWebServiceCall != null) {currentWebServiceCall.cancel(true);}
		if (PopupHelper.popupIsShowing()) {PopupHelper.acknowledgePopup();}

		if (mode == 0) {
			if (this.findViewById(R.id.plannerForm).getVisibility() == View.VISIBLE) {
				if (this.findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
					// When the form and results are both visible, a cold start resets the planner
					// and the rest of the back handling is skipped.
					coldStart();
					return;
				} else {
					HomeActivity hoActivity = HomeActivity.getInstance();
					if (hoActivity != null) {
						hoActivity.clickMyTravelTab(getView());
					} else {
						startActivity(new Intent(getApplicationContext(), MyTravelActivity.class));
					}
				}
			}
		} else {
			if (this.findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE
					|| this.findViewById(R.id.plannerForm).getVisibility() == View.VISIBLE) {
				getFares().hideFares();
				HomeActivity hoActivity = HomeActivity.getInstance();
				if (hoActivity != null) {
					hoActivity.clickMyTravelTab(getView());
				} else {
					startActivity(new Intent(getApplicationContext(), MyTravelActivity.class));
				}
			}
		}

		updateGoButtonText();

		// Back steps through pages in this order. Postcode results go to the form (page 0).
		// Results go to postcode results (page 4) when that list has an adapter, else to the form.
		// A journey plan goes to results (page 1).
		if (this.findViewById(R.id.plannerPostcodeResults).getVisibility() == View.VISIBLE) {
			gaTrackLanding();
			shownPage = 0;
			findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
			findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
			findViewById(R.id.plannerResults).setVisibility(View.GONE);
			findViewById(R.id.journeyPlan).setVisibility(View.GONE);
			setProperHeaderTitle();
			setJourneyModeFromRadio();
			getFares().hideFares();
			getFares().hideTicketsButton();
		} else if (this.findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
			getFares().hideFares();
			getFares().hideTicketsButton(); // No Fare results
			if (nfaResultsList.getAdapter() != null) {
				findViewById(R.id.plannerForm).setVisibility(View.GONE);
				findViewById(R.id.plannerPostcodeResults).setVisibility(View.VISIBLE);
				shownPage = 4;
				findViewById(R.id.plannerResults).setVisibility(View.GONE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);
				setProperHeaderTitle();
			} else {
				gaTrackLanding();
				findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
				shownPage = 0;
				findViewById(R.id.plannerResults).setVisibility(View.GONE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);
				setProperHeaderTitle();
				setJourneyModeFromRadio();
			}
		} else if (findViewById(R.id.journeyPlan).getVisibility() == View.VISIBLE) {
			// On the marked view, back closes the app instead of returning to results.
			if (finishAfterViewId == R.id.journeyPlan) {
				killApp();
				return;
			} else {
				gaTrackResults();
				shownPage = 1;
				findViewById(R.id.plannerForm).setVisibility(View.GONE);
				findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
				findViewById(R.id.plannerResults).setVisibility(View.VISIBLE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);
				setProperHeaderTitle();
				getFares().showTicketsButton();
			}
		}
	}

	public Journey getJourney() {
		return journey;
	}

	/**
	 * This registers as observer, fills the form and runs the search at once. setJourneyCache does
	 * the same without searching.
	 */
	public void setJourney(Journey journey, boolean isPastTravelPlanner) {
		if (journey != null) {
			this.journey = journey;
			this.journey.addObserver(this);
			this.journey.setStationFrom(journey.getStationFrom());

			addElementsToJourney(journey, isPastTravelPlanner);
			onGoButtonClick(null);

			onFormDatesChange();
		}
	}

	public void setJourneyCache(Journey journey, boolean isPastTravelPlanner) {
		if (journey != null) {
			this.journey = journey;
			this.journey.addObserver(this);
			this.journey.setStationFrom(journey.getStationFrom());
			addElementsToJourney(journey, isPastTravelPlanner);

			onFormDatesChange();
		}
	}

	/**
	 * Stations are read from the journey field and modes from j, so callers pass the same object
	 * as the current journey.
	 */
	private void addElementsToJourney(Journey j, boolean isPastTravelPlanner) {
		if (journey.getStationFrom() != null) {
			stationFromEditText.setText(journey.getStationFrom().getName());
			this.stationFrom = journey.getStationFrom();

			findViewById(R.id.clearStationFromButton).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.clearStationFromButton).setVisibility(View.GONE);
		}
		if (journey.getStationTo() != null) {
			stationToEditText.setText(journey.getStationTo().getName());
			this.stationTo = journey.getStationTo();

			findViewById(R.id.clearStationToButton).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.clearStationToButton).setVisibility(View.GONE);
		}

		if (j.getOutwardTimeMode() != null) {
			switch (j.getOutwardTimeMode()) {
			case DEPART_BY:
				((RadioButton) findViewById(R.id.outwardDepartingRadioButton)).setChecked(true);
				break;
			case ARRIVE_BY:
				((RadioButton) findViewById(R.id.outwardArrivingRadioButton)).setChecked(true);
				break;
			case FIRST_TRAIN_OF_DAY:
				((RadioButton) findViewById(R.id.firstRadioButton)).setChecked(true);
				break;
			case LAST_TRAIN_OF_DAY:
				((RadioButton) findViewById(R.id.lastRadioButton)).setChecked(true);
				break;
			default:
				break;
			}
		} else {
			// A missing outward mode is written back to the journey as DEPART_BY, so later code
			// can rely on it being set.
			j.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
			((RadioButton) findViewById(R.id.outwardDepartingRadioButton)).setChecked(true);
		}
		// The inward controls are shown only when an inward mode is present. The return box opens
		// only if an inward time is also set.
		if (j.getInwardTimeMode() != null) {
			switch (j.getInwardTimeMode()) {
			case DEPART_BY:
				((RadioButton) findViewById(R.id.inwardDepartingRadioButton)).setChecked(true);
				break;
			case ARRIVE_BY:
				((RadioButton) findViewById(R.id.inwardArrivingRadioButton)).setChecked(true);
				break;
			case FIRST_TRAIN_OF_DAY:
				((RadioButton) findViewById(R.id.inwardFirstRadioButton)).setChecked(true);
				break;
			case LAST_TRAIN_OF_DAY:
				((RadioButton) findViewById(R.id.inwardLastRadioButton)).setChecked(true);
				break;
			default:
				break;
			}

			findViewById(R.id.inwardTimeModeLayout).setVisibility(View.VISIBLE);

			inwardTime = j.getInwardTime();
			displayTimeEditText(false);

			if (j.getInwardTime() != null) {
				((LinearLayout) findViewById(R.id.returnJourneyBox)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.addReturnJourneyButton)).setVisibility(View.GONE);
			}
		}

		initiateAdvancedMode(j);

		// Times are adjusted before the outward time is set and shown, so the form displays the
		// rolled values.
		addTimeElementsToJourney(j, isPastTravelPlanner); //Add time elements to journey
		setOutwardTime(j.getOutwardTime());
		displayTimeEditText(true);
	}


	private void addTimeElementsToJourney(Journey j, boolean isPastTravelPlanner) {
		Calendar cCurrentTimeInFiveMinsAccuracy = Calendar.getInstance(Locale.UK);
		long currentTimeInMilis = cCurrentTimeInFiveMinsAccuracy.getTimeInMillis();
		// The cut-off is now minus 29 minutes, not now. A saved time of day earlier than that
		// moves to tomorrow, and a later one stays today. For example, at 10:00 the cut-off is
		// 09:31, so 09:45 stays today and 09:00 moves to the next day.
		currentTimeInMilis = currentTimeInMilis - (29 * 60000); //Deduct 29 mins so that it goes to the past
		cCurrentTimeInFiveMinsAccuracy.setTimeInMillis(currentTimeInMilis);
		Date currentTimeInFiveMinsAccuracy = cCurrentTimeInFiveMinsAccuracy.getTime();

		Calendar cJourneyOutward = Calendar.getInstance(Locale.UK);
		cJourneyOutward.setTime(j.getOutwardTime());

		// The past-travel planner switches to "now" mode instead of rolling the date. Otherwise
		// the saved time of day is carried onto today or tomorrow.
		if (JourneyPlannerFragmentHelper.isPast(j.getOutwardTime())) {
			if (isPastTravelPlanner) {
				setOutwardTimeModeNow();
			} else {
				// Keep the journey's time of day but move it to the current day
				Logger.v(JourneyPlannerFragment.class.getSimpleName(), "setJourney(); overriding outwardTime with current day.");

				// Only hour and minute come from the saved journey. Seconds and milliseconds stay
				// as the current clock's, so the rolled time is not on a whole minute.
				cCurrentTimeInFiveMinsAccuracy.set(Calendar.HOUR_OF_DAY, cJourneyOutward.get(Calendar.HOUR_OF_DAY));
				cCurrentTimeInFiveMinsAccuracy.set(Calendar.MINUTE, cJourneyOutward.get(Calendar.MINUTE));
				if (cCurrentTimeInFiveMinsAccuracy.getTimeInMillis() < currentTimeInFiveMinsAccuracy.getTime()) {
					cCurrentTimeInFiveMinsAccuracy.add(Calendar.DAY_OF_YEAR, 1);
				}

				j.setOutwardTime(cCurrentTimeInFiveMinsAccuracy.getTime());
			}
		}
		// The inward time is rewritten only when it is set and is either past or earlier than the
		// outward time. A valid future return is kept as saved.
		if (j.getInwardTime() != null
				&& (JourneyPlannerFragmentHelper.isPast(j.getInwardTime())
						|| j.getInwardTime().compareTo(j.getOutwardTime()) < 0)) {
			cJourneyOutward.setTime(j.getInwardTime());

			cCurrentTimeInFiveMinsAccuracy.set(Calendar.HOUR_OF_DAY, cJourneyOutward.get(Calendar.HOUR_OF_DAY));
			cCurrentTimeInFiveMinsAccuracy.set(Calendar.MINUTE, cJourneyOutward.get(Calendar.MINUTE));

			Logger.v(JourneyPlannerFragment.class.getSimpleName(),
					"setJourney(); overriding inwardTime with current day.");

			// The inward time is compared against the outward time as it stands after any roll
			// above. This keeps the return leg at or after the outward leg, pushing it one day
			// later when needed.
			if (cCurrentTimeInFiveMinsAccuracy.getTimeInMillis() < j.getOutwardTime().getTime()) {
				cCurrentTimeInFiveMinsAccuracy.add(Calendar.DAY_OF_YEAR, 1);
			}

			Date newInwardTime = cCurrentTimeInFiveMinsAccuracy.getTime();
			j.setInwardTime(newInwardTime);
			setInwardTime(newInwardTime);
			displayTimeEditText(false);
		}
	}

	private void initiateAdvancedMode(Journey j) {
		LinearLayout advancedForm = (LinearLayout) findViewById(R.id.advancedOptionsForm);
		Button advancedButton = (Button) findViewById(R.id.textAdvancedOptions);
		Spinner advancedModeSpinner = (Spinner) findViewById(R.id.advancedModeSpinner);
		if (isAdvancedModeJourney(j)) {
			stationAdvancedEditText.setText(j.getStationAdvanced().getName());
			((Spinner) findViewById(R.id.advancedModeSpinner)).setSelection(j.getAdvancedMode().ordinal());

			advancedForm.setVisibility(View.VISIBLE);
			advancedButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_minus_navy, 0, 0, 0);
			advancedButton.setBackgroundResource(R.drawable.lightblue_button);
			advancedButton.setText(getString(R.string.remove_advanced_options));
		} else {
			advancedForm.setVisibility(View.GONE);
			advancedButton.setBackgroundResource(R.drawable.rounded_lightblue_bottom_button);
			advancedButton.setText(getString(R.string.advanced_options));
			advancedButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_navy, 0, 0, 0);
			advancedModeSpinner.setSelection(0);
		}
	}
}

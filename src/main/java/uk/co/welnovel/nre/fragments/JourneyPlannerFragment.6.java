package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Observer;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.FareBasket;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.JourneyPlanArrayAdapter;
import uk.co.welnovel.nre.data.JourneyPlanLegsArrayAdapter;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.ServiceBulletin;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.JourneyPlanHelper;
import uk.co.welnovel.nre.util.JourneyPlannerFragmentHelper;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.dravovo.google.R;

@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements Observer, View.OnClickListener {

	/**
	 * This selects which results list updateResultScreenCache rebuilds.
	 */
	private enum CacheType { TYPE_OUTWARD, TYPE_INWARD };

	private TextView stationFromEditText;

	private TextView stationToEditText;

	private Journey journey = new Journey();

	/**
	 * This is static, so every instance of this fragment shares the last star position written by
	 * updateResultScreen.
	 */
	private static int starPositionX;

	private static int starPositionY;

	private PopupWindow helperPopUp;

	private Station stationFrom = null;

	private Station stationTo = null;

	private ListView resultsList;

	private ListView resultsInwardList;

	private ListView journeyPlanList;

	/**
	 * from must be non-null. to is optional, and the search runs only when it is given. Any
	 * previous journey is replaced by a new one, which is observed by this fragment.
	 */
	private void fromLTwithStations(Station from, Station to)
	{
		journey = new Journey();
		journey.addObserver(this);

		stationFrom = from;
		stationFromEditText.setText(Utils.cutStationName(from.getName()));
		journey.setStationFrom(from);
		findViewById(R.id.clearStationFromButton).setVisibility(View.GONE);

		if (to != null) {
			stationTo = to;
			stationToEditText.setText(to.getName());
			journey.setStationTo(to);
			findViewById(R.id.clearStationToButton).setVisibility(View.GONE);
		}

		journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
		((RadioButton)(findViewById(R.id.outwardDepartingRadioButton))).setChecked(true);
		// The handler is called with a null view, so it must not rely on its argument.
		onRemoveReturnJourneyButtonClick(null);
		// The same Date is written to the model and to the form so that the two agree.
		Date newTime = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0);
		journey.setOutwardTime(newTime);
		setOutwardTime(newTime);
		displayTimeEditText(true);

		// The form change handlers run before onGoButtonClick so that the search sees the updated
		// form state.
		onFormStationsChange();
		onFormDatesChange();
		if (to != null) {
		onGoButtonClick(null);
		}
	}

	/**
	 * Sets up the journey form for the given stations and starts the search.
	 */
	private void setJourneyByStations(Station from, Station to) {
		// Both stations must be non-null, because both names are read without a check.
		journey = new Journey();
		journey.addObserver(this);

		stationFrom = from;
		stationTo = to;

		journey.setStationFrom(from);
		journey.setStationTo(to);
		stationFromEditText.setText(Utils.cutStationName(journey.getStationFrom().getName()));
		stationToEditText.setText(Utils.cutStationName(journey.getStationTo().getName()));
		findViewById(R.id.clearStationFromButton).setVisibility(View.GONE);
		findViewById(R.id.clearStationToButton).setVisibility(View.GONE);

			journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
			((RadioButton)(findViewById(R.id.outwardDepartingRadioButton))).setChecked(true);
			onRemoveReturnJourneyButtonClick(null);
			Date newTime = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0);
			journey.setOutwardTime(newTime);
			setOutwardTime(newTime);
			displayTimeEditText(true);

		onFormStationsChange();
		onFormDatesChange();
		onGoButtonClick(null);
	}

	/**
	 * Either station in jp may be null. In that case its field and text are left as they were, and
	 * its clear button is hidden.
	 */
	public void setJourneyPlan(JourneyPlan jp) {
		journey = new Journey();
		journey.addObserver(this);

		journey.setStationFrom(jp.getFromStation());
		journey.setStationTo(jp.getToStation());
		if (journey.getStationFrom() != null) {
			stationFromEditText.setText(Utils.cutStationName(journey.getStationFrom().getName()));
			stationFrom = journey.getStationFrom();
			findViewById(R.id.clearStationFromButton).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.clearStationFromButton).setVisibility(View.GONE);
		}
		if (journey.getStationTo() != null) {
			stationToEditText.setText(Utils.cutStationName(journey.getStationTo().getName()));
			stationTo = journey.getStationTo();
			findViewById(R.id.clearStationToButton).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.clearStationToButton).setVisibility(View.GONE);
		}

		journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
		((RadioButton)(findViewById(R.id.outwardDepartingRadioButton))).setChecked(true);
		Date newTime = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0);
		journey.setOutwardTime(newTime);
		setOutwardTime(newTime);
		displayTimeEditText(true);

		// The plan is added before updateResultScreen so that the results list contains it.
		// showJourneyPlan runs last, so the detail page is what remains on screen.
		journey.getPlans().add(jp);
		updateResultScreen();
		showJourneyPlan(jp);
		onFormDatesChange();
	}

	/**
	 * Gets current Journey and sets Views according to the Journey values.
	 */
	private void updateResultScreen()
	{
		//get position of starCheckBox on screen after it actually appears
		getView().post(new Runnable() {
			// The view is looked up when the Runnable is built, but run() is queued with post() so
			// that it reads the star's screen position only after layout has placed it.
			private View checkboxView = JourneyPlannerFragment.this.findViewById(R.id.isFavouriteCheckBoxJourney);
			@Override public void run() {
				int[] location = new int[2];
				checkboxView.getLocationOnScreen(location);
				// The popup anchor is the star's horizontal centre and bottom edge. For example,
				// location (100, 400) with a 48×48 view gives X = 124 and Y = 448.
				starPositionX = location[0] + checkboxView.getMeasuredWidth() / 2;
				starPositionY = location[1] + checkboxView.getMeasuredHeight();
				helperPopUp = PopupHelper.displayPopup(resultsList, checkboxView, starPositionX, starPositionY, getContext());
			}
		});

		toggleSetAlertsResultsButton();
		showJourneyResultsDates();
		journey.setLastUpdated(new Date());
		lastUpdatedRefresh();
        // The inward section is hidden first and shown again only when there are inward plans, so
        // an outward-only search never shows stale inward headers.
        findViewById(R.id.headerInwardJourney).setVisibility(View.GONE);
		findViewById(R.id.inwardEarlierLaterBar).setVisibility(View.GONE);
        findViewById(R.id.resultsInwardList).setVisibility(View.GONE);
		findViewById(R.id.seeLaterTrainsInwardBar).setVisibility(View.GONE);
        findViewById(R.id.headerOutwardJourney).setVisibility(View.GONE);

		if (journey.getPlans() != null) {
			resultsList.setAdapter(null);
			JourneyPlanArrayAdapter resultsAdapter = new JourneyPlanArrayAdapter(getActivityFromParent(),
																				 0, journey.getPlans(), journey.getOutwardTime(),
																				 resultsList, journey.getFareClass());
			resultsAdapter.setAlternativesButtonOnClickListener(this.alternativesButtonOnClickListener);
			resultsList.setAdapter(resultsAdapter);

			// The size check keeps get(0) safe. With an empty list, the earlier button keeps its
			// previous visibility.
			if (journey.getPlans().size() > 0) {
				//hide Earlier Button only if it refreshed with trains in the past (according to first train in a list)
				if (JourneyPlannerFragmentHelper.isPast(((JourneyPlan)journey.getPlans().get(0)).getArrival())) {
					((Button)(findViewById(R.id.seeEarlierTrainsButton))).setVisibility(View.GONE);
				} else {
					((Button)(findViewById(R.id.seeEarlierTrainsButton))).setVisibility(View.VISIBLE);
				}
			}

			resultsInwardList.setAdapter(null);

			if (inwardPlansNotEmpty()) {
				JourneyPlanArrayAdapter resultsInwardAdapter =
					new JourneyPlanArrayAdapter(getActivityFromParent(), 0, journey.getInwardPlans(),
												journey.getOutwardTime(), resultsInwardList, journey.getFareClass());
				resultsInwardAdapter.setAlternativesButtonOnClickListener(this.alternativesButtonOnClickListener);
				resultsInwardList.setAdapter(resultsInwardAdapter);
				// This runs after setAdapter so that the height is computed from the new rows.
				NREApp.setListViewHeightBasedOnChildren(resultsInwardList);
				findViewById(R.id.headerInwardJourney).setVisibility(View.VISIBLE);
				findViewById(R.id.inwardEarlierLaterBar).setVisibility(View.VISIBLE);
        		findViewById(R.id.resultsInwardList).setVisibility(View.VISIBLE);
				findViewById(R.id.seeLaterTrainsInwardBar).setVisibility(View.VISIBLE);
				findViewById(R.id.headerOutwardJourney).setVisibility(View.VISIBLE);
			}

		} else {
			resultsList.setAdapter(null);
			resultsInwardList.setAdapter(null);
		}

		NREApp.setListViewHeightBasedOnChildren(resultsList);

		// move focus onto the results screen
		findViewById(R.id.resultsStationFromText).requestFocus();
		// Fares are marked uninitialised before toggleTicketMode, so the ticket view is rebuilt
		// for the new results.
		getFares().setFaresInitialized(false);
		getFares().toggleTicketMode();
	}

	/**
	 * Only the list named by cacheType is rebuilt. When inward plans are empty, the inward adapter
	 * is cleared but the inward headers keep their current visibility. The star popup and fares
	 * are not touched here.
	 */
	private void updateResultScreenCache(CacheType cacheType)
	{
		toggleSetAlertsResultsButton();
		showJourneyResultsDates();
		journey.setLastUpdated(new Date());
		lastUpdatedRefresh();

		if (cacheType == CacheType.TYPE_OUTWARD) {
			// This guard keeps the get(0) call below safe.
			if (isResultNotEmpty()) {
				resultsList.setAdapter(null);
				JourneyPlanArrayAdapter resultsAdapter = new JourneyPlanArrayAdapter(getActivityFromParent(),
																					 0, journey.getPlans(), journey.getOutwardTime(),
																					 resultsList, journey.getFareClass());
				resultsAdapter.setAlternativesButtonOnClickListener(this.alternativesButtonOnClickListener);
				resultsList.setAdapter(resultsAdapter);

				//hide Earlier Button only if it refreshed with trains in the past (according to first train in a list)
				if (JourneyPlannerFragmentHelper.isPast(((JourneyPlan)journey.getPlans().get(0)).getArrival())) {
					((Button)(findViewById(R.id.seeEarlierTrainsButton))).setVisibility(View.GONE);
				} else {
					((Button)(findViewById(R.id.seeEarlierTrainsButton))).setVisibility(View.VISIBLE);
				}
			} else {
				resultsList.setAdapter(null);
			}
		}

		if (cacheType == CacheType.TYPE_INWARD) {
			if (inwardPlansNotEmpty()) {
				resultsInwardList.setAdapter(null);
				JourneyPlanArrayAdapter resultsInwardAdapter =
					new JourneyPlanArrayAdapter(getActivityFromParent(), 0, journey.getInwardPlans(),
												journey.getOutwardTime(), resultsInwardList, journey.getFareClass());
				resultsInwardAdapter.setAlternativesButtonOnClickListener(this.alternativesButtonOnClickListener);
				resultsInwardList.setAdapter(resultsInwardAdapter);
				NREApp.setListViewHeightBasedOnChildren(resultsInwardList);
				findViewById(R.id.headerInwardJourney).setVisibility(View.VISIBLE);
				findViewById(R.id.inwardEarlierLaterBar).setVisibility(View.VISIBLE);
				findViewById(R.id.resultsInwardList).setVisibility(View.VISIBLE);
				findViewById(R.id.seeLaterTrainsInwardBar).setVisibility(View.VISIBLE);
				findViewById(R.id.headerOutwardJourney).setVisibility(View.VISIBLE);
			} else {
				resultsInwardList.setAdapter(null);
			}
		}

		NREApp.setListViewHeightBasedOnChildren(resultsList);
		// move focus onto the results screen
		findViewById(R.id.resultsStationFromText).requestFocus();
		// The results container drops focus so that focus stays on the station text requested
		// above.
		findViewById(R.id.plannerResults).clearFocus();
	}

	private boolean inwardPlansNotEmpty() {
		return NullOrEmptyChecker.isNotEmpty(journey.getInwardPlans());
	}

	private int shownPage;

	private View.OnClickListener infoIconOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The URL comes from the tag set on the bulletin's button.
			String url = (String) v.getTag();

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	};

	private JourneyPlan lastSelectedJP;


	private void showJourneyPlan(JourneyPlan jp)
	{
		// Decide visibility of and add onClickListener
		boolean isTrainLeg = false;
		// If any leg is a TRAIN leg, the bicycle section is shown and its buttons get this
		// fragment as click listener. The loop does not stop early, but the result is the same.
		for (int counter = 0; counter < jp.getLegs().size(); counter++) {
			if (jp.getLegs().get(counter).getMode() == JourneyPlan.TravelModeEnum.TRAIN) {
				isTrainLeg = true;
			}
		}

		if (isTrainLeg) {
			myView.findViewById(R.id.travelling_with_bicycle_plus_bike_btn).setOnClickListener(this);
			myView.findViewById(R.id.travelling_with_bicycle_select_arrival_restrictions_btn).setOnClickListener(this);
			myView.findViewById(R.id.travelling_with_bicycle_plus_bike_btn).setVisibility(View.VISIBLE);
			myView.findViewById(R.id.travelling_with_bicycle_select_arrival_restrictions_btn).setVisibility(View.VISIBLE);
			myView.findViewById(R.id.travelling_with_bicycle_root_layout).setVisibility(View.VISIBLE);
			myView.findViewById(R.id.travelling_with_bicycle_header).setVisibility(View.VISIBLE);
		} else {
			myView.findViewById(R.id.travelling_with_bicycle_plus_bike_btn).setVisibility(View.GONE);
			myView.findViewById(R.id.travelling_with_bicycle_root_layout).setVisibility(View.GONE);
			myView.findViewById(R.id.travelling_with_bicycle_header).setVisibility(View.GONE);
		}

		 toggleSetAlertPlanButton(jp);

		 gaTrackDetails(jp);

		// Only the journey plan page stays visible. shownPage is set to 3 at the end to match.
		findViewById(R.id.plannerForm).setVisibility(View.GONE);
		findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
		findViewById(R.id.plannerResults).setVisibility(View.GONE);
		findViewById(R.id.journeyPlan).setVisibility(View.VISIBLE);

		setProperHeaderTitle();
		getFares().hideFares();
		getFares().hideTicketsButton();

		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat_HH_mm();
		SimpleDateFormat sdfDate = DateUtils.getSimpleDateFormatDDMMMM();

		// When the plan has no legs, none of the detail views are filled and lastSelectedJP is
		// left unchanged. The page is still switched and shownPage is still set to 3.
		if (jp.getLegs() != null) {
			NREDatabase db = NREApp.getDatabase();
			for (Iterator<?> iter = jp.getLegs().iterator(); iter.hasNext();)
			{
				Leg leg = (Leg)iter.next();

				// The stations are loaded by CRS before their names are read below.
				db.loadStationByCRS(leg.getAlightStation());
				db.loadStationByCRS(leg.getBoardStation());
			}
			db.loadStationByCRS(jp.getFromStation());
			db.loadStationByCRS(jp.getToStation());

			// ct is the same view as planStationFrom. It later gets the accessibility description
			// and the focus handling below.
			TextView ct = (TextView)findViewById(R.id.planStationFrom);
			((TextView)findViewById(R.id.planStationFrom)).setText(jp.getFromStation().getName());
			((TextView)findViewById(R.id.planStationTo)).setText(jp.getToStation().getName());

			((TextView)findViewById(R.id.planDeparture)).setText(sdf.format(jp.getDeparture()));
			((TextView)findViewById(R.id.planArrival)).setText(sdf.format(jp.getArrival()));

			Fare fare = null;
			// The ticket type in the fare basket decides whether the return or the single fare is
			// shown. If the fare is null, both fare texts are cleared.
			if (getFares().getFareBasket().getTicketType() == FareBasket.TicketType.RETURNFARE) {
				fare = jp.getChosenReturnFare(this.journey.getFareClass());
			} else {
				fare = jp.getChosenSingleFare(this.journey.getFareClass());
			}

			if (fare != null) {
				((TextView)findViewById(R.id.planFarePrice)).setText(NREApp.formatPrice(fare.getTotalPrice()));

				String category = fare.getFareCategory().toDefaultString();

				// For first class, the category text is followed by a space and the first-class
				// label.
				if (fare.getFareClass().equals(Fare.FareClass.FIRST)) {
					category += " " + Fare.FareClass.FIRST.toDefaultString();
				}

				((TextView)findViewById(R.id.planFareCategory)).setText(category);
			} else {
				((TextView)findViewById(R.id.planFarePrice)).setText("");
				((TextView)findViewById(R.id.planFareCategory)).setText("");
			}

			// The description reads "<from> to <to>" followed by the departure time passed through
			// formatTimeAccessibility.
			ct.setContentDescription(jp.getFromStation().getName() + " to " + jp.getToStation().getName() + " " + NREApp.formatTimeAccessibility(sdf.format(jp.getDeparture())));

			((TextView)findViewById(R.id.journeyDuration)).setText(NREApp.formatDuration(jp.getDuration()));
			((TextView)findViewById(R.id.journeyChanges)).setText(Integer.toString(jp.getChanges()) + " chg");
			((TextView)findViewById(R.id.journeyDate)).setText(sdfDate.format(jp.getDeparture()));
			((TextView)findViewById(R.id.planLastUpdatedText)).setText("Updated: " + DateUtils.getSimpleDateFormat_HH_mm().format(journey.getLastUpdated()));

			// Display Service Bulletins

			LinearLayout serviceBulletinLayout = (LinearLayout)findViewById(R.id.serviceBulletins);

			// The container is cleared first so that showing a plan again does not stack bulletin
			// views on top of the earlier ones.
			serviceBulletinLayout.removeAllViews();

			 ArrayList<ServiceBulletin> serviceBulletins = jp.getServiceBulletins();

			if (NullOrEmptyChecker.isNotEmpty(serviceBulletins)) {
				//serviceBulletinsClean holds the Rich-text title values for the Service Bulletin
				String serviceBulletinsClean = "";

				serviceBulletinLayout.setVisibility(View.VISIBLE);
				//For each Service Bulletin, create the title and description

				for (int i = 0; i < serviceBulletins.size(); i++) {

					//Getting and constructing titles
					if (NullOrEmptyChecker.isNotEmpty(serviceBulletins.get(i).getTitle())) {
						// The text is reset for each bulletin, so every inflated view holds only
						// its own title and description. The title runs straight into the
						// description with no separator.
						serviceBulletinsClean = serviceBulletins.get(i).getTitle();
					} else {
						serviceBulletinsClean = "";
					}

					// Inflating the service bulletin with further components
					View bulletinWebServiceLayout = LayoutInflater.from(getActivityFromParent()).inflate(R.layout.journeyplanner_service_bulletin, null);

					if (NullOrEmptyChecker.isNotEmpty(serviceBulletins.get(i).getDescription())) {
						//and the Description values to the Service Bulletin
						if (!serviceBulletins.get(i).getDescription().trim().equalsIgnoreCase("anyType{}")) {
							// Every description except the last bulletin's ends with a blank line.
							// The last one does not.
							if (i == serviceBulletins.size() - 1) {
								serviceBulletinsClean = serviceBulletinsClean + serviceBulletins.get(i).getDescription();
							} else {
								serviceBulletinsClean = serviceBulletinsClean + serviceBulletins.get(i).getDescription() + "<br>" + "<br>";
							}
						}
					}

					Button webserviceURL = (Button) bulletinWebServiceLayout.findViewById(R.id.serviceBulletinURL);
					if (NullOrEmptyChecker.isNotEmpty(serviceBulletins.get(i).getUrl())) {
						// A URL of "anyType{}" is treated like a missing one, and the info button
						// stays hidden.
						if (!serviceBulletins.get(i).getUrl().trim().equalsIgnoreCase("anyType{}")) {
							webserviceURL.setVisibility(View.VISIBLE);
							// infoIconOnClickListener reads this tag back as a String. It must
							// stay a String URL.
							webserviceURL.setTag(serviceBulletins.get(i).getUrl());
							webserviceURL.setOnClickListener(infoIconOnClickListener);
						} else {
							webserviceURL.setVisibility(View.GONE);
						}
					} else {
						webserviceURL.setVisibility(View.GONE);
					}

					//Add the rich-text serviceBulletinsClean and append to the view serviceBulletin
					TextView serviceBulletinView = (TextView) bulletinWebServiceLayout.findViewById(R.id.serviceBulletin);
					serviceBulletinView.setMovementMethod(LinkMovementMethod.getInstance());
					serviceBulletinView.setText(TextViewUtils.getSpannedFromSuppliedStringText(serviceBulletinsClean));
					serviceBulletinLayout.addView(bulletinWebServiceLayout);
				}
			} else {
				serviceBulletinLayout.setVisibility(View.GONE);
			}

			// Display station details links for the from and to stations

			StationDetailsLinksFragment photoFragment = new StationDetailsLinksFragment(jp.getFromStation(), jp.getToStation(), this);
		    // The links fragment in this container is replaced, not added, so opening another plan
		    // leaves a single instance.
		    getActivityFromParent().getSupportFragmentManager()
		                            .beginTransaction()
		                            .replace(R.id.station_details_links_fragment2, photoFragment)
		                            .commit();

			String state = jp.getRealtimeClassification();

			((TextView)findViewById(R.id.journeyPlanRealtimeClassification)).setText(JourneyPlanHelper.getRealtimeClassificationString(getApplicationContext(), state, JourneyPlan.TravelModeEnum.TRAIN, JourneyPlanHelper.CallerEnum.JP_FRAGMENT));

			JourneyPlanLegsArrayAdapter resultsAdapter = new JourneyPlanLegsArrayAdapter(getApplicationContext(), 0, jp);
			journeyPlanList.setAdapter(resultsAdapter);

			NREApp.setListViewHeightBasedOnChildren(journeyPlanList);

			((TextView)findViewById(R.id.planStationFrom)).setFocusableInTouchMode(true);
			((TextView)findViewById(R.id.planStationFrom)).requestFocus();
			(ct).setFocusableInTouchMode(false);

			lastSelectedJP = jp;

		}

		// The value 3 marks the journey plan detail page as the one shown.
		shownPage = 3;
	}
}

package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Observer;
import org.joda.time.DateTime;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.JourneyPlanArrayAdapter;
import uk.co.welnovel.nre.data.JourneyPlanNearestStationsAdapter;
import uk.co.welnovel.nre.data.PostcodeJourneyPlanArrayAdapter;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.listeners.OtherServicesClickListener;
import uk.co.welnovel.nre.model.ExtendedJourneyPlanner;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanResult;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;
import uk.co.dravovo.google.R;

@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements Observer, View.OnClickListener {

	private class GetPostcodeJourneyPlanResultListener implements NREWebService.WebServiceResultListener {
		@Override
		public void onWebServiceResult(Object result) {
			Logger.v(GetPostcodeJourneyPlanResultListener.class.getSimpleName(), "onWebServiceResult");
			// Cleared first so that a retry started below can take its place as the current call.
			currentWebServiceCall = null;
			PostcodeJourneyPlanResult postcodeJPResult = (PostcodeJourneyPlanResult) result;
			pcjpPlanResults = postcodeJPResult.planResults;
			if ((postcodeJPResult != null)
					&& (postcodeJPResult.response.equals(NREWebService.ResponseEnum.JourneyPlanBadSearchStatus))) {
				// Retry once without requesting fares
				if (badSearchCount == 0) {
					badSearchCount++;
					// Retries at most once, this time without fares. badSearchCount is static, so
					// every instance of this fragment shares this single retry.
					currentWebServiceCall = getPostcodeJourneyPlan(false).execute("don't request fares this time");
					return;
				} else {
					// A second bad-search response is handled the same as an empty result and
					// shows the no-results message.
					postcodeJPResult = null;
				}
			}
			// The counter is reset on every response that reaches this point, so the next search
			// gets its retry again.
			badSearchCount = 0;
			if ((postcodeJPResult == null) || (postcodeJPResult.planResults == null)) {
				hideProgressDialog();
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noresults);
				startActivityForResult(intent, 6);
			} else {
				for (RealtimeJourneyPlanResult jpPlanResult : pcjpPlanResults) {
					for (JourneyPlan jp : jpPlanResult.outwardJourneyPlans) {
						NREApp.getDatabase().loadStation(jp.getFromStation());
						NREApp.getDatabase().loadStation(jp.getToStation());
						if ((jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.CANCELLED))
								|| (jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.BROKEN))) {
							// Cancelled and broken plans lose their fares, so they carry no price
							// into the cheapest-plan selection below.
							jp.getFares().clear();
						}
					}
					for (JourneyPlan jp : jpPlanResult.inwardJourneyPlans) {
						NREApp.getDatabase().loadStation(jp.getFromStation());
						NREApp.getDatabase().loadStation(jp.getToStation());
						if ((jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.CANCELLED))
								|| (jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.BROKEN))) {
							jp.getFares().clear();
						}
					}
				}
				int i = 0;
				ArrayList<JourneyPlan> jpPlans = new ArrayList<JourneyPlan>();
				// One Journey is reused for every result. Each pass overwrites its outward and
				// inward plans before pricing.
				Journey jp = new Journey();
				for (RealtimeJourneyPlanResult jpPlanResult : pcjpPlanResults) {
					jp.setPlans(jpPlanResult.outwardJourneyPlans);
					jp.setInwardPlans(jpPlanResult.inwardJourneyPlans);
					int cheapestIndex = -1;
					int chosenPrice = 0;
					if (NullOrEmptyChecker.isNotEmpty(jp.getInwardPlans())) {
						// Indexes found with true are priced by single fare. The index found with
						// false is priced by return fare.
						cheapestIndex = jp.getCheapestOutwardPlanId(true);
						int cheapestInwardIndex = jp.getCheapestInwardPlanId(true);
						int returnCheapestIndex = jp.getCheapestOutwardPlanId(false);
						int cheapestReturnPrice = 0;
						int singleToTotalPrice = 0;
						if ((cheapestIndex >= 0) && (cheapestInwardIndex >= 0)) {
							Fare cheapestOutwardFare = jp.getPlans().get(cheapestIndex).getChosenSingleFare(
									journey.getFareClass());
							Fare cheapestInwardFare = jp.getInwardPlans().get(cheapestInwardIndex)
									.getChosenSingleFare(journey.getFareClass());
							singleToTotalPrice = cheapestOutwardFare.getTotalPrice()
									+ cheapestInwardFare.getTotalPrice();
						}
						if (returnCheapestIndex >= 0) {
							Fare cheapestReturnFare = jp.getPlans().get(returnCheapestIndex)
									.getChosenReturnFare(journey.getFareClass());
							cheapestReturnPrice = cheapestReturnFare.getTotalPrice();
						}
						// Prefer the return fare when it is no dearer than the two singles
						if ((cheapestReturnPrice != 0) && ((singleToTotalPrice <= 0)
								|| (cheapestReturnPrice <= singleToTotalPrice))) {
							if (returnCheapestIndex >= 0) {
								cheapestIndex = returnCheapestIndex;
								chosenPrice = cheapestReturnPrice;
							} else {
								cheapestIndex = 0;
							}
						} else if (cheapestIndex >= 0) {
							chosenPrice = singleToTotalPrice;
						} else {
							// With no priced plan, the first outward plan is shown with a price of
							// 0.
							cheapestIndex = 0;
						}
					} else {
						cheapestIndex = jp.getCheapestOutwardPlanId(true);
						if (cheapestIndex >= 0) {
							chosenPrice = jp.getPlans().get(cheapestIndex)
									.getChosenSingleFare(journey.getFareClass()).getTotalPrice();
						} else {
							cheapestIndex = 0;
						}
					}
					// Results with no outward plans add nothing to the list. i still advances, so
					// each journey index keeps the position of its result in pcjpPlanResults.
					if (jpPlanResult.outwardJourneyPlans.size() > 0) {
						JourneyPlan cheapestPlan = jpPlanResult.outwardJourneyPlans.get(cheapestIndex);
						cheapestPlan.setFromDuration(jpPlanResult.outwardJourneyPlans);
						cheapestPlan.setJourneyIndex(i);
						cheapestPlan.setFromPrice(chosenPrice);
						cheapestPlan.getChosenSingleFare(journey.getFareClass());
						jpPlans.add(cheapestPlan);
					}
					i++;
				}
				// Sorted nearest first. That order carries into both the matching loop and the
				// remaining-stations list.
				Collections.sort(postcodeJPResult.nearestStations, new Station.StationDistanceComparator());
				if (postcodeJPResult.nearestStations.size() > 0) {
					ArrayList<Station> nearbyStations = new ArrayList<Station>();
					for (Station nearbyStation : postcodeJPResult.nearestStations) {
						NREApp.getDatabase().loadStation(nearbyStation);
						// Distances are scaled by 1000, so 1.2 becomes 1200.0. This happens before
						// the values are copied onto the plans.
						nearbyStation.setDistance(nearbyStation.getDistance() * 1000.0);
						for (JourneyPlan jplan : jpPlans) {
							// In postcode-from mode, each plan starts at a nearby station, so the
							// distance goes on its from station. Otherwise it goes on its to
							// station. A station can be added here more than once.
							if (stationFrom.isPostcodeMode()) {
								if ((jplan.getFromStation().getCRS().equals(nearbyStation.getCRS()))
										|| (stationTo.getCRS().equals(nearbyStation.getCRS()))) {
									jplan.getFromStation().setDistance(nearbyStation.getDistance());
									nearbyStations.add(nearbyStation);
								}
							} else if ((jplan.getToStation().getCRS().equals(nearbyStation.getCRS()))
									|| (stationFrom.getCRS().equals(nearbyStation.getCRS()))) {
								jplan.getToStation().setDistance(nearbyStation.getDistance());
								nearbyStations.add(nearbyStation);
							}
						}
					}
					if (nearbyStations.size() > 0) {
						// Stations already shown as a result plan are removed. Only the rest
						// appear under the more-stations button.
						postcodeJPResult.nearestStations.removeAll(nearbyStations);
					}
					JourneyPlanNearestStationsAdapter sAdapter = new JourneyPlanNearestStationsAdapter(
							getApplicationContext(),
							R.layout.getmehome_neareststations_listrow,
							postcodeJPResult.nearestStations);
					moreStationsButton.setVisibility(View.VISIBLE);
					// The list starts collapsed. Its adapter and height are still set now, so it
					// is ready when shown.
					nearestStationsList.setVisibility(View.GONE);
					nearestStationsList.setAdapter(sAdapter);
					NREApp.setListViewHeightBasedOnChildren(nearestStationsList);
				} else {
					nearestStationsList.setAdapter(null);
				}
				if (stationFrom.isPostcodeMode()) {
					// Sorting has to follow the loop above, because that loop copies the distances
					// onto the plans.
					Collections.sort(jpPlans, new JourneyPlan.DistanceFromStationComparator());
				} else {
					Collections.sort(jpPlans, new JourneyPlan.DistanceToStationComparator());
				}
				if (jpPlans.size() > 0) {
					Station station = stationFrom;
					boolean fromStationInd = true;
					if (!stationFrom.isPostcodeMode()) {
						station = stationTo;
						fromStationInd = false;
					}
					PostcodeJourneyPlanArrayAdapter adapter = new PostcodeJourneyPlanArrayAdapter(
							getApplicationContext(),
							0, jpPlans, new Date(), station, fromStationInd);
					nfaResultsList.setAdapter(adapter);

					NREApp.setListViewHeightBasedOnChildren(nfaResultsList);
				} else {
					nfaResultsList.setAdapter(null);
					// Height is recalculated even for an empty list, so the cleared list shrinks.
					NREApp.setListViewHeightBasedOnChildren(nfaResultsList);
				}
				hideProgressDialog();
			}
		}

		@Override
		public void onWebServiceException(Exception e) {
			currentWebServiceCall = null;
			try {
				// The exception is rethrown so it can be handled by type. Keep narrower types
				// ahead of IOException and Exception. Request code 6 is used with the no-results
				// layout and 7 with the no-connection layout, matching the result listener above.
				NREWebService.rethrow(e);
			} catch (NoInternetException connE) {
				Logger.d(GetPostcodeJourneyPlanResultListener.class.getName(), "Cannot get PostcodeJourneyPlan", connE);
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, 7);
			} catch (NREWebServiceFaultException nrews) {
				Logger.d(GetPostcodeJourneyPlanResultListener.class.getName(), "Cannot get PostcodeJourneyPlan "
						+ nrews.getMessage());
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noresults);
				intent.putExtra("message", nrews.faultstring);
				startActivityForResult(intent, 6);
			} catch (IOException ioe) {
				Logger.d(GetPostcodeJourneyPlanResultListener.class.getName(), "Cannot get PostcodeJourneyPlan "
						+ ioe.getMessage());
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, 7);
			} catch (Exception e2) {
				Logger.d(GetPostcodeJourneyPlanResultListener.class.getName(), "Cannot get PostcodeJourneyPlan "
						+ e2.getMessage());
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noresults);
				startActivityForResult(intent, 6);
			}
			// Runs after every branch, so the progress dialog never stays open after a failure.
			hideProgressDialog();
		}
	}

	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			lastUpdatedRefresh();
		}

		public void sleep(long delayMillis) {
			// Any pending refresh is dropped first, so only one refresh is ever queued and each
			// call restarts the delay.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	class ResultsListInwardOnItemClickListener implements AdapterView.OnItemClickListener {
		private ResultsListInwardOnItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// The clicked position is checked against the inward plans, because the list position
			// need not fall inside them.
			if ((journey.getInwardPlans() != null) && (journey.getInwardPlans().size() >= position + 1)) {
				showJourneyPlan(journey.getInwardPlans().get(position));
			}
		}
	}

	class ResultsListOnItemClickListener implements AdapterView.OnItemClickListener {
		private ResultsListOnItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// An open popup is acknowledged before the plan opens.
			if (PopupHelper.popupIsShowing()) {
				PopupHelper.acknowledgePopup();
			}
			if ((journey.getPlans() != null) && (journey.getPlans().size() >= position + 1)) {
				showJourneyPlan(journey.getPlans().get(position));
			}
		}
	}

	private static int badSearchCount = 0;

	private ExtendedJourneyPlanner constructExtendedJourneyPlanner() {
		ExtendedJourneyPlanner output = new ExtendedJourneyPlanner();

		int selectedItemPosition = resultsList.getCheckedItemPosition();
		// No checked row means there is nothing to build. onOtherServicesClicked then does
		// nothing.
		if (selectedItemPosition < 0) {
			return null;
		}

		JourneyPlanArrayAdapter adapter = ((JourneyPlanArrayAdapter) resultsList.getAdapter());
		JourneyPlan journeyPlan = adapter.getPlans().get(selectedItemPosition);
		// For an inward plan, CRS codes and names stay unset. The fare fields below are still
		// filled.
		if (!journeyPlan.getIsInward()) {
			Station fromStation = journeyPlan.getFromStation();
			if (fromStation != null) {
				output.setDepartureCRS(fromStation.getCRS());
				output.setFareOrigin(fromStation.getNLC());
				output.setOriginName(fromStation.getName());
			}
			Station toStation = journeyPlan.getToStation();
			if (toStation != null) {
				output.setArrivalCrs(toStation.getCRS());
				output.setDestinationName(toStation.getName());
			}
		}

		Date departure = journeyPlan.getDeparture();
		// Only the date is sent. The time of day is dropped.
		output.setOutwardSearchDate(new DateTime(departure).toString("yyyy-MM-dd", Locale.UK));

		Fare chosenSingleFare = journeyPlan.getChosenSingleFare(journey.getFareClass());

		output.setFareDestination(chosenSingleFare.getDestinationNlc());
		// Replaces any fare origin set from the station above.
		output.setFareOrigin(chosenSingleFare.getOriginNLC());
		// An empty default class name is sent as "STANDARD".
		if ("".equals(chosenSingleFare.getFareClass().toDefaultString())) {
			output.setRealTimeEnquiry("STANDARD");
		} else {
			output.setRealTimeEnquiry(chosenSingleFare.getFareClass().toString());
		}
		output.setAdult(journey.getFareAdultsCount());
		output.setChild(journey.getFareChildrenCount());
		output.setFareCategory(chosenSingleFare.getFareCategory().toString());
		output.setFareCode(chosenSingleFare.getTypeCode());
		output.setRouteCode(chosenSingleFare.getRouteCode());
		output.setTotalFare(Integer.toString(chosenSingleFare.getTotalPrice()));

		output.setRailcardFares(getFares().getRailCardFares());
		return output;
	}

	private Button moreStationsButton;

	private Activity parentActivity;

	public ArrayList<RealtimeJourneyPlanResult> pcjpPlanResults;

	private ListView nearestStationsList;

	private ListView nfaResultsList;

	private ListView resultsInwardList;

	private ListView resultsList;

	private Journey journey = new Journey();

	private Station stationFrom = null;

	private Station stationTo = null;

	private NREWebService currentWebServiceCall = null;

	private ResultsListOnItemClickListener resultsListOnItemClickListener = new ResultsListOnItemClickListener();

	private ResultsListInwardOnItemClickListener resultsListInwardOnItemClickListener = new ResultsListInwardOnItemClickListener();

	public void onOtherServicesClicked() {
		if (parentActivity instanceof OtherServicesClickListener) {
			ExtendedJourneyPlanner ejp = constructExtendedJourneyPlanner();
			if (ejp != null) {
				((OtherServicesClickListener) this.parentActivity).onOtherServicesClicked(ejp);
			}
		}
	}

	public ListView getResultsInwardList() {
		return resultsInwardList;
	}

	public ListView getResultsList() {
		return resultsList;
	}

	public ResultsListOnItemClickListener getResultsListOnItemClickListener() {
		return resultsListOnItemClickListener;
	}

	public ResultsListInwardOnItemClickListener getResultsListInwardOnItemClickListener() {
		return resultsListInwardOnItemClickListener;
	}

	public void setJourney(Journey j) {
		journey = j;
	}

}

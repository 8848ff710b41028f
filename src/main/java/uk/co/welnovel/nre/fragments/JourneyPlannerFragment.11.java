package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;
import uk.co.dravovo.google.R;

/**
 * 
 * This fragment is used to search for journeys between two
 * defined locations.
 * 
 */
@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements
		View.OnClickListener, Observer {

	private enum CacheMoveDirection { OUTWARD_PLUS, OUTWARD_MINUS, INWARD_PLUS, INWARD_MINUS, NOOP, INIT_PHASE };
	private boolean cacheInternalDebug = false;

	/**
	 * Shared by every instance of this fragment. Zero means the fare-including request has not yet
	 * been retried; it is reset to zero after any response that is not retried.
	 */
	private static int badSearchCount = 0;

	private boolean resaveFavouriteNeeded;

	/**
	 * Keyed by cache index, which can be negative.
	 */
	private Map <Integer, Journey> cacheOutward = new ConcurrentHashMap <Integer, Journey>(10, 0.9f, 1);
	private Map <Integer, Journey> cacheInward = new ConcurrentHashMap <Integer, Journey>(10, 0.9f, 1);
	private int cacheIdxOutward;
	private int cacheIdxInward;
	private boolean cacheIsOutwardChanged = false;
	private boolean cacheIsInwardChanged = false;

	private CacheMoveDirection cacheMoveDirection = CacheMoveDirection.NOOP;


	private class JourneyPlannerResultListener implements NREWebService.WebServiceResultListener {

		@Override
		public void onWebServiceResult(Object result) {
			// Any response returns the results view to its first page.
			isGoButtonClikced = false;
			shownPage = 1;

			Logger.v(JourneyPlannerResultListener.class.getSimpleName(),
					"onWebServiceResult");
			// A null call means the search was cancelled, so the result is dropped. The go-button
			// flag and page are already reset above, so they recover even when the result is
			// ignored.
			if (null == currentWebServiceCall) {
				Logger.v(JourneyPlannerResultListener.class.getSimpleName(),
						"interrupted web service call");
				return;
			}

			RealtimeJourneyPlanResult journeyPlanResult = (RealtimeJourneyPlanResult) result;
			if (journeyPlanResult != null
					&& journeyPlanResult.response
							.equals(NREWebService.ResponseEnum.JourneyPlanBadSearchStatus)) {
				// The first bad-search status triggers one retry without fares. Returning here
				// keeps the progress dialog up and leaves currentWebServiceCall pointing at the
				// retry, so this listener runs again. A second bad status in a row is treated as
				// no result.
				if (badSearchCount == 0) {
					// try request without fares
					badSearchCount++;
					currentWebServiceCall = getRealtimeJourneyPlan(false)
							.execute("don't request fares this time");
					return;
				}
				// else no result
				journeyPlanResult = null;
			}
			// Reset so the next search starts again with fares requested.
			badSearchCount = 0;

			if (journeyPlanResult == null) {
				hideProgressDialog();
				// start error and helper result activity.
				Intent helperActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helperActivity.putExtra("layoutId", R.layout.helpermessage_noresults);
				// Request code 6 is used for no-result pages and 7 for pages offering the train
				// tracker link.
				startActivityForResult(helperActivity, 6);
				return;
			} else {
				NREDatabase db = NREApp.getDatabase();
				ArrayList<JourneyPlan> outwardJourneys = journeyPlanResult.outwardJourneyPlans;
				if (outwardJourneys != null) {
					for (JourneyPlan jp : outwardJourneys) {
						db.loadStationByCRS(jp.getFromStation());
						db.loadStationByCRS(jp.getToStation());

						// Cancelled or broken plans have their fares cleared.
						if( jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.CANCELLED)
							|| jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.BROKEN)) {
							jp.getFares().clear();
						}
					}
				}

				ArrayList<JourneyPlan> inwardJourneys = journeyPlanResult.inwardJourneyPlans;
				if (inwardJourneys != null) {
					for (JourneyPlan jp : inwardJourneys) {
						db.loadStationByCRS(jp.getFromStation());
						db.loadStationByCRS(jp.getToStation());
						// Inward plans take their overnight flag from the journey held by this
						// fragment.
						jp.setOvernight(journey.isOvernight());

						if( jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.CANCELLED)
								|| jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.BROKEN)) {
								jp.getFares().clear();
							}
					}
				}

				// Results are only stored when there is at least one outward plan. Inward plans
				// may be empty for a single trip.
				if (journeyPlanResult != null
						&& NullOrEmptyChecker.isNotEmpty(journeyPlanResult
								.outwardJourneyPlans)) {

					getJourney().setPlans(journeyPlanResult.outwardJourneyPlans);
					getJourney().setInwardPlans(journeyPlanResult.inwardJourneyPlans); //this might be empty
					getJourney().setLastUpdated(journeyPlanResult.generatedTime);
					
					// The results are shown before the cache bookkeeping, so a failure in the
					// cache code below cannot stop them being displayed.
					updateResultScreen();

					// initialise the cache on the first result, otherwise move the cache index
					try{
						int cachePopulated;
						boolean withReturn = !getJourney().getInwardPlans().isEmpty();

						if(withReturn){
							// The first result only seeds the cache at the current index.
							// cachePopulated stays 0, so no index move is attempted.
							if(cacheOutward.isEmpty() && cacheInward.isEmpty()){
								if(cacheInternalDebug) Logger.e("new cache", "init cache <outward + inward> ...");
								addToCache(cacheOutward,cacheIdxOutward);
								addToCache(cacheInward,cacheIdxInward);
								cachePopulated = 0;
							}else{
								cachePopulated = 1;
							}
						}else{
							if(cacheOutward.isEmpty()){
								if(cacheInternalDebug) Logger.e("new cache", "init cache <outward> ...");
								addToCache(cacheOutward,cacheIdxOutward);
								cachePopulated = 0;
							}else{
								cachePopulated = 1;
							}									
						}

						if(cachePopulated != 0){

							if(cacheInternalDebug) Logger.e("new cache", "starting cache job...");
							int outwardHasMoved;

							if(withReturn){
								// RETURN TRIP
								if(cacheInternalDebug) Logger.e("new cache", ">> with return <<");
								if(cacheInternalDebug) Logger.e("new cache","cacheIsOutwardChanged = " +cacheIsOutwardChanged);
								if(cacheInternalDebug) Logger.e("new cache","cacheIsInwardChanged  = " +cacheIsInwardChanged);
								outwardHasMoved = 0;

								//check outward
								if(cacheIsOutwardChanged){
									Date lastSelectedOutTime = getFromCache(cacheOutward,cacheIdxOutward).getPlans().get(0).getDeparture();
									Date currentFirstOutTime = getJourney().getPlans().get(0).getDeparture();
									if(currentFirstOutTime.compareTo(lastSelectedOutTime) > 0){
										if(cacheInternalDebug) Logger.e("new cache", "adding outward plan, cacheIdx_otward++");
										cacheIdxOutward++;
										addToCache(cacheOutward,cacheIdxOutward);
										outwardHasMoved ++;
									}

									if(currentFirstOutTime.compareTo(lastSelectedOutTime) < 0){
										if(cacheInternalDebug) Logger.e("new cache", "adding outward plan, cacheIdx_otward--");
										cacheIdxOutward--;
										addToCache(cacheOutward,cacheIdxOutward);
										outwardHasMoved ++;
									}
								}

								//check inward
								Date lastSelectedInTime = getFromCache(cacheInward,cacheIdxInward).getInwardPlans().get(0).getDeparture();
								Date currentFirstInTime = getJourney().getInwardPlans().get(0).getDeparture();
								if(currentFirstInTime.compareTo(lastSelectedInTime) > 0){
									// If outward and inward both moved in the same response, the
									// cache is cleared instead of being stepped.
									if(outwardHasMoved == 0){
										if(cacheInternalDebug) Logger.e("new cache", "adding inward plan, cacheIdxInward++");
										cacheIdxInward++;
										addToCache(cacheInward,cacheIdxInward);
									}else{
										clearCache();
									}
								}

								if(currentFirstInTime.compareTo(lastSelectedInTime) < 0){
									if(outwardHasMoved == 0){
										if(cacheInternalDebug) Logger.e("new cache", "adding inward plan, cacheIdxInward--");
										cacheIdxInward--;
										addToCache(cacheInward,cacheIdxInward);
									}else{
										clearCache();
									}
								}												
							}else{
								// NO RETURN TRIP
								if(cacheInternalDebug) Logger.e("new cache", ">> withOUT return <<");
								Date lastSelectedOutTime = getFromCache(cacheOutward,cacheIdxOutward).getPlans().get(0).getDeparture();
								Date currentFirstOutTime = getJourney().getPlans().get(0).getDeparture();
								if(currentFirstOutTime.compareTo(lastSelectedOutTime) > 0){
									if(cacheInternalDebug) Logger.e("new cache", "adding outward plan, cacheIdx_otward++");
									cacheIdxOutward++;
									addToCache(cacheOutward,cacheIdxOutward);
								}

								if(currentFirstOutTime.compareTo(lastSelectedOutTime) < 0){
									if(cacheInternalDebug) Logger.e("new cache", "adding outward plan, cacheIdx_otward--");
									cacheIdxOutward--;
									addToCache(cacheOutward,cacheIdxOutward);
								}															
							}
						}						
					}catch(Exception ex){
						if(cacheInternalDebug) Logger.e(JourneyPlannerResultListener.class.getSimpleName(), Log.getStackTraceString(ex));
					}
					// The move direction applies to one response only.
					cacheMoveDirection = CacheMoveDirection.NOOP;
				}
				else {
					// show error and helper result activity.
					Intent nonResultActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
					nonResultActivity.putExtra("layoutId", R.layout.helpermessage_noresults);
					// The service's response details are passed as the helper page's message.
					nonResultActivity.putExtra("message", journeyPlanResult.responseDetails);
					startActivityForResult(nonResultActivity, 6);
				}
			}

			hideProgressDialog();
			// No call is in flight any more, so later callbacks for it are ignored by the null
			// check.
			currentWebServiceCall = null;

			// A pending favourite save runs once the response has been handled, and then the flag
			// is cleared so it runs only once.
			if (resaveFavouriteNeeded) {
				setFavourite(true);
				resaveFavouriteNeeded = false;
			}

			updateFavCheckBoxIcon();
		}

		@Override
		public void onWebServiceException(Exception exception) {
			hideProgressDialog();

			isGoButtonClikced = false;
			cacheMoveDirection = CacheMoveDirection.NOOP;

			if (null == currentWebServiceCall) {
				Logger.v(JourneyPlannerResultListener.class.getSimpleName(),
						"interrupted web service call");
				return;
			}

			String message = "Cannot get RealtimeJourneyPlan ";
			try {
				// Rethrowing dispatches on the exception type. SocketTimeoutException must be
				// caught before InterruptedIOException, and both before IOException, because each
				// is a subclass of the next.
				NREWebService.rethrow(exception);
			} catch (SocketTimeoutException e) { 
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// show error/help page with train tracker link
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_default);
				helpActivity.putExtra("showTrainTracker", true);
				helpActivity.putExtra("smsTrainTrackerText", getSMSTrainTrackerText());
				startActivityForResult(helpActivity, 7);
			} catch (InterruptedIOException e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// no help page shown
			} catch (NoInternetException e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// show error/help page with alternative actions
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_noconnection);
				helpActivity.putExtra("showTrainTracker", true);
				helpActivity.putExtra("smsTrainTrackerText", getSMSTrainTrackerText());
				startActivityForResult(helpActivity, 7);
			} catch (NREWebServiceFaultException e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// show error and helper result activity.
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_noresults);
				helpActivity.putExtra("message", e.faultstring);
				startActivityForResult(helpActivity, 6);
			} catch (IOException e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// show no-connection help page with train tracker link
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_noconnection);
				helpActivity.putExtra("showTrainTracker", true);
				helpActivity.putExtra("smsTrainTrackerText", getSMSTrainTrackerText());
				startActivityForResult(helpActivity, 7);
			} catch (Exception e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message
						+  e.getMessage());
				// show error and helper result activity.
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_noresults);
				startActivityForResult(helpActivity, 6);
			}

			currentWebServiceCall = null;
		}
	}

	private Journey journey = new Journey();

	private NREWebService currentWebServiceCall = null;

	private int shownPage;

	private boolean isGoButtonClikced = false;

}

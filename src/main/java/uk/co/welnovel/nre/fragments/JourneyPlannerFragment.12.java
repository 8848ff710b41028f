package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.JourneyPlanLegsArrayAdapter;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyResult;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.dravovo.google.R;

/**
 * The journey caches below are keyed by Integer in a Map rather than a SparseArray, so that lint
 * hint is suppressed for this class.
 */
@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements View.OnClickListener, Observer {

    private class JourneyPlanListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
            // Position is the leg index inside the plan held by the adapter, which is passed to
            // the details screen together with that plan.
            Fragment fragment;
            fragment = new ServiceDetailsFragment();
            final Bundle args = new Bundle();
            args.putSerializable("inputJourneyPlan",
                    ((JourneyPlanLegsArrayAdapter) journeyPlanList.getAdapter()).getJourneyPlan());
            args.putInt("inputLegIndex", position);
            // indicating whether it is 1st or 2nd fare class
            args.putString("jpdet_class",
                    journey.getFareClass().equals(Fare.FareClass.FIRST) ? "1" : "2");
            // indicating the number of adults fare
            args.putString("jpdet_adult",
                    String.valueOf(journey.getFareAdultsCount()));
            // indicating the number of children fare
            args.putString("jpdet_child",
                    String.valueOf(journey.getFareChildrenCount()));

            args.putString("jpdet_rc",
                    journey.getAdExtraRailcardCodes());

            // The filter station is only added when set, so the details screen has to cope with
            // the key being absent.
            if (journey.getStationTo() != null) {
                args.putSerializable("journeyPlannerFilterStation", journey.getStationTo());
            }
            fragment.setArguments(args);
            getActivity2().navigateTo(JourneyPlannerFragment.this, fragment);
        }

    }

    /**
     * Handles click events from resultsList
     */
    class ResultsListOnItemClickListener implements AdapterView.OnItemClickListener {

        private ResultsListOnItemClickListener() {}

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            if (PopupHelper.popupIsShowing()) {
                PopupHelper.acknowledgePopup();
            }

            // Same as position < size: tapping row 2 needs at least 3 plans, otherwise the tap is
            // ignored.
            if (journey.getPlans() != null && journey.getPlans().size() >= (position + 1)) {
                showJourneyPlan(journey.getPlans().get(position));
            }
        }

    } // ResultsListOnItemClickListener

    /**
     * Handles click events from resultsInwardList
     */
    class ResultsListInwardOnItemClickListener implements AdapterView.OnItemClickListener {

        private ResultsListInwardOnItemClickListener() {}

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // Bounds check as for the outward list: a row beyond the inward plans does nothing.
            if (journey.getInwardPlans() != null && journey.getInwardPlans().size() >= (position + 1)) {
                showJourneyPlan(journey.getInwardPlans().get(position));
            }
        }
    } // ResultsListInwardOnItemClickListener

    private class AdvancedModeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The new mode is applied to the journey before saving, so the saved state already
            // holds the selection.
            setAdvanceModeOnJourney(position);
            customSaveState();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // set to default
            journey.setAdvancedMode(null);
        }
    }

    /**
     * Results arriving after currentWebServiceCall was cleared belong to an abandoned call and are
     * dropped without showing anything.
     */
    protected class GetJourneyPolicyResultListener implements NREWebService.WebServiceResultListener {

        @Override
        public void onWebServiceException(Exception e) {
            // The dialog is hidden before the stale-call check, so it closes even when the error
            // itself is ignored.
            hideProgressDialog();
            if (currentWebServiceCall == null) {
                Logger.v(GetJourneyPolicyResultListener.class.getSimpleName(),
                        "interrupted web service call");
                return;
            }
            try {
                // Rethrowing lets the catch clauses below pick a message by exception type.
                // SocketTimeoutException extends InterruptedIOException, which extends
                // IOException, so these three catches must stay in this order; otherwise timeouts
                // would fall into a broader clause.
                NREWebService.rethrow(e);
            } catch (SocketTimeoutException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
                // Every failure and empty-result message uses request code 11, so the result
                // handler cannot tell them apart.
                startActivityForResult(intent, 11);
            } catch (InterruptedIOException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());
            } catch (NoInternetException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());

                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, 11);
            } catch (NREWebServiceFaultException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());

                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_default);
                intent.putExtra("message", f.faultstring);
                startActivityForResult(intent, 11);
            } catch (IOException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());

                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, 11);
            } catch (Exception f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());

                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
                startActivityForResult(intent, 11);
            }

            // Cleared only after handling, so a second callback for the same call is ignored by
            // the check above.
            currentWebServiceCall = null;
        }

        @Override
        public void onWebServiceResult(Object result) {
            if (currentWebServiceCall == null) {
                Logger.v(GetJourneyPolicyResultListener.class.getSimpleName(),
                        "interrupted web service call");
                return;
            }
            JourneyCyclePolicyResult policies = ((JourneyCyclePolicyResult) result);

            // Cleared before the null check, so a null result also ends the call.
            currentWebServiceCall = null;

            if (policies == null) {
                hideProgressDialog();
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
                startActivityForResult(intent, 11);
                return;
            }

            hideProgressDialog();
            // The policy list is replaced by the combined list before launch. lastSelectedJP must
            // already be set, since it is dereferenced here.
            policies.setJourneyCyclePolicyInfoList(createCombinedJourneyCyclePolicyInfoList(policies));
            launchCyclingRestrictionsFragment(policies,
                    lastSelectedJP.getFromStation(),
                    lastSelectedJP.getToStation());
        }

    }

    // if set to 'true' shows a toast on each inward/outward journey cache read
    // purpose: use for internal testing only
    private boolean cacheInternalDebug = false;

    /**
     * Selects which result list and which cache an update applies to.
     */
    private enum CacheType {
        TYPE_OUTWARD,
        TYPE_INWARD
    }

    private enum CacheMoveDirection {

        OUTWARD_PLUS,
        OUTWARD_MINUS,
        INWARD_PLUS,
        INWARD_MINUS,
        NOOP,
        INIT_PHASE
    }

    /**
     * reference to the journey plan list view
     */
    private ListView journeyPlanList;

    private ListView resultsList;
    /**
     * Initial capacity 10, load factor 0.9, concurrency level 1. Keys are cache indices, which the
     * listeners below move by one per step.
     */
    private Map<Integer, Journey> cacheOutward = new ConcurrentHashMap<Integer, Journey>(10, 0.90f, 1);

    // Cache for Inward Journeys
    private Map<Integer, Journey> cacheInward = new ConcurrentHashMap<Integer, Journey>(10, 0.90f, 1);

    /**
     * Current key into cacheOutward. It can go below zero or past the stored keys, and
     * getFromCache then receives a key with no entry.
     */
    private int cacheIdxOutward;

    private int cacheIdxInward;
    /**
     * Set back to NOOP at the end of every cache move, so a direction other than NOOP means a move
     * is still running.
     */
    private CacheMoveDirection cacheMoveDirection = CacheMoveDirection.NOOP;

    private Journey journey = new Journey();
    private NREWebService currentWebServiceCall = null;
    private JourneyPlan lastSelectedJP;

    class doSeeEarlierAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // decrement index
            cacheIdxOutward--;
            // update cache
            setJourneyCache(getFromCache(cacheOutward, cacheIdxOutward), false);
            // update screen
            updateResultScreenCache(CacheType.TYPE_OUTWARD);
            // reset direction
            cacheMoveDirection = CacheMoveDirection.NOOP;
            if (cacheInternalDebug) {
                Toast.makeText(getApplicationContext(), "Reading journey from <outward> cache, map key = " + cacheIdxOutward, Toast.LENGTH_SHORT)
                        .show();
            }

            // The list is faded in from fully transparent to opaque over 200 ms once its contents
            // have been swapped.
            AnimationSet aSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
            alphaAnimation.setDuration(200);
            aSet.addAnimation(alphaAnimation);
            resultsList.startAnimation(aSet);

            // Fares are refreshed last, after the journey and the screen show the cached entry.
            cacheRefreshFares();
        }
    }

    class doSeeLaterAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // increment index
            cacheIdxOutward++;
            // update cache
            setJourneyCache(getFromCache(cacheOutward, cacheIdxOutward), false);
            // update screen
            updateResultScreenCache(CacheType.TYPE_OUTWARD);
            // reset direction
            cacheMoveDirection = CacheMoveDirection.NOOP;
            if (cacheInternalDebug) {
                Toast.makeText(getApplicationContext(), "Reading journey from <outward> cache, map key = " + cacheIdxOutward, Toast.LENGTH_SHORT)
                        .show();
            }

            AnimationSet aSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
            alphaAnimation.setDuration(200);
            aSet.addAnimation(alphaAnimation);
            resultsList.startAnimation(aSet);
            cacheRefreshFares();
        }
    }

    /**
     * Listener for down (-1) inward JId
     */
    class doSeeEarlierInwardAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        /**
         * As for the outward list, but for cacheIdxInward and resultsInwardList.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            // decrement index
            cacheIdxInward--;
            // update cache
            setJourneyCache(getFromCache(cacheInward, cacheIdxInward), false);
            // update screen
            updateResultScreenCache(CacheType.TYPE_INWARD);
            // reset direction
            cacheMoveDirection = CacheMoveDirection.NOOP;
            if (cacheInternalDebug) {
                Toast.makeText(getApplicationContext(), "Reading journey from <inward> cache, map key = " + cacheIdxInward,
                        Toast.LENGTH_SHORT).show();
            }

            AnimationSet aSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
            alphaAnimation.setDuration(200);
            aSet.addAnimation(alphaAnimation);
            resultsInwardList.startAnimation(aSet);
            cacheRefreshFares();
        }
    }

    /**
     * Listener for up (+1) inward JId
     */
    class doSeeLaterInwardAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        /**
         * As for the outward list, but for cacheIdxInward and resultsInwardList.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            // increment index
            cacheIdxInward++;
            // update cache
            setJourneyCache(getFromCache(cacheInward, cacheIdxInward), false);
            // update screen
            updateResultScreenCache(CacheType.TYPE_INWARD);
            // reset direction
            cacheMoveDirection = CacheMoveDirection.NOOP;
            if (cacheInternalDebug) {
                Toast.makeText(getApplicationContext(), "Reading journey from <inward> cache, map key = " + cacheIdxInward,
                        Toast.LENGTH_SHORT).show();
            }

            AnimationSet aSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
            alphaAnimation.setDuration(200);
            aSet.addAnimation(alphaAnimation);
            resultsInwardList.startAnimation(aSet);
            cacheRefreshFares();
        }
    }

    private ListView resultsInwardList;

}

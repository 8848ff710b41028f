package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.rtjn.FavouriteJourneyGeoFencingHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.util.handoff.HandoffSearchCriteriaHelper;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.dravovo.google.R;

/**
 * Integer-keyed maps are kept as Map rather than SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements Observer, View.OnClickListener {

    // ------ form and results widgets ------ //

    private RadioGroup inwardTimeModeRadioGroup;
    private ListView resultsList;
    private ListView resultsInwardList;
    private int shownPage;
    private List<Date> startDates;
    private List<Date> startDatesInward;
    private boolean isFavouriteChecked;
    private boolean resaveFavouriteNeeded;

    // ------ journey plan result members ------ //

    private Journey journey = new Journey();
    private Journey prevJourney = new Journey();

    // --- RealtimeJourneyPlan related members --- //
    private NREWebService currentWebServiceCall = null;

    // ----- used to display relevant widgets according to the plan mode ----- //
    private int mode = 0;

    // ------ see earlier/later trains caching ------ //
    private int cacheIdxOutward;
    private int cacheIdxInward;
    /**
     * Capacity 10, load factor 0.9, concurrency level 1. A concurrent map is used so isInCache can
     * remove entries while iterating.
     */
    private Map<Integer, Journey> cacheOutward = new ConcurrentHashMap<>(10, 0.9f, 1);
    private Map<Integer, Journey> cacheInward = new ConcurrentHashMap<>(10, 0.9f, 1);
    private Map<Integer, Long> cacheOutwardTimestamp = new ConcurrentHashMap<>(10, 0.9f, 1);
    private Map<Integer, Long> cacheInwardTimestamp = new ConcurrentHashMap<>(10, 0.9f, 1);
    private boolean cacheInternalDebug = false;
    private enum CacheMoveDirection
    {
        OUTWARD_PLUS, OUTWARD_MINUS,INWARD_PLUS, INWARD_MINUS, NOOP, INIT_PHASE
    }
    private CacheMoveDirection cacheMoveDirection = CacheMoveDirection.NOOP;
    private boolean cacheIsOutwardChanged = false;
    private boolean cacheIsInwardChanged = false;
    private TextView stationAdvancedEditText;


    private void gotoResults(boolean firstLaunch) {
        shownPage = 1;

        Map<String, String> extraValues = getExtraValues();

        HandoffSearchCriteriaHelper.setSearchCriteriaUsingJourney(journey);

        updateFavCheckBoxIcon();

        // When editing a favourite, the old record is removed from the database and geofencing
        // before prevJourney is overwritten, since both calls use the old values.
        if(mode == 1 && isFavouriteChecked)
        {
            //remove old favourite journey
            NREApp.getDatabase().deleteJourney(prevJourney);
            FavouriteJourneyGeoFencingHelper.removeFavJourneyFromGeoFencing(prevJourney, getActivity2());

            resaveFavouriteNeeded = true;
            prevJourney.setStationFrom(journey.getStationFrom());
            prevJourney.setStationTo(journey.getStationTo());
            prevJourney.setId(journey.getId());
        }

        // Start dates hold only the current search times. The inward list stays empty for a single
        // journey.
        startDates.clear();
        startDatesInward.clear();

        startDates.add(journey.getOutwardTime());

        if (journey.getInwardTime() != null) {
            startDatesInward.add(journey.getInwardTime());
        }

        setInwardTime(journey.getInwardTime());
        setOutwardTime(journey.getOutwardTime());

        // Id and favourite flag are cleared so the search is stored as a recent journey. The
        // favourite state is then restored only if a favourite with the same criteria exists (id >
        // 0).
        journey.setId(null);
        journey.setFavourite(false);
        journey.setRealtimeEnquiry(PostcodeJourneyPlanRequest.RealtimeEnquiryType.STANDARD);

        NREApp.getDatabase().saveJourney(journey, Journey.TYPE_RCNT, -1);

        long favouriteJourneyId = NREApp.getDatabase().isJourneySaved(journey, Journey.TYPE_FAVR);
        if(favouriteJourneyId > 0)
        {
            journey.setFavourite(true);
            journey.setId(favouriteJourneyId);
        }

        Button earlierBut = (Button) findViewById(R.id.seeEarlierTrainsButton);
        Button laterBut = (Button) findViewById(R.id.seeEarlierTrainsInwardButton);

        CheckBox isFavouriteCheckBoxJourney = (CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney);
        isFavouriteCheckBoxJourney.setChecked(journey.isFavourite());

        gaTrackResults();

        findViewById(R.id.plannerForm).setVisibility(View.GONE);
        findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
        findViewById(R.id.plannerResults).setVisibility(View.VISIBLE);
        findViewById(R.id.journeyPlan).setVisibility(View.GONE);

        setProperHeaderTitle();

        TextView from = (TextView) findViewById(R.id.resultsStationFromText);
        from.setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>" + journey.getStationFrom().getName() + "</b> <font color='#76aad3'>to</font>"
                + " <b>" + journey.getStationTo().getName() + "</b>"));

        // Plain-text version of the header for accessibility, without the HTML markup.
        from.setContentDescription(journey.getStationFrom().getName() + " to " + journey.getStationTo().getName() + " " + getTimeText(true));

        showJourneyResultsDates();
        setOutwardMode(journey.getOutwardTimeMode());
        setInwardMode(journey.getInwardTimeMode());

        // Old plans and adapters are cleared so earlier results are not shown while the new
        // request runs. List heights are recomputed after each change.
        journey.setPlans(null);
        journey.setInwardPlans(null);
        resultsList.setAdapter(null);
        NREApp.setListViewHeightBasedOnChildren(resultsList);
        resultsInwardList.setAdapter(null);
        NREApp.setListViewHeightBasedOnChildren(resultsInwardList);
        StationDetailsLinksFragment stationDetailsLinksFragment0 = new StationDetailsLinksFragment(journey.getStationFrom(), journey.getStationTo(), this);
        getActivityFromParent().getSupportFragmentManager()
                .beginTransaction().replace(R.id.station_details_links_fragment1, stationDetailsLinksFragment0)
                .commit();

        reloadAd(getAdUnitId(), extraValues);

        updateEditButtonVisibility();

        // On first launch no request is started from here.
        if (!firstLaunch) {
            if (currentWebServiceCall == null) {
                currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
            }
        }
    }

    public void onResultsRefreshButtonClick(View view) {
        currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
    }

    public void doRefresh() {
        currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
    }

    // ----- return journey adding and removing ----- //

    public void onAddReturnJourneyButtonClick(View view) {
        LinearLayout returnJourneyBox = (LinearLayout) findViewById(R.id.returnJourneyBox);
        returnJourneyBox.setVisibility(View.VISIBLE);
        Button addReturnJourneyButton = (Button) findViewById(R.id.addReturnJourneyButton);
        addReturnJourneyButton.setVisibility(View.GONE);

        // A new return leg defaults to departing now.
        setInwardTimeModeNow();
        journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
        inwardTimeModeRadioGroup.check(R.id.inwardDepartingRadioButton);

        displayTimeEditText(false);
    }

    public void onRemoveReturnJourneyButtonClick(View view) {
        LinearLayout returnJourneyBox = (LinearLayout) findViewById(R.id.returnJourneyBox);
        returnJourneyBox.setVisibility(View.GONE);
        Button addReturnJourneyButton = (Button) findViewById(R.id.addReturnJourneyButton);
        addReturnJourneyButton.setVisibility(View.VISIBLE);

        // Both the journey and the form lose the inward time, then the form dates are recomputed.
        journey.setInwardTime(null);
        setInwardTime(null);
        journey.setInwardTimeMode(null);
        inwardTimeModeRadioGroup.clearCheck();

        displayTimeEditText(false);
        onFormDatesChange();
    }

    public void onAdvancedOptionsButtonClick(View view) {
        View advancedOptions = (View) findViewById(R.id.advancedOptionsForm);
        View advancedOptionsContainer = (View) findViewById(R.id.advancedOptionsBox);
        Button textAdvancedOptions = (Button) findViewById(R.id.textAdvancedOptions);
        Spinner spinner = (Spinner) findViewById(R.id.advancedModeSpinner);
        if (advancedOptions.getVisibility() == View.GONE) {
            textAdvancedOptions.setBackgroundResource(R.drawable.lightblue_button);
            textAdvancedOptions.setText(getString(R.string.remove_advanced_options));
            advancedOptions.setVisibility(View.VISIBLE);
            textAdvancedOptions.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_minus_navy, 0, 0,
                    0);
            setAdvanceModeOnJourney(spinner.getSelectedItemPosition());
        } else {
            textAdvancedOptions.setBackgroundResource(R.drawable.rounded_lightblue_bottom_button);
            textAdvancedOptions.setText(getString(R.string.advanced_options));
            textAdvancedOptions.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_navy, 0, 0,
                    0);
            advancedOptions.setVisibility(View.GONE);

            // Resets spinner, station text and journey fields together so hidden advanced options
            // do not affect the next search.
            spinner.setSelection(0);
            stationAdvancedEditText.setText("");
            journey.setAdvancedMode(null);
            journey.setStationAdvanced(null);
        }
    }

    private void setAdvanceModeOnJourney(int which) {
        PostcodeJourneyPlanRequest.AdvancedMode[] adv = PostcodeJourneyPlanRequest.AdvancedMode.values();
        // An out-of-range spinner position leaves the previous advanced mode unchanged.
        if (which >= 0 && which < adv.length) {
            journey.setAdvancedMode(adv[which]);

        }
    }

    // ------ cache manipulation routines & other cache helpers ------ //

    private Journey getFromCache(Map<Integer,Journey> cache, int index) {
        // Returns a clone so edits to the shown journey do not alter the cached entry. cache.get
        // returns null for a missing index and the clone call then throws, so check isInCache
        // first.
        return (Journey) cache.get(index).clone();
    }

    private void clearCache() {
        cacheIdxOutward = 0;
        cacheOutward.clear();
        cacheIdxInward = 0;
        cacheInward.clear();
        cacheOutwardTimestamp.clear();
        cacheInwardTimestamp.clear();
        // INIT_PHASE marks that no move has happened since the reset.
        cacheMoveDirection = CacheMoveDirection.INIT_PHASE;
        cacheIsInwardChanged = false;
        cacheIsOutwardChanged = false;
        if (cacheInternalDebug)
            Toast.makeText(getApplicationContext(), "Cache cleared", Toast.LENGTH_SHORT).show();
    }

    public void addToCacheFirstTimeFromOverlayScreenInJourneyPlanFares() {
        addToCache(cacheOutward, cacheIdxOutward);
        // The inward cache is filled only when inward plans exist. getInwardPlans must not return
        // null here.
        if (!getJourney().getInwardPlans().isEmpty()) {
            addToCache(cacheInward, cacheIdxInward);
        }
    }

    private void addToCache(Map<Integer,Journey> cache, int cacheIdx) {

        // The key check runs before the redundancy check, so an occupied index is never
        // overwritten.
        if (!cache.containsKey(cacheIdx)) {
            // redundancy check
            if (checkIfJourneyIsInCache(cache))
                return;

            String cacheK;
            if (cache == cacheOutward)
                cacheK = "outward";
            else
                cacheK = "inward";

            // cache size limit check; on reaching the limit the farthest key is dropped
            if (cache.size() >= 25)
                if (cacheIdx != 0)
                    removeItemFromCache(cache, cacheIdx, cacheK);

            // adding new journey to cache
            cache.put(cacheIdx, (Journey) getJourney().clone());
            long timeNow = System.currentTimeMillis();
            if (cache == cacheOutward)
                cacheOutwardTimestamp.put(cacheIdx, timeNow);
            else
                cacheInwardTimestamp.put(cacheIdx, timeNow);
            doLogCachedJourneys(cache, cacheIdx, cacheK);
        } else {
            if (cacheInternalDebug) Logger.e("cache", "journey with idx = " + cacheIdx + " not added, it's in cache already");
            if (cacheInternalDebug) Logger.e("cache", "cacheIdxOutward = " + cacheIdxOutward + " | cacheIdxInward = " + cacheIdxInward);
        }
    }

    private void removeItemFromCache(Map<Integer, Journey> cache, int cacheIdx, String cacheK)
    {
        // if cacheSize reaches limit, we delete the farthest key from the current cacheIndex
        int keyMin = Collections.min(cache.keySet());
        int keyMax = Collections.max(cache.keySet());

        int keyToDelete;
        // Evicts whichever end key is farther from cacheIdx, and a tie removes keyMax. With keys
        // -3..21 and cacheIdx 5, the distances are 8 and 16, so 21 goes. With keys 0..10 and
        // cacheIdx 5, 10 goes.
        if (Math.abs(keyMin - cacheIdx) > Math.abs(keyMax - cacheIdx))
            keyToDelete = keyMin;
        else  keyToDelete = keyMax;

        cache.remove(keyToDelete);
        if (cache == cacheOutward)
            cacheOutwardTimestamp.remove(keyToDelete);
        else
            cacheInwardTimestamp.remove(keyToDelete);

        if (cacheInternalDebug) Logger.e("cache delete", "keyMin = " + keyMin + " | keyMax = " + keyMax + " | removed at idx = " + keyToDelete);
        if (cacheInternalDebug)
            Toast.makeText(getApplicationContext(), "Journey with idx = " + keyToDelete + " removed from <" + cacheK + "> cache", Toast.LENGTH_SHORT).show();
    }

    private void doLogCachedJourneys(Map<Integer, Journey> cache, int cacheIdx, String cacheK)
    {
        // All logging runs only when cacheInternalDebug is set, so get(0) on the plans is
        // evaluated only then.
        if (cacheInternalDebug) Logger.e("cache", "added journey with idx = " + cacheIdx + " | " + ((JourneyPlan) cache.get(cacheIdx).getPlans().get(0)).getDeparture().toGMTString());

        if(cacheInternalDebug) Logger.e("--cache list--", " -- cache listing start --" + "  cacheIdxOutward = " + cacheIdxOutward + " | cacheIdxInward = " + cacheIdxInward );
        Set ss = cache.entrySet();
        if(cacheInternalDebug && cache == cacheOutward) {
            for (Object aSs : ss) {
                Map.Entry<Integer, Journey> m = (Map.Entry<Integer, Journey>) aSs;
                Integer key = m.getKey();
                Journey value = m.getValue();
                Logger.e(" -- cache outward list --", " key = " + key + " | val = " + ((JourneyPlan) value.getPlans().get(0)).getDeparture().toGMTString() + " | obj hashcode = " + value.hashCode());
            }
        }
        if(cacheInternalDebug && cache != cacheOutward){
            for (Object aSs : ss) {
                Map.Entry<Integer, Journey> m = (Map.Entry<Integer, Journey>) aSs;
                Integer key = m.getKey();
                Journey value = m.getValue();
                Logger.e(" -- cache inward  list --", " key = " + key + " | val = " + ((JourneyPlan) value.getInwardPlans().get(0)).getDeparture().toGMTString() + " | obj hashcode = " + value.hashCode());
            }
        }
        if(cacheInternalDebug) Logger.e("--cache list--", " -- cache listing end --" );
        if (cacheInternalDebug)
            Toast.makeText(getApplicationContext(), "Journey with idx = " + cacheIdx + " added to <" + cacheK + "> cache", Toast.LENGTH_SHORT).show();
    }

    private boolean checkIfJourneyIsInCache(Map<Integer,Journey> cache) {

        Set ss = cache.entrySet();
        for (Object aSs : ss) {
            Map.Entry<Integer, Journey> m = (Map.Entry<Integer, Journey>) aSs;
            Journey value = m.getValue();
            if (cache == cacheOutward) {
                // time comparing is done 'outward to outward' and 'inward to inward'
                if (((JourneyPlan) value.getPlans().get(0)).getDeparture().compareTo(((JourneyPlan) getJourney().getPlans().get(0)).getDeparture()) == 0) {
                    if (cacheInternalDebug) Logger.e("--cache--", "Redundancy check - journey not added! --outward--");
                    return true;
                }
            } else {
                if (((JourneyPlan) value.getInwardPlans().get(0)).getDeparture().compareTo(((JourneyPlan) getJourney().getInwardPlans().get(0)).getDeparture()) == 0) {
                    if (cacheInternalDebug) Logger.e("--cache--", "Redundancy check - journey not added! --inward--");
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInCache(Map<Integer, Journey> cache, int cacheIdx) {

        Set ss = cache.entrySet();

        for (Object aSs : ss) {
            Map.Entry<Integer, Journey> m = (Map.Entry<Integer, Journey>) aSs;
            Integer key = m.getKey();

            long timeNow = System.currentTimeMillis();
            if (cache == cacheOutward) {
                // Entries older than 40 minutes (40 * 60 * 1000 = 2,400,000 ms) are dropped before
                // the lookup. Removing during the loop relies on ConcurrentHashMap's weakly
                // consistent iterator, which does not throw ConcurrentModificationException. Every
                // cached key must have a timestamp, or unboxing the null get result throws.
                if (timeNow - cacheOutwardTimestamp.get(key) > 40/*minutes*/ * 60 * 1000)
                {
                    long journeyAge = timeNow - cacheOutwardTimestamp.get(key);
                    cacheOutwardTimestamp.remove(key);
                    cacheOutward.remove(key);

                    if (cacheInternalDebug)
                        Toast.makeText(getApplicationContext(), "Journey with key = " + key + " removed from <outward> cache. Journey age = " + journeyAge / 1000, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                if (timeNow - cacheInwardTimestamp.get(key)  > 40/*minutes*/ * 60 * 1000)
                {
                    long journeyAge = timeNow - cacheInwardTimestamp.get(key);
                    cacheInwardTimestamp.remove(key);
                    cacheInward.remove(key);
                    if (cacheInternalDebug)
                        Toast.makeText(getApplicationContext(), "Journey with key = " + key + " removed from <outward> cache. Journey age = " + journeyAge / 1000, Toast.LENGTH_SHORT).show();
                }
            }
        }

        return cache.containsKey(cacheIdx);
    }

    /**
     *  reloads the fares if they are visible
     */
    public void cacheRefreshFares() {
        // The fares are only reloaded when visible. Marking them uninitialised makes the toggle
        // fetch again.
        if (getFares().isFaresVisible()) {
            getFares().setFaresInitialized(false);
            getFares().toggleTicketMode();
        }
    }

    // ----- see earlier / later trains logic ----- //

    public void onSeeEarlierTrainsButtonClick(View view) {
        // An open popup is acknowledged before the list changes under it.
        if (PopupHelper.popupIsShowing()) {
            PopupHelper.acknowledgePopup();
        }
        if (isResultNotEmpty()) {

            // Optional.of throws on null, so journey must stay non-null. It is initialised at
            // declaration.
            Optional.of(journey).ifPresent(FirebaseHelper.getInstance()::sendEarlierTrainsEvent);

            setOutwardMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
            // To see earlier trains, the next search asks for trains arriving by the first shown
            // plan's arrival. The time is formatted in DateUtils.DEFAULT_TIME_ZONE and parsed back
            // in the device zone, so the wall-clock value is kept rather than the instant. For
            // example, 09:15 in the default zone becomes 09:15 local. parse with a ParsePosition
            // returns null instead of throwing on bad input.
            SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
            String outTime = sdf.format(((JourneyPlan) journey.getPlans().get(0)).getArrival());
            sdf.setTimeZone(TimeZone.getDefault());
            setOutwardTime(sdf.parse(outTime, new ParsePosition(0)));

            Button earlierBut = (Button) findViewById(R.id.seeEarlierTrainsButton);
            earlierBut.setVisibility(View.VISIBLE);

            showJourneyResultsDates();

            cacheIsOutwardChanged = true;

            // this is for checking if cache reset is needed
            if (cacheIsOutwardChanged && cacheIsInwardChanged) {
                if (cacheInternalDebug) Logger.e("--cache--", "cacheIsOutwardChanged && cacheIsInwardChanged == true, clearing cache...");
                clearCache();
            }
            cacheMoveDirection = CacheMoveDirection.OUTWARD_MINUS;
            // Earlier results sit at decreasing indexes, and later ones at increasing indexes.
            int cacheIdxNext = cacheIdxOutward - 1;
            if (isInCache(cacheOutward, cacheIdxNext)) {
                doSeeEarlierAnimation();
            } else {
                if (cacheInternalDebug) Toast.makeText(getApplicationContext(), "Reading journey via webservice", Toast.LENGTH_SHORT).show();
                // A new request starts only when no call reference is held. The refresh handlers
                // below skip this check and always replace the reference.
                if (currentWebServiceCall == null) {
                    currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
                }
            }
        }
    }

    private boolean isResultNotEmpty() {
        return NullOrEmptyChecker.isNotEmpty(journey.getPlans());
    }

    private void doSeeEarlierAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // A 200 ms fade-out. The listener continues the move after it ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);

        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new doSeeEarlierAnimationListener());

        resultsList.startAnimation(animationSet);
    }
}

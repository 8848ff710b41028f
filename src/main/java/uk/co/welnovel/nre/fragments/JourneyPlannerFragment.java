/*
 * Drives the journey planner tab: a form of stations, times, return and advanced options, a
 * results panel with outward and return lists, a postcode results panel and a single journey's
 * details panel. The code switches between these four panels by making one visible and the rest
 * gone, and shownPage, the header title and Back handling follow whichever is showing. Go
 * validates the shared journey object, then starts either the postcode planner or the realtime
 * planner as the one call tracked in currentWebServiceCall; the listeners fill the lists, open
 * helper screens on failure and, for realtime and cycle calls, drop answers that arrive after the
 * call was cancelled. Earlier and later searches keep outward and return result pages in
 * index-keyed caches, so stepping back and forth can fade in a stored page instead of calling the
 * service again. The form is written to shared preferences on most edits and read back when the
 * view is created.
 */
package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.DateTimePickerActivity;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.activities.StationPickerActivity;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.FareBasket;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyLegInstants;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.JourneyPlanArrayAdapter;
import uk.co.welnovel.nre.data.JourneyPlanLegsArrayAdapter;
import uk.co.welnovel.nre.data.JourneyPlanNearestStationsAdapter;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.PostcodeJourneyPlanArrayAdapter;
import uk.co.welnovel.nre.data.Railcards;
import uk.co.welnovel.nre.data.ServiceBulletin;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.listeners.OtherServicesClickListener;
import uk.co.welnovel.nre.model.ExtendedJourneyPlanner;
import uk.co.welnovel.nre.model.JourneyCyclePolicyInfo;
import uk.co.welnovel.nre.rtjn.FavouriteJourneyGeoFencingHelper;
import uk.co.welnovel.nre.util.JourneyPlanHelper;
import uk.co.welnovel.nre.util.JourneyPlannerFragmentHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.general.LogToFileService;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.util.handoff.HandoffSearchCriteriaHelper;
import uk.co.welnovel.nre.webservice.CyclePolicyLeg;
import uk.co.welnovel.nre.webservice.CyclingWebService;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyRequest;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyResult;
import uk.co.welnovel.nre.webservice.JourneyPlannerWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.RealtimeEnquiryType;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.TimeModeEnum;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanResult;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanRequest;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;
import uk.co.dravovo.google.R;

/**
 * Implements Observer so the station fields repaint when the held Journey notifies, and
 * OnClickListener for the two bicycle buttons on the details panel.
 */
@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment  extends AtocFragment  implements Observer, OnClickListener {

    private static final String TAG = "JourneyPlannerActivity";
    
    private static final boolean HAS_FARE_REQUEST = true;
    /**
     * Same text the bad-search retries pass literally to execute when they repeat a request
     * without fares.
     */
    public static final String DON_T_REQUEST_FARES_THIS_TIME = "don't request fares this time";
    
    /**
     * Name of the shared preferences file; customSaveState and customLoadState write the same name
     * as a literal, so a change here must be made there too.
     */
    public static final String PREFS_NAME      = "NrePrefsFile";
    
    /**
     * Screen point under the centre of the favourites check box, measured after layout in
     * updateResultScreen and passed to PopupHelper to place the helper popup. Static, so all
     * instances share the last measured value.
     */
    private static int starPositionX;
    private static int starPositionY;
    
    /**
     * Page identifiers stored in shownPage; getAdUnitId and getExtraValues switch on them to pick
     * the ad unit and its targeting values.
     */
    private static final int LANDING = 0;
    private static final int RESULTS = 1;
    private static final int DETAILS = 2;
    private static final int JOURNEY_PLANNER=3;
    private static final int POSTCODE = 4;
    
    /**
     * mode is MODE_EDIT while a saved favourite is being edited; gotoResults then deletes the old
     * record and arranges a resave, and Back leaves for the My Travel tab instead of stepping
     * through panels.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_EDIT   = 1;
    
    /**
     * Constructor arguments for the four cache maps: initial capacity 10, load factor 0.9 and a
     * concurrency level of 1.
     */
    public static final int CONCURRENCY_LEVEL = 1;
    public static final float LOAD_FACTOR = 0.9f;
    public static final int INITIAL_CAPACITY = 10;

    /**
     * Five minutes in milliseconds (5 × 60 × 1000); getRealtimeJourneyPlan moves a return time
     * that is not after the outward time to outward plus this amount.
     */
    public static final int FIVE_MIN_MILI_SEC = 300000;
    /**
     * Period of the last-updated label loop run through RefreshHandler: 10 seconds.
     */
    public static final int DELAY_MILLIS_FOR_10_SEC = 10000;
    
    public static final int HOURS = 2;

    public static final int METERS_FOR_A_KM = 1000;
    
    /**
     * Limit checked by validatePassengerInfo on adults plus children; the error text quotes the
     * same 8, so both must change together.
     */
    public static final int MAX_ALLOWED_PASSENGERS = 8;
    
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult, so every
     * value must stay distinct. The origin and destination fields send the _JP codes 12 and 13.
     */
    public static final int REQUEST_CODE_STATION_FROM=1;
    public static final int REQUEST_CODE_STATION_TO=2;
    public static final int REQUEST_CODE_STATION_ADVANCED=3;
    public static final int REQUEST_CODE_STATION_FROM_JP=12;
    public static final int REQUEST_CODE_STATION_TO_JP=13;
    public static final int REQUEST_CODE_DATE_TIME_OUTWARD=4;
    public static final int REQUEST_CODE_DATE_TIME_INWARD=5;
    public static final int REQUEST_CODE_NO_RESULTS=6;
    public static final int REQUEST_CODE_NO_CONNECTION=7;
    public static final int REQUEST_CODE_SLOW_CONNECTION=8;
    /**
     * Used when an error helper screen is opened; onActivityResult reacts to its Back and Try
     * again buttons.
     */
    public static final int REQUEST_CODE_ERROR=10;
    public static final int REQUEST_CODE_CREATE_ALERT=9;
    /**
     * Request code for every cycle policy error screen opened by GetJourneyPolicyResultListener.
     */
    public static final int REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS=11;
    
    // Dialog Codes
    private static final int DIALOG_FAVOURITES_LIMIT = 2;
    
    // Per-page cache of outward and inward journey results; CACHE_LIVE_TIME is in milliseconds.
    private static final int    CACHE_MAX_ITEMS = 25;
    /**
     * 2400000 ms is 40 minutes (2400000 / 60000); isInCache removes any cached page whose
     * timestamp is older than this before it answers.
     */
    private static final int    CACHE_LIVE_TIME = 2400000;
    /**
     * Duration in milliseconds of each fade-out and fade-in used when a cached page replaces the
     * visible list.
     */
    private static final int    CACHE_ANIMATION_DURATION = 200;
    
    /**
     * Direction of the earlier or later step in progress; the see-earlier and see-later handlers
     * set it, clearCache sets INIT_PHASE, and it returns to NOOP once a result or cached page has
     * been shown or a call fails.
     */
    private enum CacheMoveDirection 
    {
        OUTWARD_PLUS, OUTWARD_MINUS, INWARD_PLUS, INWARD_MINUS, NOOP, INIT_PHASE
    }

    /**
     * Makes customSaveState look at the restore-needed preference only on the first save of this
     * fragment instance.
     */
    private boolean             stateRestorationFirstSave = false;

    /**
     * Gates all cache logging and debug toasts in this class.
     */
    private boolean             cacheInternalDebug = false;

    /**
     * Outward and return result pages keyed by a signed index: 0 is the page of the first answer
     * after clearCache, each later page is one higher and each earlier page one lower. Values are
     * clones of the whole journey taken when the page was stored.
     */
    private Map<Integer, Journey> cacheOutward = new ConcurrentHashMap<Integer, Journey>(INITIAL_CAPACITY, LOAD_FACTOR, CONCURRENCY_LEVEL);
    private Map<Integer, Journey> cacheInward = new ConcurrentHashMap<Integer, Journey>(INITIAL_CAPACITY, LOAD_FACTOR, CONCURRENCY_LEVEL);

    /**
     * System.currentTimeMillis at which each page was stored, under the same keys as the page
     * maps; isInCache expires pages by it and removeItemFromCache removes entries from both maps
     * together.
     */
    private Map<Integer, Long> cacheOutwardTimestamp = new ConcurrentHashMap<Integer, Long>(INITIAL_CAPACITY, LOAD_FACTOR, CONCURRENCY_LEVEL);
    private Map<Integer, Long> cacheInwardTimestamp = new ConcurrentHashMap<Integer, Long>(INITIAL_CAPACITY, LOAD_FACTOR, CONCURRENCY_LEVEL);
        
    private CacheMoveDirection cacheMoveDirection = CacheMoveDirection.NOOP;

    /**
     * Key of the page currently shown on each side; the animation listeners and the realtime
     * result listener move them by one step at a time.
     */
    private int cacheIdxOutward;
    private int cacheIdxInward;
    
    /**
     * Set once the outward or return list has been stepped. When both are set the step handlers
     * clear both caches, because every stored page is a whole journey holding both sides as they
     * were when it was stored.
     */
    private boolean cacheIsOutwardChanged = false;
    private boolean cacheIsInwardChanged = false;
    
    /**
     * Activity captured in onAttach; onOtherServicesClicked hands its data to it when it
     * implements OtherServicesClickListener.
     */
    private Activity              parentActivity;

    /**
     * Whether the current journey is a saved favourite; written by the check box click and by
     * updateFavCheckBoxIcon, and read with mode to decide whether the edit button shows.
     */
    private boolean isFavouriteChecked;

    /**
     * Read-only fields that open the station picker when tapped; their text is set from picked
     * stations, never typed.
     */
    private TextView stationFromEditText;
    private TextView stationToEditText;
    private TextView stationAdvancedEditText;

    private TextView outwardTimeEditText;
    private TextView inwardTimeEditText;
    
    /**
     * The form and search state. setJourney, setJourneyPlan and the station shortcuts replace it
     * wholesale, and each replacement calls addObserver so update keeps repainting the fields.
     * prevJourney keeps the stations and id of a favourite being edited so gotoResults can delete
     * that record.
     */
    private Journey journey = new Journey();
    private Journey prevJourney = new Journey();
    /**
     * Stations last chosen for each end, kept beside the journey's own copies; the postcode path,
     * swap and the hint logic read these fields rather than the journey.
     */
    private Station stationFrom = null;
    private Station stationTo = null;
    /**
     * Times actually sent to the planners. gotoResults and gotoPostcodeResults copy them from the
     * journey, and the earlier and later buttons change only these, so the form keeps showing the
     * user's own time.
     */
    private Date outwardTime = null;
    private Date inwardTime = null;
    private ListView resultsList = null;
    private ListView resultsInwardList = null;
    private ListView journeyPlanList = null;
    private ListView nearestStationsList = null;
    private ListView nfaResultsList = null;
    private ScrollView scrollableResults;
    private PopupWindow helperPopUp;
    /**
     * One of LANDING, RESULTS, DETAILS, JOURNEY_PLANNER or POSTCODE; chooses the ad unit and the
     * ad targeting values.
     */
    private int shownPage;
        
    /**
     * Panel from which Back closes the app; processExtrasOnResume sets it to the details panel
     * when the screen opens straight into a single journey plan.
     */
    private int finishAfterViewId=0;
    /**
     * The planner or cycle call in flight, or null. Many starters do nothing while it is set;
     * cancelling sets it back to null, and the realtime and cycle listeners drop an answer that
     * arrives while it is null.
     */
    private NREWebService currentWebServiceCall=null;
    /**
     * True from Go until the first realtime answer or failure; cancelling the progress dialog in
     * that window also runs onBackPressed to leave the empty results panel.
     */
    private boolean isGoButtonClikced=false;
    
    private Button setAlertButton2;
    private Button setAlertsButton;

    /**
     * Plan last shown on the details panel; the cycle policy request and its result listener both
     * read it.
     */
    private JourneyPlan lastSelectedJP;
    
    private Button editButton;
    private int checkboxViewHeight;
    /**
     * Set when gotoResults deleted an edited favourite; the realtime result listener then saves
     * the new journey as a favourite and clears the flag.
     */
    private boolean resaveFavouriteNeeded;

    private ResultsListOnItemClickListener resultsListOnItemClickListener=new ResultsListOnItemClickListener();

    private ResultsListInwardOnItemClickListener resultsListInwardOnItemClickListener=new ResultsListInwardOnItemClickListener();

    private ProgressDialog progressDialog;
    
    /**
     * Redraws the last-updated labels every 10 seconds while the fragment is resumed.
     */
    private RefreshHandler lastUpdatedHandler=new RefreshHandler();
    /**
     * Start times of searches, reset to the form's times for each new search; the later-return
     * handler appends its new request time to startDatesInward.
     */
    private List<Date> startDates;
    private List<Date> startDatesInward;

    private int mode=MODE_NORMAL;
    private boolean editButtonClicked=false;
    
    private RadioGroup outwardTimeModeRadioGroup;
    private RadioGroup inwardTimeModeRadioGroup;
    /**
     * Time modes sent with requests, copied from the journey like outwardTime and inwardTime and
     * changed by the earlier and later buttons.
     */
    private TimeModeEnum outwardMode;
    private TimeModeEnum inwardMode;
    
    /**
     * Lets each bad-search answer get exactly one retry without fares. It is static, so every
     * instance shares it, and it goes back to 0 after any answer that is not retried.
     */
    private static int badSearchCount;
    
    private JourneyPlannerResultListener jprl=new JourneyPlannerResultListener();

    /**
     * Search text last typed in each station picker, handed back when that picker reopens; swap
     * exchanges the origin and destination values.
     */
    private String returnedSearchTextFrom;

    private String returnedSearchTextVia;

    private String returnedSearchTextTo;    
    
    /**
     * Both refresh listeners dismiss any helper popup first, then start a new realtime search with
     * fares. The two outward refresh buttons use this one and the two return buttons the next.
     */
    private OnClickListener refreshButtonOnClickListenerOutward = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (PopupHelper.popupIsShowing())
                PopupHelper.acknowledgePopup();
            onResultsRefreshButtonClick(view);
        }
    };

    private OnClickListener refreshButtonOnClickListenerInward = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (PopupHelper.popupIsShowing())
                PopupHelper.acknowledgePopup();
            onResultsRefreshButtonClick(view);
        }
    };

    // The view's tag holds the URL to open
    private OnClickListener infoIconOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The tag is set by showJourneyPlan on each service bulletin's link button;
            // ACTION_VIEW hands the URL to whichever app handles it.
            String tag = (String) view.getTag();
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
            startActivity(myIntent);
        }
    };

    /**
     * Public so the result adapters can wire it to each row's alternatives button. It switches the
     * enquiry type before searching; the next gotoResults or postcode row pick puts it back to
     * STANDARD.
     */
    public View.OnClickListener alternativesButtonOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            journey.setRealtimeEnquiry(RealtimeEnquiryType.CHECK_ALTERNATIVES);
            currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
        }
    };
        
    private Button moreStationsButton;
    /**
     * Kept after the postcode call so the nearest-station click can tell, through
     * isOriginPostcode, which end was the postcode.
     */
    private PostcodeJourneyPlanRequest pcjpRequest = null;
    private GetPostcodeJourneyPlanResultListener gpjprl = new GetPostcodeJourneyPlanResultListener();
    
    /**
     * One entry per candidate station pair returned by the postcode planner; each postcode list
     * row carries its entry's position as its journey index. Set to null at the start of each
     * postcode request.
     */
    public ArrayList<RealtimeJourneyPlanResult> pcjpPlanResults;
    
    /**
     * Reveals the further nearest stations, those not already at the end of a postcode result row.
     */
    private OnClickListener moreStationsButtonOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            moreStationsButton.setVisibility(View.GONE);
            nearestStationsList.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Picking a nearest station replaces the postcode end of the journey with that station and
     * runs an ordinary realtime search between two stations.
     */
    private OnItemClickListener nsloicl = new OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
            if (pcjpRequest.isOriginPostcode()) {
                journey.setStationFrom((Station)nearestStationsList.getItemAtPosition(position));
                gotoResults(false);
            } else {
                journey.setStationTo((Station)nearestStationsList.getItemAtPosition(position));
                gotoResults(false);
            }
        }
    };

    /**
     * Picking a postcode result turns that candidate pair into the current journey without a new
     * call: its plans come from pcjpPlanResults, the journey is recorded like any search and the
     * results panel is shown with the postcode list still held behind it.
     */
    private OnItemClickListener nfarloicl = new OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
            JourneyPlan jp=(JourneyPlan) nfaResultsList.getItemAtPosition(position);
            
            journey.setStationFrom(jp.getFromStation());
            journey.setStationTo(jp.getToStation());
            
            journey.setPlans(pcjpPlanResults.get(jp.getJourneyIndex()).outwardJourneyPlans);
            journey.setInwardPlans(pcjpPlanResults.get(jp.getJourneyIndex()).inwardJourneyPlans);
            journey.setLastUpdated(pcjpPlanResults.get(jp.getJourneyIndex()).generatedTime);
            
            // Start dates are reset to the form's times, as for any new search.
            startDates.clear();
            startDates.add(journey.getOutwardTime());
            startDatesInward.clear();
            if (journey.getInwardTime() != null)
                startDatesInward.add(journey.getInwardTime());

            // Id and favourite are cleared so the favourite state comes only from the database
            // lookup below, not from the previous journey.
            journey.setId(null);
            journey.setFavourite(false);
            
            journey.setRealtimeEnquiry(RealtimeEnquiryType.STANDARD);
            
            // Records the chosen pair as a recent journey.
            NREApp.getDatabase().saveJourney(journey, Journey.TYPE_RCNT, -1L);
            
            long saved = NREApp.getDatabase().isJourneySaved(journey, Journey.TYPE_FAVR); //checks for duplicates
            if (saved > 0)
            {
                //at this point we know it is saved already in favourites
                journey.setFavourite(true);
                journey.setId(saved);
            }

            ((CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney)).setChecked(journey.isFavourite());
            
            // The results panel becomes the only one showing.
            findViewById(R.id.plannerForm).setVisibility(View.GONE);
            findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
            findViewById(R.id.plannerResults).setVisibility(View.VISIBLE);
            findViewById(R.id.journeyPlan).setVisibility(View.GONE);

            setProperHeaderTitle();

            // Track Analytics
            gaTrackResults();
            
            TextView fromText = (TextView) findViewById(R.id.resultsStationFromText);
            fromText.setText(TextViewUtils.getSpannedFromSuppliedStringText(journey.getStationFrom().getName() + " <font color='#76aad3'>to</font> " + journey.getStationTo().getName()));
            fromText.setContentDescription(journey.getStationFrom().getName() + " to " + journey.getStationTo().getName() + " " + getTimeText(true));
            
            TextView bottomArrivingAt = (TextView) findViewById(R.id.resultsTravellingOnText);
            bottomArrivingAt.setText(getTimeText(true));
            
            lastUpdatedRefresh();
            
            // Both lists are resized to their rows after their content changes.
            NREApp.setListViewHeightBasedOnChildren(resultsList);
            NREApp.setListViewHeightBasedOnChildren(resultsInwardList);

            // Replaces the station links area of the results panel with links for the picked pair.
            StationDetailsLinksFragment sa=new StationDetailsLinksFragment(journey.getStationFrom(),journey.getStationTo(), JourneyPlannerFragment.this);
           
            getActivityFromParent().getSupportFragmentManager().beginTransaction().replace(R.id.station_details_links_fragment1,sa).commit();
            
            // Builds the outward and return adapters from the plans set above and resets the fares
            // part.
            updateResultScreen();
        }
    };

    private boolean waitForSave = false;
    
   /**
    * Self-rescheduling timer: lastUpdatedRefresh calls sleep, which removes any pending message
    * before posting the next, so at most one is queued; onPause removes it to stop the loop.
    */
   class RefreshHandler extends Handler 
   {
       @Override
       public void handleMessage(Message msg) 
       {
           lastUpdatedRefresh();
       }
       
       /**
        * Any earlier pending redraw is replaced, so repeated calls never stack up timers.
        */
       public void sleep(long sleepTime) 
       {
           removeMessages(0);
           sendMessageDelayed(obtainMessage(0), sleepTime);
       }
   }

   /**
    * Opens the details panel for a tapped return row; positions beyond the plan list, or a missing
    * list, are ignored.
    */
   class ResultsListInwardOnItemClickListener implements OnItemClickListener
   {
       private ResultsListInwardOnItemClickListener()
       {
       }

       @Override
       public void onItemClick(AdapterView<?> parent, View view, int arrPos, long id)
       {
           // Example: with 3 return plans, arrPos 2 passes (3 ≥ 3) and arrPos 3 is ignored.
           if ((journey.getInwardPlans() != null) && (journey.getInwardPlans().size() >= (arrPos + 1)))
               showJourneyPlan(journey.getInwardPlans().get(arrPos));
       }
   }

   /**
    * Same as the return listener for outward rows, and it also dismisses any helper popup first.
    */
   class ResultsListOnItemClickListener implements OnItemClickListener
   {
       private ResultsListOnItemClickListener()
       {
       }

       @Override
       public void onItemClick(AdapterView<?> parent, View view, int arrPos, long id)
       {
           if (PopupHelper.popupIsShowing())
               PopupHelper.acknowledgePopup();
           if ((journey.getPlans() != null) && (journey.getPlans().size() >= (arrPos + 1)))
               showJourneyPlan(journey.getPlans().get(arrPos));
       }
   }
      
     /**
      * Keeps the activity for onOtherServicesClicked, which needs it as a listener.
      */
     @Override
     public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
     }
     
     /**
      * Inflates the planner layout into the inherited myView, which showJourneyPlan uses directly;
      * with no container nothing is inflated and null is returned.
      */
     @Override
     public View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedInstanceState) {  
         if (container==null) {
            return null;
         }
         else {
             myView = layoutinflater.inflate(R.layout.journeyplanner,container,false);
         }
         
         return myView;
     }





  /**
   * Spinner positions map to PostcodeJourneyPlanRequest.AdvancedMode by ordinal, so the string
   * array and the enum must list modes in the same order. Each choice is written to the journey
   * and the form is saved.
   */
  private class AdvancedModeOnItemSelectedListener implements AdapterView.OnItemSelectedListener
  {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      JourneyPlannerFragment.this.setAdvanceModeOnJourney(position);
      customSaveState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
      // With nothing selected the journey has no advanced mode, so validation and requests ignore
      // the via station.
      journey.setAdvancedMode(null);
    }
  }






  /**
   * Wires every control once the view exists, sets the outward time to now, restores the saved
   * form and marks save protection. The lists and listeners must exist before customLoadState,
   * because its radio and spinner changes fire those listeners.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onActivityCreated();");
    super.onActivityCreated(savedInstanceState);

    // The journey notifies this fragment through update, which repaints the station fields.
    journey.addObserver(this);

    startDates = new ArrayList<Date>();
    startDatesInward = new ArrayList<Date>();

    resultsList = (ListView) findViewById(R.id.resultsList);
    // Rows do not take focus, so a tap reaches the list's item click handling.
    resultsList.setItemsCanFocus(false);
    resultsInwardList = (ListView) findViewById(R.id.resultsInwardList);
    scrollableResults = (ScrollView) findViewById(R.id.journeyPlannerScrollView);

    View isFavouriteCheckBoxView = findViewById(R.id.isFavouriteCheckBoxJourney);
    // Keeps the helper popup attached to the favourites box while the results scroll.
    PopupHelper.makePopupFollowFavouritesButton(scrollableResults, isFavouriteCheckBoxView);

    // View.OnClickListener buttons onclick initialise
    Button addReturnJourneyButton = (Button) findViewById(R.id.addReturnJourneyButton);
    addReturnJourneyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onAddReturnJourneyButtonClick(v);
      }
    });

    Button removeReturnJourneyButton = (Button) findViewById(R.id.removeReturnJourneyButton);
    removeReturnJourneyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onRemoveReturnJourneyButtonClick(v);
      }
    });

    Button goButton = (Button) findViewById(R.id.goButton);
    goButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onGoButtonClick(v);
      }
    });

    Button textAdvancedOptionsButton = (Button) findViewById(R.id.textAdvancedOptions);

    textAdvancedOptionsButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onAdvancedOptionsButtonClick(v);
      }
    });

    Button seeEarlierTrainsInwardButton = (Button) findViewById(R.id.seeEarlierTrainsInwardButton);
    seeEarlierTrainsInwardButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onSeeEarlierTrainsInwardButtonClick(v);
      }
    });

    Button seeLaterTrainsInwardButton = (Button) findViewById(R.id.seeLaterTrainsInwardButton);
    seeLaterTrainsInwardButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (PopupHelper.popupIsShowing())
        {
          PopupHelper.acknowledgePopup();
        }
        JourneyPlannerFragment.this.onSeeLaterTrainsInwardButtonClick(v);
      }
    });

    setAlertsButton = (Button) findViewById(R.id.setAlertsButton);
    setAlertsButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        onSetAlertsButtonClick(v);

      }
    });

    ImageView swapStationsButton = (ImageView) findViewById(R.id.jp_buttonSwapStations);
    swapStationsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onSwapStationsButtonClick(v);
      }
    });

    // The leading spaces leave room for the icon: the ImageSpan over character 0 to 1 replaces the
    // first space with the alert icon, leaving two spaces before the text.
    SpannableString setAlertButtonText = new SpannableString("   Set alerts for these journeys");
    setAlertButtonText.setSpan(new ImageSpan(getApplicationContext(), R.drawable.icon_but_setalert,
        ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    setAlertsButton.setText(setAlertButtonText);

    setAlertButton2 = (Button) findViewById(R.id.setAlertButton2);
    setAlertButton2.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        onSetAlertButtonClick(v);
      }
    });
    SpannableString setAlertString2 = new SpannableString("   Set alert for this journey");
    setAlertString2.setSpan(new ImageSpan(getApplicationContext(), R.drawable.icon_but_setalert,
        ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    setAlertButton2.setText(setAlertString2);

    View resultsLayouts = findViewById(R.id.plannerResults);

    // Of the four refresh buttons, this outward one is the one made visible here.
    Button refreshJourneyButton = (Button) resultsLayouts.findViewById(R.id.refreshJourneyButton);
    refreshJourneyButton.setVisibility(View.VISIBLE);
    refreshJourneyButton.setOnClickListener(refreshButtonOnClickListenerOutward);

    Button refreshJourneyButton2 = (Button) resultsLayouts.findViewById(R.id.refreshJourneyButton2);
    refreshJourneyButton2.setOnClickListener(refreshButtonOnClickListenerOutward);

    Button refreshJourneyButton3 = (Button) resultsLayouts.findViewById(R.id.refreshJourneyButton3);

    refreshJourneyButton3.setOnClickListener(refreshButtonOnClickListenerInward);
    
    Button refreshJourneyButton4 = (Button) resultsLayouts.findViewById(R.id.refreshJourneyButton4);
    refreshJourneyButton4.setOnClickListener(refreshButtonOnClickListenerInward);

    Button seeEarlierTrainsButton = (Button) findViewById(R.id.seeEarlierTrainsButton);
    seeEarlierTrainsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onSeeEarlierTrainsButtonClick(v);
      }
    });

    Button seeLaterTrainsButton = (Button) findViewById(R.id.seeLaterTrainsButton);
    seeLaterTrainsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onSeeLaterTrainsButtonClick(v);
      }
    });

    // With input type none no keyboard opens; the picker activity supplies the station.
    stationFromEditText = (TextView) findViewById(R.id.stationFrom);
    stationFromEditText.setInputType(InputType.TYPE_NULL);
    stationFromEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent stationPickerIntent = new Intent(getApplicationContext(), StationPickerActivity.class);
        // The picked station comes back to onActivityResult under this same code.
        stationPickerIntent.putExtra("requestCode", REQUEST_CODE_STATION_FROM_JP);
        // Only one end may be a postcode: when the destination already is one, the picker is told
        // to refuse postcodes for the origin.
        if (journey.getStationTo() != null && journey.getStationTo().isPostcodeMode())
        {
          stationPickerIntent.putExtra("mode", StationPickerActivity.MODE_POSTCODE_DISABLED);
        }
        else
        {
          stationPickerIntent.putExtra("mode", StationPickerActivity.MODE_POSTCODE_ENABLED);
        }

        // filterStation passes the other end of the journey to the picker, together with the text
        // last searched for this field.
        stationPickerIntent.putExtra("filterStation", journey.getStationTo());
        stationPickerIntent.putExtra("searchText", returnedSearchTextFrom);
        startActivityForResult(stationPickerIntent, REQUEST_CODE_STATION_FROM_JP);

        // Tickets are hidden while an end of the journey is being changed.
        getFares().hideTicketsButton();
      }
    });

    stationToEditText = (TextView) findViewById(R.id.stationTo);
    stationToEditText.setInputType(InputType.TYPE_NULL);
    stationToEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent stationPickerIntent2 = new Intent(getApplicationContext(), StationPickerActivity.class);

        // Mirror of the origin field: a postcode origin makes the destination picker refuse
        // postcodes.
        if (journey.getStationFrom() != null && journey.getStationFrom().isPostcodeMode())
        {
          stationPickerIntent2.putExtra("mode", StationPickerActivity.MODE_POSTCODE_DISABLED);
        }
        else
        {
          stationPickerIntent2.putExtra("mode", StationPickerActivity.MODE_POSTCODE_ENABLED);
        }

        stationPickerIntent2.putExtra("filterStation", journey.getStationFrom());
        stationPickerIntent2.putExtra("searchText", returnedSearchTextTo);
        startActivityForResult(stationPickerIntent2, REQUEST_CODE_STATION_TO_JP);

        getFares().hideTicketsButton();
      }
    });

    stationAdvancedEditText = (TextView) findViewById(R.id.stationAdvancedEditText);
    stationAdvancedEditText.setInputType(InputType.TYPE_NULL);
    stationAdvancedEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent stationPickerIntentVia = new Intent(getApplicationContext(), StationPickerActivity.class);
        // The via/avoid picker has its own mode and keeps its own last search text.
        stationPickerIntentVia.putExtra("mode", StationPickerActivity.MODE_POSTCODE_VIA);
        stationPickerIntentVia.putExtra("searchText", returnedSearchTextVia);
        startActivityForResult(stationPickerIntentVia, REQUEST_CODE_STATION_ADVANCED);
        getFares().hideTicketsButton();
      }
    });

    outwardTimeEditText = (TextView) findViewById(R.id.outwardTime);
    outwardTimeEditText.setInputType(InputType.TYPE_NULL);
    outwardTimeEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent dateTimePickerIntent = new Intent(getApplicationContext(), DateTimePickerActivity.class);
        // 0 is sent when the journey has no outward time yet.
        long date = 0;

        if (journey.getOutwardTime() != null)
        {
          date = journey.getOutwardTime().getTime();
        }
        dateTimePickerIntent.putExtra("currentDate", date);
        RadioGroup rg = (RadioGroup) findViewById(R.id.outwardTimeModeRadioGroup);
        // isFullDate=false is sent only when the first-train or last-train mode is checked.
        if (rg.getCheckedRadioButtonId() == R.id.firstRadioButton || rg.getCheckedRadioButtonId() == R.id.lastRadioButton)
        {
          dateTimePickerIntent.putExtra("isFullDate", false);
        }
        startActivityForResult(dateTimePickerIntent, REQUEST_CODE_DATE_TIME_OUTWARD);
      }
    });

    inwardTimeEditText = (TextView) findViewById(R.id.inwardTime);
    inwardTimeEditText.setInputType(InputType.TYPE_NULL);
    inwardTimeEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent dateTimePickerIntentInward = new Intent(getApplicationContext(), DateTimePickerActivity.class);
        long date = 0;
        if (journey.getInwardTime() != null)
        {
          date = journey.getInwardTime().getTime();
        }

        dateTimePickerIntentInward.putExtra("currentDate", date);
        RadioGroup rg = (RadioGroup) findViewById(R.id.inwardTimeModeRadioGroup);
        if (rg.getCheckedRadioButtonId() == R.id.inwardFirstRadioButton
            || rg.getCheckedRadioButtonId() == R.id.inwardLastRadioButton)
        {
          dateTimePickerIntentInward.putExtra("isFullDate", false);
        }
        startActivityForResult(dateTimePickerIntentInward, REQUEST_CODE_DATE_TIME_INWARD);

      }
    });

    // The outward mode listener sets the journey's mode, enables or disables Now, redraws the time
    // and saves the form.
    outwardTimeModeRadioGroup = (RadioGroup) findViewById(R.id.outwardTimeModeRadioGroup);
    outwardTimeModeRadioGroup.setOnCheckedChangeListener(outwardTimeModeOnCheckedChangedListener());

    Button nowButton = (Button) findViewById(R.id.nowButton);

    nowButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Now sets both copies of the outward time to the helper's current time and redraws the
        // field.
        JourneyPlannerFragment.this.setOutwardTimeModeNow();
        JourneyPlannerFragment.this.displayTimeEditText(true);
      }
    });
    inwardTimeModeRadioGroup = (RadioGroup) findViewById(R.id.inwardTimeModeRadioGroup);

    inwardTimeModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup arg0, int id)
      {
        onCheckedChangedForInwardTimeModeRadioGroup(id);
      }
    });

    // The box drives favourites directly: ticking saves the journey as a favourite at once,
    // unticking deletes it.
    CheckBox isFavouriteCheckBox = (CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney);

    isFavouriteCheckBox.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The box has already toggled itself by the time onClick runs, so isChecked is the new
        // state; setFavourite may untick it again when the favourites limit is reached.
        CheckBox cb = (CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney);
        boolean isChecked = cb.isChecked();
        cb.setChecked(isChecked);
        isFavouriteChecked = isChecked;
        setFavourite(isChecked);
        updateEditButtonVisibility();
        updateGoButtonText();

        if (PopupHelper.popupIsShowing())
        {
          PopupHelper.acknowledgePopup();
        }
      }
    });

    // Populate Advanced mode spinner
    Spinner advancedModeSpinner = (Spinner) findViewById(R.id.advancedModeSpinner);

    // Adapter rows come from the journeyplanner_advanced_mode array, in the order that must match
    // AdvancedMode.
    ArrayAdapter<CharSequence> advancedModeSpinnerAdapter = ArrayAdapter.createFromResource(
        getActivityFromParent(), R.array.journeyplanner_advanced_mode, R.layout.spinner_via);
    advancedModeSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    advancedModeSpinner.setAdapter(advancedModeSpinnerAdapter);
    advancedModeSpinner.setOnItemSelectedListener(new AdvancedModeOnItemSelectedListener());

    journeyPlanList = (ListView) findViewById(R.id.journeyPlanList);

    journeyPlanList.setOnItemClickListener(new JourneyPlanListOnItemClickListener());

    // The form starts at now; customLoadState below may replace this with a saved time.
    setOutwardTimeModeNow();
    displayTimeEditText(true);

    // Defaults to depart-by when no outward mode is checked; checking it fires the mode listener,
    // which writes the mode to the journey and saves.
    if (outwardTimeModeRadioGroup.getCheckedRadioButtonId() == -1)
    {
      RadioButton outwardDepartingRadioButton = (RadioButton) findViewById(R.id.outwardDepartingRadioButton);
      outwardDepartingRadioButton.setChecked(true);
    }

    /* Clear field buttons */

    ImageView clearStationFromButton = (ImageView) findViewById(R.id.clearStationFromButton);
    // The clear buttons empty one end of the journey and save the form.
    clearStationFromButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        onClearStationFromButtonClick(v);
      }
    });

    ImageView clearStationToButton = (ImageView) findViewById(R.id.clearStationToButton);
    clearStationToButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        onClearStationToButtonClick(v);
      }
    });

    // Visible only while editing a favourite; see updateEditButtonVisibility.
    editButton = (Button) findViewById(R.id.journeyPlan_button_edit);
    editButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        onEditButtonClick(v);
      }
    });

    updateGoButtonText();

    // Lists of the postcode panel: one row per candidate pair, and the further nearest stations.
    nfaResultsList = (ListView) findViewById(R.id.nfaResultsList);
    nfaResultsList.setOnItemClickListener(nfarloicl);
    nearestStationsList = (ListView) findViewById(R.id.nearestStationsList);
    nearestStationsList.setOnItemClickListener(nsloicl);
    moreStationsButton = (Button) findViewById(R.id.moreStationsButton);
    moreStationsButton.setOnClickListener(moreStationsButtonOnClickListener);

    // Lets the fares part call back into this fragment.
    this.getFares().setJourneyPlannerFragment(this);
    // Restores the saved form after every control and listener is in place.
    customLoadState();

    // Mark Journey planner save state protection
    NREApp.markJourneyPlannerSaveProtection(true);
    // Google Firebase event for Journey planner OJP results
    Optional.of(this.journey).ifPresent(FirebaseHelper.getInstance()::sendOjpResultsEvent);
  }

  private RadioGroup.OnCheckedChangeListener outwardTimeModeOnCheckedChangedListener()
  {
    return new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        onCheckedChangeForOutwardTimeModeRadioGroup(checkedId);
      }
    };
  }

  /**
   * Maps the checked return radio to the journey's return time mode. clearCheck arrives here with
   * -1, which leaves the mode unchanged; the field text and saved form are refreshed either way.
   */
  private void onCheckedChangedForInwardTimeModeRadioGroup(int checkedId)
  {
    switch (checkedId)
    {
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
      default:
        break;
    }
    displayTimeEditText(false);
    customSaveState();
  }

  /**
   * Maps the checked outward radio to the journey's outward mode; each change redraws the outward
   * time text and saves the form.
   */
  private void onCheckedChangeForOutwardTimeModeRadioGroup(int checkedId)
  {
    Button nowButton = (Button) findViewById(R.id.nowButton);
    // "Now" only makes sense for arrive-by / depart-by modes
    switch (checkedId)
    {
      case R.id.firstRadioButton:
        journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);
        nowButton.setEnabled(false);
        break;
      case R.id.lastRadioButton:
        journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
        nowButton.setEnabled(false);
        break;
      case R.id.outwardArrivingRadioButton:
        journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
        nowButton.setEnabled(true);
        break;
      case R.id.outwardDepartingRadioButton:
        journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
        nowButton.setEnabled(true);
        break;
      default:
        break;
    }
    displayTimeEditText(true);
    customSaveState();
  }

	/**
	 * Works out shownPage from the visible panel, retries a search left empty on screen, consumes
	 * any intent given to the activity, and otherwise moves form times that have passed up to now.
	 */
	@Override
	public void onResume() {

        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onResume();");
        //debug check that Database is NOT NULL
        if(NREApp.getDatabase() == null){
        	Logger.e(JourneyPlannerFragment.class.getSimpleName(), "Exiting application");
        	killApp();
        	super.onResume();
        	return;
        }

		setProperHeaderTitle();
        updateFavCheckBoxIcon();
        
		lastUpdatedRefresh();

		if(findViewById(R.id.plannerForm).getVisibility() == View.VISIBLE) shownPage = LANDING;
		else if(findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
			// Results panel showing with no plans and no call running, for example after onPause
			// cancelled the call: the search runs again.
			if(isResultEmpty() && currentWebServiceCall == null) currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
			shownPage = RESULTS;
		}
		else if(findViewById(R.id.journeyPlan).getVisibility() == View.VISIBLE) {
			shownPage = DETAILS;
		}
		else if(findViewById(R.id.plannerPostcodeResults).getVisibility() == View.VISIBLE) {
			// Postcode panel showing with no results: the postcode search runs again behind a
			// progress dialog.
			if(NullOrEmptyChecker.isEmpty(pcjpPlanResults)) {
				showProgressDialog();
				shownPage = POSTCODE;
				if(currentWebServiceCall == null) currentWebServiceCall = getPostcodeJourneyPlan(true).execute("go baby!");
			}
		}
		
		/**
		 * Get references to incoming Intent, then set it to null
		 */
		Intent intent = getActivityFromParent().getIntent();
		// Clearing the intent makes its extras be handled once, not again on every resume.
		getActivityFromParent().setIntent(null);
		
		updateStationEditTextHints();
		
		if(intent == null) {
			Calendar cal = Calendar.getInstance(Locale.UK);
			cal.setTime(journey.getOutwardTime());
			// A form time that passed while the screen was away is replaced by now; the return
			// time likewise when the return block is open.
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
			// A new request arrived from another screen, so the tab's back stack is emptied before
			// the extras are handled.
			getActivityInTab().clearBackstackToRoot();
			Bundle b = intent.getExtras();
			if(null != b)
				processExtrasOnResume(b);
		
	        Optional.of(journey).ifPresent(FirebaseHelper.getInstance()::sendOjpResultsEvent);
		}
		
		
		super.onResume();
	}

	
	/**
	 * Handles the extras other screens use to open the planner: a whole journey, a single journey
	 * plan, or one or two stations. Each path starts from coldStart so nothing of the previous
	 * search remains, and the postcode list adapter is dropped at the end so Back does not lead to
	 * stale postcode results.
	 */
	private void processExtrasOnResume(Bundle b) {
		Serializable s = b.getSerializable("inputJourney");		
        boolean ifPastSetTimeNow = b.getBoolean("ifPastSetTimeNow", false);
		if(null != s) {
			coldStart();
			
			finishAfterViewId = R.id.plannerResults;
			
			// setJourney fills the form and runs Go straight away.
			setJourney((Journey)s, ifPastSetTimeNow);			

			// When editing a favourite, prevJourney keeps the old stations and id; gotoResults
			// deletes that record before the edited journey is saved again.
			if(b.getBoolean("editFavMode", false)) {
				// edit favourite journey mode
				mode = MODE_EDIT;
				prevJourney.setStationFrom(journey.getStationFrom());
				prevJourney.setStationTo(journey.getStationTo());
				prevJourney.setId(journey.getId());
				setProperHeaderTitle();
			}	
			
	    	updateEditButtonVisibility();	    	
		}
		
		s = b.getSerializable("inputJourneyPlan");
		if(null != s) {
			// Back from this details panel closes the app, as there is no results list behind it.
			finishAfterViewId = R.id.journeyPlan;			
			setJourneyPlan((JourneyPlan)s); 
		}
		
		// runJPfromLTafterEmpty: plan from the given origin, and search at once only if a
		// destination came too.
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
			
			// Both stations must be present for this shortcut; otherwise the form is left as it
			// is.
			if(NullOrEmptyChecker.allNotNull(inputStationFrom, inputStationTo)) {
				coldStart();
				setJourneyByStations(inputStationFrom, inputStationTo);
			}
		}	
		// Dropping this adapter tells Back and Edit that the results did not come from a postcode
		// list.
		nfaResultsList.setAdapter(null);		
	}
	
	
	/*
	 * @return boolean true if Inward Time is in the past and we need to update it
	 */
	private boolean isInwardTimeNeedsUpdate() {
		// Only a return shown on the form counts; a stored return time with the return block
		// hidden is left alone.
		return (journey.getInwardTime() != null) && (findViewById(R.id.returnJourneyBox).getVisibility() == View.VISIBLE) && JourneyPlannerFragmentHelper.isPast(journey.getInwardTime());
	}
	
	/**
	 * Makes the home tab bar visible each time this fragment starts.
	 */
	@Override
	public void onStart(){
	     super.onStart();
	     HomeActivity.getThisTabWidget().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Ad unit for the visible page; a shownPage outside the five known values gives null.
	 */
	@Override
	public String getAdUnitId() {
		switch(shownPage) {
		case LANDING: return "/7369/nreandroid/jp/landing";
		case RESULTS: return "/7369/nreandroid/jp/results";
		case DETAILS: return "/7369/nreandroid/jp/details";
		case JOURNEY_PLANNER: return "/7369/nreandroid/jp/journey";
		case POSTCODE: return "/7369/nreandroid/jp/postcode";
		default: return null;
		}
	}
	
	/**
	 * Sets both copies of the outward time, the journey's form value and the request copy, to the
	 * helper's current time.
	 */
	private void setOutwardTimeModeNow() {
		Date d = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0);
		journey.setOutwardTime(d);
		setOutwardTime(d);
	}
	
	/**
	 * Default return time: two hours after outward, e.g. outward 14:20 gives 16:20; with no
	 * outward time, the helper's value for argument 2. Both the journey and the request copy get
	 * it.
	 */
	private void setInwardTimeModeNow() {
		Date d = null;
		if(null != journey.getOutwardTime()) {
			d = new DateTime(journey.getOutwardTime()).plusHours(2).toDate();
		} else
			d = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(2);
		journey.setInwardTime(d);
		setInwardTime(d);
	}

	/**
	 * Cancels the running call and clears its reference so a late answer is dropped by the
	 * listeners' null checks; also closes the dialog and stops the label timer. onResume may then
	 * restart the search.
	 */
	@Override
	public void onPause() {
		
		if(currentWebServiceCall != null) {
			currentWebServiceCall.cancel(true);
			currentWebServiceCall = null;
		}
		hideProgressDialog();
		lastUpdatedHandler.removeMessages(0);
		super.onPause();
	}

	/**
	 * @param requestCode This is provided by the data we push out using startActivityForResult() event
	 * @param resultCode Whether it was successful or failed
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onActivityResult();");

		// Only RESULT_OK answers are handled; any other result code leaves the screen as it is.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// Error screen closed: Back returns to the form only when there are no results to
			// show; Try again repeats the postcode or realtime search, unless a call is already
			// running.
			case REQUEST_CODE_ERROR:
				{
					int buttonClicked = data.getExtras().getInt("buttonClicked"); 
					if(buttonClicked == HelperMessageActivity.BUTTON_BACK) {
						if(!isResultEmpty())
							break;
						
						gaTrackLanding();
						findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
						findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
						findViewById(R.id.plannerResults).setVisibility(View.GONE);
						findViewById(R.id.journeyPlan).setVisibility(View.GONE);
				        
					} else if(buttonClicked == HelperMessageActivity.BUTTON_TRY_AGAIN) {
						if(isPCJP()) {
							if(currentWebServiceCall == null) currentWebServiceCall = getPostcodeJourneyPlan(true).execute("go baby!");
						} else {
							if(currentWebServiceCall == null) currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
						}
					}
				}
				break;
				
			// picked outward date
			case REQUEST_CODE_DATE_TIME_OUTWARD:
				{
					// The picked time goes to both the journey and the request copy, then the
					// field text, its spoken description and the saved form are refreshed.
					Date d = (Date) data.getSerializableExtra("pickedDate");
					journey.setOutwardTime(d);
					setOutwardTime(d);
					displayTimeEditText(true);
					onFormDatesChange();
					customSaveState();
				}
				break;
			// picked return date
			case REQUEST_CODE_DATE_TIME_INWARD:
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
             case REQUEST_CODE_STATION_FROM_JP:{

                 // A null station means the picker closed without a choice and the field keeps its
                 // old value. The search text is kept to reopen the picker with it.
                 Station s = (Station) data.getSerializableExtra("pickedStation");
                 if(s != null){
                     stationFrom = s;
                     journey.setStationFrom(s);
                     stationFromEditText.setText(Utils.cutStationName(s.getName()));
                     returnedSearchTextFrom = data.getStringExtra("searchText");
                 }
                break;
             }

			// picked end station
			case REQUEST_CODE_STATION_TO_JP:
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
			case REQUEST_CODE_STATION_ADVANCED:
				{
					Station s = (Station) data.getSerializableExtra("pickedStation");
					if(s != null)
					{
						// Via/avoid station picked: only the journey holds it, and the field shows
						// its full name rather than the shortened one.
						journey.setStationAdvanced(s);
						stationAdvancedEditText.setText(s.getName());
						returnedSearchTextVia = data.getStringExtra("searchText");
						onFormStationsChange();
					}
				}	
				break;
					
			case REQUEST_CODE_NO_CONNECTION:
			case REQUEST_CODE_SLOW_CONNECTION: {
				// Same handling for no-connection and slow-connection screens: Back shows the form
				// only when there are no results, Try again repeats whichever planner the form
				// calls for.
				int buttonClicked = data.getExtras().getInt("buttonClicked");
				
				if(buttonClicked == HelperMessageActivity.BUTTON_BACK){
					
					if(isResultEmpty())
					{
						gaTrackLanding();
					findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
					findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
					findViewById(R.id.plannerResults).setVisibility(View.GONE);
					findViewById(R.id.journeyPlan).setVisibility(View.GONE);
					}
						
				} else if(buttonClicked == HelperMessageActivity.BUTTON_TRY_AGAIN){
					if(isPCJP()) {
						if(currentWebServiceCall == null) currentWebServiceCall = getPostcodeJourneyPlan(true).execute("go baby!");
					} else {
						if(currentWebServiceCall == null) currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
					}
				}
			}
			break;
			// railcard added
			case JourneyPlannerFares.REQUEST_CODE_ADD_RAILCARD: {
				// Railcard screens report back to the fares part, which owns that list.
				getFares().onAddRailcardResult(requestCode, resultCode, data);
				break;
			}
			case REQUEST_CODE_NO_RESULTS: {
				// Back returns to the form only if no results are held; Try again returns to the
				// form in every case so the search can be changed. Both copy the checked radios
				// back into the journey's time modes first.
				int buttonClicked = data.getExtras().getInt("buttonClicked"); 
				
				switch(buttonClicked) {
				case HelperMessageActivity.BUTTON_BACK: 
					if(isResultEmpty()){
						setJourneyModeFromRadio();
						findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
						findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
						findViewById(R.id.plannerResults).setVisibility(View.GONE);
						findViewById(R.id.journeyPlan).setVisibility(View.GONE);
					}
				break;
				case HelperMessageActivity.BUTTON_TRY_AGAIN: {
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
			// Every handled result may have changed the visible panel, so the title is set again.
			setProperHeaderTitle();
		}
	}
	
	
	/**
	 * Every Go starts with an empty cache, since stored pages belong to the previous search. A
	 * postcode at either end goes to the postcode planner, otherwise the realtime results open.
	 */
	public void onGoButtonClick(View v) {
		editButtonClicked = false;
		isGoButtonClikced = true;
		clearCache();

		if(!validateJourney()) { return; }
		
		// Dropping the postcode list adapter tells Back and Edit that these results are not from a
		// postcode list.
		nfaResultsList.setAdapter(null);
		
		// Reads the fragment's station fields; validation has already confirmed that the journey
		// has both ends.
		boolean isFormPcjp = (stationFrom.isPostcodeMode() || stationTo.isPostcodeMode());
		if(isFormPcjp) {
			NREApp.setListViewHeightBasedOnChildren(nfaResultsList);
			gotoPostcodeResults();
			return;
		}
		
		gotoResults(false);
	}
	

	/**
	 * Returns true when the search may run. Each of the three checks returns true after showing an
	 * error and the || stops at the first, so one dialog appears at a time.
	 */
	protected boolean validateJourney() {
		if(validateStations() || validateDates() || validatePassengerInfo()) { return false; }
		
		// Underground and DLR stations count as one network: when both ends are on it the search
		// is refused, while one such end is allowed.
		if(journey.getStationFrom().getIsDLR() || journey.getStationFrom().getIsLU())
			if(journey.getStationTo().getIsDLR() || journey.getStationTo().getIsLU()) {
				((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Sorry", "Sorry, we can only plan to or from a London Underground/DLR station, we cannot plan between 2 London Underground/DLR stations.");
				return false;
			}

		return true;
	}
	
	/**
	 * Returns true after showing an error. Checks run in order: missing outward time, return
	 * before outward, outward in the past, return in the past.
	 */
	private boolean validateDates() {
		if(null == journey.getOutwardTime()){
			Logger.v("JourneyPlannerActivity", "Cannot GO: outwardTime is null");
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Error", "Enter outward time.");
			return true;
		}
		
		Date outwardTime = journey.getOutwardTime();
		Date inwardTime = journey.getInwardTime();
		
		// First-train and last-train modes are checked on times adjusted by
		// JourneyPlannerFragmentHelper.updateTempTimeStamp, not on the picked times themselves.
		if(journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY)
			outwardTime = JourneyPlannerFragmentHelper.updateTempTimeStamp(journey.getOutwardTime(),
					PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);
		if(journey.getInwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY)
			inwardTime = JourneyPlannerFragmentHelper.updateTempTimeStamp(journey.getInwardTime(), PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);

		if(journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY)
			outwardTime = JourneyPlannerFragmentHelper.updateTempTimeStamp(journey.getOutwardTime(), PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
		if(journey.getInwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY)
			inwardTime = JourneyPlannerFragmentHelper.updateTempTimeStamp(journey.getInwardTime(), PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
		
		// Example: outward 18:00 and return 17:30 on the same day gives the wrong date dialog; no
		// return at all skips this check.
		if(NullOrEmptyChecker.allNotNull(outwardTime, inwardTime) && inwardTime.compareTo(outwardTime) < 0){
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Wrong date", "Return journey time can't be before outward journey time. Please amend date/time to proceed.");
			return true;
		}
		
		if(JourneyPlannerFragmentHelper.isPast(outwardTime)){
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Wrong date", "You can't plan a journey in the past.");
			return true;
		}
		
		if(inwardTime != null && JourneyPlannerFragmentHelper.isPast(inwardTime)){
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Wrong date", "You can't plan a return journey in the past. ");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true after an error dialog. Example: two adults and three railcards fails the second
	 * check, nine passengers fails the third, zero fails the first.
	 */
	protected boolean validatePassengerInfo() {
		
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

		if(getFares().totalPassengersSelected()>MAX_ALLOWED_PASSENGERS)
		{
			((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Passengers error", "The total number of passengers (adult and children) must not exceed 8 people.");
			return true;
		}
		return false;
	}

	/**
	 * Returns true after an error dialog. The via/avoid station is compared with the ends only
	 * when both an advanced mode and a station are set.
	 */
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
	 * Overridable access to the hosting activity; every error dialog casts it to
	 * JourneyPlannerActivity.
	 */
	protected FragmentActivity getActivityFromParent() {
		return getActivity();
	}


    /**
     * Switches to the results panel for the current journey and starts the realtime search unless
     * firstLaunch is set. On the way it replaces an edited favourite, records the journey as
     * recent, marks it favourite if an equal favourite exists, copies the form times and modes
     * into the request fields and empties both lists.
     */
    private void gotoResults(boolean firstLaunch) {
        shownPage = RESULTS;

        // Ad targeting values are read before the plans are cleared below, for the reloadAd call
        // at the end.
        Map<String, String> extraValues = getExtraValues();

        HandoffSearchCriteriaHelper.setSearchCriteriaUsingJourney(journey);

        updateFavCheckBoxIcon();

        // Editing a favourite: the old record and its geofence are removed now, and
        // resaveFavouriteNeeded makes the result listener save the new journey as favourite once
        // results arrive.
        if(mode == MODE_EDIT && isFavouriteChecked)
        {
            //remove old favourite journey
            NREApp.getDatabase().deleteJourney(prevJourney);
            FavouriteJourneyGeoFencingHelper.removeFavJourneyFromGeoFencing(prevJourney, getActivityInTab());

            resaveFavouriteNeeded = true;
            prevJourney.setStationFrom(journey.getStationFrom());
            prevJourney.setStationTo(journey.getStationTo());
            prevJourney.setId(journey.getId());
        }

        startDates.clear();
        startDatesInward.clear();

        startDates.add(journey.getOutwardTime());

        if (journey.getInwardTime() != null) {
            startDatesInward.add(journey.getInwardTime());
        }

        setInwardTime(journey.getInwardTime());
        setOutwardTime(journey.getOutwardTime());

        // Cleared so the favourite state comes only from the lookup below and the enquiry is
        // standard again after any alternatives search.
        journey.setId(null);
        journey.setFavourite(false);
        journey.setRealtimeEnquiry(PostcodeJourneyPlanRequest.RealtimeEnquiryType.STANDARD);

        // Records the journey as a recent search.
        NREApp.getDatabase().saveJourney(journey, Journey.TYPE_RCNT, -1);

        long favouriteJourneyId = NREApp.getDatabase().isJourneySaved(journey, Journey.TYPE_FAVR);
        if(favouriteJourneyId > 0)
        {
            journey.setFavourite(true);
            journey.setId(favouriteJourneyId);
        }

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

        from.setContentDescription(journey.getStationFrom().getName() + " to " + journey.getStationTo().getName() + " " + getTimeText(true));

        showJourneyResultsDates();
        setOutwardMode(journey.getOutwardTimeMode());
        setInwardMode(journey.getInwardTimeMode());

        // Lists are emptied before the call so the previous journey's trains never show under the
        // new stations.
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

        // Reloads the ad with the values read at the start of this method.
        reloadAd(getAdUnitId(), extraValues);

        updateEditButtonVisibility();

        // The search starts only when no call is already running.
        if (!firstLaunch) {
            if (currentWebServiceCall == null) {
                currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
            }
        }
    }

    /**
     * Runs a fresh realtime search with the current request times; the result listener then
     * refreshes the lists and the caches.
     */
    public void onResultsRefreshButtonClick(View view) {
        currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
    }

    /**
     * Public entry point for the same refresh search.
     */
    public void doRefresh() {
        currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
    }

    // ----- return journey adding and removing ----- //

    public void onAddReturnJourneyButtonClick(View view) {
        // Opens the return part of the form with a default return two hours after outward,
        // departing.
        LinearLayout returnJourneyBox = (LinearLayout) findViewById(R.id.returnJourneyBox);
        returnJourneyBox.setVisibility(View.VISIBLE);
        Button addReturnJourneyButton = (Button) findViewById(R.id.addReturnJourneyButton);
        addReturnJourneyButton.setVisibility(View.GONE);

        setInwardTimeModeNow();
        journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
        inwardTimeModeRadioGroup.check(R.id.inwardDepartingRadioButton);

        displayTimeEditText(false);
    }

    /**
     * Removes the return from the journey and the request copy and reopens the add-return button.
     */
    public void onRemoveReturnJourneyButtonClick(View view) {
        LinearLayout returnJourneyBox = (LinearLayout) findViewById(R.id.returnJourneyBox);
        returnJourneyBox.setVisibility(View.GONE);
        Button addReturnJourneyButton = (Button) findViewById(R.id.addReturnJourneyButton);
        addReturnJourneyButton.setVisibility(View.VISIBLE);

        journey.setInwardTime(null);
        setInwardTime(null);
        journey.setInwardTimeMode(null);
        // clearCheck fires the return radio listener with -1, which redraws the field and saves
        // the form.
        inwardTimeModeRadioGroup.clearCheck();

        displayTimeEditText(false);
        onFormDatesChange();
    }

    /**
     * Toggles the advanced options block, changing the button's text, background and plus/minus
     * icon to match.
     */
    public void onAdvancedOptionsButtonClick(View view) {
        View advancedOptions = findViewById(R.id.advancedOptionsForm);
        View advancedOptionsContainer = findViewById(R.id.advancedOptionsBox);
        Button textAdvancedOptions = (Button) findViewById(R.id.textAdvancedOptions);
        Spinner spinner = (Spinner) findViewById(R.id.advancedModeSpinner);
        if (advancedOptions.getVisibility() == View.GONE) {
            textAdvancedOptions.setBackgroundResource(R.drawable.lightblue_button);
            textAdvancedOptions.setText(getString(R.string.remove_advanced_options));
            advancedOptions.setVisibility(View.VISIBLE);
            textAdvancedOptions.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_minus_navy, 0, 0,
                    0);
            // Opening applies the spinner's current choice at once, so a mode is set even if the
            // spinner is never touched.
            setAdvanceModeOnJourney(spinner.getSelectedItemPosition());
        } else {
            textAdvancedOptions.setBackgroundResource(R.drawable.rounded_lightblue_bottom_button);
            textAdvancedOptions.setText(getString(R.string.advanced_options));
            textAdvancedOptions.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_navy, 0, 0,
                    0);
            advancedOptions.setVisibility(View.GONE);

            // Closing resets the spinner to its first entry and removes both mode and station from
            // the journey, so validation and requests ignore them.
            spinner.setSelection(0);
            stationAdvancedEditText.setText("");
            journey.setAdvancedMode(null);
            journey.setStationAdvanced(null);
        }
    }

    /**
     * Positions outside the enum leave the mode unchanged, e.g. -1 from a spinner with no
     * selection.
     */
    private void setAdvanceModeOnJourney(int which) {
        PostcodeJourneyPlanRequest.AdvancedMode[] adv = PostcodeJourneyPlanRequest.AdvancedMode.values();
        if (which >= 0 && which < adv.length) {
            journey.setAdvancedMode(adv[which]);

        }
    }

    // ------ cache manipulation routines & other cache helpers ------ //

    private Journey getFromCache(Map<Integer,Journey> cache, int index) {
        // Returns clone() of the stored journey rather than the stored reference. The key must
        // exist: callers check isInCache first, and a missing key throws.
        return (Journey) cache.get(index).clone();
    }

    /**
     * Resets both caches, their timestamps and indices, so the next realtime answer is stored at
     * index 0 on each side.
     */
    private void clearCache() {
        cacheIdxOutward = 0;
        cacheOutward.clear();
        cacheIdxInward = 0;
        cacheInward.clear();
        cacheOutwardTimestamp.clear();
        cacheInwardTimestamp.clear();
        cacheMoveDirection = CacheMoveDirection.INIT_PHASE;
        cacheIsInwardChanged = false;
        cacheIsOutwardChanged = false;
        if (cacheInternalDebug)
            Toast.makeText(getApplicationContext(), "Cache cleared", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the current journey as the page at the current indices; the return page is stored
     * only when there are return plans, which must not be null.
     */
    public void addToCacheFirstTimeFromOverlayScreenInJourneyPlanFares() {
        addToCache(cacheOutward, cacheIdxOutward);
        if (!getJourney().getInwardPlans().isEmpty()) {
            addToCache(cacheInward, cacheIdxInward);
        }
    }

    /**
     * Stores a clone of the current journey at cacheIdx unless that key is taken or a page with
     * the same first departure is already held. With 25 or more pages stored, the page farthest
     * from cacheIdx is removed first, except when cacheIdx is 0.
     */
    private void addToCache(Map<Integer,Journey> cache, int cacheIdx) {

        if (!cache.containsKey(cacheIdx)) {
            // redundancy check
            if (checkIfJourneyIsInCache(cache))
                return;

            String cacheK;
            // cacheK only labels log lines and toasts.
            if (cache == cacheOutward)
                cacheK = "outward";
            else
                cacheK = "inward";

            // cache size limit check; on reaching the limit the farthest key is dropped
            if (cache.size() >= CACHE_MAX_ITEMS)
                if (cacheIdx != 0)
                    removeItemFromCache(cache, cacheIdx, cacheK);

            // adding new journey to cache
            cache.put(cacheIdx, (Journey) getJourney().clone());
            // The timestamp goes to the map that matches the cache, under the same key.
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

    /**
     * Removes the stored key farthest from cacheIdx, together with its timestamp.
     */
    private void removeItemFromCache(Map<Integer, Journey> cache, int cacheIdx, String cacheK)
    {
        // if cacheSize reaches limit, we delete the farthest key from the current cacheIndex
        int keyMin = Collections.min(cache.keySet());
        int keyMax = Collections.max(cache.keySet());

        int keyToDelete;
        // Example: keys -3 to 21 and cacheIdx 22: |−3−22| = 25 exceeds |21−22| = 1, so −3 is
        // removed. On a tie keyMax is removed.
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

    /**
     * Lists the cache contents; every line of output here is gated by cacheInternalDebug.
     */
    private void doLogCachedJourneys(Map<Integer, Journey> cache, int cacheIdx, String cacheK)
    {
        if (cacheInternalDebug) Logger.e("cache", "added journey with idx = " + cacheIdx + " | " + cache.get(cacheIdx).getPlans().get(0).getDeparture().toGMTString());

        if(cacheInternalDebug) Logger.e("--cache list--", " -- cache listing start --" + "  cacheIdxOutward = " + cacheIdxOutward + " | cacheIdxInward = " + cacheIdxInward );
        Set ss = cache.entrySet();
        if(cacheInternalDebug && cache == cacheOutward) {
            for (Object aSs : ss) {
                Map.Entry<Integer, Journey> m = (Map.Entry<Integer, Journey>) aSs;
                Integer key = m.getKey();
                Journey value = m.getValue();
                Logger.e(" -- cache outward list --", " key = " + key + " | val = " + value.getPlans().get(0).getDeparture().toGMTString() + " | obj hashcode = " + value.hashCode());
            }
        }
        if(cacheInternalDebug && cache != cacheOutward){
            for (Object aSs : ss) {
                Map.Entry<Integer, Journey> m = (Map.Entry<Integer, Journey>) aSs;
                Integer key = m.getKey();
                Journey value = m.getValue();
                Logger.e(" -- cache inward  list --", " key = " + key + " | val = " + value.getInwardPlans().get(0).getDeparture().toGMTString() + " | obj hashcode = " + value.hashCode());
            }
        }
        if(cacheInternalDebug) Logger.e("--cache list--", " -- cache listing end --" );
        if (cacheInternalDebug)
            Toast.makeText(getApplicationContext(), "Journey with idx = " + cacheIdx + " added to <" + cacheK + "> cache", Toast.LENGTH_SHORT).show();
    }

    /**
     * Duplicate test on first departures only: outward pages against the current journey's first
     * outward departure, return pages against its first return departure. Each held page and the
     * current journey need at least one plan on the side compared.
     */
    private boolean checkIfJourneyIsInCache(Map<Integer,Journey> cache) {

        Set ss = cache.entrySet();
        for (Object aSs : ss) {
            Map.Entry<Integer, Journey> m = (Map.Entry<Integer, Journey>) aSs;
            Journey value = m.getValue();
            if (cache == cacheOutward) {
                // time comparing is done 'outward to outward' and 'inward to inward'
                if (value.getPlans().get(0).getDeparture().compareTo(getJourney().getPlans().get(0).getDeparture()) == 0) {
                    if (cacheInternalDebug) Logger.e("--cache--", "Redundancy check - journey not added! --outward--");
                    return true;
                }
            } else {
                if (value.getInwardPlans().get(0).getDeparture().compareTo(getJourney().getInwardPlans().get(0).getDeparture()) == 0) {
                    if (cacheInternalDebug) Logger.e("--cache--", "Redundancy check - journey not added! --inward--");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Before answering, removes every entry of the given cache older than CACHE_LIVE_TIME together
     * with its timestamp; removal during the loop is allowed because these are ConcurrentHashMaps.
     * Example: a page stored 41 minutes ago is gone, so stepping to it calls the service again.
     */
    public boolean isInCache(Map<Integer, Journey> cache, int cacheIdx) {

        Set ss = cache.entrySet();

        for (Object aSs : ss) {
            Map.Entry<Integer, Journey> m = (Map.Entry<Integer, Journey>) aSs;
            Integer key = m.getKey();

            long timeNow = System.currentTimeMillis();
            if (cache == cacheOutward) {
                if (timeNow - cacheOutwardTimestamp.get(key) > CACHE_LIVE_TIME)
                {
                    long journeyAge = timeNow - cacheOutwardTimestamp.get(key);
                    cacheOutwardTimestamp.remove(key);
                    cacheOutward.remove(key);

                    if (cacheInternalDebug)
                        Toast.makeText(getApplicationContext(), "Journey with key = " + key + " removed from <outward> cache. Journey age = " + journeyAge / 1000, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                if (timeNow - cacheInwardTimestamp.get(key)  > CACHE_LIVE_TIME)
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
        // Only when the fare panel is on screen: marking it uninitialised makes toggleTicketMode
        // rebuild it for the journey now shown.
        if (getFares().isFaresVisible()) {
            getFares().setFaresInitialized(false);
            getFares().toggleTicketMode();
        }
    }

    // ----- see earlier / later trains logic ----- //

    public void onSeeEarlierTrainsButtonClick(View view) {
        // Earlier trains are asked for as arriving by the first train's arrival. If the page below
        // the current one is cached and fresh it fades in from the cache; otherwise the service is
        // called and the result listener moves the index down.
        if (PopupHelper.popupIsShowing()) {
            PopupHelper.acknowledgePopup();
        }
        if (isResultNotEmpty()) {

            Optional.of(journey).ifPresent(FirebaseHelper.getInstance()::sendEarlierTrainsEvent);

            setOutwardMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
            // The arrival is written as text in DateUtils.DEFAULT_TIME_ZONE and read back in the
            // device zone, which keeps its wall-clock reading and drops milliseconds. E.g.
            // 09:47:00 in that zone becomes 09:47:00 device time.
            SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
            String outTime = sdf.format(journey.getPlans().get(0).getArrival());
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
            // The next page is one below the current index; the index itself changes only in the
            // animation listener or the result listener.
            cacheMoveDirection = CacheMoveDirection.OUTWARD_MINUS;
            int cacheIdxNext = cacheIdxOutward - 1;
            // isInCache also expires old pages before this lookup.
            if (isInCache(cacheOutward, cacheIdxNext)) {
                doSeeEarlierAnimation();
            } else {
                if (cacheInternalDebug) Toast.makeText(getApplicationContext(), "Reading journey via webservice", Toast.LENGTH_SHORT).show();
                if (currentWebServiceCall == null) {
                    currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
                }
            }
        }
    }

    /**
     * True when the journey holds at least one outward plan.
     */
    private boolean isResultNotEmpty() {
        return NullOrEmptyChecker.isNotEmpty(journey.getPlans());
    }

    /**
     * Fades the outward list out; doSeeEarlierAnimationListener then loads the cached page and
     * fades it back in.
     */
    private void doSeeEarlierAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(CACHE_ANIMATION_DURATION);

        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new doSeeEarlierAnimationListener());

        resultsList.startAnimation(animationSet);
    }

	/**
	 * Later trains are asked for as departing at the last train's departure, or from now if that
	 * departure has passed.
	 */
	public void onSeeLaterTrainsButtonClick(View view) {
		if (isResultNotEmpty()) {
			FirebaseHelper.getInstance().sendLaterTrainsEvent(getJourney());
			// Formatting then parsing in the device zone drops milliseconds from the last
			// departure.
			SimpleDateFormat s = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String output = s.format(
									 getJourney().getPlans().get(getJourney().getPlans().size() - 1)
									 .getDeparture()
									 );
			s.setTimeZone(TimeZone.getDefault());
			ParsePosition ps = new ParsePosition(0);
			// Example: a last train that left at 08:10 while it is now 08:30 gives a request from
			// now rather than from 08:10.
			if (JourneyPlannerFragmentHelper.isPast(
													getJourney().getPlans().get(getJourney().getPlans().size() - 1)
													.getDeparture())) {
				setOutwardTime(JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0));
			} else {
				setOutwardTime(s.parse(output, ps));
			}
			setOutwardMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);

			Button seeEarlierTrainsButton = (Button) findViewById(R.id.seeEarlierTrainsButton);
			seeEarlierTrainsButton.setVisibility(View.VISIBLE);
			showJourneyResultsDates();

			cacheIsOutwardChanged = true;

			boolean isForwardDirection = true;
			if (isForwardDirection && cacheIsInwardChanged) {
				if (this.cacheInternalDebug) Logger.e("--cache--", "cacheIsOutwardChanged && cacheIsInwardChanged == true, clearing cache...");
				clearCache();
			}

			// A step to the next outward page uses the cache only when that page is held. On a
			// return trip, when the outward index is not behind the return one, the next return
			// page must also be held and both lists fade together. Any miss calls the service.
			cacheMoveDirection = CacheMoveDirection.OUTWARD_PLUS;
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
	 * Fades the outward list out; doSeeLaterAnimationListener loads the next cached page on end.
	 */
	private void doSeeLaterAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(CACHE_ANIMATION_DURATION);
		set.addAnimation(fade);
		set.setAnimationListener(new doSeeLaterAnimationListener());
		resultsList.startAnimation(set);
	}

	/**
	 * Earlier return trains are asked for as arriving by the first return train's arrival, at
	 * second precision.
	 */
	public void onSeeEarlierTrainsInwardButtonClick(View view) {
		if (inwardPlansNotEmpty()) {
			// retrieve the second-precision time from the previous offering result
			SimpleDateFormat s = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String output = s.format(getJourney().getInwardPlans().get(0).getArrival());
			s.setTimeZone(TimeZone.getDefault());
			ParsePosition ps = new ParsePosition(0);
			// Only the request copy of the return time changes; the form keeps the user's time.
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

			// The previous return page is used from the cache when it is held; the comparison
			// below decides whether it may be shown.
			cacheMoveDirection = CacheMoveDirection.INWARD_MINUS;
			if ( isInCache(cacheInward, cacheIdxInward-1) ) {
				try {
					// the earlier inward journey must still depart after the outward journey
					if ( getFromCache(cacheInward, cacheIdxInward-1).getInwardPlans().get(0).getDeparture().compareTo(getJourney().getPlans().get(0).getDeparture()) > 0 ) {
						doSeeEarlierInwardAnimation();
					} else {
						// A held earlier return page whose first train leaves no later than the
						// first outward train is not shown: the no-results screen opens and the
						// progress state is cleared.
						startActivityForResult(new Intent(getApplicationContext(), HelperMessageActivity.class).putExtra("layoutId", R.layout.helpermessage_noresults), REQUEST_CODE_NO_RESULTS);
						hideProgressDialog();
						this.currentWebServiceCall = null;
					}
				} catch (Exception e) {
					if (this.cacheInternalDebug) Logger.e(JourneyPlannerFragment.class.getSimpleName(), Log.getStackTraceString(e));
					if (this.cacheInternalDebug) Toast.makeText(getApplicationContext(), "Exception: Reading journey from webservice", Toast.LENGTH_SHORT).show();
					// Any exception from the cache lookup falls back to the service.
					if (this.currentWebServiceCall == null) {this.currentWebServiceCall = this.getRealtimeJourneyPlan(true).execute("");}
				}
			} else {
				if (this.cacheInternalDebug) Toast.makeText(getApplicationContext(), "Reading journey from webservice", Toast.LENGTH_SHORT).show();
				if (this.currentWebServiceCall == null) {this.currentWebServiceCall = this.getRealtimeJourneyPlan(true).execute("");}
			}
		}
	}

	/**
	 * Fades the return list out; doSeeEarlierInwardAnimationListener loads the cached page on end.
	 */
	private void doSeeEarlierInwardAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(CACHE_ANIMATION_DURATION);
		set.addAnimation(fade);
		set.setAnimationListener(new doSeeEarlierInwardAnimationListener());
		resultsInwardList.startAnimation(set);
	}

	/**
	 * Later return trains are asked for as departing at the last return train's departure, at
	 * second precision.
	 */
	public void onSeeLaterTrainsInwardButtonClick(View view) {
		if (inwardPlansNotEmpty()) {
			// retrieve the second-precision time from the previous offering result
			SimpleDateFormat s = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String output = s.format(getJourney().getInwardPlans().get(getJourney().getInwardPlans().size() - 1).getDeparture());
			s.setTimeZone(TimeZone.getDefault());
			ParsePosition ps = new ParsePosition(0);
			setInwardTime(s.parse(output, ps));
			// The new request time is appended to the return start dates.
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

	/**
	 * Fades the return list out; doSeeLaterInwardAnimationListener loads the next cached page on
	 * end.
	 */
	private void doSeeLaterInwardAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(CACHE_ANIMATION_DURATION);
		set.addAnimation(fade);
		set.setAnimationListener(new doSeeLaterInwardAnimationListener());
		resultsInwardList.startAnimation(set);
	}

	/**
	 * Cancels any running call, then steps back one panel: postcode list to form, results to the
	 * postcode list when they came from one or else to the form, details to results, or out of the
	 * app when the screen opened straight into details. In edit mode Back from form or results
	 * leaves for the My Travel tab.
	 */
	@Override
	public void onBackPressed() {
		Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onBackPressed();");
		if (currentWebServiceCall != null) {currentWebServiceCall.cancel(true);}
		if (PopupHelper.popupIsShowing()) {PopupHelper.acknowledgePopup();}

		// Normal mode with the form showing leaves for the My Travel tab, through HomeActivity
		// when its instance exists, otherwise by starting MyTravelActivity.
		if (mode == MODE_NORMAL) {
			if (this.findViewById(R.id.plannerForm).getVisibility() == View.VISIBLE) {
				// Form and results both showing: the form is reset instead of leaving.
				if (this.findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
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

		// The Go button text follows the mode after any change above.
		updateGoButtonText();

		if (this.findViewById(R.id.plannerPostcodeResults).getVisibility() == View.VISIBLE) {
			gaTrackLanding();
			shownPage = LANDING;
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
			// A postcode list adapter means these results came from a postcode row, so Back
			// returns to that list.
			if (nfaResultsList.getAdapter() != null) {
				findViewById(R.id.plannerForm).setVisibility(View.GONE);
				findViewById(R.id.plannerPostcodeResults).setVisibility(View.VISIBLE);
				shownPage = POSTCODE;
				findViewById(R.id.plannerResults).setVisibility(View.GONE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);
				setProperHeaderTitle();
			} else {
				gaTrackLanding();
				findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);
				shownPage = LANDING;
				findViewById(R.id.plannerResults).setVisibility(View.GONE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);
				setProperHeaderTitle();
				setJourneyModeFromRadio();
			}
		} else if (findViewById(R.id.journeyPlan).getVisibility() == View.VISIBLE) {
			// Opened straight into details: there is no results list to return to.
			if (finishAfterViewId == R.id.journeyPlan) {
				killApp();
				return;
			} else {
				gaTrackResults();
				shownPage = RESULTS;
				findViewById(R.id.plannerForm).setVisibility(View.GONE);
				findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
				findViewById(R.id.plannerResults).setVisibility(View.VISIBLE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);
				setProperHeaderTitle();
				getFares().showTicketsButton();
			}
		}
	}

	/**
	 * The live journey object, not a copy; callers that change it change the form's state.
	 */
	public Journey getJourney() {
		return journey;
	}

	/**
	 * Adopts the given journey as the form, fills every control from it and runs Go at once. A
	 * past outward time becomes now when isPastTravelPlanner is set, otherwise the same time of
	 * day on a current date.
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

	/**
	 * Like setJourney but without Go: a cached page replaces the current journey and no search
	 * runs.
	 */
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
	 * Fills the form from the journey: station fields and clear buttons, radios for both time
	 * modes, the return block when a return time exists, and the advanced options. A missing
	 * outward mode becomes depart-by. Checking radios fires their listeners, which write the same
	 * modes back and save.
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

		// Each outward mode checks its own radio button.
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
			j.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
			((RadioButton) findViewById(R.id.outwardDepartingRadioButton)).setChecked(true);
		}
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

			// A return mode alone shows the mode radios; the return block itself opens only when a
			// return time exists too.
			findViewById(R.id.inwardTimeModeLayout).setVisibility(View.VISIBLE);

			// The request copy of the return time is taken from the journey before the field is
			// redrawn.
			inwardTime = j.getInwardTime();
			displayTimeEditText(false);

			if (j.getInwardTime() != null) {
				((LinearLayout) findViewById(R.id.returnJourneyBox)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.addReturnJourneyButton)).setVisibility(View.GONE);
			}
		}

		initiateAdvancedMode(j);

		// Stale times are moved forward before the outward field is drawn.
		addTimeElementsToJourney(j, isPastTravelPlanner); //Add time elements to journey
		setOutwardTime(j.getOutwardTime());
		displayTimeEditText(true);
	}


	/**
	 * Moves stale times forward while keeping their time of day, measured against now minus 29
	 * minutes. Example at 10:00: a past outward of 08:15 becomes today 08:15, which is before
	 * 09:31, so it moves to 08:15 tomorrow; a past 09:45 stays at today 09:45.
	 */
	private void addTimeElementsToJourney(Journey j, boolean isPastTravelPlanner) {
		Calendar cCurrentTimeInFiveMinsAccuracy = Calendar.getInstance(Locale.UK);
		long currentTimeInMilis = cCurrentTimeInFiveMinsAccuracy.getTimeInMillis();
		// 29 × 60000 ms is 29 minutes.
		currentTimeInMilis = currentTimeInMilis - (29 * 60000); //Deduct 29 mins so that it goes to the past
		cCurrentTimeInFiveMinsAccuracy.setTimeInMillis(currentTimeInMilis);
		Date currentTimeInFiveMinsAccuracy = cCurrentTimeInFiveMinsAccuracy.getTime();

		Calendar cJourneyOutward = Calendar.getInstance(Locale.UK);
		cJourneyOutward.setTime(j.getOutwardTime());

		if (JourneyPlannerFragmentHelper.isPast(j.getOutwardTime())) {
			if (isPastTravelPlanner) {
				setOutwardTimeModeNow();
			} else {
				// Keep the journey's time of day but move it to the current day
				Logger.v(JourneyPlannerFragment.class.getSimpleName(), "setJourney(); overriding outwardTime with current day.");

				cCurrentTimeInFiveMinsAccuracy.set(Calendar.HOUR_OF_DAY, cJourneyOutward.get(Calendar.HOUR_OF_DAY));
				cCurrentTimeInFiveMinsAccuracy.set(Calendar.MINUTE, cJourneyOutward.get(Calendar.MINUTE));
				if (cCurrentTimeInFiveMinsAccuracy.getTimeInMillis() < currentTimeInFiveMinsAccuracy.getTime()) {
					cCurrentTimeInFiveMinsAccuracy.add(Calendar.DAY_OF_YEAR, 1);
				}

				j.setOutwardTime(cCurrentTimeInFiveMinsAccuracy.getTime());
			}
		}
		// Return times in the past or before outward get their own hour and minute on the date the
		// same calendar holds, which the outward step may already have moved a day on, plus a
		// further day if still before outward. Example: outward 08:15 tomorrow and return 07:00
		// gives 07:00 tomorrow, before outward, so 07:00 the day after.
		if (j.getInwardTime() != null
				&& (JourneyPlannerFragmentHelper.isPast(j.getInwardTime())
						|| j.getInwardTime().compareTo(j.getOutwardTime()) < 0)) {
			cJourneyOutward.setTime(j.getInwardTime());

			cCurrentTimeInFiveMinsAccuracy.set(Calendar.HOUR_OF_DAY, cJourneyOutward.get(Calendar.HOUR_OF_DAY));
			cCurrentTimeInFiveMinsAccuracy.set(Calendar.MINUTE, cJourneyOutward.get(Calendar.MINUTE));

			Logger.v(JourneyPlannerFragment.class.getSimpleName(),
					"setJourney(); overriding inwardTime with current day.");

			if (cCurrentTimeInFiveMinsAccuracy.getTimeInMillis() < j.getOutwardTime().getTime()) {
				cCurrentTimeInFiveMinsAccuracy.add(Calendar.DAY_OF_YEAR, 1);
			}

			Date newInwardTime = cCurrentTimeInFiveMinsAccuracy.getTime();
			j.setInwardTime(newInwardTime);
			setInwardTime(newInwardTime);
			displayTimeEditText(false);
		}
	}

	/**
	 * Shows the advanced block only when both a mode and a station are set; the spinner is set
	 * from the mode's ordinal, which relies on the order rule of the spinner listener.
	 */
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

	/**
	 * Tells updateResultScreenCache which list to rebuild from the journey.
	 */
	private enum CacheType { TYPE_OUTWARD, TYPE_INWARD };

	/**
	 * Starts a fresh journey from the given origin, departing now, with no return; from must not
	 * be null. The clear buttons stay hidden.
	 */
	private void fromLTwithStations(Station from, Station to)
	{
		journey = new Journey();
		journey.addObserver(this);

		stationFrom = from;
		stationFromEditText.setText(Utils.cutStationName(from.getName()));
		journey.setStationFrom(from);
		findViewById(R.id.clearStationFromButton).setVisibility(View.GONE);

		// The destination field shows the full name here rather than the shortened one used
		// elsewhere.
		if (to != null) {
			stationTo = to;
			stationToEditText.setText(to.getName());
			journey.setStationTo(to);
			findViewById(R.id.clearStationToButton).setVisibility(View.GONE);
		}

		journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
		((RadioButton)(findViewById(R.id.outwardDepartingRadioButton))).setChecked(true);
		onRemoveReturnJourneyButtonClick(null);
		Date newTime = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0);
		journey.setOutwardTime(newTime);
		setOutwardTime(newTime);
		displayTimeEditText(true);

		onFormStationsChange();
		onFormDatesChange();
		// Without a destination the form waits for the user to pick one.
		if (to != null) {
		onGoButtonClick(null);
		}
	}

	/**
	 * Sets up the journey form for the given stations and starts the search.
	 */
	private void setJourneyByStations(Station from, Station to) {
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

			// Departing now with no return, as in fromLTwithStations.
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
	 * Builds a journey around one plan received from elsewhere, departing now, and opens its
	 * details panel directly.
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

		journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
		((RadioButton)(findViewById(R.id.outwardDepartingRadioButton))).setChecked(true);
		Date newTime = JourneyPlannerFragmentHelper.getTimeWithFiveMinsAccuracy(0);
		journey.setOutwardTime(newTime);
		setOutwardTime(newTime);
		displayTimeEditText(true);

		// The plan is also added to the journey's plan list so the results panel has it behind the
		// details.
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
			private View checkboxView = JourneyPlannerFragment.this.findViewById(R.id.isFavouriteCheckBoxJourney);
			@Override public void run() {
				int[] location = new int[2];
				checkboxView.getLocationOnScreen(location);
				// Centre of the box horizontally and its bottom edge vertically; e.g. a box at
				// (300, 500) measuring 60 × 40 gives (330, 540).
				starPositionX = location[0] + checkboxView.getMeasuredWidth() / 2;
				starPositionY = location[1] + checkboxView.getMeasuredHeight();
				helperPopUp = PopupHelper.displayPopup(resultsList, checkboxView, starPositionX, starPositionY, getContext());
			}
		});

		// Alerts are offered only when a plan has a train leg; see toggleSetAlertsResultsButton.
		toggleSetAlertsResultsButton();
		showJourneyResultsDates();
		journey.setLastUpdated(new Date());
		lastUpdatedRefresh();
        // All return parts start hidden and reappear only when return plans exist.
        findViewById(R.id.headerInwardJourney).setVisibility(View.GONE);
		findViewById(R.id.inwardEarlierLaterBar).setVisibility(View.GONE);
        findViewById(R.id.resultsInwardList).setVisibility(View.GONE);
		findViewById(R.id.seeLaterTrainsInwardBar).setVisibility(View.GONE);
        findViewById(R.id.headerOutwardJourney).setVisibility(View.GONE);

		// With no plan list both lists are emptied.
		if (journey.getPlans() != null) {
			resultsList.setAdapter(null);
			JourneyPlanArrayAdapter resultsAdapter = new JourneyPlanArrayAdapter(getActivityFromParent(),
																				 0, journey.getPlans(), journey.getOutwardTime(),
																				 resultsList, journey.getFareClass());
			resultsAdapter.setAlternativesButtonOnClickListener(this.alternativesButtonOnClickListener);
			resultsList.setAdapter(resultsAdapter);

			if (journey.getPlans().size() > 0) {
				//hide Earlier Button only if it refreshed with trains in the past (according to first train in a list)
				if (JourneyPlannerFragmentHelper.isPast(journey.getPlans().get(0).getArrival())) {
					((Button)(findViewById(R.id.seeEarlierTrainsButton))).setVisibility(View.GONE);
				} else {
					((Button)(findViewById(R.id.seeEarlierTrainsButton))).setVisibility(View.VISIBLE);
				}
			}

			// The return list is rebuilt only when there are return plans; otherwise it stays
			// empty and hidden.
			resultsInwardList.setAdapter(null);

			if (inwardPlansNotEmpty()) {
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
			}

		} else {
			resultsList.setAdapter(null);
			resultsInwardList.setAdapter(null);
		}

		NREApp.setListViewHeightBasedOnChildren(resultsList);

		// move focus onto the results screen
		findViewById(R.id.resultsStationFromText).requestFocus();
		// Marking fares uninitialised and toggling the ticket mode makes the fares part rebuild
		// for the new plans.
		getFares().setFaresInitialized(false);
		getFares().toggleTicketMode();
	}

	/**
	 * Lighter rebuild after a cached page loads: only the moved side's list gets a new adapter,
	 * and the popup placement and fares reset of updateResultScreen are skipped; the animation
	 * listeners call cacheRefreshFares for fares.
	 */
	private void updateResultScreenCache(CacheType cacheType)
	{
		toggleSetAlertsResultsButton();
		showJourneyResultsDates();
		journey.setLastUpdated(new Date());
		lastUpdatedRefresh();

		// Outward side: the earlier button hides when the first train's arrival has passed, as in
		// updateResultScreen.
		if (cacheType == CacheType.TYPE_OUTWARD) {
			if (isResultNotEmpty()) {
				resultsList.setAdapter(null);
				JourneyPlanArrayAdapter resultsAdapter = new JourneyPlanArrayAdapter(getActivityFromParent(),
																					 0, journey.getPlans(), journey.getOutwardTime(),
																					 resultsList, journey.getFareClass());
				resultsAdapter.setAlternativesButtonOnClickListener(this.alternativesButtonOnClickListener);
				resultsList.setAdapter(resultsAdapter);

				//hide Earlier Button only if it refreshed with trains in the past (according to first train in a list)
				if (JourneyPlannerFragmentHelper.isPast(journey.getPlans().get(0).getArrival())) {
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
		// Focus is moved to the title and away from the results panel after the list changes.
		findViewById(R.id.plannerResults).clearFocus();
	}

	/**
	 * True when the journey holds at least one return plan.
	 */
	private boolean inwardPlansNotEmpty() {
		return NullOrEmptyChecker.isNotEmpty(journey.getInwardPlans());
	}


	/**
	 * Fills the details panel for one plan: the bicycle section when a leg is by train, ends,
	 * times, fare, duration, changes, service bulletins, station links, realtime state and the leg
	 * list. It records the plan in lastSelectedJP for the cycle policy request.
	 */
	private void showJourneyPlan(JourneyPlan jp)
	{
		// Decide visibility of and add onClickListener
		boolean isTrainLeg = false;
		for (int counter = 0; counter < jp.getLegs().size(); counter++) {
			if (jp.getLegs().get(counter).getMode() == JourneyPlan.TravelModeEnum.TRAIN) {
				isTrainLeg = true;
			}
		}

		// With a train leg both bicycle buttons route to this fragment's onClick.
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

		 // The single-plan alert button follows the same train-leg rule as the results one.
		 toggleSetAlertPlanButton(jp);

		 gaTrackDetails(jp);

		findViewById(R.id.plannerForm).setVisibility(View.GONE);
		findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
		findViewById(R.id.plannerResults).setVisibility(View.GONE);
		findViewById(R.id.journeyPlan).setVisibility(View.VISIBLE);

		setProperHeaderTitle();
		getFares().hideFares();
		getFares().hideTicketsButton();

		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat_HH_mm();
		SimpleDateFormat sdfDate = DateUtils.getSimpleDateFormatDDMMMM();

		if (jp.getLegs() != null) {
			NREDatabase db = NREApp.getDatabase();
			// Stations of every leg and of both ends are filled in from the local database by CRS
			// before their names are shown.
			for (Iterator<?> iter = jp.getLegs().iterator(); iter.hasNext();)
			{
				Leg leg = (Leg)iter.next();

				db.loadStationByCRS(leg.getAlightStation());
				db.loadStationByCRS(leg.getBoardStation());
			}
			db.loadStationByCRS(jp.getFromStation());
			db.loadStationByCRS(jp.getToStation());

			// planStationFromView is the same view as planStationFrom. It later gets the accessibility
			// description and the focus handling below.
			TextView planStationFromView = (TextView)findViewById(R.id.planStationFrom);
			planStationFromView.setText(jp.getFromStation().getName());
			((TextView)findViewById(R.id.planStationTo)).setText(jp.getToStation().getName());

			((TextView)findViewById(R.id.planDeparture)).setText(sdf.format(jp.getDeparture()));
			((TextView)findViewById(R.id.planArrival)).setText(sdf.format(jp.getArrival()));

			Fare fare = null;
			// The fare shown matches the basket's ticket type: the return fare for return baskets,
			// the single otherwise, both in the journey's class.
			if (getFares().getFareBasket().getTicketType() == FareBasket.TicketType.RETURNFARE) {
				fare = jp.getChosenReturnFare(this.journey.getFareClass());
			} else {
				fare = jp.getChosenSingleFare(this.journey.getFareClass());
			}

			if (fare != null) {
				((TextView)findViewById(R.id.planFarePrice)).setText(NREApp.formatPrice(fare.getTotalPrice()));

				// Example: a first class fare shows its category followed by the first class
				// label; other classes show the category alone.
				String category = fare.getFareCategory().toDefaultString();

				if (fare.getFareClass().equals(Fare.FareClass.FIRST)) {
					category += " " + Fare.FareClass.FIRST.toDefaultString();
				}

				((TextView)findViewById(R.id.planFareCategory)).setText(category);
			} else {
				((TextView)findViewById(R.id.planFarePrice)).setText("");
				((TextView)findViewById(R.id.planFareCategory)).setText("");
			}

			planStationFromView.setContentDescription(jp.getFromStation().getName() + " to " + jp.getToStation().getName() + " " + NREApp.formatTimeAccessibility(sdf.format(jp.getDeparture())));

			((TextView)findViewById(R.id.journeyDuration)).setText(NREApp.formatDuration(jp.getDuration()));
			((TextView)findViewById(R.id.journeyChanges)).setText(Integer.toString(jp.getChanges()) + " chg");
			((TextView)findViewById(R.id.journeyDate)).setText(sdfDate.format(jp.getDeparture()));
			((TextView)findViewById(R.id.planLastUpdatedText)).setText("Updated: " + DateUtils.getSimpleDateFormat_HH_mm().format(journey.getLastUpdated()));

			// Display Service Bulletins

			LinearLayout serviceBulletinLayout = (LinearLayout)findViewById(R.id.serviceBulletins);

			// Bulletin rows from a previously shown plan are removed before the new ones are
			// added.
			serviceBulletinLayout.removeAllViews();

			 ArrayList<ServiceBulletin> serviceBulletins = jp.getServiceBulletins();

			// Each bulletin gets its own inflated row, whose text is the title followed by the
			// description.
			if (NullOrEmptyChecker.isNotEmpty(serviceBulletins)) {
				//serviceBulletinsClean holds the Rich-text title values for the Service Bulletin
				String serviceBulletinsClean = "";

				serviceBulletinLayout.setVisibility(View.VISIBLE);
				//For each Service Bulletin, create the title and description

				for (int i = 0; i < serviceBulletins.size(); i++) {

					//Getting and constructing titles
					if (NullOrEmptyChecker.isNotEmpty(serviceBulletins.get(i).getTitle())) {
						serviceBulletinsClean = serviceBulletins.get(i).getTitle();
					} else {
						serviceBulletinsClean = "";
					}

					// Inflating the service bulletin with further components
					View bulletinWebServiceLayout = LayoutInflater.from(getActivityFromParent()).inflate(R.layout.journeyplanner_service_bulletin, null);

					// A description equal to anyType{} after trimming, in any letter case, is
					// treated as absent. Every bulletin but the last ends with two line breaks.
					if (NullOrEmptyChecker.isNotEmpty(serviceBulletins.get(i).getDescription())) {
						//and the Description values to the Service Bulletin
						if (!serviceBulletins.get(i).getDescription().trim().equalsIgnoreCase("anyType{}")) {
							if (i == serviceBulletins.size() - 1) {
								serviceBulletinsClean = serviceBulletinsClean + serviceBulletins.get(i).getDescription();
							} else {
								serviceBulletinsClean = serviceBulletinsClean + serviceBulletins.get(i).getDescription() + "<br>" + "<br>";
							}
						}
					}

					Button webserviceURL = (Button) bulletinWebServiceLayout.findViewById(R.id.serviceBulletinURL);
					// The link button shows only for a non-empty URL that is not anyType{}; the
					// URL goes in the tag read by infoIconOnClickListener.
					if (NullOrEmptyChecker.isNotEmpty(serviceBulletins.get(i).getUrl())) {
						if (!serviceBulletins.get(i).getUrl().trim().equalsIgnoreCase("anyType{}")) {
							webserviceURL.setVisibility(View.VISIBLE);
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
					// LinkMovementMethod makes links inside the HTML text tappable.
					serviceBulletinView.setMovementMethod(LinkMovementMethod.getInstance());
					serviceBulletinView.setText(TextViewUtils.getSpannedFromSuppliedStringText(serviceBulletinsClean));
					serviceBulletinLayout.addView(bulletinWebServiceLayout);
				}
			} else {
				serviceBulletinLayout.setVisibility(View.GONE);
			}

			// Display station details links for the from and to stations

			StationDetailsLinksFragment photoFragment = new StationDetailsLinksFragment(jp.getFromStation(), jp.getToStation(), this);
		    // Station links for the plan's ends fill the second links area, the one on the details
		    // panel.
		    getActivityFromParent().getSupportFragmentManager()
		                            .beginTransaction()
		                            .replace(R.id.station_details_links_fragment2, photoFragment)
		                            .commit();

			// The realtime state text is worded by JourneyPlanHelper for this caller.
			JourneyPlan.RealtimeClassification state = jp.getRealtimeClassification();

			((TextView)findViewById(R.id.journeyPlanRealtimeClassification)).setText(JourneyPlanHelper.getRealtimeClassificationString(getApplicationContext(), state, JourneyPlan.TravelModeEnum.TRAIN, JourneyPlanHelper.CallerEnum.JP_FRAGMENT));

			JourneyPlanLegsArrayAdapter resultsAdapter = new JourneyPlanLegsArrayAdapter(getApplicationContext(), 0, jp);
			journeyPlanList.setAdapter(resultsAdapter);

			NREApp.setListViewHeightBasedOnChildren(journeyPlanList);

			((TextView)findViewById(R.id.planStationFrom)).setFocusableInTouchMode(true);
			((TextView)findViewById(R.id.planStationFrom)).requestFocus();
			(planStationFromView).setFocusableInTouchMode(false);

			// Remembered for the cycle policy request started from this panel.
			lastSelectedJP = jp;

		}

		shownPage = JOURNEY_PLANNER;
	}

    /**
     * Adds or removes the journey from favourites and their geofences. Adding is refused when the
     * count for this journey's id reaches Journey.FAVOURITE_LIMIT: the box is unticked and both
     * dialogs shown. Removing deletes only a journey with a local id and nreJourneyId of -1.
     */
    private void setFavourite(boolean checked)
    {
        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "setFavourite()");

        NREDatabase db = NREApp.getDatabase();
        if (checked == true) {
            // A journey without id is counted with 0.
            int counter = db.countFavouriteJourneys(this.journey != null && this.journey.getId() != null ? this.journey.getId().longValue() : 0L);
            if (counter >= Journey.FAVOURITE_LIMIT) {
                CheckBox cb = (CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney);
                cb.setChecked(false);
                getActivityFromParent().showDialog(DIALOG_FAVOURITES_LIMIT);
                ((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Error", "Limit for favourites is 5. You can remove some in Settings -> Favourites -> Journeys");
            } else {
                // A journey missing an end is not saved, and the return here also leaves its
                // favourite flag unchanged.
                if(this.journey == null || NullOrEmptyChecker.hasAtleastOneNull(journey.getStationFrom(), journey.getStationTo())){
                    return;
                }
                db.saveJourney(journey, Journey.TYPE_FAVR, -1);
                FavouriteJourneyGeoFencingHelper.addFavJourneyToGeoFencing(journey, getActivityInTab());
            }
        } else {
            if (this.journey != null && this.journey.getId() != null && this.journey.getNreJourneyId() == -1) {
                Journey j = db.loadJourney(this.journey.getId());
                db.deleteJourney(j);
                FavouriteJourneyGeoFencingHelper.removeFavJourneyFromGeoFencing(journey, getActivityInTab());
            }
        }

        // Reached after a refused add too, so the journey is marked with the requested state.
        this.journey.setFavourite(checked);
    }

    /**
     * Request copy of the outward time, distinct from the journey's form time.
     */
    public Date getOutwardTime() {
        return outwardTime;
    }

    /**
     * Changing this moves what the next request asks for without touching the form.
     */
    public void setOutwardTime(Date time) {
        this.outwardTime = time;
    }

    public Date getInwardTime() {
        return inwardTime;
    }

    public void setInwardTime(Date time) {
        this.inwardTime = time;
    }

    /**
     * Writes the formatted time into the outward or return field, then refreshes both spoken
     * descriptions.
     */
    private void displayTimeEditText(boolean isOutward) {
        setSuppliedStringAccordingToBool(isOutward, getTimeText(isOutward));

        onFormDatesChange();
    }

    /**
     * With no time, the matching field is also cleared and the empty string returned; otherwise
     * JourneyPlannerFragmentHelper.getDateString formats the time, told whether the mode is first
     * or last train.
     */
    private String getTimeText(boolean isOutward){
        String depText;
        Date time = getDateAccordingToBool(isOutward);
        if (time == null) {
            depText = "";
            setSuppliedStringAccordingToBool(isOutward, depText);
        } else {
            depText = JourneyPlannerFragmentHelper.getDateString(time, isFirstOrLast(isOutward));
        }
        return depText;
    }


    /**
     * True for the first-train and last-train modes of the chosen side.
     */
    private boolean isFirstOrLast(boolean isOutward) {
        PostcodeJourneyPlanRequest.TimeModeEnum mode = getJourneyTimeModeAccordingToBool(isOutward);
        return mode == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY || mode == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY;
    }

    private PostcodeJourneyPlanRequest.TimeModeEnum getJourneyTimeModeAccordingToBool(boolean isOutward){
        return isOutward ? journey.getOutwardTimeMode() : journey.getInwardTimeMode();
    }

    private void setSuppliedStringAccordingToBool(boolean isOutward, String input){
        if(isOutward)
            outwardTimeEditText.setText(input);
        else
            inwardTimeEditText.setText(input);
    }

    private Date getDateAccordingToBool(boolean isOutward){
        return isOutward ? journey.getOutwardTime() : journey.getInwardTime();
    }


    /**
     * Requests cycle policies for the plan on the details panel; the call is tracked like the
     * planner calls.
     */
    protected void runCyclingWebService() {
        currentWebServiceCall = getJourneyCyclePolicy(lastSelectedJP).execute("");
    }

    /**
     * Builds one CyclePolicyLeg per train leg with board and alight CRS and times; legs by other
     * modes are left out. Shows the progress dialog and returns the call for the caller to
     * execute.
     */
    protected NREWebService getJourneyCyclePolicy(JourneyPlan jp) {

        showProgressDialog();

        JourneyCyclePolicyRequest request = new
                JourneyCyclePolicyRequest();

        ArrayList<CyclePolicyLeg> legs = new ArrayList<CyclePolicyLeg>();

        for (int i = 0; i < jp.getLegs().size(); i++) {
            Leg currentLeg = jp.getLegs().get(i);

            if (currentLeg.getMode() == JourneyPlan.TravelModeEnum.TRAIN) {

                CyclePolicyLeg cpl = new CyclePolicyLeg();
                // The operator code is left unset when it is null or the text null.
                if (currentLeg.getTrainOperatorCode() != null && !"null".equalsIgnoreCase(currentLeg.getTrainOperatorCode())) {
                    cpl.opCode = currentLeg.getTrainOperatorCode();
                }
                cpl.boardCRS = currentLeg.getBoardStation().getCRS();
                cpl.boardTime = currentLeg.getDeparture();
                cpl.alightCRS = currentLeg.getAlightStation().getCRS();
                cpl.alightTime = currentLeg.getArrival();

                // Each leg also gets one origin and one destination instant built from the same
                // CRS and time.
                JourneyLegInstants originInstantsItem = new JourneyLegInstants();
                JourneyLegInstants destInstantsItem = new JourneyLegInstants();

                originInstantsItem.setInstantCRS(cpl.boardCRS);
                originInstantsItem.setInstantDate(cpl.boardTime);

                destInstantsItem.setInstantCRS(cpl.alightCRS);
                destInstantsItem.setInstantDate(cpl.alightTime);

                ArrayList<JourneyLegInstants> originInstantsList = new ArrayList<JourneyLegInstants>();
                ArrayList<JourneyLegInstants> destInstantsList = new ArrayList<JourneyLegInstants>();

                originInstantsList.add(originInstantsItem);
                destInstantsList.add(destInstantsItem);

                cpl.destInstantsList = destInstantsList;
                cpl.originInstantslist = originInstantsList;
                legs.add(cpl);
            }
        }

        request.legs = legs;

        // Overridable factory for the cycling service.
        CyclingWebService service = createNewCyclingWebService();
        return service.getJourneyCyclePolicy(request, new GetJourneyPolicyResultListener());
    }

    protected CyclingWebService createNewCyclingWebService() {
        return new CyclingWebService(new JniInterface());
    }

    /**
     * Walks the plan's legs in order. A train leg takes every returned policy whose from and to
     * names equal its board and alight names, ignoring case, and stamps the leg's operator on it;
     * returned policies matching no leg are dropped.
     */
    private List<JourneyCyclePolicyInfo> createCombinedJourneyCyclePolicyInfoList(JourneyCyclePolicyResult receivedResult) {
        List<JourneyCyclePolicyInfo> combinedList = new ArrayList<JourneyCyclePolicyInfo>();

        if (lastSelectedJP.getLegs() != null) {
            for (Leg leg : lastSelectedJP.getLegs()) {
                JourneyPlan.TravelModeEnum mode = leg.getMode();
                if (mode == JourneyPlan.TravelModeEnum.TRAIN) {

                    for (JourneyCyclePolicyInfo current : receivedResult.getJourneyCyclePolicyInfoList()) {
                        if (leg.getAlightStation().getName().equalsIgnoreCase(current.getStationsTo()) &&
                                leg.getBoardStation().getName().equalsIgnoreCase(current.getStationsFrom())) {
                            current.setOperatorName(leg.getOperator());
                            combinedList.add(current);
                        }
                    }
                } else if (isTravelModeDlrOrUnderground(mode)) {
                    // Underground and DLR legs get a new entry holding only their stations and a
                    // fixed operator name.
                    JourneyCyclePolicyInfo newInfoItem = new JourneyCyclePolicyInfo();
                    newInfoItem.setStationsFrom(leg.getBoardStation().getName());
                    newInfoItem.setStationsTo(leg.getAlightStation().getName());
                    newInfoItem.setOperatorName("Tfl");
                    combinedList.add(newInfoItem);
                }
            }
        }
        return combinedList;
    }

    /**
     * True for the DLR, UNDERGROUND and DLR_LU modes.
     */
    private boolean isTravelModeDlrOrUnderground(JourneyPlan.TravelModeEnum mode) {
        return mode == JourneyPlan.TravelModeEnum.DLR || mode == JourneyPlan.TravelModeEnum.UNDERGROUND || mode == JourneyPlan.TravelModeEnum.DLR_LU;
    }


    /**
     * Builds the realtime request from the journey's stations and the request copies of times and
     * modes, adds the advanced station under the list that matches its mode, and with includeFares
     * and a chosen class adds passengers and railcards. Shows the progress dialog and returns the
     * call for the caller to execute.
     */
    private NREWebService getRealtimeJourneyPlan(boolean includeFares) {
        RealtimeJourneyPlanRequest request = new RealtimeJourneyPlanRequest();
        request.setOriginStation(journey.getStationFrom());
        request.setDestinationStation(journey.getStationTo());
        request.setOutwardTime(getOutwardTime());
        request.setOutwardTimeMode(getOutwardMode());


        // A return not after outward is pushed to outward plus five minutes: outward 10:00 and
        // return 09:30 gives 10:05. This comparison needs an outward time whenever a return time
        // is set.
        if (getInwardTime() != null && getInwardTime().compareTo(getOutwardTime()) <= 0) {
            setInwardTime(new Date(getOutwardTime().getTime() + FIVE_MIN_MILI_SEC));
        }

        request.setInwardTime(getInwardTime());
        request.setInwardTimeMode(getInwardMode());


        request.setRealtimeEnquiry(journey.getRealtimeEnquiry());

        // The via/avoid station is sent only when both the mode and the station are set.
        if (isAdvancedModeJourney(journey)) {
            ArrayList<Station> stationAdvancedList = new ArrayList<Station>();
            Station stationAdvanced = journey.getStationAdvanced();
            stationAdvancedList.add(stationAdvanced);
            switch (journey.getAdvancedMode()) {
                case VIA:
                    request.setViaStations(stationAdvancedList);
                    break;
                case NOT_VIA:
                    request.setNotViaStations(stationAdvancedList);
                    break;
                case INCLUDE_INTERCHARGE:
                    request.setInterchangeStations(stationAdvancedList);
                    break;
                case EXCLUDE_INTERCHARGE:
                    request.setExcludedInterchangeStations(stationAdvancedList);
                    break;
            }
        }

        // The retry after a bad search passes false, so its request carries no fare class,
        // passengers or railcards.
        if (includeFares && journey.getFareClass() != null) {
            request.setFareClass(journey.getFareClass());
            request.setAdult(journey.getFareAdultsCount());
            request.setChild(journey.getFareChildrenCount());
            List<Railcards.Railcard> cards = journey.getRailcards();
            for (Railcards.Railcard card : cards) {
                // Railcards with the same code are merged: for [A, B, A] the request holds entries
                // for A and B, and the second A increments A's count instead of adding an entry.
                if (request.getRailcard().size() == 0) {
                    request.getRailcard().add(request.new RailcardRequest(card.getCode()));
                } else {
                    int index = request.getRailcardIndexByCode(card.getCode());
                    if (index == -1) {
                        request.getRailcard().add(request.new RailcardRequest(card.getCode()));
                    } else {
                        request.getRailcard().get(index).count++;
                    }
                }
            }
        }


        // The dialog shows before the call is created; hideProgressDialog in the listeners closes
        // it.
        showProgressDialog();

        JourneyPlannerWebService service = new JourneyPlannerWebService(new JniInterface());
        return service.getRealtimeJourneyPlan(request, jprl);
    }

    /**
     * An advanced journey needs both a mode and a via/avoid station.
     */
    private boolean isAdvancedModeJourney(Journey journey) {
        return NullOrEmptyChecker.allNotNull(journey.getAdvancedMode(), journey.getStationAdvanced());
    }

    /**
     * Builds the text for the train tracker link on timeout and no-connection screens: a mode
     * prefix, origin, destination and time. Example: depart-by 09:15 from AAA to BBB gives dep AAA
     * BBB 0915. Any missing mode, time or station gives the empty string.
     */
    public String getSMSTrainTrackerText() {
        if (journey == null || NullOrEmptyChecker.hasAtleastOneNull(
                journey.getOutwardTimeMode(),
                journey.getOutwardTime(),
                journey.getStationFrom(),
                journey.getStationTo()))
            return "";

        String text = "";

        // First train of day adds no prefix; last train adds arr like arrive-by.
        switch (journey.getOutwardTimeMode()) {
            case ARRIVE_BY:
                text += "arr ";
                break;
            case DEPART_BY:
                text += "dep ";
                break;
            case LAST_TRAIN_OF_DAY:
                text += "arr ";
                break;


        }

        // Group stations use their name without (All Stations), others their CRS code.
        if (journey.getStationFrom().isGroup()) {
            text += journey.getStationFrom().getName().replace(" (All Stations)", "");
        } else text += journey.getStationFrom().getCRS();

        text += " ";
        if (journey.getStationTo().isGroup()) {
            text += journey.getStationTo().getName().replace(" (All Stations)", "");
        } else text += journey.getStationTo().getCRS();

        // First train of day and last train of day append the fixed strings 0230 and 2230 instead
        // of the chosen time.
        if (journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY || journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY) {
            text += DateUtils.getSimpleDateFormat(" HHmm").format(journey.getOutwardTime());
        } else if (journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY) {
            text += " 0230";
        } else if (journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY) {
            text += " 2230";
        }

        return text;
    }

    /**
     * At most one dialog shows at a time. Cancelling it by Back or a tap outside interrupts and
     * forgets the running call, so its listener drops any answer.
     */
    public void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(getActivityFromParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        // During a Go search the cancel also steps Back off the empty results panel.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (currentWebServiceCall != null) {
                    currentWebServiceCall.interrupt();
                    currentWebServiceCall = null;
                }

                if (isGoButtonClikced) {
                    onBackPressed();
                }
            }
        });
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists; an exception from dismiss is caught and the field is
     * then left set.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }


    /**
     * Swaps the ends only when both are set, updating the journey, the fields and the field
     * copies; the old destination is cloned first.
     */
    public void onSwapStationsButtonClick(View view) {
        if (NullOrEmptyChecker.allNotNull(stationFrom, stationTo)) {
            Station temp = (Station) stationTo.clone();
            stationTo = stationFrom;
            stationFrom = temp;
            getJourney().setStationFrom(stationFrom);
            getJourney().setStationTo(stationTo);
            stationToEditText.setText(Utils.cutStationName(stationTo.getName()));
            stationFromEditText.setText(Utils.cutStationName(stationFrom.getName()));

            // Search texts swap too, so each picker reopens with the text that found its station.
            String ts = returnedSearchTextTo;
            returnedSearchTextTo = returnedSearchTextFrom;
            returnedSearchTextFrom = ts;
        }
    }


    /**
     * Needs a push token; without one a toast explains and nothing else happens. Outward plans
     * and, when present, return plans marked as inward are passed with both stations to
     * CreateAlertFragment.
     */
    public void onSetAlertsButtonClick(View view) {
        if (PopupHelper.popupIsShowing()) {
            PopupHelper.acknowledgePopup();
        }
        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onSetAlertsButtonClick();");

        // An empty or missing push token blocks alert creation.
        if (StringUtils.isEmpty(NREApp.getGcmTokenId())) {
            Toast.makeText(getApplicationContext(), "Cannot create alerts. Device not registered to server.", Toast.LENGTH_SHORT).show();
            return;
        }
        getFares().hideFares();
        ArrayList<JourneyPlan> outward = null;
        ArrayList<JourneyPlan> inward = null;
        ArrayList<JourneyPlan> all = null;
        if (resultsList != null && resultsList.getAdapter() != null) {
            // The outward list is cloned so adding return plans does not grow the adapter's own
            // list.
            outward = ((JourneyPlanArrayAdapter) resultsList.getAdapter()).getPlans();
            all = (ArrayList<JourneyPlan>) outward.clone();
            if (resultsInwardList.getAdapter() != null) {
                inward = ((JourneyPlanArrayAdapter) resultsInwardList.getAdapter()).getPlans();
                for (int i = 0; i < inward.size(); i++) {
                    inward.get(i).setIsInward(true);
                }
            }

            if (NullOrEmptyChecker.isNotEmpty(inward)) {
                all.addAll(inward);
            }

            // The alert screen is pushed onto this tab's stack, so Back returns here.
            Fragment fragment = new CreateAlertFragment(0);

            Bundle args = new Bundle();
            args.putSerializable("journeyOrigin", journey.getStationFrom());
            args.putSerializable("journeyDestination", journey.getStationTo());
            args.putSerializable("inputJourneyPlans", all);
            fragment.setArguments(args);

            getActivityInTab().navigateTo(this, fragment);
        }
    }

    /**
     * Same token check; passes only the plan on the details panel, read from the legs adapter.
     */
    public void onSetAlertButtonClick(View view) {
        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onSetAlertButtonClick();");

        if (StringUtils.isEmpty(NREApp.getGcmTokenId())) {
            Toast.makeText(getApplicationContext(), "Cannot create alerts. Device not registered to server.", Toast.LENGTH_SHORT).show();
            return;
        }

        getFares().hideFares();

        ArrayList<JourneyPlan> legsJourney = new ArrayList<JourneyPlan>();

        // Takes the plan from the legs adapter rather than lastSelectedJP.
        JourneyPlan jp = ((JourneyPlanLegsArrayAdapter) journeyPlanList.getAdapter()).getJourneyPlan();
        legsJourney.add(jp);

        Fragment fragment = new CreateAlertFragment(0);

        Bundle args = new Bundle();

        args.putSerializable("inputJourneyPlans", legsJourney);

        fragment.setArguments(args);

        getActivityInTab().navigateTo(this, fragment);
    }

    /**
     * True when the journey has no outward plans or a null list.
     */
    private boolean isResultEmpty() {
        return NullOrEmptyChecker.isEmpty(getJourney().getPlans());
    }


    /**
     * Title follows the first visible panel, or the edit-favourite title whenever Edit was
     * pressed; the tickets button shows on results and hides on the form.
     */
    public void setProperHeaderTitle() {
        if (findViewById(R.id.plannerForm).getVisibility() == View.VISIBLE) {
            setHeaderTitle(!editButtonClicked ? R.string.journey_planner : R.string.edit_favourite);
            getFares().hideTicketsButton();
        } else if (findViewById(R.id.plannerPostcodeResults).getVisibility() == View.VISIBLE) {
            setHeaderTitle(!editButtonClicked ? R.string.postcode_results : R.string.edit_favourite);
        } else if (findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
            setHeaderTitle(!editButtonClicked ? R.string.results : R.string.edit_favourite);
            getFares().showTicketsButton();
        } else if (findViewById(R.id.journeyPlan).getVisibility() == View.VISIBLE) {
            setHeaderTitle(!editButtonClicked ? R.string.journey : R.string.edit_favourite);
        }
    }

    /**
     * Clears the origin from the journey, the field and the field copy, hides the clear button it
     * was given and saves the form.
     */
    public void onClearStationFromButtonClick(View v) {
        journey.setStationFrom(null);
        stationFromEditText.setText("");
        stationFrom = null;
        v.setVisibility(View.GONE);
        onFormStationsChange();
    }

    public void onClearStationToButtonClick(View v) {
        journey.setStationTo(null);
        stationTo = null;
        stationToEditText.setText("");
        v.setVisibility(View.GONE);
        onFormStationsChange();
    }

    /**
     * The via field returns to its placeholder text rather than to empty.
     */
    public void onClearStationAdvancedButtonClick(View v) {
        journey.setStationAdvanced(null);
        stationAdvancedEditText.setText("Station name");
        v.setVisibility(View.GONE);
        onFormStationsChange();
    }
	
	/**
	 * Only from the results panel: enters edit mode and returns to the postcode list when the
	 * results came from one, otherwise to the form.
	 */
	private void onEditButtonClick(View v) {
		if (findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
			editButtonClicked = true;
			mode = MODE_EDIT;
			this.updateGoButtonText();
			getFares().hideFares();
			getFares().hideTicketsButton();
			// The postcode list adapter marks results that came from a postcode row.
			if (nfaResultsList.getAdapter() != null) {
				findViewById(R.id.plannerForm).setVisibility(View.GONE);		
				findViewById(R.id.plannerPostcodeResults).setVisibility(View.VISIBLE);
				this.shownPage = POSTCODE;
				findViewById(R.id.plannerResults).setVisibility(View.GONE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);			
				setProperHeaderTitle();
			}
			else {
				gaTrackLanding();
				this.shownPage = LANDING;
				findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);		
				findViewById(R.id.plannerResults).setVisibility(View.GONE);
				findViewById(R.id.journeyPlan).setVisibility(View.GONE);			
				setProperHeaderTitle();
				this.setJourneyModeFromRadio();
			}
		}
	}
	
	
	
	/**
	 * Copies the checked radios into the journey's time modes; with no radio checked on a side,
	 * that side's mode is left as it was.
	 */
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
		// Return radios follow the same mapping as onCheckedChangedForInwardTimeModeRadioGroup.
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

	/**
	 * Request copy of the outward mode; the earlier and later buttons change it without touching
	 * the journey.
	 */
	public PostcodeJourneyPlanRequest.TimeModeEnum getOutwardMode() {
		return outwardMode;
	}



	/**
	 * Set by gotoResults and gotoPostcodeResults from the journey, and by the step buttons.
	 */
	public void setOutwardMode(PostcodeJourneyPlanRequest.TimeModeEnum outwardMode) {
		this.outwardMode = outwardMode;
	}

	

	public PostcodeJourneyPlanRequest.TimeModeEnum getInwardMode() {
		return inwardMode;
	}



	public void setInwardMode(PostcodeJourneyPlanRequest.TimeModeEnum inwardMode) {
		this.inwardMode = inwardMode;
	}



	/**
	 * The three page-view trackers do nothing when no tracker instance exists.
	 */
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
	

	/**
	 * Ad targeting values for the visible page: none on landing, the plan's values on details,
	 * postcode values on the postcode page, otherwise the journey's stations, dates, times, modes,
	 * class, passengers and railcards.
	 */
	@Override
	public Map<String,String> getExtraValues() {
		// JOURNEY_PLANNER and RESULTS both fall to the default branch.
		switch (shownPage) {
			case LANDING:
				return null;
			case DETAILS:
				return getRefreshDetails();
			case POSTCODE:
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
				// The rtn keys swap the ends: the return starts at the outward destination and
				// ends at the outward origin.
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
				// Class is 1 for first and 2 for every other class.
				vals.put("class", journey.getFareClass().equals(Fare.FareClass.FIRST) ? "1" : "2");
				vals.put("adult", String.valueOf(journey.getFareAdultsCount()));
				vals.put("child", String.valueOf(journey.getFareChildrenCount()));
				vals.put("rc", journey.getAdExtraRailcardCodes());
				return vals;
		}
	}
		
	/**
	 * Values from the plan on the details panel; an empty map when no plan is shown there.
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
	
	/**
	 * Returns the screen to an empty form: stations cleared, advanced options closed, railcards
	 * removed, outward now and depart-by, no return, fares reset, normal mode and an empty cache.
	 */
	@Override
	public void coldStart() {
		super.coldStart();
		findViewById(R.id.plannerForm).setVisibility(View.VISIBLE);		
		findViewById(R.id.plannerResults).setVisibility(View.GONE);
		findViewById(R.id.journeyPlan).setVisibility(View.GONE);	
		findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
		
		// Passing the clear buttons lets the same handlers hide them.
		onClearStationFromButtonClick((ImageView) findViewById(R.id.clearStationFromButton));
		onClearStationToButtonClick((ImageView) findViewById(R.id.clearStationToButton));			
		
		((LinearLayout) findViewById(R.id.advancedOptionsForm)).setVisibility(View.GONE);		
		((Button) findViewById(R.id.textAdvancedOptions)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_navy, 0, 0, 0);
		this.stationAdvancedEditText.setText("Station name");
		
		journey.setAdvancedMode(null);
		journey.setStationAdvanced(null);
		// A new list, so the railcards of the previous journey do not carry over.
		journey.setRailcards(new ArrayList<>());
		// A new journey, unticked: the favourite box must not act on the last journey's id and state.
		journey.setId(null);
		journey.setFavourite(false);
		isFavouriteChecked = false;
		((CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney)).setChecked(false);
		
		((Spinner) findViewById(R.id.advancedModeSpinner)).setSelection(0);	
		
		// Checking depart-by fires the outward mode listener, which writes the mode and saves.
		this.outwardTimeModeRadioGroup.check(R.id.outwardDepartingRadioButton);
		this.setOutwardTimeModeNow();
		this.displayTimeEditText(true);
		
		this.onRemoveReturnJourneyButtonClick(null);
		
		// The fares part resets its own spinners and basket.
		getFares().resetFareOptions();
		
		setProperHeaderTitle();
		this.gaTrackLanding();
		((Button)findViewById(R.id.goButton)).setText(R.string.go);
		this.mode = MODE_NORMAL;
		
		// Stored pages belong to the previous journey.
		this.clearCache();
	}
	
	
	/**
	 * Alerts are allowed when at least one plan has a train leg and both its end stations have an
	 * id; any other case disables the button.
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
	 * Same rule for one plan: enabled when a train leg exists and both end stations have an id.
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
	
	/**
	 * Updates the hints and spoken descriptions of the three station fields, e.g. the origin is
	 * read as its name, a dash and the departing label, then saves the form.
	 */
	public void onFormStationsChange() {
		updateStationEditTextHints();
		stationFromEditText.setContentDescription((journey.getStationFrom() != null ? journey.getStationFrom().getName() + " - " : "") + getString(R.string.journey_departing));
		stationToEditText.setContentDescription((journey.getStationTo() != null ? journey.getStationTo().getName() + " - " : "") + getString(R.string.journey_arriving));
		stationAdvancedEditText.setContentDescription((journey.getStationAdvanced() != null ? journey.getStationAdvanced().getName() + " - " : "")+ getString(R.string.journey_intermediate));		
		customSaveState();
	}             
	/**
	 * Spoken descriptions use the field's shown text followed by the date label; with no time only
	 * the label is read.
	 */
	public void onFormDatesChange() {		
		outwardTimeEditText.setContentDescription((journey.getOutwardTime() != null ? outwardTimeEditText.getText() + ". " : "") + getString(R.string.journey_outward_date));
		inwardTimeEditText.setContentDescription((journey.getInwardTime() != null ? inwardTimeEditText.getText() + ". " : "") + getString(R.string.journey_inward_date));		
	}	
	
	/**
	 * The fares part of the tab's JourneyPlannerActivity, or null when the fragment is not in a
	 * tab; most callers use the result without checking.
	 */
	public JourneyPlannerFares getFares() {
		if (this.getActivityInTab() == null) {
			return null;
		}
		JourneyPlannerActivity jpa = (JourneyPlannerActivity) this.getActivityInTab();
		return jpa.getFares();
	}
	
	/**
	 * Runs when the observed journey notifies. An empty end gets placeholder text in the
	 * empty-field colour and loses its clear button; a set end gets the standard colour and its
	 * clear button, with its text left as it is. Ends by saving through onFormStationsChange.
	 */
	@Override
	public void update(Observable observable, Object data) {

		if (journey.getStationFrom() != null) {					
			stationFromEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.standard));			
			this.findViewById(R.id.clearStationFromButton).setVisibility(View.VISIBLE);
		}
		else {			
			// The placeholder is written as text, not as a hint.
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
	
	/**
	 * All four refresh buttons show the same formatted last-updated time.
	 */
	public void lastUpdatedRefresh() {	
		String lastUpdated = NREApp.formatLastUpdated(this.journey.getLastUpdated());			
		((Button) findViewById(R.id.refreshJourneyButton)).setText(lastUpdated);
		((Button) findViewById(R.id.refreshJourneyButton2)).setText(lastUpdated);
		((Button) findViewById(R.id.refreshJourneyButton3)).setText(lastUpdated);
		((Button) findViewById(R.id.refreshJourneyButton4)).setText(lastUpdated);
		// Scheduling the next redraw here keeps the 10-second loop running until onPause removes
		// the message.
		lastUpdatedHandler.sleep(DELAY_MILLIS_FOR_10_SEC);		
	}	
	
	
	/**
	 * With a return, two headers show the outward and return times and the single line is hidden;
	 * without one, the single line shows the outward time.
	 */
	public void showJourneyResultsDates() {
		TextView outwardDelayedDisruptedText = (TextView) findViewById(R.id.resultsTravellingOnText);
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
	 * Prepares a postcode search: copies the form times and modes into the request fields, clears
	 * plans, shows the postcode panel with both ends and times, hides the nearest stations until
	 * results arrive and starts the call.
	 */
	private void gotoPostcodeResults() {
		HandoffSearchCriteriaHelper.setSearchCriteriaUsingJourney(journey);
		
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

		// Plans are cleared so a row pick later fills them from pcjpPlanResults.
		journey.setPlans(null);
		journey.setInwardPlans(null);
		gaTrackResults();
		this.shownPage = POSTCODE;
		findViewById(R.id.plannerForm).setVisibility(View.GONE);		
		findViewById(R.id.plannerPostcodeResults).setVisibility(View.VISIBLE);
		findViewById(R.id.plannerResults).setVisibility(View.GONE);
		findViewById(R.id.journeyPlan).setVisibility(View.GONE);			
		setProperHeaderTitle();
		
		
		TextView stationText = (TextView) findViewById(R.id.postcodeResultsStationFromText);				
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
		
		// The dialog shows here; getPostcodeJourneyPlan does not show one itself.
		showProgressDialog();
		this.moreStationsButton.setVisibility(View.GONE);
		this.nearestStationsList.setVisibility(View.GONE);
		this.nearestStationsList.setAdapter(null);
		currentWebServiceCall = getPostcodeJourneyPlan(true).execute("go baby!");
	}
	
	/**
	 * Builds the postcode request with the station at the other end; originPostcode records which
	 * side was the postcode. With revalidationOnly and a chosen class it adds fares, passengers
	 * and railcards, merged by code as in the realtime request. Throws when neither end is a
	 * postcode.
	 */
	private NREWebService getPostcodeJourneyPlan(boolean revalidationOnly)
	{
		pcjpPlanResults = null;
        
		pcjpRequest = new PostcodeJourneyPlanRequest();
		
		// The postcode is sent upper-cased.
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
			throw new IllegalAccessError("None of stations are in postcode mode.");
		}
		
		pcjpRequest.setOutwardTime(this.getOutwardTime());
		pcjpRequest.setOutwardTimeMode(getOutwardMode());
		pcjpRequest.setInwardTime(this.getInwardTime());
		pcjpRequest.setInwardTimeMode(getInwardMode());
		
		
		// The bad-search retry passes false, so its request carries no fare data.
		if(revalidationOnly && journey.getFareClass() != null)
		{
			pcjpRequest.setFareClass(journey.getFareClass());
			pcjpRequest.setAdult(journey.getFareAdultsCount());
			pcjpRequest.setChild(journey.getFareChildrenCount());
			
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
						pcjpRequest.getRailcard().get(index).count++;
					}
				}
			}
		}
		
		return new JourneyPlannerWebService(new JniInterface()).getPostcodeJourneyPlan(pcjpRequest, gpjprl);
	}
	
	private void updateStationEditTextHints()
	{
		// A postcode is only allowed at one end of the journey
		if(this.stationFrom == null)
		{
			// Hints change only for empty fields; a postcode at the other end limits this one to a
			// station.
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
	
	/**
	 * True when either end is a postcode; decides which planner the Try again buttons repeat.
	 */
	private boolean isPCJP()
	{
		return (this.stationFrom != null && this.stationFrom.isPostcodeMode())
				|| (this.stationTo != null && this.stationTo.isPostcodeMode());
	}
	
	/**
	 * Ad values for the postcode page: only the station end is sent, as destination when the
	 * origin is the postcode and as origin otherwise, plus the request's outward date and time,
	 * the return date and time when set, and passenger data.
	 */
	public HashMap<String, String> adRefreshPostcodeResults()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		
		// Field copies decide which end is the postcode.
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
		
		if(getInwardTime() != null)
		{
			params.put("rtndd", dayFormat.format(getInwardTime()));
			params.put("rtnmm", monthFormat.format(getInwardTime()));
			params.put("rtnyyyy", yearFormat.format(getInwardTime()));
			params.put("rtnti", timeFormat.format(getInwardTime()));
		}
		
		params.put("svc", journey.getAdExtraTimeModes());
		params.put("class", journey.getFareClass().equals(Fare.FareClass.FIRST) ? "1" : "2");
		params.put("adult", String.valueOf(journey.getFareAdultsCount()));
		params.put("child", String.valueOf(journey.getFareChildrenCount()));
		params.put("rc", journey.getAdExtraRailcardCodes());
		
		return params;
	}
	
	/**
	 * The edit button shows only while editing a journey that is a favourite.
	 */
	private void updateEditButtonVisibility()
	{
		if(isFavouriteChecked && mode == MODE_EDIT) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Save and go replaces Go while editing a journey that is a favourite.
	 */
	private void updateGoButtonText()
	{
		boolean isFavouriteChecked = journey.isFavourite();
		
		final Button go = (Button)findViewById(R.id.goButton);
		go.setText( (isFavouriteChecked && mode == MODE_EDIT) ? R.string.save_and_go : R.string.go);
	}
	
	/**
	 * Ticks the box when the current journey's id equals the id of one of the journeys
	 * getJourneys(true) returns.
	 */
	private void updateFavCheckBoxIcon()
	{
		Journey[] journeys = NREApp.getDatabase().getJourneys(true);
		isFavouriteChecked = false;
		for(Journey j : journeys)
		{
			// A current journey without id matches none, since equals(null) is false.
			if (j.getId().equals(this.getJourney().getId()))
			{
				isFavouriteChecked = true;
				break;
			}
		}
		CheckBox checkBox = (CheckBox)findViewById(R.id.isFavouriteCheckBoxJourney);
		checkBox.setChecked(isFavouriteChecked);
	}

	/**
	 * Writes the form to shared preferences: station CRS codes, advanced spinner position, radio
	 * ids, times in milliseconds, return visibility and fare spinner positions, with -1 (or the
	 * text -1 for stations) for unset. Skipped while waitForSave is set, which customLoadState
	 * uses so listeners do not save a half-restored form.
	 */
	public void customSaveState() 
	{
		if(this.waitForSave)
		{
			return;
		}
		
		// On the first save of this instance, a set restore-needed flag is cleared instead of
		// saving, so the stored form is left as it was.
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
		
		// Every save writes the whole form, not only the changed value.
		SharedPreferences.Editor prefsEditor = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE).edit();

		// Stations are stored by CRS and looked up again on load.
		String stationTO = this.journey.getStationTo() != null ? this.journey
				.getStationTo().getCRS() : "-1";
		String stationFROM = this.journey.getStationFrom() != null ? this.journey
				.getStationFrom().getCRS() : "-1";
		String stationADVANCED = this.journey.getStationAdvanced() != null ? this.journey
				.getStationAdvanced().getCRS() : "-1";

		int advancedModePosition = ((Spinner) findViewById(R.id.advancedModeSpinner))
				.getSelectedItemPosition();

		// Radio ids are the checked view ids, -1 when none is checked.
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

		// Fare values are -1 when the fares part or its spinner is not there.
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
		// commit writes before returning.
		prefsEditor.commit();

		// Marks the stored form as one that needs restoring.
		NREApp.markJourneyPlannerSaveProtectionNeedsRestore(true);

		return;
	}

	/**
	 * Restores the form stored by customSaveState when the SAVED_JP_SAVE_PROTECTION flag is set.
	 * Stations come first, destination, origin, via, and a code that no longer gives a valid
	 * station stops the restore with every station cleared. Otherwise modes, times, the return
	 * block and fare spinners follow, and the form is saved once at the end.
	 */
	private void customLoadState() 
	{
		// Blocks the saves that radio and spinner changes below would trigger.
		this.waitForSave = true;

		boolean isSaved = NREApp.getAppContext()
				.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getBoolean("SAVED_JP_SAVE_PROTECTION", false);
		
		// Without the flag nothing is restored and saving is allowed again.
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
		
		if(stationTO.compareToIgnoreCase("-1") != 0)
		{
			// Station.isValid decides whether the stored code still gives a usable station.
			Station s = NREApp.getDatabase().getStationFromCRS(stationTO);

			
			if(Station.isValid(s))
			{
				this.stationTo = s;
				this.journey.setStationTo(this.stationTo);
				this.stationToEditText.setText(Utils.cutStationName(stationTo.getName()));
			}
			else
			{
				dataProblem = true;				
			}
		}

		if(stationFROM.compareToIgnoreCase("-1") != 0)
		{
			Station s = NREApp.getDatabase().getStationFromCRS(stationFROM);
			
			
			// The origin is restored only when the destination restored without a problem.
			if(! dataProblem && Station.isValid(s))
			{
				this.stationFrom = s;
				this.journey.setStationFrom(this.stationFrom);
				this.stationFromEditText.setText(Utils.cutStationName(stationFrom.getName()));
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
		
		// One bad station clears all three and closes the advanced block, and nothing else is
		// restored.
		if(dataProblem)
		{
			this.waitForSave = false;
			
			this.stationTo = null;
			this.stationFrom = null;
			this.journey.setStationTo(this.stationTo);
			this.journey.setStationFrom(this.stationFrom);
			this.journey.setStationAdvanced(null);
			this.stationToEditText.setText("");
			this.stationFromEditText.setText("");
			this.stationAdvancedEditText.setText("");

			findViewById(R.id.advancedOptionsForm).setVisibility(View.GONE);
			final Button advOptionsButton = (Button) findViewById(R.id.textAdvancedOptions);
			advOptionsButton.setBackgroundResource(R.drawable.rounded_lightblue_bottom_button);
			advOptionsButton.setText(getString(R.string.advanced_options));
			
			return;
		}
		
		// The stored spinner position maps to the advanced mode by ordinal, as in the spinner
		// listener.
		if(advancedModePosition > -1)
		{
			Spinner advancedModeSpinner = (Spinner)findViewById(R.id.advancedModeSpinner);			
			advancedModeSpinner.setSelection(advancedModePosition);
			this.setAdvanceModeOnJourney(advancedModeSpinner.getSelectedItemPosition());
		}
		
		// Saved radio ids are view ids; checking one runs the mode listener.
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
		
		// Opening the return block sets a default return from the outward time; a stored return
		// time below then replaces it.
		if(returnJourneyVisible)
		{
			((LinearLayout) findViewById(R.id.returnJourneyBox)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.addReturnJourneyButton)).setVisibility(View.GONE);
			
			this.setInwardTimeModeNow();
			
			this.displayTimeEditText(false);
		}
		
		if(inwardSelectedMode > -1)
		{
			((RadioGroup) findViewById(R.id.inwardTimeModeRadioGroup)).check(inwardSelectedMode);
		}
		
		// Only a stored return time replaces the default set above.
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
			// The class spinner position is used as the FareClass ordinal, so the spinner and the
			// enum must list classes in the same order.
			this.getJourney().setFareClass(Fare.FareClass.values()[fareClass]);
			this.getFares().invalidateBasketView();
		}
		
		if(fareAdultsCount > -1)
		{
			this.getFares().setSelectionFareOptionAdultCountSpinner(fareAdultsCount);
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
		
		// Restore finished, so the flag no longer asks for one.
		NREApp.markJourneyPlannerSaveProtectionNeedsRestore(false);		
		
		this.waitForSave = false;
		// Saves the restored form once the saves are allowed again.
		this.customSaveState();
	}
	
	
	/**
	 * Handles the two bicycle buttons of the details panel, each tracked as an event first.
	 */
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

				// Empty strings are passed when the journey lacks an end.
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

	/**
	 * Turns a postcode planner answer into the postcode list: one row per candidate station pair
	 * showing its cheapest outward plan, sorted by distance, plus a hidden list of further nearest
	 * stations.
	 */
	private class GetPostcodeJourneyPlanResultListener implements NREWebService.WebServiceResultListener {
		@Override
		public void onWebServiceResult(Object result) {
			Logger.v(GetPostcodeJourneyPlanResultListener.class.getSimpleName(), "onWebServiceResult");
			// The call is over, so its reference is cleared before any retry sets a new one.
			currentWebServiceCall = null;
			PostcodeJourneyPlanResult postcodeJPResult = (PostcodeJourneyPlanResult) result;
			pcjpPlanResults = postcodeJPResult != null ? postcodeJPResult.planResults : null;
			// A bad search is retried once without fares; a second bad search is treated as no
			// result.
			if ((postcodeJPResult != null)
					&& (postcodeJPResult.response.equals(NREWebService.ResponseEnum.JourneyPlanBadSearchStatus))) {
				// Retry once without requesting fares
				if (badSearchCount == 0) {
					badSearchCount++;
					currentWebServiceCall = getPostcodeJourneyPlan(false).execute("don't request fares this time");
					return;
				} else {
					postcodeJPResult = null;
				}
			}
			// Reset after any answer that is not retried, so the next search gets its own retry.
			badSearchCount = 0;
			if ((postcodeJPResult == null) || (postcodeJPResult.planResults == null)) {
				hideProgressDialog();
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noresults);
				startActivityForResult(intent, REQUEST_CODE_NO_RESULTS);
			} else {
				// Fills station data from the database and removes fares from cancelled or broken
				// plans in every group.
				for (RealtimeJourneyPlanResult jpPlanResult : pcjpPlanResults) {
					for (JourneyPlan jp : jpPlanResult.outwardJourneyPlans) {
						NREApp.getDatabase().loadStation(jp.getFromStation());
						NREApp.getDatabase().loadStation(jp.getToStation());
						if ((jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.CANCELLED))
								|| (jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.BROKEN))) {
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
				// i counts every group, including one without outward plans, so a row's journey
				// index points at its group in pcjpPlanResults.
				int i = 0;
				ArrayList<JourneyPlan> jpPlans = new ArrayList<JourneyPlan>();
				Journey jp = new Journey();
				for (RealtimeJourneyPlanResult jpPlanResult : pcjpPlanResults) {
					jp.setPlans(jpPlanResult.outwardJourneyPlans);
					jp.setInwardPlans(jpPlanResult.inwardJourneyPlans);
					int cheapestIndex = -1;
					int chosenPrice = 0;
					// With return plans the cheaper of a return fare and two singles wins.
					// Example: singles 1200 + 1300 = 2500 against a return of 2300: the return
					// plan index and 2300 are used. A return price of 0 means no return fare was
					// found, and the singles are used.
					if (NullOrEmptyChecker.isNotEmpty(jp.getInwardPlans())) {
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
							// getCheapestOutwardPlanId(false) is the call paired with return
							// fares.
							if (returnCheapestIndex >= 0) {
								cheapestIndex = returnCheapestIndex;
								chosenPrice = cheapestReturnPrice;
							} else {
								cheapestIndex = 0;
							}
						} else if (cheapestIndex >= 0) {
							chosenPrice = singleToTotalPrice;
						} else {
							cheapestIndex = 0;
						}
					} else {
						// Outward only: the cheapest single, or the first plan with price 0 when
						// none has a fare.
						cheapestIndex = jp.getCheapestOutwardPlanId(true);
						if (cheapestIndex >= 0) {
							chosenPrice = jp.getPlans().get(cheapestIndex)
									.getChosenSingleFare(journey.getFareClass()).getTotalPrice();
						} else {
							cheapestIndex = 0;
						}
					}
					// A group with no outward plans produces no row.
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
				// Nearest stations are ordered by distance; a station that is already an end of a
				// row passes its distance to that row's station and is taken out of the further
				// list. What remains shows behind More stations.
				Collections.sort(postcodeJPResult.nearestStations, new Station.StationDistanceComparator());
				if (postcodeJPResult.nearestStations.size() > 0) {
					ArrayList<Station> nearbyStations = new ArrayList<Station>();
					for (Station nearbyStation : postcodeJPResult.nearestStations) {
						NREApp.getDatabase().loadStation(nearbyStation);
						// Distance is scaled by 1000, e.g. 1.2 becomes 1200.0.
						nearbyStation.setDistance(nearbyStation.getDistance() * 1000.0);
						for (JourneyPlan jplan : jpPlans) {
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
					// removeAll also takes out a station added more than once for several rows.
					if (nearbyStations.size() > 0) {
						postcodeJPResult.nearestStations.removeAll(nearbyStations);
					}
					JourneyPlanNearestStationsAdapter sAdapter = new JourneyPlanNearestStationsAdapter(
							getApplicationContext(),
							R.layout.getmehome_neareststations_listrow,
							postcodeJPResult.nearestStations);
					moreStationsButton.setVisibility(View.VISIBLE);
					nearestStationsList.setVisibility(View.GONE);
					nearestStationsList.setAdapter(sAdapter);
					NREApp.setListViewHeightBasedOnChildren(nearestStationsList);
				} else {
					nearestStationsList.setAdapter(null);
				}
				// Rows are sorted by the distance of their station at the postcode end.
				if (stationFrom.isPostcodeMode()) {
					Collections.sort(jpPlans, new JourneyPlan.DistanceFromStationComparator());
				} else {
					Collections.sort(jpPlans, new JourneyPlan.DistanceToStationComparator());
				}
				if (jpPlans.size() > 0) {
					// The adapter gets the postcode end and whether it is the origin.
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
					NREApp.setListViewHeightBasedOnChildren(nfaResultsList);
				}
				hideProgressDialog();
			}
		}

		/**
		 * Maps the failure to a helper screen: no internet and other IO errors open the
		 * no-connection screen, service faults the no-results screen with the fault text, anything
		 * else the no-results screen.
		 */
		@Override
		public void onWebServiceException(Exception e) {
			currentWebServiceCall = null;
			try {
				NREWebService.rethrow(e);
			} catch (NoInternetException connE) {
				Logger.d(GetPostcodeJourneyPlanResultListener.class.getName(), "Cannot get PostcodeJourneyPlan", connE);
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);
			} catch (NREWebServiceFaultException nrews) {
				Logger.d(GetPostcodeJourneyPlanResultListener.class.getName(), "Cannot get PostcodeJourneyPlan "
						+ nrews.getMessage());
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noresults);
				intent.putExtra("message", nrews.faultstring);
				startActivityForResult(intent, REQUEST_CODE_NO_RESULTS);
			} catch (IOException ioe) {
				Logger.d(GetPostcodeJourneyPlanResultListener.class.getName(), "Cannot get PostcodeJourneyPlan "
						+ ioe.getMessage());
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);
			} catch (Exception e2) {
				Logger.d(GetPostcodeJourneyPlanResultListener.class.getName(), "Cannot get PostcodeJourneyPlan "
						+ e2.getMessage());
				Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noresults);
				startActivityForResult(intent, REQUEST_CODE_NO_RESULTS);
			}
			hideProgressDialog();
		}
	}

	/**
	 * Collects what the other services screen needs for the checked outward row: stations, date,
	 * fare codes and route, passengers, enquiry class, basket total and railcard fares. Returns
	 * null when no row is checked; a chosen single fare for the journey's class must exist.
	 */
	private ExtendedJourneyPlanner constructExtendedJourneyPlanner() {
		ExtendedJourneyPlanner output = new ExtendedJourneyPlanner();

		// The checked position comes from the outward list only.
		int selectedItemPosition = resultsList.getCheckedItemPosition();
		if (selectedItemPosition < 0) {
			return null;
		}

		JourneyPlanArrayAdapter adapter = ((JourneyPlanArrayAdapter) resultsList.getAdapter());
		JourneyPlan journeyPlan = adapter.getPlans().get(selectedItemPosition);
		// Station fields are filled only for an outward plan.
		if (!journeyPlan.getIsInward()) {
			Station fromStation = journeyPlan.getFromStation();
			if (fromStation != null) {
				output.setDepartureCRS(fromStation.getCRS());
				// This origin NLC is replaced further down by the fare's own origin NLC.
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
		output.setOutwardSearchDate(new DateTime(departure).toString("yyyy-MM-dd", Locale.UK));

		Fare chosenSingleFare = journeyPlan.getChosenSingleFare(journey.getFareClass());

		output.setFareDestination(chosenSingleFare.getDestinationNlc());
		output.setFareOrigin(chosenSingleFare.getOriginNLC());
		// An empty default string for the fare class is sent as STANDARD; other classes send their
		// toString().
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
		// The basket's total, which Buy now on the other services screen hands off.
		output.setTotalFare(Integer.toString(getFares().getFareBasket().getTotalDiscountPrice()));

		// Railcard fares come from the fares part.
		output.setRailcardFares(getFares().getRailCardFares());
		return output;
	}

	/**
	 * Does nothing unless the activity listens for other services and a row is checked.
	 */
	public void onOtherServicesClicked() {
		if (parentActivity instanceof OtherServicesClickListener) {
			ExtendedJourneyPlanner ejp = constructExtendedJourneyPlanner();
			if (ejp != null) {
				((OtherServicesClickListener) this.parentActivity).onOtherServicesClicked(ejp);
			}
		}
	}

	/**
	 * The result lists are handed out to the fares part together with their click listeners.
	 */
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

	/**
	 * Replaces the journey without adding this fragment as observer or refreshing any control.
	 */
	public void setJourney(Journey j) {
		journey = j;
	}


	/**
	 * Handles realtime planner answers: drops those for a cancelled call, retries a bad search
	 * once without fares, fills the lists and moves the page caches, then completes a pending
	 * favourite and sets the check box.
	 */
	private class JourneyPlannerResultListener implements NREWebService.WebServiceResultListener {

		@Override
		public void onWebServiceResult(Object result) {
			isGoButtonClikced = false;
			shownPage = RESULTS;

			Logger.v(JourneyPlannerResultListener.class.getSimpleName(),
					"onWebServiceResult");
			// A null reference means the call was cancelled, so its answer is dropped.
			if (null == currentWebServiceCall) {
				Logger.v(JourneyPlannerResultListener.class.getSimpleName(),
						"interrupted web service call");
				return;
			}

			RealtimeJourneyPlanResult journeyPlanResult = (RealtimeJourneyPlanResult) result;
			if (journeyPlanResult != null
					&& journeyPlanResult.response
							.equals(NREWebService.ResponseEnum.JourneyPlanBadSearchStatus)) {
				// The first bad search of a run is repeated without fares; the next one is treated
				// as no result.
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
			// Reset after any answer that is not retried.
			badSearchCount = 0;

			if (journeyPlanResult == null) {
				hideProgressDialog();
				// start error and helper result activity.
				Intent helperActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helperActivity.putExtra("layoutId", R.layout.helpermessage_noresults);
				startActivityForResult(helperActivity, REQUEST_CODE_NO_RESULTS);
				return;
			} else {
				NREDatabase db = NREApp.getDatabase();
				ArrayList<JourneyPlan> outwardJourneys = journeyPlanResult.outwardJourneyPlans;
				if (outwardJourneys != null) {
					for (JourneyPlan jp : outwardJourneys) {
						db.loadStationByCRS(jp.getFromStation());
						db.loadStationByCRS(jp.getToStation());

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
						// Return plans take their overnight flag from the journey.
						jp.setOvernight(journey.isOvernight());

						if( jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.CANCELLED)
								|| jp.getRealtimeClassification().equals(JourneyPlan.RealtimeClassification.BROKEN)) {
								jp.getFares().clear();
							}
					}
				}

				// Lists and caches change only when outward plans came back.
				if (journeyPlanResult != null
						&& NullOrEmptyChecker.isNotEmpty(journeyPlanResult
								.outwardJourneyPlans)) {

					getJourney().setPlans(journeyPlanResult.outwardJourneyPlans);
					getJourney().setInwardPlans(journeyPlanResult.inwardJourneyPlans); //this might be empty
					getJourney().setLastUpdated(journeyPlanResult.generatedTime);
					
					updateResultScreen();

					// initialise the cache on the first result, otherwise move the cache index
					try{
						int cachePopulated;
						// The first answer after clearCache is stored at index 0 on each side;
						// later answers are compared with the page at the current index.
						boolean withReturn = !getJourney().getInwardPlans().isEmpty();

						if(withReturn){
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

						// Later answers move the index one step and store a page.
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
									// A first outward departure later than the stored page's means
									// a later page: index up and store; earlier means index down.
									// Example: stored 09:00, new first 10:10, cacheIdxOutward 0
									// becomes 1.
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
								// The return side moves the same way, but if the outward side
								// already moved in this answer both caches are cleared, since such
								// a page would hold two moves at once.
								Date currentFirstInTime = getJourney().getInwardPlans().get(0).getDeparture();
								if(currentFirstInTime.compareTo(lastSelectedInTime) > 0){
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
						// Cache failures, such as a missing page or an empty plan list, are caught
						// so the results stay on screen.
						if(cacheInternalDebug) Logger.e(JourneyPlannerResultListener.class.getSimpleName(), Log.getStackTraceString(ex));
					}
					// The step is finished whatever the cache did.
					cacheMoveDirection = CacheMoveDirection.NOOP;
				}
				else {
					// show error and helper result activity.
					Intent nonResultActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
					nonResultActivity.putExtra("layoutId", R.layout.helpermessage_noresults);
					// The service's responseDetails is shown as the message when no outward plans
					// came back.
					nonResultActivity.putExtra("message", journeyPlanResult.responseDetails);
					startActivityForResult(nonResultActivity, REQUEST_CODE_NO_RESULTS);
				}
			}

			hideProgressDialog();
			currentWebServiceCall = null;

			// Completes a favourite edit started in gotoResults.
			if (resaveFavouriteNeeded) {
				setFavourite(true);
				resaveFavouriteNeeded = false;
			}

			// The check box follows the database after each answer.
			updateFavCheckBoxIcon();
		}

		/**
		 * Timeout shows the default help screen with a train tracker link, an interrupted read
		 * shows nothing, no internet and other IO errors the no-connection screen with the link, a
		 * service fault the no-results screen with its text, anything else the no-results screen.
		 */
		@Override
		public void onWebServiceException(Exception exception) {
			hideProgressDialog();

			isGoButtonClikced = false;
			cacheMoveDirection = CacheMoveDirection.NOOP;

			// The dialog is closed before this check, so a cancelled call still leaves no dialog
			// behind.
			if (null == currentWebServiceCall) {
				Logger.v(JourneyPlannerResultListener.class.getSimpleName(),
						"interrupted web service call");
				return;
			}

			String message = "Cannot get RealtimeJourneyPlan ";
			try {
				NREWebService.rethrow(exception);
			} catch (SocketTimeoutException e) { 
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// show error/help page with train tracker link
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_default);
				helpActivity.putExtra("showTrainTracker", true);
				helpActivity.putExtra("smsTrainTrackerText", getSMSTrainTrackerText());
				// Request code 7 is REQUEST_CODE_NO_CONNECTION, so its Back and Try again buttons
				// act as for the no-connection screen.
				startActivityForResult(helpActivity, 7);
			} catch (InterruptedIOException e) {
				// An interrupted read opens no screen.
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// no help page shown
			} catch (NoInternetException e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// show error/help page with alternative actions
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_noconnection);
				helpActivity.putExtra("showTrainTracker", true);
				helpActivity.putExtra("smsTrainTrackerText", getSMSTrainTrackerText());
				startActivityForResult(helpActivity, REQUEST_CODE_NO_CONNECTION);
			} catch (NREWebServiceFaultException e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// show error and helper result activity.
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_noresults);
				helpActivity.putExtra("message", e.faultstring);
				startActivityForResult(helpActivity, REQUEST_CODE_NO_RESULTS);
			} catch (IOException e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message +  e.getMessage());
				// show no-connection help page with train tracker link
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_noconnection);
				helpActivity.putExtra("showTrainTracker", true);
				helpActivity.putExtra("smsTrainTrackerText", getSMSTrainTrackerText());
				startActivityForResult(helpActivity, REQUEST_CODE_NO_CONNECTION);
			} catch (Exception e) {
				Logger.d(JourneyPlannerResultListener.class.getName(), message
						+  e.getMessage());
				// show error and helper result activity.
				Intent helpActivity = new Intent(getApplicationContext(), HelperMessageActivity.class);
				helpActivity.putExtra("layoutId", R.layout.helpermessage_noresults);
				startActivityForResult(helpActivity, REQUEST_CODE_NO_RESULTS);
			}

			currentWebServiceCall = null;
		}
	}

    /**
     * Opens the service details of the tapped leg with the plan, leg index, class, passengers,
     * railcard codes and, when set, the destination.
     */
    private class JourneyPlanListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
            Fragment fragment;
            fragment = new ServiceDetailsFragment();
            final Bundle args = new Bundle();
            args.putSerializable("inputJourneyPlan",
                    ((JourneyPlanLegsArrayAdapter) journeyPlanList.getAdapter()).getJourneyPlan());
            // The tapped row's position is the leg's index within the plan.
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

            if (journey.getStationTo() != null) {
                args.putSerializable("journeyPlannerFilterStation", journey.getStationTo());
            }
            fragment.setArguments(args);
            getActivityInTab().navigateTo(JourneyPlannerFragment.this, fragment);
        }

    }

    /**
     * Handles the cycle policy answer: failures open the matching error screen, and a result is
     * matched to the plan's legs before the restrictions screen opens.
     */
    protected class GetJourneyPolicyResultListener implements NREWebService.WebServiceResultListener {

        /**
         * Timeout and other exceptions open the no-cycling screen, no internet and IO errors the
         * no-connection screen, service faults the default screen with the fault text; an
         * interrupted read opens none.
         */
        @Override
        public void onWebServiceException(Exception e) {
            hideProgressDialog();
            // A null reference means the call was cancelled, so nothing is shown.
            if (currentWebServiceCall == null) {
                Logger.v(GetJourneyPolicyResultListener.class.getSimpleName(),
                        "interrupted web service call");
                return;
            }
            try {
                NREWebService.rethrow(e);
            } catch (SocketTimeoutException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
                startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
            } catch (InterruptedIOException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());
            } catch (NoInternetException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());

                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
            } catch (NREWebServiceFaultException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());

                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_default);
                intent.putExtra("message", f.faultstring);
                startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
            } catch (IOException f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());

                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
                startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
            } catch (Exception f) {
                Logger.d(GetJourneyPolicyResultListener.class.getName(),
                        "Cannot get getJourneyCyclePolicies " + f.getMessage());

                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
                startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
            }

            currentWebServiceCall = null;
        }

        @Override
        public void onWebServiceResult(Object result) {
            // A cancelled call's answer is dropped.
            if (currentWebServiceCall == null) {
                Logger.v(GetJourneyPolicyResultListener.class.getSimpleName(),
                        "interrupted web service call");
                return;
            }
            JourneyCyclePolicyResult policies = ((JourneyCyclePolicyResult) result);

            // Cleared before the result is used, so a new call may start from the next screen.
            currentWebServiceCall = null;

            if (policies == null) {
                hideProgressDialog();
                Intent intent = new Intent(getApplicationContext(), HelperMessageActivity.class);
                intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
                startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
                return;
            }

            hideProgressDialog();
            // Policies are reordered to follow the plan's legs before the restrictions screen
            // opens.
            policies.setJourneyCyclePolicyInfoList(createCombinedJourneyCyclePolicyInfoList(policies));
            launchCyclingRestrictionsFragment(policies,
                    lastSelectedJP.getFromStation(),
                    lastSelectedJP.getToStation());
        }

    }

    /**
     * Runs when the outward fade-out ends: moves the outward index down, makes the cached page the
     * journey without searching, rebuilds the outward list, fades it in and refreshes visible
     * fares.
     */
    class doSeeEarlierAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        /**
         * The index changes here, after the fade-out, so the list changes only once it is
         * invisible.
         */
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

            AnimationSet aSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
            alphaAnimation.setDuration(CACHE_ANIMATION_DURATION);
            aSet.addAnimation(alphaAnimation);
            resultsList.startAnimation(aSet);

            cacheRefreshFares();
        }
    }

    /**
     * Same as the earlier listener with the outward index moved up.
     */
    class doSeeLaterAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        /**
         * The index moves up after the fade-out, then the page at the new index is loaded.
         */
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
            alphaAnimation.setDuration(CACHE_ANIMATION_DURATION);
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
         * Moves the return index down, loads that page as the journey, rebuilds the return list
         * and fades it in.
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
            alphaAnimation.setDuration(CACHE_ANIMATION_DURATION);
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
         * Moves the return index up, loads that page as the journey, rebuilds the return list and
         * fades it in.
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
            alphaAnimation.setDuration(CACHE_ANIMATION_DURATION);
            aSet.addAnimation(alphaAnimation);
            resultsInwardList.startAnimation(aSet);
            cacheRefreshFares();
        }
    }
    
}

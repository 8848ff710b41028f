package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.RealtimeEnquiryType;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.TimeModeEnum;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanResult;
import uk.co.dravovo.google.R;

/**
 * The caches below use Map<Integer, ...> rather than SparseArray, which lint would otherwise flag.
 */
@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment  extends AtocFragment  implements Observer, OnClickListener {

    private static final String TAG = "JourneyPlannerActivity";
    
    private static final boolean HAS_FARE_REQUEST = true;
    public static final String DON_T_REQUEST_FARES_THIS_TIME = "don't request fares this time";
    
    public static final String PREFS_NAME      = "NrePrefsFile";
    
    private static int starPositionX;
    private static int starPositionY;
    
    private static final int LANDING = 0;
    private static final int RESULTS = 1;
    private static final int DETAILS = 2;
    private static final int JOURNEY_PLANNER=3;
    private static final int POSTCODE = 4;
    
    private static final int MODE_NORMAL = 0;
    private static final int MODE_EDIT   = 1;
    
    public static final int CONCURRENCY_LEVEL = 1;
    public static final float LOAD_FACTOR = 0.9f;
    public static final int INITIAL_CAPACITY = 10;

    /**
     * 5 x 60 x 1000 = 300000 ms.
     */
    public static final int FIVE_MIN_MILI_SEC = 300000;
    public static final int DELAY_MILLIS_FOR_10_SEC = 10000;
    
    public static final int HOURS = 2;

    public static final int METERS_FOR_A_KM = 1000;
    
    public static final int MAX_ALLOWED_PASSENGERS = 8;
    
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
    public static final int REQUEST_CODE_ERROR=10;
    public static final int REQUEST_CODE_CREATE_ALERT=9;
    public static final int REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS=11;
    
    // Dialog Codes
    private static final int DIALOG_FAVOURITES_LIMIT = 2;
    
    // Per-page cache of outward and inward journey results; CACHE_LIVE_TIME is in milliseconds.
    private static final int    CACHE_MAX_ITEMS = 25;
    /**
     * 2400000 ms is 40 minutes (40 x 60 x 1000).
     */
    private static final int    CACHE_LIVE_TIME = 2400000;
    private static final int    CACHE_ANIMATION_DURATION = 200;
    
    private enum CacheMoveDirection 
    {
        OUTWARD_PLUS, OUTWARD_MINUS, INWARD_PLUS, INWARD_MINUS, NOOP, INIT_PHASE
    }

    private boolean             stateRestorationFirstSave = false;

    private boolean             cacheInternalDebug = false;

    private Map<Integer, Journey> cacheOutward = new ConcurrentHashMap<Integer, Journey>(INITIAL_CAPACITY, LOAD_FACTOR, CONCURRENCY_LEVEL);
    private Map<Integer, Journey> cacheInward = new ConcurrentHashMap<Integer, Journey>(INITIAL_CAPACITY, LOAD_FACTOR, CONCURRENCY_LEVEL);

    private Map<Integer, Long> cacheOutwardTimestamp = new ConcurrentHashMap<Integer, Long>(INITIAL_CAPACITY, LOAD_FACTOR, CONCURRENCY_LEVEL);
    private Map<Integer, Long> cacheInwardTimestamp = new ConcurrentHashMap<Integer, Long>(INITIAL_CAPACITY, LOAD_FACTOR, CONCURRENCY_LEVEL);
        
    private CacheMoveDirection cacheMoveDirection = CacheMoveDirection.NOOP;

    private int cacheIdxOutward;
    private int cacheIdxInward;
    
    private boolean cacheIsOutwardChanged = false;
    private boolean cacheIsInwardChanged = false;
    
    private Activity              parentActivity;

    private boolean isFavouriteChecked;

    private TextView stationFromEditText;
    private TextView stationToEditText;
    private TextView stationAdvancedEditText;

    private TextView outwardTimeEditText;
    private TextView inwardTimeEditText;
    
    private Journey journey = new Journey();
    private Journey prevJourney = new Journey();
    private Station stationFrom = null;
    private Station stationTo = null;
    private Date outwardTime = null;
    private Date inwardTime = null;
    private ListView resultsList = null;
    private ListView resultsInwardList = null;
    private ListView journeyPlanList = null;
    private ListView nearestStationsList = null;
    private ListView nfaResultsList = null;
    private ScrollView scrollableResults;
    private PopupWindow helperPopUp;
    private int shownPage;
        
    private int finishAfterViewId=0;
    private NREWebService currentWebServiceCall=null;
    private boolean isGoButtonClikced=false;
    
    private Button setAlertButton2;
    private Button setAlertsButton;

    private JourneyPlan lastSelectedJP;
    
    private Button editButton;
    private int checkboxViewHeight;
    private boolean resaveFavouriteNeeded;

    private ResultsListOnItemClickListener resultsListOnItemClickListener=new ResultsListOnItemClickListener();

    private ResultsListInwardOnItemClickListener resultsListInwardOnItemClickListener=new ResultsListInwardOnItemClickListener();

    private ProgressDialog progressDialog;
    
    private RefreshHandler lastUpdatedHandler=new RefreshHandler();
    private List<Date> startDates;
    private List<Date> startDatesInward;

    private int mode=MODE_NORMAL;
    private boolean editButtonClicked=false;
    
    private RadioGroup outwardTimeModeRadioGroup;
    private RadioGroup inwardTimeModeRadioGroup;
    private TimeModeEnum outwardMode;
    private TimeModeEnum inwardMode;
    
    /**
     * Static, so the count is shared by all instances and survives the fragment being recreated.
     */
    private static int badSearchCount;
    
    private JourneyPlannerResultListener jprl=new JourneyPlannerResultListener();

    private String returnedSearchTextFrom;

    private String returnedSearchTextVia;

    private String returnedSearchTextTo;    
    
    private OnClickListener refreshButtonOnClickListenerOutward = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Any helper popup is acknowledged before refreshing so it does not stay over the
            // updated results.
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
            // The tag must be a String holding the URL; a tag of any other type throws
            // ClassCastException here.
            String tag = (String) view.getTag();
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
            startActivity(myIntent);
        }
    };

    public View.OnClickListener alternativesButtonOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The enquiry type stays CHECK_ALTERNATIVES on the journey after this call until
            // something sets it back; the running call is kept in currentWebServiceCall.
            journey.setRealtimeEnquiry(RealtimeEnquiryType.CHECK_ALTERNATIVES);
            currentWebServiceCall = getRealtimeJourneyPlan(true).execute("");
        }
    };
        
    private Button moreStationsButton;
    private PostcodeJourneyPlanRequest pcjpRequest = null;
    private GetPostcodeJourneyPlanResultListener gpjprl = new GetPostcodeJourneyPlanResultListener();
    
    public ArrayList<RealtimeJourneyPlanResult> pcjpPlanResults;
    
    private OnClickListener moreStationsButtonOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            moreStationsButton.setVisibility(View.GONE);
            nearestStationsList.setVisibility(View.VISIBLE);
        }
    };

    private OnItemClickListener nsloicl = new OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
            // pcjpRequest must be set before this list is clicked. The picked station replaces
            // whichever end was given as a postcode: the origin if the origin was a postcode,
            // otherwise the destination.
            if (pcjpRequest.isOriginPostcode()) {
                journey.setStationFrom((Station)nearestStationsList.getItemAtPosition(position));
                gotoResults(false);
            } else {
                journey.setStationTo((Station)nearestStationsList.getItemAtPosition(position));
                gotoResults(false);
            }
        }
    };

    private OnItemClickListener nfarloicl = new OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
            JourneyPlan jp=(JourneyPlan) nfaResultsList.getItemAtPosition(position);
            
            journey.setStationFrom(jp.getFromStation());
            journey.setStationTo(jp.getToStation());
            
            // The plan's journey index must be a valid position in pcjpPlanResults; the three
            // setters read the same result, so outward plans, inward plans and timestamp always
            // come from one response.
            journey.setPlans(pcjpPlanResults.get(jp.getJourneyIndex()).outwardJourneyPlans);
            journey.setInwardPlans(pcjpPlanResults.get(jp.getJourneyIndex()).inwardJourneyPlans);
            journey.setLastUpdated(pcjpPlanResults.get(jp.getJourneyIndex()).generatedTime);
            
            // Each date list is reset to a single entry for the chosen plan. The inward list stays
            // empty for a single journey, since no inward time is added when it is null.
            startDates.clear();
            startDates.add(journey.getOutwardTime());
            startDatesInward.clear();
            if (journey.getInwardTime() != null)
                startDatesInward.add(journey.getInwardTime());

            // Id and favourite flag are cleared before saving so the selection is stored as a new
            // recent entry and does not overwrite whatever row the journey was loaded from.
            journey.setId(null);
            journey.setFavourite(false);
            
            // Restores the standard enquiry type, which the alternatives button may have left as
            // CHECK_ALTERNATIVES.
            journey.setRealtimeEnquiry(RealtimeEnquiryType.STANDARD);
            
            NREApp.getDatabase().saveJourney(journey, Journey.TYPE_RCNT, -1L);
            
            // A positive return is the row id of a matching favourite; zero or less means none.
            // Taking that id lets the favourite checkbox and later saves act on the existing
            // favourite row instead of adding a duplicate.
            long saved = NREApp.getDatabase().isJourneySaved(journey, Journey.TYPE_FAVR); //checks for duplicates
            if (saved > 0)
            {
                //at this point we know it is saved already in favourites
                journey.setFavourite(true);
                journey.setId(saved);
            }

            ((CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney)).setChecked(journey.isFavourite());
            
            // Only the results panel is left visible; the form, postcode results and single plan
            // views are hidden.
            findViewById(R.id.plannerForm).setVisibility(View.GONE);
            findViewById(R.id.plannerPostcodeResults).setVisibility(View.GONE);
            findViewById(R.id.plannerResults).setVisibility(View.VISIBLE);
            findViewById(R.id.journeyPlan).setVisibility(View.GONE);

            setProperHeaderTitle();

            // Track Analytics
            gaTrackResults();
            
            TextView fromText = (TextView) findViewById(R.id.resultsStationFromText);
            fromText.setText(TextViewUtils.getSpannedFromSuppliedStringText(journey.getStationFrom().getName() + " <font color='#76aad3'>to</font> " + journey.getStationTo().getName()));
            // The spoken description uses a plain " to " because the displayed text carries font
            // markup.
            fromText.setContentDescription(journey.getStationFrom().getName() + " to " + journey.getStationTo().getName() + " " + getTimeText(true));
            
            TextView bottomArrivingAt = (TextView) findViewById(R.id.resultsTravellingOnText);
            bottomArrivingAt.setText(getTimeText(true));
            
            lastUpdatedRefresh();
            
            NREApp.setListViewHeightBasedOnChildren(resultsList);
            NREApp.setListViewHeightBasedOnChildren(resultsInwardList);

            StationDetailsLinksFragment sa=new StationDetailsLinksFragment(journey.getStationFrom(),journey.getStationTo(), JourneyPlannerFragment.this);
           
            // The links fragment is replaced on every selection so it always shows the newly
            // chosen stations.
            getActivityFromParent().getSupportFragmentManager().beginTransaction().replace(R.id.station_details_links_fragment1,sa).commit();
            
            updateResultScreen();
        }
    };

    private boolean waitForSave = false;
    
   class RefreshHandler extends Handler 
   {
       @Override
       public void handleMessage(Message msg) 
       {
           lastUpdatedRefresh();
       }
       
       public void sleep(long sleepTime) 
       {
           // Any pending refresh is dropped before a new one is posted, so at most one message is
           // queued and repeated calls restart the delay instead of stacking refreshes.
           removeMessages(0);
           sendMessageDelayed(obtainMessage(0), sleepTime);
       }
   }

   class ResultsListInwardOnItemClickListener implements OnItemClickListener
   {
       private ResultsListInwardOnItemClickListener()
       {
       }

       @Override
       public void onItemClick(AdapterView<?> parent, View view, int arrPos, long id)
       {
           // The size check is the same as arrPos < size, so a click on a row with no matching
           // inward plan, or when there are no plans, does nothing.
           if ((journey.getInwardPlans() != null) && (journey.getInwardPlans().size() >= (arrPos + 1)))
               showJourneyPlan(journey.getInwardPlans().get(arrPos));
       }
   }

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
           // Same bounds rule as the inward list; here any helper popup is acknowledged first.
           if ((journey.getPlans() != null) && (journey.getPlans().size() >= (arrPos + 1)))
               showJourneyPlan(journey.getPlans().get(arrPos));
       }
   }
      
     @Override
     public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
     }
     
     @Override
     public View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedInstanceState) {  
         // With no container the fragment has no UI to show, so no view is inflated and myView is
         // left unchanged.
         if (container==null) {
            return null;
         }
         else {
             myView = layoutinflater.inflate(R.layout.journeyplanner,container,false);
         }
         
         return myView;
     }
    
}

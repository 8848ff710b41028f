/*
 * Runs a live departure and arrival board screen. The user picks a board station and an optional
 * distant station and chooses departing or arriving; Go then builds a DepartureBoardRequest and
 * sends it asynchronously through LiveDepartureBoardStaffWebService. Every response reaches one
 * GetBoardByCRSResultListener. It trims the three BoardResult entries (trains, buses, ferries),
 * and displayProperResults merges them into the Board's SingleService list for updateResultScreen
 * to render. Earlier and Later paging moves boardTime and keeps a stack of page start dates.
 * currentWebServiceCall marks the request in flight, so only one runs at a time, and nulling it
 * makes late callbacks be ignored.
 */
package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.activities.LiveTrainsActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.activities.StationPickerActivity;
import uk.co.welnovel.nre.activities.StationsActivity;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.Board.BoardServiceType;
import uk.co.welnovel.nre.data.Board.BoardType;
import uk.co.welnovel.nre.data.BoardArrayAdapter;
import uk.co.welnovel.nre.data.Disruption;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.SingleService;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.rtjn.FavouriteLiveTrainsGeoFencingHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.general.LogToFileService;
import uk.co.welnovel.nre.util.general.NREStringUtils;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.webservice.BoardResult;
import uk.co.welnovel.nre.webservice.DepartureBoardRequest;
import uk.co.welnovel.nre.webservice.LiveDepartureBoardStaffWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.welnovel.nre.webservice.TrainService;
import uk.co.dravovo.google.R;

public class LiveTrainsFragment extends AtocFragment implements OnClickListener {

    /**
     * Log tag used only by onGoButtonClick; the other log calls use the class's simple name
     * instead.
     */
    private static final String TAG = "LiveTrainsActivity";

    /**
     * Shared-preferences file that customSaveState and customLoadState use for the form state and
     * its restore flags.
     */
    public static final String PREFS_NAME = "NrePrefsFile";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * REQUEST_CODE_ERROR is used for timeouts, service fault exceptions and other failures, and
     * its result is not acted on.
     */
    public static final int REQUEST_CODE_ERROR = 6;
    public static final int REQUEST_CODE_STATION_DISTANT = 102;
    public static final int REQUEST_CODE_STATION_BOARD = 101;
    public static final int REQUEST_CODE_NO_CONNECTION = 103;
    public static final int REQUEST_CODE_SLOW_CONNECTION = 104;
    public static final int REQUEST_CODE_NO_RESULTS = 105;

    /**
     * Number placed after the sms: scheme by onEmptyGetSMSButtonClick; the message body comes from
     * getSMSTrainTrackerText.
     */
    private static final int TRAIN_TRACKER_NUMBER = 84950;

    /**
     * Values of mode: MODE_EDIT is entered only from onResume when the incoming extras carry
     * editFavMode, and it changes how Go treats an existing favourite; coldStart puts mode back to
     * MODE_NORMAL.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_EDIT = 1;

    /**
     * Values of screenShown, set by hideResults and showResults and read by getAdUnitId to pick
     * the ad slot path.
     */
    private final static int LANDING = 0;
    private final static int RESULTS = 1;
    /**
     * Minutes covered by one board request. It is also the paging step: 120 * 60000 = 7,200,000 ms
     * is added to or subtracted from boardTime by the Earlier and Later buttons, and it gives the
     * end time shown in the empty-board message.
     */
    private static final int BOARD_TIME_WINDOW = 120;
    private static final int BOARD_NUM_ROWS = 50;
    /**
     * Rows requested for an earlier page (200). The request asks for four times the normal count
     * from a start two hours earlier, and the result listener keeps only the last BOARD_NUM_ROWS.
     * The board then shows the services just before the current page.
     */
    private static final int BOARD_EARLIER_NUM_ROWS = BOARD_NUM_ROWS * 4;
    /**
     * Screen coordinates of the favourites checkbox's bottom centre, computed after layout in
     * showResults and handed to PopupHelper to anchor the helper popup; being static, they are
     * shared by every instance.
     */
    private static int starPositionX;
    private static int starPositionY;
    /**
     * Set on the first customSaveState call; only that first call checks the pending-restore flag,
     * so the saved form is not overwritten before customLoadState has read it.
     */
    private boolean stateRestorationFirstSave = false;
    /**
     * Handle of the in-flight board request. While it is non-null, performGetBoardByCRS refuses to
     * start another. The listener drops a result or error that arrives after onPause or a dialog
     * cancel has set it back to null.
     */
    private NREWebService currentWebServiceCall = null;
    private int screenShown = LANDING;
    /**
     * Becomes true after the first successful board load and is reset by coldStart and
     * onActivityCreated; until then station picks only record their CRS and the Go button keeps
     * its initial label.
     */
    private boolean isWebServiceResultOKAtLeastOnce = false;
    /**
     * Mirrors the favourites checkbox; updateFavCheckBoxIcon recomputes it from the database, and
     * in edit mode it decides whether Go replaces the stored favourite and whether the Go label
     * reads save-and-update.
     */
    private boolean isFavouriteChecked;
    private Board board = new Board();
    private TextView stationDistantEditText;
    private TextView stationBoardEditText;
    private ListView resultsList;
    private ListView resultsListFerry;
    private ListView resultsListBus;
    /**
     * Start time of the board request; null means now, and getBoardByCRS, updateResultScreen and
     * getSMSTrainTrackerText each fill it with the current time when they find it null.
     */
    private Date boardTime;
    /**
     * Start times pushed by onLaterTrainsButtonClick, one per later page, so that
     * onEarlierTrainsButtonClick can step back to the previous page's start; Go, the dialog
     * refresh and the radio listeners clear or replace it.
     */
    private Stack<Date> startDates;
    // progress dialogs displayed and hidden when communication is performed with server
    private ProgressDialog progressDialog;
    /**
     * Search texts returned by the station picker, passed back in when the picker is reopened for
     * the same field.
     */
    private String returnedSearchTextBoard;
    private String returnedSearchTextDistant;
    /**
     * Timestamp taken in onActivityCreated and used only for the elapsed-time log lines.
     */
    private long execStart;
    /**
     * Board and distant stations of the favourite being edited. A Go in edit mode after the first
     * one deletes the favourite stored under this pair, then adopts the current pair so the
     * listener can save it anew.
     */
    private Station prevStationFrom = new Station();
    private Station prevStationTo = new Station();
    /**
     * Each pair tracks one form field. *LastCRS is the CRS currently chosen, and *LastCRSReceived
     * is the CRS that was chosen when the last successful result arrived. onActivityResult
     * compares them to decide whether Go is still needed; an empty string means no station.
     */
    private String stationBoardLastCRS = "";
    private String stationDistantLastCRS = "";
    private String stationBoardLastCRSReceived = "";
    private String stationDistantLastCRSReceived = "";
    /**
     * Heights returned by NREApp.setListViewHeightBasedOnChildren. updateResultScreen attaches a
     * new adapter only while the stored height is below 30, and the result listener resets all
     * three to 0 before each display so fresh results are always attached.
     */
    private int lastTrainListHeight = 0;
    private int lastBusListHeight = 0;
    private int lastFerryListHeight = 0;
    private Button earlierTrainsButton;
    private Button laterTrainsButton;
    private Button emptyTryAgainButton;
    private Button emptyGetJPButton;
    private Button emptyGetSMSButton;
    private ScrollView scrollableResults;
    private View travellingWithCycleHeader;
    private View travellingWithCycleView;
    private Button plusBikeButton;
    private int mode = 0; // 0 normal; 1 edit

    /**
     * Popup returned by PopupHelper.displayPopup from the Runnable posted in showResults.
     */
    private PopupWindow helperPopUp;

    /**
     * Refresh button handler; onResultsRefreshButtonClick reloads the same stations from the
     * current time without touching the paging stack.
     */
    private View.OnClickListener refreshButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onResultsRefreshButtonClick();
        }
    };
    /**
     * Last response from the board service, with index 0 trains, 1 buses and 2 ferries;
     * displayProperResults uses it only when it has exactly three entries.
     */
    private BoardResult[] resultArray = null;
    /**
     * True while a favourite has just been opened for editing; the first Go then skips deleting
     * the stored favourite, and the result listener clears the flag after any successful load.
     */
    private boolean firstGoRunWithoutDBAccess = false;
    /**
     * Set from the firedFromStationInfo extra in onResume; when true, Back from the results opens
     * the stations screen for the board station instead of resetting the form.
     */
    private boolean firedFromStationInfo = false;
    /**
     * Set by onBackPressed before coldStart and cleared at the end of coldStart, so neither radio
     * listener starts a request while coldStart resets the radio group.
     */
    private boolean isCleaning = false;
    /**
     * Set by an edit-mode Go that deleted the old favourite; the result listener then calls
     * setFavourite(true) once to store the new station pair, and clears the flag.
     */
    private boolean resaveFavouriteNeeded = false;

    /**
     * Opens the URL that updateResultScreen stored in the tag of a disruption message's link
     * button. Any exception from startActivity is swallowed, so a link that cannot be opened
     * leaves the board as it is.
     */
    private View.OnClickListener infoIconOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // As in the other click handlers, the helper popup is acknowledged first if it is
            // showing.
            if (PopupHelper.popupIsShowing()) {
                PopupHelper.acknowledgePopup();
            }

            String link = (String) v.getTag();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            try {
                startActivity(intent);
            } catch (Exception ex) {

            }
        }
    };
    /**
     * One listener instance serves every request made by getBoardByCRS, so all responses share the
     * fragment's state through it.
     */
    private GetBoardByCRSResultListener gbbcrl = new GetBoardByCRSResultListener();

    public Board getBoard() {
        return board;
    }

    public void setResultArray(BoardResult[] resultArray) {
        this.resultArray = resultArray;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No view is created when there is no container to attach to. Only the cycle-hire section
        // is wired here; the rest of the form is bound in onActivityCreated.
        if (container == null) {
            return null;
        }

        myView = inflater.inflate(R.layout.livetrains, container, false);

        travellingWithCycleView = myView.findViewById(R.id.travelling_with_bicycle_root_layout);
        travellingWithCycleHeader = myView.findViewById(R.id.travelling_with_bicycle_header);

        plusBikeButton = (Button) myView.findViewById(R.id.travelling_with_bicycle_plus_bike_btn);
        plusBikeButton.setOnClickListener(this);

        return myView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(LiveTrainsFragment.class.getSimpleName(), "onActivityResult();");

        // Only RESULT_OK results are handled, so a cancelled picker leaves the form untouched; for
        // the two picker codes the chosen Station arrives in the pickedStation extra.
        if (resultCode == RESULT_OK) {
            Station pickedStation = (Station) data.getSerializableExtra("pickedStation");
            switch (requestCode) {
                case REQUEST_CODE_STATION_BOARD:
                    returnedSearchTextBoard = data.getStringExtra("searchText");
                    board.setStationBoard(pickedStation);
                    stationBoardEditText.setText(Utils.cutStationName(pickedStation.getName()));
                    stationBoardEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.standard));
                    onFormChange();
                    findViewById(R.id.clearStationBoardButton).setVisibility(View.VISIBLE);
                    // After a successful load, Go stays visible only when the form differs from
                    // what produced the current results. Example: results were loaded for board A
                    // with no distant station. Picking A again leaves stationBoardLastCRSReceived
                    // equal to A and both distant values empty, so Go is hidden. Picking B shows
                    // Go with the update label.
                    if (isWebServiceResultOKAtLeastOnce) {
                        Button goButton = (Button) findViewById(R.id.goButton);
                        if (stationBoardLastCRSReceived.compareToIgnoreCase(pickedStation.getCRS()) != 0) {
                            stationBoardLastCRS = pickedStation.getCRS();
                            goButton.setVisibility(View.VISIBLE);
                            updateGoButtonText();
                        } else if (stationDistantLastCRS != null && stationDistantLastCRS.equals(stationDistantLastCRSReceived)) {
                            goButton.setVisibility(View.GONE);
                        } else {
                            goButton.setVisibility(View.VISIBLE);
                            updateGoButtonText();
                        }
                    } else {
                        // Before any successful load only the chosen CRS is recorded; the Go
                        // button keeps its initial label.
                        stationBoardLastCRS = pickedStation.getCRS();
                    }
                    break;
                case REQUEST_CODE_STATION_DISTANT:
                    returnedSearchTextDistant = data.getStringExtra("searchText");
                    stationDistantLastCRS = pickedStation.getCRS();
                    board.setStationDistant(pickedStation);
                    stationDistantEditText.setText(Utils.cutStationName(pickedStation.getName()));
                    stationDistantEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.standard));
                    onFormChange();
                    findViewById(R.id.clearStationDistantButton).setVisibility(View.VISIBLE);
                    // Same comparison as the board-station case, with the roles of the two fields
                    // swapped.
                    if (isWebServiceResultOKAtLeastOnce) {
                        Button goButton = (Button) findViewById(R.id.goButton);
                        if (stationDistantLastCRSReceived.compareToIgnoreCase(pickedStation.getCRS()) != 0) {
                            stationDistantLastCRS = pickedStation.getCRS();
                            goButton.setVisibility(View.VISIBLE);
                            updateGoButtonText();
                        } else if (stationBoardLastCRS != null && stationBoardLastCRS.equals(stationBoardLastCRSReceived)) {
                            goButton.setVisibility(View.GONE);
                        } else {
                            goButton.setVisibility(View.VISIBLE);
                            updateGoButtonText();
                        }
                    } else {
                        stationDistantLastCRS = pickedStation.getCRS();
                    }
                    break;
                case REQUEST_CODE_ERROR:
                    break;
                // Both connection codes come from HelperMessageActivity. Its buttonClicked extra
                // says whether to retry the request or go back, and going back with an empty board
                // records the landing page view again.
                case REQUEST_CODE_NO_CONNECTION:
                case REQUEST_CODE_SLOW_CONNECTION:
                    int buttonClicked = data.getExtras().getInt("buttonClicked");
                    switch (buttonClicked) {
                        case HelperMessageActivity.BUTTON_TRY_AGAIN:
                            performGetBoardByCRS();
                            break;
                        case HelperMessageActivity.BUTTON_BACK:
                            if (isResultEmpty()) {
                                gaTrackLanding();
                            }
                            break;
                    }
                    break;
                // Either button after an empty result only records a landing page view; no new
                // request is made.
                case REQUEST_CODE_NO_RESULTS:
                    buttonClicked = data.getExtras().getInt("buttonClicked");
                    switch (buttonClicked) {
                        case HelperMessageActivity.BUTTON_BACK:
                            gaTrackLanding();
                            break;
                        case HelperMessageActivity.BUTTON_TRY_AGAIN:
                            gaTrackLanding();
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back is handled only while the form container is visible. In normal mode with no board
        // shown it leaves for the My Travel tab, through HomeActivity when it exists or otherwise
        // by starting MyTravelActivity with the stack above it cleared. With a board shown it
        // returns to the stations screen or resets the form. In edit mode it always leaves for My
        // Travel.
        if (findViewById(R.id.livetrainsForm).getVisibility() == View.VISIBLE) {
            if (PopupHelper.popupIsShowing()) {
                PopupHelper.acknowledgePopup();
            }
            if (mode == MODE_NORMAL) {
                if (findViewById(R.id.livetrainsBoard).getVisibility() != View.VISIBLE) {
                    HomeActivity ha = HomeActivity.getInstance();
                    if (ha != null) {
                        ha.clickMyTravelTab(getView());
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MyTravelActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    if (firedFromStationInfo) {
                        Intent intent = new Intent(getApplicationContext(), StationsActivity.class);
                        intent.putExtra("station", board.getStationBoard());
                        startActivity(intent);
                    } else {
                        // isCleaning stops the radio listener, which fires when coldStart
                        // re-checks departing, from sending a request; coldStart clears it at its
                        // end.
                        isCleaning = true;
                        coldStart();
                    }
                }
            } else {
                HomeActivity ha = HomeActivity.getInstance();
                if (ha != null) {
                    ha.clickMyTravelTab(getView());
                } else {
                    Intent intent = new Intent(getApplicationContext(), MyTravelActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Logger.v(LiveTrainsFragment.class.getSimpleName(), "onActivityCreated();");


        execStart = System.currentTimeMillis();

        // Paging starts with an empty stack and the current time.
        startDates = new Stack<>();
        boardTime = new Date();

        Button b;
        ImageView iv;

        ScrollView sv = (ScrollView) findViewById(R.id.livetrainsResults);
        sv.setSmoothScrollingEnabled(true);
        b = (Button) findViewById(R.id.goButton);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoButtonClick(v);
            }
        });
        b.setText(R.string.go);
        b.setVisibility(View.VISIBLE);

        stationBoardEditText = (TextView) findViewById(R.id.livetrains_stationBoard);
        // Input type 0 keeps the soft keyboard from opening. A tap opens StationPickerActivity
        // with nreOnly set, the other field's station as filterStation and the last search text
        // prefilled.
        stationBoardEditText.setInputType(0);
        stationBoardEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), StationPickerActivity.class);
                i.putExtra("nreOnly", true);
                i.putExtra("filterStation", board.getStationDistant());
                i.putExtra("searchText", returnedSearchTextBoard);
                startActivityForResult(i, REQUEST_CODE_STATION_BOARD);
            }
        });
        // Returning false leaves any editor action to the default handling.
        stationBoardEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        stationDistantEditText = (TextView) findViewById(R.id.stationDistant);
        stationDistantEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
        stationDistantEditText.setInputType(0);
        // Same picker set-up as the board field, with the board station passed as filterStation.
        stationDistantEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), StationPickerActivity.class);
                i.putExtra("nreOnly", true);
                i.putExtra("filterStation", board.getStationBoard());
                i.putExtra("searchText", returnedSearchTextDistant);
                startActivityForResult(i, REQUEST_CODE_STATION_DISTANT);
            }
        });
        iv = (ImageView) findViewById(R.id.clearStationBoardButton);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearStationBoardButtonClick(v);
            }
        });
        iv = (ImageView) findViewById(R.id.clearStationDistantButton);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearStationDistantButtonClick(v);
            }
        });
        // Earlier and Later page the board by moving boardTime; their click handlers hold the
        // rules.
        earlierTrainsButton = (Button) findViewById(R.id.earlierTrainsButton);
        earlierTrainsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEarlierTrainsButtonClick();
            }
        });
        laterTrainsButton = (Button) findViewById(R.id.laterTrainsButton);
        laterTrainsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLaterTrainsButtonClick();
            }
        });
        emptyTryAgainButton = (Button) findViewById(R.id.livetrains_emptyview_button_try_again);
        emptyTryAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyTryAgainButtonClick(v);
            }
        });
        emptyGetJPButton = (Button) findViewById(R.id.livetrains_emptyview_button_journey_plan);
        emptyGetJPButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyGetJPButtonClick(v);
            }
        });
        emptyGetSMSButton = (Button) findViewById(R.id.livetrains_emptyview_button_get_sms);
        emptyGetSMSButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyGetSMSButtonClick(v);
            }
        });
        // The landing-form listener is installed before departing is checked, so a change made by
        // that check passes through it and sets the board type and field labels.
        radioModelRegisterNormal();
        RadioButton rb;
        rb = (RadioButton) findViewById(R.id.departingRadioButton);
        rb.setChecked(true);

        CheckBox favCheckBox = ((CheckBox) findViewById(R.id.isFavouriteCheckBox));
        // Ticking toggles the favourite only when a board station is chosen; setFavourite may
        // untick it again when the favourites limit is reached.
        favCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getBoard().getStationBoard() != null) {
                    CheckBox checkbox = ((CheckBox) findViewById(R.id.isFavouriteCheckBox));
                    boolean checked = checkbox.isChecked();
                    checkbox.setChecked(checked);
                    isFavouriteChecked = checked;
                    setFavourite(checked);
                }

                if (PopupHelper.popupIsShowing()) {
                    PopupHelper.acknowledgePopup();
                }

            }
        });

        // All three lists share one empty view and the same item-click handler; each adapter is
        // built from the whole merged services list, so a click position indexes
        // board.getServices() directly.
        resultsList = (ListView) findViewById(R.id.livetrainsList);
        resultsList.setOnItemClickListener(new BoardListOnItemClickListener());
        resultsList.setEmptyView(findViewById(R.id.emptyBoard));

        resultsListBus = (ListView) findViewById(R.id.livebusesList);
        resultsListBus.setOnItemClickListener(new BoardListOnItemClickListener());
        resultsListBus.setEmptyView(findViewById(R.id.emptyBoard));

        resultsListFerry = (ListView) findViewById(R.id.liveferriesList);
        resultsListFerry.setOnItemClickListener(new BoardListOnItemClickListener());
        resultsListFerry.setEmptyView(findViewById(R.id.emptyBoard));

        b = (Button) findViewById(R.id.refreshLivetrainsButton);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(refreshButtonOnClickListener);

        iv = (ImageView) findViewById(R.id.lt_buttonSwapStations);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwapStationsButtonClick(v);
            }
        });
        Button createLoraAlertFromLDB = (Button) findViewById(R.id.createLoraAlertfromLDBButton);
        createLoraAlertFromLDB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PopupHelper.popupIsShowing()) {
                    PopupHelper.acknowledgePopup();
                }

                fireCreateAlertFragment();
            }
        });
        // The three leading spaces leave room for the ImageSpan, which replaces only the first
        // character (span 0 to 1) with the alert icon aligned to the text baseline.
        SpannableString valueText = new SpannableString("   Set disruption alert");
        valueText.setSpan(
                new ImageSpan(getApplicationContext(),
                        R.drawable.icon_but_setalert, ImageSpan.ALIGN_BASELINE), 0,
                1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        createLoraAlertFromLDB.setText(valueText);


        gaTrackLanding();

        Logger.v(LiveTrainsFragment.class.toString(), "Finish onCreate: " + Double.toString(((double) (System.currentTimeMillis() - execStart)) / 1000L));

        findViewById(R.id.livetrainsResults).setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The fragment always starts on the landing form, with results hidden, station links
        // removed, all CRS tracking cleared and both fields grey, before customLoadState may
        // refill the form from preferences.
        hideResults();

        stationLinksRemove();

        isWebServiceResultOKAtLeastOnce = false;
        stationBoardLastCRS = "";
        stationBoardLastCRSReceived = "";
        stationDistantLastCRS = "";
        stationDistantLastCRSReceived = "";

        stationBoardEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
        stationDistantEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));


        // customLoadState runs after the reset so that restored stations overwrite the defaults;
        // the live-trains save-protection mark is then set through NREApp.
        customLoadState();
        NREApp.markLiveTrainsSaveProtection(true);

        scrollableResults = (ScrollView) findViewById(R.id.livetrainsForm);
        View checkbox = findViewById(R.id.isFavouriteCheckBox);
        PopupHelper.makePopupFollowFavouritesButton(scrollableResults, checkbox);

    }

    public void onSwapStationsButtonClick(View v) {
        // Swaps both the Board stations and the displayed texts. The literal Optional placeholder
        // of the distant field counts as empty, and an empty board field becomes Optional in the
        // distant field. The clear buttons swap visibility too, but a hidden one is set to
        // INVISIBLE rather than GONE and so keeps its layout space.
        if (board != null) {
            Station tempStation = board.getStationDistant();
            CharSequence tempText = stationDistantEditText.getText();
            if (tempText != null && tempText.toString().equals("Optional")) {
                tempText = "";
            }
            if (stationBoardEditText != null && stationBoardEditText.getText() != null && stationBoardEditText.getText().toString().equals("")) {
                stationDistantEditText.setText("Optional");
            } else {
                stationDistantEditText.setText(Utils.cutStationName(stationBoardEditText.getText().toString()));
            }
            board.setStationDistant(board.getStationBoard());
            board.setStationBoard(tempStation);
            stationBoardEditText.setText(Utils.cutStationName(tempText.toString()));

            int boardVisible = findViewById(R.id.clearStationBoardButton).getVisibility();
            int distuntVisible = findViewById(R.id.clearStationDistantButton).getVisibility();

            if (boardVisible == View.VISIBLE) {
                findViewById(R.id.clearStationDistantButton).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.clearStationDistantButton).setVisibility(View.INVISIBLE);
            }
            if (distuntVisible == View.VISIBLE) {
                findViewById(R.id.clearStationBoardButton).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.clearStationBoardButton).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Landing-form radio listener. It updates the board type and field labels and saves the form
     * through onFormChange. It requests a board only when results are already visible and a board
     * station CRS has been recorded, after resetting the paging state so the request starts from
     * now.
     */
    private void radioModelRegisterNormal() {

        RadioGroup rg = (RadioGroup) findViewById(R.id.boardModeRadioGroup);
        rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.arrivingRadioButton:
                        board.setBoardType(BoardType.ARRIVING);
                        ((TextView) findViewById(R.id.stationBoardLabel)).setText(R.string.at);
                        ((TextView) findViewById(R.id.stationDistantLabel)).setText(R.string.from);
                        break;
                    case R.id.departingRadioButton:
                        board.setBoardType(BoardType.DEPARTING);
                        ((TextView) findViewById(R.id.stationBoardLabel)).setText(R.string.from);
                        ((TextView) findViewById(R.id.stationDistantLabel)).setText(R.string.to);
                        break;
                }
                onFormChange();
                if (findViewById(R.id.livetrainsBoard).getVisibility() == View.VISIBLE
                        && !NREStringUtils.isNullOrEmpty(stationBoardLastCRS)) {
                    String subtitle = "";
                    startDates = new Stack<>();
                    boardTime = null;
                    board.setBoardEarlier(false);
                    subtitle = board.getStationBoard().getName();
                    if (board.getStationDistant() != null) {
                        switch (board.getBoardType()) {
                            case DEPARTING:
                                subtitle += " <font color='#76aad3'>to</font> " + board.getStationDistant().getName();
                                break;
                            case ARRIVING:
                                subtitle += " <font color='#76aad3'>from</font> " + board.getStationDistant().getName();
                                break;
                        }
                    }
                    // No request while coldStart is resetting the form.
                    if (!isCleaning) {
                        performGetBoardByCRS();
                    }
                }
            }

        });
    }

    /**
     * Results-screen radio listener, installed by showResults. A direction change always resets
     * paging and refetches unless coldStart is running. Unlike the landing listener it does not
     * call onFormChange, so the change is not written to preferences here.
     */
    private void radioModelRegisterResults() {

        RadioGroup rg = (RadioGroup) findViewById(R.id.boardModeRadioGroup);
        rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton rb = null;

                switch (checkedId) {
                    case R.id.arrivingRadioButton:
                        board.setBoardType(BoardType.ARRIVING);
                        rb = (RadioButton) findViewById(R.id.arrivingRadioButton);
                        ((TextView) findViewById(R.id.stationBoardLabel)).setText(R.string.at);
                        ((TextView) findViewById(R.id.stationDistantLabel)).setText(R.string.from);
                        rb.setChecked(true);
                        break;
                    case R.id.departingRadioButton:
                        board.setBoardType(BoardType.DEPARTING);
                        rb = (RadioButton) findViewById(R.id.departingRadioButton);
                        ((TextView) findViewById(R.id.stationBoardLabel)).setText(R.string.from);
                        ((TextView) findViewById(R.id.stationDistantLabel)).setText(R.string.to);
                        rb.setChecked(true);
                        break;
                }

                String subtitle = "";
                startDates = new Stack<>();
                boardTime = null;
                board.setBoardEarlier(false);

                try {
                    subtitle = board.getStationBoard().getName();
                } catch (Exception e) {
                    subtitle = "";
                }
                if (board.getStationDistant() != null) {
                    switch (board.getBoardType()) {
                        case DEPARTING:
                            subtitle += " <font color='#76aad3'>to</font> " + board.getStationDistant().getName();
                            break;
                        case ARRIVING:
                            subtitle += " <font color='#76aad3'>from</font> " + board.getStationDistant().getName();
                            break;
                    }
                }
                if (!isCleaning) {
                    performGetBoardByCRS();
                }
            }

        });
    }

    /**
     * Hiding the results also swaps in the landing radio listener, so radio changes on the bare
     * form do not fetch until a board is shown again.
     */
    protected void hideResults() {
        findViewById(R.id.livetrainsBoard).setVisibility(View.GONE);
        findViewById(R.id.livetrainsBoard_Header).setVisibility(View.GONE);
        hidePlusBike();
        screenShown = LANDING;
        radioModelRegisterNormal();
    }

    /**
     * Shows the board and installs the results radio listener. The popup position is computed in a
     * posted Runnable because a view's on-screen location and measured size are valid only after
     * the layout pass that follows.
     */
    private void showResults() {
        findViewById(R.id.livetrainsBoard).setVisibility(View.VISIBLE);
        findViewById(R.id.livetrainsBoard_Header).setVisibility(View.VISIBLE);
        showPlusBike();
        screenShown = RESULTS;
        radioModelRegisterResults();
        getView().post(new Runnable() {

            private View checkBox = findViewById(R.id.isFavouriteCheckBox);

            @Override
            public void run() {

                int[] checkBoxPos = new int[2];
                checkBox.getLocationOnScreen(checkBoxPos);
                // The anchor is the checkbox's horizontal centre and bottom edge; a 48 by 48 box
                // at (100, 300) gives (124, 348).
                starPositionX = checkBoxPos[0] + checkBox.getMeasuredWidth() / 2;
                starPositionY = checkBoxPos[1] + checkBox.getMeasuredHeight();
                helperPopUp = PopupHelper.displayPopup(resultsList, checkBox, starPositionX, starPositionY, getContext());

            }
        });


    }

    private void showPlusBike() {
        travellingWithCycleView.setVisibility(View.VISIBLE);
        travellingWithCycleHeader.setVisibility(View.VISIBLE);
        plusBikeButton.setVisibility(View.VISIBLE);
    }

    private void hidePlusBike() {
        travellingWithCycleView.setVisibility(View.GONE);
        travellingWithCycleHeader.setVisibility(View.GONE);
        plusBikeButton.setVisibility(View.GONE);
    }

    /**
     * Creating an alert needs a board station; the whole Board is passed, serialised as
     * inputBoard, to a CreateAlertFragment opened in the same tab.
     */
    private void fireCreateAlertFragment() {
        if (board.getStationBoard() != null) {
            Fragment home = new CreateAlertFragment(2);
            Bundle data = new Bundle();
            data.putSerializable("inputBoard", board);
            home.setArguments(data);
            getActivityInTab().navigateTo(this, home);
        } else {
            getActivityInTab().showErrorDialog("Error", "No station selected for alert");
        }

    }

    /**
     * Sends an activity intent straight to ServiceDetailsFragment when it carries
     * inputServiceDetails, or when startMyLiveTrains2 is set, which also adds exitOnBack. The
     * tab's intent is cleared first so the same intent is not handled again on the next resume.
     * Returns true when it navigated, which makes onResume stop there.
     */
    public boolean handleIntent() {
        Intent intent = this.getActivity().getIntent();

        if (intent != null) {
            Bundle intentBundle = intent.getExtras();
            if (intentBundle != null) {
                // Single service
                if (intentBundle.getSerializable("inputServiceDetails") != null) {
                    getActivityInTab().setIntent(null);
                    ServiceDetailsFragment fragment = new ServiceDetailsFragment();
                    fragment.setArguments(intentBundle);
                    getActivityInTab().navigateTo(this, fragment);
                    return true;
                } else if (intentBundle.getBoolean("startMyLiveTrains2")) {

                    getActivityInTab().setIntent(null);
                    ServiceDetailsFragment serviceDetailsFragment = new ServiceDetailsFragment();
                    intentBundle.putBoolean("exitOnBack", true);
                    serviceDetailsFragment.setArguments(intentBundle);
                    getActivityInTab().navigateTo(this, serviceDetailsFragment);
                    return true;

                }

            }
        }

        return false;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the board is checked for services that have all
        // departed.
        if (!hidden) {
            checkIfTrainsDeparted();
        }
    }

    @Override
    public void onResume() {

        Logger.v(LiveTrainsFragment.class.getSimpleName(), "onResume();");


        super.onResume();

        // A pending intent first clears the tab's back stack to its root and may hand off to
        // service details.
        if (getActivity().getIntent() != null) {
            getActivityInTab().clearBackstackToRoot();

            if (handleIntent()) {
                return;
            }

        }


        // Every later step reads NREApp.getDatabase(), so the app is closed when it is null.
        if (NREApp.getDatabase() == null) {
            Logger.e(LiveTrainsFragment.class.getSimpleName(), "Exiting application");
            killApp();
            return;
        }

        setProperHeaderTitle();

        updateFavCheckBoxIcon();

        // With no intent this is a plain return to the screen, and only the departed-trains check
        // runs.
        if (getActivity().getIntent() == null) {
            checkIfTrainsDeparted();
            return;
        }

        // Extras are used only once, because the activity intent is cleared before they are read.
        Bundle extras = getActivity().getIntent().getExtras();
        getActivity().setIntent(null);
        if (extras == null) {
            return;
        }

        // An inputBoard extra replaces the form's Board. editFavMode opens it for editing a
        // favourite and remembers its stations as the pair to replace. showBoard runs Go at once.
        if (extras.getSerializable("inputBoard") != null) {
            Board board = (Board) extras.getSerializable("inputBoard");
            if (board == null) return;

            setBoard(board);
            initializeBoard();

            if (extras.getBoolean("editFavMode", false)) {
                mode = MODE_EDIT;
                firstGoRunWithoutDBAccess = true;
                this.prevStationFrom = getBoard().getStationBoard();
                this.prevStationTo = getBoard().getStationDistant();
            } else {
                mode = MODE_NORMAL;
                firstGoRunWithoutDBAccess = false;
            }

            if (extras.getBoolean("firedFromStationInfo", false)) {
                firedFromStationInfo = true;
            } else {
                firedFromStationInfo = false;
            }

            if (extras.getBoolean("showBoard", false)) {
                onGoButtonClick(findViewById(R.id.goButton));
            }

            // The paging state is reset after any Go above; the request that Go started keeps the
            // Date object it was built with.
            startDates = new Stack<>();
            boardTime = new Date();

        }

    }

    @Override
    public String getAdUnitId() {
        // The ad slot path depends on whether the landing form or the results are shown; any other
        // screenShown value yields null.
        switch (screenShown) {
            case RESULTS:
                return "/7369/nreandroid/ldb/results";
            case LANDING:
                return "/7369/nreandroid/ldb/landing";
            default:
                return null;
        }
    }

    /**
     * Shows DialogTrainsDepartedFragment when the fragment is visible, a board is shown and the
     * last service is already in the past. The list is sorted by scheduled time, so the last
     * service is the latest one and the whole board is stale.
     */
    private void checkIfTrainsDeparted() {
        boolean showPopup = false;

        if (!isVisible()) return;

        if (findViewById(R.id.livetrainsBoard).getVisibility() != View.VISIBLE) return;

        if (board != null && board.getServices() != null && board.getServices().size() > 0) {
            showPopup = true;
        }

        if (showPopup && DateUtils.isDateInPast(board.getServices().get(board.getServices().size() - 1).getScheduledTime())) {

            DialogTrainsDepartedFragment tdd = new DialogTrainsDepartedFragment();
            tdd.setBoard(board);
            if (!tdd.isVisible() && !tdd.isAdded()) {
                tdd.show(getFragmentManager(), "dialog");
            }

        }

    }

    public void onEarlierTrainsButtonClick() {

        if (PopupHelper.popupIsShowing()) {
            PopupHelper.acknowledgePopup();
        }

        // With at most one service there is nothing to anchor on, so the window moves back 120
        // minutes from boardTime, or from now when unset. Example: 14:00 becomes 12:00, and the
        // request asks for BOARD_EARLIER_NUM_ROWS.
        if (board.getServices() == null || board.getServices().size() == 0 || board.getServices().size() == 1) {
            if (boardTime == null) {
                boardTime = new Date();
            }
            boardTime = new Date(boardTime.getTime() - (BOARD_TIME_WINDOW * 60000));
            board.setBoardEarlier(true);
        } else {

            // The top of startDates is the current page's start and is discarded, and the entry
            // below it, if any, is the previous page. Example: after two Later clicks the stack
            // holds [t1, t2]; Earlier pops t2 and then t1, so the board reloads from t1 with an
            // empty stack. Without a previous page, the request starts 120 minutes before the
            // first shown service and asks for extra rows.
            if (!startDates.empty()) {
                startDates.pop();
            }
            if (!startDates.empty()) {
                boardTime = startDates.pop();
                board.setBoardEarlier(false);
            } else {
                boardTime = new Date();
                boardTime = new Date(board.getServices().get(0).getScheduledTime().getTime() - (BOARD_TIME_WINDOW * 60000));
                board.setBoardEarlier(true);
            }
        }


        performGetBoardByCRS();
    }

    public void onLaterTrainsButtonClick() {

        if (PopupHelper.popupIsShowing()) {
            PopupHelper.acknowledgePopup();
        }

        // With at most one service the window simply moves forward 120 minutes.
        if (board.getServices() == null || board.getServices().size() == 0 || board.getServices().size() == 1) {
            if (boardTime == null) {
                boardTime = new Date();
            }
            boardTime = new Date(boardTime.getTime() + (BOARD_TIME_WINDOW * 60000));
        } else {
            // Normally the next page starts at the last shown service's scheduled time, so that
            // service reappears at the top. When that time equals the start already on top of the
            // stack, the previous Later did not advance, so the start moves a further 120 minutes.
            Date nextStrartDate = board.getServices().get(board.getServices().size() - 1).getScheduledTime();
            if (startDates.size() > 0 && startDates.lastElement().compareTo(nextStrartDate) == 0) {
                boardTime = new Date(board.getServices().get(board.getServices().size() - 1).getScheduledTime().getTime() + (BOARD_TIME_WINDOW * 60000));
            } else {
                boardTime = board.getServices().get(board.getServices().size() - 1).getScheduledTime();
            }

        }

        board.setBoardEarlier(false);

        // Every Later page start is pushed so Earlier can return to it.
        startDates.push(boardTime);

        performGetBoardByCRS();
    }

    /**
     * Clearing the board station always shows Go, since the form no longer matches the loaded
     * results; the label switches to the update text only after a successful load.
     */
    public void onClearStationBoardButtonClick(View v) {
        board.setStationBoard(null);
        stationBoardEditText.setText(R.string.livetrains_station_empty);
        stationBoardEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
        onFormChange();
        v.setVisibility(View.GONE);
        stationBoardLastCRS = "";
        findViewById(R.id.goButton).setVisibility(View.VISIBLE);
        if (isWebServiceResultOKAtLeastOnce) {
            updateGoButtonText();
        }
    }

    public void onClearStationDistantButtonClick(View v) {
        board.setStationDistant(null);
        stationDistantEditText.setText(R.string.livetrains_station_optional);
        onFormChange();
        stationDistantEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
        v.setVisibility(View.GONE);
        stationDistantLastCRS = "";
        findViewById(R.id.goButton).setVisibility(View.VISIBLE);
        if (isWebServiceResultOKAtLeastOnce) {
            updateGoButtonText();
        }
    }

    public void onGoButtonClick(View v) {
        // the board station is required
        if (getBoard().getStationBoard() == null) {
            Logger.v(TAG, "Cannot GO: stationBoard is null");
            ((LiveTrainsActivity) getActivity()).showErrorDialog("Required field empty", "Please enter a station to proceed");
            return;
        }

        // Do some stuff if mode ==  MODE_EDIT && isFavouriteChecked
        if (mode == MODE_EDIT && isFavouriteChecked) {
            // The first Go after opening a favourite for editing leaves the database alone. Later
            // Go presses delete the favourite stored under the remembered pair and adopt the
            // current pair as the one to replace next time. They also set resaveFavouriteNeeded,
            // so the listener stores the new pair as a favourite once results arrive.
            if (!firstGoRunWithoutDBAccess) {
                // delete entry prevStationFrom, prevStationTo
                NREApp.getDatabase().unsaveStation(prevStationFrom, prevStationTo, Station.TYPE_FAVOURITE);
                this.prevStationFrom = getBoard().getStationBoard();
                this.prevStationTo = getBoard().getStationDistant();
                isFavouriteChecked = false;
                resaveFavouriteNeeded = true;
            }
        }

        // A new search pages from scratch, starting from now with an empty stack and trains as the
        // shown service type.
        getBoard().setBoardEarlier(false);
        getBoard().setBoardServiceType(BoardServiceType.TRAIN);
        startDates.clear();
        boardTime = null;

        // Remember the searched stations
        NREApp.getDatabase().saveStation(
                getBoard().getStationBoard(),
                getBoard().getStationDistant(),
                Station.TYPE_RECENT_LIVE_TRAIN,
                -1,
                getBoard().getBoardType());
        // The favourite tick is recomputed after the search is recorded, so it reflects the
        // database for the new board station.
        NREApp.getDatabase().loadStationSaved(
                getBoard().getStationBoard(),
                getBoard().getStationDistant());
        updateFavCheckBoxIcon();


        switch (getBoard().getBoardType()) {
            case DEPARTING:
                ((RadioButton) findViewById(R.id.departingRadioButton)).setChecked(true);
                break;
            case ARRIVING:
                ((RadioButton) findViewById(R.id.arrivingRadioButton)).setChecked(true);
                break;

        }

        // Old results are cleared before the request: disruption views are removed, the timestamp
        // is blanked, services and all three adapters are dropped, and the form returns to its
        // landing state with the landing radio listener.
        LinearLayout disrupiotnsLayout = (LinearLayout) findViewById(R.id.stationDisruptions);
        disrupiotnsLayout.removeAllViews();
        disrupiotnsLayout.setVisibility(View.GONE);

        gaTrackResults();
        setProperHeaderTitle();
        ((TextView) findViewById(R.id.livetrainsLastUpdatedText)).setText("");

        getBoard().setServices(null);
        resultsList.setAdapter(null);
        resultsListBus.setAdapter(null);
        resultsListFerry.setAdapter(null);
        NREApp.setListViewHeightBasedOnChildren(resultsList);

        stationLinksRemove();
        hideResults();
        performGetBoardByCRS();

    }

    public void onResultsRefreshButtonClick() {

        if (PopupHelper.popupIsShowing()) {
            PopupHelper.acknowledgePopup();
        }

        boardTime = null;
        board.setBoardEarlier(false);
        performGetBoardByCRS();
    }

    /**
     * A null Board is replaced by an empty one, so later code can call board methods without a
     * null check.
     */
    public void setBoard(Board incomingBoard) {
        if (incomingBoard != null) {
            board = incomingBoard;
        } else {
            board = new Board();
        }
    }

    /**
     * Copies the Board's stations into the two fields and their clear buttons, using the optional
     * placeholder for a missing distant station, then saves the form through onFormChange;
     * resetting boardTime makes the next request start from now.
     */
    public void initializeBoard() {
        if (board.getStationBoard() != null) {
            {
                stationBoardEditText.setText(Utils.cutStationName(board.getStationBoard().getName()));
                findViewById(R.id.clearStationBoardButton).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.clearStationBoardButton).setVisibility(View.GONE);
        }
        if (board.getStationDistant() != null) {
            stationDistantEditText.setText(Utils.cutStationName(board.getStationDistant().getName()));
            stationDistantEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.standard));
            findViewById(R.id.clearStationDistantButton).setVisibility(View.VISIBLE);
        } else {
            stationDistantEditText.setText(getString(R.string.livetrains_station_optional));
            stationDistantEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
            findViewById(R.id.clearStationDistantButton).setVisibility(View.GONE);
        }
        boardTime = null;

        onFormChange();
    }

    protected void setFavourite(boolean selected) {
        NREDatabase db = NREApp.getDatabase();

        // Ticking needs a board station with a database id; without one the method returns before
        // changing anything else. When countFavouriteLiveTrains for that id has already reached
        // Station.FAVOURITE_LIMIT, the box is unticked and an error dialog shown instead of
        // saving. A successful save also registers the board for geofencing.
        if (selected) {
            isFavouriteChecked = true;
            if (getBoard() != null
                    && getBoard().getStationBoard() != null
                    && getBoard().getStationBoard().getId() != null) {

                int count = db.countFavouriteLiveTrains(getBoard().getStationBoard().getId());
                if (count >= Station.FAVOURITE_LIMIT) {
                    ((CheckBox) findViewById(R.id.isFavouriteCheckBox)).setChecked(false);
                    isFavouriteChecked = false;
                    selected = false;
                    ((LiveTrainsActivity) getActivity()).showErrorDialog("Error", "Limit for favourites is 5. You can remove some in Favourites -> Live trains");
                } else {

                    db.saveStation(getBoard().getStationBoard(),
                            getBoard().getStationDistant(),
                            Station.TYPE_FAVOURITE,
                            -1,
                            getBoard().getBoardType());

                    FavouriteLiveTrainsGeoFencingHelper.addFavBoardToGeoFencing(getBoard(), getActivityInTab());
                }

            } else {
                return;
            }
        } else {

            // Unticking removes the favourite for the current station pair along with its
            // geofence.
            db.unsaveStation(getBoard().getStationBoard(),
                    getBoard().getStationDistant(),
                    Station.TYPE_FAVOURITE);
            FavouriteLiveTrainsGeoFencingHelper.removeFavBoardFromGeoFencing(getBoard(), getActivityInTab());
        }

        // The station's favourite flag follows the final outcome, so it is false when the limit
        // blocked the save; the Go label is refreshed because in edit mode it depends on
        // isFavouriteChecked.
        getBoard().getStationBoard().setFavouriteLiveTrain(selected);
        updateGoButtonText();
    }

    /**
     * Builds the arguments for ServiceDetailsFragment, mapping the service type to a travel-mode
     * string that defaults to TRAIN. For departures the board station is the origin, and
     * distantStation is the chosen distant station or else the service's destination. For arrivals
     * the board station is the destination, and distantStation falls back to the service's origin.
     * Only departures pass divide stations and only arrivals pass join stations.
     */
    private void showService(SingleService service) {
        String serviceID = service.getServiceID();

        ServiceDetailsFragment serviceDetailsFragment = new ServiceDetailsFragment();
        Bundle b = new Bundle();
        b.putString("inputServiceID", serviceID);
        b.putSerializable("boardStation", board.getStationBoard());
        b.putSerializable("serviceTime", service.getScheduledTime());
        b.putString("operator", service.getOperator());
        b.putString("trainOperatorCode", service.getTrainOperatorCode());

        String travelMode = "TRAIN";
        switch (service.getBoardServiceType()) {
            case TRAIN:
                travelMode = "TRAIN";
                break;
            case BUS:
                travelMode = "SCHEDULED_BUS";
                break;
            case FERRY:
                travelMode = "FERRY";
                break;
            default:
                break;
        }
        b.putString("travelMode", travelMode);

        if (board.getBoardType() == BoardType.DEPARTING) {
            if (board.getStationDistant() != null) {
                b.putSerializable("distantStation", board.getStationDistant());
            } else {
                b.putSerializable("distantStation", service.getDestinationStation());
            }
            b.putSerializable("destinationStation", service.getDestinationStation());
            b.putBoolean("isArriving", false);
            b.putSerializable("originStation", board.getStationBoard());
            b.putSerializable("destinationStationDivide", service.getDestinationStationDivide());
        } else {
            b.putSerializable("destinationStation", board.getStationBoard());
            if (board.getStationDistant() != null) {

                b.putSerializable("distantStation", board.getStationDistant());
            } else {
                b.putSerializable("distantStation", service.getOriginStation());
            }
            b.putSerializable("originStation", service.getOriginStation());
            b.putBoolean("isArriving", true);
            b.putSerializable("originStationJoin", service.getOriginStationJoin());
        }

        serviceDetailsFragment.setArguments(b);
        getActivityInTab().navigateTo(this, serviceDetailsFragment);

        if (board.getStationDistant() != null) {
            b.putSerializable("liveTrainsFilterStation", board.getStationDistant());
        }
    }

    private void updateResultScreen() {
        LinearLayout disrupiotnsLayout;


        // Last updated shows the time of this rendering, replacing the generated time that
        // displayProperResults stored.
        board.setLastUpdated(new Date());
        ((TextView) findViewById(R.id.livetrainsLastUpdatedText)).setText(
                "Last updated: " + DateUtils.getSimpleDateFormat_HH_mm().format(board.getLastUpdated()));

        TextView lbdScsText = (TextView) findViewById(R.id.stationMessages);
        disrupiotnsLayout = (LinearLayout) findViewById(R.id.stationDisruptions);
        disrupiotnsLayout.removeAllViews();


        // Each message not marked suppressed gets its own inflated view; a null message list hides
        // the container.
        if (board.getNrccMessages() != null) {
            disrupiotnsLayout.setVisibility(View.VISIBLE);

            for (Disruption messageBuffer : board.getNrccMessages()) {

                if (messageBuffer.isSuppressed()) continue;

                View disruptionView = LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.livetrains_station_disruption, null);
                final TextView lbdScsText_temp = (TextView) disruptionView.findViewById(R.id.stationMessages);

                // pull the last link out of the message and strip the anchor tags
                String message = messageBuffer.getXhtmlMessage();
                // The loop keeps overwriting htmlUrl, so only the last anchor's href survives; a
                // message linking to two pages gets one button that opens the second. All anchor
                // open and close tags are then removed case-insensitively, leaving the link text
                // in place.
                String htmlUrl = "";
                final String regex = "<a href=\"(.*?)\">";
                final Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                final Matcher matcher = pattern.matcher(message);
                while (matcher.find()) {
                    htmlUrl = matcher.group(1);
                }

                message = message.replaceAll("(?i)<a href=\"(.*?)\">", "");
                message = message.replaceAll("(?i)</a>", "");

                Button stationMessageUrl = (Button) disruptionView.findViewById(R.id.stationMessageURL);
                // The link button carries the URL in its tag for infoIconOnClickListener and is
                // hidden when the message had no link.
                if (!NREStringUtils.isNullOrEmpty(htmlUrl)) {
                    stationMessageUrl.setVisibility(View.VISIBLE);
                    stationMessageUrl.setTag(htmlUrl);
                    stationMessageUrl.setOnClickListener(infoIconOnClickListener);
                } else {
                    stationMessageUrl.setVisibility(View.GONE);
                }

                CharSequence stationMessage = TextViewUtils.getSpannedFromSuppliedStringText(message);

                lbdScsText_temp.setText(stationMessage);

                disrupiotnsLayout.addView(disruptionView);
            }
        } else {
            disrupiotnsLayout.setVisibility(View.GONE);
        }

        if (board.isReportOverdueShown()) {
            findViewById(R.id.livetrainsReportOverdue).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.livetrainsReportOverdue).setVisibility(View.GONE);
        }

        // The adapter covers the whole merged service list; emptyView is shown when there is no
        // adapter or it has no rows, and it is explicitly invalidated when its visibility stayed
        // the same.
        BoardArrayAdapter aa = null;
        if (board.getServices() != null) {
            aa = new BoardArrayAdapter(getApplicationContext(), 0, board.getServices(), board.getStationBoard());
        }
        int visibleBefore = ((LinearLayout) findViewById(R.id.emptyView)).getVisibility();
        if (aa != null && aa.getCount() > 0) {
            findViewById(R.id.emptyView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        }
        if (visibleBefore == (((LinearLayout) findViewById(R.id.emptyView)).getVisibility())) {
            ((LinearLayout) findViewById(R.id.emptyView)).invalidate();
        }

        Logger.v(LiveTrainsFragment.class.toString(), "Before list resized time: " + Double.toString(((double) (System.currentTimeMillis() - execStart)) / 1000L));

        // Show/hide buttons
        earlierTrainsButton.setVisibility(View.VISIBLE);
        laterTrainsButton.setVisibility(View.VISIBLE);

        // The paging buttons are shown first and then hidden near the edges of the service day,
        // with 03:00 as the boundary.
        if (boardTime == null) {
            boardTime = new Date();
        }
        Date calendarDepEnd = new Date(boardTime.getTime() + (BOARD_TIME_WINDOW * 60000));
        SimpleDateFormat hhmm = DateUtils.getSimpleDateFormat("HH:mm");
        // The empty-board text names the requested window; a board time of 14:05 gives between
        // 14:05 and 16:05.
        String schedulesStr = "No services available<br/>between "
                + hhmm.format(boardTime)
                + " and "
                + hhmm.format(calendarDepEnd)
                + ".<br/>Select one of the following:";
        Calendar startCalendar = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
        Calendar departureCalendar = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
        Calendar endCalendar = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
        int todaysDate = startCalendar.get(Calendar.DAY_OF_YEAR);
        departureCalendar.setTime(boardTime);
        int departureDate = departureCalendar.get(Calendar.DAY_OF_YEAR);
        int departureTimeMinutes = departureCalendar.get(Calendar.HOUR_OF_DAY) * 60 + departureCalendar.get(Calendar.MINUTE);
        endCalendar.setTime(calendarDepEnd);
        int endDate = endCalendar.get(Calendar.DAY_OF_YEAR);
        int endTimeMinutes = endCalendar.get(Calendar.HOUR_OF_DAY) * 60 + endCalendar.get(Calendar.MINUTE);
        // 180 = 3*60 ; 3 hours
        if (departureTimeMinutes <= 3 * 60 && departureDate == todaysDate) {
            earlierTrainsButton.setVisibility(View.GONE);
        }
        if (endTimeMinutes >= 3 * 60 && endDate > todaysDate) {
            laterTrainsButton.setVisibility(View.GONE);
        }

        // Only the list for the board's service type receives the adapter, and only while its
        // stored height is below 30, which holds after the listener reset it to 0; that list's
        // empty view shows the window text.
        switch (board.getBoardServiceType()) {
            case TRAIN:
                resultsList.setVisibility(View.GONE);
                ((TextView) resultsList.getEmptyView()).setText(TextViewUtils.getSpannedFromSuppliedStringText(schedulesStr));
                resultsListBus.setVisibility(View.GONE);
                resultsListFerry.setVisibility(View.GONE);
                if (lastTrainListHeight < 30) {
                    resultsList.setAdapter(aa);
                    lastTrainListHeight = NREApp.setListViewHeightBasedOnChildren(resultsList);
                }
                break;
            case BUS:
                resultsList.setVisibility(View.GONE);
                ((TextView) resultsListBus.getEmptyView()).setText(TextViewUtils.getSpannedFromSuppliedStringText(schedulesStr));
                resultsListBus.setVisibility(View.VISIBLE);
                resultsListFerry.setVisibility(View.GONE);
                if (lastBusListHeight < 30) {
                    resultsListBus.setAdapter(aa);
                    lastBusListHeight = NREApp.setListViewHeightBasedOnChildren(resultsListBus);
                }
                break;
            case FERRY:
                resultsList.setVisibility(View.GONE);
                resultsListBus.setVisibility(View.GONE);
                resultsListFerry.setVisibility(View.VISIBLE);
                ((TextView) resultsListFerry.getEmptyView()).setText(TextViewUtils.getSpannedFromSuppliedStringText(schedulesStr));
                if (lastFerryListHeight < 30) {
                    resultsListFerry.setAdapter(aa);
                    lastFerryListHeight = NREApp.setListViewHeightBasedOnChildren(resultsListFerry);
                }
                break;
        }

        Logger.v(LiveTrainsFragment.class.toString(), "After list resized time: " + Double.toString(((double) (System.currentTimeMillis() - execStart)) / 1000L));
    }

    /**
     * The empty-board Try again reloads from now with a fresh paging stack.
     */
    private void onEmptyTryAgainButtonClick(View view) {
        onDialogRefreshButtonClick();
    }

    /**
     * Hands the current stations to JourneyPlannerActivity with runJPfromLTafterEmpty set.
     */
    private void onEmptyGetJPButtonClick(View view) {
        Intent intent = new Intent(getApplicationContext(), JourneyPlannerActivity.class);
        intent.putExtra("runJPfromLTafterEmpty", true);
        intent.putExtra("inputStationFrom", board.getStationBoard());
        intent.putExtra("inputStationTo", board.getStationDistant());
        startActivity(intent);
    }

    /**
     * Opens an sms: URI with ACTION_VIEW, using the text from getSMSTrainTrackerText as the
     * message body.
     */
    private void onEmptyGetSMSButtonClick(View view) {
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + TRAIN_TRACKER_NUMBER));
        sms.putExtra("sms_body", getSMSTrainTrackerText());
        startActivity(sms);
    }

    public void onDialogRefreshButtonClick() {
        startDates = new Stack<>();
        boardTime = new Date();
        board.setBoardEarlier(false);
        performGetBoardByCRS();
    }

    /**
     * Swaps the Board's stations without touching the form fields, then runs Go; onGoButtonClick
     * does not use its view argument, so null is accepted.
     */
    public void onDialogSwapDirectionButtonClick() {

        Station tempStationBuffer = board.getStationBoard();
        board.setStationBoard(board.getStationDistant());
        board.setStationDistant(tempStationBuffer);

        onGoButtonClick(null);

    }

    @Override
    public void onPause() {
        // The interrupted call is forgotten by nulling currentWebServiceCall, so the listener
        // discards whatever arrives afterwards and the next performGetBoardByCRS can start a new
        // request.
        if (currentWebServiceCall != null) {
            currentWebServiceCall.interrupt();
            currentWebServiceCall = null;
        }
        hideProgressDialog();
        super.onPause();
    }

    /**
     * Builds the request from the Board with a 120-minute window from boardTime (now when unset),
     * asking for 200 rows on an earlier page and 50 otherwise. The board type selects the
     * departure or arrival call; any other type returns null, so performGetBoardByCRS starts
     * nothing. The returned service starts only when performGetBoardByCRS calls execute.
     */
    private NREWebService getBoardByCRS() {
        DepartureBoardRequest request = new DepartureBoardRequest();
        request.setBoardType(board.getBoardType());
        request.setBoardStation(board.getStationBoard());
        request.setDistantStation(board.getStationDistant());
        request.setTimeWindow(BOARD_TIME_WINDOW);
        if (boardTime == null) {
            boardTime = new Date();
        }
        request.setTime(boardTime);
        if (board.isBoardEarlier()) {
            request.setNumRows(BOARD_EARLIER_NUM_ROWS);
        } else {
            request.setNumRows(BOARD_NUM_ROWS);
        }
        switch (board.getBoardType()) {
            case DEPARTING:
                return new LiveDepartureBoardStaffWebService(new JniInterface()).getDepartureBoardByCRS(request, gbbcrl);
            case ARRIVING:
                return new LiveDepartureBoardStaffWebService(new JniInterface()).getArrivalBoardByCRS(request, gbbcrl);
        }
        return null;
    }

    /**
     * Displays progress bar
     * asynchronously queries getBoardByCRS web service
     * When results are received runs displayProperResults() from onWebServiceResult callback
     */
    protected void performGetBoardByCRS() {
        NREWebService response = null;
        try {
            if (currentWebServiceCall == null) { // to avoid spamming from GUI
                // A spinner that is already showing is reused rather than stacked.
                if (progressDialog == null) {
                    showProgressDialog();
                }
                response = getBoardByCRS();
                if (response != null) {
                    // execute returns the handle kept in currentWebServiceCall until the listener,
                    // onPause or a spinner cancel clears it; exceptions while building or starting
                    // are only printed, and no call is recorded.
                    currentWebServiceCall = response.execute("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void displayProperResults() {
        Logger.v(LiveTrainsFragment.class.getSimpleName(), "Start time: " +
                Double.toString(((double) (System.currentTimeMillis() - execStart)) / 1000L));


        getBoard().setServices(null);

        BoardResult result = null;
        // Anything other than a three-entry result leaves the services null, so updateResultScreen
        // renders an empty board. Each list is tagged with its service type. Buses and ferries are
        // then appended in place to the train list of resultArray[0], and the whole list is sorted
        // by scheduled time.
        if (resultArray != null && resultArray.length == 3) {
            for (TrainService s : resultArray[0].getTrainServices()) {
                s.setSingleServiceType(BoardServiceType.TRAIN);
            }
            for (TrainService s : resultArray[1].getTrainServices()) {
                s.setSingleServiceType(BoardServiceType.BUS);
            }
            for (TrainService s : resultArray[2].getTrainServices()) {
                s.setSingleServiceType(BoardServiceType.FERRY);
            }
            result = resultArray[0];
            result.getTrainServices().addAll(
                    resultArray[1].getTrainServices());
            result.getTrainServices().addAll(
                    resultArray[2].getTrainServices());

            Collections.sort(result.getTrainServices(), new TrainService.ScheduledTimesComparator());
            result.setServiceTypeByString("J");

            // setReportOverdueShown runs once per service, so after the loop it holds the
            // uncertain flag of the last service in time order; with no services it stays false.
            getBoard().setReportOverdueShown(false);
            ArrayList<SingleService> services = new ArrayList<>();
            for (TrainService trainService : result.getTrainServices()) {
                SingleService singleService = new SingleService();

                // Station objects on each service are filled from the database by CRS, and
                // non-empty join and divide lists are replaced with database-loaded lists.
                NREApp.getDatabase().loadStationByCRS(trainService.getDestinationStation());
                NREApp.getDatabase().loadStationByCRS(trainService.getOriginStation());

                if (trainService.getOriginStationJoin() != null
                        && trainService.getOriginStationJoin().size() > 0) {
                    trainService.setOriginStationJoin(
                            NREApp.getDatabase().loadStationListByCRS(
                                    trainService.getOriginStationJoin()
                            )
                    );
                }
                if (trainService.getDestinationStationDivide() != null
                        && trainService.getDestinationStationDivide().size() > 0) {
                    trainService.setDestinationStationDivide(
                            NREApp.getDatabase().loadStationListByCRS(
                                    trainService.getDestinationStationDivide()
                            )
                    );
                }


                singleService.setDestinationStation(trainService.getDestinationStation());
                singleService.setOriginStation(trainService.getOriginStation());
                singleService.setBoardType(board.getBoardType());
                singleService.setBoardServiceType(trainService.getSingleServiceType());
                singleService.setActualTime(trainService.getActualTime());
                singleService.setEstimatedTime(trainService.getEstimatedTime());
                singleService.setScheduledTime(trainService.getScheduledTime());
                singleService.setPlatform(trainService.getPlatform());
                singleService.setServiceID(trainService.getServiceID());
                singleService.setDelayed(trainService.isDelayed());
                singleService.setCancelled(trainService.isCancelled());
                singleService.setOperator(trainService.getOperator());
                singleService.setUncertain(trainService.isUncertain());
                singleService.setViaCity(trainService.getViaCity());
                singleService.setViaCityDivide(trainService.getViaCityDivide());
                singleService.setViaCityJoin(trainService.getViaCityJoin());
                singleService.setDestinationStationDivide(trainService.getDestinationStationDivide());
                singleService.setOriginStationJoin(trainService.getOriginStationJoin());

                singleService.setTrainOperatorCode(trainService.getTrainOperatorCode());

                singleService.setNoReport(trainService.isNoReport());
                services.add(singleService);
                getBoard().setReportOverdueShown(singleService.isUncertain());
            }

            getBoard().setServices(services);
            getBoard().setLastUpdated(result.getGeneratedTime());
            getBoard().setNrccMessages(result.getNrccMessages());

        }
        updateResultScreen();
    }

    /**
     * Builds a space-separated query of direction, board CRS, optional distant CRS and board time.
     * A departing board from AAA to BBB gives dep AAA BBB followed by the time formatted with
     * getSimpleDateFormat_HHmm. Filling an unset boardTime with now also fixes the start of the
     * next request.
     */
    private String getSMSTrainTrackerText() {
        String text = "";

        if (board.getBoardType() == BoardType.DEPARTING) {
            text += "dep ";
        } else {
            text += "arr ";
        }
        if (board.getStationBoard() != null) {
            text += board.getStationBoard().getCRS();
        }
        if (board.getStationDistant() != null) {
            text += " " + board.getStationDistant().getCRS();
        }
        if (boardTime == null) {
            boardTime = new Date();
        }
        text += " " + DateUtils.getSimpleDateFormat_HHmm().format(boardTime);

        return text;
    }

    /**
     * The spinner can be cancelled with Back or an outside touch; cancelling interrupts and
     * forgets the running call, so its result is discarded and the board stays as it was.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (currentWebServiceCall != null) {
                    currentWebServiceCall.interrupt();
                    currentWebServiceCall = null;
                }
            }
        });
        progressDialog.show();
    }

    /**
     * progressDialog is cleared only after a dismiss that did not throw; any exception is
     * swallowed.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {

            }
        }

    }

    private boolean isResultEmpty() {
        return getBoard().getServices() == null || getBoard().getServices().size() == 0;
    }

    protected void setProperHeaderTitle() {

        // Both visible states use the same title; nothing changes when neither container is
        // visible.
        if (findViewById(R.id.livetrainsForm).getVisibility() == View.VISIBLE) {
            this.setHeaderTitle(R.string.live_trains);
        } else if (findViewById(R.id.livetrainsResults).getVisibility() == View.VISIBLE) {
            this.setHeaderTitle(R.string.live_trains);
        }
    }

    /**
     * Analytics page views are best-effort: a missing tracker or any exception is ignored.
     */
    public void gaTrackLanding() {
        try {
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
            if (tracker != null) {
                tracker.trackPageView("ldb/landing");
            }
        } catch (Exception e) {

        }
    }

    public void gaTrackResults() {
        try {
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
            if (tracker != null) {
                tracker.trackPageView("ldb/results");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public Map<String, String> getExtraValues() {

        // Maps stations to extra keys by direction. On a departing board the board station fills
        // locst and loccity and the distant station fills destst and destcity; an arriving board
        // swaps the roles. City keys are added only when the station has a group CRS, and the
        // operator and status codes come from the Board.
        Map<String, String> m = new HashMap<>();

        if (getBoard().getStationBoard() != null) {
            if (getBoard().getBoardType() == BoardType.ARRIVING) {
                m.put("destst", getBoard().getStationBoard().getCRS());
                if (getBoard().getStationBoard().getGroupCRS() != null) {
                    m.put("destcity", getBoard().getStationBoard().getGroupCRS());
                }
            } else {
                m.put("locst", getBoard().getStationBoard().getCRS());
                if (getBoard().getStationBoard().getGroupCRS() != null) {
                    m.put("loccity", getBoard().getStationBoard().getGroupCRS());
                }
            }
        }
        if (getBoard().getStationDistant() != null) {
            if (getBoard().getBoardType() == BoardType.ARRIVING) {
                m.put("locst", getBoard().getStationDistant().getCRS());
                if (getBoard().getStationDistant().getGroupCRS() != null) {
                    m.put("loccity", getBoard().getStationDistant().getGroupCRS());
                }
            } else {
                m.put("destst", getBoard().getStationDistant().getCRS());
                if (getBoard().getStationDistant().getGroupCRS() != null) {
                    m.put("destcity", getBoard().getStationDistant().getGroupCRS());
                }
            }
        }
        m.put("toc", getBoard().getTrainOperatorCodes());
        m.put("status", getBoard().getTrainStatusCodes());
        return m;
    }

    @Override
    public void coldStart() {
        // Resets to an empty landing form. The clear handlers reset both stations and texts and
        // save the form through onFormChange; departing is re-checked and the landing listener
        // reinstalled. isCleaning is cleared last, after the radio change, so a reset started from
        // onBackPressed sends no request.
        super.coldStart();

        // Results stuff
        findViewById(R.id.livetrainsForm).setVisibility(View.VISIBLE);
        findViewById(R.id.livetrainsResults).setVisibility(View.GONE);

        this.onClearStationBoardButtonClick((ImageView) findViewById(R.id.clearStationBoardButton));
        this.onClearStationDistantButtonClick((ImageView) findViewById(R.id.clearStationDistantButton));
        ((RadioGroup) findViewById(R.id.boardModeRadioGroup)).check(R.id.departingRadioButton);
        radioModelRegisterNormal();

        setProperHeaderTitle();

        gaTrackLanding();
        Button b = (Button) findViewById(R.id.goButton);
        b.setText(R.string.go);
        b.setVisibility(View.VISIBLE);

        mode = MODE_NORMAL;

        hideResults();
        stationLinksRemove();

        isWebServiceResultOKAtLeastOnce = false;
        stationBoardLastCRS = "";
        stationBoardLastCRSReceived = "";
        stationDistantLastCRS = "";
        stationDistantLastCRSReceived = "";

        stationBoardEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
        stationDistantEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));

        isCleaning = false;
    }

    /**
     * Refreshes the accessibility descriptions of both fields, the station name and a dash
     * followed by the direction text, or the direction text alone when empty, then saves the form
     * through customSaveState.
     */
    public void onFormChange() {
        if (board.getBoardType() == BoardType.DEPARTING) {
            stationBoardEditText.setContentDescription((board.getStationBoard() != null ? board.getStationBoard().getName() + " - " : "") + getString(R.string.departing_from));
            stationDistantEditText.setContentDescription((board.getStationDistant() != null ? board.getStationDistant().getName() + " - " : "") + getString(R.string.departing_to));
        } else {
            stationBoardEditText.setContentDescription((board.getStationBoard() != null ? board.getStationBoard().getName() + " - " : "") + getString(R.string.arriving_at));
            stationDistantEditText.setContentDescription((board.getStationDistant() != null ? board.getStationDistant().getName() + " - " : "") + getString(R.string.arriving_from));
        }
        customSaveState();
    }

    public void stationLinksHide() {
        findViewById(R.id.livetrains_station_links_layout).setVisibility(View.GONE);
    }

    public void stationLinksShow() {
        findViewById(R.id.livetrains_station_links_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Removal only hides the links container; the child fragment stays attached until
     * stationLinksCreate replaces it.
     */
    public void stationLinksRemove() {
        stationLinksHide();
    }

    /**
     * Called after each successful load to show links for the current stations, replacing any
     * previous StationDetailsLinksFragment in the container.
     */
    public void stationLinksCreate() {
        stationLinksShow();
        Fragment f = new StationDetailsLinksFragment(board.getStationBoard(), board.getStationDistant(), this);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.station_details_links_fragment, f).commit();
    }

    /**
     * The label depends on edit mode and the favourite tick; each refresh also sends the current
     * form CRS pair through FirebaseHelper.sendLdbEvents.
     */
    protected void updateGoButtonText() {
        Button goButton = (Button) findViewById(R.id.goButton);
        goButton.setText(mode == MODE_EDIT && isFavouriteChecked ? R.string.save_and_update_results : R.string.update_results);
        FirebaseHelper.getInstance().sendLdbEvents(stationBoardLastCRS, stationDistantLastCRS);
    }

    /**
     * Ticks the box when any stored favourite has the same board-station CRS. The distant station
     * is not compared, so favourites for A to B and for A to C both tick the box for a board at A.
     */
    protected void updateFavCheckBoxIcon() {
        Board[] boards = NREApp.getDatabase().getFavouriteLiveTrains(true);
        isFavouriteChecked = false;

        for (Board b : boards) {
            if (getBoard().getStationBoard() != null && getBoard().getStationBoard().getCRS().equals(b.getStationBoard().getCRS())) {
                isFavouriteChecked = true;
                break;
            }
        }


        ((CheckBox) findViewById(R.id.isFavouriteCheckBox)).setChecked(isFavouriteChecked);
    }

    /**
     * Stores the board CRS under SAVED_LT_STATION_TO and the distant CRS under
     * SAVED_LT_STATION_FROM, with -1 for no station, plus the direction as 0 for departing or 1
     * for arriving. customLoadState reads the same keys, so the two must stay matched. On this
     * instance's first call a pending restore flag is cleared and the save skipped, keeping the
     * stored form until it has been loaded.
     */
    private void customSaveState() {
        if (!stateRestorationFirstSave) {
            stateRestorationFirstSave = true;
            if (NREApp.getAppContext().getSharedPreferences(PREFS_NAME, 0).
                    getBoolean("SAVED_LT_SAVE_PROTECTION_NEEDS_RESTORE", false)) {
                NREApp.markLiveTrainsSaveProtectionNeedsRestore(false);
                return;
            }
        }
        SharedPreferences.Editor editor = NREApp.getAppContext().getSharedPreferences(PREFS_NAME, 0).edit();
        String stationFromCRS = board.getStationBoard() != null ? board.getStationBoard().getCRS() : "-1";
        String stationGoingToCRS = board.getStationDistant() != null ? board.getStationDistant().getCRS() : "-1";
        String radioMode = board.getBoardType() == BoardType.DEPARTING ? "0" : "1";
        editor.putString("SAVED_LT_STATION_TO", stationFromCRS);
        editor.putString("SAVED_LT_STATION_FROM", stationGoingToCRS);
        editor.putString("SAVED_LT_RADIO_MODE", radioMode);
        editor.commit();
        NREApp.markLiveTrainsSaveProtectionNeedsRestore(true);
    }

    /**
     * Restores nothing unless SAVED_LT_SAVE_PROTECTION is set. If a stored board CRS does not
     * yield a valid Station, or the distant station is invalid or follows such a failure, the
     * whole form is reset with coldStart. A stored direction of 1 restores arriving and any other
     * value but -1 departing; the state is then saved again.
     */
    private void customLoadState() {
        if (!NREApp.getAppContext().getSharedPreferences(PREFS_NAME, 0).getBoolean("SAVED_LT_SAVE_PROTECTION", false)) {
            return;
        }
        String stationFromCRS = NREApp.getAppContext().getSharedPreferences(PREFS_NAME, 0).getString("SAVED_LT_STATION_TO", "-1");
        String stationGoingToCRS = NREApp.getAppContext().getSharedPreferences(PREFS_NAME, 0).getString("SAVED_LT_STATION_FROM", "-1");
        String radioMode = NREApp.getAppContext().getSharedPreferences(PREFS_NAME, 0).getString("SAVED_LT_RADIO_MODE", "-1");
        boolean allDataOK = true;
        if (stationFromCRS.compareToIgnoreCase("-1") != 0) {
            Station station = NREApp.getDatabase().getStationFromCRS(stationFromCRS);
            if (Station.isValid(station)) {
                board.setStationBoard(station);
                stationBoardEditText.setText(Utils.cutStationName(station.getName()));
                stationBoardEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.standard));
                findViewById(R.id.clearStationBoardButton).setVisibility(View.VISIBLE);
            } else {
                allDataOK = false;
            }
        }
        if (stationGoingToCRS.compareToIgnoreCase("-1") != 0) {
            Station station = NREApp.getDatabase().getStationFromCRS(stationGoingToCRS);
            if (allDataOK && Station.isValid(station)) {
                board.setStationDistant(station);
                stationDistantEditText.setText(Utils.cutStationName(station.getName()));
                stationDistantEditText.setTextColor(getApplicationContext().getResources().getColor(R.color.standard));
                findViewById(R.id.clearStationDistantButton).setVisibility(View.VISIBLE);
            } else {
                allDataOK = false;
            }
        }
        if (!allDataOK) {
            coldStart();
            return;
        }
        if (radioMode.compareToIgnoreCase("-1") != 0) {
            if (radioMode.compareTo("1") == 0) {
                board.setBoardType(BoardType.ARRIVING);
                RadioButton rb = (RadioButton) findViewById(R.id.arrivingRadioButton);
                ((TextView) findViewById(R.id.stationBoardLabel)).setText(R.string.at);
                ((TextView) findViewById(R.id.stationDistantLabel)).setText(R.string.from);
                rb.setChecked(true);
            } else {
                board.setBoardType(BoardType.DEPARTING);
                RadioButton rb = (RadioButton) findViewById(R.id.departingRadioButton);
                ((TextView) findViewById(R.id.stationBoardLabel)).setText(R.string.from);
                ((TextView) findViewById(R.id.stationDistantLabel)).setText(R.string.to);
                rb.setChecked(true);
            }
        }
        NREApp.markLiveTrainsSaveProtectionNeedsRestore(false);
        customSaveState();
        return;
    }

    @Override
    public void onClick(View view) {
        // Handles only the cycle-hire button: the click is logged and tracked, then the plus-bike
        // screen opens with the board and distant CRS, each empty when unset.
        if (PopupHelper.popupIsShowing()) {
            PopupHelper.acknowledgePopup();
        }

        if (view.getId() == R.id.travelling_with_bicycle_plus_bike_btn) {
            LogToFileService.logText("Sending GA tracking event, Click on Live Trains - Cycle hire/parking");
            FirebaseHelper.getInstance().sendTrackingEvent("action", "click", "Live Trains - Cycle hire/parking");
            String originCrs = board != null && board.getStationBoard() != null ? board.getStationBoard().getCRS() : "";
            String destinationCrs = board != null && board.getStationDistant() != null ? board.getStationDistant().getCRS() : "";
            launchPlusBikeFragment(originCrs, destinationCrs);
        }
    }

    public void onFragmentResume() {
        Log.d("LiveTrainsFragment", "Fragment resumed.");
    }

    public void setStartDates(Stack<Date> startDates) {
        this.startDates = startDates;
    }

    public void setResultsList(ListView resultsList) {
        this.resultsList = resultsList;
    }

    public void setResultsListFerry(ListView resultsListFerry) {
        this.resultsListFerry = resultsListFerry;
    }

    public void setResultsListBus(ListView resultsListBus) {
        this.resultsListBus = resultsListBus;
    }

    public void setStationDistantEditText(TextView stationDistantEditText) {
        this.stationDistantEditText = stationDistantEditText;
    }

    public void setStationBoardEditText(TextView stationFromEditText) {
        this.stationBoardEditText = stationFromEditText;
    }

    /**
     * Ads are not requested from onCreateView.
     */
    @Override
    protected boolean canCallAdsInCreateView() {
        return false;

    }

    /**
     * Receives every board response; results and errors are ignored when currentWebServiceCall is
     * already null, meaning the call was interrupted.
     */
    private class GetBoardByCRSResultListener implements NREWebService.WebServiceResultListener {

        @Override
        public void onWebServiceResult(Object resultObject) {
            Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "onWebServiceResult");

            if (currentWebServiceCall == null) {
                Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            // Clearing the handle first allows the next request to start.
            currentWebServiceCall = null;
            BoardResult[] result = (BoardResult[]) resultObject;

            Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "BoardResult[0].trainServices.size()=" + result[0].getTrainServices().size());
            Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "BoardResult[1].trainServices.size()=" + result[1].getTrainServices().size());
            Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "BoardResult[2].trainServices.size()=" + result[2].getTrainServices().size());

            // Each type's list is sorted by scheduled time. On an earlier page only the last
            // BOARD_NUM_ROWS services are kept: with 200 returned, indices 149 down to 0 are
            // removed, leaving 50. Removal runs from high to low so the indices still to remove do
            // not shift.
            for (int i = 0; i <= 2; i++) {
                BoardResult br = result[i];
                if (br != null && br.getTrainServices() != null) {
                    Collections.sort(br.getTrainServices(), new TrainService.ScheduledTimesComparator());
                    if (board.isBoardEarlier()) {
                        // keep only the last BOARD_NUM_ROWS services
                        int begin = br.getTrainServices().size();
                        if (begin > BOARD_NUM_ROWS) {
                            for (int j = begin - (BOARD_NUM_ROWS + 1); j >= 0; j--) {
                                br.getTrainServices().remove(j);
                            }
                        }
                    }
                }
            }

            // The heights are reset to 0 so updateResultScreen attaches the new adapter.
            lastTrainListHeight = 0;
            lastBusListHeight = 0;
            lastFerryListHeight = 0;
            setResultArray(result);
            displayProperResults();

            board.setLastUpdated(new Date());
            hideProgressDialog();

            // The form pair that produced this result is recorded, so later picks can be compared
            // with it and Go hidden when nothing changed.
            isWebServiceResultOKAtLeastOnce = true;
            stationBoardLastCRSReceived = stationBoardLastCRS;
            stationDistantLastCRSReceived = stationDistantLastCRS;

            stationLinksCreate();
            showResults();
            updateGoButtonText();


            // The new favourite is saved only after a result arrives. The tick is then recomputed
            // and firstGoRunWithoutDBAccess cleared, so later edit-mode Go presses replace the
            // favourite.
            if (resaveFavouriteNeeded) {

                setFavourite(true);
                resaveFavouriteNeeded = false;
            }
            updateFavCheckBoxIcon();
            firstGoRunWithoutDBAccess = false;

            // The ad unit follows screenShown, which showResults has just set to RESULTS.
            restoreHeaderTitleAndSetAd(getAdUnitId());

        }

        @Override
        public void onWebServiceException(Exception e) {
            // The spinner is hidden even for an interrupted call; the error is reported only when
            // this call is still the current one.
            hideProgressDialog();
            if (currentWebServiceCall == null) {
                Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }
            currentWebServiceCall = null;
            try {
                // rethrow lets the error be dispatched by type, and SocketTimeoutException must be
                // caught before its superclass InterruptedIOException. Timeouts and a missing
                // connection show a helper screen with the SMS option. An
                // NREWebServiceFaultException shows its faultstring, and an interruption is only
                // logged.
                NREWebService.rethrow(e);
            } catch (SocketTimeoutException e1) {
                Logger.d(GetBoardByCRSResultListener.class.getName(), "Cannot get GetBoardByCRS", e1);
                Intent i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra("layoutId", R.layout.helpermessage_default);
                i.putExtra("showTrainTracker", true);
                i.putExtra("smsTrainTrackerText", getSMSTrainTrackerText());
                startActivityForResult(i, REQUEST_CODE_ERROR);
            } catch (InterruptedIOException e1) {
                Logger.v(GetBoardByCRSResultListener.class.getName(), "Cannot GetBoardByCRS " + e1.getMessage());
            } catch (NoInternetException e1) {
                Logger.v(GetBoardByCRSResultListener.class.getName(), "Cannot GetBoardByCRS " + e1.getMessage());
                Intent i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra("layoutId", R.layout.helpermessage_noconnection);
                i.putExtra("showTrainTracker", true);
                i.putExtra("smsTrainTrackerText", getSMSTrainTrackerText());
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);
            } catch (NREWebServiceFaultException e1) {
                Logger.d(GetBoardByCRSResultListener.class.getName(), "Cannot GetBoardByCRS", e1);
                Intent i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra("layoutId", R.layout.helpermessage_default);
                i.putExtra("message", e1.faultstring);
                startActivityForResult(i, REQUEST_CODE_ERROR);
            } catch (Exception e1) {
                Logger.d(GetBoardByCRSResultListener.class.getName(), "Cannot GetBoardByCRS", e1);
                Intent i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra("layoutId", R.layout.helpermessage_default);
                startActivityForResult(i, REQUEST_CODE_ERROR);
            }
        }
    }

    /**
     * Handles taps in all three lists; the tapped position indexes the merged board.getServices()
     * list that each adapter is built from.
     */
    private class BoardListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            if (PopupHelper.popupIsShowing()) {
                PopupHelper.acknowledgePopup();
            }

            showService(board.getServices().get(position));
        }
    }
}

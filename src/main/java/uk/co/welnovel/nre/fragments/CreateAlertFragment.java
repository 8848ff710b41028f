/*
 * Lets a user create or edit travel alerts for one or more journey plans, together with the Lora
 * alerts that carry a disruption time window. It registers them through
 * AlertingPersonalizationWebService and mirrors the results in the local database. onCreateView
 * wires the controls, and onActivityCreated reads the arguments and prepares one of several
 * set-ups, chosen by createdFrom or by the presence of a board. onSaveButtonClick writes a virtual
 * alert row and then starts the web calls. Each chain sends one call at a time: a request method
 * sends the item at its index field, and the matching result listener steps that index down and
 * calls the method again until the chain ends. Edit mode first deletes the affected remote alerts
 * through similar chains and recreates them from the delete listeners.
 */
package uk.co.welnovel.nre.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.DateTimePickerActivity;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.data.AlertVirtual;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.LoraManageAlertsListAdapter;
import uk.co.welnovel.nre.data.LoraTimes;
import uk.co.welnovel.nre.data.SingleService;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.webservice.AlertingPersonalizationWebService;
import uk.co.welnovel.nre.webservice.CreateVerifiedAlertRequest;
import uk.co.welnovel.nre.webservice.CreateVerifiedLoraAlertRequest;
import uk.co.welnovel.nre.webservice.DeleteSpecificAlertRequest;
import uk.co.welnovel.nre.webservice.DeleteSpecificLoraAlertRequest;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.dravovo.google.R;

/**
 * Screen state lives in fields shared by the click handlers, the lifecycle methods and the four
 * result listener inner classes. Every listener works on these fields rather than on state of its
 * own, so the values onSaveButtonClick sets before starting a chain decide how that chain runs and
 * how it ends.
 */
public class CreateAlertFragment extends AtocFragment {

    /**
     * FREQUENT is the frequency sent for repeating alerts and for one-off Lora alerts. JOURNEYS
     * and AND are text pieces for summaries such as "All 3 journeys" and "07:30 and 10:10". OFF is
     * the summary shown when a disruption window is switched off.
     */
    public static final String FREQUENT = "FREQUENT";
    public static final String JOURNEYS = " journeys";
    public static final String AND = " and ";
    public static final String OFF = "Off";

    /**
     * Modes passed to the constructor and read in onActivityCreated and onSaveButtonClick.
     * CREATED_FROM_LDB_WITH_BOARD is only compared in onSaveButtonClick, for the station checks.
     * The board set-up itself is chosen by an inputBoard argument arriving with no journey plans,
     * not by this value.
     */
    public static final int CREATED_FROM_OJP_WITH_JOURNEYPLAN = 0;
    public static final int CREATED_FROM_SERVICE_DETAILS_WITH_JOURNEYPLAN = 1;
    public static final int CREATED_FROM_LDB_WITH_BOARD = 2;
    public static final int EDIT_LORA_ONLY = 3;

    /**
     * Request codes for DateTimePickerActivity, one per time field. onActivityResult routes each
     * picked Date into the matching slot of loraTimesCustom and its label.
     */
    private static final int DATETIME_PICKER_REQUEST_OUTWARD_DATE_START = 0;
    private static final int DATETIME_PICKER_REQUEST_OUTWARD_DATE_END = 1;
    private static final int DATETIME_PICKER_REQUEST_INWARD_DATE_START = 2;
    private static final int DATETIME_PICKER_REQUEST_INWARD_DATE_END = 3;

    /**
     * Request codes for the helper message screen and the two station pickers. onActivityResult
     * applies picks with codes 11 and 22 to the first journey plan.
     */
    public static final int REQUEST_CODE_NO_CONNECTION = 1;
    public static final int REQUEST_CODE_STATION_BOARD = 11;
    public static final int REQUEST_CODE_STATION_DISTANT = 22;

    /**
     * Title and intent extra keys used with the error dialogs and with HelperMessageActivity.
     */
    public static final String ERROR = "Error";
    public static final String LAYOUT_ID = "layoutId";
    public static final String MESSAGE = "message";

    /**
     * One flag per entry of journeyPlansChosen, filled by searchForNonDuplicatedJourneys just
     * before the web calls start. createLoraAlerts only forwards plans whose flag is true, and it
     * reads the array by position in journeyPlansChosen, so the list and the array must be rebuilt
     * together.
     */
    private boolean[] uniqueJourneyPlans;
    /**
     * Outcome flags for saving. When a chain finishes with both anyAlertCreated and
     * anyLoraAlertCreated false, the virtual alert row written by onSaveButtonClick is deleted
     * again. The failure flags choose between the "some failed", "created" and "failed" toasts.
     */
    private boolean alertAlreadyCreated = false;
    private boolean anyAlertCreated = false;
    private boolean anyLoraAlertCreated = false;
    private boolean anyAlertFailed = false;
    private boolean anyLoraAlertFailed = false;
    /**
     * Set by deleteAllAlerts when it starts the standard or the Lora delete chain.
     */
    private boolean alertDeleted;
    private boolean alertDeletedLora;

    /**
     * Parallel lists for the station spinner shown when a board has no distant station. The same
     * index gives a station's CRS and its display name, and index 0 holds an empty placeholder in
     * both lists.
     */
    private ArrayList<String> crsArray;
    private ArrayList<String> stationsArray;

    /**
     * Board passed in as inputBoard; its board type decides whether the board station becomes the
     * origin or the destination of the single plan built from it.
     */
    private Board board;

    /**
     * journeyPlans is the full input list and keeps its order. journeyPlansChosen is a shallow
     * copy, made at save time and trimmed to the ticked rows. journeyPlansNotChosen collects the
     * unticked plans, so edit mode can delete only their alerts.
     */
    private ArrayList<JourneyPlan> journeyPlans;
    private ArrayList<JourneyPlan> journeyPlansChosen;
    private ArrayList<JourneyPlan> journeyPlansNotChosen;
    /**
     * Remote alert ids gathered by deleteAllAlerts; the two delete chains walk these lists from
     * the last index down.
     */
    private ArrayList<Long> alertsDelete;
    private ArrayList<Long> alertsDeleteLora;
    /**
     * The web call in flight. Cancelling the progress dialog interrupts it and sets it to null,
     * and every result listener returns early on null, which is how a cancel stops the chains.
     * Successful replies leave it set.
     */
    private NREWebService currentWebServiceCall = null;
    /**
     * Countdown positions for the four chains. The standard and delete indices point at the next
     * list item to send. loraWebServiceCallIndex holds one of the LORA_WEB_SERVICE_CALL_INDEX
     * values below instead of a list position.
     */
    private int webServiceCallIndex = -1;
    private int loraWebServiceCallIndex = -1;
    private int webServiceCallIndexDelete = -1;
    private int loraWebServiceCallIndexDelete = -1;
    /**
     * Values of loraWebServiceCallIndex. When both directions are wanted the chain starts at
     * INWARD (1). CreateLoraAlertResultListener then steps it to OUTWARD (0) for the second call
     * and to NONE (-1), which ends the chain, so the inward request goes out first.
     */
    private final int LORA_WEB_SERVICE_CALL_INDEX_INWARD = 1;
    private final int LORA_WEB_SERVICE_CALL_INDEX_OUTWARD = 0;
    private final int LORA_WEB_SERVICE_CALL_INDEX_NONE = -1;
    /**
     * Upper limit for a Lora window: 1000 * 60 * 60 * 5 ms is 18,000,000 ms, five hours.
     * createLoraAlerts clips requests to it, and calculateLoraDefaultSpan clips its suggested
     * windows to it.
     */
    private final int LORA_MAX_INTERVAL = 1000 * 60 * 60 * 5;
    /**
     * Local id of the virtual alert row for this save. alertVirtualIdOutward is set in
     * onSaveButtonClick and is the owner id for every alert and Lora alert row the listeners
     * store, inward ones included.
     */
    private long alertVirtualIdOutward = -1;
    private long alertVirtualIdInward = -1;
    /**
     * Created anew by showProgressDialog on each save; hideProgressDialog sets it back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * The cancel and save buttons of the sub-forms are kept as fields so that onBackPressed can
     * press them.
     */
    private Button loraCancelButton;
    private Button loraSaveButton;
    private Button loraCancelInwardlButton;
    private Button loraSaveInwardButton;
    private Button loraManageAlertsListCancelButton;
    private Button loraManageAlertsListSaveButton;
    /**
     * Day toggles of the repeat form. They are CheckedTextViews, so their click listeners toggle
     * them by hand. Ticking checkBoxOneOff clears and disables the seven day toggles.
     */
    private CheckedTextView checkBoxMonday;
    private CheckedTextView checkBoxTuesday;
    private CheckedTextView checkBoxWednesday;
    private CheckedTextView checkBoxThursday;
    private CheckedTextView checkBoxFriday;
    private CheckedTextView checkBoxSaturday;
    private CheckedTextView checkBoxSunday;
    private CheckedTextView checkBoxOneOff;
    /**
     * Switches for the outward and inward windows. When one is unchecked its time rows are hidden
     * and its summary reads Off.
     */
    private CheckBox loraSendDisruptionsAlertsCheckbox;
    private CheckBox loraSendDisruptionsAlertsInwardCheckbox;
    private ListView loraManageAlertsListView;
    private LinearLayout chooseJourneysWithAlertsButton;
    /**
     * Id of the stored virtual alert being edited, read from the virtualId argument. -1 means a
     * new alert, and every edit-mode branch tests for that value.
     */
    private long virtualAlertId = -1;
    /**
     * Alert loaded from the database in edit mode. Its stored repeat days, thresholds and Lora
     * times are the baseline that onSaveButtonClick compares against the form to find what
     * changed.
     */
    private AlertVirtual alert;
    /**
     * Values chosen in the three spinners, copied from the resource value arrays by the selection
     * listeners. They stay -1 until a listener or edit mode sets them.
     */
    private int latenessThreshold = -1;
    private int notificationWindowStart = -1;
    private int notificationWindowEnd = -1;
    /**
     * daysOfAlert is a space-separated list of upper-case day names such as "MONDAY FRIDAY ",
     * built by the repeat form, and is empty for a one-off alert. repeatDays holds the same choice
     * as a bitmask from Monday = 1 to Sunday = 64, so Monday plus Friday gives 1 + 16 = 17.
     */
    private String daysOfAlert = "";
    private int repeatDays = 0;
    /**
     * The two settingDisruptionsTime views show the window summary on the main form. The four
     * loraDisruptionsTime views show the single start and end times inside the sub-forms and open
     * the picker when tapped.
     */
    private TextView settingDisruptionsTime;
    private TextView settingDisruptionsTimeInward;
    private TextView settingDisruptionsTimeHeader;
    private TextView loraDisruptionsTimeOutwardStartTextView;
    private TextView loraDisruptionsTimeOutwardEndTextView;
    private TextView loraDisruptionsTimeInwardStartTextView;
    private TextView loraDisruptionsTimeInwardEndTextView;
    private TextView chooseJourneysWithAlertsTextView;
    private TextView settingRepeat;
    private TextView loraLDBConfirmJourneyText;
    private TextView loraLDBStationNameFrom;
    private TextView loraLDBStationNameTo;
    /**
     * loraTimesCustom holds the times being edited in the Lora forms, and loraTimesOriginal holds
     * the last accepted copy. A valid save clones custom into original; a cancel or a failed check
     * clones original back into custom.
     */
    private LoraTimes loraTimesCustom;
    private LoraTimes loraTimesOriginal;
    private int realLastOutwardJourneyIdx = -1;
    /**
     * Optional origin and destination from the arguments. When set, they replace the first chosen
     * plan's stations in the virtual alert row.
     */
    private Station journeyOrigin = null;
    private Station journeyDestination = null;
    /**
     * One of the CREATED_FROM_ constants or EDIT_LORA_ONLY, set through the constructors.
     */
    private int createdFrom = -1;
    /**
     * isOutwardLora and isInwardLora mean a Lora alert is wanted for that direction in this save.
     * isAlert means standard alerts are wanted. isInward means the plans include an inward part
     * and the inward window controls are in use.
     */
    private boolean isOutwardLora = false;
    private boolean isInwardLora = false;
    private boolean isAlert = false;
    private boolean isInward;
    /**
     * Edit-mode flags. loraOutwardDelete and loraInwardDelete choose which stored Lora alerts
     * getLoraAlertsByVirtualId returns for deletion. alertsDeleteOnly makes deleteAllAlerts pick
     * only the alerts of unticked plans.
     */
    private boolean loraOutwardDelete = false;
    private boolean loraInwardDelete = false;
    private boolean alertsDeleteOnly = false;
    /**
     * Guards closeScreen, so that finish runs once per save even though onSaveButtonClick and
     * several listeners all call it.
     */
    private boolean isScreenClosed = false;
    /**
     * One listener instance per chain, reused for every call of that chain.
     */
    private CreateAlertResultListener carl = new CreateAlertResultListener();
    private CreateLoraAlertResultListener clarl = new CreateLoraAlertResultListener();
    private DeleteAlertResultListener darl = new DeleteAlertResultListener();
    private DeleteLoraAlertResultListener dlarl = new DeleteLoraAlertResultListener();
    /**
     * Checked row positions of the manage-alerts list, taken from the ListView after every row has
     * been ticked. It stays null when the list is not used, and onSaveButtonClick then keeps every
     * plan.
     */
    private SparseBooleanArray selectedJourneysBoolArray;
    private Spinner latenessThresholdSpinner;
    private Spinner notificationWindowStartSpinner;
    private Spinner notificationWindowEndSpinner;
    /**
     * Numeric values behind each spinner's text array, matched by position. Arrays.binarySearch on
     * them needs each array sorted in ascending order.
     */
    private int[] latenessThresholdValues;
    private int[] notificationWindowStartValues;
    private int[] notificationWindowEndValues;
    /**
     * The last Lora request sent for each direction. CreateLoraAlertResultListener stores exactly
     * what was sent, including the clipped start and end, in the local database.
     */
    private CreateVerifiedLoraAlertRequest dbLoraRequestOutward, dbLoraRequestInward;
    /**
     * sdf formats hours and minutes for every time label and summary. df formats the single
     * journey's date as a short weekday, day of month and month.
     */
    private SimpleDateFormat sdf = DateUtils.getSimpleDateFormat_HH_mm();
    private SimpleDateFormat df = DateUtils.getSimpleDateFormat("EEE dd MMM");

    /**
     * The no-argument constructor selects CREATED_FROM_OJP_WITH_JOURNEYPLAN.
     */
    public CreateAlertFragment() {
        super();
        setCreatedFrom(CREATED_FROM_OJP_WITH_JOURNEYPLAN);
    }

    public CreateAlertFragment(int createdFrom) {
        super();
        setCreatedFrom(createdFrom);
    }

    public void setCreatedFrom(int createdFrom) {
        this.createdFrom = createdFrom;
    }

    /**
     * Builds the view and attaches every click and selection handler. No arguments are read here,
     * so onActivityCreated must run afterwards to fill in the data. A null container returns no
     * view at all. The repeat choice is reset to one-off each time the view is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        repeatDays = 0;
        daysOfAlert = "";

        // The value arrays are loaded before the spinners are built, so the binarySearch calls
        // below and the listeners can map positions to values.
        latenessThresholdValues = getResources().getIntArray(R.array
                .alert_lateness_threshold_values);
        notificationWindowStartValues = getResources().getIntArray(R.array
                .alert_notification_window_start_values);
        notificationWindowEndValues = getResources().getIntArray(R.array
                .alert_notification_window_end_values);

        // The stored defaults fall back to 5, 120 and 5. They are only used to preselect the
        // spinners; the fields themselves are set by the selection listeners.
        SharedPreferences sharedPreferences = NREApp.getAppContext().getSharedPreferences
                ("NrePrefsFile", Context.MODE_PRIVATE);
        int defaultLatenessThreshold = sharedPreferences.getInt
                ("pref_alert_lateness_threshold", 5);
        int defaultNotificationWindowStart = sharedPreferences.getInt
                ("pref_alert_notification_window_start", 120);
        int defaultNotificationWindowEnd = sharedPreferences.getInt
                ("pref_alert_notification_window_end", 5);

        View view = inflater.inflate(R.layout.create_alerts, container, false);

        latenessThresholdSpinner = (Spinner) view.findViewById(R.id.settingLatenessThreshold);

        // The lateness spinner shows the text array, while latenessThresholdValues gives the
        // number behind each position.
        ArrayAdapter<CharSequence> latenessAdapter = ArrayAdapter.createFromResource(getActivity()
                , R.array.alert_lateness_threshold, R.layout.spinner_custom);
        latenessAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        latenessThresholdSpinner.setAdapter(latenessAdapter);
        // Finds the spinner position of the stored default. The selection is only changed when the
        // result is not -1.
        int index = Arrays.binarySearch(latenessThresholdValues, defaultLatenessThreshold);
        if (index != -1) {
            latenessThresholdSpinner.setSelection(index);
        }
        latenessThresholdSpinner.setOnItemSelectedListener(new LatenessThresholdSelectedListener
                ());

        // Start and end spinners use layouts with rounded top and bottom corners, so together they
        // appear as one grouped control.
        notificationWindowStartSpinner = (Spinner) view.findViewById(R.id
                .settingNotificationWindowStart);
        ArrayAdapter<CharSequence> notificationWindowStartAdapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.alert_notification_window_start, R
                        .layout.spinner_with_label_rounded_top);
        notificationWindowStartAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        notificationWindowStartSpinner.setAdapter(notificationWindowStartAdapter);
        index = Arrays.binarySearch(notificationWindowStartValues, defaultNotificationWindowStart);
        if (index != -1) {
            notificationWindowStartSpinner.setSelection(index);
        }
        notificationWindowStartSpinner.setOnItemSelectedListener(new NotificationWindowStartSelectedListener());

        notificationWindowEndSpinner = (Spinner) view.findViewById(R.id
                .settingNotificationWindowEnd);
        ArrayAdapter<CharSequence> notificationWindowEndAdapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.alert_notification_window_end, R.layout
                        .spinner_with_label_rounded_bottom);
        notificationWindowEndAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        notificationWindowEndSpinner.setAdapter(notificationWindowEndAdapter);
        index = Arrays.binarySearch(notificationWindowEndValues, defaultNotificationWindowEnd);
        if (index != -1) {
            notificationWindowEndSpinner.setSelection(index);
        }
        notificationWindowEndSpinner.setOnItemSelectedListener(new NotificationWindowEndSelectedListener());

        // Cancel leaves the screen without saving anything; save runs the whole flow in
        // onSaveButtonClick.
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelButtonClick();
            }
        });

        Button saveButton = (Button) view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveButtonClick();
            }
        });

        // Tapping the repeat summary swaps the main form for the repeat form.
        settingRepeat = (TextView) view.findViewById(R.id.settingRepeat);
        settingRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRepeatForm();
            }
        });

        Button cancelRepeatButton = (Button) view.findViewById(R.id.cancelRepeatButton);
        cancelRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restores the day toggles from the last saved daysOfAlert, not from
                // repeatDays. An empty string means one-off, so the seven days are cleared and
                // disabled.
                if (daysOfAlert.equals("")) {
                    checkBoxOneOff.setChecked(true);
                    toggleWeekDays(false);
                } else {
                    checkBoxOneOff.setChecked(false);
                    // contains matches substrings of the space-separated names, so "MONDAY FRIDAY
                    // " ticks Monday and Friday and leaves the other five unticked.
                    checkBoxMonday.setChecked(daysOfAlert.contains("MONDAY"));
                    checkBoxTuesday.setChecked(daysOfAlert.contains("TUESDAY"));
                    checkBoxWednesday.setChecked(daysOfAlert.contains("WEDNESDAY"));
                    checkBoxThursday.setChecked(daysOfAlert.contains("THURSDAY"));
                    checkBoxFriday.setChecked(daysOfAlert.contains("FRIDAY"));
                    checkBoxSaturday.setChecked(daysOfAlert.contains("SATURDAY"));
                    checkBoxSunday.setChecked(daysOfAlert.contains("SUNDAY"));

                    enableWeekDaysCheckBoxes(true);
                }

                hideRepeatForm();
            }
        });

        Button saveRepeatButton = (Button) view.findViewById(R.id.saveRepeatButton);
        saveRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save rebuilds daysOfAlert and repeatDays from scratch. One-off leaves repeatDays
                // at 0 and daysOfAlert empty. Otherwise each ticked day appends its name and adds
                // its bit, so Tuesday and Saturday give "TUESDAY SATURDAY " and 2 + 32 = 34.
                String daysOfWeek = "";
                daysOfAlert = "";
                repeatDays = 0;
                if (checkBoxOneOff.isChecked()) {
                    daysOfWeek = "One off alert";
                    settingRepeat.setText("One off alert");

                } else {

                    if (checkBoxMonday.isChecked()) {
                        daysOfAlert += "MONDAY ";
                        repeatDays += 1;
                    }

                    if (checkBoxTuesday.isChecked()) {
                        daysOfAlert += "TUESDAY ";
                        repeatDays += 2;
                    }

                    if (checkBoxWednesday.isChecked()) {
                        daysOfAlert += "WEDNESDAY ";
                        repeatDays += 4;
                    }

                    if (checkBoxThursday.isChecked()) {
                        daysOfAlert += "THURSDAY ";
                        repeatDays += 8;
                    }

                    if (checkBoxFriday.isChecked()) {
                        daysOfAlert += "FRIDAY ";
                        repeatDays += 16;
                    }

                    if (checkBoxSaturday.isChecked()) {
                        daysOfAlert += "SATURDAY ";
                        repeatDays += 32;
                    }

                    if (checkBoxSunday.isChecked()) {
                        daysOfAlert += "SUNDAY ";
                        repeatDays += 64;
                    }
                }

                // Neither one-off nor any day ticked leaves repeatDays at 0 and daysOfWeek empty.
                // That choice is refused and the repeat form stays open.
                if (repeatDays == 0 && daysOfWeek.equals("")) {
                    getActivityInTab().showErrorDialog(ERROR, "You need to select an option");
                } else {
                    if (repeatDays > 0) {
                        // For a repeating choice the label comes from NREApp.daysOfWeekFormat
                        // applied to the bitmask. The one-off label was already set above.
                        daysOfWeek = NREApp.daysOfWeekFormat(repeatDays);
                        settingRepeat.setText(daysOfWeek);
                    }

                    hideRepeatForm();
                }
            }
        });

        checkBoxOneOff = (CheckedTextView) view.findViewById(R.id.oneOff);
        checkBoxOneOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckedTextView does not toggle itself on a click, so each handler calls toggle.
                // Ticking one-off clears and disables the seven days; unticking it only enables
                // them again, leaving them unticked.
                CheckedTextView c = (CheckedTextView) view;
                c.toggle();

                if (c.isChecked()) {
                    toggleWeekDays(false);
                } else {
                    enableWeekDaysCheckBoxes(true);
                }
            }
        });

        checkBoxMonday = (CheckedTextView) view.findViewById(R.id.monday);
        checkBoxMonday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView c = (CheckedTextView) view;
                c.toggle();
            }
        });

        checkBoxTuesday = (CheckedTextView) view.findViewById(R.id.tuesday);
        checkBoxTuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView c = (CheckedTextView) view;
                c.toggle();
            }
        });

        checkBoxWednesday = (CheckedTextView) view.findViewById(R.id.wednesday);
        checkBoxWednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView c = (CheckedTextView) view;
                c.toggle();
            }
        });

        checkBoxThursday = (CheckedTextView) view.findViewById(R.id.thursday);
        checkBoxThursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView c = (CheckedTextView) view;
                c.toggle();
            }
        });

        checkBoxFriday = (CheckedTextView) view.findViewById(R.id.friday);
        checkBoxFriday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView c = (CheckedTextView) view;
                c.toggle();
            }
        });

        checkBoxSaturday = (CheckedTextView) view.findViewById(R.id.saturday);
        checkBoxSaturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView c = (CheckedTextView) view;
                c.toggle();
            }
        });

        checkBoxSunday = (CheckedTextView) view.findViewById(R.id.sunday);
        checkBoxSunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView c = (CheckedTextView) view;
                c.toggle();
            }
        });

        // Tapping either window summary opens the matching Lora sub-form.
        settingDisruptionsTime = (TextView) view.findViewById(R.id.settingDisruptionsTime);
        settingDisruptionsTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoraAdditionalForm();
            }
        });

        settingDisruptionsTimeInward = (TextView) view.findViewById(R.id.settingDisruptionsTimeInward);
        settingDisruptionsTimeInward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoraAdditionalInwardForm();
            }
        });

        // Each of the four time rows opens DateTimePickerActivity in hours-and-minutes mode,
        // starting from the current custom value. The picked time comes back through
        // onActivityResult under the request code that names the field.
        loraDisruptionsTimeOutwardStartTextView = (TextView) view.findViewById(R.id.loraDisruptionsTimeOutwardStart);
        loraDisruptionsTimeOutwardStartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DateTimePickerActivity.class);
                intent.putExtra("currentDate", loraTimesCustom.getLoraDisruptionsTimeOutwardStart().getTime());
                intent.putExtra("isHHMMOnly", true);
                startActivityForResult(intent, DATETIME_PICKER_REQUEST_OUTWARD_DATE_START);
            }
        });

        loraDisruptionsTimeOutwardEndTextView = (TextView) view.findViewById(R.id.loraDisruptionsTimeOutwardEnd);
        loraDisruptionsTimeOutwardEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DateTimePickerActivity.class);
                intent.putExtra("currentDate", loraTimesCustom.getLoraDisruptionsTimeOutwardEnd().getTime());
                intent.putExtra("isHHMMOnly", true);
                startActivityForResult(intent, DATETIME_PICKER_REQUEST_OUTWARD_DATE_END);
            }
        });

        loraDisruptionsTimeInwardStartTextView = (TextView) view.findViewById(R.id.loraDisruptionsTimeInwardStart);
        loraDisruptionsTimeInwardStartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DateTimePickerActivity.class);
                intent.putExtra("currentDate", loraTimesCustom.getLoraDisruptionsTimeInwardStart().getTime());
                intent.putExtra("isHHMMOnly", true);
                startActivityForResult(intent, DATETIME_PICKER_REQUEST_INWARD_DATE_START);
            }
        });

        loraDisruptionsTimeInwardEndTextView = (TextView) view.findViewById(R.id.loraDisruptionsTimeInwardEnd);
        loraDisruptionsTimeInwardEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DateTimePickerActivity.class);
                intent.putExtra("currentDate", loraTimesCustom.getLoraDisruptionsTimeInwardEnd().getTime());
                intent.putExtra("isHHMMOnly", true);
                startActivityForResult(intent, DATETIME_PICKER_REQUEST_INWARD_DATE_END);
            }
        });

        // The outward and inward sub-forms each have a save and a cancel button. Both directions
        // share the single loraTimesCustom and loraTimesOriginal pair.
        loraSaveButton = (Button) view.findViewById(R.id.loraSaveButton);
        loraSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates the edited outward window before accepting it. On success the form
                // closes and loraTimesCustom becomes the new original. On failure
                // checkLoraTimeSpan has shown an error, the custom times roll back to the
                // original, and the form stays open. isOutwardLora takes the checkbox state in
                // both cases.
                if (checkLoraTimeSpan(loraTimesCustom.getLoraDisruptionsTimeOutwardStart(), loraTimesCustom.getLoraDisruptionsTimeOutwardEnd())) {
                    hideLoraAdditionalForm();
                    prepareLoraOutwardDisruptionsTime(loraTimesCustom.getLoraDisruptionsTimeOutwardStart(), loraTimesCustom.getLoraDisruptionsTimeOutwardEnd());
                    loraTimesOriginal = (LoraTimes) loraTimesCustom.clone();
                } else {
                    loraTimesCustom = (LoraTimes) loraTimesOriginal.clone();
                    prepareLoraOutwardDisruptionsTime(loraTimesCustom.getLoraDisruptionsTimeOutwardStart(), loraTimesCustom.getLoraDisruptionsTimeOutwardEnd());
                }

                isOutwardLora = loraSendDisruptionsAlertsCheckbox.isChecked();
            }
        });

        loraCancelButton = (Button) view.findViewById(R.id.loraCancelButton);
        loraCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel drops every unsaved edit. The times come back from loraTimesOriginal, and
                // the checkbox is reset from isOutwardLora.
                hideLoraAdditionalForm();
                loraTimesCustom = (LoraTimes) loraTimesOriginal.clone();
                prepareLoraOutwardDisruptionsTime(loraTimesCustom.getLoraDisruptionsTimeOutwardStart(), loraTimesCustom.getLoraDisruptionsTimeOutwardEnd());

                if (isOutwardLora) {
                    loraSendDisruptionsAlertsCheckbox.setChecked(true);
                } else {
                    loraSendDisruptionsAlertsCheckbox.setChecked(false);
                }
            }
        });

        loraSaveInwardButton = (Button) view.findViewById(R.id.loraSaveInwardButton);
        loraSaveInwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same accept-or-roll-back rule as the outward form, applied to the inward window
                // and isInwardLora. Because one LoraTimes pair holds both directions, accepting
                // here also commits whatever outward values loraTimesCustom holds at that moment.
                if (checkLoraTimeSpan(loraTimesCustom.getLoraDisruptionsTimeInwardStart(), loraTimesCustom.getLoraDisruptionsTimeInwardEnd())) {
                    hideLoraAdditionalInwardForm();
                    prepareLoraInwardDisruptionsTime(loraTimesCustom.getLoraDisruptionsTimeInwardStart(), loraTimesCustom.getLoraDisruptionsTimeInwardEnd());
                    loraTimesOriginal = (LoraTimes) loraTimesCustom.clone();
                } else {
                    loraTimesCustom = (LoraTimes) loraTimesOriginal.clone();
                    prepareLoraInwardDisruptionsTime(loraTimesCustom.getLoraDisruptionsTimeInwardStart(), loraTimesCustom.getLoraDisruptionsTimeInwardEnd());
                }

                isInwardLora = loraSendDisruptionsAlertsInwardCheckbox.isChecked();
            }
        });

        loraCancelInwardlButton = (Button) view.findViewById(R.id.loraCancelInwardButton);
        loraCancelInwardlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the outward cancel for the inward window and isInwardLora.
                hideLoraAdditionalInwardForm();
                loraTimesCustom = (LoraTimes) loraTimesOriginal.clone();
                prepareLoraInwardDisruptionsTime(loraTimesCustom.getLoraDisruptionsTimeInwardStart(), loraTimesCustom.getLoraDisruptionsTimeInwardEnd());

                if (isInwardLora) {
                    loraSendDisruptionsAlertsInwardCheckbox.setChecked(true);
                } else {
                    loraSendDisruptionsAlertsInwardCheckbox.setChecked(false);
                }
            }
        });

        // Shown only when several plans are passed in; opens the list for choosing which plans get
        // standard alerts.
        chooseJourneysWithAlertsButton = (LinearLayout) view.findViewById(R.id.chooseJourneysWithAlertsButton);
        chooseJourneysWithAlertsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoraManageAlertsForm();
            }
        });

        // Multiple-choice list of plans. Rows are ticked in onActivityCreated, and the empty view
        // is shown when the adapter has no rows.
        loraManageAlertsListView = (ListView) view.findViewById(R.id.loraManageAlertsList);
        loraManageAlertsListView.setItemsCanFocus(false);
        loraManageAlertsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        View emptyList = view.findViewById(R.id.loraEmptyList);
        loraManageAlertsListView.setEmptyView(emptyList);

        loraManageAlertsListCancelButton = (Button) view.findViewById(R.id.loraManageAlertsListCancelButton);
        loraManageAlertsListCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel first unticks every row, then ticks again the positions marked true in
                // selectedJourneysBoolArray.
                for (int loraSendAlertsIterator = 0; loraSendAlertsIterator < journeyPlans.size(); loraSendAlertsIterator++) {
                    loraManageAlertsListView.setItemChecked(loraSendAlertsIterator, false);
                }

                if (selectedJourneysBoolArray != null && selectedJourneysBoolArray.size() > 0) {
                    for (int iterator = 0; iterator < selectedJourneysBoolArray.size(); iterator++) {
                        if (selectedJourneysBoolArray.valueAt(iterator)) {
                            loraManageAlertsListView.setItemChecked(selectedJourneysBoolArray.keyAt(iterator), true);
                        }
                    }
                }

                hideLoramanageAlertsForm();
            }
        });

        loraManageAlertsListSaveButton = (Button) view.findViewById(R.id.loraManageAlertsListSaveButton);
        loraManageAlertsListSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts the ticked positions to build the summary. With 4 plans, all ticked gives
                // "All 4 journeys", one gives "1 journey", and two give "2 journeys". A null or
                // empty array counts as 0.
                int checkedItemsCount = -1;
                if(selectedJourneysBoolArray != null && selectedJourneysBoolArray.size() > 0) {
                    checkedItemsCount = 0;
                    for (int iterator = 0; iterator < selectedJourneysBoolArray.size(); iterator++) {
                        if (selectedJourneysBoolArray.valueAt(iterator)) {
                            checkedItemsCount++;
                        }
                    }
                }else{
                    checkedItemsCount = 0;
                }

                String summary = "";
                if (checkedItemsCount == journeyPlans.size()) {
                    summary = "All " + journeyPlans.size() + JOURNEYS;
                } else {
                    if (checkedItemsCount == 1) {
                        summary = checkedItemsCount + " journey";
                    } else {
                        summary = checkedItemsCount + JOURNEYS;
                    }
                }

                chooseJourneysWithAlertsTextView.setText(summary);
                hideLoramanageAlertsForm();
            }
        });

        // Station-name views used by the service details, board and Lora-only set-ups.
        loraLDBConfirmJourneyText = (TextView) view.findViewById(R.id.loraLDBConfirmJourneyText);
        loraLDBStationNameFrom = (TextView) view.findViewById(R.id.loraLDBStationNameFrom);
        loraLDBStationNameTo = (TextView) view.findViewById(R.id.loraLDBStationNameTo);

        settingDisruptionsTimeHeader = (TextView) view.findViewById(R.id.settingDisruptionsTimeHeader);

        loraSendDisruptionsAlertsCheckbox = (CheckBox) view.findViewById(R.id.loraSendDisruptionsAlertsCheckbox);
        // Ticking shows the start and end rows and a bold summary such as "07:30 and 10:10", made
        // from the custom times through TextViewUtils. Unticking hides the rows and shows Off. The
        // prepare methods and the edit-mode set-up flip this box, so the listener also runs
        // without a tap.
        loraSendDisruptionsAlertsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.loraDisruptionsTimeOutwardStartWrapper).setVisibility(View.VISIBLE);
                    findViewById(R.id.loraDisruptionsTimeOutwardEndWrapper).setVisibility(View.VISIBLE);

                    settingDisruptionsTime.setText(
                            TextViewUtils.getSpannedFromSuppliedStringText(
                                    "<b>" + sdf.format
                                            (loraTimesCustom.getLoraDisruptionsTimeOutwardStart())
                                            + "</b>" + AND
                                            + "<b>" + sdf.format
                                            (loraTimesCustom.getLoraDisruptionsTimeOutwardEnd())
                                            + "</b>"));
                } else {
                    findViewById(R.id.loraDisruptionsTimeOutwardStartWrapper).setVisibility(View.GONE);
                    findViewById(R.id.loraDisruptionsTimeOutwardEndWrapper).setVisibility(View.GONE);

                    settingDisruptionsTime.setText(OFF);
                }
            }
        });

        // Same behaviour for the inward window and its wrappers.
        loraSendDisruptionsAlertsInwardCheckbox = (CheckBox) view.findViewById(R.id.loraSendDisruptionsAlertsInwardCheckbox);
        loraSendDisruptionsAlertsInwardCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.loraInwardStartWrapper).setVisibility(View.VISIBLE);
                    findViewById(R.id.loraInwardEndWrapper).setVisibility(View.VISIBLE);

                    settingDisruptionsTimeInward.setText(
                            TextViewUtils.getSpannedFromSuppliedStringText(
                                    "<b>" +
                                            sdf.format
                                                    (loraTimesCustom.getLoraDisruptionsTimeInwardStart())
                                            + "</b>" + AND
                                            + "<b>" +
                                            sdf.format
                                                    (loraTimesCustom.getLoraDisruptionsTimeInwardEnd())
                                            + "</b>"));
                } else {
                    findViewById(R.id.loraInwardStartWrapper).setVisibility(View.GONE);
                    findViewById(R.id.loraInwardEndWrapper).setVisibility(View.GONE);

                    settingDisruptionsTimeInward.setText(OFF);
                }
            }
        });

        chooseJourneysWithAlertsTextView = (TextView) view.findViewById(R.id.chooseJourneysWithAlertsText);

        return view;
    }


    /**
     * Returns an empty map, so no extra values are supplied.
     */
    @Override
    public Map<String, String> getExtraValues() {
        return new HashMap<>();
    }

    /**
     * Handles the two station pickers and the four time pickers. Any result other than RESULT_OK
     * is ignored, so a cancelled picker keeps the previous value. Station picks replace the first
     * plan's origin or destination. Time picks change only loraTimesCustom and the row label; the
     * summary is refreshed when the sub-form is saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.d(CreateAlertFragment.class.getSimpleName(), "onActivityResult()");

        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case (REQUEST_CODE_STATION_BOARD):
                Station pickedStationFrom = (Station) data.getSerializableExtra("pickedStation");
                journeyPlans.get(0).setFromStation(pickedStationFrom);
                loraLDBStationNameFrom.setText(pickedStationFrom.getName());
                break;

            case (REQUEST_CODE_STATION_DISTANT):
                Station pickedStationTo = (Station) data.getSerializableExtra("pickedStation");
                journeyPlans.get(0).setToStation(pickedStationTo);
                loraLDBStationNameTo.setText(pickedStationTo.getName());
                break;

            case (DATETIME_PICKER_REQUEST_OUTWARD_DATE_START):
                loraTimesCustom.setLoraDisruptionsTimeOutwardStart((Date) data.getSerializableExtra("pickedDate"));
                loraDisruptionsTimeOutwardStartTextView.setText(sdf.format(loraTimesCustom.getLoraDisruptionsTimeOutwardStart()));
                break;

            case (DATETIME_PICKER_REQUEST_OUTWARD_DATE_END):
                loraTimesCustom.setLoraDisruptionsTimeOutwardEnd((Date) data.getSerializableExtra("pickedDate"));
                loraDisruptionsTimeOutwardEndTextView.setText(sdf.format(loraTimesCustom.getLoraDisruptionsTimeOutwardEnd()));
                break;

            case (DATETIME_PICKER_REQUEST_INWARD_DATE_START):
                loraTimesCustom.setLoraDisruptionsTimeInwardStart((Date) data.getSerializableExtra("pickedDate"));
                loraDisruptionsTimeInwardStartTextView.setText(sdf.format(loraTimesCustom.getLoraDisruptionsTimeInwardStart()));
                break;

            case (DATETIME_PICKER_REQUEST_INWARD_DATE_END):
                loraTimesCustom.setLoraDisruptionsTimeInwardEnd((Date) data.getSerializableExtra("pickedDate"));
                loraDisruptionsTimeInwardEndTextView.setText(sdf.format(loraTimesCustom.getLoraDisruptionsTimeInwardEnd()));
                break;
        }

    }

    /**
     * Each show helper makes its own panel the only visible one of the five. Each hide helper
     * returns to the main create form through setAlertCreateFormVisible.
     */
    private void showRepeatForm() {
        findViewById(R.id.alertsCreateForm).setVisibility(View.GONE);
        findViewById(R.id.alertsRepeatForm).setVisibility(View.VISIBLE);
        findViewById(R.id.loraAdditionalForm).setVisibility(View.GONE);
        findViewById(R.id.loraAdditionalInwardForm).setVisibility(View.GONE);
        findViewById(R.id.loraManageAlertsForm).setVisibility(View.GONE);
    }

    private void hideRepeatForm() {
        setAlertCreateFormVisible();
    }

    private void hideLoraAdditionalForm() {
        setAlertCreateFormVisible();
    }

    private void showLoraAdditionalForm() {
        findViewById(R.id.alertsCreateForm).setVisibility(View.GONE);
        findViewById(R.id.alertsRepeatForm).setVisibility(View.GONE);
        findViewById(R.id.loraAdditionalForm).setVisibility(View.VISIBLE);
        findViewById(R.id.loraAdditionalInwardForm).setVisibility(View.GONE);
        findViewById(R.id.loraManageAlertsForm).setVisibility(View.GONE);
    }

    private void hideLoraAdditionalInwardForm() {
        setAlertCreateFormVisible();
    }

    private void showLoraAdditionalInwardForm() {
        findViewById(R.id.alertsCreateForm).setVisibility(View.GONE);
        findViewById(R.id.alertsRepeatForm).setVisibility(View.GONE);
        findViewById(R.id.loraAdditionalForm).setVisibility(View.GONE);
        findViewById(R.id.loraAdditionalInwardForm).setVisibility(View.VISIBLE);
        findViewById(R.id.loraManageAlertsForm).setVisibility(View.GONE);
    }

    private void showLoraManageAlertsForm() {
        findViewById(R.id.alertsCreateForm).setVisibility(View.GONE);
        findViewById(R.id.alertsRepeatForm).setVisibility(View.GONE);
        findViewById(R.id.loraAdditionalForm).setVisibility(View.GONE);
        findViewById(R.id.loraAdditionalInwardForm).setVisibility(View.GONE);
        findViewById(R.id.loraManageAlertsForm).setVisibility(View.VISIBLE);
    }

    private void hideLoramanageAlertsForm() {
        setAlertCreateFormVisible();
    }

    /**
     * Shows the main form and hides the four sub-forms. The save and cancel of every sub-form end
     * here, and so does back.
     */
    private void setAlertCreateFormVisible() {
        findViewById(R.id.alertsCreateForm).setVisibility(View.VISIBLE);
        findViewById(R.id.alertsRepeatForm).setVisibility(View.GONE);
        findViewById(R.id.loraAdditionalForm).setVisibility(View.GONE);
        findViewById(R.id.loraAdditionalInwardForm).setVisibility(View.GONE);
        findViewById(R.id.loraManageAlertsForm).setVisibility(View.GONE);
    }

    /**
     * Reads the arguments and prepares the screen. In edit mode the stored virtual alert supplies
     * the plans and settings. With plans, createdFrom picks the journey planner layout (several
     * plans or one), the service details layout, or the Lora-only edit layout. With no plans but a
     * board, the board layout is built. The method depends on onCreateView having created the
     * spinners and checkboxes. Stored Lora times are applied last, so they override the computed
     * defaults.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Logger.d(CreateAlertFragment.class.getSimpleName(), "onActivityCreated();");

        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) finish();

        Object t_inputJourneyPlans = bundle.getSerializable("inputJourneyPlans");
        Serializable t_inputBoard = bundle.getSerializable("inputBoard");
        journeyOrigin = (Station) bundle.getSerializable("journeyOrigin");
        journeyDestination = (Station) bundle.getSerializable("journeyDestination");
        virtualAlertId = bundle.getLong("virtualId", -1);

        alert = new AlertVirtual();

        // Edit mode: loadVirtualAlert fills alert and returns its stored journey plans, which
        // replace any plans from the arguments.
        if (virtualAlertId != -1) {
            setHeaderTitle(R.string.edit_alert);
            alert.setVirtualId(virtualAlertId);
            t_inputJourneyPlans = NREApp.getDatabase().loadVirtualAlert(alert);
            repeatDays = alert.getRepeatDays();
            setRepeatDays(repeatDays);

            // Stored threshold and window values are only restored when the stored lateness
            // threshold is above 0; otherwise the spinner defaults from onCreateView remain. A
            // missing stored Lora start turns the matching checkbox off, and its listener then
            // hides the time rows and shows Off.
            if (alert.getLatenessThreshold() > 0) {
                latenessThreshold = alert.getLatenessThreshold();
                notificationWindowStart = alert.getNotificationWindowStart();
                notificationWindowEnd = alert.getNotificationWindowEnd();

                int index = Arrays.binarySearch(latenessThresholdValues, latenessThreshold);
                if (index != -1) {
                    latenessThresholdSpinner.setSelection(index);
                }
                index = Arrays.binarySearch(notificationWindowStartValues, notificationWindowStart);
                if (index != -1) {
                    notificationWindowStartSpinner.setSelection(index);
                }
                index = Arrays.binarySearch(notificationWindowEndValues, notificationWindowEnd);
                if (index != -1) {
                    notificationWindowEndSpinner.setSelection(index);
                }

                if (alert.getLoraStart() == null) {
                    loraSendDisruptionsAlertsCheckbox.setChecked(false);
                }

                if (alert.getLoraInwardStart() == null) {
                    loraSendDisruptionsAlertsInwardCheckbox.setChecked(false);
                }

            }
        }

        // Fresh LoraTimes for both. Each branch below fills loraTimesCustom and then clones it
        // into loraTimesOriginal, so the first cancel has a baseline to return to.
        loraTimesCustom = new LoraTimes();
        loraTimesOriginal = new LoraTimes();

        if (t_inputJourneyPlans != null) {

            try {
                // Generic types are erased at run time, so this cast only checks for ArrayList;
                // the catch fires only when the object is not an ArrayList at all.
                journeyPlans = (ArrayList<JourneyPlan>) t_inputJourneyPlans;
            } catch (Exception e) {
                Logger.d(CreateAlertFragment.class.getSimpleName(), "Cannot cast inputJourneyPlans to ArrayList<JourneyPlan> " + e.getMessage());
                finish();
                return;
            }

            switch (createdFrom) {
                case (CREATED_FROM_OJP_WITH_JOURNEYPLAN):
                    // Journey planner mode: times are shown in DateUtils.DEFAULT_TIME_ZONE, and
                    // standard alerts and both Lora directions start switched on.
                    sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
                    isAlert = true;
                    isOutwardLora = true;
                    isInwardLora = true;
                    Logger.d("onActivityResult()", "CREATED_FROM_OJP_WITH_JOURNEYPLAN");
                    // Several plans: the selectable list replaces the single journey summary, and
                    // every row starts ticked, so by default every plan is chosen.
                    if (journeyPlans.size() != 1) {
                        Logger.d("onActivityResult()", "journeyPlans.size() > 1");

                        findViewById(R.id.singleJourneyAlertLayout).setVisibility(View.GONE);
                        findViewById(R.id.chooseJourneysWithAlertsButton).setVisibility(View.VISIBLE);

                        LoraManageAlertsListAdapter lmaa = new LoraManageAlertsListAdapter(getActivity().getApplicationContext(), journeyPlans);

                        loraManageAlertsListView.setAdapter(lmaa);
                        NREApp.setListViewHeightBasedOnChildren(loraManageAlertsListView);

                        for (int loraSendAlertsIterator = 0; loraSendAlertsIterator < journeyPlans.size(); loraSendAlertsIterator++) {
                            loraManageAlertsListView.setItemChecked(loraSendAlertsIterator, true);
                        }

                        selectedJourneysBoolArray = loraManageAlertsListView.getCheckedItemPositions();

                        isInward = false;
                        realLastOutwardJourneyIdx = -1;
                        for (int btest = 0; btest < journeyPlans.size(); btest++) {
                            if (journeyPlans.get(btest).getIsInward()) {
                                findViewById(R.id.settingDisruptionsTimeInwardLayout).setVisibility(View.VISIBLE);
                                isInward = true;
                                realLastOutwardJourneyIdx = btest - 1;
                                break;
                            }
                        }

                        if (isInward) {
                            settingDisruptionsTimeHeader.setText("Outward: Alert me about disruption between");
                            calculateLoraDefaultSpan(journeyPlans, true);
                            calculateLoraDefaultSpan(journeyPlans, false);
                        } else {
                            calculateLoraDefaultSpan(journeyPlans, true);
                        }

                        // The computed default spans become the baseline that the sub-form cancels
                        // return to.
                        loraTimesOriginal = (LoraTimes) loraTimesCustom.clone();

                        chooseJourneysWithAlertsTextView.setText("All " + journeyPlans.size() + JOURNEYS);

                    } else {
                        // A single plan: its times, stations and date are shown instead of the
                        // list, and only the outward default span is worked out.
                        Logger.d("onActivityResult()", "journeyPlans.size() == 1");

                        JourneyPlan juPlan = journeyPlans.get(0);

                        findViewById(R.id.singleJourneyAlertLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.chooseJourneysWithAlertsButton).setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.singleJourneyDeparture)).setText(sdf.format
                                (juPlan.getDeparture()));
                        ((TextView) findViewById(R.id.singleJourneyArrival)).setText(sdf.format
                                (juPlan.getArrival()));
                        ((TextView) findViewById(R.id.singleJourneyStationFrom)).setText(juPlan
                                .getFromStation().getName());
                        ((TextView) findViewById(R.id.singleJourneyStationTo)).setText(juPlan
                                .getToStation().getName());
                        ((TextView) findViewById(R.id.singleJourneyDate)).setText(df.format(juPlan
                                .getDeparture()));

                        calculateLoraDefaultSpan(journeyPlans, true);
                        loraTimesOriginal = (LoraTimes) loraTimesCustom.clone();
                    }
                    break;
                // Service details mode: one plan, standard alerts plus an outward Lora window,
                // shown in the lighter station-name layout.
                case (CREATED_FROM_SERVICE_DETAILS_WITH_JOURNEYPLAN):
                    sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
                    isAlert = true;
                    isOutwardLora = true;
                    isInwardLora = false;
                    Logger.d("onActivityResult()", "CREATED_FROM_SERVICE_DETAILS_WITH_JOURNEYPLAN");
                    prepareLiteScreenLayoutforLDB();
                    JourneyPlan plan = journeyPlans.get(0);
                    loraLDBStationNameFrom.setText(plan.getFromStation().getName());
                    loraLDBStationNameTo.setText(plan.getToStation().getName());
                    calculateLoraDefaultSpan(journeyPlans, true);
                    loraTimesOriginal = (LoraTimes) loraTimesCustom.clone();
                    break;
                // Lora-only edit. Stored outward times fill the form; if none are stored, the
                // outward part is switched off and hidden. The checkboxes are hidden, so only the
                // times can change. Stored inward times switch the inward part on and show its
                // controls.
                case (EDIT_LORA_ONLY):
                    isOutwardLora = true;
                    isInwardLora = false;
                    isAlert = false;
                    prepareLiteScreenLayoutforLDB();
                    if (alert.getLoraStart() != null && alert.getLoraEnd() != null) {
                        prepareLoraOutwardDisruptionsTime(alert.getLoraStart(), alert.getLoraEnd());
                    } else {
                        loraSendDisruptionsAlertsCheckbox.setChecked(false);
                        isOutwardLora = false;
                        findViewById(R.id.settingDisruptionsTimeOutwardLayout).setVisibility(View.GONE);
                    }
                    loraSendDisruptionsAlertsCheckbox.setVisibility(View.GONE);
                    loraLDBStationNameFrom.setText(alert.getOriginStation().getName());
                    loraLDBStationNameTo.setText(alert.getDestinationStation().getName());
                    loraLDBConfirmJourneyText.setVisibility(View.GONE);
                    findViewById(R.id.loraOnlyBox).setVisibility(View.VISIBLE);

                    if (alert.getLoraInwardStart() != null && alert.getLoraInwardEnd() != null) {
                        isInwardLora = true;
                        isInward = true;
                        prepareLoraInwardDisruptionsTime(alert.getLoraInwardStart(), alert.getLoraInwardEnd());
                        loraSendDisruptionsAlertsInwardCheckbox.setVisibility(View.GONE);
                        settingDisruptionsTimeHeader.setText("Outward: Alert me about disruption between");
                        findViewById(R.id.settingDisruptionsTimeInwardLayout).setVisibility(View.VISIBLE);
                    }

                    loraTimesOriginal = (LoraTimes) loraTimesCustom.clone();
                    break;
            }

        } else if (t_inputBoard != null) {
            // Board mode: no standard alerts and one outward Lora window. A single plan with one
            // leg is built from the board. A departing board makes the board station the origin;
            // any other board type makes it the destination.
            isOutwardLora = true;
            isInwardLora = false;
            isAlert = false;
            prepareLiteScreenLayoutforLDB();
            Logger.d("onActivityResult()", "WE HAVE BOARDS AS INPUT");
            findViewById(R.id.loraOnlyBox).setVisibility(View.VISIBLE);

            try {
                // Serializable is an interface, so a value that is not a Board fails this cast and
                // ends the screen.
                board = (Board) t_inputBoard;
            } catch (Exception e) {
                Logger.d(CreateAlertFragment.class.getSimpleName(), "Cannot cast inputBoard to Board " + e.getMessage());
                finish();
                return;
            }

            loraSendDisruptionsAlertsCheckbox.setVisibility(View.GONE);

            // Board mode builds its own plan list and its own LoraTimes, replacing anything set up
            // earlier.
            journeyPlans = new ArrayList<JourneyPlan>();
            JourneyPlan plan = new JourneyPlan();
            Leg leg = new Leg();

            prepareLiteScreenLayoutforLDB();
            stationsArray = new ArrayList<>();
            crsArray = new ArrayList<>();

            loraTimesCustom = new LoraTimes();
            loraTimesOriginal = new LoraTimes();

            // Station choices are only gathered when the board has no distant station. A departing
            // board offers destinations and divide destinations; any other board offers origins
            // and join origins. checkAndFillcrsAndStationArray removes repeats by CRS.
            if (board.getServices() != null && board.getServices().size() > 0 && board.getStationDistant() == null) {
                for (SingleService ss : board.getServices()) {
                    if (board.getBoardType().equals(Board.BoardType.DEPARTING)) {
                        this.checkAndFillcrsAndStationArray(ss.getDestinationStation());

                        if (ss.getDestinationStationDivide() != null && ss.getDestinationStationDivide().size() > 0) {
                            for (Station sd : ss.getDestinationStationDivide()) {
                                this.checkAndFillcrsAndStationArray(sd);
                            }
                        }
                    } else {
                        this.checkAndFillcrsAndStationArray(ss.getOriginStation());

                        if (ss.getOriginStationJoin() != null && ss.getOriginStationJoin().size() > 0) {
                            for (Station sd : ss.getOriginStationJoin()) {
                                this.checkAndFillcrsAndStationArray(sd);
                            }
                        }
                    }
                }
            }

            // A distant station fixes the other end of the journey and hides the confirm text.
            // Without one, a spinner of the gathered stations replaces the station name.
            if (board.getBoardType().equals(Board.BoardType.DEPARTING)) {
                loraLDBStationNameFrom.setText(board.getStationBoard().getName());
                plan.setFromStation(board.getStationBoard());
                leg.setBoardStation(board.getStationBoard());

                if (board.getStationDistant() != null) {
                    loraLDBStationNameTo.setText(board.getStationDistant().getName());
                    plan.setToStation(board.getStationDistant());
                    leg.setAlightStation(board.getStationDistant());
                    loraLDBConfirmJourneyText.setVisibility(View.GONE);
                } else {
                    loraLDBStationNameTo.setVisibility(View.GONE);
                    Spinner spinner = (Spinner) findViewById(R.id.loraStationToSpinner);
                    spinner.setVisibility(View.VISIBLE);

                    // Index 0 of both parallel lists is a placeholder, so the spinner starts with
                    // no real station picked; StationSelectedListener ignores it.
                    stationsArray.add(0, "");
                    crsArray.add(0, "");

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_with_label_rounded_bottom, stationsArray) {
                        // In the drop-down the placeholder row is a zero-height, gone view, so
                        // only real stations can be picked from the list.
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v;
                            if (position == 0) {
                                TextView tv = new TextView(getContext());
                                v = tv;
                                tv.setHeight(0);
                                tv.setVisibility(View.GONE);
                            } else {
                                v = super.getDropDownView(position, null, parent);
                            }

                            parent.setVerticalScrollBarEnabled(false);
                            return v;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (position == 0) {
                                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                TextView tv = (TextView) inflater.inflate(R.layout.spinner_with_label_rounded_bottom, null);
                                tv.setTextColor(getContext().getResources().getColor(R.color.empty_field));
                                tv.setText("Station name");
                                tv.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.spinner_textview));
                                return tv;
                            } else {
                                return super.getView(position, convertView, parent);
                            }
                        }
                    };

                    spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);
                    spinner.setOnItemSelectedListener(new StationSelectedListener());

                    loraLDBConfirmJourneyText.setVisibility(View.VISIBLE);
                }
            } else {
                // Arriving board: the board station is the destination, and the origin comes from
                // the distant station or from the spinner.
                loraLDBStationNameTo.setText(board.getStationBoard().getName());
                plan.setToStation(board.getStationBoard());
                leg.setAlightStation(board.getStationBoard());
                if (board.getStationDistant() != null) {
                    loraLDBStationNameFrom.setText(board.getStationDistant().getName());
                    plan.setFromStation(board.getStationDistant());
                    leg.setBoardStation(board.getStationDistant());
                    loraLDBConfirmJourneyText.setVisibility(View.GONE);
                } else {
                    loraLDBStationNameFrom.setVisibility(View.GONE);
                    Spinner spinner = (Spinner) findViewById(R.id.loraStationFromSpinner);
                    spinner.setVisibility(View.VISIBLE);

                    stationsArray.add(0, "");
                    crsArray.add(0, "");

                    // Same placeholder adapter as for the destination spinner, using the
                    // top-rounded layout for the origin spinner.
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_with_label_rounded_top, stationsArray) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v;
                            if (position == 0) {
                                TextView tv = new TextView(getContext());
                                v = tv;
                                tv.setHeight(0);
                                tv.setVisibility(View.GONE);
                            } else {
                                v = super.getDropDownView(position, null, parent);
                            }

                            parent.setVerticalScrollBarEnabled(false);
                            return v;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (position == 0) {
                                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                TextView tv = (TextView) inflater.inflate(R.layout.spinner_with_label_rounded_top, null);
                                tv.setTextColor(getContext().getResources().getColor(R.color.empty_field));
                                tv.setText("Station name");
                                tv.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.spinner_textview));
                                return tv;
                            } else {
                                return super.getView(position, convertView, parent);
                            }
                        }
                    };

                    spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);
                    spinner.setOnItemSelectedListener(new StationSelectedListener());

                    loraLDBConfirmJourneyText.setVisibility(View.VISIBLE);
                }
            }

            // The built plan departs now. Without a distant station one of its ends stays null
            // until picked, which onSaveButtonClick checks in CREATED_FROM_LDB_WITH_BOARD mode.
            plan.getLegs().add(leg);
            plan.setDeparture(new Date());

            journeyPlans.add(plan);

            // The default window is one hour either side of now: at 14:20 it runs from 13:20 to
            // 15:20.
            Calendar cal = Calendar.getInstance(Locale.UK);
            cal.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
            cal.setTimeInMillis((System.currentTimeMillis() - (60 * 60 * 1000)));

            Calendar calEnd = (Calendar) cal.clone();
            calEnd.setTimeInMillis((System.currentTimeMillis() + (60 * 60 * 1000)));

            prepareLoraOutwardDisruptionsTime(cal.getTime(), calEnd.getTime());
            loraTimesOriginal = (LoraTimes) loraTimesCustom.clone();

        } else {
            finish();
        }

        // Edit mode: stored Lora times override the computed defaults in loraTimesOriginal, and
        // through the prepare methods in loraTimesCustom and the labels.
        if (virtualAlertId != -1) {
            Logger.d("LORA", "Lora START " + alert.getLoraStart());
            if (alert.getLoraStart() != null && alert.getLoraEnd() != null) {
                loraTimesOriginal.setLoraDisruptionsTimeOutwardStart(alert.getLoraStart());
                loraTimesOriginal.setLoraDisruptionsTimeOutwardEnd(alert.getLoraEnd());
                prepareLoraOutwardDisruptionsTime(alert.getLoraStart(), alert.getLoraEnd());
            }

            if (alert.getLoraInwardStart() != null && alert.getLoraInwardEnd() != null) {
                loraTimesOriginal.setLoraDisruptionsTimeInwardStart(alert.getLoraInwardStart());
                loraTimesOriginal.setLoraDisruptionsTimeInwardEnd(alert.getLoraInwardEnd());
                prepareLoraInwardDisruptionsTime(alert.getLoraInwardStart(), alert.getLoraInwardEnd());
            }

        }

    }

    /**
     * Adds a station to the parallel CRS and name lists unless its CRS is already there, keeping
     * both lists the same length and in step.
     */
    private void checkAndFillcrsAndStationArray(Station s) {
        if (!crsArray.contains(s.getCRS())) {
            crsArray.add(s.getCRS());
            stationsArray.add(s.getName());
        }
    }

    /**
     * Ticks the day toggles from a stored bitmask and shows its text; 0 leaves the form on
     * one-off. 127 ticks all seven days, 31 Monday to Friday and 96 Saturday and Sunday. Any other
     * value is read bit by bit, so 21 = 1 + 4 + 16 ticks Monday, Wednesday and Friday. Toggles are
     * only ever set to true here, and daysOfAlert is left unchanged.
     */
    private void setRepeatDays(int repeatDays) {
        if (repeatDays > 0) {
            checkBoxOneOff.setChecked(false);
            enableWeekDaysCheckBoxes(true);

            if (repeatDays == 127) {
                setWeekDaysCheckBoxes(true);
            } else if (repeatDays == 31) {
                checkBoxMonday.setChecked(true);
                checkBoxTuesday.setChecked(true);
                checkBoxWednesday.setChecked(true);
                checkBoxThursday.setChecked(true);
                checkBoxFriday.setChecked(true);
            } else if (repeatDays == 96) {
                checkBoxSaturday.setChecked(true);
                checkBoxSunday.setChecked(true);
            } else {
                if ((repeatDays & 1) == 1) {
                    checkBoxMonday.setChecked(true);
                }
                if ((repeatDays & 2) == 2) {
                    checkBoxTuesday.setChecked(true);
                }
                if ((repeatDays & 4) == 4) {
                    checkBoxWednesday.setChecked(true);
                }
                if ((repeatDays & 8) == 8) {
                    checkBoxThursday.setChecked(true);
                }
                if ((repeatDays & 16) == 16) {
                    checkBoxFriday.setChecked(true);
                }
                if ((repeatDays & 32) == 32) {
                    checkBoxSaturday.setChecked(true);
                }
                if ((repeatDays & 64) == 64) {
                    checkBoxSunday.setChecked(true);
                }
            }

            String daysOfWeek = NREApp.daysOfWeekFormat(repeatDays);
            settingRepeat.setText(daysOfWeek);
        }
    }

    /**
     * Enables and sets all seven day toggles to one value; false is passed when one-off is chosen.
     */
    private void toggleWeekDays(boolean isChecked) {
        enableWeekDaysCheckBoxes(isChecked);
        setWeekDaysCheckBoxes(isChecked);
    }

    private void setWeekDaysCheckBoxes(boolean isChecked) {
        checkBoxMonday.setChecked(isChecked);
        checkBoxTuesday.setChecked(isChecked);
        checkBoxWednesday.setChecked(isChecked);
        checkBoxThursday.setChecked(isChecked);
        checkBoxFriday.setChecked(isChecked);
        checkBoxSaturday.setChecked(isChecked);
        checkBoxSunday.setChecked(isChecked);
    }

    private void enableWeekDaysCheckBoxes(boolean enabled) {
        checkBoxMonday.setEnabled(enabled);
        checkBoxTuesday.setEnabled(enabled);
        checkBoxWednesday.setEnabled(enabled);
        checkBoxThursday.setEnabled(enabled);
        checkBoxFriday.setEnabled(enabled);
        checkBoxSaturday.setEnabled(enabled);
        checkBoxSunday.setEnabled(enabled);
    }

    /**
     * Returns one flag per plan for createLoraAlerts. Every flag starts true, and a plan's flag
     * turns false as soon as compareJPs reports a difference between it and any later plan. So the
     * last plan's flag stays true, and a single plan gives {true}.
     */
    private boolean[] searchForNonDuplicatedJourneys(ArrayList<JourneyPlan> jpl) {
        int jl = jpl.size();
        boolean[] keepPlan = new boolean[jl];
        for (int _i = 0; _i < jl; _i++) {
            keepPlan[_i] = true;
        }

        for (int j_i = 0; j_i < jl; j_i++) {
            for (int k_i = j_i; k_i < jl; k_i++) {
                if (j_i == k_i) {
                    continue;
                }
                if (!compareJPs(jpl.get(j_i), jpl.get(k_i))) {
                    keepPlan[j_i] = false;
                    break;
                }
            }
        }

        return keepPlan;
    }

    /**
     * Returns true when the two plans differ: a different number of legs, or a board or alight CRS
     * at the same leg position that differs ignoring case. It returns false only when every leg
     * pair matches.
     */
    private boolean compareJPs(JourneyPlan jp1, JourneyPlan jp2) {
        if (jp1.getLegs().size() != jp2.getLegs().size()) {
            return true;
        }

        for (int l_i = 0, l_j = jp1.getLegs().size(); l_i < l_j; l_i++) {
            if (!jp1.getLegs().get(l_i).getBoardStation().getCRS().equalsIgnoreCase(jp2.getLegs().get(l_i).getBoardStation().getCRS())) {
                return true;
            }

            if (!jp1.getLegs().get(l_i).getAlightStation().getCRS().equalsIgnoreCase(jp2.getLegs().get(l_i).getAlightStation().getCRS())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the plan list, the single journey summary, the lateness and window settings and their
     * separators, and shows the station-name row used by the service details, board and Lora-only
     * set-ups.
     */
    private void prepareLiteScreenLayoutforLDB() {
        findViewById(R.id.chooseJourneysWithAlertsButton).setVisibility(View.GONE);
        findViewById(R.id.singleJourneyAlertLayout).setVisibility(View.GONE);
        findViewById(R.id.AlertMeAboutDelayOfOverLinearLayout).setVisibility(View.GONE);
        findViewById(R.id.settingNotificationWindowLayout).setVisibility(View.GONE);
        findViewById(R.id.settingNotificationWindowEndLayout).setVisibility(View.GONE);
        findViewById(R.id.createAlertLineSeparator1).setVisibility(View.GONE);
        findViewById(R.id.createAlertLineSeparator2).setVisibility(View.GONE);
        findViewById(R.id.createAlertLineSeparator3).setVisibility(View.GONE);
        findViewById(R.id.loraLDBOnlyStationNameLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Back closes whichever sub-form is open by pressing that form's own button, so the same rules
     * apply as for a tap. The repeat and Lora forms are cancelled, but the manage-alerts list is
     * saved. Only when the main form is showing does back reach the base class.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.alertsRepeatForm).getVisibility() == View.VISIBLE) {
            ((Button) findViewById(R.id.cancelRepeatButton)).performClick();
        } else if (findViewById(R.id.loraManageAlertsForm).getVisibility() == View.VISIBLE) {
            loraManageAlertsListSaveButton.performClick();
        } else if (findViewById(R.id.loraAdditionalForm).getVisibility() == View.VISIBLE) {
            loraCancelButton.performClick();
        } else if (findViewById(R.id.loraAdditionalInwardForm).getVisibility() == View.VISIBLE) {
            loraCancelInwardlButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores a new outward window in loraTimesCustom and refreshes the summary and both time rows.
     * loraTimesOriginal is left alone, so callers clone afterwards when the values should survive
     * a cancel.
     */
    protected void prepareLoraOutwardDisruptionsTime(Date tStart, Date tEnd) {
        loraTimesCustom.setLoraDisruptionsTimeOutwardStart(tStart);
        loraTimesCustom.setLoraDisruptionsTimeOutwardEnd(tEnd);
        if (loraSendDisruptionsAlertsCheckbox.isChecked()) {
            settingDisruptionsTime.setText(
                    TextViewUtils.getSpannedFromSuppliedStringText(
                            "<b>" + sdf.format
                                    (loraTimesCustom.getLoraDisruptionsTimeOutwardStart())
                                    + "</b>" + AND
                                    + "<b>" + sdf.format
                                    (loraTimesCustom.getLoraDisruptionsTimeOutwardEnd())
                                    + "</b>"));
        } else {
            settingDisruptionsTime.setText(OFF);
        }
        loraDisruptionsTimeOutwardStartTextView.setText(sdf.format(loraTimesCustom.getLoraDisruptionsTimeOutwardStart()));
        loraDisruptionsTimeOutwardEndTextView.setText(sdf.format(loraTimesCustom.getLoraDisruptionsTimeOutwardEnd()));
    }

    /**
     * Inward counterpart of prepareLoraOutwardDisruptionsTime, driven by the inward checkbox.
     */
    protected void prepareLoraInwardDisruptionsTime(Date tStart, Date tEnd) {
        loraTimesCustom.setLoraDisruptionsTimeInwardStart(tStart);
        loraTimesCustom.setLoraDisruptionsTimeInwardEnd(tEnd);
        if (loraSendDisruptionsAlertsInwardCheckbox.isChecked()) {
            settingDisruptionsTimeInward.setText(
                    TextViewUtils.getSpannedFromSuppliedStringText(
                            "<b>" + sdf.format
                                    (loraTimesCustom.getLoraDisruptionsTimeInwardStart())
                                    + "</b>" + AND
                                    + "<b>" + sdf.format
                                    (loraTimesCustom.getLoraDisruptionsTimeInwardEnd()) + "</b>"));
        } else {
            settingDisruptionsTimeInward.setText(OFF);
        }
        loraDisruptionsTimeInwardStartTextView.setText(sdf.format(loraTimesCustom.getLoraDisruptionsTimeInwardStart()));
        loraDisruptionsTimeInwardEndTextView.setText(sdf.format(loraTimesCustom.getLoraDisruptionsTimeInwardEnd()));
    }


    /**
     * Leaves without saving; nothing is written to the database or sent.
     */
    public void onCancelButtonClick() {
        finish();
    }

    /**
     * Reads the form, writes or updates the virtual alert row, and starts the web call chains. A
     * new alert starts the Lora chain and the standard chain one after the other. In edit mode
     * deleteAllAlerts first removes what must be replaced, and the delete listeners start the
     * recreation. Validation errors return before the progress dialog appears; being offline hides
     * it again and stops before the database is touched.
     */
    public void onSaveButtonClick() {
        isScreenClosed = false;

        anyAlertCreated = false;
        alertAlreadyCreated = false;

        // ArrayList.clone is shallow, so removing rows from journeyPlansChosen leaves journeyPlans
        // whole, but the plan objects themselves are shared.
        journeyPlansChosen = (ArrayList<JourneyPlan>) journeyPlans.clone();
        journeyPlansNotChosen = new ArrayList<>();

        // Board mode needs both stations picked and different; the CRS codes are compared exactly.
        if (createdFrom == CREATED_FROM_LDB_WITH_BOARD) {
            if (journeyPlansChosen.get(0).getFromStation() == null) {
                getActivityInTab().showErrorDialog(ERROR, "Choose origin station");
                return;
            } else if (journeyPlansChosen.get(0).getToStation() == null) {
                getActivityInTab().showErrorDialog(ERROR, "Choose destination station");
                return;
            } else if (journeyPlansChosen.get(0).getFromStation().getCRS().equals(journeyPlansChosen.get(0).getToStation().getCRS())) {
                getActivityInTab().showErrorDialog(ERROR, "Sorry.  The from and to stations must be different.");
                return;
            }

        }

        // Journey planner mode: the list selection decides which plans get standard alerts.
        if (createdFrom == CREATED_FROM_OJP_WITH_JOURNEYPLAN) {
            isAlert = true;

            if (selectedJourneysBoolArray != null && selectedJourneysBoolArray.size() > 0) {

                int i = 0;
                // Drops unticked plans into journeyPlansNotChosen, pairing list position i with
                // the i-th entry of the checked positions array.
                for (Iterator<JourneyPlan> iterator = journeyPlansChosen.iterator(); iterator.hasNext(); i++) {
                    JourneyPlan jp = iterator.next();
                    if (!selectedJourneysBoolArray.valueAt(i)) {
                        iterator.remove();
                        journeyPlansNotChosen.add(jp);
                    }
                }

                // No plan ticked: with a disruption window on, standard alerts are skipped. The
                // first plan, and the first inward plan if there is one, is cut down to a single
                // leg from its own origin to its destination, with its times, so the Lora request
                // still has a route. This clears the legs of those plans inside journeyPlans as
                // well. With both windows off, the save is refused.
                if (journeyPlansChosen.size() == 0) {
                    if (loraSendDisruptionsAlertsCheckbox.isChecked() || (isInward && loraSendDisruptionsAlertsInwardCheckbox.isChecked())) {
                        isAlert = false;
                        Leg leg = new Leg();
                        leg.setBoardStation(journeyPlans.get(0).getFromStation());
                        leg.setAlightStation(journeyPlans.get(0).getToStation());
                        leg.setDeparture(journeyPlans.get(0).getDeparture());
                        leg.setArrival(journeyPlans.get(0).getArrival());
                        journeyPlans.get(0).getLegs().clear();
                        journeyPlans.get(0).getLegs().add(leg);

                        journeyPlansChosen.add(journeyPlans.get(0));

                        if (isInward && realLastOutwardJourneyIdx != -1) {
                            Leg leg1 = new Leg();
                            leg1.setBoardStation(journeyPlans.get(realLastOutwardJourneyIdx + 1).getFromStation());
                            leg1.setAlightStation(journeyPlans.get(realLastOutwardJourneyIdx + 1).getToStation());
                            leg1.setDeparture(journeyPlans.get(realLastOutwardJourneyIdx + 1).getDeparture());
                            leg1.setArrival(journeyPlans.get(realLastOutwardJourneyIdx + 1).getArrival());
                            journeyPlans.get(realLastOutwardJourneyIdx + 1).getLegs().clear();
                            journeyPlans.get(realLastOutwardJourneyIdx + 1).getLegs().add(leg1);

                            journeyPlansChosen.add(journeyPlans.get(realLastOutwardJourneyIdx + 1));
                        }
                    } else {
                        getActivityInTab().showErrorDialog(ERROR, "Please select at least one journey or turn disruption alerts on");
                        return;
                    }
                }
            } else {
                // No list in use, so nothing is left out.
                journeyPlansNotChosen = new ArrayList<>();
            }

            showProgressDialog();

            // The inward check runs second, so when both directions are on, the Lora chain starts
            // at INWARD and steps down to OUTWARD.
            if (loraSendDisruptionsAlertsCheckbox.isChecked()) {
                loraWebServiceCallIndex = LORA_WEB_SERVICE_CALL_INDEX_OUTWARD;
                isOutwardLora = true;
            } else {
                isOutwardLora = false;
            }

            if (isInward && loraSendDisruptionsAlertsInwardCheckbox.isChecked()) {
                loraWebServiceCallIndex = LORA_WEB_SERVICE_CALL_INDEX_INWARD;
                isInwardLora = true;
            } else {
                isInwardLora = false;
            }
        } else {
            // The other modes also set the Lora index to NONE when outward is off, so
            // createLoraAlerts returns at once unless inward is on.
            if (loraSendDisruptionsAlertsCheckbox.isChecked()) {
                loraWebServiceCallIndex = LORA_WEB_SERVICE_CALL_INDEX_OUTWARD;
                isOutwardLora = true;
            } else {
                isOutwardLora = false;
                loraWebServiceCallIndex = LORA_WEB_SERVICE_CALL_INDEX_NONE;
            }

            if (isInward && loraSendDisruptionsAlertsInwardCheckbox.isChecked()) {
                loraWebServiceCallIndex = LORA_WEB_SERVICE_CALL_INDEX_INWARD;
                isInwardLora = true;
            } else {
                isInwardLora = false;
            }

            showProgressDialog();
        }

        // Lora-only edit never sends standard alerts.
        if (createdFrom == EDIT_LORA_ONLY) {
            isAlert = false;
        }

        // Computed only after the chosen list is final, because createLoraAlerts reads the flags
        // by position in journeyPlansChosen.
        uniqueJourneyPlans = searchForNonDuplicatedJourneys(journeyPlansChosen);

        Logger.d("onSaveButtonClick", "start creating virtual alert");

        alertVirtualIdOutward = -1;

        // The virtual alert's route comes from the first chosen plan unless journeyOrigin or
        // journeyDestination overrides it.
        String stationFromCRSOutward = journeyPlansChosen.get(0).getFromStation().getCRS();
        String stationToCRSOutward = journeyPlansChosen.get(0).getToStation().getCRS();

        int stationFromIdOutward = journeyPlansChosen.get(0).getFromStation().getId();
        int stationToIdOutward = journeyPlansChosen.get(0).getToStation().getId();

        if (journeyOrigin != null) {
            stationFromCRSOutward = journeyOrigin.getCRS();
            stationFromIdOutward = journeyOrigin.getId();
        }

        if (journeyDestination != null) {
            stationToCRSOutward = journeyDestination.getCRS();
            stationToIdOutward = journeyDestination.getId();
        }

        // A plan without a departure is given the current time, both in the plan and in depTime.
        long depTime = 0;

        if (journeyPlansChosen.get(0).getDeparture() != null) {
            depTime = journeyPlansChosen.get(0).getDeparture().getTime();
        } else {
            journeyPlansChosen.get(0).setDeparture(new Date());
            depTime = new Date().getTime();
        }

        // The inward station values stay empty and -1; they are only logged.
        String stationFromCRSInward = "", stationToCRSInward = "";
        int stationFromIdInward = -1, stationToIdInward = -1;
        int numOfJourneyPlans = journeyPlansChosen.size();

        Logger.d("numOfJourneyPlans", "" + numOfJourneyPlans);
        Logger.d("onSaveButtonClick", "stationFromCRSOutward = " + stationFromCRSOutward);
        Logger.d("onSaveButtonClick", "stationToCRSOutward = " + stationToCRSOutward);
        Logger.d("onSaveButtonClick", "stationFromCRSInward = " + stationFromCRSInward);
        Logger.d("onSaveButtonClick", "stationToCRSInward = " + stationToCRSInward);
        Logger.d("onSaveButtonClick", "stationFromIdOutward = " + stationFromIdOutward);
        Logger.d("onSaveButtonClick", "stationToIdOutward = " + stationToIdOutward);
        Logger.d("onSaveButtonClick", "stationFromIdInward = " + stationFromIdInward);
        Logger.d("onSaveButtonClick", "stationToIdInward = " + stationToIdInward);

        Logger.d("onSaveButtonClick", "checking db for outward virtual alert...");

        // isOJPAlert is the inverse of isAlert. It is stored with the row and read again by the
        // edit-mode branch below.
        boolean isOJPAlert = !isAlert;

        // An offline save stops before the database is touched, so no virtual alert row is left
        // behind.
        if (!NREApp.isOnline()) {
            hideProgressDialog();
            Toast.makeText(NREApp.getAppContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        // Edit mode overwrites the existing row under its own id and keeps that id. Otherwise a
        // new row is inserted and its returned id becomes the owner id for everything the
        // listeners store.
        if (virtualAlertId != -1) {
            NREApp.getDatabase().setVirtualAlert(virtualAlertId, stationFromCRSOutward, stationToCRSOutward,
                    NREApp.serializeObject(journeyPlansChosen),
                    stationFromIdOutward, stationToIdOutward,
                    repeatDays, depTime, numOfJourneyPlans, isInward, -1L, -1L, -1L, -1L, latenessThreshold,
                    notificationWindowStart, notificationWindowEnd, isOJPAlert
            );

            alertVirtualIdOutward = virtualAlertId;
        } else {
            alertVirtualIdOutward = NREApp.getDatabase().setVirtualAlert(-1L, stationFromCRSOutward, stationToCRSOutward,
                    NREApp.serializeObject(journeyPlansChosen),
                    stationFromIdOutward, stationToIdOutward,
                    repeatDays, depTime, numOfJourneyPlans, isInward, -1L, -1L, -1L, -1L, latenessThreshold,
                    notificationWindowStart, notificationWindowEnd, isOJPAlert
            );
        }

        Logger.d("onSaveButtonClick", "alertVirtualId = " + alertVirtualIdOutward);

        if (alertVirtualIdInward != -1 || alertVirtualIdOutward != -1) {
            // Standard alerts are sent from the last chosen plan down to the first: with 3 plans
            // the index goes 2, 1, 0 and the chain ends at -1.
            webServiceCallIndex = journeyPlansChosen.size() - 1;
            Logger.d("onSaveButtonClick", "webServiceCallIndex = " + webServiceCallIndex);
            Logger.d("onSaveButtonClick", "loraWebServiceCallIndex = " + loraWebServiceCallIndex);

            Logger.d("onSaveButtonClick", "running alerts, lora alerts creation...");

            // Edit mode works out what changed against the stored alert and deletes only what has
            // to be replaced.
            if (virtualAlertId != -1) {// edit mode

                isOutwardLora = false;
                isInwardLora = false;
                loraOutwardDelete = false;
                loraInwardDelete = false;
                boolean isRepeatChanged = false;

                if (repeatDays != alert.getRepeatDays()) {
                    isRepeatChanged = true;
                }

                // The outward Lora alert is replaced when it was off and is now on, when either
                // stored time differs from the form, or when the repeat days changed. Switching it
                // off marks it for deletion without recreation.
                if ((alert.getLoraStart() == null && loraSendDisruptionsAlertsCheckbox.isChecked()) || (alert.getLoraStart() != null && !alert.getLoraStart().equals(loraTimesCustom.getLoraDisruptionsTimeOutwardStart())) || (alert.getLoraEnd() != null && !alert.getLoraEnd().equals(loraTimesCustom.getLoraDisruptionsTimeOutwardEnd())) || isRepeatChanged) {
                    loraOutwardDelete = true;
                    isOutwardLora = true;
                }
                if (!loraSendDisruptionsAlertsCheckbox.isChecked()) {
                    loraOutwardDelete = true;
                }

                // Same rules for the inward Lora alert, checked only when the plans have an inward
                // part.
                if (isInward) {
                    if ((alert.getLoraInwardStart() == null && loraSendDisruptionsAlertsInwardCheckbox.isChecked()) || (alert.getLoraInwardStart() != null && !alert.getLoraInwardStart().equals(loraTimesCustom.getLoraDisruptionsTimeInwardStart())) || (alert.getLoraInwardEnd() != null && !alert.getLoraInwardEnd().equals(loraTimesCustom.getLoraDisruptionsTimeInwardEnd())) || isRepeatChanged) {
                        loraInwardDelete = true;
                        isInwardLora = true;
                    }
                    if (!loraSendDisruptionsAlertsInwardCheckbox.isChecked()) {
                        loraInwardDelete = true;
                    }
                }

                // For a row stored with isOJPAlert the standard alerts are not sent again.
                // Otherwise they are sent again only if the repeat days, the notification window
                // or the lateness threshold changed.
                if (isOJPAlert) {
                    webServiceCallIndex = -1;
                } else {
                    isAlert = isRepeatChanged || alert.getNotificationWindowStart() != notificationWindowStart || alert.getNotificationWindowEnd() != notificationWindowEnd || alert.getLatenessThreshold() != latenessThreshold;
                }

                // With no setting changes but a different number of ticked plans, only the alerts
                // of the unticked plans are deleted.
                if (!isAlert) {
                    if (alert.getNumOfJourneyPlans() != journeyPlansChosen.size()) {
                        alertsDeleteOnly = true;
                    }
                }

                // Nothing to delete or create: the dialog closes with a message, and closeScreen
                // below still runs.
                if (!isAlert && !alertsDeleteOnly && !loraOutwardDelete && !loraInwardDelete && !isOutwardLora && !isInwardLora) {
                    hideProgressDialog();
                    Toast.makeText(NREApp.getAppContext(), "No changes detected", Toast.LENGTH_SHORT).show();
                } else {
                    // Inward takes priority, so after the deletes the Lora chain steps from inward
                    // down to outward.
                    if (isInwardLora) {
                        loraWebServiceCallIndex = LORA_WEB_SERVICE_CALL_INDEX_INWARD;
                    } else if (isOutwardLora) {
                        loraWebServiceCallIndex = LORA_WEB_SERVICE_CALL_INDEX_OUTWARD;
                    }

                    deleteAllAlerts(virtualAlertId);
                }

            } else {
                // New alert with at least one chosen plan: the Lora chain and then the standard
                // chain are started, and both share currentWebServiceCall.
                if (webServiceCallIndex > -1) {
                    createLoraAlerts();

                    if (isAlert) {
                        createAlerts();
                    }
                }
            }
        }
        // Runs right after the chains are started, so isScreenClosed is already true when the
        // listeners later call closeScreen, and those calls do nothing.
        closeScreen();
    }

    /**
     * When the host is JourneyPlannerActivity, matched by its simple class name, the tickets
     * button is hidden. The header title then shows edit or create, depending on virtualAlertId.
     */
    @Override
    public void onResume() {
        Logger.d(CreateAlertFragment.class.getSimpleName(), "onResume();");

        if (getActivity() != null && getActivity().getClass().getSimpleName().equals("JourneyPlannerActivity")) {
            JourneyPlannerActivity main = (JourneyPlannerActivity) getActivity();
            JourneyPlannerActivity.getFares().hideTicketsButton();
        }

        super.onResume();

        if (virtualAlertId != -1) {
            setHeaderTitle(R.string.edit_alert);
        } else {
            setHeaderTitle(R.string.create_an_alert);
        }
    }

    @Override

    public String getAdUnitId() {
        return "/0000/ad-unit-placeholder";
    }

    /**
     * Sends the standard alert for journeyPlansChosen at webServiceCallIndex;
     * CreateAlertResultListener steps the index down and calls back here. At -1 the chain ends: a
     * summary toast shows and the dialog closes. When the Lora index is 0 or below, the virtual
     * row is also deleted if nothing at all was created, and the screen closes.
     */
    private void createAlerts() {
        if (webServiceCallIndex == -1) {
            if (anyAlertCreated && anyAlertFailed) {
                Toast.makeText(NREApp.getAppContext(), "Some of the alerts failed - check settings", Toast.LENGTH_SHORT).show();
            } else if (anyAlertCreated) {
                Toast.makeText(NREApp.getAppContext(), "Alert created", Toast.LENGTH_SHORT).show();
            } else if (anyAlertFailed) {
                Toast.makeText(NREApp.getAppContext(), "Alert failed", Toast.LENGTH_SHORT).show();
            }

            hideProgressDialog();

            // Above 0, a Lora call is still pending, and CreateLoraAlertResultListener finishes
            // the screen instead.
            if (loraWebServiceCallIndex <= 0) {
                if (!anyLoraAlertCreated && !anyAlertCreated) {
                    NREApp.getDatabase().deleteVirtualAlert(alertVirtualIdOutward);
                }

                closeScreen();
            }

            return;
        }

        // One request per plan. The device is addressed by its messaging token, and the three
        // spinner values are sent as strings.
        CreateVerifiedAlertRequest request = new CreateVerifiedAlertRequest();
        request.journeyPlan = journeyPlansChosen.get(webServiceCallIndex);
        request.deviceId = NREApp.getGcmTokenId();
        request.deliveryChannel = "FCM_NOTIFICATION";
        request.latenessThreshold = Integer.toString(getLatenessThreshold());
        request.notificationWindowStart = Integer.toString(getNotificationWindowStart());
        request.notificationWindowEnd = Integer.toString(getNotificationWindowEnd());
        request.duration = "52";

        // Duration is sent as "52". The frequency is "SELECTED" for a one-off alert, where
        // daysOfAlert is empty, and FREQUENT with the day list for a repeating one.
        request.frequency = daysOfAlert.equals("") ? "SELECTED" : FREQUENT;
        request.daysOfAlert = daysOfAlert;

        AlertingPersonalizationWebService service = new AlertingPersonalizationWebService(new JniInterface());
        currentWebServiceCall = service.createVerifiedAlert(request, carl);
        currentWebServiceCall.execute("");
    }

    /**
     * Builds and sends one Lora request for the direction in loraWebServiceCallIndex;
     * CreateLoraAlertResultListener steps the index down and calls back here. It returns without a
     * call when the index is NONE or the direction is not wanted.
     */
    private void createLoraAlerts() {
        int realStartJP = 0;
        int realJPSize = 0;
        dbLoraRequestOutward = null;
        dbLoraRequestInward = null;

        if (loraWebServiceCallIndex <= LORA_WEB_SERVICE_CALL_INDEX_NONE) {
            Logger.d("createLoraAlerts", "return (loraWebServiceCallIndex <= LORA_WEB_SERVICE_CALL_INDEX_NONE)");
            return;
        }

        Logger.d("createLoraAlerts", "starting job... loraWebServiceCallIndex = " + loraWebServiceCallIndex);

        // Plans of the current direction that will be sent in this request.
        ArrayList<JourneyPlan> jp = new ArrayList<JourneyPlan>();

        switch (loraWebServiceCallIndex) {
            case (LORA_WEB_SERVICE_CALL_INDEX_OUTWARD):
                if (!isOutwardLora) return;
                // Range of the direction in journeyPlans: outward starts at 0 and inward at
                // realLastOutwardJourneyIdx + 1. With plans O, O, I, I, the outward size is 2 and
                // inward starts at 2. realJPSize is only logged; realStartJP picks the plan whose
                // departure sets the day and the start date.
                realJPSize = this.realLastOutwardJourneyIdx == -1 ? journeyPlans.size() : this.realLastOutwardJourneyIdx + 1;
                realStartJP = 0;
                break;
            case (LORA_WEB_SERVICE_CALL_INDEX_INWARD):
                if (!isInwardLora) return;
                realStartJP = this.realLastOutwardJourneyIdx + 1;
                realJPSize = journeyPlans.size();
                break;
        }

        Logger.d("createLoraAlerts", "realJPSize = " + realJPSize);
        Logger.d("createLoraAlerts", "fromOffset = " + realStartJP);
        Logger.d("createLoraAlerts", "creating tempJP");
        // With several chosen plans, only those of the current direction whose uniqueJourneyPlans
        // flag is true are sent. A single chosen plan is sent as it is, whatever its direction.
        if (journeyPlansChosen.size() > 1) {
            int k = 0;
            for (Iterator<JourneyPlan> iterator = journeyPlansChosen.iterator(); iterator.hasNext(); k++) {
                JourneyPlan journeyPlan = iterator.next();
                switch (loraWebServiceCallIndex) {
                    case (LORA_WEB_SERVICE_CALL_INDEX_OUTWARD):
                        if (!journeyPlan.getIsInward() && uniqueJourneyPlans[k]) {
                            jp.add(journeyPlansChosen.get(k));
                        }
                        break;
                    case (LORA_WEB_SERVICE_CALL_INDEX_INWARD):
                        if (journeyPlan.getIsInward() && uniqueJourneyPlans[k]) {
                            jp.add(journeyPlansChosen.get(k));
                        }
                        break;
                }
            }
        } else {
            jp = journeyPlansChosen;
        }

        Logger.d("createLoraAlerts", "tempJPSize = " + jp.size());
        Logger.d("createLoraAlerts", "viewing tempJP");

        // Logs each leg's board and alight CRS.
        for (int i = 0; i < jp.size(); i++) {
            JourneyPlan j = jp.get(i);
            int jl = j.getLegs().size();
            Logger.d("createLoraAlerts", "jp # " + i + " ; legs = " + jl);
            for (int q = 0; q < jl; q++) {
                Leg leg = j.getLegs().get(q);
                Logger.d("createLoraAlerts", q + " --- leg --- board  = " + leg.getBoardStation().getCRS());
                Logger.d("createLoraAlerts", q + " --- leg --- alight = " + leg.getAlightStation().getCRS());
            }
        }

        Logger.d("createLoraAlerts", "building request");
        CreateVerifiedLoraAlertRequest request = new CreateVerifiedLoraAlertRequest();
        request.journeyPlans = jp;
        request.deviceId = NREApp.getGcmTokenId();
        request.deliveryChannel = "FCM_NOTIFICATION";

        // One-off: a single day named from the first plan of this direction, using Date.getDay in
        // the device's default time zone, so a Wednesday departure sends "WEDNESDAY" with duration
        // "1". Repeating: the saved day list with duration "52".
        if (daysOfAlert.equals("")) {
            request.duration = "1";
            request.frequency = "FREQUENT";

            String day = "";
            // Date.getDay(): 0 = Sunday ... 6 = Saturday
            switch (journeyPlans.get(realStartJP).getDeparture().getDay()) {
                case 0:
                    day = "SUNDAY";
                    break;
                case 1:
                    day = "MONDAY";
                    break;
                case 2:
                    day = "TUESDAY";
                    break;
                case 3:
                    day = "WEDNESDAY";
                    break;
                case 4:
                    day = "THURSDAY";
                    break;
                case 5:
                    day = "FRIDAY";
                    break;
                case 6:
                    day = "SATURDAY";
                    break;
            }

            request.daysOfAlert = day;
        } else {
            request.duration = "52";
            request.frequency = FREQUENT;
            request.daysOfAlert = daysOfAlert;
        }

        // The start date is the departure of the first plan of this direction in journeyPlans, not
        // in the chosen list.
        request.startDate = journeyPlans.get(realStartJP).getDeparture();

        switch (loraWebServiceCallIndex) {
            case (LORA_WEB_SERVICE_CALL_INDEX_OUTWARD):
                request.startTime = loraTimesCustom.getLoraDisruptionsTimeOutwardStart();
                request.endTime = loraTimesCustom.getLoraDisruptionsTimeOutwardEnd();

                // Clips a window of five hours or more to exactly five hours from its start, so
                // 06:00 to 12:30 is sent as 06:00 to 11:00. The clipped request is kept for the
                // listener to store.
                long tempStartTime = request.startTime.getTime();
                long tempEndTime = request.endTime.getTime();

                if ((tempEndTime - tempStartTime) >= LORA_MAX_INTERVAL) {
                    tempEndTime = tempStartTime + LORA_MAX_INTERVAL;
                }

                request.startTime.setTime(tempStartTime);
                request.endTime.setTime(tempEndTime);

                dbLoraRequestOutward = request;
                break;
            case (LORA_WEB_SERVICE_CALL_INDEX_INWARD):
                request.startTime = loraTimesCustom.getLoraDisruptionsTimeInwardStart();
                request.endTime = loraTimesCustom.getLoraDisruptionsTimeInwardEnd();

                // Same five-hour clip for the inward window.
                tempStartTime = request.startTime.getTime();
                tempEndTime = request.endTime.getTime();

                if ((tempEndTime - tempStartTime) >= LORA_MAX_INTERVAL) {
                    tempEndTime = tempStartTime + LORA_MAX_INTERVAL;
                }

                request.startTime.setTime(tempStartTime);
                request.endTime.setTime(tempEndTime);

                dbLoraRequestInward = request;
                break;
        }

        Logger.d("createLoraAlerts", "request.frequency = " + request.frequency);
        Logger.d("createLoraAlerts", "request.daysOfAlert = " + request.daysOfAlert);

        Logger.d("createLoraAlerts", "request data prepared, executing...");

        // A new service object per call; the listener is the shared clarl.
        AlertingPersonalizationWebService service = new AlertingPersonalizationWebService(new JniInterface());
        currentWebServiceCall = service.createVerifiedLoraAlert(request, clarl);
        currentWebServiceCall.execute("");
    }

    /**
     * A new cancellable dialog for each save. Cancelling it interrupts the call in flight and sets
     * currentWebServiceCall to null, and the listeners stop their chains when they see null.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivityInTab());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Saving alert. Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
     * Does nothing when no dialog is open and swallows any exception from dismiss, so the
     * listeners can call it more than once.
     */
    private void hideProgressDialog() {
        if (progressDialog == null) return;

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Return the values chosen in the spinners, or -1 if none has been chosen yet; createAlerts
     * sends them as strings.
     */
    public int getLatenessThreshold() {
        return latenessThreshold;
    }

    public int getNotificationWindowStart() {
        return notificationWindowStart;
    }

    public int getNotificationWindowEnd() {
        return notificationWindowEnd;
    }


    /**
     * Edit-mode step that collects the remote ids to delete from the local database and starts the
     * two delete chains. Standard alerts are all picked when they will be recreated, or only those
     * of unticked plans when alertsDeleteOnly is set. Lora alerts are picked by the database using
     * the two direction flags. A chain with nothing to delete moves straight on to its create
     * step.
     */
    public void deleteAllAlerts(long alertVirtualId) {
        alertDeletedLora = false;
        alertDeleted = false;

        alertsDelete = new ArrayList<>();
        alertsDeleteLora = new ArrayList<>();

        Cursor alertsCursor = NREApp.getDatabase().getAlertsByVirtualId(alertVirtualId);

        for (int i = 0; i < alertsCursor.getCount(); i++) {
            alertsCursor.moveToPosition(i);

            // An alert belongs to an unticked plan when its stored departure_time and arrival_time
            // both equal that plan's times in milliseconds.
            if (alertsDeleteOnly) {
                for (Iterator<JourneyPlan> iterator = journeyPlansNotChosen.iterator(); iterator.hasNext(); ) {
                    JourneyPlan jpnc = iterator.next();
                    if (jpnc.getDeparture().getTime() == alertsCursor.getLong(alertsCursor.getColumnIndex("departure_time")) && jpnc.getArrival().getTime() == alertsCursor.getLong(alertsCursor.getColumnIndex("arrival_time"))) {
                        alertsDelete.add(alertsCursor.getLong(alertsCursor.getColumnIndex("alert_id")));
                        break;
                    }
                }
            } else {
                alertsDelete.add(alertsCursor.getLong(alertsCursor.getColumnIndex("alert_id")));
            }
        }
        // Each cursor is closed as soon as its ids are copied, before any web call starts.
        alertsCursor.close();

        Cursor alertsCursorLora = NREApp.getDatabase().getLoraAlertsByVirtualId(alertVirtualId, loraOutwardDelete, loraInwardDelete);

        for (int h = 0; h < alertsCursorLora.getCount(); h++) {
            alertsCursorLora.moveToPosition(h);
            alertsDeleteLora.add(alertsCursorLora.getLong(alertsCursorLora.getColumnIndex("alert_id")));
        }
        alertsCursorLora.close();

        // Standard chain: deletion first, with recreation started from DeleteAlertResultListener
        // once the last id is done. Without ids, creation starts now, and the dialog is hidden if
        // no Lora work follows.
        if ((isAlert || alertsDeleteOnly) && alertsDelete.size() > 0) {
            alertDeleted = true;
            webServiceCallIndexDelete = alertsDelete.size() - 1;
            deleteAlerts();
        } else {
            if (isAlert) createAlerts();

            if (!isOutwardLora && !isInwardLora) {
                hideProgressDialog();
            }
        }


        // Lora chain follows the same pattern, with recreation started from
        // DeleteLoraAlertResultListener.
        if (alertsDeleteLora.size() > 0) {
            alertDeletedLora = true;
            loraWebServiceCallIndexDelete = alertsDeleteLora.size() - 1;
            deleteLoraAlerts();
        } else {
            if (isOutwardLora || isInwardLora) {
                createLoraAlerts();
            }
        }
    }

    /**
     * Deletes the standard alert at webServiceCallIndexDelete; the listener steps down through
     * alertsDelete from its last entry.
     */
    private void deleteAlerts() {
        if (webServiceCallIndexDelete == -1) {
            Toast.makeText(NREApp.getAppContext(), "Alert deleted", Toast.LENGTH_SHORT).show();
            return;
        }

        DeleteSpecificAlertRequest request = new DeleteSpecificAlertRequest();
        request.alertId = alertsDelete.get(webServiceCallIndexDelete);
        request.deviceId = NREApp.getGcmTokenId();

        AlertingPersonalizationWebService service = new AlertingPersonalizationWebService(new JniInterface());
        currentWebServiceCall = service.deleteSpecificAlert(request, darl);
        currentWebServiceCall.execute("");
    }


    /**
     * Same as deleteAlerts, for the Lora ids in alertsDeleteLora.
     */
    private void deleteLoraAlerts() {
        if (loraWebServiceCallIndexDelete == -1) {
            Toast.makeText(NREApp.getAppContext(), "Alert deleted", Toast.LENGTH_SHORT).show();
            return;
        }

        DeleteSpecificLoraAlertRequest request = new DeleteSpecificLoraAlertRequest();
        request.alertId = alertsDeleteLora.get(loraWebServiceCallIndexDelete);
        request.deviceId = NREApp.getGcmTokenId();

        AlertingPersonalizationWebService service = new AlertingPersonalizationWebService(new JniInterface());
        currentWebServiceCall = service.deleteSpecificLoraAlert(request, dlarl);
        currentWebServiceCall.execute("");
    }

    /**
     * Refreshes the alerts list on the root settings fragment when it can be reached, then
     * finishes, at most once per save because of isScreenClosed.
     */
    private void closeScreen() {
        if (!isScreenClosed) {

            // The alert activity and its fragment manager are checked for null, and the root
            // fragment is looked up by the tag "rootFragment"; if any is missing, only the refresh
            // is skipped.
            if (HomeActivity.getAlertMeActivity() != null && HomeActivity.getAlertMeActivity().getSupportFragmentManager() != null) {
                SettingsAlertsFragment root = (SettingsAlertsFragment) HomeActivity.getAlertMeActivity().getSupportFragmentManager().findFragmentByTag("rootFragment");
                if (root != null) {
                    root.showMyAlertsList();
                }
            }

            finish();
            isScreenClosed = true;
        }
    }

    /**
     * Accepts a window only if the end is not before the start and the span is at most five hours.
     * A window whose ends fall on different days of the month is rejected unless the end's hour is
     * 0 or its minutes are 0: 22:00 to 01:00 passes, 22:00 to 01:30 does not. Every such rejection
     * shows the five-hour message. The Date getters work in the default time zone.
     */
    private boolean checkLoraTimeSpan(Date startDate, Date endDate) {

        if ((endDate.getTime() - startDate.getTime()) > (1000 * 60 * 60 * 5) || startDate.getTime() > endDate.getTime() || (!(startDate.getDate() == endDate.getDate()) && !(endDate.getHours() == 0) && !(endDate.getMinutes() == 0))) {
            getActivityInTab().showErrorDialog(ERROR, "The disruption time span cannot be more than 5 hours.");
            return false;
        }

        // Equal start and end times are refused with their own message.
        if (startDate.getTime() == endDate.getTime()) {
            getActivityInTab().showErrorDialog(ERROR, "The disruption window start and end times cannot be the same.  Please amend them.");
            return false;
        }

        return true;
    }

    /**
     * Suggests a window for the plans of one direction. It starts two hours before the first
     * departure, or at midnight of that day when the departure hour is 2 or less, and ends one
     * hour after the last arrival. The end is then cut to five hours after the start, and to 23:59
     * on the start's day if it falls on another day of the month. Departure 07:30 and arrival
     * 09:10 give 05:30 to 10:10; departure 08:00 and arrival 14:00 give 06:00 to 11:00.
     */
    protected void calculateLoraDefaultSpan(ArrayList<JourneyPlan> jp, boolean isOutward) {
        if (jp != null && jp.size() > 0) {
            JourneyPlan journeyPlanStart = null;
            JourneyPlan journeyPlanEnd = null;

            if (isOutward) {
                journeyPlanStart = jp.get(0);
                // Outward runs from the first plan to realLastOutwardJourneyIdx, or to the last
                // plan when that is -1. Inward runs from the plan after it to the last plan.
                journeyPlanEnd = jp.get(this.realLastOutwardJourneyIdx == -1 ? jp.size() - 1 : this.realLastOutwardJourneyIdx);
            } else {
                journeyPlanStart = jp.get(this.realLastOutwardJourneyIdx + 1);
                journeyPlanEnd = jp.get(jp.size() - 1);
            }

            // Joda DateTime here uses the default time zone for the hour and day checks.
            DateTime startDate = new DateTime(journeyPlanStart.getDeparture());

            if (startDate.getHourOfDay() > 2) {
                startDate = startDate.minusHours(2);
            } else {
                startDate = startDate.withHourOfDay(0).withMinuteOfHour(0);
            }

            DateTime endDate = (new DateTime(journeyPlanEnd.getArrival().getTime())).plusHours(1);

            if (endDate.getMillis() - startDate.getMillis() > (LORA_MAX_INTERVAL)) {
                endDate = new DateTime(startDate).plusHours(5);
            }

            // Keeps the window on the start's day: departure 23:30 and arrival 00:40 give 21:30 to
            // 01:40, which crosses midnight and becomes 21:30 to 23:59.
            if (startDate.getDayOfMonth() != endDate.getDayOfMonth()) {
                endDate = startDate.withHourOfDay(23).withMinuteOfHour(59);
            }

            if (isOutward) {
                prepareLoraOutwardDisruptionsTime(startDate.toDate(), endDate.toDate());
            } else {
                prepareLoraInwardDisruptionsTime(startDate.toDate(), endDate.toDate());
            }

        }
    }

    /**
     * Maps a lateness spinner position to its value; positions past the end of the values array
     * are ignored.
     */
    class LatenessThresholdSelectedListener implements AdapterView.OnItemSelectedListener {
        public LatenessThresholdSelectedListener() {
            super();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position >= latenessThresholdValues.length) return;

            latenessThreshold = latenessThresholdValues[position];
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // do nothing
        }
    }

    /**
     * Keeps the window start above the end. Picking a start at or below the current end puts the
     * spinner back on the previous start and shows an error, so with the end at 5, picking 5 is
     * refused and 15 is accepted.
     */
    public class NotificationWindowStartSelectedListener implements AdapterView.OnItemSelectedListener {
        public NotificationWindowStartSelectedListener() {
            super();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position >= notificationWindowStartValues.length) return;

            int valueSelected = notificationWindowStartValues[position];

            if (valueSelected <= notificationWindowEnd) {

                // restore the previous value
                int index = Arrays.binarySearch(notificationWindowStartValues, notificationWindowStart);
                // The previous start is looked up in the sorted values array; when the lookup
                // gives -1 the spinner keeps the refused value on screen, but the field is not
                // changed.
                if (index != -1) {
                    parent.setSelection(index);
                }

                getActivityInTab().showErrorDialog(ERROR, "Start of the notification window must be greater than the end");
            } else {
                notificationWindowStart = valueSelected;
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // do nothing
        }
    }

    /**
     * Mirror rule for the window end: picking an end at or above the current start is refused, the
     * previous end is restored on the spinner, and the field keeps its old value.
     */
    public class NotificationWindowEndSelectedListener implements AdapterView.OnItemSelectedListener {
        public NotificationWindowEndSelectedListener() {
            super();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position >= notificationWindowEndValues.length) return;

            int valueSelected = notificationWindowEndValues[position];

            if (valueSelected >= notificationWindowStart) {

                // restore the previous value
                int index = Arrays.binarySearch(notificationWindowEndValues, notificationWindowEnd);
                if (index != -1) {
                    parent.setSelection(index);
                }

                getActivityInTab().showErrorDialog(ERROR, "End of the notification window must be less than start");
            } else {
                notificationWindowEnd = valueSelected;
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // do nothing
        }
    }

    /**
     * Continues the standard alert chain after each reply. A null or 0 id counts as a failure; any
     * other id is stored locally with the plan at the current index and tied to
     * alertVirtualIdOutward. Either way the index steps down and createAlerts runs again, so one
     * failed plan does not stop the rest.
     */
    private class CreateAlertResultListener implements NREWebService.WebServiceResultListener {

        @Override
        public void onWebServiceResult(Object webServiceResult) {

            Logger.d(CreateAlertResultListener.class.getSimpleName(), "onWebServiceResult");

            // A null current call means the user cancelled through the dialog, so the reply is
            // dropped and the chain stops here.
            if (currentWebServiceCall == null) {
                Logger.d(CreateAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            Long alertId = (Long) webServiceResult;

            if (alertId == null || alertId == 0L) {
                Logger.d(CreateAlertResultListener.class.getName(), "Cannot create alert; alertId=" + alertId);
                anyAlertFailed = true;
            } else {
                // Add this alert in the local DB
                boolean isFrequent = daysOfAlert.equals("");

                // isFrequent is true exactly when daysOfAlert is empty. The row is only stored
                // while the index still points inside journeyPlansChosen.
                if (journeyPlansChosen != null && journeyPlansChosen.size() > webServiceCallIndex) {
                    NREApp.getDatabase().setAlert(journeyPlansChosen.get(webServiceCallIndex), alertId, isFrequent, repeatDays, alertVirtualIdOutward);
                    anyAlertCreated = true;
                }
            }

            webServiceCallIndex--;
            createAlerts();
        }

        /**
         * Any error ends the chain by setting the index to -1. If the call was cancelled through
         * the dialog, currentWebServiceCall is already null and nothing is shown. Otherwise the
         * error is rethrown and sorted: a timeout or no internet shows the no-connection helper,
         * an interrupted read is ignored, a service fault shows its fault text, other I/O errors
         * show the no-connection helper, and anything else shows the no-results helper.
         */
        @Override
        public void onWebServiceException(Exception ex) {
            hideProgressDialog();
            webServiceCallIndex = -1; // stop further calls

            if (currentWebServiceCall == null) {
                Logger.d(CreateAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            currentWebServiceCall = null;
            Intent i;

            try {
                NREWebService.rethrow(ex);

            } catch (SocketTimeoutException | NoInternetException e) {
                Logger.d(CreateAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (InterruptedIOException e) {
                Logger.d(CreateAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                // ignore if this is a deliberate interruption

            } catch (NREWebServiceFaultException e) {
                Logger.d(CreateAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());

                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                i.putExtra(MESSAGE, e.faultstring);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (IOException e) {
                Logger.d(CreateAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (Exception e) {
                Logger.d(CreateAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());

                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);
            }
        }
    }

    /**
     * Continues the Lora chain. On success the sent request is stored as a Lora alert row, and its
     * clipped times are written back to the virtual alert row for that direction. Then the index
     * steps down, either to OUTWARD for a second call or to NONE. At NONE the dialog closes, a
     * summary toast shows, the virtual row is deleted if no alert of either kind was created, and
     * the screen closes.
     */
    private class CreateLoraAlertResultListener implements NREWebService.WebServiceResultListener {

        @Override
        public void onWebServiceResult(Object webServiceResult) {
            Logger.d("CreateLoraAlertResultListener", "onWebServiceResult");
            Logger.d("CreateLoraAlertResultListener", "loraWebServiceCalIndex = " + loraWebServiceCallIndex);

            if (currentWebServiceCall == null) {
                Logger.d(CreateLoraAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            Long alertId = (Long) webServiceResult;

            if (alertId == null || alertId == 0L) {
                Logger.d("onWebServiceResult", "alertId==null || alertId==0");
                anyLoraAlertFailed = true;
                Logger.d(CreateLoraAlertResultListener.class.getName(), "Cannot create lora alert; alertId=" + alertId);
            } else {
                // Add this lora to the local DB
                boolean isFrequent = daysOfAlert.equals("");

                // Inward rows are stored with true as the direction flag but under the same
                // alertVirtualIdOutward owner id as outward rows.
                switch (loraWebServiceCallIndex) {
                    case (LORA_WEB_SERVICE_CALL_INDEX_OUTWARD):
                        anyLoraAlertCreated = true;
                        NREApp.getDatabase().setLoraAlert(dbLoraRequestOutward, alertId, alertVirtualIdOutward, false, isFrequent);
                        NREApp.getDatabase().updateVirtualAlertLora(alertVirtualIdOutward, false, dbLoraRequestOutward.startTime.getTime(), dbLoraRequestOutward.endTime.getTime());
                        break;
                    case (LORA_WEB_SERVICE_CALL_INDEX_INWARD):
                        anyLoraAlertCreated = true;
                        NREApp.getDatabase().setLoraAlert(dbLoraRequestInward, alertId, alertVirtualIdOutward, true, isFrequent);
                        NREApp.getDatabase().updateVirtualAlertLora(alertVirtualIdOutward, true, dbLoraRequestInward.startTime.getTime(), dbLoraRequestInward.endTime.getTime());
                        // When only inward was wanted, the index is set to OUTWARD here, so the
                        // decrement below lands on NONE and ends the chain instead of sending an
                        // outward request: 1 becomes 0, then -1.
                        if (!isOutwardLora) loraWebServiceCallIndex = LORA_WEB_SERVICE_CALL_INDEX_OUTWARD;
                        break;
                }
            }

            loraWebServiceCallIndex--;
            Logger.d("CreateLoraAlertResultListener", "loraWebServiceCalIndex = " + loraWebServiceCallIndex);

            // NONE or lower ends the chain; anything else sends the next direction.
            if (loraWebServiceCallIndex <= LORA_WEB_SERVICE_CALL_INDEX_NONE) {
                Logger.d("CreateLoraAlertResultListener", " loraWebServiceCallIndex <= LORA_WEB_SERVICE_CALL_INDEX_NONE");
                Logger.d("CreateLoraAlertResultListener", "finish");

                hideProgressDialog();

                if (anyLoraAlertCreated && anyLoraAlertFailed) {
                    Toast.makeText(NREApp.getAppContext(), "Some of the alerts failed", Toast.LENGTH_SHORT).show();
                } else if (anyLoraAlertCreated) {
                    Toast.makeText(NREApp.getAppContext(), "Alert created", Toast.LENGTH_SHORT).show();
                } else if (anyLoraAlertFailed) {
                    Toast.makeText(NREApp.getAppContext(), "Alert failed", Toast.LENGTH_SHORT).show();
                }

                if (!anyLoraAlertCreated && !anyAlertCreated) {
                    NREApp.getDatabase().deleteVirtualAlert(alertVirtualIdOutward);
                }

                closeScreen();
            } else {
                createLoraAlerts();
            }
        }

        /**
         * Same error handling as the standard alert listener, except that an I/O error shows a
         * short toast and does not open the helper screen.
         */
        @Override
        public void onWebServiceException(Exception ex) {
            hideProgressDialog();
            loraWebServiceCallIndex = -1; // stop further calls

            if (currentWebServiceCall == null) {
                Logger.d(CreateLoraAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            currentWebServiceCall = null;
            Intent i;

            try {
                NREWebService.rethrow(ex);

            } catch (SocketTimeoutException | NoInternetException e) {
                Logger.d(CreateLoraAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (InterruptedIOException e) {
                Logger.d(CreateLoraAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                // ignore if this is a deliberate interruption

            } catch (NREWebServiceFaultException e) {
                Logger.d(CreateLoraAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());

                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                i.putExtra(MESSAGE, e.faultstring);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (IOException e) {
                Logger.d(CreateLoraAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                Toast.makeText(NREApp.getAppContext(), "Alert Failed", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.d(CreateLoraAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());

                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);
            }
        }
    }

    /**
     * Steps through alertsDelete from the last id. A successful reply removes the local alert row;
     * a null or 0 id is only logged. After the reply for index 0 the list is cleared. Standard
     * alerts are then recreated, or, when only deleting, the screen closes if
     * loraWebServiceCallIndexDelete is 0 or below.
     */
    private class DeleteAlertResultListener implements NREWebService.WebServiceResultListener {
        @Override
        public void onWebServiceResult(Object webServiceResult) {
            Logger.v(DeleteAlertResultListener.class.getSimpleName(), "onWebServiceResult");

            if (currentWebServiceCall == null) {
                Logger.v(DeleteAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            Long alertId = (Long) webServiceResult;

            if (alertId == null || alertId == 0L) {
                Logger.d(DeleteAlertResultListener.class.getName(), "Cannot remove alert; alertId=" + alertId);
            } else {
                NREApp.getDatabase().deleteAlert(alertId);
            }

            // The chain stops at index 0 without decrementing, so webServiceCallIndexDelete stays
            // 0 afterwards; the Lora delete listener's check of 0 or below still sees it as done.
            if (webServiceCallIndexDelete == 0) {
                hideProgressDialog();

                alertsDelete.clear();

                if (isAlert) {
                    createAlerts();
                } else {
                    if (loraWebServiceCallIndexDelete <= 0) {
                        closeScreen();
                    }
                }

                return;
            } else {
                webServiceCallIndexDelete--;
            }

            deleteAlerts();
        }

        /**
         * Ends this delete chain and clears its list. currentWebServiceCall is only set to null
         * when the Lora delete chain is idle at -1, so a Lora delete still running does not see
         * null and stop as if cancelled.
         */
        @Override
        public void onWebServiceException(Exception ex) {
            hideProgressDialog();
            webServiceCallIndexDelete = -1; // stop further calls
            alertsDelete.clear();

            if (currentWebServiceCall == null) {
                Logger.v(DeleteAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            if (loraWebServiceCallIndexDelete == -1) currentWebServiceCall = null;
            Intent i;

            try {
                NREWebService.rethrow(ex);

            } catch (SocketTimeoutException | NoInternetException e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (InterruptedIOException e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                // ignore if this is a deliberate interruption

            } catch (NREWebServiceFaultException e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());

                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                i.putExtra(MESSAGE, e.faultstring);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (IOException e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());
                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (Exception e) {
                Logger.d(DeleteAlertResultListener.class.getSimpleName(), "Cannot create alert " + e.getMessage());

                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);
            }
        }
    }

    /**
     * On success in edit mode, the Lora row is read first to find its virtual alert id and
     * direction, and that direction's stored Lora times are cleared with -1. This lookup has to
     * come before deleteLoraAlert removes the row. The index then steps down; below 0 the list is
     * cleared and Lora alerts are recreated when a direction is wanted, otherwise the screen
     * closes once the standard delete chain is at 0 or below.
     */
    private class DeleteLoraAlertResultListener implements NREWebService.WebServiceResultListener {
        @Override
        public void onWebServiceResult(Object webServiceResult) {
            Logger.v(DeleteLoraAlertResultListener.class.getSimpleName(), "onWebServiceResult");

            if (currentWebServiceCall == null) {
                Logger.v(DeleteLoraAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            Long alertId = (Long) webServiceResult;

            if (alertId == null || alertId == 0L) {
                Logger.d(DeleteLoraAlertResultListener.class.getName(), "Cannot remove lora alert; alertId=" + alertId);
            } else {
                if (virtualAlertId != -1) {
                    Cursor loraAlertCursor = NREApp.getDatabase().getLoraAlert(alertId);

                    if (loraAlertCursor != null && loraAlertCursor.moveToFirst()) {
                        long tempId = loraAlertCursor.getLong(loraAlertCursor.getColumnIndex("virtual_id"));
                        boolean isTempInward = loraAlertCursor.getInt(loraAlertCursor.getColumnIndex("is_inward")) > 0;
                        NREApp.getDatabase().updateVirtualAlertLora(tempId, isTempInward, -1L, -1L);
                    }

                    if (loraAlertCursor != null) {
                        loraAlertCursor.close();
                    }
                }

                NREApp.getDatabase().deleteLoraAlert(alertId);
            }

            // Unlike the standard delete listener, this one decrements first and ends below 0, so
            // loraWebServiceCallIndexDelete finishes at -1.
            loraWebServiceCallIndexDelete--;

            if (loraWebServiceCallIndexDelete < 0) {
                hideProgressDialog();

                alertsDeleteLora.clear();

                if (isOutwardLora || isInwardLora) {
                    createLoraAlerts();
                } else {
                    if (webServiceCallIndexDelete <= 0) {
                        closeScreen();
                    }
                }

                return;
            }

            deleteLoraAlerts();
        }

        /**
         * Ends the Lora delete chain and clears its list. currentWebServiceCall is only set to
         * null when the standard delete chain is idle at -1, for the same reason as in
         * DeleteAlertResultListener.
         */
        @Override
        public void onWebServiceException(Exception ex) {
            hideProgressDialog();
            loraWebServiceCallIndexDelete = -1; // stop further calls
            alertsDeleteLora.clear();

            if (currentWebServiceCall == null) {
                Logger.v(DeleteLoraAlertResultListener.class.getSimpleName(), "interrupted web service call");
                return;
            }

            if (webServiceCallIndexDelete == -1) currentWebServiceCall = null;
            Intent i;

            try {
                NREWebService.rethrow(ex);

            } catch (SocketTimeoutException | NoInternetException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert " + e.getMessage());
                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (InterruptedIOException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert " + e.getMessage());
                // ignore if this is a deliberate interruption

            } catch (NREWebServiceFaultException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert " + e.getMessage());

                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                i.putExtra(MESSAGE, e.faultstring);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (IOException e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert " + e.getMessage());
                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noconnection);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);

            } catch (Exception e) {
                Logger.d(DeleteLoraAlertResultListener.class.getSimpleName(), "Cannot delete alert " + e.getMessage());

                i = new Intent(getApplicationContext(), HelperMessageActivity.class);
                i.putExtra(LAYOUT_ID, R.layout.helpermessage_noresults);
                startActivityForResult(i, REQUEST_CODE_NO_CONNECTION);
            }
        }
    }

    /**
     * Applies a spinner pick to the board plan and its single leg. Position 0 is the placeholder
     * and is ignored. The Station is built from the name and CRS at the same index of the parallel
     * lists and completed from the database by CRS. The spinner's id decides whether it becomes
     * the origin or the destination.
     */
    private class StationSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;

            Station s = new Station(stationsArray.get(position), crsArray.get(position));
            NREApp.getDatabase().loadStationByCRS(s);

            if (parent.getId() == R.id.loraStationFromSpinner) {
                journeyPlans.get(0).setFromStation(s);
                journeyPlans.get(0).getLegs().get(0).setBoardStation(s);
            } else if (parent.getId() == R.id.loraStationToSpinner) {
                journeyPlans.get(0).setToStation(s);
                journeyPlans.get(0).getLegs().get(0).setAlightStation(s);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // do nothing
        }
    }

}

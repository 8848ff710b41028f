/*
 * Shows the detail page for one train service, opened either from a journey plan leg or from a
 * live departure board entry, and keeps it in step with live data. onResume builds the shared
 * serviceDetails from the fragment arguments, draws the header with showServiceDetails and the
 * route list with updateList, and then starts one web request. The listener for that request
 * refills the calling points and redraws the page. currentWebServiceCall holds the single request
 * in flight: every starter checks that it is null, and the result callbacks drop a result once the
 * field has been cleared by a cancel, a pause or a finished call. Pinning to a private file, the
 * wake-up alarm, push alerts built from a synthesized journey plan, the route-dot tooltip, divide
 * and join services, and the cycle policy lookup all read and change that same state.
 */
package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.data.JourneyLegInstants;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.ServiceDetails;
import uk.co.welnovel.nre.data.ServiceDetails.CallingPoint;
import uk.co.welnovel.nre.data.ServiceDetailsArrayListAdapter;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.data.WakeUpAlarm;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.model.liveTrains.DisruptionMessageModel;
import uk.co.welnovel.nre.receivers.WakeUpAlarmReceiver;
import uk.co.welnovel.nre.util.JourneyPlanHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.LogToFileService;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.util.liveTrains.ServiceDetailHelper;
import uk.co.welnovel.nre.webservice.CyclePolicyLeg;
import uk.co.welnovel.nre.webservice.CyclingWebService;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyRequest;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyResult;
import uk.co.welnovel.nre.webservice.JourneyPlannerWebService;
import uk.co.welnovel.nre.webservice.LiveDepartureBoardStaffWebService;
import uk.co.welnovel.nre.webservice.LiveDepartureBoardStaffWebService.ServiceDetailsRequest;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.welnovel.nre.webservice.RealtimeCallingPointsRequest;
import uk.co.welnovel.nre.webservice.RealtimeCallingPointsResult;
import uk.co.welnovel.nre.webservice.RealtimeCallingPointsResult.RealtimeCallingPoint;
import uk.co.welnovel.nre.webservice.ServiceDetailsResult;
import uk.co.welnovel.nre.webservice.ServiceDetailsResult.ServiceLocation;
import uk.co.dravovo.google.R;

/**
 * Fragment for the service page. It also acts as the click listener for the plus-bike button wired
 * in enableTravellingWithCycleView, while the other buttons use the listener fields declared
 * below.
 */
@SuppressLint("NewApi")
public class ServiceDetailsFragment extends AtocFragment implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult for the helper message screens and the
	 * wake-up screen, and switched on in onActivityResult. Codes 1 to 3 and 9 can retry the
	 * journey planner call; codes 4 to 6 and 10 can retry the live trains call.
	 */
	private static final int REQUEST_CODE_NO_CONNECTION_JOURNEY_PLANNER = 1;
	private static final int REQUEST_CODE_SLOW_CONNECTION_JOURNEY_PLANNER = 2;
	private static final int REQUEST_CODE_NO_RESULTS_JOURNEY_PLANNER = 3;
	private static final int REQUEST_CODE_NO_CONNECTION_LIVE_TRAINS = 4;
	private static final int REQUEST_CODE_SLOW_CONNECTION_LIVE_TRAINS = 5;
	private static final int REQUEST_CODE_NO_RESULTS_LIVE_TRAINS = 6;
	private static final int REQUEST_CODE_WAKE_UP = 7;
	private static final int REQUEST_CODE_ERROR_JOURNEY_PLANNER = 9;
	private static final int REQUEST_CODE_ERROR_LIVE_TRAINS = 10;
	/**
	 * Request code for the station drop-down started by fireCyclingDropDown. onActivityResult has
	 * no case for it; the pick is read afterwards through the drop-down's own return extras.
	 */
	private static final int REQUEST_CODE_CYCLING_DROP_DOWN = 11;

	/**
	 * Shared by every cycle policy error screen. It falls to the default case in onActivityResult,
	 * so returning from those screens retries nothing.
	 */
	private static final int REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS = 12;

	/**
	 * Replaced by a new instance on each showProgressDialog call and set to null by
	 * hideProgressDialog, so only the most recent spinner is tracked and dismissed.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The service being shown. onResume sets it once from the arguments, and the web service
	 * listeners then change it in place by clearing and refilling its calling points. Most drawing
	 * methods dereference it without a check, so they must run after it is set.
	 */
	private ServiceDetails serviceDetails = null;
	/**
	 * The service that divides from or joins this one. It is created holding only an id and a time
	 * when a live location carries a divide or join id, and is then filled by
	 * AssociateGetServiceDetailsByRIDResultListener. Each main refresh resets it to null.
	 */
	private ServiceDetails serviceAssociateDetails = null;
	/**
	 * The one request in flight. Because every starter checks it for null, requests started
	 * through this field cannot overlap, and result callbacks treat null as a cancel and discard
	 * late data.
	 */
	private NREWebService currentWebServiceCall = null;
	/**
	 * True when the stored pin has the same service hash as serviceDetails. checkPinnedService
	 * recomputes it on resume and after each live refresh, and togglePin turns it into the button
	 * label.
	 */
	private Boolean isPinned = false;
	private ListView serviceDetailsList;
	/**
	 * Device time minus the server's generated time for the last live result, in milliseconds. A
	 * device at 10:00:05 and a server stamp of 10:00:00 give 5000. It stays 0 until a live result
	 * arrives and is passed to SetWakeUpFragment.
	 */
	private long timestampDifference;
	/**
	 * Alarm row for this service, loaded by service hash in checkWakeUpAlarm. A null wake-up time
	 * means no alarm is set, which is how isWakeUpAlarm decides what the button does.
	 */
	private WakeUpAlarm wakeUpAlarm;
	private Vibrator v;
	private MediaPlayer player;

	private TextView disruptionTextView;
	private LinearLayout serviceDisruptionBox;
	/**
	 * Arguments of a divide or join tooltip request made while the associate service was still
	 * loading. The associate listener replays showDividesTooltip with them when isIconClicked is
	 * set.
	 */
	private int associateTooltipType;
	private ServiceDetails.CallingPoint associateCallingPoint;
	/**
	 * Deferred-action flags. They are set when the user asked for the divide or join dialog, or
	 * for alerts, before the associate calling points arrived. The associate listener clears the
	 * flag and repeats the action.
	 */
	private boolean isIconClicked = false;
	private boolean isSetAlertClicked = false;
	/**
	 * updateList resets this flag to false and drawMarker sets it to true; other code reads or
	 * changes it through isMarkerDrawn and setMarkerDrawn.
	 */
	private boolean isMarkerDrawn = false;
	/**
	 * Station the Live Trains board was filtered by, if any.
	 */
	private Station liveTrainsFilterStation;

	/**
	 * White with zero alpha, so fully transparent. It is restored on the overlay when a tooltip
	 * closes. BACKGROUND_COLOR further down (alpha DD, about 87 percent opaque) is used while a
	 * tooltip is open.
	 */
	public static final int TOOL_TIP_BK_COLOUR = 0x00FFFFFF;
	/**
	 * Tooltip types passed to showDividesTooltip to choose between the divide wording and the join
	 * wording.
	 */
	public static final int TRAIN_DIVIDES = 1;
	public static final int TRAIN_JOINS = 2;

	/**
	 * Station a journey planner results list was filtered by, read from the arguments. When it is
	 * set, the arrival picker is hidden and the cycle policy request uses it as the alight
	 * station.
	 */
	private Station journeyPlannerFilterStation;
	// Journey Planner Dialog Input
	private String jpdetClass;
	/**
	 * These four strings are read from the arguments in the journey planner branch of onResume and
	 * are used only in getExtraValues, where a null value is sent as an empty string.
	 */
	private String jpdetAdult;
	private String jpdetChild;
	private String jpdetRc;
	/**
	 * Frame animation taken from the tooltip icon's background in onActivityCreated and started by
	 * drawMarker.
	 */
	AnimationDrawable markerAnimation;
	private Button getAlertsButtonJP;
	private Button getAlertsButton;
	private Button pinButton;

	public static final String BUTTON_CLICKED = "buttonClicked";

	/**
	 * A vibration pattern in milliseconds, not seconds: wait 0, vibrate 200, pause 500.
	 * fireWakeUpAlarm repeats it from index 0 until the vibration is cancelled.
	 */
	protected static final long[] VIBRATION_SECONDS = new long[] { 0, 200, 500 };

	/**
	 * Static, so it outlives this instance and is shared by every service page. The live trains
	 * branch of onResume sets it from the exitOnBack argument, and onBackPressed checks it.
	 */
	private static boolean killAppOnBack = false;

	public static final int BACKGROUND_COLOR = 0xDDFFFFFF;
	/**
	 * Parallel lists rebuilt by fireCyclingDropDown. Index i of the station list is item i shown
	 * in the drop-down, and index i of the time list is that stop's time, so the single index
	 * returned by the drop-down selects both.
	 */
	ArrayList<Station> cyclingDropDownStationlist = new ArrayList<Station>();
	ArrayList<Date> cyclingDropDownTimelist = new ArrayList<Date>();
	private GetJourneyPolicyResultListener journeyPolicyResultListener = new GetJourneyPolicyResultListener();
	/**
	 * Set to -1 until the user picks a station. While it is -1, the restrictions button asks for a
	 * pick, and getJourneyCyclePolicy falls back to the distant station and the service arrival
	 * time.
	 */
	private int cyclingDropDownIdxSelected = -1;

	/**
	 * Refreshes with the request that matches the mode. A tap is ignored while another request is
	 * in flight, and any other mode does nothing.
	 */
	public View.OnClickListener onRefreshButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (serviceDetails.getMode() == ServiceDetails.MODE_JOURNEYPLANNER) {
				if (currentWebServiceCall == null)
					currentWebServiceCall = getRealtimeCallingPoints().execute("");
			} else {
				if (serviceDetails.getMode() == ServiceDetails.MODE_LIVETRAINS) {
					if (currentWebServiceCall == null)
						currentWebServiceCall = GetServiceDetailsByRID().execute("");
				}
			}

		}
	};

	/**
	 * Toggles the pin. A pinned service is removed from the file; otherwise the current service is
	 * written to it, unless its last stop is already past.
	 */
	public View.OnClickListener onBookmarkButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isPinned)
				unpinService();
			else
				pinService(serviceDetails);
		}
	};

	/**
	 * Listener objects reused for every call. They read the shared currentWebServiceCall rather
	 * than keeping state of their own, which is how a cancelled call's result is recognised.
	 */
	private GetRealtimeCallingPointsResultListener grcprl = new GetRealtimeCallingPointsResultListener();
	private GetServiceDetailsByRIDResultListener gsdbrrl = new GetServiceDetailsByRIDResultListener();
	private AssociateGetServiceDetailsByRIDResultListener agsdbrrl = new AssociateGetServiceDetailsByRIDResultListener();

	/**
	 * If an alarm exists, removes it from the database, cancels the scheduled broadcast and
	 * deletes its file. If there is no alarm, opens SetWakeUpFragment for this service.
	 */
	public View.OnClickListener onWakeUpButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isWakeUpAlarm()) {
				NREApp.getDatabase().deleteWakeUpAlarm(wakeUpAlarm);
				// The service hash names both the alarm file and the path of the intent's data
				// URI. AlarmManager.cancel matches pending intents by action, data and component,
				// so the URI must be built exactly as it was when the alarm was scheduled.
				String filename = serviceHash();
				Intent intent = new Intent(getActivity(), WakeUpAlarmReceiver.class);
				intent.setData(Uri.parse("content://uk.co.welnovel.nre/wake_up/" + filename));  
	        	PendingIntent pendingIntent;
	        	// From API level 31 a PendingIntent must declare its mutability, so the mutable
	        	// flag is passed there, while earlier levels take 0.
	        	if(Build.VERSION.SDK_INT < 31) {
	        		pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
	        	} else {
	        		pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_MUTABLE);
	        	}
				AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				if (getActivity().deleteFile(filename))
					Logger.v(getClass().getSimpleName(), "File deleted: " + filename);
				// A fresh WakeUpAlarm has no wake-up time. After the row is deleted,
				// checkWakeUpAlarm finds nothing for this hash and switches the button to the icon
				// for the no-alarm state.
				wakeUpAlarm = new WakeUpAlarm();
				checkWakeUpAlarm();
				Toast toast = Toast.makeText(NREApp.getAppContext(), "Alarm removed", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Fragment fragment = new SetWakeUpFragment();
				Bundle args = new Bundle();
				args.putSerializable("serviceDetails", serviceDetails);
				// Passes the server-to-device clock offset from the last live result. It is 0 when
				// no live result has arrived, for example in journey planner mode.
				args.putLong("timestampDifference", timestampDifference);
				fragment.setArguments(args);
				getActivityInTab().setCallingFragment(ServiceDetailsFragment.this);
				getActivityInTab().navigateTo(ServiceDetailsFragment.this, fragment);
			}
		}
	};

	/**
	 * Alerts need a push token. In journey planner mode the real plan is sent. In live trains mode
	 * a plan is built from the service, and for a service that joins or divides one plan per
	 * associated branch is added.
	 */
	public View.OnClickListener onSetAlertButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.v(getClass().getSimpleName(), "onSetAlertButtonClick(); mode=" + serviceDetails.getMode());
			if(StringUtils.isEmpty(NREApp.getGcmTokenId())) {
				// Toast (pop-up) notification to say that this user can not receive PUSH alerts yet
				Toast toast = Toast.makeText(getApplicationContext(), 
						"Cannot create alerts. Device not registered to server.", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (serviceDetails.getMode() == ServiceDetails.MODE_JOURNEYPLANNER) {
				ArrayList<JourneyPlan> journeyPlans = new ArrayList<JourneyPlan>();
				journeyPlans.add(serviceDetails.getJourneyPlan());
				startCreateAlertFragment(journeyPlans, 0);
			} else if (serviceDetails.getMode() == ServiceDetails.MODE_LIVETRAINS) {
				// buildFakedJourneyPlan returns null when the board station, destination, service
				// time or arrival time is missing, and the tap then does nothing.
				JourneyPlan journeyPlan = buildFakedJourneyPlan();
				if (journeyPlan == null)
					return;
				ArrayList<JourneyPlan> journeyPlans = new ArrayList<JourneyPlan>();
				journeyPlans.add(journeyPlan);
				// Associate plans are needed only when the service has joined origins or divided
				// destinations. The associate lookup started by the live listener may still be
				// running at this point.
				if (serviceDetails.getOriginStationJoin() != null || serviceDetails.getDestinationStationDivide() != null) {
					if (serviceAssociateDetails != null) {
						// If the associate points are still empty and a request is in flight, the
						// spinner is shown and the flag is set. The associate listener then calls
						// performClick on getAlertsButton, which comes back here with the data
						// loaded.
						if (serviceAssociateDetails.getCallingPoints().isEmpty() && currentWebServiceCall != null) {
							showProgressDialog();
							isSetAlertClicked = true;
							return;
						} 
						else 
						{
							ArrayList<JourneyPlan> journeyPlantemp = buildFakedJourneyPlanAssociated();
							journeyPlans.addAll(journeyPlantemp);
						}
					}
				}

				// The list holds the main service's plan first, followed by any associated plans.
				startCreateAlertFragment(journeyPlans, 0);
			}
		}
	};

	public ServiceDetailsFragment() {
		super();
	}

	/**
	 * Returns no view when there is no container. Otherwise it inflates the page without attaching
	 * it and turns on the cycling widgets; showServiceDetails later hides that whole section for
	 * modes other than train.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (container == null) {
			// We have different layouts, and in this case we can't create a view otherwise we will get a null pointer exception
			return null;
		}
		myView = inflater.inflate(R.layout.servicedetails, container, false);
		enableTravellingWithCycleView();
		return myView;
	}

	/**
	 * Sets every cycling widget visible and routes the plus-bike button to this fragment's
	 * onClick. Which texts stay visible is decided later in showServiceDetails.
	 */
	private void enableTravellingWithCycleView() {		
		myView.findViewById(R.id.travelling_with_bicycle_root_layout).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.travelling_with_bicycle_header).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.travelling_with_bicycle_select_arrival_station).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.travelling_with_bicycle_select_arrival_restrictions_btn).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.travelling_with_bicycle_cycling_tips_text).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.travelling_with_bicycle_plus_bike_btn).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.travelling_with_bicycle_plus_bike_btn).setOnClickListener(this);
	}

	/**
	 * Wires the buttons, the tooltip icon and the cycling controls once the activity exists. This
	 * runs before onResume, whose drawing code uses the button fields assigned here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getAlertsButtonJP = (Button) findViewById(R.id.getAlertsButtonJP);
		getAlertsButtonJP.setOnClickListener(onSetAlertButtonClick);
		getAlertsButton = (Button) findViewById(R.id.getAlertsButton);
		getAlertsButton.setOnClickListener(onSetAlertButtonClick);
		pinButton = (Button) findViewById(R.id.bookmarkButton);
		pinButton.setOnClickListener(onBookmarkButtonClick);
		Button mWakeupButton = (Button) findViewById(R.id.wakeupButton);
		mWakeupButton.setOnClickListener(onWakeUpButtonClick);
		Button refreshButton = (Button) findViewById(R.id.refreshButton2);
		refreshButton.setOnClickListener(onRefreshButtonClick);
		this.disruptionTextView = (TextView) findViewById(R.id.serviceDisruptionMessage);
		this.serviceDisruptionBox = (LinearLayout) findViewById(R.id.serviceDisruptionBox);

		// This first spinner is replaced by the next showProgressDialog call. The replacement's
		// cancel handler can also close the page when there are no calling points.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading. Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// Cancelling interrupts the request and clears the field, so the listener ignores any
		// result that arrives late.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (currentWebServiceCall != null) {
					currentWebServiceCall.interrupt();
					currentWebServiceCall = null;
				}
			}
		});

		serviceDetailsList = (ListView) findViewById(R.id.serviceDetailsList);
		serviceDetailsList.setDivider(null);

		wakeUpAlarm = new WakeUpAlarm();

		ImageView tooltip = (ImageView) findViewById(R.id.tooltipIcon);
		tooltip.setBackgroundResource(R.drawable.detailslistcellstatusicon_animation);
		tooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTooltip();
			}
		});
		// The background must be set before this call so that getBackground returns the
		// AnimationDrawable built from the animation resource.
		markerAnimation = (AnimationDrawable) tooltip.getBackground();

		// START cycling tips related
		Button mCyclingRestrictionsButton = (Button) findViewById(R.id.travelling_with_bicycle_select_arrival_restrictions_btn);
		mCyclingRestrictionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				LogToFileService.logText("Sending GA tracking event, Click on Live Trains - Cycle Restrictions");
				FirebaseHelper.getInstance().sendTrackingEvent("action", "click", "Live Trains - Cycle Restrictions");

				// If we predetermined the what stations is requested by the user (e.g. Live Trains from London Road),
				// we will not present the cycling drop down menu to the user, as that would be misleading,
				// cause it to will be showing all the possible stations on the train's route
				if (liveTrainsFilterStation != null || journeyPlannerFilterStation != null) {
					if (currentWebServiceCall == null)
						currentWebServiceCall = getJourneyCyclePolicy().execute("");
				} else if (cyclingDropDownIdxSelected == -1) {
					getActivityInTab().showErrorDialog("Arrival station must be specified", "Please select arrival station first.");
				} else {
					if (currentWebServiceCall == null)
						currentWebServiceCall = getJourneyCyclePolicy().execute("");
				}
			}
		});
		// Click on arrival station label should fire the drop down panel
		TextView cyclingPageArrivalStationLabel = (TextView) findViewById(R.id.travelling_with_bicycle_select_arrival_station);
		cyclingPageArrivalStationLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireCyclingDropDown();
			}
		});
		// END cycling tips related
	}

	/**
	 * Builds the station choices for the cycle policy lookup from the calling points. It fills the
	 * parallel station and time lists and the labels shown in the drop-down. Stops without a
	 * station or a scheduled departure are skipped, and an exception ends the scan and keeps what
	 * was gathered so far. An empty result shows an error instead of the drop-down.
	 */
	private void fireCyclingDropDown(){
		ArrayList<String> stationlist = new ArrayList<String>();
		cyclingDropDownStationlist = new ArrayList<Station>();
		cyclingDropDownTimelist = new ArrayList<Date>();
		// The last passed calling point comes from the list adapter, so updateList must have
		// installed an adapter first.
		ServiceDetails.CallingPoint callingPoint=getLastPassedCallingPoint();
		int array_size = serviceDetails.getCallingPoints().size();
		int count = 0;
		// For an arriving Live Trains service, only list the stations from the dot onwards
		if (serviceDetails.getMode() == ServiceDetails.MODE_LIVETRAINS && serviceDetails.isArriving()) {
			// letrecord turns on at the stop matching the last passed calling point, and that stop
			// is included. Once it is on, a stop with the destination's CRS is skipped. For stops
			// A, B and C, with B last passed and C the destination, the list ends up holding B
			// only.
			boolean letrecord=false;
			while (count < array_size) {							
				try {
					ServiceDetails.CallingPoint locationRecord = serviceDetails.getCallingPoints().get(count);
					// to remove the destination station from the list, but to add the destination station in
					// case of "Arrive before" (i.e. reported for one station more than the requested one)
					if (!letrecord || !locationRecord.getStation().getCRS().equalsIgnoreCase(serviceDetails.getDestinationStation().getCRS()) ) {
						if (locationRecord.getStation() != null && locationRecord.getScheduledDepartureTime() != null) {
							if (locationRecord.getStation().getCRS().equalsIgnoreCase(callingPoint.getStation().getCRS())) {
								letrecord=true;
							}
							if (letrecord) {
								stationlist.add(locationRecord.getStation().getName());
								cyclingDropDownStationlist.add(locationRecord.getStation());
								cyclingDropDownTimelist.add(locationRecord.getScheduledDepartureTime());
							}
						}
					}
					count++;
				} catch (Exception e) {
					Logger.e(ServiceDetailsFragment.class.getSimpleName(), e.getMessage());
					break;
				}
			}
		} else {
			// Here recording starts after the boarding station, which is not listed itself. For
			// stops A, B, C and D boarding at B, the loop gives C and D, and the service
			// destination with its arrival time is appended after any associate stops.
			boolean letrecord=false;
			while (count < array_size) {						
				try {
					ServiceDetails.CallingPoint locationRecord = serviceDetails.getCallingPoints().get(count);
					if (locationRecord.getStation() != null && locationRecord.getScheduledDepartureTime() != null) {
						if (letrecord) {
							stationlist.add(locationRecord.getStation().getName());											
							cyclingDropDownStationlist.add(locationRecord.getStation());
							cyclingDropDownTimelist.add(locationRecord.getScheduledDepartureTime());
						}
						if (locationRecord.getStation().getCRS().equalsIgnoreCase(serviceDetails.getBoardStation().getCRS())) {
							letrecord=true;
						}
					}
					count++;
				} catch (Exception e) {
					Logger.e(ServiceDetailsFragment.class.getSimpleName(), e.getMessage());
					break;
				}
			}
			try {
			// For a divide or a join, every associate stop with a station and a departure time is
			// added after the main stops. A failure here is logged, and the destination is still
			// appended.
			if(serviceAssociateDetails!=null){
				// Combine details of subject and associate train by adding the associated details to the calling point list destination station is subject service destination 
				count = 0;
				array_size = serviceAssociateDetails.getCallingPoints().size();
				if (array_size > 0){
					while (count < array_size) {
						ServiceDetails.CallingPoint locationRecord = serviceAssociateDetails.getCallingPoints().get(count);
						if (locationRecord.getStation() != null && locationRecord.getScheduledDepartureTime() != null) {								
							stationlist.add(locationRecord.getStation().getName());
							cyclingDropDownStationlist.add(locationRecord.getStation());
							cyclingDropDownTimelist.add(locationRecord.getScheduledDepartureTime());
						}
						count++;
					}
				}
			}
			}catch(Exception exp){
				Logger.e(ServiceDetailsFragment.class.getSimpleName(), exp.getMessage());
			}
			// The destination's entry carries the service arrival time, because the final stop has
			// no departure time.
			stationlist.add(serviceDetails.getDestinationStation().getName());
			cyclingDropDownStationlist.add(serviceDetails.getDestinationStation());
			cyclingDropDownTimelist.add(serviceDetails.getArrivalTime());
		}
		// The drop-down receives only the names. The chosen index comes back through
		// onActivityResult and indexes cyclingDropDownStationlist, so the lists must not be
		// rebuilt in between.
		if(stationlist.size()>0){
			String [] items = stationlist.toArray(new String[stationlist.size()]);
			Bundle args = new Bundle();
			args.putInt("cycling_drop_down_created_from", 1);
			args.putStringArray("cycle_drop_down_strings", items);
			getActivityInTab().startDropDownForResult(this, REQUEST_CODE_CYCLING_DROP_DOWN, args);
		}else{
			getActivityInTab().showErrorDialog("List empty", "Station list is empty. Please refresh Service Details and try again.");

		}	
	}
	
	/**
	 * Key used for the alarm file, the alarm row and the pin comparison. With no service loaded it
	 * returns an empty string.
	 */
	private String serviceHash() {
		String hash = "";
		if (serviceDetails != null) {
			hash = serviceDetails.getServiceHash();
		}
		return hash;
	}

	/**
	 * Sets up the page from one of three argument sets: a complete ServiceDetails, a journey plan
	 * with a leg index, or the separate fields of a live board entry. Each branch draws the header
	 * and the list and then starts a refresh. When serviceDetails already exists, the loaded page
	 * is kept and only the pin state and alarm icon are rechecked.
	 */
	@Override
	public void onResume(){
		Logger.v(ServiceDetailsFragment.class.getSimpleName(), "onResume();");
		super.onResume();

		// Later steps read the database on almost every path, so without it the app is closed
		// instead.
		if (NREApp.getDatabase() == null) {
			Logger.e(ServiceDetailsFragment.class.getSimpleName(), "Exiting application");
			killApp();
			return;
		}

		setHeaderTitle(R.string.service_details);
		isPinned = checkPinnedService();

		// Returning to an existing page: the loaded data is kept and the alarm is rechecked, since
		// it may have been set or removed in SetWakeUpFragment.
		if(serviceDetails != null){
			checkWakeUpAlarm();
			return;
		}
		Bundle args = getArguments();
		if(args == null)
			return;
		if (args.getBoolean("setEditFavouriteHeader", false)) {
			setHeaderTitle(R.string.edit_favourite);
		}
		Serializable inputServiceDetails = args.getSerializable("inputServiceDetails");
		if(inputServiceDetails != null){
			getActivityInTab().setIntent(null);

			serviceDetails = (ServiceDetails) inputServiceDetails;
			isPinned = checkPinnedService();

			// when woken up by the alarm, remove its file and ring instead of refreshing the service
			boolean wokeUp = args.getBoolean("wakeUp", false);
			if (wokeUp) {
				// The flag is cleared in the arguments bundle so it is not seen again the next
				// time this branch runs.
				args.putBoolean("wakeUp", false);
				if (getActivity().deleteFile(serviceHash()))
					Logger.v(ServiceDetailsFragment.class.getSimpleName(), "File deleted: " + serviceHash());
				wakeUpAlarm = new WakeUpAlarm();
				// When woken by the alarm, the page rings and vibrates instead of refreshing; the
				// refresh below runs only when not woken.
				fireWakeUpAlarm();
			}

			gaTrackResults();
			showServiceDetails();
			updateList();
			if (!wokeUp) {
				if (serviceDetails.getMode() == ServiceDetails.MODE_JOURNEYPLANNER) {
					if (currentWebServiceCall == null)
						currentWebServiceCall = getRealtimeCallingPoints().execute("");
				} else {
					if (currentWebServiceCall == null)
						currentWebServiceCall = GetServiceDetailsByRID().execute("");
				}
			}
			super.onResume();
			return;
		}
		Serializable inputJourneyPlan = args.getSerializable("inputJourneyPlan");
		// getInt returns 0 when the key is missing, so this branch is chosen by the presence of
		// the journey plan.
		Integer inputLegIndex = args.getInt("inputLegIndex");
		if(inputJourneyPlan != null && inputLegIndex != null){			
			// Every header field comes from the chosen leg. Origin and board are both the leg's
			// board station, and destination and distant station are both its alight station.
			serviceDetails = new ServiceDetails();
			serviceDetails.setJourneyPlan((JourneyPlan) inputJourneyPlan);
			serviceDetails.setLegIndex(inputLegIndex);

			serviceDetails.setOriginStation(serviceDetails.getLeg().getBoardStation());
			serviceDetails.setBoardStation(serviceDetails.getLeg().getBoardStation());
			serviceDetails.setDestinationStation(serviceDetails.getLeg().getAlightStation());
			serviceDetails.setDistantStation(serviceDetails.getLeg().getAlightStation());
			serviceDetails.setMode(ServiceDetails.MODE_JOURNEYPLANNER);
			serviceDetails.setServiceTime(serviceDetails.getLeg().getDeparture());
			serviceDetails.setOperator(serviceDetails.getLeg().getOperator());
			serviceDetails.setTrainOperatorCode(serviceDetails.getLeg().getTrainOperatorCode());
			serviceDetails.setTravelMode(serviceDetails.getLeg().getMode());
			serviceDetails.setDuration(serviceDetails.getLeg().getDuration());
			isPinned = checkPinnedService();
			// pre-populate the route views (one empty line between origin and destination)
			if (serviceDetails.getCallingPoints().size() == 0)
				serviceDetails.createDummyRoute();
			// save Journey Planner - Results Table - Dialog Input
			journeyPlannerFilterStation = (Station) args.getSerializable("journeyPlannerFilterStation");
			jpdetClass = args.getString("jpdet_class");
			jpdetAdult = args.getString("jpdet_adult");
			jpdetChild = args.getString("jpdet_child");
			jpdetRc = args.getString("jpdet_rc");

			// Google Analytics (GA) tracking
			gaTrackResults();
			showServiceDetails();
			updateList();
			if (currentWebServiceCall == null)
				currentWebServiceCall = getRealtimeCallingPoints().execute("");
			super.onResume();
			return;
		}
		// Live trains branch. It needs a service id, an origin and a destination; the other values
		// are copied in as given, and null is accepted for them.
		String inputServiceID = args.getString("inputServiceID");
		String operator = args.getString("operator");
		String trainOperatorCode = args.getString("trainOperatorCode");
		String travelMode =  args.getString("travelMode");
		Station originStation = (Station) args.getSerializable("originStation");
		Station boardStation = (Station) args.getSerializable("boardStation");
		Station distantStation = (Station) args.getSerializable("distantStation");
		Station destinationStation = (Station) args.getSerializable("destinationStation");
		ArrayList<Station> destinationStationDivide = (ArrayList<Station>) args.getSerializable("destinationStationDivide");
		ArrayList<Station> originStationJoin = (ArrayList<Station>) args.getSerializable("originStationJoin");
		liveTrainsFilterStation = (Station) args.getSerializable("liveTrainsFilterStation");
		long duration = args.getLong("duration", 0);
		boolean isArriving = args.getBoolean("isArriving");
		Date inputServiceTime = (Date) args.getSerializable("serviceTime");			
		if(inputServiceID != null && originStation != null && destinationStation != null){
			serviceDetails = new ServiceDetails();
			serviceDetails.setOriginStation(originStation);
			serviceDetails.setBoardStation(boardStation);
			serviceDetails.setDistantStation(distantStation);
			serviceDetails.setDestinationStation(destinationStation);
			serviceDetails.setMode(ServiceDetails.MODE_LIVETRAINS);
			serviceDetails.setArriving(isArriving);
			serviceDetails.setServiceID(inputServiceID);
			serviceDetails.setServiceTime(inputServiceTime);
			serviceDetails.setOperator(operator);
			// travelMode must be the name of a TravelModeEnum constant, because valueOf throws for
			// a null or unknown name.
			serviceDetails.setTravelMode(JourneyPlan.TravelModeEnum.valueOf(travelMode));
			serviceDetails.setDuration(duration);
			serviceDetails.setTrainOperatorCode(trainOperatorCode);
			serviceDetails.setDestinationStationDivide(destinationStationDivide);
			serviceDetails.setOriginStationJoin(originStationJoin);
			// pre-populate the route views (one empty line between origin and destination)
			killAppOnBack = args.getBoolean("exitOnBack", false);
			if (serviceDetails.getCallingPoints().size() == 0)
				serviceDetails.createDummyRoute();

			gaTrackResults();
			showServiceDetails();
			updateList();
			if (currentWebServiceCall == null)
				currentWebServiceCall = GetServiceDetailsByRID().execute("");
			super.onResume();
			return;
		}
		// Reached when none of the three argument sets matched; the page closes.
		if (serviceDetails == null) {
			finish();
			return;
		}
		if (serviceDetails.getCallingPoints() == null || serviceDetails.getCallingPoints().size() == 0)
			serviceDetails.createDummyRoute();
		gaTrackResults();
		showServiceDetails();
		updateList();
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see uk.co.welnovel.nre.fragments.AtocFragment#canCallAdsInCreateView()
	 */
	@Override
	protected boolean canCallAdsInCreateView() {
		// Need to set the values before calling the ad in onResume
		return false;
	}
	
	/* (non-Javadoc)
	 * @see uk.co.welnovel.nre.fragments.AtocFragment#getAdUnitId()
	 */
	@Override
	public String getAdUnitId() {
		// Chooses the ad unit by mode. Journey planner pages use their own unit, and every other
		// case, including a page with no service yet, uses the live board unit.
		if (serviceDetails != null && serviceDetails.getMode() == ServiceDetails.MODE_JOURNEYPLANNER){
			return "/7369/nreandroid/jp/details";
		}
		return "/7369/nreandroid/ldb/details";
	}
	
	/**
	 * Fills the header from serviceDetails. It sets the cycling section texts, which action
	 * buttons show for the mode, the station title as HTML and as plain text for screen readers,
	 * the time, travel mode, duration, date and operator, the pin state, and the station links
	 * panel. Most steps dereference serviceDetails, so it must be set before this runs.
	 */
	private void showServiceDetails(){
		ScrollView scrollView = (ScrollView) findViewById(R.id.serviceDetailsScrollView);
		//Disabled hardware acceleration to avoid flickering when it's enabled.
	    scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    if(serviceDetails != null){
			// The cycling section is shown only for trains. For an arriving live service the
			// picker asks for a departure station, because the train's route runs toward the board
			// station.
			if(serviceDetails.getTravelMode() == JourneyPlan.TravelModeEnum.TRAIN){
				LinearLayout cycling_root_header_layout = (LinearLayout) findViewById(R.id.travelling_with_bicycle_root_layout);
				cycling_root_header_layout.setVisibility(View.VISIBLE);
				// For an arriving Live Trains service the user picks a departure station instead
				if(serviceDetails.getMode() == ServiceDetails.MODE_LIVETRAINS && serviceDetails.isArriving()) {
					((TextView) findViewById(R.id.travelling_with_bicycle_select_arrival_station)).setText("Select departure station");
					((TextView) findViewById(R.id.travelling_with_bicycle_cycling_tips_text)).setText("Cycling policies can differ based on your origin and destination stations, you must therefore select a departure station");
				} else {
					((TextView) findViewById(R.id.travelling_with_bicycle_select_arrival_station)).setText("Select arrival station");
					((TextView) findViewById(R.id.travelling_with_bicycle_cycling_tips_text)).setText("Cycling policies can differ based on your origin and destination stations, you must therefore select an arrival station");
				}
				// if we predetermined the what stations is requested by the user (e.g. Live Trains from London Road),
				// we will not present the cycling drop down menu to the user, as that would be misleading,
				// cause it to will be showing all the possible stations on the train's route
				if(serviceDetails.getMode() == ServiceDetails.MODE_LIVETRAINS && liveTrainsFilterStation!=null){
					((TextView) findViewById(R.id.travelling_with_bicycle_select_arrival_station)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.travelling_with_bicycle_cycling_tips_text)).setVisibility(View.GONE);
				}
				// A filtered journey planner result hides the picker in the same way as a filtered
				// live board.
				if(serviceDetails.getMode() == ServiceDetails.MODE_JOURNEYPLANNER && journeyPlannerFilterStation!=null){
					((TextView) findViewById(R.id.travelling_with_bicycle_select_arrival_station)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.travelling_with_bicycle_cycling_tips_text)).setVisibility(View.GONE);
				}
			}else{
				LinearLayout cycling_root_header_layout = (LinearLayout) findViewById(R.id.travelling_with_bicycle_root_layout);
				cycling_root_header_layout.setVisibility(View.GONE);
			}
		}

		toggleSetAlertsButton();

		// The time formatter fills the header time, and the date formatter is used for the visible
		// date.
		SimpleDateFormat timeFormatter = DateUtils.getSimpleDateFormat_HH_mm();	
		// Just present date, e.g. 13 July
		SimpleDateFormat dateFormat = DateUtils.getSimpleDateFormatDDMMMM();

		// for accessibility
		SimpleDateFormat dateFormatter; 
		// If the stand-alone month pattern is refused with IllegalArgumentException, the plain
		// day-month formatter is used for the spoken date instead.
		try {
			dateFormatter = DateUtils.getSimpleDateFormat("dd LLLL");
		} catch(IllegalArgumentException iae) {
			dateFormatter = DateUtils.getSimpleDateFormatDDMMMM();
		}

		// Hidden here; addDisruptionInformationToPage in updateList shows the box again when there
		// is a message.
		serviceDisruptionBox.setVisibility(View.GONE);

		// Journey planner pages show only the plan variant of the alert button. Pin, wake-up and
		// the live alert button belong to live trains pages.
		if (serviceDetails.getMode() == ServiceDetails.MODE_JOURNEYPLANNER) {
			findViewById(R.id.bookmarkButton).setVisibility(View.GONE);
			findViewById(R.id.wakeupButton).setVisibility(View.GONE);
			findViewById(R.id.getAlertsButton).setVisibility(View.GONE);
			findViewById(R.id.getAlertsButtonJP).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.bookmarkButton).setVisibility(View.VISIBLE);
			findViewById(R.id.wakeupButton).setVisibility(View.VISIBLE);
			findViewById(R.id.getAlertsButton).setVisibility(View.VISIBLE);
			findViewById(R.id.getAlertsButtonJP).setVisibility(View.GONE);
		}

		TextView serviceName = (TextView) findViewById(R.id.serviceNameText);
		String fromOrTo = "to";
		String accessibilityDescription;
		// An arriving service reads "board from origin", a departing one "board to destination".
		// Joined origins or divided destinations are appended with "and", so board X, destination
		// Y and a divide to Z give "X to Y and Z".
		if (serviceDetails.isArriving())
			fromOrTo = "from";

		String serviceDetailsString;
		if (serviceDetails.isArriving()) {
			serviceDetailsString = serviceDetails.getBoardStation().getName() + " <font color='#76aad3'>" + 
					fromOrTo + "</font> " + serviceDetails.getOriginStation().getName();
			accessibilityDescription = serviceDetails.getBoardStation().getName() + 
					" " + fromOrTo + " " + serviceDetails.getOriginStation().getName();
			if (serviceDetails.getOriginStationJoin() != null && serviceDetails.getOriginStationJoin().size() > 0){
				for (Station o : serviceDetails.getOriginStationJoin()) {
					serviceDetailsString += " <font color='#76aad3'>and</font> " + o.getName();
					accessibilityDescription += " and " + o.getName();
				}
			}	
		} else {
			serviceDetailsString = serviceDetails.getBoardStation().getName() + " <font color='#76aad3'>" + 
					fromOrTo + "</font> " + serviceDetails.getDestinationStation().getName();
			accessibilityDescription = serviceDetails.getBoardStation().getName() + 
					" " + fromOrTo + " " + serviceDetails.getDestinationStation().getName();
			if (serviceDetails.getDestinationStationDivide() != null && serviceDetails.getDestinationStationDivide().size() > 0){
				for (Station d : serviceDetails.getDestinationStationDivide()) {
					serviceDetailsString += " <font color='#76aad3'>and</font> " + d.getName();
					accessibilityDescription += " and " + d.getName();
				}
			}						
		}

		// serviceDetailsString carries font tags around the coloured connective, so it is parsed
		// to a Spanned. The tag-free accessibilityDescription is built alongside it for screen
		// readers.
		Spanned stationsDetails = TextViewUtils.getSpannedFromSuppliedStringText(serviceDetailsString);

		serviceName.setText(stationsDetails);
		String serviceTime = "";
		String accessibilityTime = "Time";
		if(serviceDetails.getServiceTime()!= null){
			serviceTime = timeFormatter.format(serviceDetails.getServiceTime());
			((TextView) findViewById(R.id.serviceTimeText)).setText(serviceTime);
			// for accessibility
			String date = dateFormatter.format(serviceDetails.getServiceTime());
			// Spoken form such as " on 13 July at " followed by the time formatted for speech. The
			// spoken text is built only when a service time exists.
			accessibilityTime = " on " + date + " at " + NREApp.formatTimeAccessibility(serviceTime);
			accessibilityDescription += accessibilityTime;
		}

		// set the travel mode
		TextView travelModeText = (TextView) findViewById(R.id.travelModeTextService);
		ImageView travelModeIcon = (ImageView) findViewById(R.id.travelModeService);
		travelModeText.setText(serviceDetails.getTravelMode().toString());
		travelModeIcon.setImageResource(JourneyPlanHelper.getTravelModeIcon(serviceDetails.getTravelMode()));
		// An icon id of 0 means there is no icon for the mode, so the mode name is shown as text
		// instead.
		if(JourneyPlanHelper.getTravelModeIcon(serviceDetails.getTravelMode()) == 0)
			travelModeText.setVisibility(View.VISIBLE);
		else
			travelModeText.setVisibility(View.GONE);

		// set the duration
		TextView durationText = (TextView) findViewById(R.id.serviceDuration);
		// A zero or negative duration leaves the field blank and keeps it out of the spoken
		// description.
		if (serviceDetails.getDuration() > 0) {
			String sdurationText = "Dur: " + NREApp.formatDuration(serviceDetails.getDuration());				
			durationText.setText(sdurationText);
			accessibilityDescription += ", duration " + NREApp.formatDurationAccessibility(serviceDetails.getDuration());			
		} else {
			durationText.setText("");
		}

		// set the date
		TextView serviceDate = (TextView) findViewById(R.id.serviceDate);		
		serviceDate.setText(dateFormat.format(serviceDetails.getServiceTime()));
		// set the operator	
		TextView operatorText = (TextView)  findViewById(R.id.serviceOperator);
		// The operator line is blank for an empty name, for the literal string "null", and for any
		// mode other than train.
		if(serviceDetails.getOperator() != null && !serviceDetails.getOperator().equals("") && !serviceDetails.getOperator().equals("null") && serviceDetails.getTravelMode().equals(JourneyPlan.TravelModeEnum.TRAIN))
			operatorText.setText("Operated by "+serviceDetails.getOperator());
		else 
			operatorText.setText("");

		// Set Service Details Header Description for screen readers
		serviceName.setContentDescription(accessibilityDescription);
		togglePin();
		//set right panel of service page, which includes station details at departure and at destination
		StationDetailsLinksFragment stationDetailsLinksFragment = null;

		// If the boardStation and destinationStation are the same, load the details for the origin station instead
		if(serviceDetails.getDestinationStation() != null && serviceDetails.getBoardStation() != null
				&& serviceDetails.getDestinationStation().getCRS().equals(serviceDetails.getBoardStation().getCRS()))
			stationDetailsLinksFragment = new StationDetailsLinksFragment(serviceDetails.getBoardStation(), serviceDetails.getOriginStation(), this);
		else
			stationDetailsLinksFragment = new StationDetailsLinksFragment(serviceDetails.getBoardStation(), serviceDetails.getDestinationStation(), this);

		// replace removes any links panel added by an earlier draw, so redrawing does not stack
		// panels.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.station_details_links_fragment_service_details, stationDetailsLinksFragment).commit();
	}

	/**
	 * Loads the alarm row for the current hash into the shared wakeUpAlarm and sets the button
	 * icon. When a wake-up time exists the "off" drawable is shown, because a tap will remove the
	 * alarm; otherwise the normal icon is shown.
	 */
	private void checkWakeUpAlarm() {
		wakeUpAlarm.setServiceHash(serviceHash());
		NREApp.getDatabase().loadWakeUpAlarmByServiceHash(wakeUpAlarm);
		Button mWakeupButton = (Button) findViewById(R.id.wakeupButton);
		if (wakeUpAlarm.getWakeUpTime() != null)
			mWakeupButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_but_wakemeup_off), null, null, null);
		else
			mWakeupButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_but_wakemeup), null, null, null);
	}

	/**
	 * True when a wake-up time is loaded; onWakeUpButtonClick uses it to choose between removing
	 * the alarm and setting one.
	 */
	private boolean isWakeUpAlarm() {
		if (wakeUpAlarm.getWakeUpTime() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Redraws the route list from serviceDetails with a new adapter. It then resizes the overlay
	 * to the height returned by NREApp.setListViewHeightBasedOnChildren, so the tooltip layer
	 * covers every row. The marker flag is reset so the dot can be drawn again for the new rows.
	 */
	private void updateList() {
		isMarkerDrawn = false;
		checkWakeUpAlarm();
		// set the calling points	
		if(serviceDetails.getGeneratedTime() != null){						
			TextView txtUpdateTime = (TextView) findViewById(R.id.generatedTimeText);
			txtUpdateTime.setText("Updated: " + DateUtils.getSimpleDateFormat_HH_mm().format(serviceDetails.getGeneratedTime()));

		}				
		// The live listeners set this flag when any calling point is uncertain.
		if(serviceDetails.isReportOverdueShown()){
			View vw = findViewById(R.id.servicedetailsReportOverdue);
			vw.setVisibility(View.VISIBLE);
		}
		else{
			View vw = findViewById(R.id.servicedetailsReportOverdue);
			vw.setVisibility(View.GONE);
		}
		// A new adapter is built for each redraw; it gets a reference back to this fragment.
		ServiceDetailsArrayListAdapter adapter = new ServiceDetailsArrayListAdapter(getActivity(), 0, serviceDetails);	
		adapter.setServiceDetailsFragment(this);
		this.serviceDetailsList.setAdapter(adapter);
		this.serviceDetailsList.invalidate();

		addDisruptionInformationToPage();

		// The overlay sits over the list and positions the tooltip in list coordinates, so it
		// needs the list's full unscrolled height.
		int listViewHeight = NREApp.setListViewHeightBasedOnChildren(this.serviceDetailsList);
		View layout = findViewById(R.id.overlay);
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = listViewHeight;
		layout.setLayoutParams(layoutParams);
		layout.requestLayout();

		// No title to grab focus, so move focus to the service name for screen readers
		TextView serviceNameText = (TextView) findViewById(R.id.serviceNameText);
		// The name is made focusable in touch mode just long enough for requestFocus to succeed,
		// then restored so a later tap does not leave it focused.
		serviceNameText.setFocusableInTouchMode(true);
		serviceNameText.requestFocus();		
		serviceNameText.setFocusableInTouchMode(false);
	}

	/**
	 * Shows the helper's disruption message and icon when a message exists. showServiceDetails
	 * hides the box beforehand, so a page with no message keeps it hidden.
	 */
	private void addDisruptionInformationToPage() {
		DisruptionMessageModel model = ServiceDetailHelper.getDisruptionInformationForPage(serviceDetails);
		if(model.getDisruptionMessage()!=null){
			serviceDisruptionBox.setVisibility(View.VISIBLE);
			disruptionTextView.setText(TextViewUtils.getSpannedFromSuppliedStringText(model.getDisruptionMessage()));
			disruptionTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(model.getImageIcon()), null, null, null);
		}
	}

	/**
	 * Places the animated dot icon over the list row of the last passed calling point and starts
	 * the animation. When there is no such point nothing is shown, and the flag is set either way.
	 */
	public void drawMarker(){

		CallingPoint marker = getLastPassedCallingPoint();
		if (marker != null && marker.getStation() != null) {
			// The location is in overlay coordinates. If the dot's row is off screen,
			// getTooltipIconLocation leaves the y value at 0.
			int[] tooltipIconLocation = getTooltipIconLocation();
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
					tooltipIconLocation[0], 
					tooltipIconLocation[1]);
			findViewById(R.id.tooltipIcon).setLayoutParams(params);
			findViewById(R.id.tooltipIcon).setVisibility(View.VISIBLE);
			markerAnimation.start();
		}
		isMarkerDrawn = true;
	}

	/**
	 * Writes the whole service to the private file pinned_service with Java serialization,
	 * replacing any earlier pin. If the last calling point's scheduled arrival is already in the
	 * past, a departed-train dialog is shown instead.
	 */
	private void pinService(ServiceDetails serviceDetails) {
		try {
			boolean isAstCallingPointTimeOver = false;
			ServiceDetails.CallingPoint astCallingPoint = serviceDetails.getLastCallingPoint();
			Date astCallingPointTime = astCallingPoint.getScheduledArrivalTime();
			if(astCallingPoint != null) {
				isAstCallingPointTimeOver = DateUtils.isDateInPast(astCallingPointTime);
			}
			if(isAstCallingPointTimeOver) {
				// Show popup here
				DialogTrainsDepartedFragment  dialog = new DialogTrainsDepartedFragment();
				dialog.setPinTrainDialog(true);
				boolean shouldTryShowingDialog = !dialog.isVisible() && !dialog.isAdded();
				if (shouldTryShowingDialog){
					dialog.show(getFragmentManager(), "dialog");
				}

			} else {
				// Proceed normally
				FileOutputStream fos = getApplicationContext().openFileOutput("pinned_service", Context.MODE_PRIVATE);
				// The file stream is closed in finally, so a failed write does not leave it open.
				// Any IOException is logged below, and the pin state is left unchanged.
				try {
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(serviceDetails);
					os.close();
				} finally {
					fos.close();
				}
				Logger.v(getClass().getSimpleName(), "Service pinned: " + serviceDetails.toString());

				isPinned = true;
				NREApp.setIsPinnedServiceChanged(true);
				togglePin();
			}
		} catch (IOException e) {
			Logger.e(ServiceDetailsFragment.class.getSimpleName(), "Cannot write PinnedService to a file.", e);
		}
	}

	/**
	 * Deletes the pin file. The flag, the app-wide change marker and the button change only when a
	 * file was actually deleted.
	 */
	private void unpinService() {
		if (getActivity().deleteFile("pinned_service")) {
			Logger.v(ServiceDetailsFragment.class.getSimpleName(), "Service unpinned.");
			isPinned = false;
			NREApp.setIsPinnedServiceChanged(true);
			togglePin();
		}
	}

	/**
	 * Reads the stored pin and compares its service hash with the current one. A missing file or a
	 * read error gives false. An unknown class or a wrong type also deletes the file through
	 * unpinService, so the bad data is not read again.
	 */
	public boolean checkPinnedService() {
		ServiceDetails pinnedService;
		try {
			FileInputStream fis = getApplicationContext().openFileInput("pinned_service");
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				pinnedService = (ServiceDetails) is.readObject();
				is.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			Logger.d(ServiceDetailsFragment.class.getSimpleName(), "Cannot read PinnedService from a file.", e);
			return false;
		} catch (ClassNotFoundException e) {
			Logger.d(ServiceDetailsFragment.class.getSimpleName(), "Cannot read PinnedService from a file.", e);
			unpinService();
			return false;
		} catch (ClassCastException e) {
			Logger.d(ServiceDetailsFragment.class.getSimpleName(), "Cannot read PinnedService from a file.", e);
			unpinService();
			return false;
		}
		// False while no service is loaded.
		if(serviceDetails != null && serviceDetails.getServiceHash().equals(pinnedService.getServiceHash()))
			return true;
		return false;
	}

	/**
	 * Handles the helper screens and the station drop-down. With RESULT_OK, the request code
	 * decides which request to retry when "Try again" was pressed. RESULT_CANCELED closes the page
	 * whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e(ServiceDetailsFragment.class.getSimpleName(), "onActivityResult();");
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case REQUEST_CODE_NO_CONNECTION_JOURNEY_PLANNER:
			case REQUEST_CODE_SLOW_CONNECTION_JOURNEY_PLANNER:
			case REQUEST_CODE_ERROR_JOURNEY_PLANNER:
				// For these codes, data is expected to carry the BUTTON_CLICKED extra.
				int buttonClicked = data.getExtras().getInt(BUTTON_CLICKED);
				if (buttonClicked == HelperMessageActivity.BUTTON_TRY_AGAIN) {
					if (currentWebServiceCall == null)
						currentWebServiceCall = getRealtimeCallingPoints().execute("");
				}
				break;
			case REQUEST_CODE_NO_RESULTS_JOURNEY_PLANNER:
				buttonClicked = data.getExtras().getInt(BUTTON_CLICKED);
				// Back leaves the page as it is and also skips the drop-down check below.
				if (buttonClicked == HelperMessageActivity.BUTTON_BACK) {
					return;
				} else if (buttonClicked == HelperMessageActivity.BUTTON_TRY_AGAIN) {
					if (currentWebServiceCall == null)
						currentWebServiceCall = getRealtimeCallingPoints().execute("");
				}
				break;
			case REQUEST_CODE_NO_CONNECTION_LIVE_TRAINS:
			case REQUEST_CODE_SLOW_CONNECTION_LIVE_TRAINS:
			case REQUEST_CODE_ERROR_LIVE_TRAINS:
				buttonClicked = data.getExtras().getInt(BUTTON_CLICKED);
				if (buttonClicked == HelperMessageActivity.BUTTON_TRY_AGAIN) {
					if (currentWebServiceCall == null)
						currentWebServiceCall = GetServiceDetailsByRID().execute("");
				}
				break;
			case REQUEST_CODE_NO_RESULTS_LIVE_TRAINS:
				buttonClicked = data.getExtras().getInt(BUTTON_CLICKED);
				if (buttonClicked == HelperMessageActivity.BUTTON_TRY_AGAIN) {
					if (currentWebServiceCall == null)
						currentWebServiceCall = GetServiceDetailsByRID().execute("");
				}
				break;
			case REQUEST_CODE_WAKE_UP:
				buttonClicked = data.getExtras().getInt(BUTTON_CLICKED);
				if (buttonClicked == SetWakeUpFragment.BUTTON_SAVE) {
					checkWakeUpAlarm();
				}
				break;
			default:		
				break;
			}

			// This is checked after every request code, and the drop-down marks its result with
			// this extra. The picked index must be valid for cyclingDropDownStationlist as built
			// by the last fireCyclingDropDown call.
			boolean isCameBackFromDropDown = data.getBooleanExtra("cycling_drop_down_return", false);
			if (isCameBackFromDropDown) {						
				cyclingDropDownIdxSelected = data.getIntExtra("cycling_drop_down_picked_button_idx", -1);
				TextView arrivalStationTextView = ((TextView) findViewById(R.id.travelling_with_bicycle_select_arrival_station));
				String arrivalStation = cyclingDropDownStationlist.get(cyclingDropDownIdxSelected).getName();
				arrivalStationTextView.setText(arrivalStation);					
			}
		} else if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	/**
	 * Cancels the request in flight and clears the field, so its listener ignores a late result.
	 * If this service is the pinned one, it is written again so the pin file holds the refreshed
	 * calling points.
	 */
	public void onPause()
	{
		super.onPause();
		if (currentWebServiceCall != null) {
			currentWebServiceCall.cancel(true);
			currentWebServiceCall  = null;
		}

		if (checkPinnedService())
			pinService(serviceDetails);

		hideProgressDialog();
	}

	/**
	 * Stops the looping alarm tone and the vibration when the page leaves the screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopPlaying();
	}

	/**
	 * Builds a one-leg cycle policy request. The origin instant is the first calling point at the
	 * departure time. The destination instant is the last calling point for an arriving live
	 * service and the destination otherwise. The board point is the board station at the service
	 * time, and the alight point comes from a filter station, the drop-down pick or the distant
	 * station. For an arriving live service board and alight are swapped, and in journey planner
	 * mode the instant lists come from the leg.
	 */
	protected NREWebService getJourneyCyclePolicy() {
		showProgressDialog();

		JourneyCyclePolicyRequest jcpr = new JourneyCyclePolicyRequest();

		CyclePolicyLeg leg = new CyclePolicyLeg();
		ArrayList<JourneyLegInstants> originInstantslist = new ArrayList<JourneyLegInstants>();
		ArrayList<JourneyLegInstants> destInstantsList = new ArrayList<JourneyLegInstants>();
		JourneyLegInstants origininst = new JourneyLegInstants();
		// At least one calling point is needed here; onResume creates a dummy route when there are
		// none.
		origininst.setInstantCRS(serviceDetails.getCallingPoints().get(0).getStation().getCRS());
		origininst.setInstantDate(serviceDetails.getDepartureTime());
		originInstantslist.add(origininst);

		JourneyLegInstants destinst = new JourneyLegInstants();
		//check if arriving service
		if (serviceDetails.getMode() == ServiceDetails.MODE_LIVETRAINS && serviceDetails.isArriving()) {
			destinst.setInstantCRS(serviceDetails.getCallingPoints().get( serviceDetails.getCallingPoints().size()-1).getStation().getCRS() );
			destinst.setInstantDate(serviceDetails.getArrivalTime());
		}else{
			destinst.setInstantCRS(serviceDetails.getDestinationStation().getCRS());	
			destinst.setInstantDate(serviceDetails.getArrivalTime());
		}
		destInstantsList.add(destinst);
		leg.destInstantsList = destInstantsList;
		leg.originInstantslist = originInstantslist;		
		leg.opCode = serviceDetails.getTrainOperatorCode();
		leg.boardCRS = serviceDetails.getBoardStation().getCRS();
		leg.boardTime = serviceDetails.getServiceTime();
		Date now = new Date();
		// A filter station takes precedence over the pick, and with a filter the alight time is
		// the service arrival time rather than the picked stop's time.
		if(cyclingDropDownIdxSelected!=-1){
			if(cyclingDropDownStationlist.get(cyclingDropDownIdxSelected)!=null){
				if (liveTrainsFilterStation != null)
					leg.alightCRS = liveTrainsFilterStation.getCRS();
				else if (journeyPlannerFilterStation != null)
					leg.alightCRS = journeyPlannerFilterStation.getCRS();
				else
					leg.alightCRS = cyclingDropDownStationlist.get(cyclingDropDownIdxSelected).getCRS();
				if (liveTrainsFilterStation != null || journeyPlannerFilterStation != null)
					leg.alightTime = serviceDetails.getArrivalTime();
				else
					leg.alightTime = cyclingDropDownTimelist.get(cyclingDropDownIdxSelected);
			}
		}else{
			// With no pick, the distant station is used. The journey planner branch of onResume
			// sets it to the leg's alight station.
			leg.alightCRS = serviceDetails.getDistantStation().getCRS();
			leg.alightTime = serviceDetails.getArrivalTime();
		}

		// check if arriving service
		if(serviceDetails.getMode() == ServiceDetails.MODE_LIVETRAINS && serviceDetails.isArriving()){
			// For an arriving service the pick is where the train comes from, so it becomes the
			// board point and the page's station becomes the alight point. Board X at 10:00 with
			// pick W at 09:30 becomes board W at 09:30 and alight X at 10:00.
			now = new Date();
			String altemp = leg.alightCRS;
			Date adtemp = leg.alightTime;
			leg.alightCRS = leg.boardCRS;
			leg.alightTime = leg.boardTime;
			leg.boardCRS = altemp;
			leg.boardTime = adtemp;
		}
		if(serviceDetails.getMode() == ServiceDetails.MODE_JOURNEYPLANNER){
			// Journey planner legs carry their own instant lists, which replace the lists built
			// above.
			leg.originInstantslist = serviceDetails.getLeg().originInstants;
			leg.destInstantsList = serviceDetails.getLeg().destinationInstants;
		}
		ArrayList<CyclePolicyLeg> legs = new ArrayList<CyclePolicyLeg>();
		legs.add(leg);	        
		jcpr.legs = legs;
		CyclingWebService cyclingWebService = createNewCyclingWebService();
		NREWebService nreWS = cyclingWebService.getJourneyCyclePolicy(jcpr, journeyPolicyResultListener);
		return nreWS;

	}

	/**
	 * Separate factory method, so a subclass can override it to supply another service object.
	 */
	protected CyclingWebService createNewCyclingWebService() {
		return new CyclingWebService(new JniInterface());
	}

	/**
	 * Journey planner refresh. It shows the spinner and asks for the realtime calling points
	 * between the leg's board and alight stations at the leg's times, with results going to
	 * grcprl. Callers start the returned call with execute and keep it in currentWebServiceCall.
	 */
	private NREWebService getRealtimeCallingPoints() {
		showProgressDialog();

		RealtimeCallingPointsRequest rcpr = new RealtimeCallingPointsRequest();
		rcpr.setOriginStation(serviceDetails.getLeg().getBoardStation());
		rcpr.setDepartureTime(serviceDetails.getLeg().getDeparture());
		rcpr.setDestinationStation(serviceDetails.getLeg().getAlightStation());
		rcpr.setArrivalTime(serviceDetails.getLeg().getArrival());

		JniInterface jni = new JniInterface();
		JourneyPlannerWebService jpws = new JourneyPlannerWebService(jni);		
		NREWebService nreWS = jpws.getRealtimeCallingPoints(rcpr, this.grcprl);
		return nreWS;
	}

	/**
	 * Live trains refresh by the service id, with results going to gsdbrrl. It shows the spinner
	 * the same way.
	 */
	private NREWebService GetServiceDetailsByRID() {
		showProgressDialog();

		ServiceDetailsRequest serviceDetailsRequest = new ServiceDetailsRequest();
		serviceDetailsRequest.setRid(serviceDetails.getServiceID());

		JniInterface jni = new JniInterface();
		LiveDepartureBoardStaffWebService liveBoardService = new LiveDepartureBoardStaffWebService(jni);
		NREWebService nreWS = liveBoardService.getServiceDetailsByRID(serviceDetailsRequest, this.gsdbrrl);
		return nreWS;
	}

	/**
	 * The same lookup for the associate service id, with results going to agsdbrrl. It shows no
	 * spinner itself; showDividesTooltip and the alert click show one when they have to wait for
	 * it.
	 */
	private NREWebService GetServiceAssociateDetailsByRID() {
		ServiceDetailsRequest serviceDetailsRequest = new ServiceDetailsRequest();
		serviceDetailsRequest.setRid(serviceAssociateDetails.getServiceID());

		JniInterface jni = new JniInterface();
		LiveDepartureBoardStaffWebService liveBoardService = new LiveDepartureBoardStaffWebService(jni);
		NREWebService nreWS = liveBoardService.getServiceDetailsByRID(serviceDetailsRequest, this.agsdbrrl);
		return nreWS;
	}

	/**
	 * Applies a journey planner result. When at least two points came back it refills the calling
	 * points; otherwise it keeps the station and time fields and draws a dummy route. It then
	 * clears the in-flight field, hides the spinner and redraws.
	 */
	private class GetRealtimeCallingPointsResultListener implements NREWebService.WebServiceResultListener {

		/* (non-Javadoc)
		 * @see uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener#onWebServiceResult(java.lang.Object)
		 */
		public void onWebServiceResult(Object result) {
			Logger.v(GetRealtimeCallingPointsResultListener.class.getSimpleName(), "onWebServiceResult");
			// A null field means the spinner was cancelled or the page paused, so the result is
			// dropped.
			if (currentWebServiceCall == null) {
				Logger.v(GetRealtimeCallingPointsResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}	
			RealtimeCallingPointsResult realtimeCallingPointResult = (RealtimeCallingPointsResult) result;
			// add the calling points from the result
			if (serviceDetails != null) {
				serviceDetails.getCallingPoints().clear();
			} else {
				serviceDetails = new ServiceDetails();
			}
			// A journey planner page has no associate service, so any earlier one is discarded.
			serviceAssociateDetails = null;
			if (realtimeCallingPointResult != null) {
				// Two points are the minimum for a route: the origin and the destination.
				if (realtimeCallingPointResult.realtimeCallingPoints != null && realtimeCallingPointResult.realtimeCallingPoints.size() > 1) {
					// at least the origin and destination must be set
					serviceDetails.setOriginStation(realtimeCallingPointResult.originStation);
					NREApp.getDatabase().loadStation(serviceDetails.getOriginStation());
					serviceDetails.setDestinationStation(realtimeCallingPointResult.destinationStation);
					NREApp.getDatabase().loadStation(serviceDetails.getDestinationStation());
					serviceDetails.setDepartureTime(realtimeCallingPointResult.departureTime);
					serviceDetails.setArrivalTime(realtimeCallingPointResult.arrivalTime);
					serviceDetails.setPathDotted(false);				
					serviceDetails.setGeneratedTime(new Date());
					if (realtimeCallingPointResult.realtimeCallingPoints != null) {
						for (RealtimeCallingPoint realtimeCallingPoint : realtimeCallingPointResult.realtimeCallingPoints) {
							ServiceDetails.CallingPoint serviceDetailsCallingPoint = realtimeCallingPoint.toServiceDetailsCallingPoint();
							NREApp.getDatabase().loadStation(serviceDetailsCallingPoint.getStation());
							serviceDetails.getCallingPoints().add(serviceDetailsCallingPoint);
						}
					}
					// The last point ends the route, so all three of its departure times are
					// cleared.
					int last = serviceDetails.getCallingPoints().size() - 1;
					serviceDetails.getCallingPoints().get(last).setActualDepartureTime(null);
					serviceDetails.getCallingPoints().get(last).setEstimatedDepartureTime(null);
					serviceDetails.getCallingPoints().get(last).setScheduledDepartureTime(null);
				}
			}

			// With no result or fewer than two points, a placeholder route keeps the list
			// drawable, and the result's station and time fields are still applied when present.
			if (realtimeCallingPointResult == null || realtimeCallingPointResult.realtimeCallingPoints == null
					|| realtimeCallingPointResult.realtimeCallingPoints.size() < 2 ) {
				Logger.v(GetRealtimeCallingPointsResultListener.class.getSimpleName(), "No realtime calling point results");
				if (realtimeCallingPointResult != null) {
					serviceDetails.setOriginStation(realtimeCallingPointResult.originStation);
					NREApp.getDatabase().loadStation(serviceDetails.getOriginStation());
					serviceDetails.setDestinationStation(realtimeCallingPointResult.destinationStation);
					NREApp.getDatabase().loadStation(serviceDetails.getDestinationStation());
					serviceDetails.setDepartureTime(realtimeCallingPointResult.departureTime);
					serviceDetails.setArrivalTime(realtimeCallingPointResult.arrivalTime);
				}
				serviceDetails.createDummyRoute();			
			}

			currentWebServiceCall = null;
			hideProgressDialog();

			updateList();

		}

		/* (non-Javadoc)
		 * @see uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener#onWebServiceException(java.lang.Exception)
		 */
		public void onWebServiceException(Exception e) {
			// NREWebService.rethrow raises the wrapped exception again so the catch order can pick
			// a screen. SocketTimeoutException is itself an InterruptedIOException, and both are
			// IOExceptions, so the more specific catches must come first. An interrupt shows no
			// screen and draws a placeholder only when the list is empty.
			if (currentWebServiceCall == null) {
				Logger.v(GetRealtimeCallingPointsResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}		
			try {
				NREWebService.rethrow(e);
			} catch(SocketTimeoutException ste) {
				serviceDetails.createDummyRoute();
				updateList();
				Logger.d(GetRealtimeCallingPointsResultListener.class.getName(), "Cannot getRealtimeCallingPointsResult", ste);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_default);
				// Timeouts share the no-connection request code, so "Try again" repeats the
				// calling points request.
				startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION_JOURNEY_PLANNER);
			} catch(InterruptedIOException iioe) {
				if (serviceDetails.getCallingPoints().size() == 0) {
					serviceDetails.createDummyRoute();
					updateList();
				}
			} catch(NoInternetException nie) {
				serviceDetails.createDummyRoute();
				updateList();

				Logger.d(GetRealtimeCallingPointsResultListener.class.getName(), "Cannot get RealtimeCallingPointsResult", nie);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION_JOURNEY_PLANNER);
			} catch(NREWebServiceFaultException fse) {
				serviceDetails.createDummyRoute();
				updateList();

				Logger.d(GetRealtimeCallingPointsResultListener.class.getName(), "Cannot get RealtimeCallingPointsResult", fse);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_default);
				intent.putExtra("message", fse.faultstring);
				// A server fault passes its fault string to the screen and uses the no-results
				// code, whose Back button returns without retrying.
				startActivityForResult(intent, REQUEST_CODE_NO_RESULTS_JOURNEY_PLANNER);
			} catch(IOException ioe) {
				serviceDetails.createDummyRoute();
				updateList();

				Logger.d(GetRealtimeCallingPointsResultListener.class.getName(), "Cannot get RealtimeCallingPointsResult", ioe);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION_JOURNEY_PLANNER);
			} catch (Exception e1) {
				serviceDetails.createDummyRoute();
				updateList();

				Logger.d(GetRealtimeCallingPointsResultListener.class.getSimpleName(), "Cannot get RealtimeCallingPointsResult", e1);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_default);
				startActivityForResult(intent, REQUEST_CODE_ERROR_JOURNEY_PLANNER);
			}
			currentWebServiceCall = null;
			hideProgressDialog();
		}
	}

	/**
	 * Applies a live trains result. It records the clock offset, sets the times, computes the
	 * duration, refills the calling points, flags uncertain reports, starts a lookup for a
	 * dividing or joining portion, updates the duration text in place and redraws.
	 */
	private class GetServiceDetailsByRIDResultListener implements NREWebService.WebServiceResultListener {

		/* (non-Javadoc)
		 * @see uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener#onWebServiceResult(java.lang.Object)
		 */
		public void onWebServiceResult(Object result) {
			Logger.v(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "onWebServiceResult");
			if (currentWebServiceCall == null) {
				Logger.v(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}
			// A null result ends the call without redrawing, so the page keeps its current route.
			if (result == null) {
				Logger.v(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "null result");
				currentWebServiceCall = null;
				hideProgressDialog();
				return;
			}
			ServiceDetailsResult sdResult = (ServiceDetailsResult) result;

			// add the calling points from the result
			if (serviceDetails != null) {
				serviceDetails.getCallingPoints().clear();
			} else {
				serviceDetails = new ServiceDetails();
			}
			serviceAssociateDetails = null;
			serviceDetails.setReportOverdueShown(false);
			Date now = new Date();
			if( sdResult.generatedTime == null) {
				sdResult.generatedTime = new Date();
			}
			// Offset between the device clock and the server's generated time. A missing generated
			// time is treated as now, which gives an offset close to 0.
			timestampDifference = now.getTime() - sdResult.generatedTime.getTime();
			Logger.d(GetServiceDetailsByRIDResultListener.class.getName(), "diff "+timestampDifference);
			// Cleared early so that the associate lookup started further down can claim the field.
			currentWebServiceCall = null;
			if (sdResult != null) {
				if (sdResult.locations != null && sdResult.locations.size() > 0) {
					// at least the origin and destination must be set
					serviceDetails.setDepartureTime(sdResult.departureTime);
					serviceDetails.setArrivalTime(sdResult.arrivalTime);
					serviceDetails.setGeneratedTime(sdResult.generatedTime);
					// For arriving service duration = duration of actual journey departure time form next station to train arrival time at destination
					if(serviceDetails.isArriving()){
						long timeDuration = serviceDetails.getServiceTime().getTime() - sdResult.departureTime.getTime();
						serviceDetails.setDuration(timeDuration);
					}else{
						long timeDuration = sdResult.arrivalTime.getTime() - serviceDetails.getServiceTime().getTime();
						serviceDetails.setDuration(timeDuration);
					}
					serviceDetails.setPathDotted(false);			

					// Pin state is checked against the stored pin after each refresh, and the
					// button is updated to match.
					isPinned = checkPinnedService();
					togglePin();

					// The "Updated" time shown in the list is replaced with device time, after the
					// server's value has been used for the offset.
					serviceDetails.setGeneratedTime(new Date());

					if (sdResult.locations != null) {
						for (ServiceLocation realtimeCallingPoint : sdResult.locations) {
							ServiceDetails.CallingPoint serviceDetailsCallingPoint = realtimeCallingPoint.toServiceDetailsCallingPoint();
							// Stations are loaded from the database only for stopping points;
							// passing points keep the station data from the result.
							if (!serviceDetailsCallingPoint.isPass()) {
								NREApp.getDatabase().loadStation(serviceDetailsCallingPoint.getStation());
							}
							if(serviceDetailsCallingPoint.isUncertain()){
								serviceDetails.setReportOverdueShown(true);
							}
							// When the page's distant station is not the result's end, the
							// duration is measured to or from it instead. Arriving: the service
							// time minus the distant stop's scheduled departure. Departing: the
							// distant stop's scheduled arrival, or its departure when there is no
							// arrival, minus the service time.
							if(serviceDetails.getDistantStation() != null){
								// For arriving service it is calculated as follows: From subject service origin to first striked through station duration is arrival time at last diverted station(Boardstation)  minus scheduled departure time of first striked through station
								// For departures  it is calculated as follows: From first station after the striked through location  to subject service destination
								if(serviceDetails.isArriving()){
									if(!sdResult.originStation.getCRS().equals(serviceDetails.getDistantStation().getCRS())
											&& (serviceDetailsCallingPoint.getStation() != null && serviceDetailsCallingPoint.getStation().getCRS() != null)
											&& serviceDetailsCallingPoint.getStation().getCRS().equals(serviceDetails.getDistantStation().getCRS())){
										long timeDuration = serviceDetails.getServiceTime().getTime() - serviceDetailsCallingPoint.getScheduledDepartureTime().getTime();
										serviceDetails.setDuration(timeDuration);
									}
								}else{
									if(!sdResult.destinationStation.getCRS().equals(serviceDetails.getDistantStation().getCRS())
											&& (serviceDetailsCallingPoint.getStation() != null && serviceDetailsCallingPoint.getStation().getCRS() != null)
											&& serviceDetailsCallingPoint.getStation().getCRS().equals(serviceDetails.getDistantStation().getCRS())){
										if(serviceDetailsCallingPoint.getScheduledArrivalTime() != null){
											long timeDuration = serviceDetailsCallingPoint.getScheduledArrivalTime().getTime() - serviceDetails.getServiceTime().getTime();
											serviceDetails.setDuration(timeDuration);
										}else{
											if(serviceDetailsCallingPoint.getScheduledDepartureTime() != null){
												long timeDuration = serviceDetailsCallingPoint.getScheduledDepartureTime().getTime() - serviceDetails.getServiceTime().getTime();
												serviceDetails.setDuration(timeDuration);
											}
										}
									}
								}
							}



							serviceDetails.getCallingPoints().add(serviceDetailsCallingPoint);
							// A location with a divide id starts a lookup of the portion going
							// elsewhere, and one with a join id a lookup of the portion joining.
							// The lookups are guarded by currentWebServiceCall, so at most one
							// runs at a time.
							String trainDivideServiceID = realtimeCallingPoint.trainDivideServiceID;
							String trainJoinServiceID = realtimeCallingPoint.trainJoinServiceID;
							// For Train Divides
							if(trainDivideServiceID != null && !trainDivideServiceID.equals("")){
								serviceAssociateDetails = new ServiceDetails();
								serviceAssociateDetails.setServiceID(realtimeCallingPoint.trainDivideServiceID);
								// For a divide, the associate's time is the scheduled arrival at
								// this point; for a join, it is the scheduled departure.
								serviceAssociateDetails.setServiceTime(serviceDetailsCallingPoint.getScheduledArrivalTime());
								NREApp.getDatabase().loadStation(realtimeCallingPoint.trainDivideDestination);
								if (currentWebServiceCall == null)
									currentWebServiceCall =  GetServiceAssociateDetailsByRID().execute("");
							}
							// For Train Joins
							else if(trainJoinServiceID != null && !trainJoinServiceID.equals("")){
								serviceAssociateDetails = new ServiceDetails();
								serviceAssociateDetails.setServiceID(realtimeCallingPoint.trainJoinServiceID);
								serviceAssociateDetails.setServiceTime(serviceDetailsCallingPoint.getScheduledDepartureTime());
								NREApp.getDatabase().loadStation(realtimeCallingPoint.trainJoinOrigin);
								if (currentWebServiceCall == null)
									currentWebServiceCall =  GetServiceAssociateDetailsByRID().execute("");
							}
						}						
					}
					// The header was drawn before this result arrived, so the duration text and
					// the spoken description are updated in place.
					if(serviceDetails.getDuration() > 0){
						TextView durationText = (TextView) findViewById(R.id.serviceDuration);
						durationText.setText("Dur: " + NREApp.formatDuration(serviceDetails.getDuration()));
						TextView serviceNameText = (TextView) findViewById(R.id.serviceNameText);
						String accessibilityDescription = serviceNameText.getText().toString();
						accessibilityDescription += ", duration " +  NREApp.formatDurationAccessibility(serviceDetails.getDuration());	

						serviceNameText.setContentDescription(accessibilityDescription);
					}
				}
			}

			// With no locations, the result's station and time fields are applied if present and a
			// placeholder route is drawn.
			if (sdResult == null || sdResult.locations == null
					|| sdResult.locations.size() == 0 ) {
				Logger.v(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "No realtime calling point results");
				if (sdResult != null) {
					serviceDetails.setOriginStation(sdResult.originStation);
					NREApp.getDatabase().loadStation(serviceDetails.getOriginStation());
					serviceDetails.setDestinationStation(sdResult.destinationStation);
					NREApp.getDatabase().loadStation(serviceDetails.getDestinationStation());
					serviceDetails.setDepartureTime(sdResult.departureTime);
					serviceDetails.setArrivalTime(sdResult.arrivalTime);
				}
				serviceDetails.createDummyRoute();			
			}
			updateList();
			hideProgressDialog();
		}

		/* (non-Javadoc)
		 * @see uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener#onWebServiceException(java.lang.Exception)
		 */
		public void onWebServiceException(Exception e) {
			// The same dispatch as the journey planner listener, but with the live trains request
			// codes, so "Try again" repeats the lookup by id. The spinner is hidden before
			// dispatching.
			hideProgressDialog();

			try {
				NREWebService.rethrow(e);
			} catch(SocketTimeoutException ste) {
				serviceDetails.createDummyRoute();
				updateList();
				Logger.d(GetServiceDetailsByRIDResultListener.class.getName(), "Cannot getRealtimeCallingPointsResult", ste);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_default);
				startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION_LIVE_TRAINS);
			} catch(InterruptedIOException iioe) {
				if (serviceDetails.getCallingPoints().size() == 0) {
					serviceDetails.createDummyRoute();
					updateList();
				}
			} catch(NoInternetException nie) {
				serviceDetails.createDummyRoute();
				updateList();
				Logger.d(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "Cannot get ServiceDetailsResult", nie);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION_LIVE_TRAINS);
			} catch(NREWebServiceFaultException fse) {
				serviceDetails.createDummyRoute();
				updateList();
				Logger.d(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "Cannot get ServiceDetailsResult", fse);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_default);
				intent.putExtra("message", fse.faultstring);
				startActivityForResult(intent, REQUEST_CODE_NO_RESULTS_LIVE_TRAINS);
			} catch( IOException ioe) {
				serviceDetails.createDummyRoute();
				updateList();
				Logger.d(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "Cannot get ServiceDetailsResult", ioe);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION_LIVE_TRAINS);
			} catch (Exception e1) {
				serviceDetails.createDummyRoute();
				updateList();
				Logger.d(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "Cannot get ServiceDetailsResult", e1);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_default);
				startActivityForResult(intent, REQUEST_CODE_ERROR_LIVE_TRAINS);
			}
			currentWebServiceCall = null;
		}
	}

	/**
	 * Fills serviceAssociateDetails from the lookup, or gives it a placeholder route when no
	 * locations came back. It then replays whichever action was waiting: the divide or join
	 * dialog, or the alert button click.
	 */
	private class AssociateGetServiceDetailsByRIDResultListener implements NREWebService.WebServiceResultListener {

		/* (non-Javadoc)
		 * @see uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener#onWebServiceResult(java.lang.Object)
		 */
		public void onWebServiceResult(Object result) {
			Logger.v(AssociateGetServiceDetailsByRIDResultListener.class.getSimpleName(), "onWebServiceResult");
			if (currentWebServiceCall == null) {
				Logger.v(AssociateGetServiceDetailsByRIDResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}
			ServiceDetailsResult sdResult = (ServiceDetailsResult) result;

			// The associate details are cleared and refilled in place, or created when the main
			// listener has reset them.
			if(serviceAssociateDetails != null){
				serviceAssociateDetails.getCallingPoints().clear();
			}
			else {
				serviceAssociateDetails = new ServiceDetails();
			}	

			serviceAssociateDetails.setReportOverdueShown(false);

			if (sdResult != null) {
				if (sdResult.locations != null && sdResult.locations.size() > 0) {
					// at least the origin and destination must be set
					serviceAssociateDetails.setOriginStation(sdResult.originStation);
					NREApp.getDatabase().loadStation(serviceAssociateDetails.getOriginStation());
					serviceAssociateDetails.setDestinationStation(sdResult.destinationStation);
					NREApp.getDatabase().loadStation(serviceAssociateDetails.getDestinationStation());
					serviceAssociateDetails.setDepartureTime(sdResult.departureTime);
					serviceAssociateDetails.setArrivalTime(sdResult.arrivalTime);
					serviceAssociateDetails.setGeneratedTime(sdResult.generatedTime);
					// The associate duration is simply that service's arrival time minus its
					// departure time.
					serviceAssociateDetails.setDuration(sdResult.arrivalTime.getTime() - sdResult.departureTime.getTime());
					serviceAssociateDetails.setPathDotted(false);


					serviceAssociateDetails.setGeneratedTime(new Date());
					if (sdResult.locations != null) {
						for (ServiceLocation realtimeCallingPoint : sdResult.locations) {
							ServiceDetails.CallingPoint serviceDetailsCallingPoint = realtimeCallingPoint.toServiceDetailsCallingPoint();
							if (!serviceDetailsCallingPoint.isPass()) {
								NREApp.getDatabase().loadStation(serviceDetailsCallingPoint.getStation());
							}	
							if(serviceDetailsCallingPoint.isUncertain()){
								serviceAssociateDetails.setReportOverdueShown(true);
							}
							serviceAssociateDetails.getCallingPoints().add(serviceDetailsCallingPoint);
						}						
					}

				}
			}

			if (sdResult == null || sdResult.locations == null
					|| sdResult.locations.size() == 0 ) {
				Logger.v(AssociateGetServiceDetailsByRIDResultListener.class.getSimpleName(), "No realtime calling point results");
				if (sdResult != null) {
					serviceAssociateDetails.setOriginStation(sdResult.originStation);
					NREApp.getDatabase().loadStation(serviceAssociateDetails.getOriginStation());
					serviceAssociateDetails.setDestinationStation(sdResult.destinationStation);
					NREApp.getDatabase().loadStation(serviceAssociateDetails.getDestinationStation());
					serviceAssociateDetails.setDepartureTime(sdResult.departureTime);
					serviceAssociateDetails.setArrivalTime(sdResult.arrivalTime);
				}
				serviceAssociateDetails.createDummyRoute();			
			}

			currentWebServiceCall = null;
			hideProgressDialog();

			// A pending dialog request is handled before, and instead of, a pending alert click.
			if(isIconClicked){
				isIconClicked = false;
				showDividesTooltip(0, 0, associateTooltipType, associateCallingPoint);
			}else if (isSetAlertClicked) {
				isSetAlertClicked = false;
				// performClick runs onSetAlertButtonClick again. Its loading check now passes
				// because currentWebServiceCall was cleared above.
				getAlertsButton.performClick();
			}

		}

		/* (non-Javadoc)
		 * @see uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener#onWebServiceException(java.lang.Exception)
		 */
		public void onWebServiceException(Exception e) {
			// Errors in the associate lookup only end the call. No error screen is shown, and the
			// pending-action flags keep their values.
			hideProgressDialog();
			currentWebServiceCall = null;
		}
	}

	/**
	 * Opens the cycling restrictions page with the result, after labelling the first policy entry
	 * with this service's operator. A null result shows the no-cycling helper screen instead.
	 */
	protected class GetJourneyPolicyResultListener implements NREWebService.WebServiceResultListener {

		/* (non-Javadoc)
		 * @see uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener#onWebServiceResult(java.lang.Object)
		 */
		public void onWebServiceResult(Object result) {
			Logger.v(GetJourneyPolicyResultListener.class.getSimpleName(), "onWebServiceResult");
			if (currentWebServiceCall == null) {
				Logger.v(GetJourneyPolicyResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}
			if(result==null){
				showError();
				return;
			}
			JourneyCyclePolicyResult journeyCyclePolicyResult = (JourneyCyclePolicyResult) result;
			currentWebServiceCall = null;
			if (journeyCyclePolicyResult == null ) {
				showError();
				return;
			}else{
				if(serviceDetails!=null){
					if(journeyCyclePolicyResult.getJourneyCyclePolicyInfoList()!=null && journeyCyclePolicyResult.getJourneyCyclePolicyInfoList().size()>0){
						journeyCyclePolicyResult.getJourneyCyclePolicyInfoList().get(0).setOperatorName(serviceDetails.getOperator());
					}
				}	

			}
			hideProgressDialog();
			// The page's board station and destination are passed, not the picked station.
			launchCyclingRestrictionsFragment(journeyCyclePolicyResult, serviceDetails.getBoardStation(), serviceDetails.getDestinationStation());	        	           
		}
		/**
		 * Hides the spinner and shows the no-cycling helper screen under the shared cycle policy
		 * request code.
		 */
		private void showError(){
			hideProgressDialog();
			Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
			intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
			startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
		}

		/* (non-Javadoc)
		 * @see uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener#onWebServiceException(java.lang.Exception)
		 */
		public void onWebServiceException(Exception e) {
			// The same exception dispatch for the cycle policy lookup. Every error screen uses one
			// request code, so returning from it retries nothing, and an interrupt shows nothing
			// at all.
			if (currentWebServiceCall == null) {
				Logger.v(GetJourneyPolicyResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}		
			try {
				NREWebService.rethrow(e);
			} catch(SocketTimeoutException ste) {
				Logger.d(GetJourneyPolicyResultListener.class.getName(), "Cannot getJourneyCyclePolicy", ste);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
				startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
			} catch(InterruptedIOException iioe) {

			} catch(NoInternetException nie) {
				Logger.d(GetJourneyPolicyResultListener.class.getName(), "Cannot getJourneyCyclePolicy", nie);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
			} catch(NREWebServiceFaultException fse) {
				Logger.d(GetJourneyPolicyResultListener.class.getName(), "Cannot getJourneyCyclePolicy", fse);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_default);
				intent.putExtra("message", fse.faultstring);
				startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
			} catch(IOException ioe) {
				Logger.d(GetJourneyPolicyResultListener.class.getName(), "Cannot getJourneyCyclePolicy", ioe);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);
				startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
			} catch (Exception e1) {
				Logger.d(GetJourneyPolicyResultListener.class.getSimpleName(), "Cannot getJourneyCyclePolicy", e1);
				Intent intent = new Intent(ServiceDetailsFragment.this.getApplicationContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_nocycling);
				startActivityForResult(intent, REQUEST_CYCLING_POLICY_ERROR_NO_RESULTS);
			}
			currentWebServiceCall = null;
			hideProgressDialog();
		}
	}


	/**
	 * Toggles the route-dot tooltip. When showing it, the text depends on the last passed point's
	 * dot type (1 departed, 2 arrived, 3 starts here, anything else passed). The bubble and icon
	 * are placed beside the dot's row, and the overlay catches the next touch to close it. Nothing
	 * happens while the dot's row is scrolled off screen.
	 */
	public void showTooltip() {
		if (findViewById(R.id.tooltip).getVisibility() == View.VISIBLE) {
			hideTooltip();
			return;
		}
		
		int dotPosition = getDotPosition();
		Logger.v(ServiceDetailsFragment.class.getSimpleName(), "dotPosition=" + dotPosition);
		// Only show the tooltip while the dot is on screen
		if ((serviceDetailsList.getFirstVisiblePosition() <= dotPosition) &&
				(serviceDetailsList.getLastVisiblePosition() >= dotPosition)) {
		
		CallingPoint clickedCallingPoint = getLastPassedCallingPoint();
		if (clickedCallingPoint != null && clickedCallingPoint.getStation() != null) {
			// Updating text displayed in tooltip popup 
			final TextView tooltipText = (TextView) findViewById(R.id.tooltipText);
			String stationName = clickedCallingPoint.getStation().getName();
			switch (clickedCallingPoint.getRouteDotText()) {
			case 1: tooltipText.setText(TextViewUtils.getSpannedFromSuppliedStringText("Train departed " + stationName));
			            break;
			case 2: tooltipText.setText(TextViewUtils.getSpannedFromSuppliedStringText("Train arrived " + stationName));
			            break;
			case 3: tooltipText.setText(TextViewUtils.getSpannedFromSuppliedStringText("Train starts here"));
			            break;
			default: tooltipText.setText(TextViewUtils.getSpannedFromSuppliedStringText("Train passed " + stationName));
			}			
			
			// To set white background to avoid tooltip transparency problem
			findViewById(R.id.overlay).setBackgroundColor(BACKGROUND_COLOR);
			findViewById(R.id.tooltip).setVisibility(View.VISIBLE);
			findViewById(R.id.tooltipIcon).setVisibility(View.VISIBLE);
			int[] tooltipLocation = getTooltipLocation();
			int[] tooltipIconLocation = getTooltipIconLocation();

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
					tooltipLocation[0], 
					tooltipLocation[1]); 
			findViewById(R.id.tooltip).setLayoutParams(params); 

			params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
					tooltipIconLocation[0],
					tooltipIconLocation[1]); 							

			findViewById(R.id.tooltipIcon).setLayoutParams(params); 
			findViewById(R.id.overlay).setOnTouchListener(new View.OnTouchListener() {                        

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					hideTooltip();
					return true; //instructs Android to not let the event continue to propagate.
				}}); 
			// Request focus when display dialog
			findViewById(R.id.overlay).requestFocus();

		}
		}
	}

	/**
	 * Shows the associate service dialog with divide or join wording. If the associate points are
	 * empty and a request is running, it shows the spinner and stores the type and calling point,
	 * and the associate listener calls this method again with them.
	 */
	@SuppressWarnings("deprecation")
	public void showDividesTooltip(int cliciconlocTop, int tooltipIconHeight , int tooltiptype, ServiceDetails.CallingPoint passcallpt) {

		// Goes ahead when the points are loaded or nothing is loading. With no associate details
		// at all, nothing is shown.
		if((serviceAssociateDetails!=null && !serviceAssociateDetails.getCallingPoints().isEmpty()) || currentWebServiceCall == null){
			if  (serviceAssociateDetails!=null && serviceAssociateDetails.getCallingPoints() !=null){

					String ttiptext="";
					switch (tooltiptype) {
					case TRAIN_DIVIDES:
						ttiptext = "Train divides at "+passcallpt.getStation().getName()+" with a portion going to "+passcallpt.getTrainDivideDestination().getName();
						break;
					case TRAIN_JOINS:
						ttiptext ="Train merges at "+passcallpt.getStation().getName()+"  with a portion coming from "+passcallpt.getTrainJoinOrigin().getName();
						break;
					default:
						break;
					} 

					DialogAssociateServiceFragment dialog = new DialogAssociateServiceFragment(serviceAssociateDetails,ttiptext);
					boolean shouldTryShowingDialog = !dialog.isVisible() && !dialog.isAdded();
					if (shouldTryShowingDialog){
						// show the dialog here
						dialog.show(getFragmentManager(), "dialog");
					}

			}
		}
		else {
			/*
			 * display progress dialog till the associated service details are fetched.  
			 */
			showProgressDialog();
			isIconClicked = true;
			associateTooltipType = tooltiptype;
			associateCallingPoint = passcallpt;
		}
	}
	/**
	 * x is a fixed margin. y is the dot row's top plus half its height, or its full height when
	 * the row's dot align value is 2, minus half the bubble height so the bubble centres on the
	 * dot. A row top of 300, height 80 and bubble height 40 give 300 + 40 - 20 = 320.
	 */
	private int[] getTooltipLocation() {
		int[] tooltipLocation = new int[2];
		tooltipLocation[0] = getResources().getDimensionPixelOffset(R.dimen.route_dot_tooltip_left_margin);
		View viewContainingDot = getChildViewContainingDot();
		tooltipLocation[1] = viewContainingDot.getTop(); 
		if (getCallingPointContainingDot().getRouteDotAlign() != 2) {
			tooltipLocation[1] += viewContainingDot.getHeight() / 2; 
		} else {
			tooltipLocation[1] += viewContainingDot.getHeight(); 
		}
		View tooltipView = findViewById(R.id.tooltip);
		// measure(0, 0) passes UNSPECIFIED specs, which gives the bubble's natural height before
		// it has been laid out.
		tooltipView.measure(0, 0);
		int tooltipViewHeight = tooltipView.getMeasuredHeight();
		Logger.v(ServiceDetailsFragment.class.getSimpleName(), "tooltipViewHeight=" + tooltipViewHeight);
		tooltipLocation[1] -= tooltipViewHeight / 2;
		return tooltipLocation;
	}

	/**
	 * Centres the icon in the route column, using half the route width minus half the icon width.
	 * Vertically it is centred on the dot in the same way as the bubble, and y stays 0 when the
	 * dot's row is off screen.
	 */
	private int[] getTooltipIconLocation() {
		int[] tooltipIconLocation = new int[2];
		View tooltipIconView = findViewById(R.id.tooltipIcon);
		tooltipIconView.measure(0, 0);
		tooltipIconLocation[0] = getResources().getDimensionPixelOffset(R.dimen.route_view_width) / 2 - tooltipIconView.getMeasuredWidth() / 2;

		View viewContainingDot = getChildViewContainingDot();
		if (viewContainingDot != null) {
			tooltipIconLocation[1] = viewContainingDot.getTop();
			if (getCallingPointContainingDot().getRouteDotAlign() != 2) {
				tooltipIconLocation[1] += viewContainingDot.getHeight() / 2; 
			} else {
				tooltipIconLocation[1] += viewContainingDot.getHeight();
			}
			tooltipIconLocation[1] -= tooltipIconView.getMeasuredHeight() / 2;  
		}
		return tooltipIconLocation;
	}

	/**
	 * Converts the dot's adapter position into an index among the visible child rows. A dot at 7
	 * with the first visible row at 5 and no headers gives child 2. Positions off screen return
	 * null.
	 */
	private View getChildViewContainingDot() {
		int positionToSelect = getDotPosition() - (serviceDetailsList.getFirstVisiblePosition() - serviceDetailsList.getHeaderViewsCount());
		if (positionToSelect >= 0 && positionToSelect < serviceDetailsList.getChildCount()) {
			View childView = serviceDetailsList.getChildAt(positionToSelect);
			return childView;
		} else {
			Log.w(ServiceDetailsFragment.class.getSimpleName(), "Unable to get view for desired position, " +
					"because it's not being displayed on screen.");
			return null;
		}
	}
	/**
	 * Looks up the dot's calling point through the adapter that updateList installs.
	 */
	private CallingPoint getCallingPointContainingDot() {
		return ((ServiceDetailsArrayListAdapter) this.serviceDetailsList.getAdapter()).getItem(getDotPosition());
	}
	/**
	 * The adapter works out the last passed point from the calling points it was given.
	 */
	private CallingPoint getLastPassedCallingPoint() {
		return ((ServiceDetailsArrayListAdapter)serviceDetailsList.getAdapter()).getLastPassedCallingPoint();
	}

	/**
	 * @return the position of the route dot
	 */
	private int getDotPosition() {
		return ((ServiceDetailsArrayListAdapter)serviceDetailsList.getAdapter()).getDotPosition();
	}

	/**
	 * Undoes showTooltip. It drops the overlay's touch handler and the list's scroll listener,
	 * makes the overlay transparent again and hides the bubble; the dot icon stays visible.
	 */
	public void hideTooltip() {
		// Clear touch event listener
		findViewById(R.id.overlay).setOnTouchListener(null);
		// Clear scroll listener
		serviceDetailsList.setOnScrollListener(null);
		// We need to remove the white background from the text view so that the transparency effect can be restored
		findViewById(R.id.overlay).setBackgroundColor(TOOL_TIP_BK_COLOUR);
		findViewById(R.id.tooltip).setVisibility(View.GONE);
	}

	/**
	 * The same cleanup for the divide and join bubble, which hides its icon as well.
	 */
	public void hideDividesTooltip() {
		// Clear touch event listener
		findViewById(R.id.overlay).setOnTouchListener(null);
		// Clear scroll listener
		serviceDetailsList.setOnScrollListener(null);
		// We need to remove the white background from the text view so that the transparency effect can be restored
		findViewById(R.id.overlay).setBackgroundColor(TOOL_TIP_BK_COLOUR);
		findViewById(R.id.tooltipDivides).setVisibility(View.GONE);
		findViewById(R.id.tooltipDividesIcon).setVisibility(View.GONE);
	}

	/**
	 * Plays the bundled alert tone on the alarm stream in a loop and repeats the vibration
	 * pattern, then hands both to DialogWakeUpFragment. A failure while setting up audio is
	 * logged, and the vibration and the dialog still go ahead.
	 */
	private void fireWakeUpAlarm() {
		Context context = getActivity();
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			Logger.v(getClass().getSimpleName(), "volume=" + audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
	
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			// An android.resource URI built from the package name and the raw resource id.
			player.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/" + R.raw.alert_tone));
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Logger.e(ServiceDetailsFragment.class.getSimpleName(), "Cannot play wake-up audio", e);
		}
		long[] pattern = VIBRATION_SECONDS;

		v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of 0 loops the whole pattern until it is cancelled.
		v.vibrate(pattern, 0);

		DialogWakeUpFragment dialog = new DialogWakeUpFragment(player, v);
		dialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Stops the tone only when a player exists and is playing, and cancels the vibration when the
	 * vibrator service was obtained.
	 */
	public void stopPlaying() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		if (v != null)
			v.cancel();
	}

	/**
	 * Creates a new spinner on each call rather than reusing the one from onActivityCreated.
	 * Cancelling it interrupts the request, and if no calling points exist yet it also closes the
	 * page, since there is nothing to show.
	 */
	protected void showProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading. Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (currentWebServiceCall != null) {
					currentWebServiceCall.interrupt();
					currentWebServiceCall = null;
				}
				// A placeholder route counts as calling points, so a page that has drawn one stays
				// open.
				if (serviceDetails.getCallingPoints().size() == 0) {
					finish();
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * Dismisses and forgets the current spinner. A dismiss that throws because the window is
	 * already gone is ignored, and the reference is then kept.
	 */
	private void hideProgressDialog() {
		if (progressDialog != null) {
			try {				
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				// dialog already destroyed
			}

		}
	}

	/**
	 * Opens the alerts screen with the given plans; routeId is passed to the fragment's
	 * constructor.
	 */
	private void startCreateAlertFragment(ArrayList<JourneyPlan> journeyPlans, int routeId) {
		Fragment fragment = new CreateAlertFragment(routeId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("inputJourneyPlans", journeyPlans);
		fragment.setArguments(bundle);
		getActivityInTab().navigateTo(this, fragment);
	}

	/**
	 * Builds a one-leg plan for the alerts screen from live data. Arriving: origin to board
	 * station, from the service's departure time to the service time. Departing: board station to
	 * destination, from the service time to the arrival time. It returns null when any of the four
	 * required fields is missing.
	 */
	protected JourneyPlan buildFakedJourneyPlan() {
		if(serviceDetails.getBoardStation() == null || serviceDetails.getDestinationStation() == null 
				|| serviceDetails.getServiceTime() == null || serviceDetails.getArrivalTime() == null) {
			return null;
		}
		JourneyPlan journeyPlan = new JourneyPlan();
		Leg leg = new Leg();
		if (this.serviceDetails.isArriving()) {
			journeyPlan.setFromStation(serviceDetails.getOriginStation());
			journeyPlan.setToStation(serviceDetails.getBoardStation());
			journeyPlan.setDeparture(serviceDetails.getDepartureTime());
			journeyPlan.setArrival(serviceDetails.getServiceTime());
			leg.setBoardStation(serviceDetails.getOriginStation());
			leg.setAlightStation(serviceDetails.getBoardStation());
			leg.setDeparture(serviceDetails.getDepartureTime());
			leg.setArrival(serviceDetails.getServiceTime());
			journeyPlan.getLegs().add(leg);
		} else {
			journeyPlan.setFromStation(serviceDetails.getBoardStation());
			journeyPlan.setToStation(serviceDetails.getDestinationStation());
			journeyPlan.setDeparture(serviceDetails.getServiceTime());
			journeyPlan.setArrival(serviceDetails.getArrivalTime());
			leg.setBoardStation(serviceDetails.getBoardStation());
			leg.setAlightStation(serviceDetails.getDestinationStation());
			leg.setDeparture(serviceDetails.getServiceTime());
			leg.setArrival(serviceDetails.getArrivalTime());
			journeyPlan.getLegs().add(leg);
		}
		return journeyPlan;
	}

	/**
	 * Builds one two-leg plan for each joined origin (arriving) or divided destination
	 * (departing), linking the associate service with the main one at the divide or join point.
	 * serviceAssociateDetails must be set. The method returns an empty list when the main service
	 * lacks its board station, destination or times.
	 */
	protected ArrayList<JourneyPlan> buildFakedJourneyPlanAssociated() {
		ArrayList<JourneyPlan> journeyPlanAssociated_list = new ArrayList<JourneyPlan>();
		if(serviceDetails.getBoardStation() == null || serviceDetails.getDestinationStation() == null 
				|| serviceDetails.getServiceTime() == null || serviceDetails.getArrivalTime() == null) {
			return journeyPlanAssociated_list;
		}
		Leg leg = new Leg();
		Leg leg1 = new Leg();
		if (this.serviceDetails.isArriving()) {
			if(serviceDetails.getOriginStationJoin() != null && serviceDetails.getOriginStationJoin().size()>0){
				for(Station station : serviceDetails.getOriginStationJoin()){
					JourneyPlan journeyPlanAssociated = new JourneyPlan();
					journeyPlanAssociated.setFromStation(station);
					journeyPlanAssociated.setToStation(serviceDetails.getBoardStation());
					journeyPlanAssociated.setDeparture(serviceAssociateDetails.getDepartureTime());
					journeyPlanAssociated.setArrival(serviceDetails.getServiceTime());
					leg.setBoardStation(serviceAssociateDetails.getOriginStation());
					leg.setAlightStation(serviceAssociateDetails.getDestinationStation());
					leg.setDeparture(serviceAssociateDetails.getDepartureTime());
					leg.setArrival(serviceAssociateDetails.getArrivalTime());
					journeyPlanAssociated.getLegs().add(leg);
					// Second leg: from where the associate service ends, at the associate's
					// service time, to the board station at the main service time.
					leg1.setBoardStation(serviceAssociateDetails.getDestinationStation());
					leg1.setAlightStation(serviceDetails.getBoardStation());
					leg1.setDeparture(serviceAssociateDetails.getServiceTime());
					leg1.setArrival(serviceDetails.getServiceTime());
					journeyPlanAssociated.getLegs().add(leg1);
					journeyPlanAssociated_list.add(journeyPlanAssociated);
				}
			}
		} else {
			if(serviceDetails.getDestinationStationDivide() != null && serviceDetails.getDestinationStationDivide().size()>0){
				for(Station station : serviceDetails.getDestinationStationDivide()){
					JourneyPlan  journeyPlanAssociated = new JourneyPlan();
					journeyPlanAssociated.setFromStation(serviceDetails.getBoardStation());
					journeyPlanAssociated.setToStation(station);
					journeyPlanAssociated.setDeparture(serviceDetails.getServiceTime());
					journeyPlanAssociated.setArrival(serviceAssociateDetails.getArrivalTime());
					leg.setBoardStation(serviceDetails.getBoardStation());
					// First leg: from the board station to the associate's origin, the divide
					// point, arriving at the associate's service time, which was taken from the
					// arrival there.
					leg.setAlightStation(serviceAssociateDetails.getOriginStation());
					leg.setDeparture(serviceDetails.getServiceTime());
					leg.setArrival(serviceAssociateDetails.getServiceTime());
					journeyPlanAssociated.getLegs().add(leg);
					leg1.setBoardStation(serviceAssociateDetails.getOriginStation());
					leg1.setAlightStation(serviceAssociateDetails.getDestinationStation());
					leg1.setDeparture(serviceAssociateDetails.getDepartureTime());
					leg1.setArrival(serviceAssociateDetails.getArrivalTime());
					journeyPlanAssociated.getLegs().add(leg1);
					journeyPlanAssociated_list.add(journeyPlanAssociated);
				}
			}
		}
		return journeyPlanAssociated_list;
	}

	/**
	 * Enables both alert buttons only for trains whose origin and destination have database ids. A
	 * train without them falls through from the TRAIN case into default, which disables the
	 * buttons and shows the off icons, and so does every other mode.
	 */
	private void toggleSetAlertsButton() {
		if (serviceDetails == null)
			return;

		switch (serviceDetails.getTravelMode()) {
		case TRAIN:
			boolean isValidState = true;
			if(serviceDetails.getOriginStation().getId() == null || serviceDetails.getDestinationStation().getId() == null) {
				isValidState = false;
			}
			if (isValidState) {
				getAlertsButtonJP.setEnabled(true);
				getAlertsButtonJP.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_but_setalert, 0, 0, 0);
				getAlertsButton.setEnabled(true);
				getAlertsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_but_setalert, 0, 0, 0);
				break;
			}
		default:
			getAlertsButtonJP.setEnabled(false);
			getAlertsButtonJP.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_but_setalert_off, 0, 0, 0);
			getAlertsButton.setEnabled(false);
			getAlertsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_but_setalert_off, 0, 0, 0);
		}
	}

	/**
	 * The same rule for the pin button, including the fall-through. It returns true only when the
	 * button was enabled.
	 */
	private boolean togglePinThisTrainButton() {
		if (serviceDetails == null)
			return false;
		
		boolean toggledSuccessfully = false;
		switch (serviceDetails.getTravelMode()) {
		case TRAIN:
			boolean isValidState = true;
			if(serviceDetails.getOriginStation().getId() == null || serviceDetails.getDestinationStation().getId() == null) {
				isValidState = false;
			}
			if (isValidState) {
				pinButton.setEnabled(true);
				pinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_but_pin, 0, 0, 0);
				toggledSuccessfully = true;
				break;
			}
		default:
			pinButton.setEnabled(false);
			pinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_but_pin_off, 0, 0, 0);
		}
		
		return toggledSuccessfully;
	}

	/**
	 * Tracks the results page view.
	 */
	public void gaTrackResults() {
    	// The page view is recorded only when a tracker instance is returned.
    	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		if(tracker != null){
			tracker.trackPageView("service/results");
		}
	}

	/**
	 * Applies the enable rule first and then the label. A pinned service shows "Unpin this" with
	 * the unpin icon, replacing the drawable just set; otherwise the icon chosen by
	 * togglePinThisTrainButton stays.
	 */
	private void togglePin() {
		togglePinThisTrainButton();
		if (isPinned) {
			pinButton.setText("Unpin this");
			pinButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_but_unpin), null, null, null);
		} else {
			pinButton.setText("Pin this train");
		}
	}

	/**
	 * Used to collect inputs/request params for further Analytics tracking
	 * Eg. &locst=CAM&destst=DON&toc=VT&status=3&dd=01&mm=05&yyyy=2012&ti=1342&ovngt=N&class=&adult=2&child=0&rc=
	 */
	@Override
	public Map<String, String> getExtraValues() {
		// Returns null before a service is loaded. Group codes are added only when present, and
		// the date, time, overnight and dialog fields only on journey planner pages.
		if (serviceDetails == null) {
			return null;
		}
		Map<String, String> inputCollections = new HashMap<String, String>();
		if(serviceDetails.getBoardStation() != null){
			inputCollections.put("locst", serviceDetails.getBoardStation().getCRS());
			if(serviceDetails.getBoardStation().getGroupCRS() != null)
				inputCollections.put("loccity", serviceDetails.getBoardStation().getGroupCRS());
		}
		if(serviceDetails.getDestinationStation() != null){
			inputCollections.put("destst", serviceDetails.getDestinationStation().getCRS());
			if(serviceDetails.getDestinationStation().getGroupCRS() != null)
				inputCollections.put("destcity", serviceDetails.getDestinationStation ().getGroupCRS());
		}
		inputCollections.put("toc", serviceDetails.getTrainOperatorCode());
		inputCollections.put("status", serviceDetails.getAdExtraTrainStatusCodes());
		if(serviceDetails.getMode() == ServiceDetails.MODE_JOURNEYPLANNER) {
			inputCollections.put("dd", serviceDetails.getLeg().getAdExtraDD());
			inputCollections.put("mm", serviceDetails.getLeg().getAdExtraMM());
			inputCollections.put("yyyy", serviceDetails.getLeg().getAdExtraYYYY());
			inputCollections.put("ti", serviceDetails.getLeg().getAdExtraHHMM());
			inputCollections.put("ovngt", serviceDetails.getJourneyPlan().getAdExtraOvernight());
			inputCollections.put("class", jpdetClass == null ? "" : jpdetClass);
			inputCollections.put("adult", jpdetAdult == null ? "" : jpdetAdult);
			inputCollections.put("child", jpdetChild == null ? "" : jpdetChild);
			inputCollections.put("rc", jpdetRc == null ? "" : jpdetRc);
		}

		return inputCollections;
	}

	/**
	 * When the page was opened with exitOnBack, Back closes the app instead of returning to the
	 * previous page.
	 */
	@Override
	public void onBackPressed() {
		if (killAppOnBack) {
			killApp();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Plus-bike button. The departure CRS is the board station's. The arrival CRS is the picked
	 * station's, falling back to the destination; with no list, it is the origin for an arriving
	 * service and the destination otherwise. For an arriving service the two are passed in swapped
	 * order, so the first argument is where the journey starts.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.travelling_with_bicycle_plus_bike_btn) {
			LogToFileService.logText("Sending GA tracking event, Click on Live Trains - Cycle hire/parking");
			FirebaseHelper.getInstance().sendTrackingEvent("action", "click", "Live Trains - Cycle hire/parking");
			String departureCrs = "";
			String arrivalCrs = "";
			if (!TextUtils.isEmpty(serviceDetails.getBoardStation().getCRS())) {
				departureCrs = serviceDetails.getBoardStation().getCRS();
			}
			if (cyclingDropDownStationlist != null && cyclingDropDownStationlist.size() > 0) {
				// Reads the stored pick index; the list is non-empty only after
				// fireCyclingDropDown has run.
				Station arrivalStation = cyclingDropDownStationlist.get(cyclingDropDownIdxSelected);
				if (arrivalStation != null && !TextUtils.isEmpty(arrivalStation.getCRS())) {
					arrivalCrs = arrivalStation.getCRS();
				} else if (!TextUtils.isEmpty(serviceDetails.getDestinationStation().getCRS())) {
					arrivalCrs = serviceDetails.getDestinationStation().getCRS();
				}
			} else {
				if(serviceDetails.isArriving()) {
					if (serviceDetails.getOriginStation() != null && !TextUtils.isEmpty(serviceDetails.getOriginStation().getCRS())) {
						arrivalCrs = serviceDetails.getOriginStation().getCRS();
					}
				} else {
					if (serviceDetails.getDestinationStation() != null && !TextUtils.isEmpty(serviceDetails.getDestinationStation().getCRS())) {
						arrivalCrs = serviceDetails.getDestinationStation().getCRS();
					}
				}
			}

			if (serviceDetails.isArriving())
				launchPlusBikeFragment(arrivalCrs, departureCrs);
			else
				launchPlusBikeFragment(departureCrs, arrivalCrs);
		}
	}

	/**
	 * @return the serviceDetails
	 */
	public ServiceDetails getServiceDetails() {
		return serviceDetails;
	}

	/**
	 * @param serviceDetails the serviceDetails to set
	 */
	public void setServiceDetails(ServiceDetails serviceDetails) {
		this.serviceDetails = serviceDetails;
	}

	/**
	 * @return the isMarkerDrawn
	 */
	public boolean isMarkerDrawn() {
		return isMarkerDrawn;
	}

	/**
	 * @param isMarkerDrawn the isMarkerDrawn to set
	 */
	public void setMarkerDrawn(boolean isMarkerDrawn) {
		this.isMarkerDrawn = isMarkerDrawn;
	}

	/**
	 * @return the killAppOnBack
	 */
	public static boolean isKillAppOnBack() {
		return killAppOnBack;
	}

	/**
	 * @param killAppOnBack the killAppOnBack to set
	 */
	public static void setKillAppOnBack(boolean killAppOnBack) {
		ServiceDetailsFragment.killAppOnBack = killAppOnBack;
	}
}

/*
 * Shows received alert messages as list rows and turns a tap on a row into navigation. Each
 * message is read as a string map: its text, receive time and type fill the row, and the map
 * itself is stored on the tap target as its tag. A tap on an LRA message loads that message's URL
 * into the shared web view. Any other tap reads the outward time and stations from the map, asks
 * for a departure board, picks the service scheduled at that exact time, then asks for that
 * service's details. Live train details open when the service has not started; any other outcome
 * falls back to the journey planner.
 */
package uk.co.welnovel.nre.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.activities.LiveTrainsActivity;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.views.CheckableLinearLayout;
import uk.co.welnovel.nre.webservice.BoardResult;
import uk.co.welnovel.nre.webservice.DepartureBoardRequest;
import uk.co.welnovel.nre.webservice.LiveDepartureBoardStaffWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.welnovel.nre.webservice.ServiceDetailsResult;
import uk.co.welnovel.nre.webservice.TrainService;
import uk.co.dravovo.google.R;

/**
 * Besides binding rows, the adapter holds the state of one tap's request chain, so the stations,
 * time and service ID of that tap live in fields that the result listeners below read and write.
 */
public class AlertMessagesListAdapter extends ArrayAdapter<CloudMessage> {
	
    private Context context = null;
    /**
     * Same list that the superclass was given; getView and the row-position checks index into it
     * directly.
     */
    private ArrayList<CloudMessage> cloudMessages;
    /**
     * HH:mm formatter shared by every row for the time the message was received.
     */
    private SimpleDateFormat sdf = DateUtils.getSimpleDateFormat_HH_mm();
    /**
     * Departure time parsed from the tapped message; it is the board query time, the value a board
     * service must match, and the journey planner's outward time.
     */
    private Date outwardTime;
    /**
     * Non-null while a board or details request runs. Taps are ignored while it is set, and
     * results that arrive after a dialog cancel has cleared it are dropped.
     */
    private NREWebService currentWebServiceCall = null;
    /**
     * One listener instance per adapter; each reads and writes the adapter's fields rather than
     * holding state of its own.
     */
    private GetBoardByCRSResultListener getBoardByCRSListener = new GetBoardByCRSResultListener();
	private GetServiceDetailsByRIDResultListener getServiceDetailsByRIDListener = new GetServiceDetailsByRIDResultListener();
	/**
	 * Built from the matched board service; it is only read through getSingleService.
	 */
	private SingleService singleService;
	private ProgressDialog progressDialog;
	/**
	 * Service ID of the matched board entry; it is reset to empty before each board result is
	 * scanned.
	 */
	private String rid;
	/**
	 * The stations are set on a tap before any request so that both listeners and the journey
	 * planner fallback can read them.
	 */
	private Station stationFrom;
	private Station stationTo;
	/**
	 * Web view shown for LRA messages; its enclosing layout is found through the home tab host,
	 * not through this adapter.
	 */
	private WebView webViewLora;
	
	public AlertMessagesListAdapter(Context context, int textViewResourceId,
									ArrayList<CloudMessage> cloudMessages, WebView webViewLora) {
		
		super(context, textViewResourceId, cloudMessages);
		this.cloudMessages = cloudMessages;
		this.context = context;
		this.webViewLora = webViewLora;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Inflate only when no recycled row is given; a recycled row keeps its old background
		// until it is set again below.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.alertme_messages_listrow, null);
		}

		// The list is typed as CloudMessage, but each entry is read here as a map with string
		// keys.
		HashMap<String, String> hm = cloudMessages.get(position);

		if (hm != null) {
			// Rounded corners follow the row's place: a single row gets both, the first of several
			// gets the top, the last gets the bottom and middle rows get a plain gradient. Padding
			// is set only on the first row.
			if (position == 0 && cloudMessages.size() == 1)
			{
				int paddingPx = (int)context.getResources().getDimension(R.dimen.listrow_padding);
				view.setBackgroundResource(R.drawable.rounded_listrow_both);
				view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			}
			else if (position == 0)
			{
				int paddingPx = (int)context.getResources().getDimension(R.dimen.listrow_padding);
				view.setBackgroundResource(R.drawable.rounded_listrow_top);
				view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			}
			else if (position == cloudMessages.size() - 1)
			{
				view.setBackgroundResource(R.drawable.rounded_listrow_bottom);
			}
			else
			{
				view.setBackgroundResource(R.drawable.listrow_gradient);
			}
		
			// data_m is the message text; it is shown on screen and also ends the spoken
			// description.
			String data_m = hm.get("data_m");
		
			TextView messageTextView = (TextView) view
					.findViewById(R.id.messageText);
			messageTextView.setText(data_m);

			// received_timestamp holds seconds; multiplying by 1000 gives the milliseconds Date
			// expects, so "90" becomes 90000.
			Long ts = Long.parseLong(hm.get("received_timestamp")) * 1000;
			Date date = new Date(ts);

			// The label starts as Yesterday, and only a timestamp on today's calendar date changes
			// it.
			String dateString = "Yesterday";

			if (isToday(date))
				dateString = "Today";
			
			// The spoken text uses NREApp's accessibility wording for the time, while the visible
			// text below uses the plain HH:mm string.
			String messageAccessibilityInfo = dateString + " at " + NREApp.formatTimeAccessibility(sdf.format(date)) + ". " + data_m;
			((CheckableLinearLayout) view).setAccessibilityText(messageAccessibilityInfo);
			
			dateString = dateString + " at " + sdf.format(date);

			TextView messageAdditionalInfoTextView = (TextView) view
					.findViewById(R.id.additionalInfo);
			messageAdditionalInfoTextView.setText(dateString);
		
			// data_t is the message type; it picks the icon here and decides the tap path in the
			// click listener.
			String data_t = hm.get("data_t");
			ImageView image = (ImageView) view
					.findViewById(R.id.messageIcon);
			
			// Types SC and MC get the first-priority icon; every other type gets the second.
			if (data_t.equals("SC") || data_t.equals("MC")) {
				image.setImageResource(R.drawable.icon_alert_p1_large);
			}
			else {
				image.setImageResource(R.drawable.icon_alert_p2_large);
			}
			
			LinearLayout messageArea = (LinearLayout) view.findViewById(R.id.messageArea);
			// The map travels on the view as its tag, so the shared click listener can find which
			// message was tapped.
			messageArea.setTag(hm);
			messageArea.setOnClickListener(messageAreaOnClickListener());
		}

		return view;
	}

	/**
	 * Builds a new listener on each call; because it reads the tapped message from the view tag,
	 * one listener works for any row. Every exception in the tap path is logged and swallowed.
	 */
	@SuppressWarnings("unchecked")
	protected View.OnClickListener messageAreaOnClickListener() {
		return new View.OnClickListener() {

			public void onClick(View v) {
				
				try
				{	
					// The tag was set in getView on the messageArea view, which is the only view
					// this listener is attached to.
					HashMap<String, String> hm = (HashMap<String, String>) v.getTag();
					
					// LRA messages need only data_u and skip all date and station handling.
					if (hm.get("data_t") != null && hm.get("data_t").equals("LRA"))
					{	
						TabHost th = HomeActivity.getThisTabHost(); 
						View webViewLoraLayout = th.findViewById(R.id.webViewLoraLayout);
					    webViewLoraLayout.setVisibility(View.VISIBLE);
					    
					    webViewLora.loadUrl(hm.get("data_u"));
					}
					else
					{	
						// Calculate the outward time
						Calendar calendar = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
						// data_dd is read as a two-digit day, one separator and a month name, as
						// in "05 Mar"; with fewer than four characters there is no month, so the
						// tap does nothing.
						if (hm.get("data_dd") == null || hm.get("data_dd").length() < 4)
							return;
						
						// Trace: "05 Mar" gives month "Mar", then "03", and day "05". With data_dt
						// "1430" the string becomes the current year followed by "-03-05 1430",
						// which the pattern below reads.
						String sMonth = hm.get("data_dd").substring(3);
						sMonth = translateMonthIntoIntFormat(sMonth);
						
						String sDay = hm.get("data_dd").substring(0, 2);
						
						String sOutwardTime = calendar.get(Calendar.YEAR) + "-" + sMonth + "-" + sDay + " " + hm.get("data_dt");
						// A local formatter hides the adapter's HH:mm field within this method;
						// its pattern expects the time with no colon.
						SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd HHmm");
						// The ParsePosition form of parse returns null instead of throwing on bad
						// input, which is why null is checked next.
						ParsePosition position = new ParsePosition(0);
						outwardTime = sdf.parse(sOutwardTime, position);
						if (outwardTime == null)
							return;
						
						// Only one request chain runs at a time; a tap while one is running does
						// nothing.
						if (currentWebServiceCall == null)
						{
							// The click listener reuses an existing dialog and creates one only
							// when hideProgressDialog has cleared the field.
							if (progressDialog == null)
								showProgressDialog();
							
							String origin;
							String dest;
							
							// data_o and data_d are preferred; when either is missing or empty,
							// data_jo or data_jd is used in its place.
							if (hm.get("data_o") != null && !hm.get("data_o").equals(""))
								origin = hm.get("data_o");
							else
								origin = hm.get("data_jo");
							
							if (hm.get("data_d") != null && !hm.get("data_d").equals(""))
								dest = hm.get("data_d");
							else
								dest = hm.get("data_jd");
							
							stationFrom = NREApp.getDatabase().getStationFromCRS(origin);
							if (!Station.isValid(stationFrom))
							{
								hideProgressDialog();
								return;
							}
							// Both stations must be valid before any request is made.
							stationTo = NREApp.getDatabase().getStationFromCRS(dest);
							if (!Station.isValid(stationTo))
							{
								hideProgressDialog();
								return;
							}
								
							// The dialog is shown before the stations are checked. An invalid
							// station hides it and ends the tap without a request.
							currentWebServiceCall = getBoardByCRS(stationFrom, stationTo, outwardTime).execute("");
						}
					}
				}
				catch (Exception e)
				{
					Logger.e("Alert click", "Can't go to journey planner", e);
				}
			}
		};
	}
	
	/**
	 * Matches the name against English short month names and returns a two-digit
	 * month number, such as "Mar" to "03". A name with no match is returned unchanged.
	 */
	public String translateMonthIntoIntFormat(String month)
	{
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.ENGLISH);
        String[] months = dfs.getShortMonths();
        for (int i = 0; i < months.length; i++) {
            if (months[i].equals(month)) {
            	// getShortMonths is zero-based, so "Mar" at index 2 becomes "03".
            	month = String.format(Locale.UK, "%02d", i+1);
                break;
            }
        }
        
        return month;
	}
	
	/**
	 * Compares year, month and day in the default calendar and time zone, so any time earlier on
	 * the current day counts, and one minute before midnight yesterday does not.
	 */
	public static boolean isToday(Date date) {

        Calendar today = Calendar.getInstance();

        today.setTime(new Date());

        Calendar cal = Calendar.getInstance();

        cal.setTime(date);

        return cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)

                && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)

                && cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);

    }
	
	/**
	 * Builds a departing-board request from the origin toward the destination, with a time window
	 * of 120 and at most 50 rows; a null time means now. The click handler starts the returned
	 * call with execute.
	 */
	protected NREWebService getBoardByCRS(Station originStation, Station destinationStation, Date time) {
		
		DepartureBoardRequest request = new DepartureBoardRequest();
		
		request.setBoardType(Board.BoardType.DEPARTING);
		request.setBoardStation(originStation);
		request.setDistantStation(destinationStation);
		request.setTimeWindow(120);
		if (time == null)
			request.setTime(new Date());
		else
			request.setTime(time);
		request.setNumRows(50);
		
		return createNewLiveDepartureBoardStaffWebService().getDepartureBoardByCRS(request, getBoardByCRSListener);
	}
	
	/**
	 * Each request gets a new service object built on a new JniInterface; because the method is
	 * protected, a subclass can override it to supply another.
	 */
	protected LiveDepartureBoardStaffWebService createNewLiveDepartureBoardStaffWebService() {
		return new LiveDepartureBoardStaffWebService(new JniInterface());
	}
	
	/**
	 * Builds a details request for one service ID, and its result goes to the details listener.
	 */
	protected NREWebService getServiceDetailsByRID(String rid) {
		
		LiveDepartureBoardStaffWebService.ServiceDetailsRequest request = new LiveDepartureBoardStaffWebService.ServiceDetailsRequest();
		request.setRid(rid);
		
		return createNewLiveDepartureBoardStaffWebService().getServiceDetailsByRID(request, getServiceDetailsByRIDListener);
	}
	
	/**
	 * Second step of the chain: it decides between the live train screen and the journey planner.
	 */
	protected class GetServiceDetailsByRIDResultListener implements NREWebService.WebServiceResultListener {

		public void onWebServiceResult(Object result) {
			Logger.v(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "onWebServiceResult");
			
			// The field is cleared by a dialog cancel, so a late result is dropped here without
			// navigating.
			if (currentWebServiceCall == null)
			{
				Logger.v(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}
			
			// A null result, or one without locations, skips the checks and goes to the journey
			// planner.
			ServiceDetailsResult serviceDetailsResult = (ServiceDetailsResult)result;
			
			ServiceDetails serviceDetails = new ServiceDetails();
			serviceDetails.setReportOverdueShown(false);	// By default set to false
			
			// Clearing the field before any outcome lets a later tap start a new chain.
			currentWebServiceCall = null;
			
			if (serviceDetailsResult != null && serviceDetailsResult.locations != null && !serviceDetailsResult.locations.isEmpty())
			{	
				// Check if the service is already under way, in which case the journey planner is used instead
				boolean ifUnavailable = false;
				// The counts cover only locations up to where the loop stops. They are equal only
				// when the loop finds no usable stop: [cancelled A, cancelled B] gives 2 and 2,
				// and a list of only passing points gives 0 and 0, so both count as unavailable.
				int countTotalStops = 0;
				int countCancelledStops = 0;
				
				// The loop stops at the first location that is neither passing nor cancelled, and
				// an actual arrival there marks the service as under way. For example, [pass,
				// cancelled A, B with actual arrival] gives total 2, cancelled 1, and unavailable
				// from B.
				for (ServiceDetailsResult.ServiceLocation l: serviceDetailsResult.locations)
				{
					if (!l.isPass)
						countTotalStops++;
					
					// Remove passing locations and cancelled stops from consideration
					if (l.isPass || l.cancelled)
					{
						if (!l.isPass && l.cancelled)
							countCancelledStops++;
						
						continue;
					}
					
					// Only the first non cancelled, non passing location is checked for an actual arrival time
					if (l.actualArrivalTime != null)
					{
						// Set the flag to true and escape
						ifUnavailable = true;
						break;
					}
					
					if (l.actualArrivalTime == null)
					{
						// Escape
						break;
					}
				}
				
				// Special case - if all stops are cancelled
				if (countCancelledStops == countTotalStops)
					ifUnavailable = true;
				
				if (!ifUnavailable)
					serviceDetails = addDetailsToServiceDetails(serviceDetailsResult, serviceDetails);
				
				if (!ifUnavailable)
				{
					// The dialog is hidden here before the live train screen opens; the fallback
					// path hides it inside goToJourneyPlanner.
					hideProgressDialog();
					
					Intent intent = new Intent(context, LiveTrainsActivity.class);
					intent.putExtra("inputServiceDetails", serviceDetails);
					context.startActivity(intent);
				}
				else
				{
                    // Go to journey planner
                    goToJourneyPlanner();
				}
			}
			else
			{
				// Go to journey planner
                goToJourneyPlanner();
			}
		}

		/**
		 * Copies the result into ServiceDetails and sets a first duration. When arriving, it is
		 * the service time minus the result's departure; otherwise it is the result's arrival
		 * minus outwardTime. For example, a 14:30 outward time and a 15:45 arrival give 75
		 * minutes, which is 4,500,000 ms.
		 */
		protected ServiceDetails addDetailsToServiceDetails(ServiceDetailsResult serviceDetailsResult, ServiceDetails serviceDetails) {
			serviceDetails.setServiceID(rid);
			serviceDetails.setBoardStation(stationFrom);
			serviceDetails.setServiceTime(outwardTime);
			serviceDetails.setMode(ServiceDetails.MODE_LIVETRAINS);
			
			serviceDetails.setOriginStation(serviceDetailsResult.originStation);
			NREApp.getDatabase().loadStation(serviceDetails.getOriginStation());
			serviceDetails.setDestinationStation(serviceDetailsResult.destinationStation);
			NREApp.getDatabase().loadStation(serviceDetails.getDestinationStation());
			
			serviceDetails.setDepartureTime(serviceDetailsResult.departureTime);
			serviceDetails.setArrivalTime(serviceDetailsResult.arrivalTime);
			serviceDetails.setGeneratedTime(serviceDetailsResult.generatedTime);
			if (serviceDetails.isArriving())
				serviceDetails.setDuration(serviceDetails.getServiceTime().getTime() - serviceDetailsResult.departureTime.getTime());
			else
				serviceDetails.setDuration(serviceDetailsResult.arrivalTime.getTime() - outwardTime.getTime());

			serviceDetails.setPathDotted(false);
			serviceDetails.setGeneratedTime(new Date());
			
			serviceDetails.setTravelMode(JourneyPlan.TravelModeEnum.TRAIN);
			
			if (serviceDetailsResult.locations != null)
			{
				// Calling points are added in response order. Each one may narrow the duration to
				// the distant station, and any uncertain point turns on the overdue report.
				for (ServiceDetailsResult.ServiceLocation location : serviceDetailsResult.locations) 
				{
					ServiceDetails.CallingPoint callingPoint = location.toServiceDetailsCallingPoint();
					if (!callingPoint.isPass())
						NREApp.getDatabase().loadStation(callingPoint.getStation());
					
					if (callingPoint.isUncertain())
						serviceDetails.setReportOverdueShown(true);

					// Duration between stations
					if (serviceDetails.getDistantStation() != null)
					{
						// When the distant station is not the service's end, the duration is
						// replaced by the time to the calling point at that station. When
						// departing, this uses the scheduled arrival there, or the scheduled
						// departure if there is no arrival.
						if (serviceDetails.isArriving())
						{
							if (!serviceDetailsResult.originStation.getCRS().equals(serviceDetails.getDistantStation().getCRS()) && callingPoint.getStation() != null && callingPoint.getStation().getCRS() != null)
							{
								if (callingPoint.getStation().getCRS().equals(serviceDetails.getDistantStation().getCRS()))
									serviceDetails.setDuration(serviceDetails.getServiceTime().getTime() - callingPoint.getScheduledDepartureTime().getTime());
							}
						}
						else
						{
							if (!serviceDetailsResult.destinationStation.getCRS().equals(serviceDetails.getDistantStation().getCRS()) && callingPoint.getStation() != null && callingPoint.getStation().getCRS() != null)
							{
								if (callingPoint.getStation().getCRS().equals(serviceDetails.getDistantStation().getCRS()))
								{
									if (callingPoint.getScheduledArrivalTime() != null)
										serviceDetails.setDuration(callingPoint.getScheduledArrivalTime().getTime() - serviceDetails.getServiceTime().getTime());
									else
										serviceDetails.setDuration(callingPoint.getScheduledDepartureTime().getTime() - serviceDetails.getServiceTime().getTime());
								}
							}
						}
					}
					
					serviceDetails.getCallingPoints().add(callingPoint);
				}
			}
			
			return serviceDetails;
		}
		
		/**
		 * A failed request that passes the guard always leads to the journey planner.
		 */
		public void onWebServiceException(Exception exception) {
			if (currentWebServiceCall == null)
			{
				Logger.v(GetServiceDetailsByRIDResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}
			
			currentWebServiceCall = null;
			
			// Go to journey planner
            goToJourneyPlanner();
		}
	}
	
	/**
	 * First step of the chain: it finds on the board the service scheduled exactly at outwardTime
	 * and then starts the details request.
	 */
	protected class GetBoardByCRSResultListener implements NREWebService.WebServiceResultListener {

		public void onWebServiceResult(Object result) {
			Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "onWebServiceResult");
			
			if (currentWebServiceCall == null)
			{
				Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}
			
			currentWebServiceCall = null;
			
			BoardResult[] boardResults = (BoardResult[])result;
			
			// Only the first board result is read.
			BoardResult boardResult = boardResults[0];
			
			// Reset so that a service ID from an earlier tap cannot be reused when nothing
			// matches.
			rid = "";
			
			if (boardResult != null && boardResult.getTrainServices() != null)
			{
				// Matching uses Date equals, so the scheduled time must equal outwardTime to the
				// millisecond; the first match wins.
				for (TrainService trainService : boardResult.getTrainServices()) 
				{
					// Find the corresponding train service with the scheduled time (if there is one)
					if (trainService.getScheduledTime() != null && trainService.getScheduledTime().equals(outwardTime))
					{
						rid = trainService.getServiceID();
						// The stations are loaded from the database before the service is copied
						// into singleService.
						NREApp.getDatabase().loadStationByCRS(trainService.getDestinationStation());
						NREApp.getDatabase().loadStationByCRS(trainService.getOriginStation());
						if (trainService.getOriginStationJoin() != null && trainService.getOriginStationJoin().size() > 0)
							trainService.setOriginStationJoin(NREApp.getDatabase().loadStationListByCRS(trainService.getOriginStationJoin()));
						if (trainService.getDestinationStationDivide() != null && trainService.getDestinationStationDivide().size() > 0)
							trainService.setDestinationStationDivide(NREApp.getDatabase().loadStationListByCRS(trainService.getDestinationStationDivide()));
						addDetailsToSingleService(trainService);
						break;
					}
				}
				
				if (!rid.equals("")) {
					// The details request takes the place of the finished board request in
					// currentWebServiceCall, so a dialog cancel can still stop it.
					currentWebServiceCall = getServiceDetailsByRID(rid).execute("find service");
				}
				else
				{
					// Go to journey planner
                    goToJourneyPlanner();
				}
			}
			else
			{
				// Go to journey planner
                goToJourneyPlanner();
			}
		}

		public void onWebServiceException(Exception exception) {
			
			if (currentWebServiceCall == null)
			{
				Logger.v(GetBoardByCRSResultListener.class.getSimpleName(), "interrupted web service call");
				return;
			}
			
			currentWebServiceCall = null;
			
			// Go to journey planner
            goToJourneyPlanner();
		}
		
		/**
		 * Copies the board fields into a new SingleService, which replaces any earlier one.
		 */
		protected void addDetailsToSingleService(TrainService trainService) {
			singleService = new SingleService();
			singleService.setDestinationStation(trainService.getDestinationStation());
			singleService.setOriginStation(trainService.getOriginStation());
			singleService.setBoardType(Board.BoardType.DEPARTING);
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
		}
	}
	
	/**
	 * Always hides the dialog, and navigates only when the time and both stations are known;
	 * otherwise the tap just ends. The journey is set to depart at outwardTime, and
	 * ifPastSetTimeNow is passed as true.
	 */
	protected void goToJourneyPlanner() {
		hideProgressDialog();
		// Go to journey planner
		if (outwardTime != null && stationFrom != null && stationTo != null)
		{
			Journey journey = new Journey();
			journey.setOutwardTime(outwardTime);
			journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
			journey.setStationFrom(stationFrom);
			journey.setStationTo(stationTo);
		
			Intent intent = new Intent(NREApp.getAppContext(), JourneyPlannerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ifPastSetTimeNow", true);
			intent.putExtra("inputJourney", journey);
			context.startActivity(intent);
		}
	}
	
	/**
	 * The dialog can be cancelled with back or a touch outside it. Cancelling interrupts the
	 * running request and clears currentWebServiceCall, so the listeners drop any late result.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setMessage("Loading. Please wait...");
    	progressDialog.setCancelable(true);
    	progressDialog.setCanceledOnTouchOutside(true);
    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				
				if (currentWebServiceCall != null)
				{
					currentWebServiceCall.interrupt();
					currentWebServiceCall = null;
					hideProgressDialog();
				}
			}
		});
		progressDialog.show();
	}
	
	/**
	 * Nulls the field after dismissing, so the next tap creates a new dialog; exceptions from
	 * dismiss are ignored.
	 */
	private void hideProgressDialog() {
		if (progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch (Exception e)
			{}
		}
	}

	/**
	 * These setters let a caller preset the chain's state without a tap; a non-null call set
	 * through setCurrentWebServiceCall makes taps ignored until it is cleared.
	 */
	public void setOutwardTime(Date outwardTime) {
		this.outwardTime = outwardTime;
	}

	public void setCurrentWebServiceCall(NREWebService currentWebServiceCall) {
		this.currentWebServiceCall = currentWebServiceCall;
	}

	/**
	 * Null until a board result has matched a service.
	 */
	public SingleService getSingleService() {
		return singleService;
	}


	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setStationFrom(Station stationFrom) {
		this.stationFrom = stationFrom;
	}
	
}

/*
 * Keeps every placed copy of the home-screen widget showing the next few departures between the
 * saved home and work stations. On start it reads both stations and the widget preferences, draws
 * each widget in a loading state, and sends a live departure board request; the result listener
 * turns the returned services into the static trainServices list and redraws every widget from it.
 * When the location-swap preference is on, location updates decide whether home or work is the
 * nearer board station, store that choice in shared preferences, and restart the request in the
 * new direction. The currentWebServiceCall field links requests and their listener: while it is
 * null, no request is pending and any callback that arrives is dropped.
 */
package uk.co.welnovel.nre.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.data.Board.BoardType;
import uk.co.welnovel.nre.data.Board.DelayType;
import uk.co.welnovel.nre.data.SingleService;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.stationpicker.Geolocator;
import uk.co.welnovel.nre.stationpicker.Geolocator.LocatorListener;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.NREStringUtils;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.webservice.BoardResult;
import uk.co.welnovel.nre.webservice.DepartureBoardRequest;
import uk.co.welnovel.nre.webservice.LiveDepartureBoardStaffWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebService.WebServiceResultListener;
import uk.co.welnovel.nre.webservice.TrainService;
import uk.co.dravovo.google.R;

/**
 * Class for widget service
 */
public class WidgetService extends Service {

	
	/**
	 * Loaded from the database on every start and either may be null. Without both stations the
	 * widget shows the no-station message and the location listener stops early.
	 */
	private Station homeStation;
	private Station workStation;
	/**
	 * Ids of every placed instance of this widget, fetched in onStart. refreshWidgetView gives
	 * each id the same views and puts the whole array into the refresh broadcast.
	 */
	private int[] allWidgetIds;
	/**
	 * Mirrors the stored "pref_widget_home_work_swapped" value. When true, work is the board
	 * station and home the destination, for the title, the request and the row intents.
	 */
	private boolean isHomeWorkSwapped = false;
	/**
	 * Formats the scheduled, estimated and actual times shown in each row.
	 */
	private SimpleDateFormat sdf = DateUtils.getSimpleDateFormat_HH_mm();

	/**
	 * Shared between the result listener, which replaces it, and refreshWidgetView, which draws at
	 * most ROWS_LIMIT entries from its start.
	 */
	public static ArrayList<SingleService> trainServices = new ArrayList<SingleService>();
	
	/**
	 * A single listener instance receives the results and errors of every request this service
	 * starts.
	 */
	private GetBoardByCRSResultListener gbbcrl = new GetBoardByCRSResultListener();
	/**
	 * The pending request. It is set when a request starts and cleared by the listener on its
	 * first callback. performGetBoardByCRS starts a new request only while it is null.
	 */
	private NREWebService currentWebServiceCall;
	
	/**
	 * Limits both the rows asked of the web service and the rows drawn. Row index ROWS_LIMIT-1,
	 * which is 3, gets the last-row layout.
	 */
	private final static int ROWS_LIMIT = 4;
	private final static String CHANNEL_ID = "WIDGET_SERVICE";
	private final static String CHANNEL_NAME = "NRE_APP";
	
	/**
	 * Moves the service into the foreground with notification id 1 before any other work. From API
	 * 26 a channel must be created before a notification can use it. Any exception is logged and
	 * swallowed, so the service goes on without the foreground state.
	 */
	public void onCreate(){
		try {
		    super.onCreate();

		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	            // Android Oreo or higher needs a notification channel
		        NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
		        		CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
		        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        manager.createNotificationChannel(chan);
		
		        // The notification has an empty title and text; only the channel id is set to
		        // something meaningful.
		        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
		        notificationBuilder.setContentTitle("");
		        notificationBuilder.setContentText("");
		        Notification notification = notificationBuilder.build();
		        startForeground(1, notification);
		
		    }else{
		        // if Android version is lower than Oreo
		        startForeground(1, new Notification());
		    }
		} catch (Exception e) {
			Logger.e(e.getStackTrace().toString(), "Error from onCreate/startForeground WidgetService", e);
		}
	}
	
	// Lifecycle method called when the service is started
	public void onStart(Intent intent,
			int startId) {
		// The widget ids and both stations are read first because refreshWidgetView and
		// getBoardByCRS use them. The loading layout is drawn before the request is sent, and the
		// listener later replaces it with the results.
		Logger.i(WidgetService.class.getSimpleName(), "Called");
		
        // Get all ids
        ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
        allWidgetIds =
                AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(thisWidget);

        this.homeStation = NREApp.getDatabase().getHomeStation();
        
        if (this.homeStation == null) {
        	Logger.d(WidgetService.class.getSimpleName(),"homeStation is null;");
        }
        
        this.workStation = NREApp.getDatabase().getWorkStation();
        
        if (this.workStation == null) {
        	Logger.d(WidgetService.class.getSimpleName(),"workStation is null;");
        }
        
        boolean prefHomeWorkSwap = getPrefHomeWorkSwap();
        Logger.i(WidgetService.class.getSimpleName(),"prefHomeWorkSwap="+Boolean.toString(prefHomeWorkSwap));
        
        // The stored direction is loaded on every start, so the first request uses the last
        // direction chosen even before any location arrives.
        isHomeWorkSwapped = getHomeWorkSwapped(); 
        Logger.i(WidgetService.class.getSimpleName(),"isHomeWorkSwapped="+Boolean.toString(isHomeWorkSwapped));
        
        if (prefHomeWorkSwap) {
	        // The Geolocator is created once per service instance and reused on later starts.
	        // startListening is called on every start while the swap preference is on.
	        if (geolocator == null) {
	            geolocator = new Geolocator();
	            geolocator.setLocatorListener(locatorListener);
	        }
	        geolocator.startListening(getApplicationContext());
        }
        
        //Register ScreenReceiver if preference set
        if (getPrefRefreshOnWakup()) {
	        // The receiver instance belongs to NREApp and is registered on the application context
	        // rather than on this service.
	        Logger.v(WidgetService.class.getSimpleName(),"registering Receiver: ScreenReceiver");
	        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	        NREApp.getAppContext().registerReceiver(
	        		NREApp.getScreenReceiver(),screenFilter);
        }

        this.refreshWidgetView(true);

        super.onStart(intent, startId);
        
        // If a request is already pending, this start does not send a second one; the pending
        // request's result is used instead.
        performGetBoardByCRS();
        
	}

	/**
	 * Writes the flag synchronously with commit. The field changes only when the write succeeds,
	 * so memory and storage agree; a failed commit leaves the old direction in both. The log line
	 * prints the requested value either way.
	 */
	private void setHomeWorkSwapped(boolean isHomeWorkSwapped) {
		Context context = NREApp.getAppContext();
    	SharedPreferences sharedPref = context.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("pref_widget_home_work_swapped", 
					isHomeWorkSwapped);
		
		boolean b = editor.commit();
		if (b) {
			this.isHomeWorkSwapped = isHomeWorkSwapped;
		}
		
		Logger.i(WidgetService.class.getSimpleName(),"pref_widget_swap_work_home="+Boolean.toString(isHomeWorkSwapped));

	}
	
	private boolean getHomeWorkSwapped() {
		Context context = NREApp.getAppContext();
    	SharedPreferences sharedPref = context.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);

    	// Defaults to false, meaning home is the board station, when the key has never been
    	// written.
    	boolean isHomeWorkSwapped = sharedPref.getBoolean("pref_widget_home_work_swapped", false);
        
        return isHomeWorkSwapped;
	}
	
	/*
	 * Screen Wakeup refresh 
	 */
	
	private boolean getPrefRefreshOnWakup() {
		// Reads the wake-up refresh flag from the same NrePrefsFile store as the other widget
		// settings; it is false unless set.
		Context context = NREApp.getAppContext();
		boolean prefScreenRefresh;
		SharedPreferences sharedPref = context.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);

		prefScreenRefresh = sharedPref.getBoolean("pref_widget_refresh_on_wakeup", false);
		
		return prefScreenRefresh;
	}
	
	/*
	* Home/Work Swap code
	*/
	
	/** Preference */
    private boolean getPrefHomeWorkSwap() {

    	// Reads the location-swap flag, which is false unless set. While it is false, onStart
    	// never starts the Geolocator, so the direction stays at its stored value.
    	Context context = NREApp.getAppContext();
    	SharedPreferences sharedPref = context.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);

    	boolean prefHomeWorkSwap;
        prefHomeWorkSwap = sharedPref.getBoolean("pref_widget_swap_work_home", false);
        
        return prefHomeWorkSwap;
    }
		
	/**
	 * Compares the straight-line distance from the current location to each station. If home is
	 * farther, the board flips to depart from work. For example, home at 12000 m and work at 300 m
	 * gives a swap to true; equal distances restore or keep the unswapped direction. A new request
	 * is sent only when the direction actually changes.
	 */
	private LocatorListener locatorListener = 
		new LocatorListener() {
	
		public void onLocationReceived(Location location) {
			
				Logger.v(getClass().getSimpleName(),"locationListener.onLocationReceived();");

				// A null location, or a missing station, ends the callback before lastLocation or
				// the direction is touched.
				if (location == null) {
					Logger.v(getClass().getSimpleName(),"Current location is null");
					return;
				}
				
				if (homeStation == null || workStation==null) {
					Logger.v(getClass().getSimpleName(),"Home or work station is null");
					return;
				}
			
				lastLocation = location;
													
				Logger.v(getClass().getSimpleName(),"Current location is: "+location.toString());
				Toast.makeText(getApplicationContext(), "Current location is: "+location.toString(),1);
		
				float[] results = new float[2];
				
				// distanceBetween writes the distance in metres into results[0]. A fresh array is
				// used for the second station.
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), homeStation.getLatitude(), homeStation.getLongitude(), results);
				float disthome = results[0];
				results = new float[2];

				Location.distanceBetween(location.getLatitude(), location.getLongitude(), workStation.getLatitude(), workStation.getLongitude(), results);
				float distwork = results[0];

				// Only a change of direction does anything here. A repeat location on the same
				// side leaves the flag and the pending request untouched.
				if (disthome>distwork) {					//HOME further, should swap
					if (isHomeWorkSwapped == false) {
						setHomeWorkSwapped(true);
						
						//cancel / restart web services
						
						if (currentWebServiceCall != null) {
							// The request for the old direction is cancelled, then a request for
							// the new direction replaces it in currentWebServiceCall.
							// getBoardByCRS reads the isHomeWorkSwapped value that
							// setHomeWorkSwapped has just updated.
							currentWebServiceCall.cancel(true);
						}
						
						try {
							currentWebServiceCall = getBoardByCRS().execute("");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (isHomeWorkSwapped ==true) { //WORK further but is already swapped, unswap
						// This mirrors the branch above. When work is the farther station, or the
						// distances are equal, a swapped board returns to departing from home, and
						// a new request goes out in that direction.
						setHomeWorkSwapped(false);
						
						//cancel / restart web services
						
						if (currentWebServiceCall != null) {
							currentWebServiceCall.cancel(true);
						}
						
						try {
							currentWebServiceCall = getBoardByCRS().execute("");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
								
			}	
		};
			
		private Location lastLocation = null;
		/**
		 * Created lazily in onStart when the swap preference is on, and stopped in onDestroy.
		 */
		private Geolocator geolocator;
		
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	 //
	//Widget Update stuff
	//
 
	private void refreshWidgetView(boolean isLoading) {
		
		// Builds a fresh RemoteViews for each widget id and replaces that widget's whole content.
		// It draws one of three states: departure rows, a no-service message with a
		// journey-planner link, or a no-station message. isLoading only chooses between the
		// loading and normal layouts.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		
		//simply update all widget
        for (int appWidgetId : allWidgetIds) {
        	
        	Logger.v(WidgetService.class.getSimpleName(),"refreshWidgetView(); widgetId="+appWidgetId);
        	
        	RemoteViews remoteWidget;
        	
        	if (isLoading==false) {
        		remoteWidget = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
        	} else {
        		remoteWidget = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout_loading);
        	}

			remoteWidget.removeAllViews(R.id.livetrainsLists);
			
			if (workStation!= null && homeStation!=null) {
				// The title shows the board station's CRS, then the destination's, with the
				// joining word coloured; the order follows isHomeWorkSwapped.
				remoteWidget.setTextViewText(R.id.resultsStationBoardText, 
				TextViewUtils.getSpannedFromSuppliedStringText(
						(isHomeWorkSwapped==false? 
							homeStation.getCRS()+" <font color='#76aad3'>to</font> "+workStation.getCRS() : 
							workStation.getCRS()+" <font color='#76aad3'>to</font> "+homeStation.getCRS())
				));
				
				// With six stored services, four rows are drawn. With none, the no-service branch
				// runs instead.
				int smm = Math.min(ROWS_LIMIT, trainServices.size());
							
				if (smm>0) {
					for (int i=0; i<smm; i++) {
						remoteWidget.addView(R.id.livetrainsLists, getResultRowView(trainServices.get(i),i));
					}
					
					remoteWidget.setViewVisibility(R.id.livetrainsLists, View.VISIBLE);
					remoteWidget.setViewVisibility(R.id.widget_error_msg_view, View.GONE);
	        		remoteWidget.setViewVisibility(R.id.widget_error_msg_plan_journey_link, View.GONE);
				} else {
					// The message and the planner intent always name home first and work second,
					// whatever the current direction.
					remoteWidget.setTextViewText(R.id.widget_error_msg, getString(
							R.string.widget_no_service_in_2hrs_msg, 
							this.homeStation.getName(), this.workStation.getName()));
					remoteWidget.setViewVisibility(R.id.widget_error_msg_view, View.VISIBLE);
					remoteWidget.setViewVisibility(R.id.livetrainsLists, View.GONE);
	        		remoteWidget.setViewVisibility(R.id.widget_error_msg_plan_journey_link, View.VISIBLE);
	        		
	        		Intent finalIntentMinus = new Intent(getApplicationContext(), HomeActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("runJPfromLTafterEmpty", true);
					b.putSerializable("inputStationFrom", this.homeStation);
					b.putSerializable("inputStationTo", this.workStation);
					finalIntentMinus.putExtras(b);
					// The random action makes this intent differ from earlier ones under
					// Intent.filterEquals. getActivity with request code 0 then builds a new
					// PendingIntent instead of matching an old one.
					finalIntentMinus.setAction(""+Math.random());
					finalIntentMinus.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pendingIntentMinus;
					// From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is
					// added there. Older versions take FLAG_UPDATE_CURRENT alone. The same split
					// is repeated for every PendingIntent below.
					if(Build.VERSION.SDK_INT >= 31) {
						pendingIntentMinus = PendingIntent.getActivity(
								getApplicationContext(), 0, finalIntentMinus,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
						);
					}else {
						pendingIntentMinus = PendingIntent.getActivity(
								getApplicationContext(), 0, finalIntentMinus,
								PendingIntent.FLAG_UPDATE_CURRENT
						);
					}
					remoteWidget.setOnClickPendingIntent(R.id.widget_error_msg_plan_journey_link, 
							pendingIntentMinus);
				}
				
			} else {
				// This replaces the view built above with the normal layout, so a missing station
				// shows the message even during loading.
				remoteWidget = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
				remoteWidget.setTextViewText(R.id.widget_error_msg, getString(R.string.widget_no_station));
				remoteWidget.setViewVisibility(R.id.widget_error_msg_view, View.VISIBLE);
				remoteWidget.setViewVisibility(R.id.livetrainsLists, View.GONE);
        		remoteWidget.setViewVisibility(R.id.widget_error_msg_plan_journey_link, View.GONE);
        		remoteWidget.setTextViewText(R.id.resultsStationBoardText, null);
			}
						
			/*	Set action for updating the list
			 */
			Intent refreshIntent = new Intent(getApplicationContext(), WidgetProvider.class);
			// The refresh button sends APPWIDGET_UPDATE to WidgetProvider with every widget id,
			// the same broadcast the system uses for periodic widget updates.
			refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);	
			PendingIntent refreshPendingIntent = null;
			refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			if(Build.VERSION.SDK_INT >= 31) {
				refreshPendingIntent = PendingIntent.getBroadcast(
				 getApplicationContext(), 0, refreshIntent, 
				 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
				);
			}else{
				refreshPendingIntent = PendingIntent.getBroadcast(
				 getApplicationContext(), 0, refreshIntent, 
				 PendingIntent.FLAG_UPDATE_CURRENT
				);
			}
			remoteWidget.setOnClickPendingIntent(R.id.refreshLivetrainsButton, refreshPendingIntent);
			
	        /*	Clicking on setting icon opens WidgetConfigActivity
	         */
	        Intent configIntent = new Intent(getApplicationContext(), WidgetConfigActivity.class);
	        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
	        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        PendingIntent configPendingIntent = null;
	        // The intent's own URI form is set as its data, so the data part takes part in
	        // Intent.filterEquals matching for this PendingIntent.
	        configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
	        if(Build.VERSION.SDK_INT >= 31) {
				configPendingIntent = PendingIntent.getActivity(
				 getApplicationContext(), 
				 0, 
				 configIntent, 
				 PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_MUTABLE
				);
			}else{
				configPendingIntent = PendingIntent.getActivity(
						getApplicationContext(), 
						0, 
						configIntent, 
						PendingIntent.FLAG_UPDATE_CURRENT
				);
			}
	        remoteWidget.setOnClickPendingIntent(R.id.widgetSettingIcon, configPendingIntent);
	        
	        // Pushes the finished views to this widget id. The loop gives every id in allWidgetIds
	        // identical content.
	        appWidgetManager.updateAppWidget(appWidgetId, remoteWidget);
		}
	}
	
	/* construct pending intent opening the live train details of a SingleService 
	*/
	public PendingIntent getResultRowPendingIntent(SingleService tService, int row) {
		
		// Packs the service details that HomeActivity needs to open live train details. Both the
		// board and origin extras are the current board station, chosen by isHomeWorkSwapped.
		Bundle b = new Bundle();

		b.putString("inputServiceID", tService.getServiceID());
		
		if (isHomeWorkSwapped==false) {
			b.putSerializable("boardStation", this.homeStation);
			b.putSerializable("originStation", this.homeStation);
		} else {
			 b.putSerializable("boardStation", this.workStation);
			 b.putSerializable("originStation", this.workStation);
		}
		b.putSerializable("serviceTime", tService.getScheduledTime());
		b.putString("operator",tService.getOperator());
		b.putString("trainOperatorCode",tService.getTrainOperatorCode());
		b.putString("travelMode", "TRAIN");
		b.putSerializable("destinationStation", tService.getDestinationStation());
		b.putBoolean("isArriving", false);
		b.putSerializable("destinationStationDivide", tService.getDestinationStationDivide());

		Intent finalIntent = new Intent(getApplicationContext(), HomeActivity.class);
		finalIntent.putExtras(b);
		finalIntent.putExtra("startMyLiveTrains2", true);

		finalIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = null;
		if(Build.VERSION.SDK_INT >= 31) {
			// The row index is the request code. Intents that differ only in extras count as
			// equal, so with one shared code FLAG_UPDATE_CURRENT would give all four go buttons
			// the last row's extras. Rows 0 to 3 instead keep separate PendingIntents.
			pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), row, finalIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
			);
		}else{
			pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), row, finalIntent,
					PendingIntent.FLAG_UPDATE_CURRENT
			);
		}
		
		return pendingIntent;
		
	}
	
	/*
	 * pick each row view
	 */
	public RemoteViews getResultRowView(SingleService tService, int row){
        // A null service yields no row view at all.
        if (tService == null)
        {
            return null;
        }
 
        RemoteViews rv = null;
        // Row 0 uses listrow1, row 3 (ROWS_LIMIT-1) uses listrow3, and rows 1 and 2 use listrow2.
        if (row == 0) {
            rv = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.widget_results_listrow1);
        }
        else if (row == ROWS_LIMIT-1)
            rv = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.widget_results_listrow3);
        else {
            rv = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.widget_results_listrow2);
        }

		String destinationViaCity = "";
		// Each via text is trimmed and gets a leading space only when it is not blank, so a
		// missing via adds nothing to the destination line.
		if (tService.getViaCity()!=null && tService.getViaCity().trim().equals("")!=true) {
			destinationViaCity = " "+  tService.getViaCity().trim();
		}
		String destinationJoinViaCity = "";
		if (tService.getViaCityDivide()!=null && tService.getViaCityDivide().trim().equals("")!=true) {
			destinationJoinViaCity = " "+  tService.getViaCityDivide().trim();
		}
		// For a dividing train the line reads: destination, its via text, " and " plus each divide
		// destination, then the divide via text. A destination Leeds with divide destination Hull
		// gives "Leeds and Hull", with "and" coloured.
		if (tService.getDestinationStationDivide() != null && tService.getDestinationStationDivide().size() >0) {
			Iterator<Station> it = null;
			StringBuffer sb = new StringBuffer("");
			for (it = tService.getDestinationStationDivide().iterator(); it.hasNext();) {
				sb.append(" <font color='#76aad3'>and</font> "+it.next().getName());
			}
			rv.setTextViewText(R.id.livetrainStation,
		    		TextViewUtils.getSpannedFromSuppliedStringText(
		    				tService.getDestinationStation().getName()+
		    				destinationViaCity +
		    				sb +
		    				destinationJoinViaCity
		    		));			    			
		} else {
		    rv.setTextViewText(R.id.livetrainStation, 
		    		TextViewUtils.getSpannedFromSuppliedStringText(
		    				tService.getDestinationStation().getName()+ 
		    				destinationViaCity));
		}
        
		// The scheduled time is always shown, whatever the service's state.
		rv.setTextViewText(R.id.livetrainScheduledTime, 
    					sdf.format(tService.getScheduledTime()));
    					
		
		Date estimatedTime = tService.getEstimatedTime();
		Date actualTime = tService.getActualTime();
		DelayType delayType = tService.delayInfo();
		boolean departed = tService.hasDepartedOrArrived();
		// An uncertain service gets an asterisk after its status text or estimated time.
		String is = "";
		if (tService.isUncertain()) {
			is = "*";
		}
		// States are checked in order of precedence: cancelled first, then isDelayed (shown as
		// "Delayed" with no time), then the delay type.
		if (tService.isCancelled()) {
			rv.setTextColor(R.id.livetrainTimeMessage, 
					getResources().getColor(R.color.delay));
			rv.setTextViewText(R.id.livetrainTimeMessage, "Cancelled");
			rv.setTextViewText(R.id.livetrainEstimatedActualTime, "");
		} else {
			if (tService.isDelayed()) {
				rv.setTextColor(R.id.livetrainTimeMessage, 
						getResources().getColor(R.color.delay));
				rv.setTextViewText(R.id.livetrainTimeMessage, "Delayed"+is);
				rv.setTextViewText(R.id.livetrainEstimatedActualTime, "");
			} else {
				// timeDifference gives the delay compared against 5 below, and formatDelay turns
				// it into the text used in the "late" and "early" messages.
				int delay = tService.timeDifference();
				String timeInfo = NREApp.formatDelay(delay);
				switch(delayType) {
	    	    	case ON_TIME:case EARLY:
	    	    		// Early running gets delay colours only on an arriving board; otherwise
	    	    		// early is treated the same as on time.
	    	    		if (delayType == DelayType.EARLY
	    	    				&& tService.getBoardType() == BoardType.ARRIVING) {
	    					if (delay<5) {
	    						rv.setTextColor(R.id.livetrainTimeMessage, 
	    								getResources().getColor(R.color.slight_delay));
	    						rv.setTextColor(R.id.livetrainEstimatedActualTime, 
	    								getResources().getColor(R.color.slight_delay));
	    					} else {
	    						rv.setTextColor(R.id.livetrainTimeMessage, 
	    								getResources().getColor(R.color.delay));
	    						rv.setTextColor(R.id.livetrainEstimatedActualTime, 
	    								getResources().getColor(R.color.delay));
	    					}
	    					// A departed service shows its actual time, while a pending one shows
	    					// its estimated time.
	    					if (departed) {  //train is arriving in the past.
	    						rv.setTextViewText(R.id.livetrainTimeMessage, 
	    								"Departed "+timeInfo+" early");
	        		    		rv.setTextViewText(R.id.livetrainEstimatedActualTime, 
	        		    				sdf.format(actualTime));
	    					} else {
	    						rv.setTextViewText(R.id.livetrainTimeMessage, 
			    						timeInfo+" early");
				    			rv.setTextViewText(R.id.livetrainEstimatedActualTime, 
				    					sdf.format(estimatedTime)+is);
	    					}
	    				} else if (departed) {  //train is arriving in the past.
	    		    		rv.setTextColor(R.id.livetrainTimeMessage, 
	    		    				getResources().getColor(R.color.departed));
	    		    		rv.setTextViewText(R.id.livetrainTimeMessage, 
	    		    					"Departed"+" on time");
	    		    			rv.setTextViewText(R.id.livetrainEstimatedActualTime, "");
	    		    	} else {
	    		    		rv.setTextColor(R.id.livetrainTimeMessage, 
	    		    				getResources().getColor(R.color.ontime));
	    					rv.setTextViewText(R.id.livetrainTimeMessage, 
	    							"On time"+is);
	    					rv.setTextViewText(R.id.livetrainEstimatedActualTime, "");
	    		    	}
	    	    		break;
	    	    	case DELAYED:
	    	    		// A delay of 3 gets the slight_delay colour; a delay of 7 gets the
	    	    		// stronger delay colour.
	    	    		if (delay<5) {
							rv.setTextColor(R.id.livetrainTimeMessage, 
									getResources().getColor(R.color.slight_delay));
							rv.setTextColor(R.id.livetrainEstimatedActualTime, 
									getResources().getColor(R.color.slight_delay));
						} else {
							rv.setTextColor(R.id.livetrainTimeMessage, 
									getResources().getColor(R.color.delay));
							rv.setTextColor(R.id.livetrainEstimatedActualTime, 
									getResources().getColor(R.color.delay));
						}
	    	    		if (departed) {  //train is arriving in the past.
	    		    		
			    			rv.setTextViewText(R.id.livetrainTimeMessage, 
	    								"Departed "+timeInfo+" late");
	        		    	rv.setTextViewText(R.id.livetrainEstimatedActualTime, 
	        		    			sdf.format(actualTime));
			    		} else {
			    			rv.setTextViewText(R.id.livetrainTimeMessage, 
	    						timeInfo+" late");
			    			rv.setTextViewText(R.id.livetrainEstimatedActualTime, 
			    					sdf.format(estimatedTime)+is);
			    		}
	    	    		break;
	    	    	default:
	    	            // Any other delay type is shown as on time, with no second time.
	    	            rv.setTextViewText(R.id.livetrainEstimatedActualTime, "");
	    	            rv.setTextColor(R.id.livetrainTimeMessage, 
	    	            		getResources().getColor(R.color.ontime));
	    	            rv.setTextViewText(R.id.livetrainTimeMessage, "On time"+is);
	    	            break;
	    	    	}
			}
		}
		
		// The "Plat." label appears only when a platform is known; otherwise both platform views
		// are blanked.
		if (!NREStringUtils.isNullOrEmpty(tService.getPlatform())) {
        	rv.setTextViewText(R.id.livetrainPlatformText, "Plat.");
        	rv.setTextViewText(R.id.livetrainPlatform, tService.getPlatform());
        } else {
        	rv.setTextViewText(R.id.livetrainPlatformText, "");
        	rv.setTextViewText(R.id.livetrainPlatform, "");
        }
        
        // Departed and cancelled rows are greyed. A cancelled row keeps its delay colour on the
        // status text, because the grey override is skipped for it.
        if (!departed && tService.isCancelled() != true) {
        	rv.setTextColor(R.id.livetrainPlatformText, 
        			getResources().getColor(R.color.standard));
        	rv.setTextColor(R.id.livetrainPlatform, 
        			getResources().getColor(R.color.standard));
        	rv.setTextColor(R.id.livetrainScheduledTime, 
        			getResources().getColor(R.color.standard));
        	rv.setTextColor(R.id.livetrainStation, 
        			getResources().getColor(R.color.standard));
        } else {
        	if (tService.isCancelled() != true) {
        		rv.setTextColor(R.id.livetrainTimeMessage, 
        			getResources().getColor(R.color.grey));
        	}
        	rv.setTextColor(R.id.livetrainPlatformText, 
        			getResources().getColor(R.color.grey));
        	rv.setTextColor(R.id.livetrainPlatform, 
        			getResources().getColor(R.color.grey));
        	rv.setTextColor(R.id.livetrainScheduledTime, 
        			getResources().getColor(R.color.grey));
        	rv.setTextColor(R.id.livetrainStation, 
        			getResources().getColor(R.color.grey));
        }

        //The row's go button opens the details of this service
        rv.setOnClickPendingIntent(R.id.goButton, getResultRowPendingIntent(tService, row));
 
        return rv;
	}
	
	// set the webservice params and return the board request web service
	private NREWebService getBoardByCRS() {
		
		// Builds a departure request from the current board station, with the other station as the
		// distant station. It covers a window of 120 from now and asks for at most ROWS_LIMIT
		// rows.
		DepartureBoardRequest dbr = new DepartureBoardRequest();
		
		dbr.setBoardType(BoardType.DEPARTING);
		
		if (isHomeWorkSwapped == false) {
			dbr.setBoardStation(homeStation);
			dbr.setDistantStation(workStation);
		} else {
			dbr.setBoardStation(workStation);
			dbr.setDistantStation(homeStation);
		}
		dbr.setTimeWindow(120);
		dbr.setTime(new Date());
		dbr.setNumRows(ROWS_LIMIT);
		
		
		LiveDepartureBoardStaffWebService ldbsws = 
				new LiveDepartureBoardStaffWebService(new JniInterface());
		
		// Returns a call that has not been started yet. Callers run execute and keep the result in
		// currentWebServiceCall, and the outcome arrives on gbbcrl.
		NREWebService allCurrentServices = ldbsws.getDepartureBoardByCRS(dbr, 
				gbbcrl);
		
		return allCurrentServices;
	}
	
	/**
	 * GetBoardByCRSResultListener
	 */
	private class GetBoardByCRSResultListener 
		implements WebServiceResultListener {

		/**
		 * onWebServiceResult
		 */
		public void onWebServiceResult(Object result) {
			// A null currentWebServiceCall means the request was dropped, so the result is
			// ignored. Otherwise the field is cleared first, which lets the next start send a new
			// request.
			Logger.v(GetBoardByCRSResultListener.class.getSimpleName(),
					"onWebServiceResult");
			
			//if cancelled stop here.
			if (currentWebServiceCall == null) { // it has been cancelled
				Logger.v(GetBoardByCRSResultListener.class.getSimpleName(),
					"interrupted web service call");
				return;
			}
			currentWebServiceCall = null;

            // The result must be an array of BoardResult, with the board itself at index 0.
            BoardResult[] boardResults = (BoardResult[]) result;
            
            Logger.v(GetBoardByCRSResultListener.class.getSimpleName(),
            		"BoardResult[0].trainServices.size()=" + (boardResults[0] != null && boardResults[0].getTrainServices() != null ? boardResults[0].getTrainServices().size() : 0));
            
    		BoardResult boardResult = boardResults[0];
    		
    		//Sort the train services   		
    		if (boardResult != null && boardResult.getTrainServices()!=null) {
    			// Services are sorted by scheduled time so that the first ROWS_LIMIT entries drawn
    			// are the earliest.
    			Collections.sort(boardResult.getTrainServices(), 
    					new TrainService.ScheduledTimesComparator());
    		}
    		
    		// The static list is replaced, not cleared, then filled below. A null board leaves it
    		// empty, and the widget then shows the no-service message.
    		WidgetService.trainServices = new ArrayList<SingleService>();
    		
    		if (boardResult != null && boardResult.getTrainServices()!=null) {
    		for (TrainService ts : boardResult.getTrainServices()) {

    			SingleService single = new SingleService();
    			
    			//Database 
    			NREApp.getDatabase().loadStationByCRS(ts.getDestinationStation());
    			// The destination and origin are passed to the database loader, and its return
    			// value is not used. Join and divide lists are replaced with the lists that the
    			// loader returns.
    			NREApp.getDatabase().loadStationByCRS(ts.getOriginStation());
    			if (ts.getOriginStationJoin()!=null && ts.getOriginStationJoin().size()>0) {
    				ts.setOriginStationJoin(NREApp.getDatabase().loadStationListByCRS(ts.getOriginStationJoin()));
    			}
    			if (ts.getDestinationStationDivide()!=null && ts.getDestinationStationDivide().size()>0) {
    				ts.setDestinationStationDivide(NREApp.getDatabase().loadStationListByCRS(ts.getDestinationStationDivide()));
    			}

    			//Board 
    			single.setDestinationStation(ts.getDestinationStation());
    			single.setOriginStation(ts.getOriginStation());
    			// The board type is fixed to DEPARTING, matching the request built in
    			// getBoardByCRS.
    			single.setBoardType(BoardType.DEPARTING);
    			single.setActualTime(ts.getActualTime());
    			single.setEstimatedTime(ts.getEstimatedTime());
    			single.setScheduledTime(ts.getScheduledTime());
    			single.setPlatform(ts.getPlatform());
    			single.setServiceID(ts.getServiceID());
    			single.setDelayed(ts.isDelayed());
    			single.setCancelled(ts.isCancelled());
    			single.setOperator(ts.getOperator());
    			single.setUncertain(ts.isUncertain());
    			single.setViaCity(ts.getViaCity());
    			single.setViaCityDivide(ts.getViaCityDivide());
    			single.setViaCityJoin(ts.getViaCityJoin());
    			single.setDestinationStationDivide(ts.getDestinationStationDivide());
    			single.setOriginStationJoin(ts.getOriginStationJoin());
    		    single.setTrainOperatorCode(ts.getTrainOperatorCode());

    			trainServices.add(single);
    		}
    		}
            
			// Without both stations nothing is redrawn, and the no-station view drawn in onStart
			// stays.
			if (homeStation !=null && workStation != null) {
				refreshWidgetView(false);
			}
         
		}

		/**
		 * onWebServiceException
		 */
		public void onWebServiceException(Exception exc) {
			
			//if cancelled stop here.
			if (currentWebServiceCall == null) { // it has been cancelled
				Logger.v(GetBoardByCRSResultListener.class.getSimpleName(),
					"interrupted web service call");
				return;
			}
			// This is the same gate as the result path: a dropped request is ignored, and
			// otherwise the field is cleared so a later start can send a new request.
			currentWebServiceCall = null;
			
			try {
				// rethrow lets the error be sorted by type. An InterruptedIOException is ignored
				// silently, and anything else is logged. Either way the widgets are redrawn from
				// the current static list, which still holds the previous results, or nothing.
				NREWebService.rethrow(exc);
			}
			catch (InterruptedIOException iioe) {
				//nothing
			}
			catch (Exception ce) {
				Logger.d(GetBoardByCRSResultListener.class.getName(), 
					"Cannot get GetBoardByCRS" + ce.getMessage());
			}
			
			if (homeStation !=null && workStation != null) {
				refreshWidgetView(false);
			}
		}
	}

	// Lifecycle method called when the service is destroyed
	@Override
	public void onDestroy()
	{
		// Stops location updates started in onStart, if the Geolocator was ever created.
		if (geolocator != null) {
			geolocator.stopListening();
		}
		super.onDestroy();
	}
	
	/**
	 * Starts a request only when none is pending. If building or executing the request throws, the
	 * assignment never happens, so currentWebServiceCall stays null and a later start can try
	 * again.
	 */
	private void performGetBoardByCRS() {
		try {
			if (currentWebServiceCall == null) {
				currentWebServiceCall =	getBoardByCRS().execute("");
			} 
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}

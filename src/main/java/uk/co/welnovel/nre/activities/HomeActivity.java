/*
 * Hosts the app's main screen as a ten-tab TabHost whose tabs each run a child activity, and
 * routes launch intents, notification and widget extras, and child activity launches into the
 * matching tab. Live child activities are held in static fields that the constructor resets.
 * Routing either calls setIntent on a live child or replaces the tab spec's content intent, then
 * selects the tab by tag. onCreate runs theme, tracking, Play services, ad data, tab setup and
 * permission requests in that order, and onResume registers the alert receiver and handles the
 * pending intent once. A shared map of ad targeting extras is built from the advertising ID, app
 * version, connection type and last known location.
 */
package uk.co.welnovel.nre.activities;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.fragments.AtocFragment;
import uk.co.welnovel.nre.fragments.MyTravelFragment;
import uk.co.welnovel.nre.rtjn.RTJNAnalyticsHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.permissions.PermissionCode;
import uk.co.welnovel.nre.util.permissions.PermissionManager;
import uk.co.welnovel.nre.util.permissions.PermissionState;
import uk.co.welnovel.nre.views.MiTabWidget;
import uk.co.dravovo.google.R;

/**
 * Tab container that also receives the location client's connection callbacks and the notification
 * permission result.
 */
public class HomeActivity extends TabActivity implements // NO_UCD (use default)
                GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
                ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Broadcast action registered in onResume; receiving it lets alertReceiver refresh the My
     * Travel alert box.
     */
    public static final String ACTION_REFRESH_ALERTBOX = "uk.co.welnovel.nre" + ".ALERT";

    /**
     * These indices must match the addTab order in setup: myTravel 0, liveTrains 1, journeyPlanner
     * 2, settings 3, stations 4, favourites 5, alertMe 6, cycling 7, sTC 8, tfl 9.
     */
    public static final int JOURNEY_PLANNER_TAB_INDEX = 2;
    public static final int LIVE_TRAINS_TAB_INDEX = 1;
    public static final int MY_TRAVEL_TAB_INDEX = 0;
    public static final int SETTINGS_TAB_INDEX = 3;
    public static final int STATIONS_TAB_INDEX = 4;
    public static final int FAVOURITES_TAB_INDEX = 5;
    public static final int ALERT_ME_TAB_INDEX = 6;
    public static final int CYCLES_TAB_INDEX = 7;
    public static final int STC_TAB_INDEX = 8;
    public static final int TFL_TAB_INDEX = 9;

    /**
     * Display width in pixels above which adjustTabMenuForBigDevice switches the tab widget to
     * wrap content.
     */
    public static final int LARGE_SCREEN_WIDTH = 1100;
    /**
     * Request code for the POST_NOTIFICATIONS request, matched in onRequestPermissionsResult.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 101;

    // When false, the next saved instance state is replaced by an empty bundle
    private boolean shouldRestoreSavedState = true;

    /**
     * Delay in milliseconds before a widget launch is retried when the Live Trains child does not
     * exist yet.
     */
    private static final int WIDGET_DELAYED_LIVE_TRAINS = 100;
    /**
     * Static references to the live tab children, read by the click handlers and the intent
     * routing; a null value means the tab's activity has not been created, so routing falls back
     * to replacing the tab spec content.
     */
    private static ActivityInTab journeyPlannerActivity = null;
    private static LiveTrainsActivity liveTrainsActivity = null;
    private static ActivityInTab myTravelActivity = null;
    private static ActivityInTab settingsActivity = null;
    private static StationsActivity stationsActivity = null;
    private static FavouritesActivity favouritesActivity = null;
    private static AlertMeActivity alertMeActivity = null;
    private static CyclingActivity cyclingActivity = null;
    private static STCActivity sTCActivity = null;
    private static TFLActivity tflActivity = null;
    static TwitterActivity twitterActivity = null;
    /**
     * Ad targeting extras, built once by getPubmaticTagData and later filled with the advertising
     * ID and location.
     */
    private static HashMap<String, String> adExtras;
    /**
     * Most recently constructed HomeActivity, returned by getInstance and used for recreate.
     */
    private static HomeActivity instance = null;
    //pubmatic
    private static String advertisingID;
    private static String appVersion;
    private static boolean bAdvId;
    private static String connectionType;
    private static Location mLocationClient;
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Static so other classes can reach the tab widget and host; setup reassigns both each time it
     * runs.
     */
    private static MiTabWidget tabWidget;
    private static TabHost tabHost;
    private TabHost.TabSpec alertMeTabSpec;
    private TabHost.TabSpec cyclingTabSpec;
    private FusedLocationProviderClient fusedLocationClient;
    private TabHost.TabSpec favouritesTabSpec;
    /**
     * Tracks only the local broadcast registration done by registerReceiver(), not the system
     * registration done in onResume.
     */
    private boolean isReceiverRegistered;
    private TabHost.TabSpec journeyPlannerTabSpec;
    private TabHost.TabSpec liveTrainsTabSpec;
    private TabHost.TabSpec myTravelTabSpec;
    private TabHost.TabSpec sTCTabSpec;
    private TabHost.TabSpec settingsTabSpec;
    private TabHost.TabSpec stationsTabSpec;
    private TabHost.TabSpec tflTabSpec;
    /**
     * Shared by two registrations: the system one for ACTION_REFRESH_ALERTBOX and the local one
     * for "registrationComplete". When the My Travel tab is showing and its current fragment is a
     * MyTravelFragment, the alert box is redrawn; the stored token flag is only logged; the local
     * registration is then made if it was not already.
     */
    private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(getClass().getSimpleName(), "onReceive(ACTION_REFRESH_ALERTS)");
            if(tabHost.getCurrentTabTag().equals("myTravelTab")) {
                if (myTravelActivity != null && myTravelActivity.getCurrentFragment() instanceof MyTravelFragment) {
                    ((MyTravelFragment)myTravelActivity.rootFragment).showAlertMeBox();
                }
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
            if (sentToken) {
                Logger.v(getClass().getSimpleName(), "Token sent to server");
            } else {
                Logger.v(getClass().getSimpleName(), "Token not sent to server");
            }
            registerReceiver();
        }
    };

    /**
     * Clears every static child reference so a new instance never routes into children left by an
     * earlier one, then records itself as the current instance.
     */
    public HomeActivity() {
        super();
        journeyPlannerActivity = null;
        liveTrainsActivity = null;
        myTravelActivity = null;
        settingsActivity = null;
        stationsActivity = null;
        favouritesActivity = null;
        alertMeActivity = null;
        cyclingActivity = null;
        sTCActivity = null;
        tflActivity = null;
        instance = this;
    }

    /**
     * Client built in buildGoogleApiClient; null when Play services were unavailable in onCreate.
     */
    public static GoogleApiClient getMGoogleApiClient() {
        return mGoogleApiClient;
    }

    public static void setMGoogleApiClient(GoogleApiClient mGoogleApiClient) {
        HomeActivity.mGoogleApiClient = mGoogleApiClient;
    }

    /**
     * May return null; that case is logged before returning.
     */
    public static HomeActivity getInstance() {
        if (instance == null) {
            Log.i("NREApp", "App has been stopped.");
        }
        return instance;
    }

    /**
     * Looks up the tab host and widget, builds one tab spec per child activity using the prebuilt
     * buttons in the widget as indicators, and adds them in index order. tabHost.setup() runs
     * before any addTab. It is called from onCreate and again from fixBrokenSamsungDevice, which
     * replaces the views, so every spec and the static host and widget are recreated each time.
     */
    private void setup() {
        Logger.i(HomeActivity.class.getSimpleName(), "setup: ");
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabWidget = (MiTabWidget) findViewById(android.R.id.tabs);

        // Initialise tab spec
        myTravelTabSpec = tabHost.newTabSpec("myTravelTab");
        liveTrainsTabSpec = tabHost.newTabSpec("liveTrainsTab");
        journeyPlannerTabSpec = tabHost.newTabSpec("journeyPlannerTab");
        settingsTabSpec = tabHost.newTabSpec("settingsTab");
        stationsTabSpec = tabHost.newTabSpec("stationsTab");
        favouritesTabSpec = tabHost.newTabSpec("favouritesTab");
        alertMeTabSpec = tabHost.newTabSpec("alertMeTab");
        cyclingTabSpec = tabHost.newTabSpec("cyclingTab");
        sTCTabSpec = tabHost.newTabSpec("sTCTab");
        tflTabSpec = tabHost.newTabSpec("tflTab");


        // Get the views for the various tabs
        View myTravelTabView = tabWidget.findViewById(R.id.myTravelTabButton);
        View liveTrainsTabView = tabWidget.findViewById(R.id.liveTrainsTabButton);
        View journeyPlannerTabView = tabWidget.findViewById(R.id.journeyPlannerTabButton);
        View settingsTabView = tabWidget.findViewById(R.id.settingsTabButton);
        View stationsTabView = tabWidget.findViewById(R.id.stationsTabButton);
        View favouritesTabView = tabWidget.findViewById(R.id.favouritesTabButton);
        View alertMeTabView = tabWidget.findViewById(R.id.alertMeTabButton);
        View cyclingTabView = tabWidget.findViewById(R.id.cyclingTabButton);
        View sTCTabView = tabWidget.findViewById(R.id.stcTabButton);
        View tflTabView = tabWidget.findViewById(R.id.tflTabButton);

        // The sTC tab content carries FLAG_ACTIVITY_NEW_TASK. startActivityFromChild adds the same
        // flag to sTC intents.
        Intent stcIntent = new Intent(this, STCActivity.class);
        stcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Set the indicators, register the activities
        myTravelTabSpec.setIndicator(myTravelTabView).setContent(new Intent(this, MyTravelActivity.class));
        liveTrainsTabSpec.setIndicator(liveTrainsTabView).setContent(new Intent(this, LiveTrainsActivity.class));
        journeyPlannerTabSpec.setIndicator(journeyPlannerTabView).setContent(new Intent(this, JourneyPlannerActivity.class));
        settingsTabSpec.setIndicator(settingsTabView).setContent(new Intent(this, SettingsActivity.class));
        stationsTabSpec.setIndicator(stationsTabView).setContent(new Intent(this, StationsActivity.class));
        favouritesTabSpec.setIndicator(favouritesTabView).setContent(new Intent(this, FavouritesActivity.class));
        alertMeTabSpec.setIndicator(alertMeTabView).setContent(new Intent(this, AlertMeActivity.class));
        cyclingTabSpec.setIndicator(cyclingTabView).setContent(new Intent(this, CyclingActivity.class));
        sTCTabSpec.setIndicator(sTCTabView).setContent(stcIntent);
        tflTabSpec.setIndicator(tflTabView).setContent(new Intent(this, TFLActivity.class));

        // Set up tab host by adding the various tabs
        tabHost.setup();
        tabHost.addTab(myTravelTabSpec);
        tabHost.addTab(liveTrainsTabSpec);
        tabHost.addTab(journeyPlannerTabSpec);
        tabHost.addTab(settingsTabSpec);
        tabHost.addTab(stationsTabSpec);
        tabHost.addTab(favouritesTabSpec);
        tabHost.addTab(alertMeTabSpec);
        tabHost.addTab(cyclingTabSpec);
        tabHost.addTab(sTCTabSpec);
        tabHost.addTab(tflTabSpec);
        // A popup left open would outlive the tab it belongs to, so it is acknowledged before the
        // new tab shows.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {
                // check if we have a popup showing and close before
                // changing tab
                if (PopupHelper.popupIsShowing()) {
                    // click OK to close popup
                    PopupHelper.acknowledgePopup();

                }
            }
        });
        // Connects only when Play services allowed the client to be built; connecting again after
        // a layout rebuild is harmless to a client already connected.
        if (getMGoogleApiClient() != null) {
            getMGoogleApiClient().connect();
        }
    }

    // Methods for tab button clicks
    public void clickMyTravelTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        if (tabHost.getCurrentTabTag().equals("myTravelTab")) {
            if (myTravelActivity != null) {
                myTravelActivity.clearBackstackToRoot();
                myTravelActivity.rootFragment.coldStart();
            }
        }
        // The device fix may clear and rebuild every tab, so it runs before setCurrentTab;
        // selecting first would be undone by the rebuild.
        fixBrokenSamsungDevice();
        tabHost.setCurrentTab(MY_TRAVEL_TAB_INDEX);
        // The Journey Planner child gets its own device fix as well when My Travel is chosen.
        if (journeyPlannerActivity != null) {
            ((JourneyPlannerActivity)journeyPlannerActivity).fixBrokenSamsungDevice();
        }
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    public void clickLiveTrainsTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        if (liveTrainsActivity != null) {
            if (tabHost.getCurrentTabTag().equals("liveTrainsTab")) {
                liveTrainsActivity.clearBackstackToRoot();
                liveTrainsActivity.rootFragment.coldStart();
            }
            // Leaving edit mode resets the Live Trains stack even when the tab is entered from
            // another tab.
            if (NREApp.isLiveTrainsOnEditMode()) {
                NREApp.setIsLiveTrainsOnEditMode(false);
                liveTrainsActivity.clearBackstackToRoot();
                liveTrainsActivity.rootFragment.coldStart();
            }
        }
        fixBrokenSamsungDevice();
        tabHost.setCurrentTab(LIVE_TRAINS_TAB_INDEX);
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    public void clickJourneyPlannerTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        // Here the device fix runs before the current-tag check, so the check reads the tab host
        // as it stands after any rebuild.
        fixBrokenSamsungDevice();
        if (journeyPlannerActivity != null) {
            if (tabHost.getCurrentTabTag().equals("journeyPlannerTab")) {
                journeyPlannerActivity.clearBackstackToRoot();
                journeyPlannerActivity.rootFragment.coldStart();
            } else {
                ((JourneyPlannerActivity)journeyPlannerActivity).fixBrokenSamsungDevice();
            }
            // As with Live Trains, edit mode is cleared and the stack reset whichever tab the user
            // came from.
            if (NREApp.isJourneyPlannerOnEditMode()) {
                NREApp.setIsJourneyPlannerOnEditMode(false);
                journeyPlannerActivity.clearBackstackToRoot();
                journeyPlannerActivity.rootFragment.coldStart();
            }
        }
        tabHost.setCurrentTab(JOURNEY_PLANNER_TAB_INDEX);
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    public void clickAlertMeTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        if (tabHost.getCurrentTabTag().equals("alertMeTab")) {
            if (alertMeActivity != null) {
                alertMeActivity.clearBackstackToRoot();
                alertMeActivity.rootFragment.coldStart();
            }
        }
        fixBrokenSamsungDevice();
        tabHost.setCurrentTab(ALERT_ME_TAB_INDEX);
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    public void clickFavouritesTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        if (tabHost.getCurrentTabTag().equals("favouritesTab")) {
            if (favouritesActivity != null) {
                favouritesActivity.clearBackstackToRoot();
                favouritesActivity.rootFragment.coldStart();
            }
        }
        fixBrokenSamsungDevice();
        tabHost.setCurrentTab(FAVOURITES_TAB_INDEX);
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    public void clickStationsTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        if (tabHost.getCurrentTabTag().equals("stationsTab")) {
            if (stationsActivity != null) {
                stationsActivity.clearBackstackToRoot();
                stationsActivity.rootFragment.coldStart();
            }
        }
        fixBrokenSamsungDevice();
        tabHost.setCurrentTab(STATIONS_TAB_INDEX);
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    public void clickCyclingTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        if (tabHost.getCurrentTabTag().equals("cyclingTab")) {
            if (cyclingActivity != null) {
                cyclingActivity.clearBackstackToRoot();
                cyclingActivity.rootFragment.coldStart();
            }
        }
        fixBrokenSamsungDevice();
        tabHost.setCurrentTab(CYCLES_TAB_INDEX);
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    public void clickTflTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        if (tabHost.getCurrentTabTag().equals("tflTab")) {
            if (tflActivity != null) {
                tflActivity.clearBackstackToRoot();
                tflActivity.rootFragment.coldStart();
            }
        }
        fixBrokenSamsungDevice();
        tabHost.setCurrentTab(TFL_TAB_INDEX);
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    public void clickSTCTab(View v) {
        if (NREApp.isTurnOffBottomTabBar()) {return;}
        if (tabHost.getCurrentTabTag().equals("sTCTab")) {
            if (sTCActivity != null) {
                sTCActivity.clearBackstackToRoot();
                sTCActivity.rootFragment.coldStart();
            }
        }
        fixBrokenSamsungDevice();
        tabHost.setCurrentTab(STC_TAB_INDEX);
        if (tabWidget.isExpanded()) {
            tabWidget.showLess();
        }
    }

    /**
     * The only click handler wrapped in a try: any exception is logged and the tab change is
     * abandoned.
     */
    public void clickSettingsTab(View v) {
        try {
            if (NREApp.isTurnOffBottomTabBar()) {return;}
            if (tabHost.getCurrentTabTag().equals("settingsTab")) {
                if (settingsActivity != null) {
                    settingsActivity.clearBackstackToRoot();
                    settingsActivity.rootFragment.coldStart();
                }
            }
            fixBrokenSamsungDevice();
            tabHost.setCurrentTab(SETTINGS_TAB_INDEX);
            if (tabWidget.isExpanded()) {
                tabWidget.showLess();
            }
        } catch (Exception e) {
            Logger.e(HomeActivity.class.getSimpleName(), Log.getStackTraceString(e));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(NREApp.getAppTheme());

        Logger.i(HomeActivity.class.getSimpleName(), "onCreate: ");
        super.onCreate(savedInstanceState);


        NREApp.startTracking(getApplicationContext());

        // Version and connection type are cached first because getPubmaticTagData reads them the
        // first time it builds the ad map.
        appVersion = Utils.getVersionName(getApplicationContext());
        connectionType = getConnectionType();

        setContentView(R.layout.tabbar);
        // checkPlayServices may show a dialog or finish the activity; the client is built only
        // when it returns true.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }

        // Runs before setup so the client, when built, exists before setup connects it.
        getPubmaticValues();

        setup();
        // Needs the tab widget found by setup, so it must follow it.
        adjustTabMenuForBigDevice();

        NREApp.registerDeviceWithGCMServer(this);

        // for Android 13 we need to request permission for notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asked only when not yet granted; the answer arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                getNotificationPermission();
            }
        }

        // Asked only while the stored location answer is still undefined; onResume repeats the
        // same check.
        if (NREApp.isLocationPermissionAccepted() == PermissionState.NOT_DEFINED) {
            PermissionManager.requestLocationPermission(this, PermissionCode.LOCATION_SERVICES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case NOTIFICATION_REQUEST_CODE:
                //For Android 13 and above
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {

                    Logger.v(getLocalClassName(), "Notification permission granted");
                } else {
                    Logger.v(getLocalClassName(), "No notification permission granted");
                }
                break;
        }
    }

    public void getNotificationPermission() {
        Logger.v(getLocalClassName(), "Granting notification permission");
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                NOTIFICATION_REQUEST_CODE);
    }

    /**
     * Measures the current child's display in pixels. On a 1200 pixel wide screen 1200 > 1100, so
     * the widget width becomes WRAP_CONTENT; on 1080 it keeps its layout width.
     */
    private void adjustTabMenuForBigDevice() {
        Display display = getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // assume if it's wider than 1100 pixels it's at least a 7" device
        // and so the menu icons will be squashed together
        if (size.x > LARGE_SCREEN_WIDTH) {
            tabWidget.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * super.onBackPressed is never called. On the Journey Planner tab a visible tickets overlay is
     * hidden and that press ends there; otherwise, once the Journey Planner child exists, the
     * press is forwarded to its current fragment.
     */
    @Override
    public void onBackPressed() {

        boolean doSuperBackPressed = true;

        if (tabHost != null) {
            if (tabHost.getCurrentTab() == HomeActivity.JOURNEY_PLANNER_TAB_INDEX) {
                if ((tabHost.findViewById(R.id.webViewTicketsLayout).getVisibility() == View.VISIBLE)) {
                    tabHost.findViewById(R.id.webViewTicketsLayout).setVisibility(View.GONE);
                    doSuperBackPressed = false;
                }
            }
        }

        if (doSuperBackPressed && journeyPlannerActivity != null) {
            returnToJPPageFragment();
        }
    }

    /**
     * Acts only when the Journey Planner tab is current; its current fragment is cast to
     * AtocFragment and given the back press.
     */
    private void returnToJPPageFragment() {
        if (tabHost.getCurrentTabTag().equals(journeyPlannerTabSpec.getTag())) {
            AtocFragment currentFragment = ((AtocFragment) journeyPlannerActivity.getCurrentFragment());
            if (currentFragment != null) {
                currentFragment.onBackPressed();
            }
        }
    }

    ////////////////////// pubmatic ///////////////////////////////
    private void getPubmaticValues() {
        bAdvId = true;
        getAdvertisingId();

        if (mGoogleApiClient != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
    }

    /**
     * Fetches the advertising ID off the main thread. Any of the four caught exceptions leaves
     * adInfo null and sets bAdvId false, in which case advertisingID keeps whatever static value
     * it held. When limit ad tracking is on, the ID is replaced by an empty string.
     */
    public void getAdvertisingId() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (IllegalStateException | GooglePlayServicesRepairableException e) {
                    bAdvId = false;
                    Logger.e(getClass().getSimpleName(), Log.getStackTraceString(e));
                } catch (IOException | GooglePlayServicesNotAvailableException e) {
                    bAdvId = false;
                }

                if (adInfo != null) {
                    advertisingID = adInfo.getId();

                    if (adInfo.isLimitAdTrackingEnabled()) {
                        advertisingID = "";
                    }
                }
                return advertisingID;
            }

            @Override
            protected void onPostExecute(String retrievedId) {
                if (advertisingID != null) {
                    if (adExtras == null) {
                        getPubmaticTagData();
                    }
                    adExtras.put("Udid", advertisingID);
                }
                Logger.i("AdvertisingIdClient", "Access token retrieved:" + retrievedId);
                bAdvId = true;
                ((MyTravelActivity)myTravelActivity).callRefreshAd();
            }
        };
        task.execute();
    }

    /**
     * Returns "cellular" only for a connected mobile network; a connected Wi-Fi network, no
     * network and every other type all yield "wifi". For example a connected ethernet link gives
     * "wifi".
     */
    public String getConnectionType() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "cellular";
        } else {
            return "wifi";
        }

    }

    /**
     * Return Map with tag data in it
     */
    public static Map<String, String> getPubmaticTagData() {

        if (adExtras == null) {
            adExtras = new HashMap<>();
            // only add parameters if they exist
            if (advertisingID != null) {
                adExtras.put("Udid", advertisingID);
            }
            adExtras.put("UdidType", "9");
            adExtras.put("UdidHash", "1");
            adExtras.put("rel", appVersion);
            adExtras.put("conctype", connectionType);

        }

        return adExtras;
    }

    /**
     * When the Utils device check is true, clears all tabs, reinflates the layout and reruns setup
     * and the width adjustment. The rebuild leaves the tab host on its first added tab, which is
     * why callers select their tab afterwards.
     */
    private void fixBrokenSamsungDevice() {
        if (Utils.isDeviceSamsungWithSDK19AndAbove()) {
            tabHost.clearAllTabs();
            setContentView(R.layout.tabbar);
            setup();
            adjustTabMenuForBigDevice();
        }
    }

    /**
     * After recreateHomeActivityAndDontRequestPermission the next save writes an empty bundle, so
     * the recreated activity starts without the old tab state; the flag is reset so only that one
     * save is affected.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.i(HomeActivity.class.getSimpleName(), "onSaveInstanceState: ");
        if (shouldRestoreSavedState) {
            super.onSaveInstanceState(outState);
        } else {
            //make shouldRestoreSavedState for the next time we use it
            shouldRestoreSavedState = true;
            super.onSaveInstanceState(new Bundle());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.i(HomeActivity.class.getSimpleName(), "onRestoreInstanceState: ");
        super.onRestoreInstanceState(savedInstanceState);
    }
    ///////////////////////////////////////////////////////////////////

    @Override
    public void startActivityFromChild(android.app.Activity activity, Intent intent, int requestCode) {
        Logger.i(HomeActivity.class.getSimpleName(), "startActivityFromChild: ");
        try {
            if (intent.getComponent() != null) {
                String className = intent.getComponent().getClassName();
                Logger.v(getLocalClassName(), "startActivityFromChild: " + className);
                // Every launch except the date-time picker first runs the device fix.
                if (!className.equals("uk.co.welnovel.nre.activities.DateTimePickerActivity")) {
                    fixBrokenSamsungDevice();
                }
                if (className.equals("uk.co.welnovel.nre.activities.MyTravelActivity")) {
                    if (myTravelActivity != null) {
                        myTravelActivity.setIntent(intent);
                    } else {
                        myTravelTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("myTravelTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.JourneyPlannerActivity")) {
                    if (journeyPlannerActivity != null) {
                        journeyPlannerActivity.setIntent(intent);
                    } else {
                        journeyPlannerTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("journeyPlannerTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.LiveTrainsActivity")) {
                    if (liveTrainsActivity != null) {
                        liveTrainsActivity.setIntent(intent);
                    } else {
                        liveTrainsTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("liveTrainsTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.SettingsActivity")) {
                    if (settingsActivity != null) {
                        settingsActivity.setIntent(intent);
                    } else {
                        settingsTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("settingsTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.StationsActivity")) {
                    if (stationsActivity != null) {
                        stationsActivity.setIntent(intent);
                    } else {
                        stationsTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("stationsTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.FavouritesActivity")) {
                    if (favouritesActivity != null) {
                        favouritesActivity.setIntent(intent);
                    } else {
                        favouritesTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("favouritesTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.AlertMeActivity")) {
                    if (alertMeActivity != null) {
                        alertMeActivity.setIntent(intent);
                    } else {
                        alertMeTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("alertMeTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.CyclingActivity")) {
                    if (cyclingActivity != null) {
                        cyclingActivity.setIntent(intent);
                    } else {
                        cyclingTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("cyclingTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.STCActivity")) {
                    if (sTCActivity != null) {
                        // The flag is added in both branches, matching the flag on the sTC intent
                        // built in setup.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sTCActivity.setIntent(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sTCTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("sTCTab");
                    return;
                } else if (className.equals("uk.co.welnovel.nre.activities.TFLActivity")) {
                    if (tflActivity != null) {
                        tflActivity.setIntent(intent);
                    } else {
                        tflTabSpec.setContent(intent);
                    }
                    tabHost.setCurrentTabByTag("tflTab");
                    return;
                }
            }
        } catch (Exception e) {
            Logger.e(HomeActivity.class.getSimpleName(), Log.getStackTraceString(e));
        }
        super.startActivityFromChild(activity, intent, requestCode);
    }


    /**
     * The new intent goes straight to handleIntent; handleIntent then sets the activity intent to
     * null, so the handleIntent call in onResume finds nothing to repeat.
     */
    protected void onNewIntent(Intent intent) {
        Logger.v(TAG, "onNewIntent()");
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Registers alertReceiver with the local broadcast manager for "registrationComplete"; the
     * flag stops a second registration when the receiver fires again.
     */
    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Undoes the system registration made in onResume; the exception from an unregistered receiver
     * is swallowed.
     */
    @Override
    protected void onPause() {
        Logger.i(HomeActivity.class.getSimpleName(), "onPause: ");
        super.onPause();
        try {
            unregisterReceiver(alertReceiver);
        } catch (Exception e) {
            // wasn't registered
        }
    }

    @Override
    protected void onResume() {
        Logger.i(HomeActivity.class.getSimpleName(), "onResume: ");
        super.onResume();
        registerReceiver(alertReceiver, new IntentFilter(ACTION_REFRESH_ALERTBOX));
        // Handles the launch intent each resume; handleIntent nulls it afterwards so it is acted
        // on once.
        handleIntent(getIntent());
        // The result is not used here; a failing check still shows the dialog or finishes the
        // activity.
        checkPlayServices();
        RTJNAnalyticsHelper.trackRTJN();

        if (NREApp.isLocationPermissionAccepted() == PermissionState.NOT_DEFINED) {
            PermissionManager.requestLocationPermission(this, PermissionCode.LOCATION_SERVICES);
        }
    }
    //////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == HelperMessageActivity.BUTTON_BACK_AFTER_PERMISSION_ERROR_ON_GET_ME_HOME)
            recreateHomeActivityAndDontRequestPermission();
    }

    /**
     * The flag must be set before recreate so the onSaveInstanceState that recreate triggers
     * writes an empty bundle.
     */
    private void recreateHomeActivityAndDontRequestPermission() {
        shouldRestoreSavedState = false;
        getInstance().recreate();
    }

    /**
     * Opens the helper screen with the permission's layout id and name using request code 9, and
     * puts the station picker back in its default mode.
     */
    private void showErrorMessage(PermissionCode errorPageId) {
        Intent moreInfoNoLtc = new Intent(getApplicationContext(), HelperMessageActivity.class);
        moreInfoNoLtc.putExtra("layoutId", errorPageId.getErrorPageId());
        moreInfoNoLtc.putExtra("permission", errorPageId.toString());
        startActivityForResult(moreInfoNoLtc, 9);
        StationPickerActivity.setDefaultStationMode();
    }


    /**
     * Checks the extras in a fixed order and handles only the first match: notification service
     * details with wakeUp, startAlertMe, startMyLiveTrains, startMyLiveTrains2,
     * runJPfromLTafterEmpty, then showAccount. Each branch builds an intent for the target child,
     * removes the consumed flag where shown, delivers it via setIntent or the tab spec and selects
     * the tab. A null intent does nothing; an exception is logged and the intent cleared.
     */
    protected void handleIntent(Intent intent) {
        Logger.i(HomeActivity.class.getSimpleName(), "handleIntent");
        if (intent != null) {
            try {
                Bundle ext = intent.getExtras();
                Intent newIntent;
                if (ext != null) {
                    // Hide the web view overlays before showing the requested tab
                    tabHost.findViewById(R.id.webViewLoraLayout).setVisibility(View.GONE);
                    tabHost.findViewById(R.id.webViewTicketsLayout).setVisibility(View.GONE);

                    if (ext.getSerializable("inputServiceDetails") != null && ext.getBoolean("wakeUp", false)) {
                        // coming to run as a result of putting notification in status bar

                        if (journeyPlannerActivity != null) {
                            // Fares left open on the Journey Planner are hidden before switching
                            // to Live Trains.
                            if (JourneyPlannerActivity.getFares().isFaresVisible()) {
                                JourneyPlannerActivity.getFares().hideFares();
                            }
                        }

                        // A notification intent reopened from recents would replay an old service,
                        // so the current tab is left as it is.
                        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                            // launched from recents: leave the current tab as it is
                            return;
                        }

                        newIntent = new Intent(getApplicationContext(), LiveTrainsActivity.class);
                        newIntent.putExtra("inputServiceDetails", ext.getSerializable("inputServiceDetails"));
                        newIntent.putExtra("wakeUp", true);

                        // The consumed extras are removed from the source intent so the same
                        // notification is not handled twice.
                        intent.removeExtra("inputServiceDetails");
                        intent.removeExtra("wakeUp");

                        if (liveTrainsActivity != null) {
                            liveTrainsActivity.setIntent(newIntent);
                        } else {
                            liveTrainsTabSpec.setContent(newIntent);
                        }

                        tabHost.setCurrentTabByTag("liveTrainsTab");
                    } else if (ext.getBoolean("startAlertMe", false)) {
                        if (journeyPlannerActivity != null) {
                            if (JourneyPlannerActivity.getFares().isFaresVisible()) {
                                JourneyPlannerActivity.getFares().hideFares();
                            }
                        }
                        // coming from user clicking on an alertMe message notification
                        newIntent = new Intent(getApplicationContext(), MyTravelActivity.class);
                        newIntent.putExtra("startAlertMe", true);
                        if (myTravelActivity != null) {
                            myTravelActivity.setIntent(newIntent);
                            // A live My Travel child gets its root fragment's onResume called so
                            // it reads the new intent at once.
                            myTravelActivity.rootFragment.onResume();
                        } else {
                            myTravelTabSpec.setContent(newIntent);
                        }

                        intent.removeExtra("startAlertMe");


                        tabHost.setCurrentTabByTag("myTravelTab");


                    } else if (ext.getBoolean("startMyLiveTrains", false)) {
                        // coming from favourite widget
                        newIntent = new Intent(getApplicationContext(), LiveTrainsActivity.class);
                        newIntent.putExtra("startMyLiveTrains", true);
                        // The board is passed on together with showBoard so Live Trains opens that
                        // board directly.
                        newIntent.putExtra("inputBoard", (Board) ext.getSerializable("inputBoard"));
                        newIntent.putExtra("showBoard", true);
                        if (liveTrainsActivity != null) {
                            liveTrainsActivity.setIntent(newIntent);
                        } else {
                            liveTrainsTabSpec.setContent(newIntent);
                        }
                        intent.removeExtra("startMyLiveTrains");
                        tabHost.setCurrentTabByTag("liveTrainsTab");

                    } else if (ext.getBoolean("startMyLiveTrains2", false)) {
                        Logger.i(getClass().getSimpleName(), "handleIntent: startMyLiveTrains2");
                        // coming from favourite widget
                        if (liveTrainsActivity != null) {
                            showLiveTrainsTabFromWidget(ext);
                        } else {
                            // The Live Trains child may not exist yet on a widget launch, so the
                            // tab is shown after a 100 ms delay.
                            final Bundle extFinal = ext;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showLiveTrainsTabFromWidget(extFinal);
                                }
                            }, WIDGET_DELAYED_LIVE_TRAINS);
                        }
                    } else if (ext.getBoolean("runJPfromLTafterEmpty", false)) {
                        newIntent = new Intent(getApplicationContext(), JourneyPlannerActivity.class);
                        // The clone carries every extra, the runJPfromLTafterEmpty flag included,
                        // into the Journey Planner intent.
                        newIntent.putExtras((Bundle) ext.clone());
                        ext.putBoolean("runJPfromLTafterEmpty", false);

                        if (journeyPlannerActivity != null) {
                            journeyPlannerActivity.setIntent(newIntent);
                        } else {
                            journeyPlannerTabSpec.setContent(newIntent);
                        }

                        tabHost.setCurrentTabByTag("journeyPlannerTab");
                    } else if (ext.getBoolean("showAccount", false)) {
                        newIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                        newIntent.putExtra("showAccount", true);
                        intent.removeExtra("showAccount");
                        if (settingsActivity != null) {
                            settingsActivity.setIntent(newIntent);
                        } else {
                            settingsTabSpec.setContent(newIntent);
                        }
                        tabHost.setCurrentTabByTag("settingsTab");
                    }
                }
                // Clearing the activity intent keeps onResume from handling the same extras again.
                setIntent(null);
            } catch (Exception e) {
                Logger.e(HomeActivity.class.getSimpleName(), Log.getStackTraceString(e));
                setIntent(null);
            }
        }
    }

    /**
     * Copies all widget extras into a Live Trains intent, delivers it through the live child or
     * the tab spec, and selects the Live Trains tab.
     */
    private void showLiveTrainsTabFromWidget(Bundle extFinal) {
        Intent newIntent = new Intent(getApplicationContext(), LiveTrainsActivity.class);
        newIntent.putExtras((Bundle) extFinal.clone());
        extFinal.putBoolean("startMyLiveTrains2", false);
        if (liveTrainsActivity != null) {
            Logger.i(HomeActivity.class.getSimpleName(), "liveTrainsActivity != null");
            liveTrainsActivity.setIntent(newIntent);
        } else {
            Logger.i(HomeActivity.class.getSimpleName(), "liveTrainsActivity == null");
            liveTrainsTabSpec.setContent(newIntent);
        }
        Logger.i(HomeActivity.class.getSimpleName(), "setCurrentTabByTag");
        tabHost.setCurrentTabByTag("liveTrainsTab");
    }


    /**
     * Drops the local receiver registration if one was made and disconnects the location client
     * only when this activity registered its callbacks. After super.onDestroy, tracking stops and
     * both save protection marks are cleared.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver);
            isReceiverRegistered = false;
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnectionCallbacksRegistered(this)) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();

        NREApp.stopTracking();

        NREApp.markLiveTrainsSaveProtection(false);
        NREApp.markJourneyPlannerSaveProtection(false);

    }

    /**
     * Only Settings launches are handled: a live Settings child is reset to its root and given the
     * intent, otherwise the tab spec content is replaced, then the Settings tab is selected.
     * Intents for any other class, or without a component, are only logged; super.startActivity is
     * not called.
     */
    @Override
    public void startActivity(Intent intent) {
        Log.i(TAG, "startActivity: ");
        try {
            if (intent.getComponent() != null) {
                String className = intent.getComponent().getClassName();
                Logger.v(getLocalClassName(), "startActivity: " + className);
                if (className.equals("uk.co.welnovel.nre.activities.SettingsActivity")) {
                    if (settingsActivity != null) {
                        settingsActivity.clearBackstackToRoot();
                        ((SettingsActivity)settingsActivity).handleIntent(intent);
                    } else {
                        settingsTabSpec.setContent(intent);
                    }

                    tabHost.setCurrentTabByTag("settingsTab");
                }
            }
        } catch (Exception e) {
            Logger.e(HomeActivity.class.getSimpleName(), Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the location API client with this activity for both callbacks; connecting happens
     * later in setup.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows the platform
     * dialog with request code 9000; any other error shows a toast and finishes the activity. Both
     * failure paths return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported. Please make sure that you have version 7.8 (or newer) of Google Play Services installed.",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    //////////////////////////////// location //////////////////////
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

    }

    /**
     * The connection can complete before fine location is granted, so the permission is checked
     * again. On success the last known location goes into the ad map as Latitude and Longitude
     * with LocationSource "1"; a null location adds nothing.
     */
    public void onConnected(Bundle dataBundle) {
        // onConnected in HomeActivity is called before getting
        // ACCESS FINE LOCATION permission so need to check
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            //To use this method we need to use the ACCESS_FINE_LOCATION permission check
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location.
                            if (location != null) {
                                if (adExtras == null) {
                                    getPubmaticTagData();
                                }
                                adExtras.put("Latitude", String.valueOf(location.getLatitude()));
                                adExtras.put("Longitude", String.valueOf(location.getLongitude()));
                                adExtras.put("LocationSource", "1");
                            }
                        }
                    });
        }

    }

    /**
     * Reconnects straight away; the client is non-null here because it produced this callback.
     */
    public void onConnectionSuspended(int cause) {
        // The connection has been interrupted, so reconnect.
        mGoogleApiClient.connect();
    }

    /**
     * Static accessors for the child references that routing and the click handlers read; the
     * constructor resets all of them to null.
     */
    public static ActivityInTab getJourneyPlannerActivity() {
        return journeyPlannerActivity;
    }

    public static void setJourneyPlannerActivity(ActivityInTab qJourneyPlannerActivity) {
        journeyPlannerActivity = qJourneyPlannerActivity;
    }

    public static LiveTrainsActivity getLiveTrainsActivity() {
        return liveTrainsActivity;
    }

    public static void setLiveTrainsActivity(LiveTrainsActivity qLiveTrainsActivity) {
        liveTrainsActivity = qLiveTrainsActivity;
    }

    public static ActivityInTab getMyTravelActivity() {
        return myTravelActivity;
    }

    public static void setMyTravelActivity(ActivityInTab qMyTravelActivity) {
        myTravelActivity = qMyTravelActivity;
    }

    public static ActivityInTab getSettingsActivity() {
        return settingsActivity;
    }

    public static void setSettingsActivity(ActivityInTab qSettingsActivity) {
        settingsActivity = qSettingsActivity;
    }

    public static StationsActivity getStationsActivity() {
        return stationsActivity;
    }

    public static void setStationsActivity(StationsActivity qStationsActivity) {
        stationsActivity = qStationsActivity;
    }

    public static FavouritesActivity getFavouritesActivity() {
        return favouritesActivity;
    }

    public static void setFavouritesActivity(FavouritesActivity qFavouritesActivity) {
        favouritesActivity = qFavouritesActivity;
    }

    public static AlertMeActivity getAlertMeActivity() {
        return alertMeActivity;
    }

    public static void setAlertMeActivity(AlertMeActivity qAlertMeActivity) {
        alertMeActivity = qAlertMeActivity;
    }

    public static CyclingActivity getCyclingActivity() {
        return cyclingActivity;
    }

    public static void setCyclingActivity(CyclingActivity qCyclingActivity) {
        cyclingActivity = qCyclingActivity;
    }

    public static STCActivity getSTCActivity() {
        return sTCActivity;
    }

    public static void setSTCActivity(STCActivity qSTCActivity) {
        sTCActivity = qSTCActivity;
    }

    public static TFLActivity getTflActivity() {
        return tflActivity;
    }

    public static void setTflActivity(TFLActivity qTflActivity) {
        tflActivity = qTflActivity;
    }

    /**
     * Returns the host assigned by the most recent setup, or null before setup has run.
     */
    public static TabHost getThisTabHost() {
        return tabHost;
    }

    public static void setTabHost(TabHost tabHost) {
        HomeActivity.tabHost = tabHost;
    }

    public static MiTabWidget getThisTabWidget() {
        return tabWidget;
    }

    public static void setTabWidget(MiTabWidget qTabWidget) {
        tabWidget = qTabWidget;
    }

    /**
     * True from the start of getPubmaticValues and after a finished fetch; false only when the
     * background fetch threw one of its caught exceptions, until onPostExecute sets it back.
     */
    public static boolean isbAdvId() {
        return bAdvId;
    }

    public static void setbAdvId(boolean bAdvId) {
        HomeActivity.bAdvId = bAdvId;
    }

}

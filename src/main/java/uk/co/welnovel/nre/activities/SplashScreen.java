package uk.co.welnovel.nre.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

/**
 * Class which represents the splash screen activity, which is the initial of the
 * applications.
 */
public class SplashScreen extends Activity {

	/**
	 * The value for the duration of the splash screen.
	 */
	public static final int SPLASH_TIME = 3000;
	
	/**
	 * Flag indicating whether the splash screen has elapsed.
	 */
	private boolean splashPassed = false;
	
	/**
	 * Flag indicating whether the application's database has been initialised.
	 */
	private boolean dbInitialized = false;
	
	/**
	 * Flag indicating whether the splash screen delay has been cancelled.
	 */
	private boolean splashCancelled = false;
	
	/**
	 * Flag indicating whether the next activity has been started (from the main application 
	 * handler).
	 */
	private boolean activityStarted = false;
	
	/**
	 * The main application handler.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Constructor
	 */
	public SplashScreen() {

	}
	
    /**
     * Task to delay processing while the splash screen is displayed.
     */
    private Runnable splashDelay = new Runnable() { 
        @Override 
        public void run() { 
        	// goAheadTask is posted from three places: after the delay, on a touch, and when the
        	// database task ends. Whichever post finds every condition met does the launch.
        	splashPassed = true;
            mHandler.post(goAheadTask);
        } 
    }; 
	
	/**
	 * Task that puts a launch Intent on the queue of the main 
	 * application thread.
	 */
    private Runnable goAheadTask = new Runnable() { 
        @Override 
        public void run() { 
        	// If the database has been initialized, and either the splash screen delay has
        	// either elapsed or else it has been cancelled, then launch the next activity,
        	// and signal this method has been called once already and administer no further
        	// response if the listener is invoked again.
        	if (dbInitialized && (splashPassed || splashCancelled)) {
        		// Several posts can satisfy the condition, so this flag ensures
        		// TermsAndConditionActivity is started only once.
        		if (!activityStarted) {
        			activityStarted = true;
        			Intent i = new Intent(SplashScreen.this, TermsAndConditionActivity.class);
        			startActivity(i);
        			finish();
        		}
        	}
        } 
    }; 
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the theme before anything else
		setTheme(R.style.Theme_Default);
        Logger.i("NRE", "Welcome to NRE!");
        // Super call
		super.onCreate(savedInstanceState);
	    // Set main layout
		setContentView(R.layout.splash);

        // Try to obtain a theme
        new NREApp.getAppThemeFromService().execute();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Register the device for push messaging if no token is stored yet
		String registrationId = NREApp.getGcmTokenId();
		// isEmpty treats both null and "" as no token, and either triggers registration.
		if(StringUtils.isEmpty(registrationId)){
			Logger.v(SplashScreen.class.getSimpleName(), "Trying to register device with GCM...");
			NREApp.registerDeviceWithGCMServer(this);
		} else {
			Logger.v(SplashScreen.class.getSimpleName(), "GCM registrationId present");
		}
		
		// Trigger the initialization and processing of the database, then set
		// the delayed task runner for the splash screen
		new dbInitTask().execute(0);
		// The 3000 ms delay and the database task both start again on every onResume.
		mHandler.postDelayed(splashDelay, SPLASH_TIME); // Delay the application launch by a fixed amount of time
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts. A tap cancels the wait but still waits for the database.
		// Returning true consumes every touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			splashCancelled = true;
			mHandler.post(goAheadTask);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	
    /**
     * This class handles the initialization and processing of the application's database.
     */
    private class dbInitTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... p) {
	        /* Initialize the database with its stations. */	
			if(NREApp.getDatabase() == null){
				Logger.e(dbInitTask.class.getSimpleName(), "Exiting application");
				// This should never drop off here, but if it does then we have to exit,
				// as our database isn't active.
            	finish();
            	// TODO We may wish to ask the user to save any pending data here.
			}
			else{
            	dbInitialized = true; // We're done
			}
			return 0;
		}
		
		/**
		 * The launch check runs again once the task is done, because the delay or a tap may
		 * already have fired.
		 */
		@Override
		protected void onPostExecute(Integer p) {
	        // Re-run the launch check now that the database task has finished
            mHandler.post(goAheadTask);
		}
    }
	
}

/*
 * Hosts the widget settings screen while a home-screen widget is being configured, and reports the
 * outcome to the widget host. onCreate shows a WidgetSettingsFragment and reads the widget id from
 * the launching intent. Back cancels unless the fragment reports a station change. updateWidget,
 * which the fragment's button also calls, sets RESULT_OK, re-arms a repeating alarm for
 * WidgetService at the stored refresh rate, starts the service once and finishes.
 */
package uk.co.welnovel.nre.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.ActivityInTab;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class WidgetConfigActivity extends ActivityInTab {

	private int mAppWidgetId;

	public WidgetConfigActivity() {
		Logger.v(WidgetConfigActivity.class.getSimpleName(), "SettingsActivity();");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.tabbar_activity);
    	
    	// A new root fragment is added only when restoreRoot returns false, and its commit id is
    	// kept in rootBackStackEntryId.
    	if (!restoreRoot(savedInstanceState)) {
        	rootFragment = new WidgetSettingsFragment();
    	
        	FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    	
        	// Add this instance of WidgetSettingsFragment to the activity
            fragmentTransaction.replace(R.id.content, rootFragment, "rootFragment");
            fragmentTransaction.addToBackStack("rootFragment");
        
    		rootBackStackEntryId = fragmentTransaction.commit();
    	}
        
        Bundle extras = getIntent().getExtras();
        // With no extras mAppWidgetId keeps the field default of 0, and with extras but no id it
        // becomes INVALID_APPWIDGET_ID.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

	@Override
	public void onBackPressed() {
		//Update the widget if a station was changed, otherwise cancel
		
    	if (((WidgetSettingsFragment)rootFragment).isStationChanged()){
    		updateWidget();
    	} else {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_CANCELED, resultValue);
		}
        finish();
	}
	
	public void updateWidget(){
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);

		//Get the refresh value
		int refreshRate = NREApp.getAppContext().getSharedPreferences( "NrePrefsFile", MODE_PRIVATE ).getInt("pref_widget_refresh_rate", 30);
		Intent intent = new Intent(this, WidgetService.class);
		PendingIntent pending;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Android 12 requires the mutability of the pending intent to be specified
			pending = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_MUTABLE);
		} else pending = PendingIntent.getService(getApplicationContext(), 1, intent, 0);

		AlarmManager alarm = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		// Request code 1 and the same service intent match any earlier alarm, so the old schedule
		// is cleared before the new one is set.
		alarm.cancel(pending);
		// The first run is due at once, and ELAPSED_REALTIME alarms do not wake a sleeping device.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				refreshRate * 60 * 1000, pending);
		// Runs one update straight away instead of waiting for the alarm.
		startService(intent);
		
		finish();
	}

}

/*
 * Supports the settings screen by building the version label text and filling the server-selection
 * spinner. Both rely on isDebuggable, which is true only when the app is built debuggable and
 * ReleaseConfig enables debug info. applicationContext and versionTextView are static slots that
 * callers set; the version string and the spinner adapter read the context, and the selection
 * listener reads the TextView.
 */
package uk.co.welnovel.nre.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import uk.co.welnovel.nre.ReleaseConfig;
import uk.co.dravovo.google.R;

public final class SettingMenuFragmentHelper {
	
	/**
	 * An entry's position is the index passed to ReleaseConfig.setServerUsingIndex, so the order
	 * must match it.
	 */
	public static final String[] SERVER_LIST = new String[] {"Live Servers", "Staging Servers", "PFix Servers", "Integration Server" };  
	
	private static final String COMMIT_MESSAGE =" (debug) ";

	private static TextView versionTextView;

	private static Context applicationContext;
        
	private SettingMenuFragmentHelper() {}

	/**
	 * E.g. version name "1.2" gives "Version 1.2 (debug) " in debug mode and "Version 1.2"
	 * otherwise.
	 */
	public static String getVersionString(Activity activity)
	{
	        // append commit message to version string
	        if (isDebuggable(activity))
	        {
				return "Version " + 
			        	(Utils.getVersionName(applicationContext) + COMMIT_MESSAGE);
	        }
	        else
	        {
				return "Version " + 
						(Utils.getVersionName(applicationContext));
	        }
	}
	
	public static void setServerSelectionDropdown(View view, Activity activity) {

		Spinner serverSelection = (Spinner)view.findViewById(R.id.serverSelectionDropdown);
		
		if(serverSelection != null)
		{
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, SERVER_LIST);  
            serverSelection.setAdapter(spinnerArrayAdapter); 
            
            setDropDownSelection(serverSelection, activity);

            serverSelection.setOnItemSelectedListener(new ServerSelectionListItemSelectedListener(activity));
		}	
	}
	
	public static boolean isDebuggable(Activity activity)
	{
		boolean statusFlag = false;
		
		if(activity != null)
		{
			int flags = activity.getApplicationInfo().flags;
			// Masking keeps only the FLAG_DEBUGGABLE bit; a null activity yields false.
			flags &= ApplicationInfo.FLAG_DEBUGGABLE;
			if(flags != 0)
			{
				statusFlag = ReleaseConfig.isShowDebugInfo();
			}
		}
		
        return statusFlag;
	}
	
	/**
	 * When not debuggable, the spinner keeps its layout visibility and default selection.
	 */
	private static void setDropDownSelection(Spinner serverSelection, Activity activity) {
		
        if(isDebuggable(activity))
        {
            serverSelection.setSelection(ReleaseConfig.getServerIndex());
            serverSelection.setVisibility(View.VISIBLE);
        }
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(Context context) {
		SettingMenuFragmentHelper.applicationContext = context;
	}

	public static TextView getVersionTextView() {
		return versionTextView;
	}

	public static void setVersionTextView(TextView versionTextView) {
		SettingMenuFragmentHelper.versionTextView = versionTextView;
	}
}

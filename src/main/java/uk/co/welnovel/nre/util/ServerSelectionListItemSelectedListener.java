/*
 * Reacts to a choice in the server dropdown by storing the chosen index in ReleaseConfig, then
 * refreshes the version label held by SettingMenuFragmentHelper, if one is set.
 */
package uk.co.welnovel.nre.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import uk.co.welnovel.nre.ReleaseConfig;

public class ServerSelectionListItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private Activity activity;
	
	public ServerSelectionListItemSelectedListener(Activity activity)
	{
		this.activity = activity;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		// pos is an index into SERVER_LIST, e.g. 1 for "Staging Servers".
		ReleaseConfig.setServerUsingIndex(pos);        
		
        if(SettingMenuFragmentHelper.getVersionTextView() != null)
        {
        	SettingMenuFragmentHelper.getVersionTextView().setText(SettingMenuFragmentHelper.getVersionString(this.activity));
        }
	}

    public void onNothingSelected(AdapterView<?> parent) {
      // Do nothing.
    }
}

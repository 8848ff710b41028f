/*
 * Tab activity whose root screen is SettingsAlertsFragment. The constructor registers the instance
 * with HomeActivity. onCreate installs the root only on a fresh start and otherwise relies on
 * restoreRoot to recover it.
 */
package uk.co.welnovel.nre.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.SettingsAlertsFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class AlertMeActivity extends ActivityInTab
{
    public AlertMeActivity()
    {
        super();
        
        String methodTag = "AlertMeActivity();";
        Logger.v(AlertMeActivity.class.getSimpleName(), methodTag);
        HomeActivity.setAlertMeActivity(this);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(NREApp.getAppTheme());
        
        String methodTag = "onCreate();";
        Logger.v(AlertMeActivity.class.getSimpleName(), methodTag);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbar_activity);

        FragmentManager fm = getSupportFragmentManager();
        // After a restore, the fragment manager has already rebuilt the root and back stack, so
        // returning here prevents a second root.
        if (restoreRoot(savedInstanceState))
        {
            return;
        }
        rootFragment = new SettingsAlertsFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The "rootFragment" tag is what restoreRoot searches for. The id returned by commit is
        // the entry clearBackstackToRoot pops back to.
        fragmentTransaction.replace(R.id.content, rootFragment, "rootFragment");
        fragmentTransaction.addToBackStack("rootFragment");
        rootBackStackEntryId = fragmentTransaction.commit();
    }
    

    public void onStart()
    {
        super.onStart();
    }

    public void onResume()
    {
        String methodTag = "onResume();";
        Logger.v(AlertMeActivity.class.getSimpleName(), methodTag);
        super.onResume();
    }

    public void onPause()
    {
        String methodTag = "onPause();";
        Logger.v(AlertMeActivity.class.getSimpleName(), methodTag);
        super.onPause();
    }
}

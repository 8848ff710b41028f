/*
 * Tab activity whose root screen is CyclingFragment, built on ActivityInTab's fragment stack. The
 * constructor registers the instance with HomeActivity. onCreate adds the root unless saved state
 * restored it, and it sends a cycling click event to Firebase. The activity also acts as the
 * search-station listener and opens the station list for a result.
 */
package uk.co.welnovel.nre.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.CyclingFragment;
import uk.co.welnovel.nre.fragments.FirebaseHelper;
import uk.co.welnovel.nre.listeners.SearchStationClickListener;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class CyclingActivity extends ActivityInTab implements SearchStationClickListener
{
    public CyclingActivity()
    {
        super();
        
        String methodTag = "CyclingActivity();";
        Logger.v(CyclingActivity.class.getSimpleName(), methodTag);
        HomeActivity.setCyclingActivity(this);
        
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(NREApp.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbar_activity);

        // On a restore, the recovered root and back stack are used as they are. Otherwise a fresh
        // root is added and its entry id recorded for clearBackstackToRoot.
        if (!restoreRoot(savedInstanceState))
        {
            rootFragment = new CyclingFragment();
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content, rootFragment, "rootFragment");
            fragmentTransaction.addToBackStack("rootFragment");
            rootBackStackEntryId = fragmentTransaction.commit();
        }
        // The event fires on every creation, restored or not. onResume sends it again, so a fresh
        // launch sends it from both callbacks.
        FirebaseHelper.getInstance().sendClickCyclingEvent();

    }
    

    public void onStart()
    {
        super.onStart();
    }

    public void onResume()
    {
        FirebaseHelper.getInstance().sendClickCyclingEvent();
        String methodTag = "onResume();";
        Logger.v(CyclingActivity.class.getSimpleName(), methodTag);
        super.onResume();
    }

    public void onPause()
    {
        String methodTag = "onPause();";
        Logger.v(CyclingActivity.class.getSimpleName(), methodTag);
        super.onPause();
    }
    
    /**
     * StationsActivity is not the in-tab picker class, so ActivityInTab passes this intent to the
     * platform. When request code 12 comes back, onActivityResult hands it to the fragment
     * currently on top.
     */
    @Override
    public void onSearchStationClicked()
    {
        // Request code for the station search result
        startActivityForResult(new Intent(this, StationsActivity.class), 12);
    }
}

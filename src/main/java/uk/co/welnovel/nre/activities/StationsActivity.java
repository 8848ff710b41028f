package uk.co.welnovel.nre.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.StationsSearchFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

/**
 * Class which represents a single 'tab' in the application.
 */
public class StationsActivity extends ActivityInTab {

	/**
	 * Constructor
	 */
	public StationsActivity() {
		Logger.v(StationsActivity.class.getSimpleName(), "StationsActivity();");
		// Registered with HomeActivity on construction so the other tabs can reach it.
		HomeActivity.setStationsActivity(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Set the theme before anything else
		this.setTheme(NREApp.getAppTheme());
		// Super call
		super.onCreate(savedInstanceState);
		// Set the source for the UI of the activity
		setContentView(R.layout.tabbar_activity);
		// Start the lifecycle fragment
		if (!restoreRoot(savedInstanceState)) {
			rootFragment = new StationsSearchFragment();
	        FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content, rootFragment, "rootFragment");
	        ft.addToBackStack("rootFragment");
			// The root is added to the back stack under "rootFragment", and its commit id is kept in
			// rootBackStackEntryId.
			rootBackStackEntryId = ft.commit();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		Logger.v(StationsActivity.class.getSimpleName(), "onResume();");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		Logger.v(StationsActivity.class.getSimpleName(), "onPause();");
	}
}

package uk.co.welnovel.nre.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.TFLFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

/**
 * Class which represents a single 'tab' in the application.
 */
public class TFLActivity extends ActivityInTab {

	/**
	 * Constructor
	 */
	public TFLActivity() {
		// Unlike the other tabs, this constructor does not register the instance with
		// HomeActivity.
		Logger.v(TFLActivity.class.getSimpleName(), "TFLActivity();");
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
			rootFragment = new TFLFragment();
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
	public void onResume() {
		// Logging happens before super.onResume here, unlike most other tabs.
		Logger.v(TFLActivity.class.getSimpleName(), "onResume();");
		super.onResume();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		Logger.v(TFLActivity.class.getSimpleName(), "onPause();");
		super.onPause();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
}

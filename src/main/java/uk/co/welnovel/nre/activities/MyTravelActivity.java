/*
 * Runs the My Travel tab. On creation it applies the app theme and registers itself with
 * HomeActivity. It then shows a MyTravelFragment as the root of the tab's fragment stack, unless
 * restoreRoot recovers one from saved state. A back-stack listener refreshes that root whenever
 * navigation returns to it, and each resume clears the ServiceDetailsFragment back flag and asks
 * ForeSee whether a survey is due.
 */
package uk.co.welnovel.nre.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitetia.sdk.ForeSee;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.AtocFragment;
import uk.co.welnovel.nre.fragments.MyTravelFragment;
import uk.co.welnovel.nre.fragments.ServiceDetailsFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

/**
 * Class which represents a single 'tab' in the application.
 */
public class MyTravelActivity extends ActivityInTab {

	/**
	 * Constructor
	 */
	public MyTravelActivity() {
		
	}

	/**
	 * {@inheritDoc}
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Set the theme before anything else
		this.setTheme(NREApp.getAppTheme());
		Logger.v(MyTravelActivity.class.getSimpleName(), "onCreate();");
		// This registration comes before super.onCreate, so code that reaches this tab through
		// HomeActivity finds this instance; SettingsActivity's reset, for example, clears this
		// stack and cold-starts its root.
		HomeActivity.setMyTravelActivity(this);
		// Super call
		super.onCreate(savedInstanceState);
		// Set the source for the UI of the activity
		setContentView(R.layout.tabbar_activity);

		// Start the lifecycle fragment
		if (!restoreRoot(savedInstanceState)) {
			rootFragment = new MyTravelFragment();
	        FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content, rootFragment, "rootFragment");
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        ft.addToBackStack("rootFragment");
			// The transaction was added to the back stack, so commit() returns its back-stack
			// entry id, which is kept as the root's entry.
			rootBackStackEntryId = ft.commit();
		}

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				// Refresh the root fragment when navigation returns to it
				AtocFragment currentFragment = (AtocFragment) getCurrentFragment();
				// Identity check: the listener fires on every back-stack change but acts only when
				// the top fragment is this same root instance.
				if (currentFragment == rootFragment) {
					rootFragment.onResume();
				}
			}
		});
	}
	
	/**
	 * The cast relies on the root being the MyTravelFragment created in onCreate.
	 */
	public void callRefreshAd() {
		((MyTravelFragment)rootFragment).callRefreshAd();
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
		Logger.v(MyTravelActivity.class.getSimpleName(), "onResume();");
		
		ServiceDetailsFragment.setKillAppOnBack(false);
		checkForeseeEligibleForSurveySafely();
	}

	private void checkForeseeEligibleForSurveySafely() {
		try{
			// An exception thrown by the survey check is caught and ignored, so it does not stop
			// the tab from resuming.
			ForeSee.checkIfEligibleForSurvey();
		} catch (Exception e){
			//do nothing
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
}

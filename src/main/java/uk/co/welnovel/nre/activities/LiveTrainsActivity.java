/*
 * Hosts the live trains tab with a LiveTrainsFragment as its root. The constructor registers the
 * instance with HomeActivity, and onCreate restores or creates the root. A back-stack listener
 * lets the root refresh itself when it becomes visible again.
 */
package uk.co.welnovel.nre.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.LiveTrainsFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class LiveTrainsActivity extends ActivityInTab
{
	public LiveTrainsActivity()
	{
		Logger.v(LiveTrainsActivity.class.getSimpleName(), "LiveTrainsActivity();");
		HomeActivity.setLiveTrainsActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(NREApp.getAppTheme());
		Logger.v(LiveTrainsActivity.class.getSimpleName(), "onCreate();");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbar_activity);

		if (!restoreRoot(savedInstanceState))
		{
			rootFragment = new LiveTrainsFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content, rootFragment, "rootFragment");
			ft.addToBackStack("rootFragment");
			rootBackStackEntryId = ft.commit();
		}
		// Added after the root transaction is committed.
		getSupportFragmentManager().addOnBackStackChangedListener(obscl);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger.v(LiveTrainsActivity.class.getSimpleName(), "onResume();");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Logger.v(LiveTrainsActivity.class.getSimpleName(), "onPause();");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	FragmentManager.OnBackStackChangedListener obscl = new FragmentManager.OnBackStackChangedListener()
	{
		@Override
		public void onBackStackChanged()
		{
			// A back-stack change that leaves the root visible, such as popping a fragment shown
			// over it, calls onFragmentResume. The instanceof check is also false for a null root.
			if (rootFragment instanceof LiveTrainsFragment && rootFragment.isVisible())
			{
				((LiveTrainsFragment) rootFragment).onFragmentResume();
			}
		}
	};
}

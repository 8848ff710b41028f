/*
 * Hosts the favourites settings menu as the root fragment of a tab. The constructor registers the
 * instance with HomeActivity. onCreate applies the app theme before super.onCreate, then either
 * restores the root through restoreRoot or creates a new menu fragment.
 */
package uk.co.welnovel.nre.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.SettingsFavouritesMenuFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class FavouritesActivity extends ActivityInTab
{
	public FavouritesActivity()
	{
		Logger.v(FavouritesActivity.class.getSimpleName(), "FavouritesActivity();");
		HomeActivity.setFavouritesActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(NREApp.getAppTheme());
		Logger.v(FavouritesActivity.class.getSimpleName(), "onCreate();");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbar_activity);

		// On a fresh start the root is committed onto the back stack under "rootFragment", and the
		// id returned by commit is kept in rootBackStackEntryId.
		if (!restoreRoot(savedInstanceState))
		{
			rootFragment = new SettingsFavouritesMenuFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content, rootFragment, "rootFragment");
			ft.addToBackStack("rootFragment");
			rootBackStackEntryId = ft.commit();
		}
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
		Logger.v(FavouritesActivity.class.getSimpleName(), "onResume();");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Logger.v(FavouritesActivity.class.getSimpleName(), "onPause();");
	}
}

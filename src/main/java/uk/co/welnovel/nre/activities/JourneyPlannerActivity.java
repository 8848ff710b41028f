/*
 * Hosts the journey planner tab, with a JourneyPlannerFragment as root and other fragments stacked
 * above it. The constructor registers the instance with HomeActivity, and onCreate registers a
 * back-stack listener and then restores or creates the root. The listener and the buy-now,
 * other-services and device handlers all cast rootFragment to JourneyPlannerFragment. They work
 * through its fares object to show or hide the ticket, basket and buy-now controls.
 */
package uk.co.welnovel.nre.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.ExtendedJourneyPlannerFragment;
import uk.co.welnovel.nre.fragments.JourneyPlannerFares;
import uk.co.welnovel.nre.fragments.JourneyPlannerFragment;
import uk.co.welnovel.nre.fragments.ServiceDetailsFragment;
import uk.co.welnovel.nre.listeners.BuyNowClickListener;
import uk.co.welnovel.nre.listeners.OtherServicesClickListener;
import uk.co.welnovel.nre.model.ExtendedJourneyPlanner;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.Utils;
import uk.co.dravovo.google.R;

public class JourneyPlannerActivity extends ActivityInTab implements BuyNowClickListener, OtherServicesClickListener
{
	/**
	 * Static, so one object is shared by every instance of this activity and returned by getFares.
	 */
	private static JourneyPlannerFares fares = new JourneyPlannerFares();

	public JourneyPlannerActivity()
	{
		Logger.v(JourneyPlannerActivity.class.getSimpleName(), "JourneyPlannerActivity();");
		HomeActivity.setJourneyPlannerActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(NREApp.getAppTheme());
		Logger.v(JourneyPlannerActivity.class.getSimpleName(), "onCreate();");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbar_activity_journeyplanner);

		// Registered before the root transaction, so adding the root to the back stack also
		// reaches the listener.
		getSupportFragmentManager().addOnBackStackChangedListener(obscl);
		if (!restoreRoot(savedInstanceState))
		{
			rootFragment = new JourneyPlannerFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ft.replace(R.id.content, rootFragment, "rootFragment");
			ft.addToBackStack("rootFragment");
			rootBackStackEntryId = ft.commit();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger.v(JourneyPlannerActivity.class.getSimpleName(), "onResume();");
		// Each time this tab resumes, the ServiceDetailsFragment kill-on-back flag is reset to
		// false.
		ServiceDetailsFragment.setKillAppOnBack(false);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Keeps the latest intent, so later getIntent calls see it instead of the one that started
		// the activity.
		this.setIntent(intent);
	}

	FragmentManager.OnBackStackChangedListener obscl = new FragmentManager.OnBackStackChangedListener()
	{
		@Override
		public void onBackStackChanged()
		{
			// When the root shows again its header title is refreshed. While another fragment
			// covers it, the fares ticket button is hidden if fares exist.
			if (rootFragment.isVisible())
			{
				((JourneyPlannerFragment) JourneyPlannerActivity.this.rootFragment).setProperHeaderTitle();
			}
			else
			{
				if (((JourneyPlannerFragment) rootFragment).getFares() != null)
				{
					((JourneyPlannerFragment) rootFragment).getFares().hideTicketsButton();
				}
			}
		}
	};

	public static JourneyPlannerFares getFares()
	{
		return fares;
	}

	@Override
	public void onBuyNowClicked()
	{
		((JourneyPlannerFragment) rootFragment).getFares().handleBuyNowButton(this);
	}

	@Override
	public void onOtherServicesClicked(ExtendedJourneyPlanner extendedJourneyPlanner)
	{
		ExtendedJourneyPlannerFragment efragment = ExtendedJourneyPlannerFragment.newInstance(extendedJourneyPlanner);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The extended planner is added over the root and the root is hidden rather than replaced,
		// so the root keeps its state. The transaction goes on the back stack without a name, so
		// back removes it and shows the root again.
		ft.add(R.id.content, efragment, "Extended Journey Planner Fragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.hide(rootFragment);
		ft.commit();

		((JourneyPlannerFragment) rootFragment).getFares().hideBasketView();
	}

	public void fixBrokenSamsungDevice()
	{
		// Only devices matching Utils.isDeviceSamsungWithSDK19AndAbove are handled; on other
		// devices nothing happens.
		if(Utils.isDeviceSamsungWithSDK19AndAbove())
		{
			JourneyPlannerFragment rootFragment = (JourneyPlannerFragment)this.rootFragment;
			if (rootFragment.getFares() != null)
			{
				// re-attach the journey planner fragment to the fares
				rootFragment.getFares().setJourneyPlannerFragment(rootFragment);
			}
		}
	}
}

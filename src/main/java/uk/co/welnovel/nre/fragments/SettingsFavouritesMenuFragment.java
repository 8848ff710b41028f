/*
 * Top-level favourites settings menu. Each of its three rows replaces the R.id.content fragment
 * with the stations, journeys or live-trains settings screen and adds the change to the back
 * stack, so popping the stack, as the live-trains Cancel button does, returns to this menu.
 * Pressing back on the menu itself leaves for the My Travel screen.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class SettingsFavouritesMenuFragment extends AtocFragment {
	/**
	 * Stores index 0 in the arguments. getShownIndex reads it back with a default of 0, and it
	 * needs arguments to have been set, as newInstance does, because getArguments() returns null
	 * otherwise.
	 */
	public static SettingsFavouritesMenuFragment newInstance() {
		SettingsFavouritesMenuFragment f = new SettingsFavouritesMenuFragment();
		Bundle args = new Bundle();
		args.putInt("index", 0);
		f.setArguments(args);
		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		
		View v = inflater.inflate(R.layout.settings_favourites, container, false);
		setHeaderTitle(R.string.favourites);

		v.findViewById(R.id.menu_favourite_stations).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newFragment = new SettingsFavouriteStationsFragment();
				// Adding the transaction to the back stack before commit lets back, or
				// popBackStack, restore this menu.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.content, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		
		v.findViewById(R.id.menu_favourite_journeys).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newFragment = new SettingsFavouriteJourneysFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.content, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		
		v.findViewById(R.id.menu_favourite_live_trains).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newFragment = new SettingsFavouriteLiveTrainsFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.content, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() {
		Logger.v(SettingsFavouritesMenuFragment.class.getSimpleName(), "onBackPressed();");
		
		// When a HomeActivity instance exists, the My Travel tab is selected within it; otherwise
		// MyTravelActivity is started as a new screen.
		HomeActivity homeActivity = HomeActivity.getInstance();
		if (homeActivity != null) {
			homeActivity.clickMyTravelTab(getView());
		} else {
			Intent intent = new Intent(getApplicationContext(), MyTravelActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public Map<String, String> getExtraValues() {
		// Returns a new empty map on each call; this screen adds no extra values.
		Map<String, String> extras = new HashMap<String, String>();
		return extras;
	}

	/**
	 * Ad unit identifier used for this screen's adverts.
	 */
	@Override
	public String getAdUnitId() {
		return "/00000000/placeholder/settings";
	}
}

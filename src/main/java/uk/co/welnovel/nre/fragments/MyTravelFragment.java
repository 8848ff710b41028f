package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.activities.LiveTrainsActivity;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.MyJourneysListAdapter;
import uk.co.welnovel.nre.data.MyLiveTrainsListAdapter;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.Station;
import uk.co.dravovo.google.R;

/**
 * Root of the My Travel tab: the alert message box, "Get me home now", the saved and recent
 * journeys and live train boards, and the My Travel settings. A row opens its journey in the
 * journey planner tab or its board in the live trains tab.
 */
public class MyTravelFragment extends AtocFragment {

	private ListView journeysList;
	private ListView liveTrainsList;
	private Journey[] journeys = new Journey[] {};
	private Board[] boards = new Board[] {};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		myView = inflater.inflate(R.layout.mytravel, container, false);
		setHeaderTitle(R.string.my_travel);

		myView.findViewById(R.id.alertMeBox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivityInTab().navigateTo(MyTravelFragment.this, new AlertMeFragment());
			}
		});

		myView.findViewById(R.id.getHomeNowButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGetHomeNowClick();
			}
		});

		myView.findViewById(R.id.myTravelSettingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivityInTab().navigateTo(MyTravelFragment.this, new SettingsMyTravelFragment());
			}
		});

		journeysList = (ListView) myView.findViewById(R.id.myJourneysList);
		journeysList.setEmptyView(myView.findViewById(R.id.myJourneysEmpty));
		journeysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A saved journey's time is usually past, so the planner moves it to now.
				Intent intent = new Intent(getApplicationContext(), JourneyPlannerActivity.class);
				intent.putExtra("inputJourney", journeys[position]);
				intent.putExtra("ifPastSetTimeNow", true);
				startActivity(intent);
			}
		});

		liveTrainsList = (ListView) myView.findViewById(R.id.myLiveTrainsList);
		liveTrainsList.setEmptyView(myView.findViewById(R.id.myLiveTrainsEmpty));
		liveTrainsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), LiveTrainsActivity.class);
				intent.putExtra("inputBoard", boards[position]);
				intent.putExtra("showBoard", true);
				startActivity(intent);
			}
		});
		return myView;
	}

	/**
	 * Also called by MyTravelActivity when navigation returns to this fragment, so the lists show
	 * what the other screens saved meanwhile. An alert message notification opens the inbox.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (myView == null) {
			return;
		}
		if (!isHidden()) {
			setHeaderTitle(R.string.my_travel);
		}
		showAlertMeBox();
		showLists();

		Intent intent = getActivity().getIntent();
		if (intent != null && intent.getBooleanExtra("startAlertMe", false)) {
			intent.removeExtra("startAlertMe");
			getActivityInTab().clearBackstackToRoot();
			getActivityInTab().navigateTo(this, new AlertMeFragment());
		}
	}

	/**
	 * Shows the number of alert messages of the last day, or hides the box when there are none.
	 */
	public void showAlertMeBox() {
		NREDatabase db = NREApp.getDatabase();
		if (myView == null || db == null) {
			return;
		}
		db.clearExpiredAlertMessages();
		int count = db.countCloudMessages();
		TextView text = (TextView) myView.findViewById(R.id.alertMeText);
		text.setText(getString(R.string.mytravel_alert_messages, count));
		myView.findViewById(R.id.alertMeBox).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Favourite and recent journeys and boards. The database lists favourites (and home and work
	 * boards) first; unless the My Travel setting asks for that, recent ones come first.
	 */
	private void showLists() {
		NREDatabase db = NREApp.getDatabase();
		if (db == null) {
			return;
		}
		boolean favouritesFirst = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE)
				.getBoolean("pref_show_favourites_first_in_list", false);

		journeys = db.getJourneys(false);
		boards = db.getStationsSavedAsBoards(false);
		if (!favouritesFirst) {
			// Stable sorts: each group keeps the database's order.
			Arrays.sort(journeys, (a, b) -> Boolean.compare(a.isFavourite(), b.isFavourite()));
			Arrays.sort(boards, (a, b) -> Boolean.compare(isSaved(a), isSaved(b)));
		}
		journeysList.setAdapter(new MyJourneysListAdapter(getActivity(), R.layout.mytravel_myjourney_listrow, journeys));
		liveTrainsList.setAdapter(new MyLiveTrainsListAdapter(getActivity(), R.layout.mytravel_mylivetrains_listrow, boards, null));
		NREApp.setListViewHeightBasedOnChildren(journeysList);
		NREApp.setListViewHeightBasedOnChildren(liveTrainsList);
	}

	private static boolean isSaved(Board board) {
		Station s = board.getStationBoard();
		return s.isHome() || s.isWork() || s.isFavouriteLiveTrain();
	}

	/**
	 * Journeys home start from the nearest stations, so a home station must be set first.
	 */
	private void onGetHomeNowClick() {
		Station homeStation = NREApp.getDatabase().getHomeStation();
		if (homeStation == null) {
			getActivityInTab().showErrorDialog(getString(R.string.mytravel_no_home_station_title),
					getString(R.string.mytravel_no_home_station));
			return;
		}
		GetHomeNowFragment fragment = new GetHomeNowFragment();
		Bundle args = new Bundle();
		args.putSerializable("homeStation", homeStation);
		fragment.setArguments(args);
		getActivityInTab().navigateTo(this, fragment);
	}

	/**
	 * Loads the advert again, e.g. once the advertising id is known; not while another screen of
	 * the tab is shown.
	 */
	public void callRefreshAd() {
		if (isAdded() && !isHidden()) {
			restoreHeaderTitleAndSetAd(getAdUnitId());
		}
	}

	@Override
	public Map<String, String> getExtraValues() {
		return new HashMap<String, String>();
	}

	@Override
	public String getAdUnitId() {
		return "/7369/nreandroid/mytravel";
	}
}

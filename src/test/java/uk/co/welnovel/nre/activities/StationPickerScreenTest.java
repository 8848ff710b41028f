package uk.co.welnovel.nre.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravovo.google.R;

/** Station picks from the Stations, Live trains, Favourites and Journeys tabs, each saved as the kind it is. */
@RunWith(RobolectricTestRunner.class)
public class StationPickerScreenTest extends FromStart {

	/** Types the search into the open picker and picks the row. */
	private static void pick(HomeActivity home, String search, String row) throws Exception {
		((EditText) screen(home).findViewById(R.id.stationSearchEditText)).setText(search);
		idle(1000);
		press(screen(home), row);
		idle(1000);
	}

	@Test
	public void picksInStationsAndLiveTrainsAreRecentNotBoards() throws Exception {
		HomeActivity home = startHome(false);
		tab(home, R.id.liveTrainsTabButton);
		screen(home).findViewById(R.id.livetrains_stationBoard).performClick();
		idle(1000);
		pick(home, "London K", "London Kings Cross");
		// A board not yet viewed is no board of My Travel.
		tab(home, R.id.myTravelTabButton);
		assertFalse(texts(screen(home)).contains("London Kings Cross"));

		tab(home, R.id.stationsTabButton);
		pick(home, "Manch", "Manchester Piccadilly [MAN]");
		assertTrue(texts(screen(home)).contains("Station details"));
		home.getCurrentActivity().onBackPressed();
		idle(1000);
		press(screen(home), "Recent");
		List<String> recent = texts(screen(home));
		assertTrue(recent.toString(), recent.containsAll(List.of("Manchester Piccadilly [MAN]", "London Kings Cross")));
	}

	@Test
	public void aRefusedFavouriteAndAViaStationAreNoFavourites() throws Exception {
		HomeActivity home = startHome(false);
		tab(home, R.id.favouritesTabButton);
		press(screen(home), "Favourite stations");
		screen(home).findViewById(R.id.settings_home_station).performClick();
		idle(1000);
		pick(home, "London K", "London Kings Cross");
		screen(home).findViewById(R.id.settings_favourite1).performClick();
		idle(1000);
		pick(home, "London K", "London Kings Cross");
		answerDialog(false, "Favourite stations");

		tab(home, R.id.journeyPlannerTabButton);
		press(screen(home), "Advanced options");
		screen(home).findViewById(R.id.stationAdvancedEditText).performClick();
		idle(1000);
		pick(home, "Manch", "Manchester Piccadilly [MAN]");

		tab(home, R.id.favouritesTabButton);
		assertEquals(List.of("Favourite stations", "Home", "London Kings Cross", "Work", "None selected",
				"Favourite stations", "None selected"), texts(screen(home)));
	}
}

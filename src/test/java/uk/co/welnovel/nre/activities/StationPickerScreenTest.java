/*
 * Each test starts at the home screen with startHome(false), then moves between tabs and fills
 * station fields by typing a prefix and choosing one listed entry. Each check reads the visible
 * texts of the current screen. The first test checks that a station viewed as a live board is
 * listed once on My Travel, and that the Stations tab's Recent list holds both stations picked.
 * The second checks that a refused favourite and a via station in the journey planner leave only
 * the home station on the Favourites tab.
 */
package uk.co.welnovel.nre.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravovo.google.R;

/** Station picks from the Stations, Live trains, Favourites and Journeys tabs, each saved as the kind it is. */
@RunWith(RobolectricTestRunner.class)
public class StationPickerScreenTest extends FromStart {

	@Test
	public void picksInStationsAndLiveTrainsAreRecentNotBoards() throws Exception {
		HomeActivity home = startHome(false);
		tab(home, R.id.liveTrainsTabButton);
		pick(home, R.id.livetrains_stationBoard, "London K", "London Kings Cross [KGX]");
		go(home, "Go");
		// The board viewed is listed once on My Travel.
		tab(home, R.id.myTravelTabButton);
		// Collections.frequency counts exact matches, so a second copy of the board would give 2;
		// the text carries no "[KGX]" code, unlike the picker's entries.
		assertEquals(1, Collections.frequency(texts(screen(home)), "London Kings Cross"));

		tab(home, R.id.stationsTabButton);
		pick(home, R.id.stationSearchEditText, "Manch", "Manchester Piccadilly [MAN]");
		assertTrue(texts(screen(home)).contains("Station details"));
		home.getCurrentActivity().onBackPressed();
		idle(1000);
		press(screen(home), "Recent");
		List<String> recent = texts(screen(home));
		// containsAll ignores order and any other entries, so only the presence of both picks is
		// checked.
		assertTrue(recent.toString(), recent.containsAll(List.of("Manchester Piccadilly [MAN]", "London Kings Cross [KGX]")));
	}

	@Test
	public void aRefusedFavouriteAndAViaStationAreNoFavourites() throws Exception {
		HomeActivity home = startHome(false);
		tab(home, R.id.favouritesTabButton);
		press(screen(home), "Favourite stations");
		pick(home, R.id.settings_home_station, "London K", "London Kings Cross [KGX]");
		pick(home, R.id.settings_favourite1, "London K", "London Kings Cross [KGX]");
		answerDialog(false, "Favourite stations");

		tab(home, R.id.journeyPlannerTabButton);
		press(screen(home), "Advanced options");
		pick(home, R.id.stationAdvancedEditText, "Manch", "Manchester Piccadilly [MAN]");

		tab(home, R.id.favouritesTabButton);
		// Equality of the whole list checks order and count. Home shows King's Cross, while Work
		// and the favourite slot stay "None selected", so neither the refused pick nor Manchester
		// became a favourite.
		assertEquals(List.of("Favourite stations", "Home", "London Kings Cross", "Work", "None selected",
				"Favourite stations", "None selected"), texts(screen(home)));
	}
}

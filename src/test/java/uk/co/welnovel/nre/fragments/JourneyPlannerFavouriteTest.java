package uk.co.welnovel.nre.fragments;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerFavouriteTest extends FromStart {

	/**
	 * Plans on a new Journeys form, ticking "Favourite journey" first if asked; what the results
	 * show. Each end is given as its row in the station picker, "Name [CRS]", and found by its name.
	 */
	static List<String> plan(HomeActivity home, String from, String to, boolean favourite) throws Exception {
		// The tab shows what it last showed; pressed again while shown it starts a new form.
		tab(home, R.id.journeyPlannerTabButton);
		tab(home, R.id.journeyPlannerTabButton);
		pick(home, R.id.stationFrom, from.replaceAll(" \\[.*", ""), from);
		pick(home, R.id.stationTo, to.replaceAll(" \\[.*", ""), to);
		if (favourite) {
			press(screen(home), "Favourite journey");
		}
		return go(home, "Go");
	}

	/** Each journey planned with "Favourite journey" ticked on a new form is kept as a favourite. */
	@Test
	public void eachNewJourneyTickedIsAFavourite() throws Exception {
		HomeActivity home = startHome(false);
		plan(home, "London Euston [EUS]", "Manchester Piccadilly [MAN]", true);
		plan(home, "Bath Spa [BTH]", "Bristol Temple Meads [BRI]", true);
		tab(home, R.id.favouritesTabButton);
		press(screen(home), "Favourite journeys");
		List<String> favourites = texts(screen(home));
		assertTrue(favourites.toString(), favourites.contains("London Euston to Manchester Piccadilly"));
		assertTrue(favourites.toString(), favourites.contains("Bath Spa to Bristol Temple Meads"));
	}
}

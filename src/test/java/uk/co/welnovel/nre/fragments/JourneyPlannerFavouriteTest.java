/*
 * Plans two journeys from a freshly started app, each with the favourite tick passed as true to
 * the inherited plan helper. It then opens Favourites and its Favourite journeys list and checks
 * that both journeys appear.
 */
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

	/** Each journey planned with "Favourite journey" ticked on a new form is kept as a favourite. */
	@Test
	public void eachNewJourneyTickedIsAFavourite() throws Exception {
		HomeActivity home = startHome(false);
		plan(home, "London Euston [EUS]", "Manchester Piccadilly [MAN]", true);
		plan(home, "Bath Spa [BTH]", "Bristol Temple Meads [BRI]", true);
		tab(home, R.id.favouritesTabButton);
		press(screen(home), "Favourite journeys");
		// texts gathers every string shown on the screen, and contains needs an exact match, so
		// each favourite row must read station name to station name, without the codes in
		// brackets.
		List<String> favourites = texts(screen(home));
		assertTrue(favourites.toString(), favourites.contains("London Euston to Manchester Piccadilly"));
		assertTrue(favourites.toString(), favourites.contains("Bath Spa to Bristol Temple Meads"));
	}
}

package uk.co.welnovel.nre.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;

/** A station's cycle hire: its details' PlusBike page and the cycle facilities of a journey's stations. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailsScreenTest extends FromStart {

	/** Opens the picker with the view of the id, types the search into it and picks the row. */
	/** The text of the PlusBike page of the station's details. */
	private static String plusBikePage(HomeActivity home, String search, String row) throws Exception {
		tab(home, R.id.stationsTabButton);
		pick(home, R.id.stationSearchEditText, search, row);
		// Once loaded, the details can be asked for again.
		assertTrue(texts(screen(home)).contains("Update station information"));
		press(screen(home), "Bicycle Hire - PlusBike");
		String page = shadowOf((WebView) screen(home).findViewById(R.id.webView_station_info_details)).getLastLoadDataWithBaseURL().data;
		home.getCurrentActivity().onBackPressed();
		idle(1000);
		home.getCurrentActivity().onBackPressed();
		return page;
	}

	@Test
	public void cycleHireShowsOnThePlusBikePageAndInCycleFacilities() throws Exception {
		HomeActivity home = startHome(false);
		assertEquals("<p>Cycle hire from the cycle hub on Fairfield Street, members only at night.</p>",
				plusBikePage(home, "Manch", "Manchester Piccadilly [MAN]"));
		assertEquals("", plusBikePage(home, "Birm", "Birmingham New Street [BHM]"));

		// A journey's details open the cycle facilities of both its stations.
		plan(home, "Manchester Piccadilly [MAN]", "Birmingham New Street [BHM]", false);
		press(screen(home), "Manchester Piccadilly");
		press(screen(home), "Cycle facilities at stations");
		ListView list = (ListView) screen(home).findViewById(R.id.plus_bile_list);
		assertEquals(List.of("Manchester Piccadilly", "Cycle hire", "Yes", "Cycle hire from the cycle hub", "Cycle parking", "Yes",
				"200 spaces Cycle parking location - Cycle hub, Fairfield Street Members only at night"), texts(list.getAdapter().getView(0, null, list)));
		assertEquals(List.of("Birmingham New Street", "Cycle hire", "No", "Cycle parking", "Yes",
				"96 spaces Cycle parking location - Station Street entrance"), texts(list.getAdapter().getView(1, null, list)));
	}
}

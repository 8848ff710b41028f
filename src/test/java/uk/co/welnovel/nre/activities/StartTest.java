package uk.co.welnovel.nre.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.NREDatabase;

/**
 * The start of the program, as a user starts it here: with the stand-in server running, the
 * manifest's launcher activity, then each activity the program starts in turn (the user accepts the
 * terms), to the home screen and each of its tabs. Prints which activity shows each screen and
 * its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends FromStart {

	@Test
	public void launcherReachesHomeAndItsTabs() throws Exception {
		HomeActivity home = startHome(true);
		assertNull("a notice at start", ShadowDialog.getLatestDialog());
		printStarted(home);
		print(true, "HomeActivity, tab bar", home.findViewById(android.R.id.tabs));
		printTab(home);

		// King's Cross as home station, saved as the favourite stations setting saves a picked one.
		NREDatabase db = NREApp.getDatabase();
		db.saveStation(db.getStationFromCRS("KGX"), null, 1, -1);
		int[] tabs = {R.id.liveTrainsTabButton, R.id.journeyPlannerTabButton, R.id.settingsTabButton,
				R.id.stationsTabButton, R.id.favouritesTabButton, R.id.alertMeTabButton, R.id.cyclingTabButton,
				R.id.stcTabButton, R.id.tflTabButton, R.id.myTravelTabButton};
		for (int tab : tabs) {
			tab(home, tab);
			printTab(home);
			printStarted(home);
		}
		assertEquals(MyTravelActivity.class, home.getCurrentActivity().getClass());
		List<String> myTravel = texts(screen(home));
		assertTrue(myTravel.toString(), myTravel.contains("London Kings Cross"));
	}
}

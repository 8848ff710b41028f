package uk.co.welnovel.nre.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsResetTest extends FromStart {

	/** The journeys planned from London Euston to Manchester Piccadilly, as the results show them. */
	private static List<String> plan(HomeActivity home) throws Exception {
		return plan(home, "London Euston [EUS]", "Manchester Piccadilly [MAN]", false);
	}

	/**
	 * Euston to Manchester: each journey with a change (via Birmingham) is overtaken by a later
	 * direct train, so "Show fastest trains only" leaves them out; after a reset Settings shows the
	 * defaults and they are planned again.
	 */
	@Test
	public void resetShowsTheDefaultsAndPlansAsBefore() throws Exception {
		HomeActivity home = startHome(false);
		tab(home, R.id.settingsTabButton);
		press(screen(home), "Show fastest trains only");
		// As the user chooses "10 minutes" in the list.
		((Spinner) screen(home).findViewById(R.id.nextTrainAfter)).setSelection(7);
		List<String> fastest = plan(home);
		assertTrue(fastest.toString(), fastest.contains("0 chg") && !fastest.contains("1 chg"));

		tab(home, R.id.settingsTabButton);
		press(screen(home), "Show direct trains only");
		press(screen(home), "Reset the app");
		answerDialog(false, "Settings");
		View settings = screen(home);
		assertFalse(((CheckBox) settings.findViewById(R.id.showDirectTrainsCheckbox)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.showFastestTrainsCheckbox)).isChecked());
		assertTrue(texts(settings).toString(), texts(settings).contains("3 minutes"));
		List<String> all = plan(home);
		assertTrue(all.toString(), all.contains("0 chg") && all.contains("1 chg"));
	}
}

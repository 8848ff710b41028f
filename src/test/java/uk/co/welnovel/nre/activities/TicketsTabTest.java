package uk.co.welnovel.nre.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.jni.JniInterface;

@RunWith(RobolectricTestRunner.class)
public class TicketsTabTest extends FromStart {

	/** Each press of Tickets opens the ticket site once and leaves My Travel shown, tab and screen alike. */
	@Test
	public void ticketsOpensTheSiteOnceAndReturnsToMyTravel() throws Exception {
		HomeActivity home = startHome(false);
		while (shadowOf(home).getNextStartedActivity() != null) {
			// What the start itself opened (a permission request) is not the ticket site.
		}
		for (int press = 0; press < 2; press++) {
			tab(home, R.id.stcTabButton);
			Intent site = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, site.getAction());
			assertEquals(new JniInterface().getStcUrl(), site.getDataString());
			assertNull(shadowOf(home).getNextStartedActivity());
			assertEquals("myTravelTab", home.getTabHost().getCurrentTabTag());
			assertTrue(home.getCurrentActivity() instanceof MyTravelActivity);
			assertSame(home.getCurrentActivity().getWindow().getDecorView(), screen(home));
			assertTrue(texts(screen(home)).contains("My travel"));
		}
	}
}

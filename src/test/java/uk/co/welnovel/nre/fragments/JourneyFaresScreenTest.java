package uk.co.welnovel.nre.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kankan.wheel.widget.WheelView;
import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.activities.ActivityInTab;
import uk.co.welnovel.nre.activities.DateTimePickerActivity;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;

/**
 * Fares and buying, from the start on the stand-in server: a one-way journey's plans show their
 * Tickets button, its basket holds the single and Buy now hands the journey to the vendor.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyFaresScreenTest extends FromStart {

	@Test
	public void aOneWayJourneyIsBoughtFromItsBasket() throws Exception {
		HomeActivity home = basket("Euston", "London Euston [EUS]", "Manchester", "Manchester Piccadilly [MAN]", false);
		View basket = home.findViewById(R.id.faresBasket);
		assertEquals(List.of("Single Fare", "£32.50", "1 x Adult - Advance Single"), texts(basket).subList(0, 3));
		press(basket, "Buy now");
		String page = vendorPage(home);
		assertTrue(page, page.contains("<origin crs='EUS' nlc='6305'>London Euston</origin><destination crs='MAN' nlc='7955'>"));
		assertTrue(page, page.contains("<fare typeCode='AVS' totalPrice='3250'>Advance Single</fare>"));
	}

	/** From the start: plans the journey on DAY after 10:00 (with a return, two hours on) and opens its basket. */
	static HomeActivity basket(String from, String fromRow, String to, String toRow, boolean back) throws Exception {
		HomeActivity home = startHome(false);
		tab(home, R.id.journeyPlannerTabButton);
		pick(home, R.id.stationFrom, from, fromRow);
		pick(home, R.id.stationTo, to, toRow);
		day(home, 10);
		if (back) {
			press(screen(home), "Add return journey");
		}
		press(screen(home), "Go");
		until("plans", () -> ((ListView) screen(home).findViewById(R.id.resultsList)).getCount() > 0);
		press(screen(home), "Tickets");
		// The basket asks for its vendors a second later; Buy now turns on with the vendor chosen.
		until("a vendor", () -> home.findViewById(R.id.buyNowButton).isEnabled());
		return home;
	}

	/** Turns the outward time picker's wheels to DAY at the hour and presses Done. */
	private static void day(HomeActivity home, int hour) throws Exception {
		screen(home).findViewById(R.id.outwardTime).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(DateTimePickerActivity.class, asked.intent).setup().get();
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem((int) (LocalDate.parse(DAY).toEpochDay() - LocalDate.now().toEpochDay()));
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(0);
		press(picker.getWindow().getDecorView(), "Done");
		// As the system does: the home screen (an ActivityGroup) hands the result to its tab's activity.
		((ActivityInTab) home.getCurrentActivity()).onActivityResult(asked.requestCode, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** The vendor's page that the ticket view loads after Buy now, as the vendor serves it, unescaped. */
	static String vendorPage(HomeActivity home) throws Exception {
		WebView web = home.findViewById(R.id.webViewTickets);
		until("the vendor's page", () -> shadowOf(web).getLastLoadedUrl() != null);
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("&lt;", "<").replace("&gt;", ">");
		}
	}

	/** Lets the program and its web calls run, up to ten seconds, until the condition holds. */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle(10);
		}
		assertTrue("no " + what, condition.getAsBoolean());
	}
}

package uk.co.welnovel.nre.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;

/**
 * Other services, from the start on the stand-in server: opened from a return journey's basket,
 * it lists the day's trains with the ticket's validity and buys the fare it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherServicesScreenTest extends FromStart {

	@Test
	public void otherServicesListTheDaysTrainsAndBuyTheFareShown() throws Exception {
		HomeActivity home = JourneyFaresScreenTest.basket("Kings", "London Kings Cross [KGX]", "Cambridge", "Cambridge [CBG]", true);
		assertEquals(List.of("Return Fare", "£19.30"), texts(home.findViewById(R.id.faresBasket)).subList(0, 2));
		press(home.findViewById(R.id.faresBasket), "Other services you can travel on");
		ListView list = screen(home).findViewById(R.id.fragment_extended_journey_list);
		JourneyFaresScreenTest.until("trains", () -> list.getCount() > 1);
		assertEquals(List.of("London Kings Cross [KGX]", "Cambridge [CBG]", "STANDARD", "£19.30", "Buy now £19.30"), row(list, 0));
		// The day's trains from the first; the off-peak return holds from 09:30.
		assertEquals(List.of("05:52", "London Kings Cross [KGX]", "06:42", "Cambridge [CBG]", "0h 50m", "0 chg", "Ticket not valid"), row(list, 1));
		assertEquals(List.of("09:22", "Ticket not valid"), List.of(row(list, 8).get(0), row(list, 8).get(6)));
		assertEquals(List.of("09:52", "Ticket valid"), List.of(row(list, 9).get(0), row(list, 9).get(6)));

		// The button sits in the list's header: the tap reaches the button, not the list.
		find(screen(home), "Buy now £19.30").performClick();
		String page = JourneyFaresScreenTest.vendorPage(home);
		assertTrue(page, page.contains("<fare typeCode='SVR' totalPrice='1930'>Off-Peak Return</fare>"));
	}

	private static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}
}

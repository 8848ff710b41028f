/*
 * Checks the nearest-postcode, TfL line status, Twitter feed, station information and PlusBike
 * calls against the server that StandIn starts for the class, reading each result the way its
 * screen does. The first three calls go through web service objects whose task runs with
 * execute(""). The last two are Volley JsonRequests added to the application's request queue. In
 * every case a StandIn.Listener collects the delivery, and result() drives the main looper until
 * it arrives, rethrowing any delivered exception.
 */
package uk.co.welnovel.nre.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.TFLLineStatus;
import uk.co.welnovel.nre.data.Tweet;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.model.BaseResponse;
import uk.co.welnovel.nre.model.Interchange;
import uk.co.welnovel.nre.model.StationInfo;
import uk.co.welnovel.nre.model.StationsInformation;
import uk.co.welnovel.nre.net.JsonRequest;

/**
 * The JSON and XML feeds as GetHomeNowFragment, TFLFragment, TwitterFragment,
 * StationDetailsFragment and PlusBikeFragment call them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends StandIn {

	@Test
	public void nearestPostcodeIsTheNearestStationsPostcode() throws Exception {
		// A little north of Manchester Piccadilly.
		NearestPostcodeRequest request = new NearestPostcodeRequest();
		// Latitude and longitude are in decimal degrees, and the server must resolve this point to
		// the station whose postcode is asserted below.
		request.setLatitude(53.4800);
		request.setLongitude(-2.2300);
		StandIn.Listener l = new StandIn.Listener();
		// The service returns a task that execute("") starts, and result() then waits on the main
		// looper for the listener's NearestPostcodeResult.
		new NearestPostcodeWebService(new JniInterface()).getNearestPostcode(request, l).execute("");
		assertEquals("M1 2PB", ((NearestPostcodeResult) l.result()).postcode);
	}

	@Test
	public void tflLineStatusesAreParsed() throws Exception {
		StandIn.Listener l = new StandIn.Listener();
		new TFLWebService(new JniInterface()).getTFL(new TFLRequest(), l).execute("");
		List<String> lines = new ArrayList<>();
		for (TFLLineStatus status : ((TFLResult) l.result()).getStatuses()) {
			// Name and description are joined into one string, so each contains() check tests that
			// they were paired correctly, not merely that both strings appear somewhere.
			lines.add(status.getLineName() + ": " + status.getStatusDescription());
		}
		// The count is checked on its own because contains() would still pass with extra or
		// repeated entries.
		assertEquals(13, lines.size());
		assertTrue(lines.contains("Central: Minor Delays"));
		assertTrue(lines.contains("Waterloo and City: Service Closed"));
	}

	@Test
	public void twitterFeedHoldsEachOperatorsTweetsAsTwitterFragmentReadsThem() throws Exception {
		StandIn.Listener l = new StandIn.Listener();
		new TwitterWebService(new JniInterface()).getTwitterFeed(new TwitterFeedRequest(), l).execute("");
		String feed = ((TwitterFeedResult) l.result()).result;

		// As TwitterFragment.parseTweets reads it, for Avanti West Coast's screen name (Toc).
		JSONObject avanti = null;
		// The feed arrives as a raw JSON string and is parsed here by hand. The loop keeps the
		// last user whose ScreenName matches, ignoring case. If none matches, avanti stays null
		// and the next line throws.
		JSONArray users = new JSONObject(feed).getJSONArray("UserTweets");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("ScreenName").equalsIgnoreCase("AvantiWestCoast")) {
				avanti = users.getJSONObject(i);
			}
		}
		assertEquals("Avanti West Coast", avanti.getJSONObject("User").getString("Name"));
		JSONObject first = avanti.getJSONArray("Tweets").getJSONObject(0);
		Tweet tweet = new Tweet();
		tweet.setText(first.getString("Text"));
		tweet.setCreatedAt(first.getString("CreatedAt"));
		assertTrue(tweet.getText().startsWith("Trains between Stafford and Crewe"));
		// Posted 12 minutes ago.
		long minutes = (System.currentTimeMillis() - tweet.getCreatedAt()) / 60000;
		// Integer division truncates milliseconds to whole minutes, so 12.9 minutes reads as 12.
		// The window of 11 to 13 allows for the request's own duration, and the minute count
		// becomes the failure message.
		assertTrue(String.valueOf(minutes), minutes >= 11 && minutes <= 13);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Test
	public void stationInformationAndPlusBikeComeThroughVolley() throws Exception {
		// The application supplies the service locator, whose request queue posts Volley callbacks
		// to the main looper that Listener drives.
		NREApp app = (NREApp) RuntimeEnvironment.getApplication();
		JniInterface jni = new JniInterface();

		StandIn.Listener l = new StandIn.Listener();
		// The URL template holds a {station_code} placeholder that is filled with a CRS code, and
		// l serves as both the success listener and the error listener.
		JsonRequest<Object> info = new JsonRequest<>(jni.getStationInformationUrl().replace("{station_code}", "EUS"), StationInfo.class, l, l);
		// Caching is turned off so that this reply comes from the server rather than from a stored
		// earlier response.
		info.setShouldCache(false);
		app.getServiceLocator().getRequestQueue(app).add(info);
		StationInfo station = l.result();
		assertEquals("London Euston", station.getName());
		assertEquals("<p>Underground: Northern and Victoria lines. Buses from Euston bus station.</p>", station.getTransportLinks().getHtml());
		assertTrue(station.getToilets().isEnabled());
		assertTrue(!station.getShops().isEnabled());

		// A fresh listener is needed because called stays true once it is set, and await() would
		// return at once.
		l = new StandIn.Listener();
		String url = jni.getPlusBikeInformationURL().replace("{station_code}", "CBG");
		// The reply is a JSON array, so the array class is cast through the raw Class type to fit
		// the Class<? extends BaseResponse> parameter, and the suppressed warnings cover that
		// cast.
		app.getServiceLocator().getRequestQueue(app).add(new JsonRequest<>(url, (Class<? extends BaseResponse>) (Class) StationsInformation[].class, l, l));
		StationsInformation[] plusBike = l.result();
		assertEquals("CBG", plusBike[0].getStationInformation().getStationCrsCode());
		Interchange interchange = plusBike[0].getStationInformation().getInterchange();
		assertEquals("2850", interchange.getCycleStorageSpaces());
		assertEquals(List.of("Two-tier racks"), interchange.getCycleStorageTypes());
	}
}

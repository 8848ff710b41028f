package uk.co.welnovel.nre.webservice;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import standin.server.StandInServer;
import uk.co.welnovel.nre.DateUtils;

/**
 * Test helper: a test class that extends it runs with the stand-in server (the native stand-in finds
 * it through the system property nre.standin.url); its Listener waits on the main looper for a web
 * service's or a Volley request's listener.
 */
public abstract class StandIn {

	/**
	 * The day the tests travel on, "yyyy-MM-dd": a Tuesday (a weekday, so peak rules apply before
	 * 09:30) a week or two ahead, so that every train asked about is still to run.
	 */
	protected static final String DAY = LocalDate.now(DateUtils.DEFAULT_TIME_ZONE.toZoneId()).plusWeeks(1)
			.with(TemporalAdjusters.nextOrSame(DayOfWeek.TUESDAY)).toString();

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StandInServer.start(0);
		System.setProperty("nre.standin.url", server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("nre.standin.url");
		server.stop();
	}

	private static SimpleDateFormat londonFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		return format;
	}

	/** London time, "yyyy-MM-dd HH:mm". */
	static Date london(String time) {
		try {
			return londonFormat().parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** As london(time) formats it back. */
	static String london(Date date) {
		return londonFormat().format(date);
	}

	/** A listener that keeps what the web service or the Volley request delivers. */
	static final class Listener implements NREWebService.WebServiceResultListener, Response.Listener<Object>, Response.ErrorListener {
		Object result;
		Exception exception;
		boolean called;

		@Override
		public void onWebServiceResult(Object object) {
			result = object;
			called = true;
		}

		@Override
		public void onWebServiceException(Exception e) {
			exception = e;
			called = true;
		}

		@Override
		public void onResponse(Object response) {
			onWebServiceResult(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			onWebServiceException(error);
		}

		/** Drives the main looper until the listener is called (at most 30 s). */
		Listener await() throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			while (!called && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(5);
			}
			assertTrue("listener called", called);
			return this;
		}

		/** The result delivered; an exception delivered instead fails the test. */
		@SuppressWarnings("unchecked")
		<T> T result() throws Exception {
			await();
			if (exception != null) {
				throw exception;
			}
			return (T) result;
		}
	}
}

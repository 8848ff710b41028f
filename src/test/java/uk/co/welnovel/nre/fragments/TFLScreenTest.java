package uk.co.welnovel.nre.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravovo.google.R;
import uk.co.welnovel.nre.activities.FromStart;
import uk.co.welnovel.nre.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class TFLScreenTest extends FromStart {

	/** Now, This weekend and Later stay to hand on each page, and each shows its own. */
	@Test
	public void nowThisWeekendAndLaterInTurn() throws Exception {
		HomeActivity home = startHome(false);
		tab(home, R.id.tflTabButton);
		View screen = screen(home);
		WebView page = screen.findViewById(R.id.tfl_webView);
		assertTrue(texts(screen).contains("Bakerloo"));

		press(screen, "This weekend");
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("This%20weekend"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tfl_webview_layout).getVisibility());
		assertFalse(texts(screen).contains("Bakerloo"));
		// A link on the status page opens in its place; a link on that page leads back to the status.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://tfl.gov.uk/tube/route/bakerloo/");
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://tfl.gov.uk/tube/"));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("This%20weekend"));

		press(screen, "Later");
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("Future%20date"));

		press(screen, "Now");
		assertTrue(texts(screen).contains("Bakerloo"));
		press(screen, "This weekend");
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("This%20weekend"));
	}
}

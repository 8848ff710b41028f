/*
 * Lists stored cloud alert messages from the app database in a multiple-choice ListView and
 * deletes the checked ones. showMessagesList reloads the list from the database on creation, on
 * resume and after each delete, and finishes the fragment once no messages remain. A WebView, its
 * layout and its close button are looked up through the tab host rather than in this fragment's
 * view. The WebView is configured here and handed to the list adapter, and closing it hides the
 * layout and loads a blank page. LoraWebViewClient keeps link navigation inside that WebView.
 */
package uk.co.welnovel.nre.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.data.AlertMessagesListAdapter;
import uk.co.welnovel.nre.data.CloudMessage;
import uk.co.dravovo.google.R;

/**
 * Lists the stored alert messages and allows the user to delete them
 */
public class AlertMeFragment extends AtocFragment  {

	/**
	 * Blank page loaded when the WebView is closed; the client's callbacks skip it.
	 */
	public static final String ABOUT_BLANK = "about:blank";
	private ListView messagesList;
	private ArrayList<CloudMessage> cloudMessages;
	private View webViewLoraLayout = null;
	private WebView webViewLora = null;
	private Button closeWebViewLoraButton;
	private LinearLayout journeysButtons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		myView = inflater.inflate(R.layout.alertme, container, false);
		return myView;
	}

	/**
	 * The layout has been created
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHeaderTitle(R.string.alert_me);

		// These views are found through the HomeActivity tab host, not this fragment's view, and
		// setupWebView needs webViewLora assigned first.
		webViewLoraLayout = HomeActivity.getThisTabHost().findViewById(R.id.webViewLoraLayout);
		webViewLora = (WebView) HomeActivity.getThisTabHost().findViewById(R.id.webViewLora);
		setupWebView();

		closeWebViewLoraButton = (Button) HomeActivity.getThisTabHost().findViewById(R.id.closeWebViewLoraButton);
		closeWebViewLoraButton.setOnClickListener(closeWebViewLoraButtonOnClickListener);

		messagesList = (ListView)  findViewById(R.id.messagesList);
		messagesList.setItemsCanFocus(false);
		// Multiple choice mode makes getCheckedItemPositions track every ticked row, which the
		// delete listener reads.
		messagesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		showMessagesList();

		Button deleteMessages = (Button) findViewById(R.id.deleteMessages);
		deleteMessages.setOnClickListener(deleteMessagesButtonListener);
		Button cancelMessages = (Button) findViewById(R.id.cancelMessages);
		cancelMessages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		showMessagesList();
	}

	View.OnClickListener deleteMessagesButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Keys are row positions and values tell whether the row is checked now; a row ticked
			// and then unticked stays as a key with false, hence the valueAt test.
			SparseBooleanArray checkedItems = messagesList.getCheckedItemPositions();
			// Nothing is deleted or reloaded when no row has been touched.
			if (checkedItems != null && checkedItems.size() > 0) {
				for (int i = 0, l = checkedItems.size(); i < l; i++) {
					if (checkedItems.valueAt(i)) {
						// Positions index cloudMessages, the list last given to the adapter, so it
						// must not be reloaded until the loop ends.
						NREApp.getDatabase().deleteCloudMessage(cloudMessages.get(checkedItems.keyAt(i)));
					}
				}
				// Reloading rebuilds the adapter from the database and finishes the fragment if
				// nothing is left.
				showMessagesList();
			}
		}
	};

	public View.OnClickListener closeWebViewLoraButtonOnClickListener = v -> {
		webViewLoraLayout.setVisibility(View.GONE);
		// Loading a blank page replaces the shown page so it is not left in the hidden view.
		webViewLora.loadUrl(ABOUT_BLANK);
	};

	@Override
	public Map<String, String> getExtraValues() {
		return new HashMap<>();
	}

	/*
	 * Allow user to delete messages from ListView
	 */
	protected void showMessagesList() {
		// Reloaded from the database on each call, replacing the list that the delete listener
		// indexes.
		cloudMessages = NREApp.getDatabase().getCloudMessages();

		if (cloudMessages.size() > 0) {
			AlertMessagesListAdapter adapter = new AlertMessagesListAdapter(getActivity(), 0, cloudMessages, webViewLora);
			messagesList.setAdapter(adapter);
		} else {
			// The adapter is cleared because finish may wait until the fragment is resumed, and
			// stale rows would stay on screen meanwhile.
			messagesList.setAdapter(null);
			finish();
		}
		/**
		 * Dynamically change the height to fit all the list items
		 */
		NREApp.setListViewHeightBasedOnChildren(messagesList);
	}

	@Override
	public String getAdUnitId() {
		return "YOUR_AD_UNIT_ID";
	}

	/*
	 * The appearance of the webView is set here
	 */
	private void setupWebView() {
		// Cookies are accepted and synced through CookieSyncManager before the client and settings
		// are applied; JavaScript, including windows opened by scripts, is allowed.
		CookieSyncManager.createInstance(NREApp.getAppContext());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		webViewLora.setWebViewClient(new LoraWebViewClient());
		webViewLora.getSettings().setBuiltInZoomControls(true);
		webViewLora.getSettings().setJavaScriptEnabled(true);
		webViewLora.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webViewLora.getSettings().setUseWideViewPort(true);
	}
	/**
	 * Loads links inside the web view and tracks redirects while loading
	 */
	private class LoraWebViewClient extends WebViewClient {

		/**
		 * loadingFinished is false while a load started by this client is running; redirect
		 * becomes true when another URL is requested before that load ends.
		 */
		boolean loadingFinished = true;
		boolean redirect = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

			// A second request arriving before onPageFinished counts as a redirect. Returning true
			// after loadUrl keeps the navigation inside this WebView.
			if (!loadingFinished) {
				redirect = true;
			}
			loadingFinished = false;
			view.loadUrl(urlNewString);
			return true;
		}

		/*
		 * Nothing to do for ABOUT_BLANK
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap bmp) {
			super.onPageStarted(view, url, bmp);
			if (url.equals(ABOUT_BLANK)) {
				return;
			}
		}

		/*
		 * ABOUT_BLANK is ignored
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (url.equals(ABOUT_BLANK)) {
				return;
			}
			// While a redirect is pending, a finish only clears the flag and loadingFinished stays
			// false. For example, when A redirects to B, the finish of A clears redirect and the
			// finish of B sets loadingFinished to true.
			if (!redirect) {
				loadingFinished = true;
			}

			if (loadingFinished && !redirect) {
				// loading has finished
			} else {
				redirect = false;
			}
		}

	}

}

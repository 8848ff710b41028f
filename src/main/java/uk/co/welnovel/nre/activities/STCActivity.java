package uk.co.welnovel.nre.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class STCActivity extends ActivityInTab {
	private WebView webView = null;
	private JniInterface jniInterface;
	
	public STCActivity() {
		Logger.v(STCActivity.class.getSimpleName(), "STCActivity();");
		// The constructor registers with HomeActivity and builds the JniInterface that getStcUrl
		// reads from, both before onCreate runs.
		HomeActivity.setSTCActivity(this);
		jniInterface = new JniInterface();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// Set the theme before anything else
		this.setTheme(NREApp.getAppTheme());
		// Super call
		super.onCreate(savedInstanceState);
		// Setup the UI
		setContentView(R.layout.stc);
		// Find the WebView
		webView = (WebView) findViewById(R.id.stc_webview);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		Logger.v(STCActivity.class.getSimpleName(), "onResume();");
		
		// Each time this tab is chosen, MyTravelActivity is started first, then the STC URL opens
		// in an external viewer. Both wait until the tab switch that resumed this activity is over,
		// so that the switch to My Travel is a switch of its own.
		new Handler().post(new Runnable() {
			public void run() {
				Intent intent1 = new Intent(getApplicationContext(), MyTravelActivity.class);
				startActivity(intent1);
				
				// Open the STC URL externally
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(jniInterface.getStcUrl()));
				startActivity(i);
			}
		});
		
		super.onResume();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		Logger.v(STCActivity.class.getSimpleName(), "onPause();");
		super.onPause();
	}
	
	public void onBackPressed() {
		Logger.v(STCActivity.class.getSimpleName(), "onBackPressed();");
		
		// Back walks the WebView history first. With none left it goes to MyTravelActivity instead
		// of finishing.
		if(webView.canGoBack()) {
			webView.goBack();
		}
		else {
			Intent intent1 = new Intent(getApplicationContext(), MyTravelActivity.class);
			this.startActivity(intent1);
		}
	}
}

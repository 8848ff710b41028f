/*
 * Shows the HTML of one station information item in a WebView and puts the item's title in the tab
 * header. newInstance stores the item and a background flag in the argument Bundle.
 * onActivityCreated reads them back, loads the page through setWebViewSettings and sets the
 * header. onResume sets the header again from the saved title.
 */
package uk.co.welnovel.nre.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.model.StationInfoItem;
import uk.co.dravovo.google.R;

public class StationDetailsItemInfoFragment extends AtocFragment {

	/**
	 * Bundle keys: newInstance writes and onActivityCreated reads with these same strings, so both
	 * sides must change together.
	 */
	private static final String STATION_INFO_KEY = "Station Info";
	private static final String SKIP_WEB_VIEW_BG = "Skip Web View Bg";

	/**
	 * Kept so that onResume can restore the header after other screens change it; it stays empty
	 * until onActivityCreated runs.
	 */
	private String title = "";

	public static StationDetailsItemInfoFragment newInstance(StationInfoItem stationInfoItem, boolean skipWebViewBg) {
		StationDetailsItemInfoFragment fragment = new StationDetailsItemInfoFragment();

		Bundle b = new Bundle();
		b.putParcelable(STATION_INFO_KEY, stationInfoItem);
    	b.putBoolean(SKIP_WEB_VIEW_BG,skipWebViewBg);

    	fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no parent container there is nothing to attach to, so no view is built.
		if(container == null) {
			return null;
		}
		
		return inflater.inflate(R.layout.station_details_item_info, container, false);
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		
		Bundle b = getArguments();
		if (b==null) {
			finish();
		}
		
		StationInfoItem stationInfoItem = b.getParcelable(STATION_INFO_KEY);
		
	    // Null HTML becomes an empty string, so the WebView shows a blank page instead of being
	    // handed null.
	    String htmlText = stationInfoItem.getHtml();
	    if (htmlText == null) {
	    	htmlText = "";
	    }
		WebView webView = (WebView)findViewById(R.id.webView_station_info_details);
		ScrollView sv = (ScrollView)findViewById(R.id.scrollView_station_details_item_info);
		// Forces software rendering on the ScrollView that encloses the WebView.
		sv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    // The flag defaults to false, so a Bundle without it gets the rounded background.
	    setWebViewSettings(htmlText, webView, b.getBoolean(SKIP_WEB_VIEW_BG,false));

        title = stationInfoItem.getTitle();
        getActivityInTab().setHeaderTitle(title);
    }
	
	private void setWebViewSettings(String htmlText, WebView webView, boolean skipWebViewBg) {
	    
	    WebSettings wSet = webView.getSettings();
	    
	    // Transparent first: when skipWebViewBg is true the WebView shows what lies behind it,
	    // otherwise the drawable below replaces this colour.
	    webView.setBackgroundColor(0x00000000);
	    if (!skipWebViewBg) {
	    	webView.setBackgroundResource(R.drawable.rounded_listrow_both);
	    }
	    webView.setVerticalScrollBarEnabled(true);	    	   

	    wSet.setDefaultTextEncodingName("UTF-8");

	    // The HTML is loaded from a string with no base or history URL, using the same UTF-8
	    // encoding set as the default above.
	    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
	}
	
	@Override
	public void onResume() {
        super.onResume();
        
        getActivityInTab().setHeaderTitle(title);
	}
	
	@Override
	public Map<String, String> getExtraValues() { return new HashMap<String, String>(); }
    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/station/results";
    }
}

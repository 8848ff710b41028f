/*
 * Lays out journey plans found from or to a postcode. Each row labels the plan's rank and shows
 * the distance between the relevant station and the postcode, the two station names, the duration
 * and the lowest fare. It also hands a spoken summary of times, platforms, changes and duration to
 * the row container. The constructor fixes the row layout, the time formats and, from the journey
 * time in the default time zone, the day of year. isFromPostcode decides whether distances come
 * from the origin or the destination station, and getPlans returns the list shared with the base
 * adapter.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.dravovo.google.R;

public class PostcodeJourneyPlanArrayAdapter extends ArrayAdapter<JourneyPlan> {
	
	private ArrayList<JourneyPlan> plans;
	private Context context;
	private Date journeyTime;
	private int originalDayOfYear = 0;
	private int dayOfYear = 0;
	private DecimalFormat distanceFormat = new DecimalFormat("#.##");
	private Station postcodeStation = null;
	private boolean isFromPostcode = true;
	private View.OnClickListener alternativesButtonOnClickListener;
	private SimpleDateFormat sdf;
	private SimpleDateFormat df;
	private SimpleDateFormat adf;
	
	private int rowLayoutResourceId = R.layout.journeyplanner_postcode_results_listrow;
	
	public PostcodeJourneyPlanArrayAdapter(Context context, int rowLayoutResourceId, ArrayList<JourneyPlan> plans, Date journeyTime, Station postcodeStation, boolean isFromPostcode) {
		// Passes 0 as the resource id because getView inflates rowLayoutResourceId itself; a
		// caller value of 0 or less keeps the default row layout.
		super(context, 0, plans);
		this.plans = plans;
		this.context = context;
		this.sdf = DateUtils.getSimpleDateFormat_HH_mm();
		this.df = DateUtils.getSimpleDateFormat("EEE d MMM");
		try {
			// If the standalone month letter L is rejected with IllegalArgumentException, the
			// pattern falls back to the ordinary month letter M.
			this.adf = DateUtils.getSimpleDateFormat("EEEE d LLLL");
		} catch (IllegalArgumentException iae) {
			this.adf = DateUtils.getSimpleDateFormat("EEEE d MMMM");
		}
		adf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		
		if (rowLayoutResourceId>0) {
			this.rowLayoutResourceId = rowLayoutResourceId;
		}
		
		this.journeyTime = journeyTime;
		// Work out day based on journey time specified by the user, 
		//  using the default time zone
		Calendar c = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
		c.setTime(journeyTime);
		this.dayOfYear = this.originalDayOfYear = c.get(Calendar.DAY_OF_YEAR);
		
		this.postcodeStation = postcodeStation;
		
		this.isFromPostcode = isFromPostcode;
	}
	
	/*
	 * 
	 * Set onclick listener for the alternatives button on the header
	 * 
	 */
	public void setAlternativesButtonOnClickListener(View.OnClickListener alternativesButtonOnClickListener) {
		this.alternativesButtonOnClickListener = alternativesButtonOnClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (position==0) this.dayOfYear = this.originalDayOfYear;
		
	    if (convertView == null) {
	        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = vi.inflate(this.rowLayoutResourceId, null);
	    }
	    
    	JourneyPlan j = plans.get(position);
    	// Stays empty for a null plan, so the accessibility text set at the end clears any text
    	// left on a recycled row.
    	String textSpan = "";
    	
	    if (j!=null) {
	    	
	    	TextView tv = (TextView)convertView.findViewById(R.id.nfaPlanType);
	    	tv.setVisibility(View.VISIBLE);
	    	// Only the first three plans get a label: position 0 is NEAREST, 1 and 2 are
	    	// alternatives (2 in a different colour), and later rows hide the label. The VISIBLE
	    	// call above undoes a hide left on a recycled row.
	    	switch (position) {
	    	case 0:
	    		tv.setText("NEAREST");
	    		tv.setTextColor(Color.parseColor("#1865b2"));
	    		break;
	    	case 1:
	    		tv.setText("ALTERNATIVE 1");
	    		tv.setTextColor(Color.parseColor("#1865b2"));
	    		break;
	    	case 2:
	    		tv.setText("ALTERNATIVE 2");
	    		tv.setTextColor(Color.parseColor("#9a45a5"));
	    		break;
	    	default:
	    		tv.setVisibility(View.GONE);
	    		break;
	    	}
	    	
	    	TextView distanceFrom = (TextView)convertView.findViewById(R.id.fromDistanceText);
	    	TextView distanceTo = (TextView)convertView.findViewById(R.id.toDistanceText);
	    	// Only one distance line is used: from the origin when the search starts at the
	    	// postcode, otherwise to the destination, and the other view is hidden. The raw
	    	// distance is divided by 1000 and formatted with up to two decimals, so 1234 becomes
	    	// "1.23" and 2000 becomes "2".
	    	if (isFromPostcode) {
	    		double distance = j.getFromStation().getDistance();	
	        	distanceFrom.setText(distanceFormat.format(distance/1000) + "mi from " + postcodeStation.getPostcode());
	        	distanceTo.setVisibility(View.GONE);
	    	} else {
	    		double distance = j.getToStation().getDistance();	
	        	distanceTo.setText(distanceFormat.format(distance/1000) + "mi from " + postcodeStation.getPostcode());
	        	distanceFrom.setVisibility(View.GONE);
	    	}
	        
	        Calendar depCalendar = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
	        if (j.getDeparture()!=null) depCalendar.setTime(j.getDeparture());
	        
	        // Next day badge is always hidden
	        View nextDayBadge = convertView.findViewById(R.id.nextDayBadge);
	        nextDayBadge.setVisibility(View.GONE);
	    	
	    	TextView sfv = (TextView)convertView.findViewById(R.id.stationFrom); 
	    	CharSequence stationFrom = j.getFromStation().getStationSpannable(j.getFromStation().getName(), false);
	    	// When the spannable equals an empty string, the station's CRS code in square brackets
	    	// is shown instead.
	    	sfv.setText(stationFrom.equals("")?"[" + j.getFromStation().getCRS() + "]":stationFrom);
	    	
	    	TextView stv = (TextView)convertView.findViewById(R.id.stationTo); 
	    	CharSequence stationTo = j.getToStation().getStationSpannable(j.getToStation().getName(), true);
	    	stv.setText(stationTo.equals("")?"[" + j.getToStation().getCRS() + "]":stationTo);
	    	
	    	TextView dv = (TextView)convertView.findViewById(R.id.duration); 
	    	// The row shows getFromDuration, while the spoken text further down uses getDuration.
	    	dv.setText(NREApp.formatDuration(j.getFromDuration()));
    		
	    	// Show earliest price
	    	int price = j.getFromPrice();
	    	TextView fareView = (TextView)convertView.findViewById(R.id.farePrice);
	    	TextView fromLabel = (TextView)convertView.findViewById(R.id.farePriceFrom);
	    	// A price of zero or less counts as no fare: the text is cleared and the "from" label
	    	// hidden.
	    	if(price>0){
		    	
	    		//format the fare to display in pounds
	        	fareView.setText(NREApp.formatPrice(price));
	        	fromLabel.setVisibility(View.VISIBLE);
	    	} else {
	        	fareView.setText("");
	        	fromLabel.setVisibility(View.GONE);
	    	}
	    	
	    	// Each part is added only when present, so a plan with no times or platforms still
	    	// gets its changes and duration; an empty platform string is skipped the same way as
	    	// null.
	    	String travelDetail = "";
    		if (j.getDeparture()!=null) {
    			travelDetail = "Departing from " + j.getFromStation().getName() + " at " + this.sdf.format(j.getDeparture());
    		}
    		if (j.getOriginPlatform()!=null && !j.getOriginPlatform().equals("")) {
    			travelDetail += ", platform " + j.getOriginPlatform() + ". ";
    		}
    		if (j.getArrival()!=null) {
    			travelDetail += " Arriving at " + j.getToStation().getName() + " at " + this.sdf.format(j.getArrival());
    		}
    		if (j.getDestinationPlatform()!=null && !j.getDestinationPlatform().equals("")) {
    			travelDetail += ", platform " + j.getDestinationPlatform() + ". ";
    		}
    		
    		// The change wording runs as follows: 0 gives "Direct train", 1 gives "1 change", and
    		// any other count, such as 3, gives "3 changes".
    		if (j.getChanges()==0) {
        		travelDetail += " Direct train";
        	} else if (j.getChanges()==1) {
        		travelDetail += " 1 change";
        	} else {
        		travelDetail += " " + Integer.toString(j.getChanges()) + " changes";
        	}
    		
    		travelDetail += ". Duration: " + NREApp.formatDurationAccessibility(j.getDuration()) + ". ";
    		
    		// Update the container with the accessibility text
    		textSpan = travelDetail;
    	}
	    
    	((AccessibleLinearLayout)convertView).setAccessibilityText(textSpan);

	    return convertView;
	}
	
	/**
	 * Returns the same list object that was given to the constructor, not a copy.
	 */
	public ArrayList<JourneyPlan> getPlans() {
		return this.plans;
	}
}

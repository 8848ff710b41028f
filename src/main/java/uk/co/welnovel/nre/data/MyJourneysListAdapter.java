/*
 * Binds an array of Journey objects to list rows. getView reuses or inflates a row and picks a
 * background from the row's place in the list. It then fills the icon, the route, the optional
 * via/avoid line and the outward date, while building one spoken description for the row
 * container. The adapter indexes its own reference to the array by position. Short date formats
 * for the visible date and long UK-locale ones for the spoken text are prepared once in the
 * constructor.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.dravovo.google.R;

public class MyJourneysListAdapter extends ArrayAdapter<Journey> {
	
	private Journey[] journeys;
	private Context context;
	/**
	 * df and sdf produce the visible date with and without the time; adf and sadf are their
	 * long-form counterparts and are used only in the accessibility text.
	 */
	private SimpleDateFormat df, sdf, adf, sadf;

	public MyJourneysListAdapter(Context context, int rowLayoutResourceId, Journey[] journeys) {
		super(context, rowLayoutResourceId, journeys);
		this.journeys = journeys;
		this.context = context;
		this.df = new SimpleDateFormat("EEE d MMM HH:mm");
		// The standalone month letter L is tried first; if SimpleDateFormat rejects the pattern
		// with IllegalArgumentException, the ordinary month letter M is used instead.
		try {
			this.adf = new SimpleDateFormat("EEEE d LLLL HHmm", Locale.UK);
		} catch (IllegalArgumentException iae) {
			this.adf = new SimpleDateFormat("EEEE d MMMM HHmm", Locale.UK);
		}
		this.sdf = new SimpleDateFormat("EEE d MMM");
		try {
			this.sadf = new SimpleDateFormat("EEEE d LLLL", Locale.UK);
		} catch (IllegalArgumentException iae) {
			this.sadf = new SimpleDateFormat("EEEE d MMMM", Locale.UK);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	        // A recycled row is reused as it is; only a null convertView causes a new inflation,
	        // and with no parent the root's layout params are not attached.
	        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = vi.inflate(R.layout.mytravel_myjourney_listrow, null);
	    }
	    
	    Journey j = journeys[position];
	    if (j!=null) {
	    	
	    	// Style based on position in list
	    	if (position==0 && this.journeys.length==1) {
	    		int padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
		    	convertView.setBackgroundResource(R.drawable.listrow_gradient_firstrow_rounded);
		    	convertView.setPadding(padding, padding, padding, padding);
	    	} else if (position==0) {
	    		int padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
		    	convertView.setBackgroundResource(R.drawable.listrow_gradient_firstrow);
		    	convertView.setPadding(padding, padding, padding, padding);
	    	} else if (position==this.journeys.length-1) {
	    		convertView.setBackgroundResource(R.drawable.rounded_listrow_bottom);
	    	} else {
	    		convertView.setBackgroundResource(R.drawable.listrow_gradient);	    		
	    	}
	    	
	    	ImageView iv = (ImageView)convertView.findViewById(R.id.icon);
	    	if (iv!=null) {
	    		iv.setImageResource(j.getIconResource());
	    	}
	        
	    	// The visible route wraps the word "to" in a font tag that TextViewUtils turns into
	    	// styled text. The spoken version uses plain text and ends with a space so later parts
	    	// can be appended.
	    	String station = j.getStationFrom().getName() + " <font color='#76aad3'>to</font> " + j.getStationTo().getName();
	    	String accessibilityText = j.getStationFrom().getName() + " to " + j.getStationTo().getName() + " ";
	    	
	    	TextView tv = (TextView)convertView.findViewById(R.id.stationFrom); 
	    	if (tv!=null) {
	    		tv.setText(TextViewUtils.getSpannedFromSuppliedStringText(station));
	    	}
		    
	    	String advancedText = "";
	    	TextView adv = (TextView)convertView.findViewById(R.id.additionalInfo);
	    	if (j.getAdvancedMode()!=null && j.getStationAdvanced()!=null) {
	    		switch (j.getAdvancedMode()) {
	    		case VIA:
	    			advancedText = "via ";
	    			break;
	    		case NOT_VIA:
	    			advancedText = "avoiding ";
	    			break;
	    		case INCLUDE_INTERCHARGE:
	    			advancedText = "change at ";
	    			break;
	    		case EXCLUDE_INTERCHARGE:
	    			advancedText = "don't change at ";
	    			break;
	    		default:
	    			advancedText = "";
	    			break;
	    		}
	    		advancedText += j.getStationAdvanced().getName();
	    		accessibilityText += advancedText;
	    		
	    		adv.setText(advancedText);	    		
	    		adv.setVisibility(View.VISIBLE);
	    	} else {
	    		adv.setVisibility(View.GONE);
	    	}
	    	
	    	TextView dtv = (TextView)convertView.findViewById(R.id.myJourneyDate);
	    	// For first-train-of-day and last-train-of-day searches, only the date is shown and
	    	// spoken, with no time of day.
	    	if (j.getOutwardTimeMode()==PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY || j.getOutwardTimeMode()==PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY) {
	        	dtv.setText(sdf.format(j.getOutwardTime()));
	        	accessibilityText += sadf.format(j.getOutwardTime());
	    	} else {
	    		dtv.setText(df.format(j.getOutwardTime()));
	    		accessibilityText += adf.format(j.getOutwardTime());
	    	}
	    	
	    	((AccessibleLinearLayout)convertView).setAccessibilityText(accessibilityText);
	    }

	    return convertView;
	}

}

/*
 * Shows each saved Journey as one row of a settings list. getView reuses or inflates the row
 * layout and picks a background by the row's position, so a single row, the first row and the last
 * row get rounded edges. It then fills in the route text, an optional line naming the advanced
 * routing station, and the outward date. The two date formatters are built once in the constructor
 * and shared by every getView call. Rows are read straight from the array given to the
 * constructor, so that array decides what each position shows.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.dravovo.google.R;

public class SettingsJourneysListAdapter extends ArrayAdapter<Journey>
{
	private Context context;
	private Journey[] journeys;
	/**
	 * df prints day, date and clock time, while sdf prints only day and date; the outward time
	 * mode chooses between them.
	 */
	private SimpleDateFormat df, sdf;
	
	public SettingsJourneysListAdapter(Context context, int resourceId, Journey[] journeys)
	{
		super(context, resourceId, journeys);
		this.journeys = journeys;
		this.context = context;
		// Both patterns use the default locale, so day and month names follow the device language.
		df = new SimpleDateFormat("EEE d MMM HH:mm");
		sdf = new SimpleDateFormat("EEE d MMM");
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		
		int padding = 0;
		
		// Inflate the row layout when there is no view to reuse
		if (view == null)
	    {
	        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        view = vi.inflate(R.layout.settings_journeys_listrow, null);
	    }
		
        // A null entry skips all binding, so a recycled view keeps the background and text of
        // whatever row it last showed.
        Journey j = journeys[position];
        if (j != null)
        {
        	// Background depends on the row's position in the list
        	if (position == 0 && journeys.length == 1)
        	{
        		padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
            	view.setBackgroundResource(R.drawable.rounded_listrow_both);
            	view.setPadding(padding, padding, padding, padding);
        	}
        	else if (position == 0)
        	{
        		padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
    			view.setBackgroundResource(R.drawable.rounded_listrow_top);
    			view.setPadding(padding, padding, padding, padding);
        	}
        	else if (position == journeys.length - 1)
        	{
        		view.setBackgroundResource(R.drawable.rounded_listrow_bottom);
        	}
        	else
        	{
        		view.setBackgroundResource(R.drawable.listrow_gradient);
        	}
        		
        	// The string holds an HTML font tag that colours "to", so it goes through the
        	// TextViewUtils helper instead of being set as plain text.
        	String stationToStation = j.getStationFrom().getName() + " <font color='#76aad3'>to</font> " + j.getStationTo().getName();
            
        	TextView tv = (TextView)view.findViewById(R.id.stationFrom);
            if (tv != null)
            	tv.setText(TextViewUtils.getSpannedFromSuppliedStringText(stationToStation));
            
            tv = (TextView)view.findViewById(R.id.additionalInfo);
            String advanced = "";
            // The extra line shows only when both a mode and a station are present; otherwise it
            // is set to GONE so it takes no space in the row. A mode that matches no case below
            // leaves the prefix empty, so only the station name shows.
            if (j.getAdvancedMode() != null && j.getStationAdvanced() != null)
            {
            	switch (j.getAdvancedMode())
            	{
	            	case EXCLUDE_INTERCHARGE:
	            		advanced = "don't change at ";
	            		break;
	            	case INCLUDE_INTERCHARGE:
	            		advanced = "change at ";
	            		break;
	            	case NOT_VIA:
	            		advanced = "avoiding ";
	            		break;
	            	case VIA:
	            		advanced = "via ";
	            		break;
            	}

            	advanced += j.getStationAdvanced().getName();
            	tv.setText(advanced);
            	tv.setVisibility(View.VISIBLE);
            }
            else
            {
            	tv.setVisibility(View.GONE);
            }
            tv = (TextView)view.findViewById(R.id.myJourneyDate);
            // First-train and last-train journeys show the date without a time; every other time
            // mode shows the time too.
            if (j.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY ||
            	j.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY)
            {
            	tv.setText(sdf.format(j.getOutwardTime()));
            }
            else
            {
            	tv.setText(df.format(j.getOutwardTime()));
            }
        }

        return view;
    }
}

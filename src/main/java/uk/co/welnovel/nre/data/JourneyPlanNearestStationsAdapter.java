/*
 * Shows stations one per row, with a name and a distance. getView reuses or inflates the row
 * layout, gives the first and last rows rounded backgrounds, adds an icon after tube and DLR
 * names, and formats the distance. Rows come from a stations array captured when the adapter is
 * built.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

/**
 * Array adapter class for list view
 */

public class JourneyPlanNearestStationsAdapter extends ArrayAdapter<Station>
{
    /**
     * getView takes both the row data and the last-row test from this array's length.
     */
    private Station[] stations;
    private Context context;
    /**
     * Default row layout; a constructor argument of 0 or less keeps it.
     */
    private int rowLayoutResourceId = R.layout.journeyplanner_postcode_results_listrow;
    
    /**
     * Up to two decimal places with trailing zeros dropped, so 2.5 prints as "2.5".
     */
    DecimalFormat twoDps = new DecimalFormat("#.##");
    
    public JourneyPlanNearestStationsAdapter(Context context, int rowLayoutResourceId, ArrayList<Station> stations)
    {
        super(context, 0, stations);
        this.stations = new Station[stations.size()];
        stations.toArray(this.stations);
        this.context = context;
        
        if (rowLayoutResourceId > 0)
        {
            this.rowLayoutResourceId = rowLayoutResourceId;
        }
    }
    
    public JourneyPlanNearestStationsAdapter(Context context, int rowLayoutResourceId, Station[] stations)
    {
        super(context, 0, stations);
        this.stations = stations;
        this.context = context;
        
        if (rowLayoutResourceId > 0)
        {
            this.rowLayoutResourceId = rowLayoutResourceId;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v = convertView;

        if (v == null) 
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(this.rowLayoutResourceId, null);
        }
       
        
        // Position 0 gets the rounded-top background whether or not it is the only row; the last
        // of several gets rounded-bottom and the rest the gradient.
        if (position == 0 && stations.length == 1)
        {
            v.setBackgroundResource(R.drawable.rounded_listrow_top);
        }
        else if (position == 0)
        {
            v.setBackgroundResource(R.drawable.rounded_listrow_top);
        }
        else if (position == stations.length - 1)
        {
            v.setBackgroundResource(R.drawable.rounded_listrow_bottom);
        }
        else
        {
            v.setBackgroundResource(R.drawable.listrow_gradient);
        }
        
        Station station = stations[position];
        
        if (station != null) 
        {
            boolean isDlrStation = station.getType() == 2;
            boolean isTubeStation = station.getType() == 3;

            TextView textView = (TextView) v.findViewById(R.id.name);
            
            if (isTubeStation || isDlrStation)
            {
                //The trailing character is replaced by the station icon
                SpannableStringBuilder ssb = new SpannableStringBuilder(station.getName() + "_");

                if (isTubeStation)
                {
                    //Insert the appropriate icon here
                    ImageSpan imageSpan;

                    imageSpan = new ImageSpan(NREApp.getAppContext(), R.drawable.icon_tubestation_from, ImageSpan.ALIGN_BASELINE);

                    // For a name such as "Bank" the builder holds "Bank_", length 5, so the icon
                    // covers index 4 to 5, the underscore.
                    ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (isDlrStation)
                {
                    // A DLR name keeps its underscore; two spaces are appended and the icon covers
                    // the last one, e.g. "Bank_  " spans index 6 to 7.
                    ssb.append("  ");

                    //Insert the appropriate icon here
                    ImageSpan imageSpan;
                    imageSpan = new ImageSpan(NREApp.getAppContext(), R.drawable.icon_dlr_from, ImageSpan.ALIGN_BASELINE);

                    ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                
                textView.setText(ssb);
            }
            else
            {
                textView.setText(station.getName());
            }
            
            textView = (TextView) v.findViewById(R.id.distance);
            
            // A distance of exactly 0 shows nothing; any other value is divided by 1000 and
            // printed with the "mi" suffix.
            if (station.getDistance() == 0)
            {
                textView.setText("");
            }
            else
            {
                textView.setText("(" + twoDps.format(station.getDistance() / 1000) + "mi)");
            }
        }

        return v;
    }
    
    /**
     * Only rows inflated after this call use the new layout; recycled views keep the one they were
     * built with.
     */
    public void setRowLayoutResourceId(int resourceId)
    {
        this.rowLayoutResourceId = resourceId;
    }
}

/*
 * Lists saved journey plans as alert rows, each showing the from and to stations, the departure
 * time and the departure date. getView reuses or inflates the row, picks a background by position
 * against the list size recorded at construction, and formats both time and date from the plan's
 * departure instant.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.dravovo.google.R;

public class LoraManageAlertsListAdapter extends ArrayAdapter<JourneyPlan> 
{
    private Context context;
    /**
     * Set once in the constructor, so first and last row styling follows the size at that moment;
     * it stays 0 for a null list.
     */
    private int listCount;
    private ArrayList<JourneyPlan> plans;
    /**
     * sdf gives the HH:mm time; ldf gives a day name, day and month label.
     */
    private SimpleDateFormat sdf, ldf;
    
    public LoraManageAlertsListAdapter(Context context, ArrayList<JourneyPlan> plans)
    {
        super(context, 0, plans);
        this.context = context;
        sdf = DateUtils.getSimpleDateFormat_HH_mm();
        ldf = DateUtils.getSimpleDateFormat("EEE dd MMM");
        this.plans = plans;
        if (plans != null) listCount = plans.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View listRowView = convertView;
        
        if (listRowView == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listRowView = vi.inflate(R.layout.create_alerts_manage_lora_alerts_listrow, null);
        }
        
        JourneyPlan plan = plans.get(position);
        
        if (plan != null)
        {   
            // A single row gets rounded corners at both ends; the first of several gets a rounded
            // top, the last a rounded bottom and the rest the gradient.
            if (position == 0 && listCount == 1)
            {
                // Setting a background drawable can replace the view's padding, so the first-row
                // branches restore listrow_padding on all four sides.
                int padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
                listRowView.setBackgroundResource(R.drawable.rounded_listrow_both);
                listRowView.setPadding(padding, padding, padding, padding);
            } 
            else if (position == 0)
            {
                int padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
                listRowView.setBackgroundResource(R.drawable.rounded_listrow_top);
                listRowView.setPadding(padding, padding, padding, padding);
            }
            else if (position == listCount - 1)
            {
                listRowView.setBackgroundResource(R.drawable.rounded_listrow_bottom);
            }
            else 
            { 
                listRowView.setBackgroundResource(R.drawable.listrow_gradient); 
            }
           
            Station from = plan.getFromStation();
            Station to = plan.getToStation();
            
            String oStation = (from != null) ? from.getName() : "";
            // HTML markup colours the word "to"; a missing from-station makes the text start with
            // " to ", and a missing to-station ends it there.
            String text = oStation + " <font color='#76aad3'>to</font> ";
            if (to != null) text += to.getName();
            
            TextView textView = (TextView)listRowView.findViewById(R.id.loraListStationFromTo);
            if (textView != null) textView.setText(TextViewUtils.getSpannedFromSuppliedStringText(text));

            // Both views format the same instant; e.g. a departure at 14:05 shows "14:05" in the
            // time view.
            long millis = plan.getDeparture().getTime();
            textView = (TextView)listRowView.findViewById(R.id.loraListDepartureTime);
            textView.setText(sdf.format(new Date(millis)));
            
            textView = (TextView)listRowView.findViewById(R.id.loraListDate);
            textView.setText(ldf.format(new Date(millis)));
        }
        
        return listRowView;
    }
}

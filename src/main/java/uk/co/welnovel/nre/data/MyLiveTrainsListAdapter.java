/*
 * Binds an array of Board objects to list rows. getView reuses or inflates the row and styles it
 * by position before looking at the board. It then shows the station name, an icon, a disruption
 * marker and the distant station, and sets a spoken description on the row container. Styling runs
 * even for a null entry; the content is refreshed only for non-null entries.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.welnovel.nre.webservice.DisruptionResult;
import uk.co.dravovo.google.R;

public class MyLiveTrainsListAdapter extends ArrayAdapter<Board> {
	
	private Board[] boards;
	private Context context;
	
	public MyLiveTrainsListAdapter(Context context, int rowLayoutResourceId, Board[] boards, DisruptionResult disruptions) {
		super(context, rowLayoutResourceId, boards);
		this.boards = boards;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	convertView = inflater.inflate(R.layout.mytravel_mylivetrains_listrow, null);
	    }
	    
    	// Style based on position in list
    	if (position==0 && this.boards.length==1) {
    		int padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
	    	convertView.setBackgroundResource(R.drawable.listrow_gradient_firstrow_rounded);
	    	convertView.setPadding(padding, padding, padding, padding);
    	} else if (position==0) {
    		int padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
	    	convertView.setBackgroundResource(R.drawable.listrow_gradient_firstrow);
	    	convertView.setPadding(padding, padding, padding, padding);
    	} else if (position==this.boards.length-1) {
    		convertView.setBackgroundResource(R.drawable.rounded_listrow_bottom);
    	} else {
    		convertView.setBackgroundResource(R.drawable.listrow_gradient);	    		
    	}
	    
	    Board c = boards[position];
	    if (c!=null) {
	    	ImageView iv = (ImageView)convertView.findViewById(R.id.icon);
	    	if (iv!=null) {
	    		// The favourite icon variant is used only when the board station is home or work
	    		// and no distant station is set; every other board gets the plain variant.
	    		Boolean homeOrWork = (c.getStationBoard().isHome() || c.getStationBoard().isWork());
	    		iv.setImageResource((homeOrWork && c.getStationDistant()==null)?c.getStationBoard().getIconFavResource(true):c.getStationBoard().getIconFavResource(false));
	    	}
	        
	    	TextView stationFromView = (TextView)convertView.findViewById(R.id.stationFrom); 
	    	stationFromView.setText(c.getStationBoard().getName());
	    	
	    	ImageView dv = (ImageView)convertView.findViewById(R.id.disruptionIcon); 
	    	// Any non-null severity shows the same alert icon. The else branch clears and hides
	    	// the image so a recycled row does not keep an earlier board's alert.
	    	if (c.getDisruptionSeverity()!=null) {
	    		dv.setImageResource(R.drawable.icon_alert_p2_large);
	    		dv.setVisibility(View.VISIBLE);
	    	} else {
	    		dv.setImageDrawable(null);
	    		dv.setVisibility(View.GONE);
	    	}
	    	
	    	String accessibilityText = c.getStationBoard().getName();
	    	
	    	TextView stationToView = (TextView)convertView.findViewById(R.id.stationTo); 
    		// Without a distant station the board covers all stations. The spoken text says "and"
    		// where the visible text uses a slash.
    		if (c.getStationDistant()!=null) {
    			stationToView.setText("to / from " + c.getStationDistant().getName());
		    	accessibilityText += " to and from " + c.getStationDistant().getName();
    		} else {
    			stationToView.setText("to / from all stations");
		    	accessibilityText += " to and from all stations";
    		}
    		
    		// Update the container with the accessibility text
    		((AccessibleLinearLayout)convertView).setAccessibilityText(accessibilityText);
	    }

	    return convertView;
	}

}

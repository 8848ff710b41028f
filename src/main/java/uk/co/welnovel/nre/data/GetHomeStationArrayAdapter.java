/*
 * Adapts a fixed array or list of Station objects to list rows. It uses four row layouts so that
 * the first, middle, last and lone rows can look different. getItemViewType picks the layout from
 * the position and the count, which is captured when the adapter is built. getView inflates a
 * layout only for a fresh row and caches its child views in a ViewHolder tag. It then fills in the
 * name, the distance and a spoken description.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.dravovo.google.R;

public class GetHomeStationArrayAdapter extends ArrayAdapter<Station> {
	private Station[] stations;
	
	private Context context;
	private int rowLayoutResourceId = R.layout.station_list_row;
	private int listCount;
	
	private LayoutInflater mInflater;		
	
	public GetHomeStationArrayAdapter(Context context, int rowLayoutResourceId, Station[] stations)
	{
		super(context, 0, stations);
		this.stations = stations;
		this.context = context;
		this.listCount = stations.length;
		// A zero or negative id keeps the default station_list_row layout.
		if(rowLayoutResourceId>0) this.rowLayoutResourceId = rowLayoutResourceId;
		
		mInflater = LayoutInflater.from(context);
	}
	public GetHomeStationArrayAdapter(Context context, int rowLayoutResourceId, ArrayList<Station> stations)
	{
		super(context, 0, stations);
		// The list is copied into an array, so getView indexes stations the same way for both
		// constructors.
		this.stations = new Station[stations.size()];
		stations.toArray(this.stations);
		this.context = context;
		this.listCount = stations.size();
		if(rowLayoutResourceId>0) this.rowLayoutResourceId = rowLayoutResourceId;
		
		mInflater = LayoutInflater.from(context);
	}
	
	private static final int TYPE_FIRST = 0;
	private static final int TYPE_NORMAL = 1;
	private static final int TYPE_LAST = 2;
	private static final int TYPE_BOTH = 3;
	
	private static final int TYPE_MAX_COUNT = TYPE_BOTH+1;
	
	@Override
	public int getItemViewType(int position) {
		// A single row is both first and last, so it gets its own type. With a count of 3,
		// positions 0, 1 and 2 map to FIRST, NORMAL and LAST.
		if(listCount == 1)
			return TYPE_BOTH;
		
	    if(position == 0) return TYPE_FIRST;
	    if(position == (listCount-1)) return TYPE_LAST;
	    return TYPE_NORMAL;
	}
	
	/**
	 * "#.##" drops trailing zeros and shows at most two decimals, so 1.50 prints as "1.5" and 3.0
	 * as "3".
	 */
	DecimalFormat distanceFormat = new DecimalFormat("#.##");
	
	@Override
	public int getViewTypeCount() {
	    // This must cover all four values that getItemViewType can return (0 to 3), so that rows
	    // are recycled only into views of the same layout.
	    return TYPE_MAX_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ViewHolder holder = null;
		
		int type = getItemViewType(position);
		// A recycled row already carries a ViewHolder for its layout, because recycling is done
		// per view type. Only fresh rows are inflated and tagged.
		if(row == null)
		{
			holder = new ViewHolder();
			
			switch (type) {
            	case TYPE_FIRST:
            		row = mInflater.inflate(R.layout.station_list_row_first, null);
                break;
                
            	case TYPE_LAST:
            		row = mInflater.inflate(R.layout.station_list_row_last, null);
                break;
                
            	case TYPE_NORMAL:
            		row = mInflater.inflate(R.layout.station_list_row, null);
                break;
                
            	case TYPE_BOTH:
            		row = mInflater.inflate(R.layout.station_list_row_both, null);
                break;
        	}
						
			holder.nameTextView = (TextView)row.findViewById(R.id.name);
			holder.distanceTextView = (TextView)row.findViewById(R.id.distance);
			holder.iconFav = (ImageView)row.findViewById(R.id.iconFav);
			
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}
		
		final Station station = stations[position];
		
    	String accessText = "";
		
		// When the station is null, nothing is set on the holder and the spoken text stays empty.
		if(station != null) {
			// Add CRS unless the station is a group, DLR or LU station
			String displayName = ((station.isGroup() || station.getIsDLR() || station.getIsLU())) ? station.getName() : 
				station.getName()  + " [" + station.getCRS() + "]";
			String fullName = station.getName();
				
			accessText = fullName;
			CharSequence sText = station.getStationSpannable(displayName, false);
			
		
		holder.nameTextView.setText(sText);
		
		// A zero distance or a group station shows no distance and adds nothing to the spoken
		// text. Otherwise a distance of 1.5 shows "1.5mi" and adds ", distance 1.5 miles".
		if(station.getDistance() == 0 ){
			holder.distanceTextView.setText("");
		}
		else if(station.isGroup()){
			holder.distanceTextView.setText("");
		}
		else{
			holder.distanceTextView.setText(distanceFormat.format(station.getDistance()) + "mi");
			accessText += ", distance " + distanceFormat.format(station.getDistance()) + " miles";
		}
		
			// The favourite icon is hidden for every non-null station in this list.
			holder.iconFav.setVisibility(View.GONE);
		
		}
		
		// This cast requires the root of every row layout to be an AccessibleLinearLayout.
		AccessibleLinearLayout accessibleLinearLayout = (AccessibleLinearLayout)row;
		accessibleLinearLayout.setAccessibilityText(accessText);
		
		
		return row;
	}
	
	public void setRowLayoutResourceId(int rowLayoutResourceId)
	{
		this.rowLayoutResourceId = rowLayoutResourceId;
	}
	
	public static class ViewHolder
	{
		public TextView nameTextView;
		public TextView distanceTextView;
		public ImageView iconFav;
	}
}

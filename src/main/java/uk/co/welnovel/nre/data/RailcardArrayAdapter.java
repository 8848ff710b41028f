/*
 * Lists railcard names in rows whose layout depends on their place in the list. getItemViewType
 * sorts each position into first, middle, last or only row. getView inflates the matching layout
 * once per recycled view, caches its name TextView in a ViewHolder tag, then sets the name and the
 * spoken text. The railcards are held as an array indexed by position, and the item count used for
 * typing is captured at construction.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.welnovel.nre.activities.StationPickerActivity;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.dravovo.google.R;

public class RailcardArrayAdapter extends ArrayAdapter<Railcards.Railcard> {

	/**
	 * Stored in each row's tag, so the name view is looked up only when the row is first inflated.
	 */
	public static class ViewHolder {
		public TextView nameTextView;
    }
	
    private Context context;
    private Railcards.Railcard[] railcards;
    private LayoutInflater mInflater;
    /**
     * Fixed when the adapter is built; getItemViewType compares positions against this value, not
     * against the adapter's current count.
     */
    private int listCount;
    
	// Styles for first and last row
	private final static int TYPE_FIRST = 0; 
	private final static int TYPE_NORMAL = 1; 
	private final static int TYPE_LAST = 2;
	private final static int TYPE_BOTH = 3;
	/**
	 * getViewTypeCount must exceed every value getItemViewType returns, so this is the largest
	 * type plus one, which is 4.
	 */
	private final static int TYPE_MAX_COUNT = TYPE_BOTH + 1;
	
    private int rowLayoutResourceId = R.layout.station_list_row;
	
	public RailcardArrayAdapter(Context context, int rowLayoutResourceId, ArrayList<Railcards.Railcard> railcards) {
		super(context, 0, railcards);
		
		// The list constructor copies the railcards into a new array; the array constructor keeps
		// the caller's array.
		this.railcards = new Railcards.Railcard[railcards.size()];
		railcards.toArray(this.railcards);
		
	    this.context = context;
	    
	    this.listCount = railcards.size();
	    
	    if (rowLayoutResourceId > 0) {
	    	this.rowLayoutResourceId = rowLayoutResourceId;
	    }
	    
	    mInflater = LayoutInflater.from(context);
	}
	
	public RailcardArrayAdapter(Context context, int rowLayoutResourceId, Railcards.Railcard[] railcards) {
		super(context, 0, railcards);
	    this.railcards = railcards;
	    this.context = context;
	    
	    this.listCount = railcards.length;
	    
	    if (rowLayoutResourceId > 0) {
	    	this.rowLayoutResourceId = rowLayoutResourceId;
	    }
	    
	    mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With three railcards, position 0 is TYPE_FIRST, 1 is TYPE_NORMAL and 2 is TYPE_LAST; a
		// single railcard is TYPE_BOTH, never TYPE_FIRST.
		if (listCount==1) {
			return TYPE_BOTH;
		} else if (position==0) {
			return TYPE_FIRST;
		} else if (position==listCount-1) {
			return TYPE_LAST;
		} else {
			return TYPE_NORMAL;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
	    ViewHolder holder = null;
	    
	    // The list recycles views only within the same type, so a reused convertView already has
	    // this type's layout and its holder in the tag.
	    if (convertView == null) {
	    	holder = new ViewHolder();
            
    		switch (type) {
	    	case TYPE_BOTH:
	    		convertView = mInflater.inflate(R.layout.station_list_row_both, null);
	            break;
	    	case TYPE_FIRST:
	    		convertView = mInflater.inflate(R.layout.station_list_row_first, null);
	            break;
	    	case TYPE_NORMAL:
	    		convertView = mInflater.inflate(R.layout.station_list_row, null);
	            break;
	    	case TYPE_LAST:
	    		convertView = mInflater.inflate(R.layout.station_list_row_last, null);
	            break;
	    	}
	        
	    	holder.nameTextView = (TextView)convertView.findViewById(R.id.name);
	        
	        convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder)convertView.getTag();
	    }
	    
	    // Last row gets side padding and extra bottom padding for the tab bar
	    if (type==TYPE_LAST) {
		  Logger.v(RailcardArrayAdapter.class.getSimpleName(), "isKeyboardVisible=" + StationPickerActivity.isKeyboardVisible());
	      // Only TYPE_LAST rows get this padding; a lone TYPE_BOTH row keeps its layout's own
	      // padding.
	      int sidePadding = context.getResources().getDimensionPixelOffset(R.dimen.listrow_padding);
	      convertView.setPadding(sidePadding, 0, sidePadding, context.getResources().getDimensionPixelOffset(R.dimen.tabbar_padding));
	    }
	    
	    String textSpan = "";
	    
	    Railcards.Railcard c = railcards[position];
	    if (c!=null) {
	    	holder.nameTextView.setText(c.getName());
	    	textSpan = "" + c.getName();
	    }
	    
	    ((AccessibleLinearLayout)convertView).setAccessibilityText(textSpan);
	    
	    return convertView;
	}
	
	// Allow container to set alternative layout
	public void setRowLayoutResourceId(int rowLayoutResourceId) {
		this.rowLayoutResourceId = rowLayoutResourceId;
	}

}

/*
 * Lists chosen railcards as rows with the railcard name and a checkbox, picking rounded
 * backgrounds so the rows read as one block. Each row's checkbox holds its position as a tag and
 * shares one click listener, set through setRemoveRailcardOnClickListener. That lets the listener
 * tell which row was tapped. getView indexes the railcards array; the list constructor copies into
 * a new array, while the array constructor keeps the array it is given.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.dravovo.google.R;

public class FareOptionRailcardArrayAdapter extends ArrayAdapter<Railcards.Railcard> {
	
	private int listrowPadding;
	private LayoutInflater mInflater = null;
	
	private Railcards.Railcard[] railcards;
	/**
	 * When true, the first row gets no top-rounded background.
	 */
	private boolean hasHeader;
	private Context context;
	private View.OnClickListener removeRailcardOnClickListener;

	public FareOptionRailcardArrayAdapter(Context context, int resourceId, Railcards.Railcard[] objects, boolean has_header) {
		super(context, 0, objects);
		railcards = objects;
		this.context = context;
		hasHeader = has_header;
        listrowPadding = (int) context.getResources().getDimension(R.dimen.listrow_padding);	        
        mInflater = LayoutInflater.from(context);
	}
	
	public FareOptionRailcardArrayAdapter(Context context, int resourceId, ArrayList<Railcards.Railcard> objects, boolean has_header) {
		super(context, 0, objects);
		// The array is a snapshot. Later changes to the list reach the superclass but not
		// railcards, which getView reads.
		this.railcards = new Railcards.Railcard[objects.size()];
		objects.toArray(this.railcards);
		this.context = context;
		hasHeader = has_header;
        listrowPadding = (int) context.getResources().getDimension(R.dimen.listrow_padding);	        
        mInflater = LayoutInflater.from(context);
	}

    /**
     * Populate new items in the list.
     */
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.fareoptions_railcard_listrow, null);
            }

            Railcards.Railcard railcard = railcards[position];
            
            if (railcard != null) {
            	
	            // A lone row with no header is rounded at both ends. Otherwise the first row with
	            // no header is rounded on top, the last row on the bottom, and the rest are
	            // square. With a header, a one-item list's only row takes the bottom-rounded
	            // style.
	            if (position == 0 && railcards.length == 1 && hasHeader == false){
                	view.setBackgroundResource(R.drawable.rounded_listrow_both_lightblue);
                } else if (position == 0 && hasHeader == false){
                	view.setBackgroundResource(R.drawable.rounded_listrow_top_lightblue);
                } else {
	                if ( position == railcards.length -1) { // if last railcard in the list
	                	view.setBackgroundResource(R.drawable.rounded_listrow_bottom_lightblue);
	                } else {
	                	view.setBackgroundResource(R.drawable.listrow_lightblue);
	                }
                }
            	
                TextView text = (TextView) view.findViewById(R.id.railcardText);
                text.setText(railcard.getName());
                
                String railcardCode = railcard.getName() + "";
                 
                CheckBox removeRailcard = (CheckBox)view.findViewById(R.id.removeRailcard);
                // Reset on every bind because rows are recycled; a stale tag would point the
                // shared listener at the wrong railcard.
                removeRailcard.setTag(Integer.valueOf(position));
                removeRailcard.setOnClickListener(removeRailcardOnClickListener);
                
            }

            return view;
    }
	
	/**
	 * Takes effect as rows are bound: rows already drawn keep the earlier listener, or none, until
	 * they are rebound.
	 */
	public void setRemoveRailcardOnClickListener(View.OnClickListener removeRailcardOnClickListener) {
		this.removeRailcardOnClickListener = removeRailcardOnClickListener;
	}

}

/*
 * Binds a list of fares to list rows, showing a class-and-category title, the total price
 * formatted by NREApp.formatPrice, and the description. Rows are reused through convertView. The
 * same list is handed to the ArrayAdapter superclass, so changes made through either one are seen
 * by both.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

public class FareAdapter extends ArrayAdapter<Fare> {
	
	private ArrayList<Fare> fares;
    private int rowLayoutResourceId = R.layout.more_fares_listrow;
    private Context context;
	
	public FareAdapter(Context context, int textViewResourceId, ArrayList<Fare> items) {
		// Passes 0 as the resource because getView inflates its own fixed layout.
		super(context, 0, items);
		this.fares = items;
		this.context = context;
		
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(rowLayoutResourceId, null);
            }
            
            // A null entry leaves the fresh or recycled row as it was.
            Fare fare = fares.get(position);
            if (fare != null) {
                    
            		// A standard fare has empty class text, which gives a leading space as in "
            		// Advance"; the trim below removes it.
            		String fareTitle = fare.getFareClass().toDefaultString() + " " + fare.getFareCategory().toDefaultString();

                    String fareDiscountPrice = NREApp.formatPrice(fare.getTotalPrice());
                    
                    String fareDescription = fare.getDescription();
                    
                    TextView fareTitleView = (TextView)view.findViewById(R.id.fareTitle);
                    TextView farePriceView = (TextView)view.findViewById(R.id.farePrice);
                    TextView fareDescriptionView = (TextView)view.findViewById(R.id.fareDescription);
                    
                    fareTitleView.setText(fareTitle.trim());
                    farePriceView.setText(fareDiscountPrice);
                    fareDescriptionView.setText(fareDescription);
                    
            }
            return view;
    }
	
	public ArrayList<Fare> getFares() {
		return fares;
	}

}

/*
 * Renders basket lines as list rows, each with a "count x passenger - description" title and a
 * line total of count times discount price. If a line is cheaper than its undiscounted price and
 * has a railcard or railcard code, a label and the total saving are shown; otherwise both are
 * hidden. The row layout can be replaced through the constructor, and rows are reused via
 * convertView.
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

public class FareBasketItemArrayAdapter extends ArrayAdapter<FareBasketItem> {

	private ArrayList<FareBasketItem> items;
    private int rowLayoutResourceId = R.layout.fares_basket_items_listrow;
    private Context context;
	
	public FareBasketItemArrayAdapter(Context context, int textViewResourceId, ArrayList<FareBasketItem> items) {
		super(context, 0, items);
		this.items = items;
		this.context = context;
		// Only a positive id replaces the default fares_basket_items_listrow layout, so passing 0
		// keeps it.
		if (textViewResourceId > 0) {
			this.rowLayoutResourceId  = textViewResourceId;
		}
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(rowLayoutResourceId, null);
            }
            FareBasketItem item = items.get(position);
            if (item != null) {

            	String itemTitle = item.getCount() + " x " + item.getPassenger() + " - " + item.getDescription();
                TextView itemTitleView = (TextView)view.findViewById(R.id.itemTitle);
                itemTitleView.setText(itemTitle);
            	
                // Line total; for example, count 2 at discount price 1500 formats 3000.
                String itemPrice = NREApp.formatPrice(item.getDiscountPrice() * item.getCount());
                TextView itemPriceView = (TextView)view.findViewById(R.id.itemPrice);
                itemPriceView.setText(itemPrice);
                
                // show the railcard details and the saving
                
                Railcards.Railcard railcard = item.getRailcard();
                // Per-person saving; zero or below shows no label. Example: price 2000, discount
                // 1500, count 2 gives 500 each, shown as formatPrice(1000).
                int saving = item.getPrice() - item.getDiscountPrice();
                if (saving > 0 && (railcard != null || item.getRailcardCode() != null) ) { // it has railcard or groupfare
                    TextView itemRailcardNameView = (TextView)view.findViewById(R.id.itemRailcardName);
                    itemRailcardNameView.setVisibility(View.VISIBLE);
                    // A resolved Railcard's name wins. Otherwise the raw code is shown, except GS3
                    // and GS4, which are labelled GroupSave.
                    if (railcard != null) {
	                    itemRailcardNameView.setText("(" + railcard.getName()+ ")");
                    } else {
                    	if (item.getRailcardCode().equals("GS3") || item.getRailcardCode().equals("GS4")) {
	                    	itemRailcardNameView.setText("(GroupSave)");
                    	} else {
                    		itemRailcardNameView.setText("(" + item.getRailcardCode() + ")");
                    	}
                    }
                    
                    TextView itemSavingView = (TextView)view.findViewById(R.id.itemSaving);
                    itemSavingView.setVisibility(View.VISIBLE);
                    itemSavingView.setText("Saving " + NREApp.formatPrice(saving * item.getCount()));
                } else {
                    // Hiding is needed because a recycled row may still show the label and saving
                    // of an earlier item.
                    view.findViewById(R.id.itemRailcardName).setVisibility(View.GONE);
                    view.findViewById(R.id.itemSaving).setVisibility(View.GONE);
                }
            	
            }
            
            return view;
    }

}

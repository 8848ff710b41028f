/*
 * Renders a list of fares as rows grouped into sections, where each run of adjacent fares with the
 * same class and category forms one section. The constructor runs prepareFareSections once to fill
 * two arrays parallel to the list: sections holds a header only at the first row of each run, and
 * lastRows flags the final row of each run. getView reads both arrays by position to show or hide
 * the header and to pick the row background, so rounded corners frame each run.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.dravovo.google.R;

public class AllFaresAdapter extends ArrayAdapter<Fare> {

	private Context context;   
	private ArrayList<Fare> fares;
	private int rowLayoutResourceId = R.layout.all_fares_listrow;
	private boolean isOutward = true;
	/**
	 * Indexed like fares and sized from the list as passed to the constructor; null except at a
	 * run's first row.
	 */
	private FareSection[] sections;
	private boolean[] lastRows;

	public AllFaresAdapter(Context context, int textViewResourceId, ArrayList<Fare> fares, boolean isOutward) {
		// Passes 0 as the layout id because getView inflates its own row layout.
		super(context, 0, fares);
		this.fares = fares;
		prepareFareSections(fares);
		this.context = context;
		this.isOutward = isOutward;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;

		if( v == null ) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no recycled row is passed in; a recycled row keeps its old header
			// visibility and background, which is why both branches below set them again.
			v = vi.inflate(rowLayoutResourceId, null);
		}

		Fare f = fares.get(position);
		if( f != null ) {
			View v_fareListrow = v.findViewById(R.id.fareListrow);
			TextView tv_fare_price = (TextView) v.findViewById(R.id.farePrice);
			TextView tv_fare_description = (TextView) v.findViewById(R.id.fareDescription);
			View v_fareSectionView = v.findViewById(R.id.fareSectionView);

			FareSection section = sections[position];

			if (section != null){
				v_fareSectionView.setVisibility(View.VISIBLE);
				v_fareSectionView.setClickable(false);
				// Returns true so touches on the header are consumed.
				v_fareSectionView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return true;
					}
				});
				TextView tv_fareSectionCategory = (TextView) v.findViewById(R.id.fareSectionCategory);
				// The header shows the price of the first fare in the run; trim removes the
				// joining space when the class or category text is blank.
				String headerText = (section.fareClass.toDefaultString() + " " + section.fareCategory.toDefaultString()).trim();
				headerText = "<b>" + headerText + "</b>";
				headerText += " from " + NREApp.formatPrice(section.fromPrice);
				tv_fareSectionCategory.setText(TextViewUtils.getSpannedFromSuppliedStringText(headerText));

				//draw rounded bottom if this is last
				if (lastRows[position]){
					// A run of one row is both first and last, so it gets corners top and bottom;
					// e.g. in runs A, A, B, row 2 gets rounded_listrow_both while row 0 gets the
					// top shape and row 1 the bottom one.
					v_fareListrow.setBackgroundResource(R.drawable.rounded_listrow_both);
				}else{
					v_fareListrow.setBackgroundResource(R.drawable.rounded_listrow_top);
				}
			}else{
				v_fareSectionView.setVisibility(View.GONE);
				//draw rounded bottom if this is last
				if (lastRows[position]){
					v_fareListrow.setBackgroundResource(R.drawable.rounded_listrow_bottom);
				}else{
					v_fareListrow.setBackgroundResource(R.drawable.listrow_gradient);
				}
			}

			tv_fare_price.setText(NREApp.formatPrice(f.getTotalPrice()));
			tv_fare_description.setText(f.getDescription());
		}

		return v;

	}

	private void prepareFareSections(ArrayList<Fare> myFares) {
		sections = new FareSection[myFares.size()];
		lastRows = new boolean[myFares.size()];

		// An empty list leaves both arrays at length zero and creates no sections.
		if (myFares.size()==0) return;

		Fare lastFare;
		Fare currentFare = myFares.get(0);

		sections[0] = new FareSection(currentFare.getFareClass(), currentFare.getFareCategory(), currentFare.getTotalPrice());

		for (int i = 1 ; i < myFares.size(); i++) {
			lastFare = currentFare;
			currentFare = myFares.get(i);
			// Compares only neighbouring fares, so a class and category pair that reappears later
			// starts a new section; e.g. A, A, B, A gives sections at rows 0, 2 and 3.
			if (!lastFare.getFareClass().equals(currentFare.getFareClass())
					|| !lastFare.getFareCategory().equals(currentFare.getFareCategory())){
				sections[i] = new FareSection(currentFare.getFareClass(), currentFare.getFareCategory(), currentFare.getTotalPrice());
				lastRows[i-1] = true;
			}
		}
		// The final row always closes the last run.
		lastRows[myFares.size()-1] = true;	
	}

	/**
	 * Stored only for callers; getView does not read it.
	 */
	public boolean isOutward(){
		return isOutward;
	}

	public static class FareSection{
		public Fare.FareClass fareClass = null;
		public Fare.FareCategory fareCategory = null;
		public int fromPrice = 0;

		public FareSection(Fare.FareClass fareClass,
				Fare.FareCategory fareCategory, int fromPrice) {
			super();
			this.fareClass = fareClass;
			this.fareCategory = fareCategory;
			this.fromPrice = fromPrice;
		};
	}


}

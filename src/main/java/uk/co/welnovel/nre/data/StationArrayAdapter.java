/*
 * Fills a ListView from an array of Station objects, choosing one of four row layouts by whether a
 * row is first, last, alone or in between, and reusing inflated rows through a ViewHolder kept as
 * the view's tag. Each bound row gets a display name, either a favourite icon or a distance in
 * miles, and accessibility text. The last row's bottom padding follows
 * StationPickerActivity.isKeyboardVisible().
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

import uk.co.welnovel.nre.activities.StationPickerActivity;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.dravovo.google.R;

/**
 * <p/>
 * Custom Array adapter for showing a Station ListView
 * <p/>
 */

public class StationArrayAdapter extends ArrayAdapter<Station> {
	/**
	 * Default layout, replaced by the constructors only when they receive a positive resource id.
	 */
	private int rowLayoutResourceId = R.layout.station_list_row;
	private Station[] stations;
	private Context context;
	/**
	 * Prints at most two decimal places without trailing zeros, so 1.5 shows as 1.5 and 3.0 shows
	 * as 3.
	 */
	DecimalFormat distanceFormat = new DecimalFormat("#.##");
	// Row types
	private final static int TYPE_FIRST = 0;
	/**
	 * Type values must stay within 0 to TYPE_MAX_COUNT - 1, because getViewTypeCount returns
	 * TYPE_MAX_COUNT and the ListView keeps one recycled-row pool per type.
	 */
	private final static int TYPE_NORMAL = 1;
	private final static int TYPE_LAST = 2;
	private final static int TYPE_BOTH = 3;
	private final static int TYPE_MAX_COUNT = TYPE_BOTH + 1;
	private int listCount;
	private LayoutInflater mInflater;

	public StationArrayAdapter(Context context, int rowLayoutResourceId, Station[] stations) {
		super(context, 0, stations);
		this.stations = stations;
		this.context = context;
		listCount = stations.length;
		if (rowLayoutResourceId > 0) {
			this.rowLayoutResourceId = rowLayoutResourceId;
		}
		mInflater = LayoutInflater.from(context);
	}

	public StationArrayAdapter(Context context, int rowLayoutResourceId, ArrayList<Station> al) {
		super(context, 0, al);
		// getView reads from this copied array by position, not from the superclass's item
		// storage.
		this.stations = new Station[al.size()];
		al.toArray(stations);
		this.context = context;
		listCount = al.size();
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
		// A one-row list is both first and last, so TYPE_BOTH is tested before position; with
		// three items, positions 0, 1 and 2 give TYPE_FIRST, TYPE_NORMAL and TYPE_LAST.
		if (listCount == 1)
			return TYPE_BOTH;
		else if (position == 0)
			return TYPE_FIRST;
		else if (position == listCount - 1)
			return TYPE_LAST;
		else
			return TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		int type = getItemViewType(position);
		// A row is inflated only when nothing is recycled; a recycled row comes from the same
		// type's pool, so its tag already holds a matching ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
				case TYPE_FIRST:
					row = mInflater.inflate(R.layout.station_list_row_first, null);
					break;
				case TYPE_NORMAL:
					row = mInflater.inflate(R.layout.station_list_row, null);
					break;
				case TYPE_LAST:
					row = mInflater.inflate(R.layout.station_list_row_last, null);
					break;
				case TYPE_BOTH:
					row = mInflater.inflate(R.layout.station_list_row_both, null);
					break;
			}
			holder.nameTextView = (TextView) row.findViewById(R.id.name);
			holder.distanceTextView = (TextView) row.findViewById(R.id.distance);
			holder.iconFav = (ImageView) row.findViewById(R.id.iconFav);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Padding is reapplied on every bind so a recycled last row takes the current keyboard
		// state; the bottom padding is keyboard_padding or tabbar_padding.
		if (type == TYPE_LAST) {
			Logger.v(StationArrayAdapter.class.getSimpleName(), "isKeyboardVisible="
					+ StationPickerActivity.isKeyboardVisible());
			int side = context.getResources().getDimensionPixelOffset(R.dimen.listrow_padding);
			row.setPadding(side, 0, side, StationPickerActivity.isKeyboardVisible() ? context.getResources()
					.getDimensionPixelOffset(R.dimen.keyboard_padding) : context.getResources()
					.getDimensionPixelOffset(R.dimen.tabbar_padding));
		}
		// Station
		Station s = stations[position];
		String accessibilityText = "";
		if (s != null) {

			String name = s.getName();
			// The CRS is bracketed only for a single station that is neither DLR nor LU and has a
			// non-empty code, e.g. Name with CRS ABC shows as Name [ABC].
			String fullname = (!s.isGroup() && !s.getIsDLR() && !s.getIsLU()
					&& s.getCRS() != null && !s.getCRS().equals("")) ? name + " [" + s.getCRS() + "]" : name;
			CharSequence spannable = s.getStationSpannable(fullname, false);

			holder.nameTextView.setText(spannable);

			// set accessibility
			accessibilityText += s.getName();

			// A distance of exactly 0 shows the favourite icon and no distance text. Otherwise the
			// icon is hidden and groups show no distance, while a distance of 1.5 shows 1.5mi with
			// accessibility text Name, distance 1.5 miles.
			if (s.getDistance() == 0) {
				holder.iconFav.setImageResource(s.getIconFavResource(true));
				holder.iconFav.setVisibility(View.VISIBLE);
				holder.distanceTextView.setText("");
			} else {
				if (s.isGroup()) {
					holder.distanceTextView.setText("");
				} else {
					holder.distanceTextView.setText(distanceFormat.format(s.getDistance()) + "mi");
					accessibilityText += ", distance " + distanceFormat.format(s.getDistance()) + " miles";
				}

				holder.iconFav.setVisibility(View.GONE);
			}
		}
		// set accessiblity data
		((AccessibleLinearLayout) row).setAccessibilityText(accessibilityText);

		return row;
	}

	public void setRowLayoutResourceId(int rowLayoutResourceId) {
		this.rowLayoutResourceId = rowLayoutResourceId;
	}

	public static class ViewHolder {
		public TextView nameTextView;
		public TextView distanceTextView;
		public ImageView iconFav;
	}

}

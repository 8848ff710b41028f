/*
 * Shows each saved alert from a cursor as one list row. getView does all the binding itself: it
 * picks a rounded or plain background by position and moves the cursor to the row. It then loads
 * origin and destination stations through the app database and fills in the departure time or plan
 * count, the repeat days or date, and any time window. bindView and newView are left empty, so
 * rows come only from the overridden getView.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.dravovo.google.R;

public class SettingsAlertsListAdapter extends CursorAdapter {
	
	private Context context ;
	/**
	 * Row count read once at construction and used to pick the first and last backgrounds.
	 */
	private int listCount ;
	private Cursor cursor ;
	
	/**
	 * HH:mm, used for departure and window times.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Used for the date of alerts that do not repeat.
	 */
	private SimpleDateFormat ldf;
	private SimpleDateFormat df;
	
	public SettingsAlertsListAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		this.cursor = cursor ;
		this.context = context ;
		this.listCount = cursor.getCount();
		this.sdf = DateUtils.getSimpleDateFormat_HH_mm() ;
		this.df = DateUtils.getSimpleDateFormat("EEE dd MMMM yyyy") ;
		this.ldf = DateUtils.getSimpleDateFormat("EEE dd MMM") ;
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		final SettingsAlertsListAdapter me = this;
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) me.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.settings_alerts_listrow, null);
		}

		if (me.cursor != null) {
			// A single row is rounded top and bottom; otherwise the first row is rounded on top,
			// the last on the bottom, and the rest use the gradient.
			if (position == 0 && me.listCount == 1) {
				row.setBackgroundResource(R.drawable.rounded_listrow_both);
				// Padding is set after the background because a background with its own padding
				// can replace the view's padding.
				int paddingDPs = (int) me.context.getResources().getDimension(R.dimen.listrow_padding);
				row.setPadding(paddingDPs, paddingDPs, paddingDPs, paddingDPs);
			} else if (position == 0) {
				int paddingDPs = (int) me.context.getResources().getDimension(R.dimen.listrow_padding);
				row.setBackgroundResource(R.drawable.rounded_listrow_top);
				row.setPadding(paddingDPs, paddingDPs, paddingDPs, paddingDPs);
			} else if (position == me.listCount - 1) {
				row.setBackgroundResource(R.drawable.rounded_listrow_bottom);
			} else {
				row.setBackgroundResource(R.drawable.listrow_gradient);
			}

			// Every column read below comes from this row, so the cursor must be moved first.
			me.cursor.moveToPosition(position);

			int originStationId = me.cursor.getInt(me.cursor.getColumnIndex("origin_station"));
			Station originStation = NREApp.getDatabase().loadStation(originStationId);

			int destinationStationId = me.cursor.getInt(me.cursor.getColumnIndex("destination_station"));
			Station destinationStation = NREApp.getDatabase().loadStation(destinationStationId);

			// Only the origin name goes in the journey line; the destination has its own view.
			String journeyName = "";

			if (originStation != null) {
				journeyName += originStation.getName();
			}

			boolean isReturn = (me.cursor.getInt(me.cursor.getColumnIndex("is_return")) > 0);

			TextView journeyTextView = (TextView) row.findViewById(R.id.settingsAlertJourney);
			if (journeyTextView != null) {
				journeyTextView.setText(TextViewUtils.getSpannedFromSuppliedStringText(journeyName));
			}

			TextView destinationTextView = (TextView) row.findViewById(R.id.settingsAlertDestination);
			if (isReturn) {
				// A missing destination station leaves just the prefix.
				destinationTextView.setText(TextViewUtils.getSpannedFromSuppliedStringText("<font color='#76aad3'>to/from</font> " + (destinationStation != null ? destinationStation.getName() : "")));
			} else {
				destinationTextView.setText(TextViewUtils.getSpannedFromSuppliedStringText("<font color='#76aad3'>to</font> " + (destinationStation != null ? destinationStation.getName() : "")));
			}

			TextView departureTextView = (TextView) row.findViewById(R.id.settingsAlertDeparture);
			TextView deepLevelTextView = (TextView) row.findViewById(R.id.settingsAlertDeepLevel);
			long departureTime = me.cursor.getLong(me.cursor.getColumnIndex("departure_time"));
			int num_of_journey_plans = me.cursor.getInt(me.cursor.getColumnIndex("num_of_journey_plans"));
			boolean loraOnly = (me.cursor.getInt(me.cursor.getColumnIndex("lora_only")) > 0);
			long loraStart = me.cursor.getLong(me.cursor.getColumnIndex("lora_start"));
			long loraEnd = me.cursor.getLong(me.cursor.getColumnIndex("lora_end"));
			long loraInwardStart = me.cursor.getLong(me.cursor.getColumnIndex("lora_inward_start"));
			long loraInwardEnd = me.cursor.getLong(me.cursor.getColumnIndex("lora_inward_end"));
			// Lora-only hides both views; more than one journey plan shows the plan count;
			// otherwise the departure time is shown as HH:mm.
			if (loraOnly) {
				departureTextView.setVisibility(View.GONE);
				deepLevelTextView.setVisibility(View.GONE);
			} else if (num_of_journey_plans > 1) {
				deepLevelTextView.setVisibility(View.VISIBLE);
				departureTextView.setVisibility(View.GONE);
				deepLevelTextView.setText("" + num_of_journey_plans);
			} else {
				deepLevelTextView.setVisibility(View.GONE);
				departureTextView.setVisibility(View.VISIBLE);
				departureTextView.setText(me.sdf.format(new Date(departureTime)));
			}

			TextView repeatTextView = (TextView) row.findViewById(R.id.settingsAlertRepeat);
			int repeat = me.cursor.getInt(me.cursor.getColumnIndex("repeat_days"));
			// repeat_days is read as a bit set, Mon 0x01 through Sun 0x40; zero means the alert
			// does not repeat and its date is shown instead.
			if (repeat > 0) {
				String repeatString = "";

				// 127 holds all seven bits, 31 the Mon to Fri bits and 96 the Sat and Sun bits.
				// Any other value lists its days; for example 5 (0x01 + 0x04) gives 'Mon, Wed'.
				if (repeat == 127) {
					repeatString = "Every day";
				} else if (repeat == 31) {
					repeatString = "Weekdays";
				} else if (repeat == 32 + 64) {
					repeatString = "Weekends";
				} else {
					if ((repeat & 0x01) == 1) {
						repeatString += "" + "Mon";
					}
					if ((repeat & 0x02) == 2) {
						// A separator is added only when a day is already listed, so the text
						// never starts with a comma.
						if (!repeatString.equals("")) {
							repeatString += ", ";
						}
						repeatString += "Tue";
					}
					if ((repeat & 0x04) == 4) {
						if (!repeatString.equals("")) {
							repeatString += ", ";
						}
						repeatString += "Wed";
					}
					if ((repeat & 0x08) == 8) {
						if (!repeatString.equals("")) {
							repeatString += ", ";
						}
						repeatString += "Thu";
					}
					if ((repeat & 0x10) == 16) {
						if (!repeatString.equals("")) {
							repeatString += ", ";
						}
						repeatString += "Fri";
					}
					if ((repeat & 0x20) == 32) {
						if (!repeatString.equals("")) {
							repeatString += ", ";
						}
						repeatString += "Sat";
					}
					if ((repeat & 0x40) == 64) {
						if (!repeatString.equals("")) {
							repeatString += ", ";
						}
						repeatString += "Sun";
					}
				}

				repeatTextView.setText(repeatString);
			} else {
				repeatTextView.setText(me.ldf.format(new Date(departureTime)));
			}
			// A value of -1 in lora_start or lora_inward_start means no window. The outward window
			// wins over the inward one, and a lora-only alert with neither gets nothing appended.
			if (loraOnly || loraStart > -1 || loraInwardStart > -1) {
				if (loraStart > -1) {
					// Appended to the repeat or date text as ' , HH:mm-HH:mm'.
					repeatTextView.append(" , " + me.sdf.format(new Date(loraStart)) + "-" + me.sdf.format(new Date(loraEnd)));
				} else if (loraInwardStart > -1) {
					repeatTextView.append(" , " + me.sdf.format(new Date(loraInwardStart)) + "-" + me.sdf.format(new Date(loraInwardEnd)));
				}
			}
		}
		
		return row;

	}

	/**
	 * Left empty; binding happens in getView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	/**
	 * Returns null because getView inflates rows itself and the base getView, which would call
	 * this, is overridden.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

}

/*
 * Shows a service's stopping points as list rows, each with the station, scheduled and estimated
 * times, a status message and the platform. The constructor runs buildRoute on the service's
 * calling points. buildRoute works out how far the service has got, tags every point with a route
 * time type, a dot alignment and a station style, and adds only the non-pass points as adapter
 * rows. getView then reads those tags to grey out departed stops, and picks delay colours and
 * messages from each point's times. buildRoute also records the dot's row index and the last named
 * point with an actual time, which callers read through the getters.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.ServiceDetailsFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.views.ServiceDetailsTextView;
import uk.co.dravovo.google.R;

public class ServiceAssociateDetailsArrayListAdapter extends
		ArrayAdapter<ServiceDetails.CallingPoint> {
	
	private Context context;
	
	/**
	 * The last calling point with an actual time whose station has a non-empty name; this can be a
	 * passing point.
	 */
	private ServiceDetails.CallingPoint lastPassedCallingPoint = null;
	
	private ServiceDetailsFragment serviceDetailsFragment;
	
	/**
	 * The adapter row of the last departed stop when the dot is placed against it; it stays -1
	 * otherwise, including when nothing has departed yet.
	 */
	private int dotPosition = -1;
	
	private boolean isPathDotted = false;
	
	private ColorStateList defaultStationColors;
	
	private ColorStateList defaultTimeColors;
	
	private ColorStateList defaultEstimatedColors;
	
	private int[] defaultEstimatedPadding;
	
	public class DotViewOnTouchListener implements View.OnTouchListener {

		public DotViewOnTouchListener() {

		}

		/**
		 * Logs the touch position and returns false, so the event is not consumed and goes on to
		 * other handlers.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			Logger.v(DotViewOnTouchListener.class.getSimpleName(), "MotionEvent: x=" + event.getX() + "; y=" + event.getY());
			return false;
		}
	}

	public ServiceAssociateDetailsArrayListAdapter(Context context, int id, ServiceDetails serviceDetails) {
		// No backing list is passed; the rows come only from the add calls in buildRoute.
		super(context, id);
		
		this.context = context;

		buildRoute(serviceDetails.getCallingPoints());
		isPathDotted = serviceDetails.isPathDotted();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.servicedetails_listrow, null);
			// Colours and padding are captured once, from the first inflated row, and are restored
			// on every bind, because recycled rows may carry departed colours or the zero padding
			// set for cancelled points.
			if (defaultEstimatedPadding == null) {
				TextView estimated = (TextView) rowView.findViewById(R.id.estimatedTime);
				defaultStationColors = ((TextView) rowView.findViewById(R.id.station)).getTextColors();
				defaultTimeColors = ((TextView) rowView.findViewById(R.id.scheduledTime)).getTextColors();
				defaultEstimatedColors = estimated.getTextColors();
				defaultEstimatedPadding = new int[] { estimated.getPaddingLeft(), estimated.getPaddingTop(),
						estimated.getPaddingRight(), estimated.getPaddingBottom() };
			}
		}

		SimpleDateFormat dateFormat = DateUtils.getSimpleDateFormat_HH_mm();
		
		View serviceDetailRouteView = rowView.findViewById(R.id.serviceDetailRouteView);
		serviceDetailRouteView.setVisibility(View.GONE);

		ServiceDetails.CallingPoint item = this.getItem(position);
		
		if (item != null) {
			// set Station i.e. name of callingPoint
			TextView stationTextView = (ServiceDetailsTextView) rowView
					.findViewById(R.id.station);
			stationTextView.setText(item.getStation().getName());

			   // set timeMessage i.e. cancellation or "delayed" message for callingPoint
			TextView timeMessageTextView = (TextView) rowView.findViewById(R.id.timeMessage);
			timeMessageTextView.setText("");
			
			   // set scheduledTime i.e. departure time for callingPoint
			TextView scheduledTimeTextView = (TextView) rowView
					.findViewById(R.id.scheduledTime);
			String uncertainMark = item.isUncertain() ? "*" : "";
			// The departure time is preferred, falling back to arrival when there is none; "*" is
			// appended for uncertain times, e.g. 10:15*.
			if (item.isCancelled())
				scheduledTimeTextView.setText("");
			else if (item.getScheduledDepartureTime() != null)
				scheduledTimeTextView.setText(dateFormat.format(item.getScheduledDepartureTime()) + uncertainMark);
			else if (item.getScheduledArrivalTime() != null)
				scheduledTimeTextView.setText(dateFormat.format(item.getScheduledArrivalTime()) + uncertainMark);
			else
				scheduledTimeTextView.setText("");
			
			// route time types 0 and 1 mark stops the service has already left
			boolean isDepartedStation = (item.getRouteTimeType() == 0 ||
					item.getRouteTimeType() == 1) ? true : false;
			
			int departedColor = context.getResources().getColor(R.color.departed);
			
			stationTextView.setTextColor(defaultStationColors);
			scheduledTimeTextView.setTextColor(defaultTimeColors);
			
			if (isDepartedStation) {
				timeMessageTextView.setTextColor(departedColor);
			}

			   // set estimatedTime - timeDelayed/TimeEarly (depending on estimated lateness/earliness)
			TextView estimatedTimeTextView = (TextView) rowView.findViewById(R.id.estimatedTime);
			estimatedTimeTextView.setPadding(defaultEstimatedPadding[0], defaultEstimatedPadding[1],
					defaultEstimatedPadding[2], defaultEstimatedPadding[3]);
			// The branches are tried in order and only the first match applies: cancelled, later
			// departure estimate, later arrival estimate with no scheduled departure, arrival
			// delay, then departure delay.
			if (item.isCancelled()) {
				estimatedTimeTextView.setText("Cancelled");
				estimatedTimeTextView.setTextColor(defaultEstimatedColors);
				estimatedTimeTextView.setPadding(0, 0, 0, 0);
			} else if (item.getEstimatedDepartureTime() != null
					&& item.getEstimatedDepartureTime().compareTo(
							item.getScheduledDepartureTime()) > 0) {
				// Five minutes or more uses the delay colour and 1 to 4 uses the slight-delay
				// colour; e.g. scheduled 10:00 with an estimated delay of 7 shows 10:07 in the
				// delay colour.
				if (item.getEstimatedDelayInMinutes() >= 5)
					estimatedTimeTextView.setTextColor(context.getResources().getColor(
							R.color.delay));
				else
					estimatedTimeTextView.setTextColor(context.getResources().getColor(
							R.color.slight_delay));
				estimatedTimeTextView.setText(dateFormat.format(item
						.getEstimatedDepartureTime()) + uncertainMark);
			} else if (item.getScheduledDepartureTime() == null
					&& item.getEstimatedArrivalTime() != null
					&& item.getEstimatedArrivalTime().compareTo(
							item.getScheduledArrivalTime()) > 0) {
				if (item.getEstimatedArrivalDelayInMinutes() >= 5)
					estimatedTimeTextView.setTextColor(context.getResources().getColor(
							R.color.delay));
				else
					estimatedTimeTextView.setTextColor(context.getResources().getColor(
							R.color.slight_delay));
				estimatedTimeTextView.setText(dateFormat.format(item
						.getEstimatedArrivalTime()) + uncertainMark);
			} else if (item.getArrivalDelayInMinutes() > 0
					&& item.getScheduledDepartureTime() == null) {
				estimatedTimeTextView.setText("");
				if (item.getArrivalDelayInMinutes() >= 5)
					timeMessageTextView.setTextColor(context.getResources().getColor(
							R.color.delay));
				else
					timeMessageTextView.setTextColor(context.getResources().getColor(
							R.color.slight_delay));
				// This case and the next clear the estimated column and put the message, with
				// minutes from NREApp.formatDelay, in the message view.
				timeMessageTextView.setText("Arrived "
						+ NREApp.formatDelay(item.getArrivalDelayInMinutes())
						+ " late");
			} else if (item.getDelayInMinutes() > 0) {
				estimatedTimeTextView.setText("");
				if (item.getDelayInMinutes() >= 5)
					timeMessageTextView.setTextColor(context.getResources().getColor(
							R.color.delay));
				else
					timeMessageTextView.setTextColor(context.getResources().getColor(
							R.color.slight_delay));
				timeMessageTextView.setText("Departed "
						+ NREApp.formatDelay(item.getDelayInMinutes())
						+ " late");
			} else {
				estimatedTimeTextView.setText("");
			}
			// These on-time texts overwrite any message set above; arrival is used only for points
			// with no scheduled departure, and departure only for departed points that have one.
			if (!item.isCancelled()) {
				if (item.getActualArrivalTime() != null
						&& item.getArrivalDelayInMinutes() < 1 && item.getScheduledDepartureTime() == null) {
					timeMessageTextView.setText("Arrived on time");
					timeMessageTextView.setTextColor(departedColor);
				} else if (isDepartedStation
						&& item.getDelayInMinutes() < 1 && item.getScheduledDepartureTime() != null) {
					timeMessageTextView.setText("Departed on time");
					timeMessageTextView.setTextColor(departedColor);
				}
			}

			if (isDepartedStation) {
				scheduledTimeTextView.setTextColor(departedColor);					
				stationTextView.setTextColor(departedColor);					
			}
			
			TextView platformTextView = (TextView) rowView.findViewById(R.id.platform);

			platformTextView.setText("");
			// The platform is shown only for stops still to come that are not cancelled and have a
			// non-empty platform.
			if (!item.isCancelled() && !isDepartedStation && item.getPlatform() != null
					&& !item.getPlatform().equals("")) {
				platformTextView.setText("Plat. " + item.getPlatform());
			}
		}

		return rowView;
	}

	/**
	 * Runs two passes: the first finds positions, and the second tags each point and adds the
	 * non-pass ones. Example: A is a departed stop, B a passed point, and C and D stops ahead.
	 * This gives nopass 0, ispass 1 and first-noactual 2. A gets align 2 and dotPosition 0, C gets
	 * align 0 and type 2, B is tagged but not added, and the rows are A, C, D.
	 */
	public void buildRoute(ArrayList<ServiceDetails.CallingPoint> callingPoints) {

		int callingPointsCount = callingPoints.size();
		// pos_first_noactual_nopass points to the first callingPoint after the last departed stop
		// where actual not available and pass is false.
		int pos_first_noactual_nopass = -1;
		// pos_last_actual_nopass points to last callingPoint where actual available and pass is false.
		int pos_last_actual_nopass = -1;
		// pos_last_actual_ispass points to last callingPoint where actual available and pass is true.
		int pos_last_actual_ispass = -1;  
		
		// pos_first_noactual_nopass is set only while it is below pos_last_actual_nopass, so it
		// takes the first unreached stop after the latest reached stop, and the unreached stops
		// after it don't move it.
		for (int i = 0; i < callingPointsCount; i++) {
			ServiceDetails.CallingPoint cp = callingPoints.get(i);

			// Time departed from station is recorded (actual departure from station entry stored).
			if (i < (callingPointsCount - 1) && cp.getActualDepartureTime() != null 
					// except for final calling point, for which arrival time is taken instead of departure time.
					|| i == (callingPointsCount - 1) && cp.getActualArrivalTime() != null) {
				// A point counts as reached when it has an actual departure, or an actual arrival
				// for the final point; each && pair binds before the ||.
				if (cp.isPass())
					pos_last_actual_ispass = i;
				else
					pos_last_actual_nopass = i;
				
				// Discount calling points having no name (i.e. not a real station)
				if (cp.getStation() != null
						&& cp.getStation().getName().length() > 0) {
					lastPassedCallingPoint = cp;
				}
			} else if (!cp.isPass() && i > 0
					&& pos_first_noactual_nopass < pos_last_actual_nopass) {
				// Stopping point without actual times, beyond the origin and after the last departed stop.
				pos_first_noactual_nopass = i;
			}
		}

		// dotPosition is read from getCount before add, so it equals the row index that the point
		// is about to take; the point at pos_last_actual_nopass is never a pass point, so it is
		// always added.
		for (int i = 0; i < callingPointsCount; i++) {
			ServiceDetails.CallingPoint cp = callingPoints.get(i);

			// Stops up to the last departed one are actual, the rest still to come.
			if (i <= pos_last_actual_nopass)
				cp.setRouteTimeType(0);
			else
				cp.setRouteTimeType(2);

			// Last departed stop is later than any passed point: dot sits at that stop.
			if (i == pos_last_actual_nopass
					&& pos_last_actual_nopass > pos_last_actual_ispass) {
				// The dot sits at the last departed stop when no later passing point has been
				// reached, which includes the case where pos_last_actual_ispass is -1.
				cp.setRouteDotAlign(1);
				cp.setRouteTimeType(1);
				dotPosition = getCount();
			}
			// Service has since passed further points: dot sits after the last departed stop.
			else if (i == pos_last_actual_nopass
					&& pos_last_actual_nopass < pos_last_actual_ispass) {
				// A passing point beyond the last departed stop was reached, so that stop keeps
				// type 0 and align 2.
				cp.setRouteDotAlign(2);
				cp.setRouteTimeType(0);
				dotPosition = getCount();
			}
			// Next stop still to come while the service is between stops.
			else if (i == pos_first_noactual_nopass
					&& pos_last_actual_nopass < pos_last_actual_ispass) {
				// The next unreached stop gets align 0 only in this between-stops case.
				cp.setRouteDotAlign(0);
				cp.setRouteTimeType(2);
			}
			else {
				// The two positions can be equal only when both are -1, so with no actual times
				// every point lands here.
				cp.setRouteDotAlign(-1);
			}

			// 0 = first station, 1 = intermediate station, 2 = last station
			if (i == 0)
				cp.setRouteStationStyle(0);
			else if (i == callingPointsCount - 1)
				cp.setRouteStationStyle(2);
			else
				cp.setRouteStationStyle(1);

			// Passing points are tagged but never become rows, so row indices fall behind list
			// indices once a pass point is skipped.
			if (!cp.isPass())
				add(cp);
		}

		// Only the first row's align is set here; dotPosition stays -1.
		if (pos_last_actual_nopass == -1) {
			// no stop departed yet, so the dot goes to the start of the route
			getItem(0).setRouteDotAlign(1);
		}

		Logger.v(ServiceAssociateDetailsArrayListAdapter.class.getSimpleName(), "pos_last_actual_nopass=" + pos_last_actual_nopass);
		Logger.v(ServiceAssociateDetailsArrayListAdapter.class.getSimpleName(), "pos_last_actual_ispass=" + pos_last_actual_ispass);
		Logger.v(ServiceAssociateDetailsArrayListAdapter.class.getSimpleName(), "pos_first_noactual_nopass=" + pos_first_noactual_nopass);
	}
	
	public ServiceDetails.CallingPoint getLastPassedCallingPoint() {
		return lastPassedCallingPoint;
	}
	
	public int getDotPosition() {
		return dotPosition;
	}
	
	public void setServiceDetailsFragment(ServiceDetailsFragment serviceDetailsFragment) {
		this.serviceDetailsFragment = serviceDetailsFragment;
	}
}

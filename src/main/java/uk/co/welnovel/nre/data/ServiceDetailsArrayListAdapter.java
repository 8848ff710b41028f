/*
 * Builds and displays the list of stops for one train service. The public constructor passes the
 * service's calling points to buildRoute. buildRoute scans them once to find the last stop with an
 * actual time, the train-marker position and the first unreported stop. It then stamps route time
 * type, dot alignment, dot text and station style onto each point and adds only non-passing points
 * to the adapter. getView binds each stop into a recycled row (route drawing, station name with
 * divide/join icon, timing text with colours, platform) while building one spoken description for
 * the row. Tooltip clicks go to the fragment given through setServiceDetailsFragment, which must
 * be set before rows are tapped.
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
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.welnovel.nre.views.DrawableClickListener;
import uk.co.welnovel.nre.views.ServiceDetailRouteView;
import uk.co.welnovel.nre.views.ServiceDetailsTextView;
import uk.co.dravovo.google.R;

public class ServiceDetailsArrayListAdapter extends ArrayAdapter<ServiceDetails.CallingPoint> {
	
	/**
	 * Receives tooltip requests from the divide/join icon and route view listeners; stays null
	 * until setServiceDetailsFragment is called.
	 */
	private ServiceDetailsFragment serviceDetailsFragment;
	/**
	 * Set by buildRoute: the last non-cancelled point with an actual time and a non-empty station
	 * name, or the first point when it has not yet departed and is not a dummy; null if neither
	 * occurs.
	 */
	private ServiceDetails.CallingPoint lastPassedCallingPoint = null;
	/**
	 * Adapter index (passes excluded) of the row carrying the marker, taken from getCount() just
	 * before that row is added; stays -1 when buildRoute marks no point.
	 */
	private int dotPosition = -1;
	private Context context;
	/**
	 * Copied from the service after buildRoute and handed to every route view.
	 */
	private boolean isPathDotted = false ;
	/**
	 * Text colours of a freshly inflated row, kept so that recycled rows can be reset after a
	 * delay or reached-stop colour was applied to them.
	 */
	private ColorStateList defaultStationColors;
	private ColorStateList defaultTimeColors;
	private ColorStateList defaultEstimatedColors;
	
	/**
	 * Leaves the adapter empty: no route is built and the dotted-path flag stays false.
	 */
	protected ServiceDetailsArrayListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context ;
	}
	
	public ServiceDetailsArrayListAdapter(Context context, int textViewResourceId, ServiceDetails serviceDetails) {
		super(context, textViewResourceId);
		this.context = context;
		// buildRoute appends to the adapter, so the items and dotPosition are ready when
		// construction returns.
		buildRoute(serviceDetails.getCallingPoints());
		this.isPathDotted = serviceDetails.isPathDotted();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.servicedetails_listrow, null);
			// Colours are read from the first row inflated, before any binding has recoloured it;
			// later inflations reuse the stored values.
			if (defaultStationColors == null) {
				defaultStationColors = ((TextView) row.findViewById(R.id.station)).getTextColors();
				defaultTimeColors = ((TextView) row.findViewById(R.id.scheduledTime)).getTextColors();
				defaultEstimatedColors = ((TextView) row.findViewById(R.id.estimatedTime)).getTextColors();
			}
		}

		ServiceDetails.CallingPoint callingPoint = getItem(position);

		String accessibilityContentDescription = "" ;
		// A null item leaves the row's views as they were and gives it an empty spoken
		// description.
		if (callingPoint != null) {
			accessibilityContentDescription = addCallingPointInformationOnPage(row, callingPoint);
		}
		
		// The row layout's root must be an AccessibleLinearLayout; the new description replaces
		// the one from the row's previous use.
		AccessibleLinearLayout accessibleLinearLayoutRow = (AccessibleLinearLayout)row ;
		accessibleLinearLayoutRow.setAccessibilityText(accessibilityContentDescription);
		
		return row;
	}

	/**
	 * Binds one stop into the row and returns its spoken description, built in step with the
	 * visible text. The delay helper runs before the on-time messages, a later message replaces an
	 * earlier one, and 'No report' fills in only when nothing else was written.
	 */
	protected String addCallingPointInformationOnPage(View row, ServiceDetails.CallingPoint callingPoint) {
		
		String accessibilityContentDescription = "" ;
		
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat_HH_mm();

		configureServiceDetailsRouteView(row, callingPoint);
		
		ServiceDetailsTextView stationTextView = (ServiceDetailsTextView) row.findViewById(R.id.station);
		String stationName = callingPoint.getStation().getName();
		// An empty station name shows the CRS code in brackets, so an unnamed point with CRS ABC
		// reads '[ABC]'; the spoken description still uses the raw name.
		stationTextView.setText(stationName.equals("") ? "[" + callingPoint.getStation().getCRS() + "]" : stationName);

		addSplitterOrJoinerInformationToPage(callingPoint, stationTextView);
		
		TextView timeMessageTextView = (TextView) row.findViewById(R.id.timeMessage);
		// Cleared first because rows are recycled; the 'No report' check below relies on it
		// staying empty unless a later step writes to it.
		timeMessageTextView.setText("");

		TextView scheduledTimeTextView = (TextView) row.findViewById(R.id.scheduledTime);
		String uncertainMarker = callingPoint.isUncertain() ? "*" : "";

		accessibilityContentDescription += callingPoint.getStation().getName();

		boolean setTimeColor = false;
		// Cancelled points show no scheduled time; otherwise departure is preferred, then arrival,
		// then blank, each followed by '*' when the point is uncertain.
		if (callingPoint.isCancelled()) {
			accessibilityContentDescription += " Cancelled.";
			scheduledTimeTextView.setText("");
		} else if (callingPoint.getScheduledDepartureTime() != null) {
			accessibilityContentDescription += " Scheduled at " + NREApp.formatTimeAccessibility(sdf.format(callingPoint.getScheduledDepartureTime()));
			scheduledTimeTextView.setText(sdf.format(callingPoint.getScheduledDepartureTime()) + uncertainMarker);
		} else if (callingPoint.getScheduledArrivalTime() != null) {
			accessibilityContentDescription += " Scheduled at " + NREApp.formatTimeAccessibility(sdf.format(callingPoint.getScheduledArrivalTime()));
			scheduledTimeTextView.setText(sdf.format(callingPoint.getScheduledArrivalTime()) + uncertainMarker);
		} else {
			scheduledTimeTextView.setText("");
		}
		
		if (uncertainMarker.equals("*")) {
			accessibilityContentDescription += " (report overdue)";
		}

		// Every colour applied to reached stops in this method uses this one resource.
		int actualColour = R.color.departed;

		// Time types 0 and 1 are points the train has already reached
		if ((callingPoint.getRouteTimeType() == 0) || (callingPoint.getRouteTimeType() == 1)) {
			setTimeColor = true;
		} else {
			setTimeColor = false;
		}

		if (setTimeColor) {
			// Applied before the delay helper so a delay colour chosen there overrides it.
			timeMessageTextView.setTextColor(this.context.getResources().getColor(actualColour));
		}
		accessibilityContentDescription = addNotOnTimeInformationToPage(sdf, accessibilityContentDescription, callingPoint,
				timeMessageTextView, uncertainMarker, (TextView) row.findViewById(R.id.estimatedTime));
		if (!callingPoint.isCancelled()) {
			// A stop counts as arrived on time when it has an actual arrival, under one minute of
			// arrival delay and no actual departure yet.
			if ((callingPoint.getActualArrivalTime() != null) && (callingPoint.getArrivalDelayInMinutes() < 1) && (callingPoint.getActualDepartureTime() == null)) {
				timeMessageTextView.setText("Arrived on time");
				accessibilityContentDescription += " Arrived on time ";
				timeMessageTextView.setTextColor(this.context.getResources().getColor(actualColour));
			} else if (setTimeColor && (callingPoint.getDelayInMinutes() < 1 && (callingPoint.getActualDepartureTime() != null))) {
				timeMessageTextView.setText("Departed on time");
				accessibilityContentDescription += " Departed on time ";
				timeMessageTextView.setTextColor(this.context.getResources().getColor(actualColour));
			}
		}
		// Reset on every bind because a recycled row may still carry the reached colour from a
		// different stop.
		stationTextView.setTextColor(defaultStationColors);
		scheduledTimeTextView.setTextColor(defaultTimeColors);
		if (setTimeColor) {
			scheduledTimeTextView.setTextColor(this.context.getResources().getColor(actualColour));
			stationTextView.setTextColor(this.context.getResources().getColor(actualColour));
			if (!callingPoint.isCancelled() && timeMessageTextView.getText().equals("")) {
				timeMessageTextView.setText("No report");
				accessibilityContentDescription += " No report ";
				timeMessageTextView.setTextColor(this.context.getResources().getColor(actualColour));
			}
		}

		// setTimeColor is passed so reached stops show no platform.
		accessibilityContentDescription = addPlatformInformationToPage(row, callingPoint, accessibilityContentDescription, setTimeColor);

		return accessibilityContentDescription;
	}

	/**
	 * Shows 'Plat. X' only for a stop that is not cancelled, not reached and has a non-empty
	 * platform; otherwise the field is cleared. Returns the description with the platform appended
	 * when shown.
	 */
	protected String addPlatformInformationToPage(View row, ServiceDetails.CallingPoint callingPoint, String accessibilityContentDescription,
			boolean setTimeColor) {
		
		TextView platformTextView = (TextView) row.findViewById(R.id.platform);
		platformTextView.setText("");
		if (!callingPoint.isCancelled() && !setTimeColor && (callingPoint.getPlatform() != null) && (!callingPoint.getPlatform().equals("")) ) {
			platformTextView.setText("Plat. " + callingPoint.getPlatform());
			accessibilityContentDescription += ". Platform " + callingPoint.getPlatform();
		}
		return accessibilityContentDescription;
	}

	/**
	 * Puts a divide or join icon to the right of the station name, with a listener that opens the
	 * fragment's tooltip passing 1 for a divide or 2 for a join. A point with both IDs is shown as
	 * a divide because that test comes first.
	 */
	protected void addSplitterOrJoinerInformationToPage(ServiceDetails.CallingPoint callingPoint, ServiceDetailsTextView stationTextView) {
		if (callingPoint.getTrainDivideServiceID() != null) {
			// The listener reads the point back from the tag, so the tag must be replaced on every
			// bind of a recycled row.
			stationTextView.setTag(callingPoint);
			stationTextView.setCompoundDrawablesWithIntrinsicBounds(0,  0, R.drawable.icon_train_divides, 0);
			stationTextView.setDrawableClickListener(new DrawableClickListener() {
				@Override
				public void onClick(View v, DrawableClickListener.DrawablePosition p, int posX, int posY) {
					serviceDetailsFragment.showDividesTooltip(posX, posY, 1, (ServiceDetails.CallingPoint)v.getTag());
				}
			});
		} else if (callingPoint.getTrainJoinServiceID() != null) {
			stationTextView.setTag(callingPoint);
			stationTextView.setCompoundDrawablesWithIntrinsicBounds(0,  0, R.drawable.icon_train_joins, 0);
			stationTextView.setDrawableClickListener(new DrawableClickListener() {
				@Override
				public void onClick(View v, DrawableClickListener.DrawablePosition p, int posX, int posY) {
					serviceDetailsFragment.showDividesTooltip(posX, posY, 2, (ServiceDetails.CallingPoint)v.getTag());
				}
			});
		} else {
			stationTextView.setTag(null);
			stationTextView.setCompoundDrawablesWithIntrinsicBounds(0,  0, 0, 0);
			// ServiceDetailsTextView keeps the old right drawable's bounds, so the old listener
			// would still fire with the null tag; a no-op listener replaces it.
			stationTextView.setDrawableClickListener(new DrawableClickListener() {
				@Override
				public void onClick(View v, DrawableClickListener.DrawablePosition p, int posX, int posY) {
				}
			});
		}
	}

	/**
	 * Copies the per-point route values set by buildRoute onto the row's route view, along with
	 * the dotted-path flag and the fragment. The touch listener returns false, so touches still
	 * reach the click listener, which is added only when the point's dot align is not -1.
	 */
	protected void configureServiceDetailsRouteView(View row, ServiceDetails.CallingPoint callingPoint) {
		ServiceDetailRouteView serviceDetailRouteView = (ServiceDetailRouteView) row.findViewById(R.id.serviceDetailRouteView);
		serviceDetailRouteView.setStationStyle(callingPoint.getRouteStationStyle());
		serviceDetailRouteView.setDotAlign(callingPoint.getRouteDotAlign());
		serviceDetailRouteView.setTimeType(callingPoint.getRouteTimeType());
		serviceDetailRouteView.setDottedPath(this.isPathDotted);
		serviceDetailRouteView.setServiceDetailsFragment(this.serviceDetailsFragment);
		serviceDetailRouteView.setOnTouchListener(new DotViewOnTouchListener());
		if (callingPoint.getRouteDotAlign() != -1) {
			serviceDetailRouteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceDetailsFragment.showTooltip();
				}
			});
		}
	}

	/**
	 * Fills the estimated-time view and time message for a stop that is not on time, trying in
	 * order: cancelled, departure delay, arrival delay, later estimated departure, later estimated
	 * arrival, delayed flag. The first match wins. Delays of 5 minutes or more get the delay
	 * colour, and 1 to 4 minutes the slight-delay colour.
	 */
	protected String addNotOnTimeInformationToPage(SimpleDateFormat sdf, String accessibilityContentDescription, ServiceDetails.CallingPoint callingPoint,
			TextView timeMessageTextView, String uncertainMarker, TextView sTimeTextView) {
		if (callingPoint.isCancelled()) {
			sTimeTextView.setText("Cancelled");
			sTimeTextView.setTextColor(defaultEstimatedColors);
			sTimeTextView.setPadding(0, 0, 0, 0);
		} else if (callingPoint.getDelayInMinutes() > 0) {
			sTimeTextView.setText("");
			if (callingPoint.getDelayInMinutes() >= 5) {
				timeMessageTextView.setTextColor(this.context.getResources().getColor(R.color.delay));
			} else {
				timeMessageTextView.setTextColor(this.context.getResources().getColor(R.color.slight_delay));
			}
			String delayedAmount = NREApp.formatDelay(callingPoint.getDelayInMinutes());
			String accessibleDelayedAmount = NREApp.formatDelayAccessibility(callingPoint.getDelayInMinutes());
			timeMessageTextView.setText(("Departed " + delayedAmount) + " late" );
			accessibilityContentDescription += " Departed " + accessibleDelayedAmount + " late";
		} else if (callingPoint.getArrivalDelayInMinutes() > 0) {
			sTimeTextView.setText("");
			if (callingPoint.getArrivalDelayInMinutes() >= 5) {
				timeMessageTextView.setTextColor(this.context.getResources().getColor(R.color.delay));
			} else {
				timeMessageTextView.setTextColor(this.context.getResources().getColor(R.color.slight_delay));
			}
			String delayedAmount = NREApp.formatDelay(callingPoint.getArrivalDelayInMinutes());
			String accessibleDelayedAmount = NREApp.formatDelayAccessibility(callingPoint.getArrivalDelayInMinutes());
			timeMessageTextView.setText(("Arrived " + delayedAmount) + " late" );
			accessibilityContentDescription += " Arrived " + accessibleDelayedAmount + " late";
		} else if ((callingPoint.getEstimatedDepartureTime() != null) && (callingPoint.getEstimatedDepartureTime().compareTo(callingPoint.getScheduledDepartureTime()) > 0)) {
			if (callingPoint.getEstimatedDelayInMinutes() >= 5) {
				sTimeTextView.setTextColor(this.context.getResources().getColor(R.color.delay));
			} else {
				sTimeTextView.setTextColor(this.context.getResources().getColor(R.color.slight_delay));
			}
			sTimeTextView.setText("" + sdf.format(callingPoint.getEstimatedDepartureTime()) + uncertainMarker);
			accessibilityContentDescription += " Estimated time: " + NREApp.formatTimeAccessibility(sdf.format(callingPoint.getEstimatedDepartureTime()));
		} else if ((callingPoint.getEstimatedArrivalTime() != null) && (callingPoint.getEstimatedArrivalTime().compareTo(callingPoint.getScheduledArrivalTime()) > 0)) {
			if (callingPoint.getEstimatedArrivalDelayInMinutes() >= 5) {
				sTimeTextView.setTextColor(this.context.getResources().getColor(R.color.delay));
			} else {
				sTimeTextView.setTextColor(this.context.getResources().getColor(R.color.slight_delay));
			}
			sTimeTextView.setText("" + sdf.format(callingPoint.getEstimatedArrivalTime()) + uncertainMarker);
			accessibilityContentDescription += " Estimated time: " + NREApp.formatTimeAccessibility(sdf.format(callingPoint.getEstimatedArrivalTime()));
		} else if (callingPoint.isTypeDelayed()) {
			// Delayed with no known amount: a plain 'Delayed' message in the delay colour.
			timeMessageTextView.setTextColor(this.context.getResources().getColor(R.color.delay));
			sTimeTextView.setText("");
			timeMessageTextView.setText("Delayed");
			accessibilityContentDescription += " Delayed ";
		} else {
			sTimeTextView.setText("");
		}
		return accessibilityContentDescription;
	}

	/**
	 * Classifies points in a first pass, then marks and adds them in a second. The first pass
	 * skips cancelled points and records the last reported stop, the last reported pass, and the
	 * first unreported stop after a reported one. The marker goes on the last reported stop that
	 * has arrived but not departed, or on the first point if it has not departed and is not a
	 * dummy. Items are appended to whatever the adapter already holds.
	 */
	public void buildRoute(ArrayList<ServiceDetails.CallingPoint> callingPoints) {
		int size = callingPoints.size();
		int pos_last_actual_nopass = -1;
		int pos_first_noactual_nopass = -1;
		int pos_last_actual_ispass = -1;
		int length = callingPoints.size();
		int dotPos = -1;

		for (int i = 0; i < length; i++) {
			ServiceDetails.CallingPoint callingPoint = callingPoints.get(i);
			if (!callingPoint.isCancelled()) {

				if ((callingPoint.getActualDepartureTime() != null)
						|| (callingPoint.getActualArrivalTime() != null)) {
					if (callingPoint.isPass()) {
						pos_last_actual_ispass = i;
					} else {
						pos_last_actual_nopass = i;
						if ((callingPoint.getActualDepartureTime() == null)) {
							dotPos = i;
						}
					}
			
					// Make sure the last passed calling point is a named station, not a 
					// dummy calling point.
					if ((callingPoint.getStation() != null) 
							&& (callingPoint.getStation().getName().length() > 0)){
						this.lastPassedCallingPoint = callingPoint;
					}
					
				} else if (!callingPoint.isPass() && (i > 0)) {
					// Updates only while the stored value is behind the last reported stop, so it
					// keeps the first unreported stop after the latest reported one; with no
					// reported stop yet, both are -1 and nothing is stored.
					if (pos_first_noactual_nopass < pos_last_actual_nopass) {
						pos_first_noactual_nopass = i;
					}
				} else if ((i == 0)
						&& (callingPoint.getActualDepartureTime() == null)
						&& !callingPoint.isDummy()) {
					
					// A train that has not yet reported at its first calling point
					
					dotPos = i;
					this.lastPassedCallingPoint = callingPoint;
				}
			}
		}
		
		for (int i = 0; i < size; i++) {
			ServiceDetails.CallingPoint callingPoint = callingPoints.get(i);
			// Points up to and including the last reported stop get time type 0, later ones get 2;
			// the branches below may override this.
			if (i <= pos_last_actual_nopass) {
				callingPoint.setRouteTimeType(0);
			} else {
				callingPoint.setRouteTimeType(2);
			}
			// Trace: A departed, B arrived only, C unreported. The first pass gives last reported
			// stop 1 and marker 1, so A gets type 0 and align -1. B takes the marker branch (align
			// 1, type 1, dot text 2, dotPosition 1), and C gets type 2 and align -1.
			if ((i == 0) && (i == dotPos)) {
				callingPoint
						.setRouteDotAlign(-1);
				// For a non-pass point, getCount() here equals the index the point takes when it
				// is added below.
				this.dotPosition = getCount();
				callingPoint.setRouteDotText(3);
			} else if (i == dotPos) {
				callingPoint.setRouteDotAlign(1);
				callingPoint.setRouteTimeType(1);
				this.dotPosition = getCount();
				callingPoint.setRouteDotText(2);
			} else if ((i == pos_last_actual_nopass)
					&& (pos_last_actual_nopass > pos_last_actual_ispass)) {
				callingPoint.setRouteDotAlign(2);
				callingPoint.setRouteTimeType(0);
				this.dotPosition = getCount();
				callingPoint.setRouteDotText(1);
			} else if ((i == pos_last_actual_nopass)
					&& (pos_last_actual_nopass < pos_last_actual_ispass)) {
				callingPoint.setRouteDotAlign(2);
				callingPoint.setRouteTimeType(0);
				this.dotPosition = getCount();
				callingPoint.setRouteDotText(1);
			} else if ((i == pos_first_noactual_nopass)
					&& (pos_last_actual_nopass < pos_last_actual_ispass)) {
				callingPoint.setRouteDotAlign(0);
				callingPoint.setRouteTimeType(2);
				callingPoint.setRouteDotText(0);
			} else {
				callingPoint.setRouteDotAlign(-1);
			}

			// Counted over all points including passes, so a final pass leaves the last listed
			// stop with style 1.
			if (i == 0) {
				callingPoint.setRouteStationStyle(0);
			} else if (i == (size - 1)) {
				callingPoint.setRouteStationStyle(2);
			} else {
				callingPoint.setRouteStationStyle(1);
			}

			// Passing points are styled but never listed.
			if (!callingPoint.isPass()) {
				add(callingPoint);
			}
		}

		// With no reported stop, the first listed item gets align 1, overriding the loop; this
		// expects at least one non-pass point to have been added.
		if (pos_last_actual_nopass == -1) {
			ServiceDetails.CallingPoint firstCallingPoint = getItem(0);
			firstCallingPoint
					.setRouteDotAlign(1);
		}

		Logger.v(ServiceDetailsArrayListAdapter.class.getSimpleName(),"pos_last_actual_nopass=" + pos_last_actual_nopass);
		Logger.v(ServiceDetailsArrayListAdapter.class.getSimpleName(), "pos_last_actual_ispass=" + pos_last_actual_ispass);
		Logger.v(ServiceDetailsArrayListAdapter.class.getSimpleName(), "pos_first_noactual_nopass=" + pos_first_noactual_nopass);
		
	}

	public ServiceDetails.CallingPoint getLastPassedCallingPoint() {
		return this.lastPassedCallingPoint;
	}

	/**
	 * Returns -1 until buildRoute marks a point.
	 */
	public int getDotPosition() {
		return this.dotPosition;
	}
	
	public void setServiceDetailsFragment(
			ServiceDetailsFragment serviceDetailsFragment) {
		this.serviceDetailsFragment = serviceDetailsFragment;
	}
	
	/**
	 * Logs touch coordinates and returns false so the view's own click handling still runs.
	 */
	public class DotViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Logger.v(DotViewOnTouchListener.class.getSimpleName(),
					"MotionEvent: x=" + event.getX() + "; y=" + event.getY());
			return false;
		}

	}
}

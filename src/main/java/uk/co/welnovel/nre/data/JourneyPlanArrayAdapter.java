package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Fare.FareClass;
import uk.co.welnovel.nre.data.FareBasket.TicketType;
import uk.co.welnovel.nre.data.JourneyPlan.RealtimeClassification;
import uk.co.welnovel.nre.data.JourneyPlan.TravelModeEnum;
import uk.co.welnovel.nre.util.JourneyPlanHelper;
import uk.co.welnovel.nre.util.JourneyPlanHelper.CallerEnum;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.views.CheckableLinearLayout;
import uk.co.dravovo.google.R;

/**
 * Journey plan adapter class 
 *
 */
public class JourneyPlanArrayAdapter extends ArrayAdapter<JourneyPlan> {
	
	// Context
	private Context context;
	// Listview
	private ListView listView;
	// Row layout id
	private int rowLayoutResourceId = R.layout.journeyplanner_results_listrow;
	// Formatters
	private SimpleDateFormat df;
	/**
	 * Full day and month names, used only for the spoken date in the accessibility text.
	 */
	private SimpleDateFormat adf;
	// List of journey plans
	private ArrayList<JourneyPlan> plans;
	private int originalDayOfYear = 0;
	/**
	 * Day of year of the row above the one being bound. getView sets it from the previous plan,
	 * or to originalDayOfYear at position 0, so rows may be bound in any order.
	 */
	private int dayOfYear = 0;
	// Generic animation arry needed to show/hide fares
	private View animatedObjects[];
	// Boolean indicating if fares are visible
	private boolean faresVisible = false;
	// Ticket type indicating if return or single ticket
	private FareBasket.TicketType ticketType = FareBasket.TicketType.SINGLEFARE;
	// Boolean inicating whether outward or inward journey
	private boolean directionOutward = true;
	// Journey time
	private Date journeyTime;
	// The chosen fare class
	private Fare.FareClass fareClass;
	// Fare basket. Not needed
	private FareBasket fareBasket;
	// On click listener of the alternatives button
	private View.OnClickListener alternativesButtonOnClickListener;
	// Outward chsen fare
	private Fare chosenOutwardFare;
	
	/**
	 * Animation class for hiding fares
	 *
	 */
	private class HideFareAnim extends Animation {
	    private int fares_listrow_checkbox_w = 0;
	    private int fares_listrow_arrow_w = 0;

	    public HideFareAnim(Context context) {
	    	// Read once per animation as whole pixels; the int casts in applyTransformation
	    	// truncate each frame's width.
	    	fares_listrow_checkbox_w = context.getResources().getDimensionPixelOffset(R.dimen.fares_listrow_checkbox_w);
	    	fares_listrow_arrow_w = context.getResources().getDimensionPixelOffset(R.dimen.fares_listrow_arrow_w);
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	    	super.applyTransformation(interpolatedTime, t);
	    	// Every entry must be a bound row containing ticketCheckbox and arrowRight. Each frame
	    	// resizes both views directly in their layout params.
	    	for (View view : animatedObjects) {				
	    		// Checbox
	    		ViewGroup.LayoutParams lp = view.findViewById(R.id.ticketCheckbox).getLayoutParams();
	    		// The checkbox shrinks from full width to 0 while the arrow grows. With a 40 px
	    		// checkbox and a 20 px arrow at time 0.25, the checkbox is 30 px and the arrow is
	    		// 5 px.
	    		lp.width = (int) (fares_listrow_checkbox_w * (1.0 - interpolatedTime));
	    		view.findViewById(R.id.ticketCheckbox).setLayoutParams(lp);
	    		// Arrow
	    		lp = view.findViewById(R.id.arrowRight).getLayoutParams();
	    		lp.width = (int) (fares_listrow_arrow_w * interpolatedTime);
	    		view.findViewById(R.id.arrowRight).setLayoutParams(lp);
	    		// Request layout
	    		view.requestLayout();
	    	}
	    }
	    @Override
	    public boolean willChangeBounds() {
	        // True because each frame changes view widths and triggers a new layout.
	        return true;
	    }
	}	
	
// -----------------------------------------------------------------------------------------------------------	
	/**
	 * Animation class for showing fares
	 *
	 */
	private class ShowFareAnim extends Animation {
	    private int fares_listrow_checkbox_w = 0;
	    private int fares_listrow_arrow_w = 0;

	    public ShowFareAnim(Context context) {
	    	fares_listrow_checkbox_w = context.getResources().getDimensionPixelOffset(R.dimen.fares_listrow_checkbox_w);
	    	fares_listrow_arrow_w = context.getResources().getDimensionPixelOffset(R.dimen.fares_listrow_arrow_w);
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	    	super.applyTransformation(interpolatedTime, t);
	    	for (View view : animatedObjects) {				
	    		// Checbox
	    		ViewGroup.LayoutParams lp = view.findViewById(R.id.ticketCheckbox).getLayoutParams();
	    		// The mirror of HideFareAnim: the checkbox grows and the arrow shrinks. With a 40
	    		// px checkbox and a 20 px arrow at time 0.25, the checkbox is 10 px and the arrow
	    		// is 15 px.
	    		lp.width = (int) (fares_listrow_checkbox_w * interpolatedTime);
	    		view.findViewById(R.id.ticketCheckbox).setLayoutParams(lp);
	    		// Arrow
	    		lp = view.findViewById(R.id.arrowRight).getLayoutParams();
	    		lp.width = (int) (fares_listrow_arrow_w * (1.0 - interpolatedTime));
	    		view.findViewById(R.id.arrowRight).setLayoutParams(lp);
	    		// Request layout
	    		view.requestLayout();
	    	}
	    }
	    @Override
	    public boolean willChangeBounds() {
	        // True because each frame changes view widths and triggers a new layout.
	        return true;
	    }
	}	
	
// -----------------------------------------------------------------------------------------------------------
	/** 
	 * Constructor 
	 * @param context - context of activity
	 * @param rowLayoutResourceId - resource id of the row
	 * @param plans - list of journey plans
	 * @param journeyTime - time of the journey
	 */
	public JourneyPlanArrayAdapter(Context context, int rowLayoutResourceId, ArrayList<JourneyPlan> plans, Date journeyTime, ListView listView, FareClass fareClass) {
		// Call parent
		super(context, 0, plans);
		// Create animation array arry of list view length
		animatedObjects = new View[plans.size()];
		// Store plans
		this.plans = plans;
		// Store context
		this.context = context;
		// Store list view
		this.listView = listView;
		// Create date formatter
		df = new SimpleDateFormat("EEE d MMM");
		// Same zone as the Calendar used for day-of-year checks, so a badge date and its day
		// comparison agree.
		df.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		// Create accessibility date formatter
		try {
			// Pattern letter L is the standalone month name. If the formatter rejects it with
			// IllegalArgumentException, MMMM gives the month name instead.
			adf = new SimpleDateFormat("EEEE d LLLL");
		} catch (IllegalArgumentException e) {
			adf = new SimpleDateFormat("EEEE d MMMM");
		}
		// Applied to whichever formatter was created above.
		adf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		// Store row clayout id
		if (rowLayoutResourceId > 0)
			this.rowLayoutResourceId = rowLayoutResourceId;
		// Save time
		this.journeyTime = journeyTime;
		// Day of year
		Calendar cal = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
		// journeyTime must be non-null, because Calendar.setTime throws on null. The original day
		// is taken in DEFAULT_TIME_ZONE.
		cal.setTime(journeyTime);
		// Set day of year
		// Original
		originalDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		// Normal
		dayOfYear = originalDayOfYear; 
		// Save fare class
		this.fareClass = fareClass;
	}
	
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Set animated arry references
	 */
	public void setAnimatedObjects(View[] animatedObjects) {
		// Replaces the cached rows. getView reads and writes this array by position, so it must
		// have a slot for every plan position that gets bound.
		this.animatedObjects = animatedObjects;
	}
	
// -----------------------------------------------------------------------------------------------------------
	/**
	 * View retriever
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder view
		View row = null;
		// See if there is a view that has been already added to the animation array
		if (animatedObjects.length > position)
			// Get this view
			row = animatedObjects[position];
		// Set the date to compare against from the plan above this position
		dayOfYear = getPreviousDayOfYear(position);
		// Check if a suitable existing view is available
		if (row == null) {
			// If no view exists, create a new one
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout params on the XML root are not applied. The row
			// is stored by position and convertView is never used, so each position keeps one view
			// that the fare animations can reach.
			row = inflater.inflate(rowLayoutResourceId, null);
			// Add to the animation objects array
			animatedObjects[position] = row;
		}
		// Get the individual journey plan from the plans list
		JourneyPlan plan = plans.get(position);
		// Accessibility text
		String accessibilityText = "";
		// See if the journey is not null
		if (plan != null) {
			// Populate the contents with the journey details
			accessibilityText = addElementsToView(row, accessibilityText, plan);
		}
		// Set accessibility text
		((CheckableLinearLayout) row).setAccessibilityText(accessibilityText);
		// Return the new view
		return row;
	}

// -----------------------------------------------------------------------------------------------------------
	/**
	 * Day of year of the nearest plan above the position, or originalDayOfYear if there is none
	 */
	private int getPreviousDayOfYear(int position) {
		for (int i = position - 1; i >= 0; i--) {
			JourneyPlan previous = plans.get(i);
			if (previous != null && previous.getDeparture() != null) {
				Calendar cal = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
				cal.setTime(previous.getDeparture());
				return cal.get(Calendar.DAY_OF_YEAR);
			}
		}
		return originalDayOfYear;
	}

// -----------------------------------------------------------------------------------------------------------
	/**
	 * Add view elements to the view
	 * @param row
	 * @param accessibilityText
	 * @param plan
	 * @return The built string for accessibilty controls
	 */
	protected String addElementsToView(View row, String accessibilityText, JourneyPlan plan) {
		// Set the checkbox content
		CheckedTextView ticketCheckbox = (CheckedTextView) row.findViewById(R.id.ticketCheckbox);
		// Enable
		ticketCheckbox.setEnabled(true);
		// Reset on every bind because rows are cached per position and keep their state. A row
		// with a fare stays unclickable so the list handles the click.
		ticketCheckbox.setClickable(false);
		row.setClickable(false);
		// Get handle to the price field
		TextView farePrice = (TextView) row.findViewById(R.id.farePrice);
		// Get handle to fare category
		TextView fareCategory = (TextView) row.findViewById(R.id.fareCategory);
		// Set fare category colour
		fareCategory.setTextColor(NREApp.getAppContext().getResources().getColor(R.color.price));
		// Make the price visible
		farePrice.setVisibility(View.VISIBLE);
		// Get appropriate fare
		Fare fare = ticketType == FareBasket.TicketType.RETURNFARE ? plan.getChosenReturnFare(fareClass) : plan.getChosenSingleFare(fareClass);
		// See if this fare is null
		if (fare != null) {
			// Set fare elements
			addFareElementsToView(row, plan, ticketCheckbox, farePrice, fareCategory, fare);
		} 
		// No fare available
		else {
			// Set fields to blank
			farePrice.setText(" ");
			// A single space rather than an empty string, so these fields still pass the non-empty
			// checks in appendAccessibilityText.
			fareCategory.setText(" ");
			// See if back home
			if (ticketType == FareBasket.TicketType.RETURNFARE && !directionOutward) {
				// Set colored text fields
				fareCategory.setText(TextViewUtils.getSpannedFromSuppliedStringText("Unavailable<br/>for selected<br/>fare"));
				// This grey persists on the cached row until addElementsToView sets the price
				// colour again on the next bind.
				fareCategory.setTextColor(NREApp.getAppContext().getResources().getColor(R.color.empty_field));
			}
			// Uncheck checkbox
			ticketCheckbox.setChecked(false);
			// Disable
			ticketCheckbox.setEnabled(false);
			// The disabled checkbox is made clickable so it takes its own touches. While fares are
			// visible the clickable row consumes the click, so the list item click does not fire
			// for a row with no fare.
			ticketCheckbox.setClickable(true);
			// Row clickable only while fares are visible
			row.setClickable(faresVisible);
		}
		// Add realtime classification elements
		TextView realtimeClassification = addRealtimeClassificationElementsToView(row, plan);
		// Add station information elements to the row view
		accessibilityText = addStationInformaionElementsToView(row, accessibilityText, plan, farePrice, fareCategory, realtimeClassification);
		// Return
		return accessibilityText;
	}
// -----------------------------------------------------------------------------------------------------------	
	/**
	 * Add realtime classification elements
	 * @param row
	 * @param plan
	 * @return 
	 */
	protected TextView addRealtimeClassificationElementsToView(View row,
			JourneyPlan plan) {
		
		/* Check if there are any alert texts or disruptions */
		// Delay 
		long delay = plan.getDelay();
		// Delay string
		String delayMinsString = "";
		// Delayed classification
		if (plan.getRealtimeClassification() == RealtimeClassification.DELAYED) {
			// A delay entered?
			if (delay > 0) 
				// Set delay string
				delayMinsString = JourneyPlanHelper.getDelayMinAndHoursString(delay);
		} 
		// Shown as on time or normal but has a delay: override as delayed
		else if (plan.getRealtimeClassification() == RealtimeClassification.ONTIME || plan.getRealtimeClassification() == RealtimeClassification.NORMAL) {
			// See if there is a delay
			if (delay > 0) {
				// Change classification
				plan.setRealtimeClassification(RealtimeClassification.DELAYED);
				// Set delay string
				delayMinsString = JourneyPlanHelper.getDelayMinAndHoursString(delay);
			}
		}
		// Get realtime classification string
		String realtimeClassificationString = JourneyPlanHelper.getRealtimeClassificationString(context, plan.getRealtimeClassification(), TravelModeEnum.TRAIN, CallerEnum.JP_RESULT_ADAPTER);
		// Make journey disruption information visible
		RelativeLayout listrowJourneyResults = (RelativeLayout) row.findViewById(R.id.listrowJourneyResults);
		// Linear layout
		LinearLayout journeyDisruptionBox = (LinearLayout) row.findViewById(R.id.journeyDisruptionBox);
		TextView realtimeClassification = (TextView) row.findViewById(R.id.realtimeClassification);
		if (realtimeClassification != null)
		{
			// Without a delay value, "mins late" is shown as "Delayed"
			if (realtimeClassificationString.equals("mins late") && "".equals(delayMinsString))
				realtimeClassification.setText("Delayed");
			else
			{
				// Prioritise delay
				realtimeClassification.setText(("".equals(delayMinsString) ? 
					realtimeClassificationString : delayMinsString));
			}
		}
		// By this point an ONTIME or NORMAL plan with a positive delay has already been changed to
		// DELAYED on the plan itself. So the colour and icon follow DELAYED, and later binds of
		// the same plan take the DELAYED branch. A classification string takes priority over
		// bulletins: the bulletin text is shown only in the else branch.
		if (realtimeClassificationString != "") {
			// Make journey disruption box visible
			journeyDisruptionBox.setVisibility(View.VISIBLE);
			// Change text colour
			realtimeClassification.setTextColor(context.getResources().getColor(JourneyPlanHelper.getRealtimeClassificationColor(plan.getRealtimeClassification(), TravelModeEnum.TRAIN, CallerEnum.JP_RESULT_ADAPTER)));
			// Add classification icon
			realtimeClassification.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(JourneyPlanHelper.getRealtimeClassificationIcon(plan.getRealtimeClassification(), TravelModeEnum.TRAIN, CallerEnum.JP_RESULT_ADAPTER)), null, null, null);
			// Set row background to none
			listrowJourneyResults.setBackgroundResource(0);
		} 
		// Check if there are any bulletins for this service
		else if (plan.getServiceBulletins() != null && plan.getServiceBulletins().size() > 0) {
			// Make journey disruption box visible
			journeyDisruptionBox.setVisibility(View.VISIBLE);
			// Warning colour
			realtimeClassification.setTextColor(context.getResources().getColor(R.color.warning));
			// Icon
			realtimeClassification.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alert_p2_small, 0, 0, 0);
			// Text
			realtimeClassification.setText("There is a bulletin on this service");
			// Background
			listrowJourneyResults.setBackgroundResource(0);
		}
		else {
			// Disable the journey disruption box
			journeyDisruptionBox.setVisibility(View.GONE);
			// Set row background image to gradient
			listrowJourneyResults.setBackgroundResource(R.drawable.listrow_journey_gradient);
		}
		// Alternatives button
		TextView buttonAlternatives = (TextView) row.findViewById(R.id.buttonAlternatives);
		// Set background accordingly
		switch(plan.getRealtimeClassification())
		{
		// These four classifications fall through together: they show the alternatives button on
		// the alert background.
		case BROKEN : 
		case MISSED_CONNECTION : 
		case SERIOUSLY_DISRUPTED : 
		case CANCELLED : 
			// Make alternatives button visible
			buttonAlternatives.setVisibility(View.VISIBLE);
			// Color the background red
			journeyDisruptionBox.setBackgroundResource(R.drawable.background_journey_alert);
			break;
		// Every other classification hides the alternatives button and uses the warning
		// background.
		default :
			// Hide alternatives button
			buttonAlternatives.setVisibility(View.GONE);
			// Make background pale red
			journeyDisruptionBox.setBackgroundResource(R.drawable.background_journey_warning);
			break;
		}
		// Add on click listener of the alternatives button
		buttonAlternatives.setOnClickListener(alternativesButtonOnClickListener);
		// Returned so the caller can read its text into the accessibility description.
		return realtimeClassification;
	}
// -----------------------------------------------------------------------------------------------------------	
	/**
	 * Add station information elements to the view
	 * @param row
	 * @param accessibilityText
	 * @param plan
	 * @param farePrice
	 * @param fareCategory
	 * @param realtimeClassification
	 * @return The built string for accessibilty controls
	 */
	protected String addStationInformaionElementsToView(View row,
			String accessibilityText, JourneyPlan plan, TextView farePrice,
			TextView fareCategory, TextView realtimeClassification) {
		
		// Check if the day of the current journey plan is equal to the previous
		Calendar cal = Calendar.getInstance(DateUtils.DEFAULT_TIME_ZONE);
		// Requires a non-null departure, because Calendar.setTime throws on null; the departure
		// text below is checked for null but this step is not. Only the day of year is compared,
		// not the year. With a journey day of 100 and rows departing on days 100, 100, 101 and
		// 101, only the third row shows the date badge, and dayOfYear then becomes 101.
		cal.setTime(plan.getDeparture());
		// Get the next day journey element
		TextView nextDayJourney = (TextView) row.findViewById(R.id.nextDayJourney);
		// Compare the day of year
		if (dayOfYear != cal.get(Calendar.DAY_OF_YEAR)) {		
			// It differs so make the next day visible
			nextDayJourney.setText(df.format(plan.getDeparture()));
			// Make the date visible
			row.findViewById(R.id.nextDayBadge).setVisibility(View.VISIBLE);
			// Append form the accessibility date formatted
			accessibilityText += adf.format(plan.getDeparture());
			// Update calendar
			dayOfYear = cal.get(Calendar.DAY_OF_YEAR);		
		}
		// Make the date invisible
		else {
			// Make the date invisible
			row.findViewById(R.id.nextDayBadge).setVisibility(View.GONE);
		}

		// Set the departure time View by calling the TextView.setText(CharSequence)
		TextView departure = (TextView) row.findViewById(R.id.departure);
		// See if departure is null
		if (plan.getDeparture() != null)
			departure.setText(DateUtils.getDepartureFormattedTime(plan.getDeparture()));
		
		// Set the stationFrom Time View by calling the TextView.setText(CharSequence)
		TextView stationFrom = (TextView) row.findViewById(R.id.stationFrom);
		// Get station spannable
		CharSequence spannableFrom = plan.getFromStation().getStationSpannable(
				plan.getFromStation().getName(), false);
		// Set it as text
		stationFrom.setText(spannableFrom.equals("") ? "[" + plan.getFromStation().getCRS() + "]" : spannableFrom);
		
		// Set the stationTo Time View by calling the TextView.setText(CharSequence)
		TextView stationTo = (TextView) row.findViewById(R.id.stationTo);
		// Get station spannable
		CharSequence spannableTo = plan.getToStation().getStationSpannable(
				plan.getToStation().getName(), true);
		// Set it as text
		stationTo.setText(spannableTo.equals("") ? "[" + plan.getToStation().getCRS() + "]"  : spannableTo);
		
		// Set the arrival time View by calling the TextView.setText(CharSequence)
		TextView arrival = (TextView) row.findViewById(R.id.arrival);
		// See if arrival is not null
		if (plan.getArrival() != null)
			arrival.setText(DateUtils.getDepartureFormattedTime(plan.getArrival()));

		// Set the #changes  View by calling the TextView.setText(CharSequence)
		TextView changes = (TextView) row.findViewById(R.id.changes);
		// Two changes give "2 chg".
		changes.setText(Integer.toString(plan.getChanges())+ " chg");
		
		// Set the duration  View by calling the TextView.setText(CharSequence)
		TextView duration = (TextView) row.findViewById(R.id.duration);
		duration.setText(NREApp.formatDuration(plan.getDuration()));

		// Set the origin platform View
		TextView originPlatform = (TextView) row.findViewById(R.id.originPlatform);
		// Platform views are optional in the row layout. A missing platform shows a single space.
		if (originPlatform != null)
			originPlatform.setText((plan.getOriginPlatform() != null && !plan.getOriginPlatform().equals("")) ?  "Plat. " + plan.getOriginPlatform() : " ");
		
		// Set the destination platform View
		TextView destinationPlatform = (TextView) row.findViewById(R.id.destinationPlatform);
		if (destinationPlatform != null)
			destinationPlatform.setText((plan.getDestinationPlatform() != null && !plan.getDestinationPlatform().equals("")) ?  "Plat. " + plan.getDestinationPlatform() : " ");

		// Must run after the fare and classification fields are filled, because the accessibility
		// text reads farePrice, fareCategory and realtimeClassification back from the views.
		return appendAccessibilityText(accessibilityText, plan, farePrice,
				fareCategory, realtimeClassification);
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Append accessibility text about the journey plan
	 * @param accessibilityText
	 * @param plan
	 * @param farePrice
	 * @param fareCategory
	 * @param realtimeClassification
	 * @return
	 */
	protected String appendAccessibilityText(String accessibilityText,
			JourneyPlan plan, TextView farePrice, TextView fareCategory,
			TextView realtimeClassification) {

		// Append departure information
		if (plan.getDeparture() != null) 
			accessibilityText += "Departing from " + plan.getFromStation().getName() + " at " + 
					 NREApp.formatTimeAccessibility(DateUtils.getDepartureFormattedTime(plan.getDeparture()));
		// Append origin platform number
		if (plan.getOriginPlatform() != null && !plan.getOriginPlatform().equals(""))
			accessibilityText += ", platform " + plan.getOriginPlatform() + ". "; 
		// Append alight information
		if (plan.getArrival() != null) 
			accessibilityText += " Arriving at " + plan.getToStation().getName() + " at " + 
					NREApp.formatTimeAccessibility(DateUtils.getDepartureFormattedTime(plan.getArrival()));
		// Append destination platform
		if (plan.getDestinationPlatform() != null && !plan.getDestinationPlatform().equals(""))
			accessibilityText += ", platform " + plan.getDestinationPlatform() + ". "; 
		
		// Check for direct train
		if (plan.getChanges() == 0) 
			accessibilityText += " Direct train";
		// check for 1 change
		else if (plan.getChanges() == 1) 
			accessibilityText += " 1 change";
		// append multiple changes
		else 
			accessibilityText += " " + Integer.toString(plan.getChanges()) + " changes";
		// Append duration information
		accessibilityText += ". Duration: " + NREApp.formatDurationAccessibility(plan.getDuration()) + ". ";
		// Append realtime classification information
		accessibilityText += realtimeClassification.getText();
		// Append fare information
		if (!farePrice.getText().equals(""))
			accessibilityText += ". Fare price: " + farePrice.getText();
		// Append fare category
		if (!fareCategory.getText().equals(""))
			accessibilityText += ". Fare category: " + fareCategory.getText();
		// Finish this off
		accessibilityText += ". Click to see journey details";
		// Return
		return accessibilityText;
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Add fare elements to the view
	 * @param row
	 * @param plan
	 * @param ticketCheckbox
	 * @param farePrice
	 * @param fareCategory
	 * @param fare
	 */
	protected void addFareElementsToView(View row, JourneyPlan plan,
			CheckedTextView ticketCheckbox, TextView farePrice,
			TextView fareCategory, Fare fare) {
		// See if we are dealing with a return ticket and an inward journey
		if (ticketType == FareBasket.TicketType.RETURNFARE && !directionOutward)
			// Hive off logic into a separate method
			doReturnInwardLogic(row, plan, ticketCheckbox, farePrice, fareCategory);

		else {
			// Set fare price
			farePrice.setText(NREApp.formatPrice(fare.getTotalPrice()));
			// Set fare category
			fareCategory.setText((fare.getFareClass().equals(FareClass.FIRST) ? FareClass.FIRST.toDefaultString() + " " : "") + fare.getFareCategory().toDefaultString());
		}
	}
// -----------------------------------------------------------------------------------------------------------		
	/**
	 * Inward journey logic and text for return tickets
	 * @param row
	 * @param plan
	 * @param ticketCheckbox
	 * @param farePrice
	 * @param fareCategory
	 */
	protected void doReturnInwardLogic(View row, JourneyPlan plan,
			CheckedTextView ticketCheckbox, TextView farePrice,
			TextView fareCategory) {

		// Blank fare price
		farePrice.setText("");
		// On the inward leg of a return, availability is shown instead of a price.
		// addElementsToView makes the price visible again on every bind. If no outward fare is
		// chosen, the checkbox stays enabled as set there.
		farePrice.setVisibility(View.GONE);
		// Set static text
		fareCategory.setText("Return journey");

		// See if an outward fare has been chosen
		if (chosenOutwardFare != null) {

			// Test fare existence for this plan
			if (plan.fareExists(chosenOutwardFare)) {
				// Mark journey as avaialble for the selected outward fare
				fareCategory.setText(TextViewUtils.getSpannedFromSuppliedStringText("Return<br/>journey"));
				// Set explicitly because a reused row may still carry the grey from an earlier
				// unavailable state.
				fareCategory.setTextColor(NREApp.getAppContext().getResources().getColor(R.color.price));
				// Enable the chekbox
				ticketCheckbox.setEnabled(true);
			} else {
				// Mark journey as unavailable for the selected outward fare
				fareCategory.setText(TextViewUtils.getSpannedFromSuppliedStringText("Unavailable<br/>for selected<br/>fare"));
				fareCategory.setTextColor(NREApp.getAppContext().getResources().getColor(R.color.empty_field));
				// Uncheck checkbox
				ticketCheckbox.setChecked(false);
				// Disable
				ticketCheckbox.setEnabled(false);
				// Same rule as the no-fare path in addElementsToView: this row does not react to
				// the list click while fares are visible.
				ticketCheckbox.setClickable(true);
				// Row clickable only while fares are visible
				row.setClickable(faresVisible);
			}
		}
	}
// -----------------------------------------------------------------------------------------------------------
	
	/**
	 * Return journey plan list
	 * @return
	 */
	public ArrayList<JourneyPlan> getPlans() {
		// Returns the adapter's own list, not a copy.
		return plans;
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Set ticket type, direction and chosen outward fare
	 */
	public void setFaresVisible(boolean faresVisible, TicketType ticketType, boolean directionOutward, Fare chosenOutwardFare) {
		// The faresVisible argument is not stored. That flag changes only in the animation
		// listeners. Nothing is redrawn here; rows pick up these values the next time getView
		// binds them.
		this.ticketType = ticketType;
		this.directionOutward = directionOutward;
		this.chosenOutwardFare = chosenOutwardFare;
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Start animation showing the fares
	 */
	public void startShowFaresAnim() {
		// faresVisible flips only when an animation ends. So a second call while the show
		// animation is still running is not blocked.
		if (faresVisible) return;
		// Show fare animation
		Animation a = new ShowFareAnim(context);
		// 0.5s
		a.setDuration(500);
		// Has effect
		a.setFillAfter(true);
		// Animation listener
		a.setAnimationListener(faresShowAnimListener);
		// Start animation
		listView.startAnimation(a);
		a.startNow();
	}
	
	/**
	 * Marks fares as shown only once the animation has finished, then measures the list again
	 * because row contents changed width.
	 */
	private Animation.AnimationListener faresShowAnimListener  = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			// Indicate faires are visible
			faresVisible = true;
			// Set list view height based on contents
			NREApp.setListViewHeightBasedOnChildren(listView);
		}
		public void onAnimationRepeat(Animation animation) { }
		public void onAnimationStart(Animation animation) { }
	};
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Start animation hiding the fares
	 */
	public void startHideFaresAnim() {
		// Same rule as startShowFaresAnim: faresVisible changes only at the end of the hide
		// animation.
		if (!faresVisible) return;
		// Hide fare animation
		Animation a = new HideFareAnim(context);
		// 0.5s
		a.setDuration(500);
		// Has effect
		a.setFillAfter(true);
		// Start animation
		listView.startAnimation(a);
		// Set the animation listener
		a.setAnimationListener(faresHideAnimListener);
		a.startNow();
	}

	/**
	 * Marks fares as hidden only once the animation has finished, then measures the list again.
	 */
	private Animation.AnimationListener faresHideAnimListener  = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			// Indicate faires are invisible
			faresVisible = false;
			// Set list view height based on contents
			NREApp.setListViewHeightBasedOnChildren(listView);
		}
		public void onAnimationRepeat(Animation animation) { }
		public void onAnimationStart(Animation animation) { }
	};
	
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Setter for alternatives button onclick listener
	 * @param alternativesButtonOnClickListener
	 */
	public void setAlternativesButtonOnClickListener(
			OnClickListener alternativesButtonOnClickListener) {
		this.alternativesButtonOnClickListener = alternativesButtonOnClickListener;
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Setter for ticket type return/single
	 */
	public void setTicketType(TicketType ticketType) {
		// Decides whether the return or the single chosen fare is shown; it takes effect on the
		// next bind.
		this.ticketType = ticketType;
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Set fare class first/standard
	 */
	public void setFareClass(FareClass fareClass) {
		// Chooses which chosen fare is read from each plan; it takes effect on the next bind.
		this.fareClass = fareClass;
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Set direction, outward or return
	 */
	public void setDirectionOutward(boolean directionOutward) {
		// Only the inward leg of a return uses the availability logic in doReturnInwardLogic.
		this.directionOutward = directionOutward;
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * set day of year
	 * @param dayOfYear
	 */
	public void setDayOfYear(int dayOfYear) {
		// getView overwrites this from the previous plan whenever a row is bound, so a value
		// set here lasts only until then.
		this.dayOfYear = dayOfYear;
	}
// -----------------------------------------------------------------------------------------------------------
	/**
	 * Chosen outwad fare
	 * @param chosenOutwardFare
	 */
	public void setChosenOutwardFare(Fare chosenOutwardFare) {
		// A null outward fare leaves inward return rows labelled "Return journey" without an
		// availability check.
		this.chosenOutwardFare = chosenOutwardFare;
	}
// -----------------------------------------------------------------------------------------------------------
	
}

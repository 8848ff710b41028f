/*
 * Fills one list row per leg of a journey plan. getView reuses or inflates the row layout, writes
 * times, stations, platforms, operator, duration and travel mode into it, and builds a spoken
 * description for accessibility. Delay handling runs in a fixed order: getDelayMinutes may
 * reclassify the leg as delayed, the classification text is then fetched from the helper, and
 * setRealtimeClassificationSection picks the disruption text and the row background. The
 * handoff-page flag, set from outside, changes the first row's background and hides the arrow.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.jsoup.helper.StringUtil;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.JourneyPlan.JourneyPlanLegsArrayAdapterHelper;
import uk.co.welnovel.nre.util.JourneyPlanHelper;
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.dravovo.google.R;

/**
 * JourneyPlan Legs list array adapter
 * 
 */
public class JourneyPlanLegsArrayAdapter extends ArrayAdapter<Leg>
{
    private JourneyPlan journeyPlan;
    private Context context;
    
    /**
     * Formats departure and arrival times for both the visible text and the accessibility
     * description.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat ddf;
    
    /**
     * Read on every getView call, so a change only shows once rows are bound again.
     */
    private boolean isOnHandoffPage = false;

    /**
     * Main constructor
     * 
     * @param context
     * @param textViewResourceId
     * @param journeyPlan
     */
    public JourneyPlanLegsArrayAdapter(Context context, int textViewResourceId, JourneyPlan journeyPlan)
    {
        super(context, textViewResourceId, journeyPlan.getLegs());
        
        this.journeyPlan = journeyPlan;
        this.context = context;
        
        //HH:mm
        sdf = DateUtils.getSimpleDateFormat_HH_mm();
        
        //'Duration: 3h 40m'
        ddf = DateUtils.getSimpleDateFormat("H'h' mm'm'");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = getTheView(convertView);
        
        // Only the first row on the handoff page gets the white first-row background.
        if (isOnHandoffPage() && position == 0)
            view.setBackgroundResource(R.drawable.listrow_white_firstrow);
        
        //No arrow on the handoff screen
        if (isOnHandoffPage())
            view.findViewById(R.id.jpRightArrow).setVisibility(View.GONE);
        
        // Stays empty when the leg at this position is null, so that row gets an empty
        // accessibility text.
        String accContentDescription = "";
        
        Leg leg = journeyPlan.getLegs().get(position);
        
        if (leg != null)
        {
            setTextViewValue(view, R.id.operator, getOperatorString(leg));
            
            setDepartureText(view, leg);
            
            setTextViewValue(view, R.id.alightStation, getStationName(leg.getAlightStation(), true));
            setTextViewValue(view, R.id.originPlatform, getPlatformText(leg.getOriginPlatform()));
            
            setTextViewValue(view, R.id.destinationEndOfLine, getDestinationStationDescription(leg));
            setTextViewValue(view, R.id.destinationPlatform, getPlatformText(leg.getDestinationPlatform()));
            
            // Must run before the classification text is fetched: for a delayed, on-time or normal
            // leg with a positive delay it sets the leg to DELAYED, and the next line and the
            // colour and icon lookups then see that value.
            String delays = getDelayMinutes(leg);
            
            String realtimeClassValue = JourneyPlanHelper.getRealtimeClassificationString(context, leg.getRealtimeClassification(), leg.getMode(), JourneyPlanHelper.CallerEnum.JP_LEG_ADAPTER);
            
            // The returned disruption text is reused as the tail of the accessibility description.
            String secondRowInfo = setRealtimeClassificationSection(view, leg, delays, realtimeClassValue);
            
            TextView textView = (TextView)view.findViewById(R.id.londonUndergroundHint);
            
            if (StringUtil.isBlank(leg.getUndergroundTravelInformation()))
            {
                textView.setVisibility(View.GONE);
            }
            else
            {
                textView.setVisibility(View.VISIBLE);
                textView.setText(JourneyPlanLegsArrayAdapterHelper.getFormattedLondonUndergroundMessage(leg.getUndergroundTravelInformation(), context));
            }
            
            textView = (TextView)view.findViewById(R.id.arrival);
            // A leg without an arrival gets an empty string, so a recycled row does not keep the
            // previous leg's time.
            if (leg.getArrival() != null)
                textView.setText(sdf.format(leg.getArrival()));
            else
                textView.setText("");
            
            // The board station is read without the spannable form and the alight station with it;
            // both fall back to the bracketed CRS code.
            setTextViewValue(view, R.id.boardStation, getStationName(leg.getBoardStation(), false));
            setTextViewValue(view, R.id.duration, NREApp.formatDuration(leg.getDuration()));
            
            ImageView image = (ImageView)view.findViewById(R.id.travelMode);
            int iconId = JourneyPlanHelper.getTravelModeIcon(leg.getMode());
            image.setImageResource(iconId);
            
            TextView modeText = (TextView) view.findViewById(R.id.travelModeText);
            modeText.setText(leg.getMode().toString());
            // The mode name is shown as text only when the helper returns 0, which
            // setImageResource treats as no image; otherwise the icon stands alone.
            if (iconId == 0)
            {    
                modeText.setVisibility(View.VISIBLE);
            }
            else
            {
                modeText.setVisibility(View.GONE);
            }
            
            accContentDescription = getAccessibilityTextForCell(leg, secondRowInfo);
            
            accContentDescription += ". Click to see service details";
        }

        ((AccessibleLinearLayout)view).setAccessibilityText(accContentDescription);        
        
        return view;
    }
    
    /**
     * The text is the delay string when there is one. With no delay string, a classification text
     * of exactly "mins late" becomes "Delayed" and any other text is used as is. The box is shown,
     * coloured and given an icon only when the classification text is non-empty, and then the
     * row's gradient is removed; otherwise the box is hidden and the gradient restored.
     */
    private String setRealtimeClassificationSection(View view, Leg leg, String delay, String realtimeClassValue)
    {
        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.listrowJourneyResults);
        LinearLayout realtimeClassSectionLinearLayout = (LinearLayout)view.findViewById(R.id.journeyDisruptionBox);
        TextView journeyDisruptionTextView = (TextView)view.findViewById(R.id.realtimeClassification);
        
        String result = delay;
        
        if (realtimeClassValue.equals("mins late") && "".equals(result))
            result = "Delayed";
        else if ("".equals(result))
            result = realtimeClassValue;

        journeyDisruptionTextView.setText(result);
        
        if (! "".equals(realtimeClassValue))
        {
            realtimeClassSectionLinearLayout.setVisibility(View.VISIBLE);
            
            journeyDisruptionTextView.setTextColor(context.getResources().getColor(JourneyPlanHelper.getRealtimeClassificationColor(leg.getRealtimeClassification(), leg.getMode(), JourneyPlanHelper.CallerEnum.JP_LEG_ADAPTER)));
            journeyDisruptionTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(JourneyPlanHelper.getRealtimeClassificationIcon(leg.getRealtimeClassification(), leg.getMode(), JourneyPlanHelper.CallerEnum.JP_LEG_ADAPTER)), null, null, null);

            relativeLayout.setBackgroundResource(0);
        }
        else
        {
            realtimeClassSectionLinearLayout.setVisibility(View.GONE);
            
            relativeLayout.setBackgroundResource(R.drawable.listrow_journey_gradient);
        }
        
        return result;
    }
    
    
    
    /**
     * Returns an empty string unless the leg is DELAYED, ONTIME or NORMAL with a positive delay.
     * Then it also writes DELAYED onto the leg, so an ONTIME leg with a delay of 5 is reclassified
     * and its text comes from getDelayMinAndHoursString(5); the change stays on the Leg object.
     */
    private String getDelayMinutes(Leg leg)
    {
        long delay = leg.getDelay();
        
        String theDelayString = "";
        
        if (isDelayOrOntimeOrNormal(leg) && delay > 0)
        {
            leg.setRealtimeClassification(JourneyPlan.RealtimeClassification.DELAYED);
            
            theDelayString = JourneyPlanHelper.getDelayMinAndHoursString(delay); 
        }
        
        return theDelayString;
    }
    
    private boolean isDelayOrOntimeOrNormal(Leg leg)
    {
        return leg.getRealtimeClassification() == JourneyPlan.RealtimeClassification.DELAYED ||
            leg.getRealtimeClassification() == JourneyPlan.RealtimeClassification.ONTIME ||
            leg.getRealtimeClassification() == JourneyPlan.RealtimeClassification.NORMAL;
    }

    /**
     * Departure station and time are added only when a departure exists, arrival likewise, and
     * each platform only when non-empty; the duration follows, then the disruption text. Example:
     * platform "7" adds ", platform 7. ".
     */
    private String getAccessibilityTextForCell(Leg leg, String delayString)
    {
        String result = "";
        
        if (leg.getDeparture() != null)
            result = "Departing from " + leg.getBoardStation().getName() + " at " + sdf.format(leg.getDeparture());
        
        if (leg.getOriginPlatform() != null && ! leg.getOriginPlatform().equals(""))
        {
            result += ", platform " + leg.getOriginPlatform() + ". "; //platform 7. 
        }
        
        if (leg.getArrival() != null)
        {
            result += " Arriving at " + leg.getAlightStation().getName() + " at " + sdf.format(leg.getArrival());
        }
        
        if (leg.getDestinationPlatform() != null && ! leg.getDestinationPlatform().equals(""))
        {
            result += ", platform " + leg.getDestinationPlatform() + ". "; //platform 7. 
        }
        
        result += ". Duration: " + NREApp.formatDurationAccessibility(leg.getDuration()) + ". ";
       
       result += delayString;
       
       return result;
    }

    /**
     * Example: a description of "X" gives " (to X)"; null gives an empty string.
     */
    private String getDestinationStationDescription(Leg leg)
    {
        return (leg.getDestinationStationDescription() != null) ? " (to " + leg.getDestinationStationDescription() + ")" : "";
    }

    /**
     * A blank platform yields a single space rather than an empty string; "7" yields "Plat. 7".
     */
    private String getPlatformText(String platform)
    {
        return (! StringUtil.isBlank(platform)) ? "Plat. " + platform : " ";
    }

    /**
     * Uses the station's spannable text as a plain string; when that sequence equals the empty
     * string, the CRS code in square brackets is shown instead.
     */
    private String getStationName(Station station, boolean withSpannable)
    {
        String stationLabelText = "";
        
        CharSequence sequence = station.getStationSpannable(station.getName(), withSpannable);
        
        if (sequence.equals(""))
        {
            stationLabelText = "[" + station.getCRS() + "]";
        }
        else
        {
            stationLabelText = sequence.toString();
        }
        
        return stationLabelText;
    }

    private void setDepartureText(View view, Leg leg)
    {
        if (leg.getDeparture() != null)
        {
            setTextViewValue(view, R.id.departure, sdf.format(leg.getDeparture()));
        }
        else
        {
            setTextViewValue(view, R.id.departure, "");
        }
    }
    
    private void setTextViewValue(View view, int textViewId, String value)
    {
        TextView textView = (TextView)view.findViewById(textViewId);
        textView.setText(value);
    }
    
    /**
     * Reuses the recycled row when given one; otherwise inflates the leg row layout without a
     * parent.
     */
    private View getTheView(View convertView)
    {
        View listRowView = convertView;
        
        if (listRowView == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listRowView = vi.inflate(R.layout.journeyplanner_plan_listrow, null);
        }
        
        return listRowView;
    }
    
    /**
     * The operator appears only for train legs with a non-blank operator; any other leg gets an
     * empty string.
     */
    private String getOperatorString(Leg myLeg)
    {
        return allowedToReadOperatorValue(myLeg) ? myLeg.getOperator() : "";
    }
    
    private boolean allowedToReadOperatorValue(Leg theLeg)
    {
        return (!StringUtil.isBlank(theLeg.getOperator())) && (theLeg.getMode().equals(JourneyPlan.TravelModeEnum.TRAIN)); 
    }
    
    public JourneyPlan getJourneyPlan()
    {
        return journeyPlan;
    }
    
    public boolean isOnHandoffPage()
    {
        return isOnHandoffPage;
    }

    public void setOnHandoffPage(boolean onHandoffPage)
    {
        this.isOnHandoffPage = onHandoffPage;
    }
}

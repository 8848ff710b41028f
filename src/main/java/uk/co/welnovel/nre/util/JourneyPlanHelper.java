/*
 * Converts journey-plan data into display values: a delay in milliseconds into English text, and a
 * realtime classification, travel mode and calling screen into a string, drawable or color
 * resource id. All methods are static and keep no state. The icon and color methods group their
 * cases alike, pairing the p2 icon with the warning color, p1 with alert, and the update icon with
 * info. A returned id of 0 means no resource applies.
 */
package uk.co.welnovel.nre.util;

import android.content.Context;

import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.dravovo.google.R;

public class JourneyPlanHelper {

	public static final int MILISECONDS_OF_MIN = 60000;
	public static final int MINS_OF_HOUR = 60;

    /**
     * This method is used to return a readable delay text built from the delay hours and minutes
     * @param milliseconds mili seconds of delay time
     * @return text such as "1 hour 5 mins late", or an empty string if there is no delay
     */
	public static String getDelayMinAndHoursString(long milliseconds) {
		
		String result = "";
		
		int hrs = 0;
		int min = 0;
		
		// Both operands are integral, so the division already truncates and Math.floor changes
		// nothing. For example, 119,999 ms gives 1 minute, and anything under 60,000 ms, or
		// negative, gives 0 and an empty result.
		double delayMin = Math.floor(milliseconds / MILISECONDS_OF_MIN);
		
		// TODO Take UK_English string out
		if(delayMin > 0)
		{
			// The cast applies to delayMin before dividing, so this is integer division; 65
			// minutes gives 1 hour here and 5 minutes below.
			hrs = (int) delayMin / MINS_OF_HOUR;
			
			min= (int) delayMin % MINS_OF_HOUR;
		
			// Zero parts contribute nothing, so 3,900,000 ms reads "1 hour 5 mins late" and
			// exactly 60 minutes reads "1 hour late".
			result = createMinOrHourString("hour", hrs) + createMinOrHourString("min", min) + "late";
		
		}
        return result;
	}

    /**
     * The string value is created only if the value greater than zero
     * @param timeDivsion can be the hour or min and value to pluralise these, if value is greater than 1.
     * @param value value put in front of the time division.
     * @return value and time division followed by a space, or an empty string
     */
	private static String createMinOrHourString(String timeDivsion, int value) {
		String result = "";
		
		// Values of 0 or below yield an empty string, and the trailing space lets results be
		// concatenated directly before "late".
		if(value == 1)
		{
			result =  value + " " + timeDivsion + " ";
		}
		else if(value > 1)
		{
			result = value + " " + timeDivsion +"s ";
		}
		
		return result;
		
	}

	 public static String getRealtimeClassificationString(Context context, JourneyPlan.RealtimeClassification realtimeClassification, JourneyPlan.TravelModeEnum travelMode, CallerEnum caller) {
		
		String realTimeString = "";
		
        // A replacement bus shown by the leg adapter gets the bus-replacement text whatever its
        // classification, and the classification is not consulted at all.
        if(caller == JourneyPlanHelper.CallerEnum.JP_LEG_ADAPTER && travelMode == JourneyPlan.TravelModeEnum.REPLACEMENT_BUS) {
             realTimeString = context.getString(R.string.bus_replacement);
        }else {
            // Outside that branch the classification must be non-null, because switching on a null
            // enum throws NullPointerException.
            switch (realtimeClassification) {
                case DELAYED:
                    realTimeString = context.getString(R.string.RC_MINS_LATE);
                    break;
                case BROKEN:
                    realTimeString = context.getString(R.string.RC_SERIOUSLY_DISTRUPTED);
                    break;
                case CANCELLED:
                    realTimeString = context.getString(R.string.RC_CANCELLED);
                    break;
                // On-time and normal services get text only on the journey-planner fragment; both
                // adapters show nothing for them.
                case ONTIME:
                    if (caller == CallerEnum.JP_FRAGMENT) {
                        realTimeString = context.getString(R.string.RC_ONTIME);
                        break;
                    } else {
                        realTimeString = "";
                        break;
                    }
                case NORMAL:
                    if (caller == CallerEnum.JP_FRAGMENT) {
                        realTimeString = context.getString(R.string.RC_NORMAL);
                        break;
                    } else {
                        realTimeString = "";
                        break;
                    }
                case BROKEN_UNREPAIRABLE:
                    realTimeString = context.getString(R.string.RC_SERIOUSLY_DISTRUPTED);
                    break;
                case MISSED_CONNECTION:
                case SERIOUSLY_DISRUPTED:
                    realTimeString = context.getString(R.string.RC_DISRUPTED);
                    break;
                default:
                    realTimeString = "";
                    break;
            }
        }

		
		
		return realTimeString;
	}
	
	public static int getRealtimeClassificationIcon(JourneyPlan.RealtimeClassification realtimeClassification, JourneyPlan.TravelModeEnum travelMode, CallerEnum caller){
		
		int resourceId = 0;
		
		switch (realtimeClassification) {

			case DELAYED:
				resourceId = R.drawable.icon_alert_p2_small;
				break;

			case BROKEN:
			case BROKEN_UNREPAIRABLE:
			case CANCELLED:
				resourceId = R.drawable.icon_alert_p1_small;
				break;

			case MISSED_CONNECTION:
			case SERIOUSLY_DISRUPTED:
				
				// The leg adapter shows missed connections and serious disruption at the lower p2
				// level, while other callers show them at p1.
				if(caller == CallerEnum.JP_LEG_ADAPTER) {
					resourceId = R.drawable.icon_alert_p2_small;
				} else {
					resourceId = R.drawable.icon_alert_p1_small;
				}
				break;

			default:
				// Because this is only the default, a delayed or cancelled replacement bus on the
				// leg adapter keeps its alert icon rather than the update icon; other unmatched
				// cases return 0.
				if(caller == JourneyPlanHelper.CallerEnum.JP_LEG_ADAPTER && travelMode == JourneyPlan.TravelModeEnum.REPLACEMENT_BUS) {
					resourceId = R.drawable.icon_alert_update_small;
				}
		}

		return resourceId;
	}

	
/**
 * Uses the same case grouping as the icon method, so the color matches the icon chosen for the
 * same inputs.
 */
public static int getRealtimeClassificationColor(JourneyPlan.RealtimeClassification realtimeClassification,
        JourneyPlan.TravelModeEnum travelMode, CallerEnum caller){

		
		int resourceId = 0;
		
		switch (realtimeClassification) {
		case DELAYED:
			resourceId = R.color.warning;
			break;
		case BROKEN:
		case BROKEN_UNREPAIRABLE:
		case CANCELLED:
			resourceId = R.color.alert;
			break;
		case MISSED_CONNECTION:
		case SERIOUSLY_DISRUPTED:
			if(caller == CallerEnum.JP_LEG_ADAPTER) {
				resourceId = R.color.warning;
			} else {
				resourceId = R.color.alert;
			}
			break;
		default:
			if(caller == JourneyPlanHelper.CallerEnum.JP_LEG_ADAPTER && travelMode == JourneyPlan.TravelModeEnum.REPLACEMENT_BUS) {
				resourceId = R.color.info;
			}

		}


		return resourceId;
	}

	/**
	 * Grouped cases share one drawable, and a mode not listed returns 0.
	 */
	public static int getTravelModeIcon(JourneyPlan.TravelModeEnum travelMode) {

		int resourceId = 0;

		switch (travelMode) {

		case FERRY:
			resourceId = R.drawable.icon_mode_ferry;
			break;

		case TRAIN:

			resourceId = R.drawable.icon_mode_train;
			break;

		case TRANSFER:

			resourceId = R.drawable.icon_mode_transfer;
			break;

		case SCHEDULED_BUS:

		case REPLACEMENT_BUS:
			resourceId = R.drawable.icon_mode_bus;
			break;

		case UNDERGROUND:
		case METRO:
		case LU:

			resourceId = R.drawable.icon_mode_tube;
			break;

		case TRAM:

		case TRAMLINK:

			resourceId = R.drawable.icon_mode_tram;
			break;

		case WALK:

			resourceId = R.drawable.icon_mode_walk;
			break;

		case DLR:

			resourceId = R.drawable.icon_dlr_from;
			break;
		case WALK_TUBE_DLR:
      resourceId = R.drawable.walk_dlr_lu;
      break;
      case WALK_TUBE:
      resourceId = R.drawable.walk_lu;
      break;
      case WALK_DLR:
      resourceId = R.drawable.walk_dlr;
      break;
      case DLR_LU:
      // Being the last case, control leaves the switch here without a break.
      resourceId = R.drawable.dlr_lu;            
		}
		return resourceId;
	}
	
	/*
	 * This enum is used to check the caller name
	 */
	public enum CallerEnum{
		
		/**
		 * Identifies the screen asking for a resource; JP_RESULT_ADAPTER is not matched by name in
		 * this class, so it gets the same results as any non-fragment caller.
		 */
		JP_RESULT_ADAPTER, JP_LEG_ADAPTER, JP_FRAGMENT;
		
	}
}

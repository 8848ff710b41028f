/*
 * Builds the notification sentence for a parsed realtime journey by joining four parts in order:
 * travel mode, timing against the destination, platform hint and disruption bulletins. For
 * example, an on-time train to station S at time T from platform 3 with no bulletins gives "Your
 * next train to S is at T and is currently on time leaving from Platform 3." A null journey gives
 * an empty string.
 */
package uk.co.welnovel.nre.rtjn;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.ServiceBulletin;
import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;

/**
 * This is generate text field for notification
 */
public final class RTJNNotifiacationGenerator {

	private static final String PLATFORM = " leaving from Platform %s";
	private static final String NO_PLATFORM = ". Check out the live departure board for your platform number";
	private static final String LOCATION_TEXT = ". Check at the station for more information";
	private static final String LATE = " to %s is %s late and will now depart at %s";
	private static final String ONTIME = " to %s is at %s and is currently on time";
	private static final String DELAYED = " to %s at %s is delayed";
	private static final String ALL_MODES = "Your next %s";
	private static final String BULLETIN = ".%s";

	/**
	 * This class can not be instantiated....
	 */
	private RTJNNotifiacationGenerator() {

	}

	
	
	public static String generateNotification(RTJNRealtimeJourneyResponse journeyPlan)
	{
		StringBuffer notificationText=new StringBuffer();
		
		if (journeyPlan != null) {
			// The destination station is loaded by CRS from the database before its name is read
			// in getTimingInformation.
			NREApp.getDatabase().loadStationByCRS(journeyPlan.getToStation());
			
			notificationText.append(getTrainInformation(journeyPlan));
			
			notificationText.append(getTimingInformation(journeyPlan));
			
			notificationText.append(getPlatformInformation(journeyPlan));
			
			notificationText.append(getBulletinInformation(journeyPlan));
			
			
		}
		return notificationText.toString();
	}
	
	private static String getTrainInformation(RTJNRealtimeJourneyResponse journeyPlan)
	{
		String firstTrainText = String.format(ALL_MODES, getTravelModeString(journeyPlan.getTravelMode()));
		return firstTrainText;
	}
	
	
	private static String getTravelModeString(JourneyPlan.TravelModeEnum mode) {
		// Both bus modes read as "bus"; any other mode uses its lower-cased constant name, so
		// TRAIN becomes "train".
		if (mode == JourneyPlan.TravelModeEnum.REPLACEMENT_BUS || mode== JourneyPlan.TravelModeEnum.SCHEDULED_BUS) {
			return "bus";
		}
		return mode.toString().toLowerCase();
	}
	
	
	private static String getTimingInformation(RTJNRealtimeJourneyResponse journeyPlan)
	{
		String returnText = "";
		// An INDETERMINATE classification gives the delayed text with the scheduled time.
		// Otherwise, equal realtime and scheduled dates mean on time, and any difference gives the
		// late text with the realtime departure.
		if (journeyPlan.getRealtimeClassification().toString().contains("INDETERMINATE")) {
			
			returnText = String.format(DELAYED, journeyPlan.getToStation().getName(), DateTimeFormattingHelper.getTimeWithoutSeconds(journeyPlan.getScheduleDeparture()));
		} 
		else {
			if (journeyPlan.getRealtimeDeparture().compareTo(journeyPlan.getScheduleDeparture()) == 0) {
				returnText = String.format(ONTIME, journeyPlan.getToStation().getName(), DateTimeFormattingHelper.getTimeWithoutSeconds(journeyPlan.getScheduleDeparture()));
			} 
			else {
				returnText = String.format(LATE, journeyPlan.getToStation().getName(), getLateMinutes(journeyPlan), DateTimeFormattingHelper.getTimeWithoutSeconds(journeyPlan.getRealtimeDeparture()));
			}
		}
	    
		return returnText;
	}
	
	private static String getLateMinutes(RTJNRealtimeJourneyResponse journeyPlan) {
		long diff = journeyPlan.getRealtimeDeparture().getTime() - journeyPlan.getScheduleDeparture().getTime();
		// toMinutes truncates, so a 150 second gap gives 2. Values above 1 use "minutes" and all
		// others use "minute".
		long difference = TimeUnit.MILLISECONDS.toMinutes(diff);
		if(difference>1)
		{
			return difference+" minutes";
		}
		else
		{
			return difference+" minute";
		}
	}
	
	
	private static String getPlatformInformation(RTJNRealtimeJourneyResponse journeyPlan)
	{
		String returnText = "";
		// Only train journeys mention a platform, and a null or empty platform points the user to
		// the live departure board; other modes get a generic check-at-the-station sentence.
		if (journeyPlan.getTravelMode() == JourneyPlan.TravelModeEnum.TRAIN) {
			if (journeyPlan.getPlatformNumber() == null  || journeyPlan.getPlatformNumber().equals("")) {
				returnText+=String.format(NO_PLATFORM);
			} else {
				returnText+=String.format(PLATFORM, journeyPlan.getPlatformNumber());
				
			}
		} else {
			
			returnText+=String.format(LOCATION_TEXT);
		}
		
		return returnText;
	}
	
	
	private static String getBulletinInformation(RTJNRealtimeJourneyResponse journeyPlan)
	{
		// The leading full stop is always added, so with no bulletins the text simply ends in a
		// full stop.
		return String.format(BULLETIN, getAllDisruptionMessages(journeyPlan));
	}
	
	
	private static String getAllDisruptionMessages(RTJNRealtimeJourneyResponse journeyPlan) {
		StringBuffer sb = new StringBuffer("");
		if (journeyPlan.getDisruptionMessage() != null && journeyPlan.getDisruptionMessage().size() > 0) {
			for (ServiceBulletin bulletin : journeyPlan.getDisruptionMessage()) {
				// Each bulletin contributes its title, or its description when the title is empty,
				// as " text.". Titles A and B give " A. B.", which the bulletin format turns into
				// ". A. B.".
				String msg = bulletin.getTitle();
				if(StringUtils.isEmpty(msg))
				{
					msg = bulletin.getDescription();
				}
				sb.append(" " + msg + ".");
			}
		}
		return sb.toString();
	}
		
}

/*
 * Holds the fields of one parsed realtime journey that the notification text needs: destination,
 * scheduled and realtime departure, first-leg platform, mode and alighting CRS, realtime
 * classification and service bulletins. The parser fills it through the setters, and
 * Collections.sort orders a list of them by realtime departure.
 */
package uk.co.welnovel.nre.rtjn;

import java.util.Date;
import java.util.List;

import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.ServiceBulletin;
import uk.co.welnovel.nre.data.Station;

public class RTJNRealtimeJourneyResponse implements Comparable<RTJNRealtimeJourneyResponse>{
	private Station toStation;
	private Date scheduleDeparture;
	/**
	 * The parser sets this in both branches, copying the scheduled departure when the response
	 * carries no realtime times.
	 */
	private Date realtimeDeparture;
	/**
	 * Passed to notifyForNextJourney together with the origin CRS.
	 */
	private String firstLegDestinationCRS;
	private String platformNumber;
	private JourneyPlan.TravelModeEnum travelMode;
	private JourneyPlan.RealtimeClassification realtimeClassification;
	private List<ServiceBulletin> disruptionMessage;
	
	public Station getToStation() {
		return toStation;
	}
	public void setToStation(Station toStation) {
		this.toStation = toStation;
	}
	public Date getScheduleDeparture() {
		return scheduleDeparture;
	}
	public void setScheduleDeparture(Date scheduleDeparture) {
		this.scheduleDeparture = scheduleDeparture;
	}
	public Date getRealtimeDeparture() {
		return realtimeDeparture;
	}
	public void setRealtimeDeparture(Date realtimeDeparture) {
		this.realtimeDeparture = realtimeDeparture;
	}
	
	
	public String getFirstLegDestinationCRS() {
		return firstLegDestinationCRS;
	}
	public void setFirstLegDestinationCRS(String firstLegDestinationCRS) {
		this.firstLegDestinationCRS = firstLegDestinationCRS;
	}
	public String getPlatformNumber() {
		return platformNumber;
	}
	public void setPlatformNumber(String platformNumber) {
		this.platformNumber = platformNumber;
	}
	public JourneyPlan.TravelModeEnum getTravelMode() {
		return travelMode;
	}
	public void setTravelMode(JourneyPlan.TravelModeEnum travelMode) {
		this.travelMode = travelMode;
	}
	public JourneyPlan.RealtimeClassification getRealtimeClassification() {
		return realtimeClassification;
	}
	public void setRealtimeClassification(JourneyPlan.RealtimeClassification realtimeClassification) {
		this.realtimeClassification = realtimeClassification;
	}
	
	public List<ServiceBulletin> getDisruptionMessage() {
		return disruptionMessage;
	}
	public void setDisruptionMessage(List<ServiceBulletin> disruptionMessage) {
		this.disruptionMessage = disruptionMessage;
	}
	
	/**
	 * Orders by realtime departure only, earliest first; both objects need a non-null realtime
	 * departure or Date.compareTo throws NullPointerException.
	 */
	@Override
	public int compareTo(RTJNRealtimeJourneyResponse another) {
		return this.getRealtimeDeparture().compareTo(another.getRealtimeDeparture());
	}
	

	
}

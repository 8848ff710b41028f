/*
 * Holds the settings for one alert as a serializable bean: origin and destination stations, a list
 * of journey plans, a departure time, four lora start and end dates, a return flag, and integer
 * settings for a notification window, a lateness threshold and repeat days. Every field is read
 * and written through a plain getter and setter pair with no checks or derived values, so any
 * rules between fields are left to the callers.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class AlertVirtual implements Serializable{

	/**
	 * Fixed serial version so serialized instances stay readable; changing it makes previously
	 * stored streams fail to deserialize.
	 */
	private static final long serialVersionUID = -9209327041495252601L;
	
	/**
	 * Starts at -1 and keeps that value until setVirtualId is called.
	 */
	private long virtualId = -1;
	private Station originStation;
	private Station destinationStation;
	/**
	 * Serializing an instance also serializes the stations, plans and dates it references, so
	 * those objects must be serializable when it is written.
	 */
	private ArrayList<JourneyPlan> journeyPlans;
	private Date departureTime;
	private Date loraStart;
	private Date loraEnd;
	private Date loraInwardStart;
	private Date loraInwardEnd;
	private boolean isReturn;
	/**
	 * Stored apart from journeyPlans; setting either one does not update the other.
	 */
	private int numOfJourneyPlans;
	private int notificationWindowStart;
	private int notificationWindowEnd;
	private int latenessThreshold;
	private int repeatDays;
	
	public long getVirtualId() {
		return virtualId;
	}
	public void setVirtualId(long virtualId) {
		this.virtualId = virtualId;
	}
	public Station getOriginStation() {
		return originStation;
	}
	public void setOriginStation(Station originStation) {
		this.originStation = originStation;
	}
	public Station getDestinationStation() {
		return destinationStation;
	}
	public void setDestinationStation(Station destinationStation) {
		this.destinationStation = destinationStation;
	}
	public ArrayList<JourneyPlan> getJourneyPlans() {
		// Returns the stored list itself, so changes made through it show up in this object.
		return journeyPlans;
	}
	public void setJourneyPlans(ArrayList<JourneyPlan> journeyPlans) {
		this.journeyPlans = journeyPlans;
	}
	public int getRepeatDays() {
		return repeatDays;
	}
	public void setRepeatDays(int repeatDays) {
		this.repeatDays = repeatDays;
	}
	public Date getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(Date departureTime) {
		this.departureTime = departureTime;
	}
	public Date getLoraStart() {
		return loraStart;
	}
	public void setLoraStart(Date loraStart) {
		this.loraStart = loraStart;
	}
	public Date getLoraEnd() {
		return loraEnd;
	}
	public void setLoraEnd(Date loraEnd) {
		this.loraEnd = loraEnd;
	}
	public Date getLoraInwardStart() {
		return loraInwardStart;
	}
	public void setLoraInwardStart(Date loraInwardStart) {
		this.loraInwardStart = loraInwardStart;
	}
	public Date getLoraInwardEnd() {
		return loraInwardEnd;
	}
	public void setLoraInwardEnd(Date loraInwardEnd) {
		this.loraInwardEnd = loraInwardEnd;
	}
	public boolean isReturn() {
		return isReturn;
	}
	public void setReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}
	public int getNumOfJourneyPlans() {
		return numOfJourneyPlans;
	}
	public void setNumOfJourneyPlans(int numOfJourneyPlans) {
		this.numOfJourneyPlans = numOfJourneyPlans;
	}
	public int getNotificationWindowStart() {
		return notificationWindowStart;
	}
	public void setNotificationWindowStart(int notificationWindowStart) {
		this.notificationWindowStart = notificationWindowStart;
	}
	public int getNotificationWindowEnd() {
		return notificationWindowEnd;
	}
	public void setNotificationWindowEnd(int notificationWindowEnd) {
		this.notificationWindowEnd = notificationWindowEnd;
	}
	public int getLatenessThreshold() {
		return latenessThreshold;
	}
	public void setLatenessThreshold(int latenessThreshold) {
		this.latenessThreshold = latenessThreshold;
	}


}

/*
 * Bundles the outward journey and an optional inward journey for handoff. For each direction it
 * holds the end stations, departure and arrival times, fares and legs. It also carries the
 * channel, search criteria, overtaken-train flag and additional preferences. The constructor sets
 * defaults and reads the overtaken-train setting from UserSettingHelper once, so later changes to
 * that setting do not alter existing requests. FareVendorRequest carries a list of these as its
 * fare journeys.
 */
package uk.co.welnovel.nre.model.json.handoff;

import java.util.Date;
import java.util.List;

import uk.co.welnovel.nre.util.UserSettingHelper;

/**
 * A JSONHandoffRequest object holds the outward and inward journey details,
 * fares and legs of a journey to be handed off. The overtakenTrain flag is
 * taken from the user settings.
 * 
 * 
 */
public class JSONHandoffRequest {

	private JsonStation origin;
	private JsonStation destination;
	/**
	 * Stations for the return direction. The constructor leaves both null.
	 */
	private JsonStation inwardDestination;
	private JsonStation inwardOrigin;
	/**
	 * Times are held as mutable java.util.Date objects. The getters and setters pass the same
	 * instance in and out, so changing a returned Date changes this request.
	 */
	private Date outwardDepartTime;
	private Date outwardArriveTime;
	/**
	 * Set to false by the constructor, so a fresh request reports false rather than null.
	 */
	private Boolean returnJourney;
	private Date inwardDepartTime;
	private Date inwardArriveTime;
	/**
	 * Each Fare names the legs it covers through startLegId and endLegId.
	 */
	private List<Fare> outwardFares;
	private List<Fare> inwardFares;
	private List<Leg> outwardLegs;
	private List<Leg> inwardLegs;
	/**
	 * Defaults to WEBSERVICE. Desktop or mobile callers must set it themselves.
	 */
	private Channel channel;
	private SearchCriteria searchCriteria;
	/**
	 * Taken from UserSettingHelper at construction time; setOvertakenTrain replaces it.
	 */
	private Boolean overtakenTrain;
    /**
     * Left null by the constructor, even though a new AdditionalPreferences would itself start
     * with false and zero defaults.
     */
    private AdditionalPreferences additionalPreferences;
    
	/**
	 * Sets only returnJourney, channel and overtakenTrain. Every station, time, fare list, leg
	 * list, searchCriteria and additionalPreferences stays null until set.
	 */
	public JSONHandoffRequest(){
		returnJourney = false;
		channel = Channel.WEBSERVICE;
		// Building a request calls UserSettingHelper, so construction depends on that helper being
		// usable at that moment.
		overtakenTrain = UserSettingHelper.isOvertakenTrains();
	}

	public JsonStation getOrigin() {
		return origin;
	}

	public void setOrigin(JsonStation origin) {
		this.origin = origin;
	}

	public JsonStation getDestination() {
		return destination;
	}

	public void setDestination(JsonStation destination) {
		this.destination = destination;
	}

	public JsonStation getInwardDestination() {
		return inwardDestination;
	}

	public void setInwardDestination(JsonStation inwardDestination) {
		this.inwardDestination = inwardDestination;
	}

	public JsonStation getInwardOrigin() {
		return inwardOrigin;
	}

	public void setInwardOrigin(JsonStation inwardOrigin) {
		this.inwardOrigin = inwardOrigin;
	}

	public Date getOutwardDepartTime() {
		return outwardDepartTime;
	}

	public void setOutwardDepartTime(Date outwardDepartTime) {
		this.outwardDepartTime = outwardDepartTime;
	}

	public Date getOutwardArriveTime() {
		return outwardArriveTime;
	}

	public void setOutwardArriveTime(Date outwardArriveTime) {
		this.outwardArriveTime = outwardArriveTime;
	}

	public Boolean getReturnJourney() {
		return returnJourney;
	}

	public void setReturnJourney(Boolean returnJourney) {
		this.returnJourney = returnJourney;
	}

	public Date getInwardDepartTime() {
		return inwardDepartTime;
	}

	public void setInwardDepartTime(Date inwardDepartTime) {
		this.inwardDepartTime = inwardDepartTime;
	}

	public Date getInwardArriveTime() {
		return inwardArriveTime;
	}

	public void setInwardArriveTime(Date inwardArriveTime) {
		this.inwardArriveTime = inwardArriveTime;
	}

	public List<Fare> getOutwardFares() {
		return outwardFares;
	}

	public void setOutwardFares(List<Fare> outwardFares) {
		this.outwardFares = outwardFares;
	}

	public List<Fare> getInwardFares() {
		return inwardFares;
	}

	public void setInwardFares(List<Fare> inwardFares) {
		this.inwardFares = inwardFares;
	}

	public List<Leg> getOutwardLegs() {
		return outwardLegs;
	}

	public void setOutwardLegs(List<Leg> outwardLegs) {
		this.outwardLegs = outwardLegs;
	}

	public List<Leg> getInwardLegs() {
		return inwardLegs;
	}

	public void setInwardLegs(List<Leg> inwardLegs) {
		this.inwardLegs = inwardLegs;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public SearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public Boolean getOvertakenTrain() {
		return overtakenTrain;
	}

	public void setOvertakenTrain(Boolean overtakenTrain) {
		this.overtakenTrain = overtakenTrain;
	}

	public AdditionalPreferences getAdditionalPreferences() {
		return additionalPreferences;
	}

	public void setAdditionalPreferences(AdditionalPreferences additionalPreferences) {
		this.additionalPreferences = additionalPreferences;
	}
}

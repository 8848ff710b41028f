/*
 * Holds the parameters of a journey search as a mutable bean: origin and destination as codes,
 * names or postcodes, optional intermediates, outward and inward times, passenger counts,
 * railcards, fare class and a set of search flags. Each field has a plain getter and setter that
 * store and return the value as given, with no checks or copies. Some fields start with defaults:
 * one adult, no children, any fare class and a standard realtime enquiry. Two flags take their
 * starting value from UserSettingHelper when the object is built, and every other field starts
 * null.
 */
package uk.co.welnovel.nre.model.json.handoff;

import java.util.List;

import uk.co.welnovel.nre.util.UserSettingHelper;

public class SearchCriteria {

	/** The origin, as a crs code or Station name. */
	private String origin;

	/** The destination, as a crs code or Station name. */
	private String destination;

	/**
	 * Null until set. The list is kept by reference, so later changes the caller makes to it show
	 * through here.
	 */
	private List<IntermediateStation> intermediates;

	/**
	 * Both times start null, and nothing in this class requires either one to be set.
	 */
	private JourneyTime outwardTime;
	private JourneyTime inwardTime;

	/**
	 * A boxed Boolean has three states (null, true, false), so any caller that unboxes it must
	 * handle null first.
	 */
	private Boolean rawRealtimeInfo;

	/** Railcards to apply whilst searching. */
	private List<JsonRailCard> railCards;

	/**
	 * Read from UserSettingHelper once, as each instance is built, so a later change to the
	 * setting does not reach an existing object; only the setters change these afterwards.
	 */
	private Boolean directTrains = UserSettingHelper.isDirectTrain();
	private Boolean overtakenTrains = UserSettingHelper.isOvertakenTrains();
	/**
	 * Unlike the two flags above, this one stays null until set.
	 */
	private Boolean planAnytimeToday;
	/**
	 * These defaults describe one adult and no children travelling in any class; the setters make
	 * no range or null check, so null replaces a default.
	 */
	private FareClassEnum fareClassEnum = FareClassEnum.ANY;
	private Integer noOfAdults = 1;
	private Integer noOfChildren = 0;

	/**
	 * Held separately from origin and destination, and nothing here checks the format or ties the
	 * two forms together.
	 */
	private String postcodeOrigin; // UK format postcode origin.
	private String postcodeDestination; // UK format postcode
											// destination.

	private RealtimeEnquiry realtimeEnquiry = RealtimeEnquiry.STANDARD; // Default
																		// =
																		// standard

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public RealtimeEnquiry getRealtimeEnquiry() {
		return realtimeEnquiry;
	}

	public void setRealtimeEnquiry(RealtimeEnquiry realtimeEnquiry) {
		this.realtimeEnquiry = realtimeEnquiry;
	}

	public JourneyTime getOutwardTime() {
		return outwardTime;
	}

	public void setOutwardTime(JourneyTime outwardTime) {
		this.outwardTime = outwardTime;
	}

	public JourneyTime getInwardTime() {
		return inwardTime;
	}

	public void setInwardTime(JourneyTime inwardTime) {
		this.inwardTime = inwardTime;
	}

	public List<IntermediateStation> getIntermediates() {
		return intermediates;
	}

	public void setIntermediates(List<IntermediateStation> intermediates) {
		this.intermediates = intermediates;
	}

	public Integer getIncreasedInterchange() {
		return increasedInterchange;
	}

	public void setIncreasedInterchange(Integer increasedInterchange) {
		this.increasedInterchange = increasedInterchange;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	/**
	 * Both start null; Java does not care where a field is declared, so these work the same as the
	 * fields declared above.
	 */
	private Integer increasedInterchange;
	private Operator operator;

	public Boolean getDirectTrains() {
		return directTrains;
	}

	public void setDirectTrains(Boolean directTrains) {
		this.directTrains = directTrains;
	}

	/**
	 * Starts null, like the sleeper flag below.
	 */
	private Boolean reducedTransferTime;

	public Boolean getReducedTransferTime() {
		return reducedTransferTime;
	}

	public void setReducedTransferTime(Boolean reducedTransferTime) {
		this.reducedTransferTime = reducedTransferTime;
	}

	private Boolean onlySearchForSleeper;

	public Boolean getOnlySearchForSleeper() {
		return onlySearchForSleeper;
	}
	
	public void setOnlySearchForSleeper(Boolean onlySearchForSleeper) {
		this.onlySearchForSleeper = onlySearchForSleeper;
	}

	public Boolean getOvertakenTrains() {
		return overtakenTrains;
	}

	public void setOvertakenTrains(Boolean overtakenTrains) {
		this.overtakenTrains = overtakenTrains;
	}

	public Boolean getRawRealtimeInfo() {
		return rawRealtimeInfo;
	}

	public void setRawRealtimeInfo(Boolean rawRealtimeInfo) {
		this.rawRealtimeInfo = rawRealtimeInfo;
	}

	public Boolean getPlanAnytimeToday() {
		return planAnytimeToday;
	}

	public void setPlanAnytimeToday(Boolean planAnytimeToday) {
		this.planAnytimeToday = planAnytimeToday;
	}

	public FareClassEnum getFareClassEnum() {
		return fareClassEnum;
	}

	public void setFareClassEnum(FareClassEnum fareClassEnum) {
		this.fareClassEnum = fareClassEnum;
	}

	public Integer getNoOfAdults() {
		return noOfAdults;
	}

	/**
	 * No lower bound is enforced, and passing null replaces the default of one adult.
	 */
	public void setNoOfAdults(Integer noOfAdults) {
		this.noOfAdults = noOfAdults;
	}

	public Integer getNoOfChildren() {
		return noOfChildren;
	}

	public void setNoOfChildren(Integer noOfChildren) {
		this.noOfChildren = noOfChildren;
	}

	public List<JsonRailCard> getRailCards() {
		return railCards;
	}

	public void setRailCards(List<JsonRailCard> railCards) {
		this.railCards = railCards;
	}

	public String getPostcodeOrigin() {
		return postcodeOrigin;
	}

	public void setPostcodeOrigin(String postcodeOrigin) {
		this.postcodeOrigin = postcodeOrigin;
	}

	public String getPostcodeDestination() {
		return postcodeDestination;
	}

	public void setPostcodeDestination(String postcodeDestination) {
		this.postcodeDestination = postcodeDestination;
	}

}

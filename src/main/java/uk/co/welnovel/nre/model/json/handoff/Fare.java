package uk.co.welnovel.nre.model.json.handoff;

import java.util.List;

/**
 * A Fare object describes the fare for a particular association of travelforms.
 * The travelform association is defined by the leg IDs provided.
 * 
 * 
 */
public class Fare {

	/**
	 * Per the class comment, the start and end leg IDs mark which legs this fare covers. Both are
	 * boxed Integers, so either may be null and must be checked before unboxing.
	 */
	private Integer startLegId;
	private Integer endLegId;
	private String originNlc;
	private String destinationNlc;
	/**
	 * Every numeric field here is a boxed Integer with no default, so it stays null until set.
	 */
	private Integer id;
	private FareCategoryEnum fareCategory;
	private String routeCode;
	private String fareSetter;
	private FareClassEnum fareClass;
	private FareType fareType;
	private String description;
	/**
	 * The direction type comes from the data-layer Fare class. It is written fully qualified
	 * because this class is also named Fare.
	 */
	private uk.co.welnovel.nre.data.Fare.FareDirection direction;
	private Integer totalPrice;
	private String typeCode;
	/**
	 * Individual and group fares are separate fields, and this class does not enforce that only
	 * one of them is set.
	 */
	private IndividualFare individualFare;
	private GroupFare groupFare;
	private Prices undiscountedPrices;
	/**
	 * A Fare can hold further Fare objects as its invalid components, so code walking this list
	 * should expect nesting.
	 */
	private List<Fare> invalidFareComponent;
	private List<RailCardFare> railcardFare;

	/**
	 * type RailCardFare item
	 * 
	 */
	public List<RailCardFare> getRailcardFare() {
		return railcardFare;
	}

	/**
	 * Stores the list reference as given, and null is kept.
	 */
	public void setRailcardFare(List<RailCardFare> railcardFare) {
		this.railcardFare = railcardFare;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setId(Integer value) {
		this.id = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the totalPrice property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getTotalPrice() {
		return totalPrice;
	}

	/**
	 * Sets the value of the totalPrice property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setTotalPrice(Integer value) {
		this.totalPrice = value;
	}

	/**
	 * Gets the value of the undiscountedPrices property.
	 * 
	 * @return possible object is {@link Prices }
	 * 
	 */
	public Prices getUndiscountedPrices() {
		return undiscountedPrices;
	}

	/**
	 * Sets the value of the undiscountedPrices property.
	 * 
	 * @param value
	 *            allowed object is {@link Prices }
	 * 
	 */
	public void setUndiscountedPrices(Prices value) {
		this.undiscountedPrices = value;
	}

	/**
	 * Gets the value of the typeCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTypeCode() {
		return typeCode;
	}

	/**
	 * Sets the value of the typeCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTypeCode(String value) {
		this.typeCode = value;
	}

	/**
	 * Gets the value of the fareClass property.
	 * 
	 */
	public FareClassEnum getFareClass() {
		return fareClass;
	}

	/**
	 * Sets the value of the fareClass property.
	 * 
	 */
	public void setFareClass(FareClassEnum value) {
		this.fareClass = value;
	}

	/**
	 * Gets the value of the fareCategory property.
	 * 
	 */
	public FareCategoryEnum getFareCategory() {
		return fareCategory;
	}

	/**
	 * Sets the value of the fareCategory property.
	 * 
	 */
	public void setFareCategory(FareCategoryEnum value) {
		this.fareCategory = value;
	}

	/**
	 * Gets the value of the routeCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRouteCode() {
		return routeCode;
	}

	/**
	 * Sets the value of the routeCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRouteCode(String value) {
		this.routeCode = value;
	}

	/**
	 * Gets the value of the fareSetter property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFareSetter() {
		return fareSetter;
	}

	/**
	 * Sets the value of the fareSetter property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFareSetter(String value) {
		this.fareSetter = value;
	}

	/**
	 * Gets the value of the startLegId property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getStartLegId() {
		return startLegId;
	}

	/**
	 * Sets the value of the startLegId property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setStartLegId(Integer value) {
		this.startLegId = value;
	}

	/**
	 * Gets the value of the endLegId property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getEndLegId() {
		return endLegId;
	}

	/**
	 * Sets the value of the endLegId property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setEndLegId(Integer value) {
		this.endLegId = value;
	}

	/**
	 * Gets the value of the originNlc property.
	 * 
	 */
	public String getOriginNlc() {
		return originNlc;
	}

	/**
	 * Sets the value of the originNlc property.
	 * 
	 */
	public void setOriginNlc(String value) {
		this.originNlc = value;
	}

	/**
	 * Gets the value of the destinationNlc property.
	 * 
	 */
	public String getDestinationNlc() {
		return destinationNlc;
	}

	/**
	 * Sets the value of the destinationNlc property.
	 * 
	 */
	public void setDestinationNlc(String value) {
		this.destinationNlc = value;
	}

	/**
	 * Gets the value of the fareType property.
	 * 
	 * @return possible object is {@link FareType }
	 * 
	 */
	public FareType getFareType() {
		return fareType;
	}

	/**
	 * Sets the value of the fareType property.
	 * 
	 * @param value
	 *            allowed object is {@link FareType }
	 * 
	 */
	public void setFareType(FareType value) {
		this.fareType = value;
	}

	public uk.co.welnovel.nre.data.Fare.FareDirection getDirection() {
		return direction;
	}

	public void setDirection(
			uk.co.welnovel.nre.data.Fare.FareDirection direction) {
		this.direction = direction;
	}

	public IndividualFare getIndividualFare() {
		return individualFare;
	}

	public void setIndividualFare(IndividualFare value) {
		this.individualFare = value;
	}

	public GroupFare getGroupFare() {
		return groupFare;
	}

	public void setGroupFare(GroupFare value) {
		this.groupFare = value;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this Fare.
	 */
	public List<Fare> getInvalidFareComponent() {
		return invalidFareComponent;
	}

	/**
	 * Invalid fare components of the fare.
	 * 
	 * @param value
	 */
	public void setInvalidFareComponent(List<Fare> value) {
		this.invalidFareComponent = value;
	}

}

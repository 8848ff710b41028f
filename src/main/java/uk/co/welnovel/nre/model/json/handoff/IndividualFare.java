package uk.co.welnovel.nre.model.json.handoff;

/**
 * An IndividualFare object holds the passenger counts and prices, for both
 * passengers and accompanied passengers
 * 
 * 
 */
public class IndividualFare {

	/**
	 * The passenger and accompanied counts pair with prices and accompaniedPrices respectively.
	 * Nothing here keeps those pairs consistent, and all four fields stay null until set.
	 */
	private PassengerCounts passengers;
	private PassengerCounts accompaniedPassengers;
	private Prices prices;
	private Prices accompaniedPrices;

	/**
	 * Gets the value of the prices property.
	 * 
	 */
	public Prices getPrices() {
		return prices;
	}

	/**
	 * Sets the value of the prices property.
	 * 
	 */
	public void setPrices(Prices value) {
		this.prices = value;
	}

	/**
	 * Gets the value of the accompaniedPrices property.
	 * 
	 */
	public Prices getAccompaniedPrices() {
		return accompaniedPrices;
	}

	/**
	 * Sets the value of the accompaniedPrices property.
	 * 
	 */
	public void setAccompaniedPrices(Prices value) {
		this.accompaniedPrices = value;
	}

	/**
	 * Gets the value of the passengers property.
	 * 
	 */
	public PassengerCounts getPassengers() {
		return passengers;
	}

	/**
	 * Sets the value of the passengers property.
	 * 
	 */
	public void setPassengers(PassengerCounts value) {
		this.passengers = value;
	}

	/**
	 * Gets the value of the accompaniedPassengers property.
	 * 
	 */
	public PassengerCounts getAccompaniedPassengers() {
		return accompaniedPassengers;
	}

	/**
	 * Sets the value of the accompaniedPassengers property.
	 * 
	 */
	public void setAccompaniedPassengers(PassengerCounts value) {
		this.accompaniedPassengers = value;
	}

}

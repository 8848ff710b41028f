package uk.co.welnovel.nre.model.json.handoff;

/**
 * A RailCardFare object describes the prices and passenger counts that apply
 * to a railcard, identified by its code, and the number of such railcards
 */
public class RailCardFare {

	private String code;
	private Integer count;
	private Prices prices;
	private PassengerCounts passengers;

	public void setCode(String code) {
		this.code = code;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setPrices(Prices prices) {
		this.prices = prices;
	}

	public void setPassengers(PassengerCounts passengers) {
		this.passengers = passengers;
	}
}

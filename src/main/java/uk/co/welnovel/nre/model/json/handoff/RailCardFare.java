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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Prices getPrices() {
		return prices;
	}

	public void setPrices(Prices prices) {
		this.prices = prices;
	}

	public PassengerCounts getPassengers() {
		return passengers;
	}

	public void setPassengers(PassengerCounts passengers) {
		this.passengers = passengers;
	}
}

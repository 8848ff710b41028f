package uk.co.welnovel.nre.model.json.handoff;

/**
 * A GroupFare object holds the price of a group fare and the number of tickets
 * it covers
 */
public class GroupFare {

	private Integer price;
	private Integer noOfTickets;

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getNoOfTickets() {
		return noOfTickets;
	}

	public void setNoOfTickets(Integer noOfTickets) {
		this.noOfTickets = noOfTickets;
	}
}

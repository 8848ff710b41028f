/*
 * Plain holder for a journey search result: a list of OutwardJourney entries plus a total price
 * and a fare category, both kept as strings. The getters return the stored references with no
 * copying and no null checks.
 */
package uk.co.welnovel.nre.model;

import java.util.List;

public class ExtendedJourneyPlannerResponse {

	private List<OutwardJourney> outwardJourney;
	private String totalPrice;
	private String fareCategory;

	public List<OutwardJourney> getOutwardJourney() {
		return outwardJourney;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getFareCategory() {
		return fareCategory;
	}

	public void setOutwardJourney(List<OutwardJourney> outwardJourney) {
		this.outwardJourney = outwardJourney;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setFareCategory(String fareCategory) {
		this.fareCategory = fareCategory;
	}
}

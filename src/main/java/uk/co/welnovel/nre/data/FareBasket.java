/*
 * Holds the journey and fare selection: outward and optional inward journey plans and fares, the
 * ticket type, the offered ticket providers and the chosen one. The basket item getters flatten
 * each chosen fare through Fare.getBasketItems. getTotalDiscountPrice then sums over both
 * directions. An unset fare counts as no lines, so a one-way basket totals only its outward lines.
 */
package uk.co.welnovel.nre.data;

import java.util.ArrayList;

public class FareBasket {
	
	private JourneyPlan outwardJourneyPlan = null;
	private JourneyPlan inwardJourneyPlan = null;
	/**
	 * Defaults to SINGLEFARE until set; nothing here checks it against which fares are present.
	 */
	private TicketType ticketType = TicketType.SINGLEFARE;
	private Fare outwardFare = null;
	private Fare inwardFare = null;
	private ArrayList<TicketProvider> ticketProviders = new ArrayList<TicketProvider>();
	private TicketProvider ticketProvider = null; // selected TicketProvider
	
	public JourneyPlan getOutwardJourneyPlan() {
		return outwardJourneyPlan;
	}
	public void setOutwardJourneyPlan(JourneyPlan outwardJourneyPlan) {
		this.outwardJourneyPlan = outwardJourneyPlan;
	}
	public JourneyPlan getInwardJourneyPlan() {
		return inwardJourneyPlan;
	}
	public void setInwardJourneyPlan(JourneyPlan inwardJourneyPlan) {
		this.inwardJourneyPlan = inwardJourneyPlan;
	}

	public Fare getOutwardFare() {
		return outwardFare;
	}
	public void setOutwardFare(Fare outwardFare) {
		this.outwardFare = outwardFare;
	}
	public Fare getInwardFare() {
		return inwardFare;
	}
	public void setInwardFare(Fare inwardFare) {
		this.inwardFare = inwardFare;
	}
	
	public TicketProvider getTicketProvider() {
		return ticketProvider;
	}
	public void setTicketProvider(TicketProvider ticketProvider) {
		this.ticketProvider = ticketProvider;
	}
	
	public TicketType getTicketType() {
		return ticketType;
	}
	public void setTicketType(TicketType ticketType) {
		this.ticketType = ticketType;
	}
	
	/**
	 * Gives an empty list rather than null when no outward fare is chosen, so callers can loop
	 * directly.
	 */
	public ArrayList<FareBasketItem> getOutwardFareBasketItems() {
		if (outwardFare == null) {
			return new ArrayList<FareBasketItem>();
		} else {
			return outwardFare.getBasketItems();
		}
	}
	
	public ArrayList<FareBasketItem> getInwardFareBasketItems() {
		if (inwardFare == null) {
			return new ArrayList<FareBasketItem>();
		} else {
			return inwardFare.getBasketItems();
		}
	}
	
	/**
     * Function to get the total discount price
     *  
     * */
    public int getTotalDiscountPrice(){
    	
    	// Adds count times discount price over outward, then inward lines. Example: 2 adults at
    	// 1500 plus 1 child at 750 gives 3750. The sum is an int, so a huge total would wrap
    	// silently.
    	int totalPrice = 0;
    	
    	ArrayList<FareBasketItem> outwardFareBasketItems = this.getOutwardFareBasketItems();
    	for(FareBasketItem outwardFareBasketItem : outwardFareBasketItems) {
    		totalPrice = totalPrice + outwardFareBasketItem.getCount() * outwardFareBasketItem.getDiscountPrice();
    	}
    	ArrayList<FareBasketItem> inwardFareBasketItems = this.getInwardFareBasketItems();
    	for(FareBasketItem inwardFareBasketItem : inwardFareBasketItems) {
    		totalPrice = totalPrice + inwardFareBasketItem.getCount() * inwardFareBasketItem.getDiscountPrice();
    	}
    	return totalPrice;
    	
    }
	
	public enum TicketType{
		TWOSINGLES, SINGLEFARE, RETURNFARE
	}
	public ArrayList<TicketProvider> getTicketProviders() {
		return ticketProviders;
	}
	public void setTicketProviders(ArrayList<TicketProvider> ticketProviders) {
		// Null becomes an empty list, so getTicketProviders never returns null; a non-null list is
		// stored itself, not copied.
		if (ticketProviders == null) {
			this.ticketProviders = new ArrayList<TicketProvider>();
		} else {
			this.ticketProviders = ticketProviders;
		}
	}
	
}

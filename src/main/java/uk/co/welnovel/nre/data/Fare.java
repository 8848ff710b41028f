/*
 * Holds one priced fare with its per-passenger prices, railcard prices, group price, class,
 * category and direction, and flattens it into basket lines. getBasketItems either recurses into
 * the fares in invalidFareComponent when any exist, or builds one FareBasketItem for each adult,
 * child, railcard and group price group that applies. AllFaresComparator sorts by class, then
 * category, then total price, and TotalPriceComparator by total price alone. Both read enum
 * ordinals, so reordering enum constants changes sort order. Being Serializable, each
 * non-transient field's type must also be serializable for serialization to succeed.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class Fare implements Serializable {
	
	private static final long serialVersionUID = 1291543758145754888L;
	
	private int id;
	
	private String description;
	private String typeCode;
	private String routeCode;
	private String originNLC;
	private String destinationNlc;
	/**
	 * Used by both comparators and shown by FareAdapter as the row price; getBasketItems never
	 * reads it.
	 */
	private int totalPrice;
	/**
	 * Undiscounted per-person prices. Every basket line takes its price from these, so the shown
	 * saving of a railcard line is measured against them, and group lines use the adult value.
	 */
	private int undiscountedPricesAdult;
	private int undiscountedPricesChild;
	/**
	 * Counts and per-person prices paid without a railcard; a price of zero or less drops that
	 * line in getBasketItems even when the count is positive.
	 */
	private int individualFarePassengersAdult;
	private int individualFarePassengersChild;
	private int individualFarePricesAdult;
	private int individualFarePricesChild;
	private int startLegId;
	private int endLegId;
	
	/**
	 * AllFaresComparator calls ordinal() on class and category, so any fare sorted with it needs
	 * both set.
	 */
	private FareClass fareClass;
	private FareCategory fareCategory;
	private FareDirection direction;
	private String fareSetter;

	/**
	 * A ticket count above zero adds one Group basket line at groupFarePrice per ticket.
	 */
	private int groupFarePrice;
	private int groupFareNoOfTickets;

	/**
	 * Starts empty so getBasketItems can iterate it directly. setRailcardFare stores the given
	 * list itself rather than a copy.
	 */
	private ArrayList<RailcardFare> railcardFare = new ArrayList<RailcardFare>();
	/**
	 * Component fares that make up this one. When non-empty, this fare's own prices are ignored by
	 * getBasketItems. There is no setter, so callers add to the list the getter returns.
	 */
	private ArrayList<Fare> invalidFareComponent = new ArrayList<Fare>();
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getUndiscountedPricesAdult() {
		return undiscountedPricesAdult;
	}

	public void setUndiscountedPricesAdult(int undiscountedPricesAdult) {
		this.undiscountedPricesAdult = undiscountedPricesAdult;
	}

	public int getUndiscountedPricesChild() {
		return undiscountedPricesChild;
	}

	public void setUndiscountedPricesChild(int undiscountedPricesChild) {
		this.undiscountedPricesChild = undiscountedPricesChild;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public FareClass getFareClass() {
		return fareClass;
	}

	public void setFareClass(FareClass fClass) {
		this.fareClass = fClass;
	}

	public FareCategory getFareCategory() {
		return fareCategory;
	}

	public void setFareCategory(FareCategory fCategory) {
		this.fareCategory = fCategory;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public void setFareSetter(String fareSetter) {
		this.fareSetter = fareSetter;
	}

	public String getFareSetter() {
		return fareSetter;
	}

	public int getStartLegId() {
		return startLegId;
	}

	public void setStartLegId(int startLegId) {
		this.startLegId = startLegId;
	}

	public int getEndLegId() {
		return endLegId;
	}

	public void setEndLegId(int endLegId) {
		this.endLegId = endLegId;
	}

	public FareDirection getDirection() {
		return direction;
	}

	public void setDirection(FareDirection direction) {
		this.direction = direction;
	}

	public int getIndividualFarePassengersAdult() {
		return individualFarePassengersAdult;
	}

	public void setIndividualFarePassengersAdult(int individualFarePassengersAdult) {
		this.individualFarePassengersAdult = individualFarePassengersAdult;
	}

	public int getIndividualFarePricesAdult() {
		return individualFarePricesAdult;
	}

	public void setIndividualFarePricesAdult(int individualFarePricesAdult) {
		this.individualFarePricesAdult = individualFarePricesAdult;
	}

	public int getIndividualFarePassengersChild() {
		return individualFarePassengersChild;
	}

	public void setIndividualFarePassengersChild( int individualFarePassengersChild) {
		this.individualFarePassengersChild = individualFarePassengersChild;
	}

	public int getIndividualFarePricesChild() {
		return individualFarePricesChild;
	}

	public void setIndividualFarePricesChild(int individualFarePricesChild) {
		this.individualFarePricesChild = individualFarePricesChild;
	}

	public ArrayList<RailcardFare> getRailcardFare() {
		return railcardFare;
	}

	public void setRailcardFare(ArrayList<RailcardFare> railcardFare) {
		this.railcardFare = railcardFare;
	}

	public int getGroupFarePrice() {
		return groupFarePrice;
	}

	public void setGroupFarePrice(int groupFarePrice) {
		this.groupFarePrice = groupFarePrice;
	}

	public int getGroupFareNoOfTickets() {
		return groupFareNoOfTickets;
	}

	public void setGroupFareNoOfTickets(int groupFareNoOfTickets) {
		this.groupFareNoOfTickets = groupFareNoOfTickets;
	}
	
	public enum FareClass{
		/**
		 * Display text for FareAdapter titles. STANDARD's empty text leaves only the category
		 * after trimming. Declaration order sets the primary sort order: STANDARD, then FIRST,
		 * then ANY.
		 */
		STANDARD(""), FIRST("1st"), ANY("Any");
	    private String fareClassText;
	    private FareClass(String s){ fareClassText = s; }

		public String toDefaultString() {
			return fareClassText;
		}
	};

	public enum FareCategory{
		/**
		 * Declaration order gives the secondary sort: ADVANCE, then OFFPEAK, then ANYTIME.
		 */
		ADVANCE("Advance"), OFFPEAK("Off-Peak"), ANYTIME("Anytime");
	    private String fareCategoryText;
	    private FareCategory(String s){ fareCategoryText = s; }

		public String toDefaultString() {
			return fareCategoryText;
		}
	}

	public enum FareDirection{
		OUTWARD, INWARD, RETURN, OTHER;

		public String value() {
	        return name();
	    }

	    /**
	     * valueOf needs the exact constant name, throwing IllegalArgumentException otherwise and
	     * NullPointerException on null.
	     */
	    public static FareDirection fromValue(String v) {
	        return valueOf(v);
	    }
	}

	
	/**
	 * Builds a new list on each call, so changing it leaves the fare untouched.
	 */
	public ArrayList<FareBasketItem> getBasketItems() {
		
		ArrayList<FareBasketItem> basketItems = new ArrayList<FareBasketItem>();
		
		// A composite fare yields only its components' lines, in list order, depth first, since
		// components may be composite too.
		if (this.getInvalidFareComponent().size()>0) { // current fare is part fare, recursively get the child fareBasketItems.
			for(Fare invalidFareComponent: this.getInvalidFareComponent()){
				basketItems.addAll(invalidFareComponent.getBasketItems());
			}
			
		} else {
			// Example: 2 adults paying 1500 each against an undiscounted 2000 give one line with
			// count 2, price 2000 and discount price 1500.
			if (this.getIndividualFarePricesAdult() > 0 ) { // adult standard price
				FareBasketItem item = new FareBasketItem();
				item.setDescription(this.getDescription());
				item.setPassenger("Adult");
				item.setCount( this.getIndividualFarePassengersAdult());
				item.setPrice(this.getUndiscountedPricesAdult());
				item.setDiscountPrice(this.getIndividualFarePricesAdult());
				item.setRailcardCode(null);
				basketItems.add(item);
			}
			if (this.getIndividualFarePricesChild() > 0 ) { // child standard price
				FareBasketItem item = new FareBasketItem();
				item.setDescription(this.getDescription());
				item.setPassenger("Child");
				item.setCount( this.getIndividualFarePassengersChild());
				item.setPrice(this.getUndiscountedPricesChild());
				item.setDiscountPrice(this.getIndividualFarePricesChild());
				item.setRailcardCode(null);
				basketItems.add(item);
			}
			if (this.getRailcardFare().size() > 0) {
				// has railcardfares
				for(RailcardFare railcardFare: this.getRailcardFare()) {
					// Railcard lines keep the fare's undiscounted price but take the railcard's
					// own price and code, so each railcard group is listed separately from the
					// plain lines.
					if (railcardFare.getPassengersAdult() > 0) { // adult with railcard
						FareBasketItem item = new FareBasketItem();
						item.setDescription(this.getDescription());
						item.setPassenger("Adult");
						item.setCount( railcardFare.getPassengersAdult());
						item.setPrice(this.getUndiscountedPricesAdult());
						item.setDiscountPrice(railcardFare.getPricesAdult());
						item.setRailcardCode(railcardFare.getCode());
						basketItems.add(item);
					}
					if (railcardFare.getPassengersChild() > 0) { // child with railcard
						FareBasketItem item = new FareBasketItem();
						item.setDescription(this.getDescription());
						item.setPassenger("Child");
						item.setCount( railcardFare.getPassengersChild());
						item.setPrice(this.getUndiscountedPricesChild());
						item.setDiscountPrice(railcardFare.getPricesChild());
						item.setRailcardCode(railcardFare.getCode());
						basketItems.add(item);
					}
				}
			}
			
			// Group lines are priced against the adult undiscounted price and carry no railcard
			// code.
			if (this.getGroupFareNoOfTickets() > 0 ) { // Group Fare
				FareBasketItem item = new FareBasketItem();
				item.setDescription(this.getDescription());
				item.setPassenger("Group");
				item.setCount(this.getGroupFareNoOfTickets());
				item.setPrice(this.getUndiscountedPricesAdult());
				item.setDiscountPrice(this.getGroupFarePrice());
				item.setRailcardCode(null);
				basketItems.add(item);
			}
		}
		
		
		return basketItems;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<Fare> getInvalidFareComponent() {
		return invalidFareComponent;
	}

	public String getOriginNLC() {
		return originNLC;
	}

	public void setOriginNLC(String originNLC) {
		this.originNLC = originNLC;
	}

	public String getDestinationNlc() {
		return destinationNlc;
	}

	public void setDestinationNlc(String destinationNlc) {
		this.destinationNlc = destinationNlc;
	}
	
	/**
	 * Ascending by class ordinal, then category ordinal, then total price. For example, STANDARD
	 * ANYTIME sorts before FIRST ADVANCE whatever their prices.
	 */
	public static class AllFaresComparator implements Comparator<Fare>{
		@Override
		public int compare(Fare fare1, Fare fare2) {
				        
			// 1st- fareType
			if (fare1.getFareClass().ordinal() > fare2.getFareClass().ordinal())
				// Order ascending
				return 1;
			else if  (fare1.getFareClass().ordinal() < fare2.getFareClass().ordinal())
				return -1;
			
				// 2nd- fareCategory
				if (fare1.getFareCategory().ordinal() > fare2.getFareCategory().ordinal())
					// Order ascending
					return 1;
				else if  (fare1.getFareCategory().ordinal() < fare2.getFareCategory().ordinal())
					return -1;
				else
					// 3rd- Total Price
					return TotalPriceComparator.compareTotalPrice(fare1, fare2);
		}
	}
	

	/**
	 * Compares with > and == rather than subtracting, so large price differences cannot overflow.
	 */
	public static class TotalPriceComparator implements Comparator<Fare>{
		@Override
		public int compare(Fare fare1, Fare fare2) {
					// Order on Total price
					return (fare1.getTotalPrice() > fare2.getTotalPrice() ? 1 : (fare1.getTotalPrice() == fare2.getTotalPrice() ? 0 : -1));  
		}
		
		/**
		 * Static form of compare, reused by AllFaresComparator as its last tie-breaker.
		 */
		public static int compareTotalPrice(Fare fare1, Fare fare2) {
			// Order on Total price
			return (fare1.getTotalPrice() > fare2.getTotalPrice() ? 1 : (fare1.getTotalPrice() == fare2.getTotalPrice() ? 0 : -1));  
		}
	}

	public Object getAccompaniedPassengersChild() {
		return null;
	}

	public Object getAccompaniedPricesChild() {
		return null;
	}

	public Object getAccompaniedPassengersAdult() {
		return null;
	}

	public Object getAccompaniedPricesAdult() {
		return null;
	}

}

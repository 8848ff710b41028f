package uk.co.welnovel.nre.data;

/**
 * One line of the fares basket: a number of tickets of one fare for one kind of passenger.
 * Prices are in pence; price is the undiscounted figure and discountPrice what is charged.
 */
public class FareBasketItem {

	private int count;
	private String passenger;
	private String description;
	private int price;
	private int discountPrice;
	private String railcardCode;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPassenger() {
		return passenger;
	}

	public void setPassenger(String passenger) {
		this.passenger = passenger;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(int discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getRailcardCode() {
		return railcardCode;
	}

	public void setRailcardCode(String railcardCode) {
		this.railcardCode = railcardCode;
	}

	/**
	 * @return the known railcard with this line's code, or null
	 */
	public Railcards.Railcard getRailcard() {
		return Railcards.getInstance().get(railcardCode);
	}
}

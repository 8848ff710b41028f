package uk.co.welnovel.nre.model.json.handoff;

/**
 * A JsonRailCard object is an object describing the railcard type and
 * quantity
 * 
 * 
 */
public class JsonRailCard {

	private JsonRailcardType railcardType;
	/**
	 * Because this is a primitive int, quantity defaults to 0 rather than null, and no range check
	 * is applied.
	 */
	private int quantity;

	/**
	 * Gets the value of the railcardType property.
	 * 
	 */
	public JsonRailcardType getRailcardType() {
		return railcardType;
	}

	/**
	 * Sets the value of the railcardType property.
	 * 
	 */
	public void setRailcardType(JsonRailcardType value) {
		this.railcardType = value;
	}

	/**
	 * Gets the value of the quantity property.
	 * 
	 */
	public int getQuantity() {
		return quantity;
	}

	/**
	 * Sets the value of the quantity property.
	 * 
	 */
	public void setQuantity(int value) {
		this.quantity = value;
	}

}

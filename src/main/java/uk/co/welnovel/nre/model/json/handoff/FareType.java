/*
 * Fare product kinds, converted to and from strings by constant name.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum FareType {

	SMARTCARDS, OPAYG, TRAVELCARDS;

	public String value() {
		return name();
	}

	public static FareType fromValue(String v) {
		return valueOf(v);
	}

}
